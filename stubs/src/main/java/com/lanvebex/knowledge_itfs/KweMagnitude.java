/* Stand-in for the PLM platform: the magnitudes the callers name, each with its SI unit and a few others. */
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;
import java.util.List;

final class KweMagnitude implements IKweMagnitude {

	static final List<KweMagnitude> ALL = List.of(
			new KweMagnitude("LENGTH", "m", 1, "mm", 1e-3, "cm", 1e-2, "km", 1e3, "in", 0.0254, "ft", 0.3048),
			new KweMagnitude("AREA", "m2", 1, "mm2", 1e-6, "cm2", 1e-4, "in2", 0.00064516, "ft2", 0.09290304),
			new KweMagnitude("VOLUME", "m3", 1, "mm3", 1e-9, "cm3", 1e-6, "l", 1e-3),
			new KweMagnitude("MASS", "kg", 1, "g", 1e-3, "t", 1e3, "lb", 0.45359237),
			new KweMagnitude("TIME", "s", 1, "ms", 1e-3, "min", 60, "h", 3600, "day", 86400));

	private final String name;
	final List<KweUnit> units = new ArrayList<>();

	/** The SI unit first (factor 1), then name/factor pairs. */
	private KweMagnitude(String name, Object... unitsAndFactors) {
		this.name = name;
		for (int i = 0; i < unitsAndFactors.length; i += 2)
			units.add(new KweUnit((String) unitsAndFactors[i], name, ((Number) unitsAndFactors[i + 1]).doubleValue()));
	}

	/** The magnitude of that name in any case (Length, LENGTH), null when unknown. */
	static KweMagnitude of(String name) {
		for (KweMagnitude m : ALL)
			if (m.name.equalsIgnoreCase(name))
				return m;
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IKweUnit getStorageUnit() {
		return units.get(0);
	}

	@Override
	public IKweUnit getMKSUnit() {
		return units.get(0);
	}
}
