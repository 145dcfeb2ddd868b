/* Stand-in for the PLM platform: the framework's names of types and selects. */
package com.matrixone.apps.domain;

public interface DomainConstants {
	String SELECT_NAME = "name";
	String TYPE_PERSON = "Person";
	String TYPE_BUSINESS_ROLE = "Business Role";
}
