/* Stand-in for the PLM platform: the kind of a model entity (business object or connection). */
package com.lanvebex.platform.model;

public enum BaseKind {
	businessobject, connection;

	/** The kind named by the text (case is ignored). */
	public static BaseKind fromString(String s) {
		for (BaseKind k : values())
			if (k.name().equalsIgnoreCase(s))
				return k;
		throw new IllegalArgumentException("No kind " + s);
	}
}
