/* Stand-in for the PLM platform: an object not yet created (its type and default attributes). */
package com.lanvebex.platform.model.itf;

import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.CommonWebException;

public interface IMdProxy {
	Map<IPLMDictionaryPublicAttributeItf, Object> getAllPublicAttributes() throws CommonWebException;
}
