/* Stand-in for the PLM platform: navigation of products. */
package com.lanvebex.vplm.productNav.interfaces;

public interface IVPLMProductNav {
}
