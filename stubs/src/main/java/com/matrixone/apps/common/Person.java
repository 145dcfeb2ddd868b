/* Stand-in for the PLM platform: a person (user) object of the framework. */
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;

public class Person extends DomainObject {
	public static final String SELECT_FIRST_NAME = "attribute[First Name]";
	public static final String SELECT_LAST_NAME = "attribute[Last Name]";

	public Person(String id) {
		super(id);
	}
}
