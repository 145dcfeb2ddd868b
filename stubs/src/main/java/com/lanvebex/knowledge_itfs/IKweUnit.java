/* Stand-in for the PLM platform: a unit of a magnitude. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweUnit {

	String getName();

	String getSymbol();

	String getNLSName(Context context);

	/** The storage (SI) value expressed in this unit. */
	double value(double storageValue);

	/** The value given in this unit, expressed in the storage (SI) unit. */
	double convert(double valueInUnit);
}
