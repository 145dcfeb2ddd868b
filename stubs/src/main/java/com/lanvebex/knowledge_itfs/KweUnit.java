/* Stand-in for the PLM platform: a unit, with its plain SI factor (value in SI = value in unit x factor). */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

final class KweUnit implements IKweUnit {

	final String name, magnitude;
	private final double factor;

	KweUnit(String name, String magnitude, double factor) {
		this.name = name;
		this.magnitude = magnitude;
		this.factor = factor;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSymbol() {
		return name;
	}

	/** No translations here: the name is the label. */
	@Override
	public String getNLSName(Context context) {
		return name;
	}

	@Override
	public double value(double storageValue) {
		return storageValue / factor;
	}

	@Override
	public double convert(double valueInUnit) {
		return valueInUnit * factor;
	}

	@Override
	public String toString() {
		return name;
	}
}
