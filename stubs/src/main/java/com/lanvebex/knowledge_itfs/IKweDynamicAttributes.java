/* Stand-in for the PLM platform: an instance that takes attributes at run time. */
package com.lanvebex.knowledge_itfs;

public interface IKweDynamicAttributes {

	void addAttribute(String name, IKweType type);
}
