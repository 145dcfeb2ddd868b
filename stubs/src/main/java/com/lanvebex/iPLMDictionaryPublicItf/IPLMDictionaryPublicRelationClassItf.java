/* Stand-in for the PLM platform: a relationship type of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicRelationClassItf extends IPLMDictionaryPublicClassItf {
}
