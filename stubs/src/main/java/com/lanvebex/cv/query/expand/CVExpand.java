/* Stand-in for the PLM platform: the index expand service, answered from the store. Instances are the
 * store's connections from a parent reference to a child reference. Request (JSON): root_physicalid, or
 * union.expand[0] with root_path_physicalid and expand_iter; type_filter_bo, no_type_filter_bo,
 * type_filter_rel, select_bo, select_rel, compute_select_bo. Answer: {"results": [{"attributes": [{name,
 * value}]}..., {"path": [did, ...]}..., {"icon__default_thumbnail_2d": [{did, icon, thumbnail_2d}]}]}. */
package com.lanvebex.cv.query.expand;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import stubs.Store;

public class CVExpand {
	private final Store store = Store.get();
	private final Map<String, Integer> dids = new HashMap<>();
	private final Set<String> written = new HashSet<>();
	private JsonArrayBuilder results;
	private JsonArrayBuilder icons;
	private List<String> typesBo, noTypesBo, typesRel, selectBo, selectRel;
	private boolean withIcons;

	public CVExpand(Context context) {
	}

	public String runString(InputStream request) throws Exception {
		JsonObject q = Json.createReader(request).readObject();
		String root;
		int levels = -1;
		JsonObject union = q.getJsonObject("union");
		JsonObject expand = union == null ? q : union.getJsonArray("expand").getJsonObject(0);
		if (union == null)
			root = q.getString("root_physicalid");
		else
			root = expand.getJsonArray("root_path_physicalid").getString(0);
		if (expand.containsKey("expand_iter"))
			levels = expand.getInt("expand_iter");
		typesBo = strings(expand.containsKey("type_filter_bo") ? expand : q, "type_filter_bo");
		noTypesBo = strings(expand.containsKey("no_type_filter_bo") ? expand : q, "no_type_filter_bo");
		typesRel = strings(expand.containsKey("type_filter_rel") ? expand : q, "type_filter_rel");
		selectBo = strings(q, "select_bo");
		selectRel = strings(q, "select_rel");
		withIcons = strings(q, "compute_select_bo").contains("icon");
		results = Json.createArrayBuilder();
		icons = Json.createArrayBuilder();
		Store.Obj o = store.object(root);
		if (o != null) {
			List<Object> path = new ArrayList<>();
			path.add(did(o.id));
			addObject(o);
			walk(o.id, path, levels, new ArrayList<>(List.of(o.id)));
		}
		if (withIcons)
			results.add(Json.createObjectBuilder().add("icon__default_thumbnail_2d", icons));
		return Json.createObjectBuilder().add("results", results).build().toString();
	}

	private void walk(String from, List<Object> path, int levels, List<String> ancestors) {
		if (levels == 0)
			return;
		for (Store.Cnx c : store.from(from, null)) {
			Store.Obj child = store.object(c.to);
			if (child == null || ancestors.contains(child.id) || !kept(c.type, typesRel, null) || !kept(child.type, typesBo, noTypesBo))
				continue;
			List<Object> childPath = new ArrayList<>(path);
			childPath.add(did(c.id));
			childPath.add(did(child.id));
			if (written.add(c.id))
				results.add(Json.createObjectBuilder().add("attributes", attributes(c.id, c.type, null, c.attributes, selectRel)));
			if (!written.contains(child.id))
				addObject(child);
			JsonArrayBuilder p = Json.createArrayBuilder();
			childPath.forEach(d -> p.add((Integer) d));
			results.add(Json.createObjectBuilder().add("path", p));
			ancestors.add(child.id);
			walk(child.id, childPath, levels - 1, ancestors);
			ancestors.remove(ancestors.size() - 1);
		}
	}

	private void addObject(Store.Obj o) {
		written.add(o.id);
		results.add(Json.createObjectBuilder().add("attributes", attributes(o.id, o.type, o, o.attributes, selectBo)));
		if (withIcons)
			icons.add(Json.createObjectBuilder().add("did", Json.createArrayBuilder().add(String.valueOf(did(o.id))))
					.add("icon", "icons/small/I_" + o.type + ".png").add("thumbnail_2d", ""));
	}

	private boolean kept(String type, List<String> include, List<String> exclude) {
		if (exclude != null && exclude.stream().anyMatch(t -> store.isKindOf(type, t)))
			return false;
		return include.isEmpty() || include.stream().anyMatch(t -> store.isKindOf(type, t));
	}

	private int did(String id) {
		return dids.computeIfAbsent(id, k -> dids.size() + 1);
	}

	private JsonArray attributes(String id, String type, Store.Obj o, Map<String, String> attributes, List<String> selects) {
		JsonArrayBuilder a = Json.createArrayBuilder();
		a.add(kv("did", null).add("value", did(id)));
		a.add(kv("physicalid", id));
		a.add(kv("ds6w:type", type));
		for (String s : selects) {
			String v = value(s, o, attributes);
			if (v != null && !s.equals("physicalid") && !s.equals("ds6w:type"))
				a.add(kv(s, v));
		}
		return a.build();
	}

	private static JsonObjectBuilder kv(String name, String value) {
		JsonObjectBuilder b = Json.createObjectBuilder().add("name", name);
		return value == null ? b : b.add("value", value);
	}

	/** The value of a select on an object (basics, then attributes by full or short name); null when unknown. */
	private static String value(String select, Store.Obj o, Map<String, String> attributes) {
		if (o != null)
			switch (select) {
			case "ds6w:label":
				String title = attributes.get("PLMEntity.V_Name");
				return title == null || title.isEmpty() ? o.name : title;
			case "name":
				return o.name;
			case "ds6w:revision":
			case "revision":
				return o.revision;
			case "ds6w:status":
			case "current":
				return o.current;
			case "owner":
				return o.owner;
			default:
			}
		String key = select.replaceFirst("^(bo\\.|ro\\.|ds6wg?:)", "");
		if (attributes.containsKey(key))
			return attributes.get(key);
		return attributes.entrySet().stream().filter(e -> e.getKey().endsWith("." + key)).map(Map.Entry::getValue).findFirst().orElse(null);
	}

	private static List<String> strings(JsonObject o, String key) {
		List<String> l = new ArrayList<>();
		JsonArray a = o.getJsonArray(key);
		if (a != null)
			a.getValuesAs(JsonString.class).forEach(s -> l.add(s.getString()));
		return l;
	}
}
