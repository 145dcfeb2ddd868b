/* Stand-in for the PLM platform: the PPR where-used expand that checks which occurrences exist under a root,
 * answered from the store (instances: connections whose type derives from PLMCoreInstance). */
package com.lanvebex.pprcompletion.services.expand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import stubs.Store;

public final class DELPPRPrimitiveExpandServices {
	public enum RetrieveOccsInputType {
		OccPathInstPIDsWithRefPIDAtEnd, InstNRefPair, ReferencePID
	}

	private DELPPRPrimitiveExpandServices() {
	}

	public static String getMfgItemPPRType() {
		return "MfgItem";
	}

	public static String getProductPPRType() {
		return "Product";
	}

	/**
	 * The occurrences under the root reference that match the inputs ("inst,...,ref" paths, "inst,ref" pairs or
	 * reference ids): each key (the input path, the instance or the reference) maps to its occurrence paths
	 * [root ref, inst, ref, inst, ..., ref]. No effectivity is kept here, so the configuration filter keeps all.
	 */
	public static Map<String, List<List<String>>> RetrieveValidOccurrences(Context context, String pprType, String rootRefPID,
			String configFilter, Set<String> inputs, RetrieveOccsInputType inputType, List<String> report) throws Exception {
		List<List<String>> paths = new ArrayList<>();
		if (Store.get().object(rootRefPID) != null)
			collect(rootRefPID, new ArrayList<>(List.of(rootRefPID)), paths);
		Map<String, List<List<String>>> valid = new HashMap<>();
		for (List<String> path : paths) {
			StringBuilder occ = new StringBuilder();
			for (int i = 1; i < path.size(); i += 2)
				occ.append(path.get(i)).append(',');
			String occPath = occ.append(path.get(path.size() - 1)).toString();
			for (String input : inputs) {
				boolean matches = inputType == RetrieveOccsInputType.ReferencePID ? input.equals(path.get(path.size() - 1))
						: path.size() > 1 && (occPath.equals(input) || occPath.endsWith("," + input));
				if (!matches)
					continue;
				String key = inputType == RetrieveOccsInputType.InstNRefPair ? input.split(",")[0] : input;
				valid.computeIfAbsent(key, k -> new ArrayList<>()).add(path);
			}
		}
		return valid;
	}

	private static void collect(String ref, List<String> path, List<List<String>> paths) {
		for (Store.Cnx c : Store.get().from(ref, "PLMCoreInstance")) {
			if (path.contains(c.to) || Store.get().object(c.to) == null)
				continue;
			List<String> next = new ArrayList<>(path);
			next.add(c.id);
			next.add(c.to);
			paths.add(next);
			collect(c.to, next, paths);
		}
	}
}
