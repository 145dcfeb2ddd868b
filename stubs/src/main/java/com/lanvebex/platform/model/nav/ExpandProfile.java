/* Stand-in for the PLM platform: what an expand follows (depth, instance and reference types). */
package com.lanvebex.platform.model.nav;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

public class ExpandProfile implements IExpandProfile {
	final int levels;
	final List<String> instanceTypes = new ArrayList<>();
	final List<String> referenceTypes = new ArrayList<>();
	/** Types left out by a where clause given as pattern ("type != A && type != B"). */
	final List<String> excludedTypes = new ArrayList<>();
	/** The logical ids of the instances kept by a where clause given as pattern ("logicalid==A || logicalid==B"). */
	final List<String> logicalIds = new ArrayList<>();

	/** levels of 0 or less: the whole structure. Patterns are comma separated type names, "" or "*" for all. */
	public ExpandProfile(int levels, List<?> instanceTypes, List<?> referenceTypes, String instancePattern, String referencePattern) {
		this.levels = levels;
		add(this.instanceTypes, instanceTypes, instancePattern);
		add(this.referenceTypes, referenceTypes, referencePattern);
	}

	private void add(List<String> to, List<?> types, String pattern) {
		if (pattern != null && pattern.contains("!=")) {
			for (String clause : pattern.split("&&"))
				if (clause.contains("!="))
					excludedTypes.add(clause.substring(clause.indexOf("!=") + 2).trim());
			pattern = null;
		} else if (pattern != null && pattern.contains("==")) {
			for (String clause : pattern.split("\\|\\|"))
				if (clause.trim().startsWith("logicalid") && clause.contains("=="))
					logicalIds.add(clause.substring(clause.indexOf("==") + 2).trim());
			pattern = null;
		}
		if (types != null)
			for (Object t : types)
				if (t != null && !"*".equals(t.toString()) && !t.toString().isEmpty())
					to.add(t.toString());
		if (pattern != null)
			for (String t : pattern.split(","))
				if (!t.trim().isEmpty() && !"*".equals(t.trim()))
					to.add(t.trim());
	}
}
