/*
 * Holds an occurrence path of instance PIDs as a list and as their comma-joined string. A string
 * is split on commas and the pieces go through the list constructor, which fills two separate
 * lists with the same elements, so getPathInstPIDs and getPathAsList hold equal content but are
 * distinct objects. Equality and hashing use the PID list and the string.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class OccPath implements Serializable {
	private static final long serialVersionUID = -2913019972761828442L;

	private final List<String> instPIDs;

	private final String pathAsString;
	private final List<String> pathAsList;

	/**
	 * An empty string splits into one empty token, giving a one-element path [""] rather than an
	 * empty one.
	 */
	public OccPath(String pathAsString) {
		this(Arrays.asList(pathAsString.split(",")));
	}

	public OccPath(List<String> l) {
		instPIDs = new ArrayList<String>();
		pathAsList = new ArrayList<String>();
		for(int i = 0; i < l.size(); ++i) {
			instPIDs.add(l.get(i));
			pathAsList.add(l.get(i));
		}
		pathAsString = String.join(",", l);
	}

	private OccPath(List<String> iPIDs, String pstring, List<String> pList) {
		instPIDs = (iPIDs != null ? new ArrayList<>(iPIDs) : null);
		pathAsString = pstring;
		pathAsList = (pList != null ? new ArrayList<>(pList) : null);
	}

	public OccPath(OccPath path) {
		// use private constructor for deep copy
		this(path.instPIDs, path.pathAsString, path.pathAsList);
	}

	public String toString() { return "OccPath [" + pathAsString + "]"; }
	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }

	/**
	 * pathAsList is not hashed or compared; the public constructors fill it with the same items as
	 * instPIDs.
	 */
	public int hashCode() {
		return Objects.hash(instPIDs, pathAsString);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		OccPath other = (OccPath) obj;
		return Objects.equals(this.instPIDs, other.instPIDs) && Objects.equals(this.pathAsString, other.pathAsString);
	}

	public List<String> getPathInstPIDs() {
		return instPIDs;
	}

	public String getPathAsString() {
		return pathAsString;
	}

	public List<String> getPathAsList() { return pathAsList; }

}
