/* Stand-in for the PLM platform: a filter of an expand. */
package com.lanvebex.vplm.data.interfaces;

public interface IPLMExpandFilter {
}
