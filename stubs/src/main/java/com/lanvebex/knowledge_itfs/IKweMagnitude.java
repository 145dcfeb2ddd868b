/* Stand-in for the PLM platform: a magnitude (physical dimension) with its units. */
package com.lanvebex.knowledge_itfs;

public interface IKweMagnitude {

	String getName();

	/** The unit values are stored in: the SI unit. */
	IKweUnit getStorageUnit();

	IKweUnit getMKSUnit();
}
