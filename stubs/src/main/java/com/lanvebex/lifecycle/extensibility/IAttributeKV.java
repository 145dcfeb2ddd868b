/* Stand-in for the PLM platform: one attribute (key and value) of an expand node. */
package com.lanvebex.lifecycle.extensibility;

public interface IAttributeKV {
	String getKey();

	String getValue();
}
