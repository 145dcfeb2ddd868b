/* Stand-in for the PLM platform: the handle of an object a change names (its physical id and type). */
package com.lanvebex.enovia.changecommon.interfaces;

public interface IResourceHandler {
	String getURI();

	String getType();
}
