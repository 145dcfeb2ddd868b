/*
 * Wraps a RefInstEntity as a reference, delegating identifiers, type and attributes to it; its
 * title comes from the V_Name attribute and its revision from "revision". Equality and hashing go
 * through the wrapped entity, so only PID, LID and type are compared.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class Reference implements IRefInstEntity, Serializable {
	private static final long serialVersionUID = 1320024315169919303L;

	private final RefInstEntity refEntity;

	public Reference(String pid, String lid, String type) {
		refEntity = new RefInstEntity(pid, lid, type);
	}

	public Reference(String pid, String type) {
		refEntity = new RefInstEntity(pid, type);
	}

	public Reference(String pid) {
		refEntity = new RefInstEntity(pid);
	}

	/**
	 * The map also sets LID and type from its "logicalid" and "type" entries, nulling them when
	 * absent.
	 */
	public Reference(String pid, Map<String, Object> essentialNConfigredAtts) {
		this.refEntity = new RefInstEntity(pid);
		refEntity.setEssentialNConfigredAtts(essentialNConfigredAtts);
	}

	/**
	 * Builds a new entity with the same PID, LID and type that shares the source's attribute map
	 * object.
	 */
	private Reference(RefInstEntity o) {
		refEntity = RefInstEntity.copy(o).build();
	}

	public Reference(Reference o) {
		this(o.refEntity);
	}

	public String toString() {
		String r = "Reference [";
		if (UIUtil.isNotNullAndNotEmpty(title()))
			r += "Title=" + titleWithRev() + ", " + refEntity.toString() + "]";
		else
			r += refEntity.toString() + "]";
		return r;
	}

	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }

	public int hashCode() {
		return Objects.hash(refEntity);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		Reference other = (Reference) obj;
		return Objects.equals(refEntity, other.refEntity);
	}

	public String pid() { return refEntity.pid(); }
	public String lid() { return refEntity.lid(); }
	public String type() { return refEntity.type(); }
	public String title() { return refEntity.getStringValue("V_Name"); }
	/**
	 * Joins title and revision with a space; a missing value shows up as the text "null", e.g.
	 * "Bracket null".
	 */
	public String titleWithRev() { return title() + " " + refEntity.getStringValue("revision"); }
	public Map<String, Object> getEssentialNConfigredAtts() { return refEntity.getEssentialNConfigredAtts(); }
	public void setEssentialNConfigredAtts(Map<String, Object> attributesValues) { refEntity.setEssentialNConfigredAtts(attributesValues); }
}
