/* Stand-in for the PLM platform: the kind of an expand node. */
package com.lanvebex.lifecycle.extensibility;

public enum ExpandNodeType {
	Object, Relation
}
