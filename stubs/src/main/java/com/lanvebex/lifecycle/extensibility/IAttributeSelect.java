/* Stand-in for the PLM platform: the attributes an expand request selects on objects and relations. */
package com.lanvebex.lifecycle.extensibility;

import java.util.List;

public interface IAttributeSelect {
	List<String> selectBO();

	List<String> selectRel();
}
