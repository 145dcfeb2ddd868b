/* Stand-in for the PLM platform: a knowledge value (string, number, boolean, date or instance). */
package com.lanvebex.knowledge_itfs;

import java.util.Date;

public interface IKweValue {

	IKweType getType();

	/** False while no value was given. */
	boolean isSet();

	boolean isNull();

	/** The value as text; "" when unset. */
	String asString();

	String stringValue() throws KweValueException;

	int intValue() throws KweValueException;

	boolean booleanValue() throws KweValueException;

	Date dateValue() throws KweValueException;

	IKweInstance instanceValue() throws KweValueException;

	void setInstanceValue(IKweInstance instance);
}
