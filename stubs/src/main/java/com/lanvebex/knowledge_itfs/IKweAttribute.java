/* Stand-in for the PLM platform: an attribute of a knowledge type. */
package com.lanvebex.knowledge_itfs;

public interface IKweAttribute {

	String getName();

	IKweType getType();
}
