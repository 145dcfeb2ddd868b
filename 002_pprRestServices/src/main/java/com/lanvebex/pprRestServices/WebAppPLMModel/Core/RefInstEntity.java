/*
 * Package-private holder of the identity and attribute map that Reference and Instance wrap. The
 * PID is fixed at construction, while LID and type can be set directly or later taken from the
 * attribute map by setEssentialNConfigredAtts; copies are made through the nested builder.
 * Equality and hashing use only PID, LID and type, and toString only PID and type, never the
 * attributes.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

class RefInstEntity implements Serializable {
	private static final long serialVersionUID = -7903188777320440361L;

	private final String pid;
	private String lid;
	private String type;
	private Map<String, Object> essentialNConfigredAtts;

	RefInstEntity(String pid, String lid, String type) {
		this.pid = pid;
		this.lid = lid;
		this.type = type;
	}

	RefInstEntity(String pid, String type) { this(pid, null, type); }
	RefInstEntity(String pid) { this(pid, null, null); }

	private RefInstEntity(String pid, String lid, String type, Map<String, Object> essentialNConfigredAtts) {
		this.pid = pid;
		this.lid = lid;
		this.type = type;
		this.essentialNConfigredAtts = essentialNConfigredAtts;
	}

	// -- Builder implementation

	public static class RefInstEntityBuilder {
		private String pid;
		private String lid;
		private String type;
		private Map<String, Object> essentialNConfigredAtts;

		/**
		 * Starts from every field of o; the attribute map is taken by reference, so an entity
		 * built from it shares that map with o unless essentialNConfigredAtts replaces it.
		 */
		public RefInstEntityBuilder(RefInstEntity o) {
			this.pid = o.pid();
			this.lid = o.lid();
			this.type = o.type();
			this.essentialNConfigredAtts = o.getEssentialNConfigredAtts();
		}

		public RefInstEntityBuilder pid(String pid) {
			this.pid = pid;
			return this;
		}

		public RefInstEntityBuilder lid(String lid) {
			this.lid = lid;
			return this;
		}

		public RefInstEntityBuilder type(String type) {
			this.type = type;
			return this;
		}

		public RefInstEntityBuilder essentialNConfigredAtts(Map<String, Object> essentialNConfigredAtts) {
			this.essentialNConfigredAtts = essentialNConfigredAtts;
			return this;
		}

		public RefInstEntity build() {
			return new RefInstEntity(pid, lid, type, essentialNConfigredAtts);
		}
	}

	public static RefInstEntityBuilder copy(RefInstEntity o) { return new RefInstEntityBuilder(o); }

	// -- Methods

	String pid() { return pid; }
	String lid() { return lid; }
	String type() { return type; }

	Map<String, Object> getEssentialNConfigredAtts() { return essentialNConfigredAtts; }

	/**
	 * Replaces the map and then rereads LID and type from its "logicalid" and "type" keys, so
	 * absent keys or a null map set them to null.
	 */
	void setEssentialNConfigredAtts(Map<String, Object> attributesValues) {
		essentialNConfigredAtts = attributesValues;
		lid = getStringValue("logicalid");
		type = getStringValue("type");
	}

	private Object getValue(String attName) {
		Object v = null;
		if (essentialNConfigredAtts != null) {
			v = essentialNConfigredAtts.get(attName);
		}
		return v;
	}

	/**
	 * Returns null when the map or key is missing; a non-String value makes the cast throw
	 * ClassCastException.
	 */
	String getStringValue(String attName) {
		return (String) getValue(attName);
	}

	public String toString() {
		return "PID=" + pid + ", Type=" + type;
	}

	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }

	public int hashCode() {
		return Objects.hash(pid, lid, type);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		RefInstEntity other = (RefInstEntity) obj;
		return Objects.equals(pid, other.pid) && Objects.equals(lid, other.lid) && Objects.equals(type, other.type);
	}

}
