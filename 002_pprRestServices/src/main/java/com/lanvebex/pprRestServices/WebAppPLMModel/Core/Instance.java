/*
 * Wraps a RefInstEntity as an instance, delegating identifiers, type and attributes to it and
 * reading its title from the PLM_ExternalID attribute. Equality and hashing go through the wrapped
 * entity, so two Instances match on PID, LID and type alone; title and other attributes are
 * ignored.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class Instance implements IRefInstEntity, Serializable {
	private static final long serialVersionUID = 7150276674430932815L;

	private final RefInstEntity instEntity;

	public String toString() {
		String r = "Instance [";
		if (UIUtil.isNotNullAndNotEmpty(title()))
			r += "Title=" + title() + ", " + instEntity.toString() + "]";
		else
			r += instEntity.toString() + "]";
		return r;
	}

	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }

	public Instance(String pid, String lid, String type) {
		instEntity = new RefInstEntity(pid, lid, type);
	}

	public Instance(String pid, String type) {
		instEntity = new RefInstEntity(pid, type);
	}

	public Instance(String pid) {
		instEntity = new RefInstEntity(pid);
	}

	/**
	 * Setting the map also overwrites LID and type with its "logicalid" and "type" values, which
	 * become null if those keys are absent.
	 */
	public Instance(String pid, Map<String, Object> essentialNConfigredAtts) {
		this.instEntity = new RefInstEntity(pid);
		instEntity.setEssentialNConfigredAtts(essentialNConfigredAtts);
	}

	/**
	 * The copy gets its own entity with the same PID, LID and type, but the builder passes on the
	 * same attribute map object, so both share it.
	 */
	private Instance(RefInstEntity o) {
		instEntity = RefInstEntity.copy(o).build();
	}

	public Instance(Instance o) {
		this(o.instEntity);
	}

	public int hashCode() {
		return Objects.hash(instEntity);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		Instance other = (Instance) obj;
		return Objects.equals(instEntity, other.instEntity);
	}

	public String pid() { return instEntity.pid(); }
	public String lid() { return instEntity.lid(); }
	public String type() { return instEntity.type(); }
	public String title() { return instEntity.getStringValue("PLM_ExternalID"); }
	public Map<String, Object> getEssentialNConfigredAtts() { return instEntity.getEssentialNConfigredAtts(); }
	public void setEssentialNConfigredAtts(Map<String, Object> attributesValues) { instEntity.setEssentialNConfigredAtts(attributesValues); }

}
