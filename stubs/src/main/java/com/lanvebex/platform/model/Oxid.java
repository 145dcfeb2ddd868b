/* Stand-in for the PLM platform: the identifier of a model entity (physical id, type, kind). */
package com.lanvebex.platform.model;

import java.util.Objects;

public class Oxid {
	private final String physicalid;
	private final String type;
	private final BaseKind kind;

	public Oxid(String physicalid, String type, BaseKind kind) {
		this.physicalid = physicalid;
		this.type = type;
		this.kind = kind;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	public BaseKind getKind() {
		return kind;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Oxid && Objects.equals(physicalid, ((Oxid) o).physicalid);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(physicalid);
	}

	@Override
	public String toString() {
		return kind + "," + type + "," + physicalid;
	}
}
