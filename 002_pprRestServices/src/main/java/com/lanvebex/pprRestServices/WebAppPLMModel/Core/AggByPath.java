/*
 * Holds a path that alternates reference PIDs with instance PID/LID pairs, both as three parallel
 * lists and as one string of the form ref,instPid/instLid,ref,…,ref. fromString parses that string
 * back into lists, and the public constructor builds the string from lists, optionally dropping
 * the last step first. Equality and hashing use the instance and reference PID lists and the
 * string, so LIDs count only through the string.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class AggByPath implements Serializable {
	private static final long serialVersionUID = 2969129580029670635L;

	private final List<String> refPIDs;
	private final List<String> instPIDs;
	private final List<String> instLIDs;
	private final String pathAsString;

	public String toString() { return "AggByPath [" + pathAsString + "]"; }
	public String getString() { return toString(); }
	public void printToLog(LogContext ctxt) { ctxt.printlnDebug(toString()); }

	/**
	 * Even-indexed tokens become reference PIDs and odd ones are split on "/" into instance PID
	 * and LID; e.g. "R0,I0/L0,R1" gives refs [R0,R1], PIDs [I0], LIDs [L0]. An odd token without
	 * "/" makes tk[1] throw ArrayIndexOutOfBoundsException, and str is kept verbatim as the string
	 * form.
	 */
	public static AggByPath fromString(String str)
	{
		List<String> pid_lid_listS = Arrays.asList(str.split(","));

		List<String> rpid_list = new ArrayList<String>();
		List<String> ipid_list = new ArrayList<String>();
		List<String> ilid_list = new ArrayList<String>();
		for (int i = 0; i < pid_lid_listS.size(); i++) {
			if ((i % 2) == 0) {
				rpid_list.add(pid_lid_listS.get(i));
			} else {
				String [] tk = pid_lid_listS.get(i).split("/");
				ipid_list.add(tk[0]);
				ilid_list.add(tk[1]);
			}
		}
		return new AggByPath(rpid_list, ipid_list, ilid_list, str);
	}

	/**
	 * Expects one more reference than instances and a non-empty reference list. With dropLast each
	 * list loses its last item into a fresh ArrayList, and any empty list makes limit(-1) throw
	 * IllegalArgumentException; otherwise the caller's lists are stored as they are.
	 */
	public AggByPath(List<String> pathRefPIDs, List<String> pathInstPIDs, List<String> pathInstLIDs, boolean dropLast) {
		if (dropLast) {
			refPIDs = pathRefPIDs.stream().limit(pathRefPIDs.size() - 1).collect(Collectors.toCollection(ArrayList::new));
			instPIDs = pathInstPIDs.stream().limit(pathInstPIDs.size() - 1).collect(Collectors.toCollection(ArrayList::new));
			instLIDs = pathInstLIDs.stream().limit(pathInstLIDs.size() - 1).collect(Collectors.toCollection(ArrayList::new));
		}
		else {
			refPIDs = pathRefPIDs;
			instPIDs = pathInstPIDs;
			instLIDs = pathInstLIDs;
		}

		// The loop runs over the possibly trimmed instPIDs, so the string matches the kept lists:
		// refs [R0,R1,R2], PIDs [I0,I1], LIDs [L0,L1] with dropLast give "R0,I0/L0,R1".
		StringBuilder sb = new StringBuilder(pathRefPIDs.get(0));
		for (int i = 0; i < instPIDs.size(); ++i) {
			sb.append(",");
			String iid = String.join("/", pathInstPIDs.get(i), pathInstLIDs.get(i));
			sb.append(String.join(",", iid, pathRefPIDs.get(i + 1)));
		}
		pathAsString = sb.toString();
	}

	private AggByPath(List<String> rPIDs, List<String> iPIDs, List<String> iLIDs, String pstring) {
		refPIDs = (rPIDs != null ? new ArrayList<>(rPIDs) : null);
		instPIDs = (iPIDs != null ? new ArrayList<>(iPIDs) : null);
		instLIDs = (iLIDs != null ? new ArrayList<>(iLIDs) : null);
		pathAsString = pstring;

	}

	public AggByPath(AggByPath path) {
		// use private constructor for deep copy
		this(path.refPIDs, path.instPIDs, path.instLIDs, path.pathAsString);
	}

	public int hashCode() {
		return java.util.Objects.hash(instPIDs, refPIDs, pathAsString);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AggByPath other = (AggByPath) obj;
		return java.util.Objects.equals(this.instPIDs, other.instPIDs) && java.util.Objects.equals(this.refPIDs, other.refPIDs)
				&& java.util.Objects.equals(this.pathAsString, other.pathAsString);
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

}
