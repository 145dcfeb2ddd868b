/*
 * Holds an occurrence path that ends in a reference: instance PIDs followed by one reference PID,
 * kept as the PID list, the reference PID, a full list with the reference appended, and that list
 * joined with commas. The string and reference-only constructors delegate to the list constructor,
 * which builds both lists. Equality and hashing use the PID list, reference PID and string.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class OccRefPath implements Serializable {
private static final long serialVersionUID = -6949152522480635959L;
	
	private final List<String> instPIDs = new ArrayList<String>();
	private final String refPID;
	private final String pathAsString;
	private final List<String> pathAsList = new ArrayList<String>();
	
	public String toString() { return "OccRefPath [" + pathAsString + "]"; }
	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }
	
	/**
	 * With no instances the path is just the reference, e.g. "R" gives the string "R".
	 */
	public OccRefPath(String refPID) {
		this(List.of(), refPID);
	}

	/**
	 * An empty pathInstPIDs splits into one empty token, so ("", "R") yields ",R" and a
	 * one-element instance list, unlike the single-argument form.
	 */
	public OccRefPath(String pathInstPIDs, String refPID) {
		this(Arrays.asList(pathInstPIDs.split(",")), refPID);
	}

	public OccRefPath(List<String> pathInstPIDs, String refPID) {
		this.refPID = refPID;
		for(int i = 0; i < pathInstPIDs.size(); ++i) {
			instPIDs.add(pathInstPIDs.get(i));
			pathAsList.add(pathInstPIDs.get(i));
		}
		pathAsList.add(refPID);
		pathAsString = String.join(",", pathAsList);
	}

	public int hashCode() {
		return Objects.hash(instPIDs, refPID, pathAsString);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		OccRefPath other = (OccRefPath) obj;
		return Objects.equals(this.instPIDs, other.instPIDs) && Objects.equals(this.refPID, other.refPID)
				&& Objects.equals(this.pathAsString, other.pathAsString);
	}

	public List<String> getPathInstPIDs() {
		return instPIDs;
	}

	public String getReferencePID() {
		return refPID;
	}

	public String getPathAsString() {
		return pathAsString;
	}

	public List<String> getPathAsList() { return pathAsList; }

}
