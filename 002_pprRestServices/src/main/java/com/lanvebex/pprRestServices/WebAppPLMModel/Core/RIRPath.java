package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Holds a path that alternates reference and instance PIDs, starting with a reference, as separate
 * reference and instance lists, the full list in order and its comma-joined string. The string
 * constructor splits on commas and defers to the list constructor; the copy constructor copies
 * each list through the private one. Equality and hashing use only the two separate PID lists.
 */
public class RIRPath implements Serializable {
	private static final long serialVersionUID = -896904288511394924L;

	private final List<String> refPIDs;
	private final List<String> instPIDs;
	private final String pathAsString;
	private final List<String> pathAsList;

	public String toString() { return "RIRPath [" + pathAsString + "]"; }
	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }

	/**
	 * Even positions go to refPIDs and odd ones to instPIDs; e.g. [R0,I0,R1] gives refs [R0,R1]
	 * and instances [I0], with the string "R0,I0,R1".
	 */
	public RIRPath(List<String> l) {
		refPIDs = new ArrayList<String>();
		instPIDs = new ArrayList<String>();
		pathAsList = new ArrayList<String>();
		for(int i = 0; i < l.size(); ++i) {
			if ((i % 2) == 0) {
				refPIDs.add(l.get(i));
			} else {
				instPIDs.add(l.get(i));
			}
			pathAsList.add(l.get(i));
		}
		pathAsString = String.join(",", l);
	}

	public RIRPath(String str)
	{
		this(Arrays.asList(str.split(",")));
	}

	private RIRPath(List<String> rPIDs, List<String> iPIDs, String pstring, List<String> pList) {
		refPIDs = (rPIDs != null ? new ArrayList<>(rPIDs) : null);
		instPIDs = (iPIDs != null ? new ArrayList<>(iPIDs) : null);
		pathAsString = pstring;
		pathAsList = (pList != null ? new ArrayList<>(pList) : null);
	}

	public RIRPath(RIRPath path) {
		// use private constructor for deep copy
		this(path.refPIDs, path.instPIDs, path.pathAsString, path.pathAsList);
	}

	public List<String> getPathRefPIDs() {
		return refPIDs;
	}

	public List<String> getPathInstPIDs() {
		return instPIDs;
	}

	public String getPathAsString() {
		return pathAsString;
	}

	public List<String> getPathAsList() { return pathAsList; }

	/**
	 * The string and full list are left out here; for paths built from a list they follow from the
	 * two PID lists.
	 */
	public int hashCode() {
		return java.util.Objects.hash(instPIDs, refPIDs);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		RIRPath other = (RIRPath) obj;
		return Objects.equals(this.instPIDs, other.instPIDs) && Objects.equals(this.refPIDs, other.refPIDs);
	}

}
