/* Stand-in for the PLM platform: the meaning of a version link (a revision or a branch). */
package com.lanvebex.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType {
	EVOLUTION, STUDY;

	/** The bit of this meaning in a seeking-direction mask. */
	public static int InitSemanticIntentMask(ENOVersioningSemanticRelationType type) {
		return 1 << type.ordinal();
	}
}
