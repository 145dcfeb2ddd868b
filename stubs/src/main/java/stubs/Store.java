/*
 * Stand-in for the PLM platform: the one in-memory store behind every host class of stubs/.
 * It holds objects, connections and the type dictionary (read from stubs/dictionary.txt: types, relationships,
 * interfaces and attributes by name; display names, masks, policies, extensions and instance types by kind and name).
 * It is not a rebuild of the platform's database.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Store {

	/** A business object: physical id, identity, life cycle, ownership, attributes, interfaces and files (name to bytes). */
	public static final class Obj {
		public final String id;
		public String type, name, revision, policy, current, owner, organization, project, vault = "vplm", description = "";
		public final Map<String, String> attributes = new LinkedHashMap<>();
		public final Set<String> interfaces = new LinkedHashSet<>();
		public final Map<String, byte[]> files = new ConcurrentHashMap<>();
		public Date created = new Date(), modified = new Date();

		Obj(String id) {
			this.id = id;
		}
	}

	/** A connection between two objects (or an object and a connection): physical id, type, ends, attributes. */
	public static final class Cnx {
		public final String id;
		public String type, from, to;
		public final Map<String, String> attributes = new LinkedHashMap<>();
		public final Set<String> interfaces = new LinkedHashSet<>();
		public Date created = new Date(), modified = new Date();

		Cnx(String id) {
			this.id = id;
		}
	}

	/** A type, relationship or interface of the dictionary, with its parent and own attributes and their defaults. */
	public static final class TypeDef {
		public final String kind, name, parent;
		public final Map<String, String> attributes = new LinkedHashMap<>();

		TypeDef(String kind, String name, String parent) {
			this.kind = kind;
			this.name = name;
			this.parent = parent;
		}
	}

	/** Lines of these kinds are kept by kind and name: they share their names with the types they describe. */
	private static final Set<String> DESCRIBING_KINDS = Set.of("nls", "mask", "policy", "extension", "instance");

	/** A business rule a customer deployed: a function over the rule's object and parameters, on which it sets its outputs. */
	@FunctionalInterface
	public interface Rule<O, P> {
		void run(O object, P parameters) throws Exception;
	}

	private static final Store INSTANCE = new Store();

	private final Map<String, Obj> objects = new ConcurrentHashMap<>();
	private final Map<String, Cnx> connections = new ConcurrentHashMap<>();
	private final Map<String, TypeDef> dictionary = new LinkedHashMap<>();
	private final Map<String, TypeDef> descriptions = new LinkedHashMap<>();
	/** Keys of the entries a customer or an administrator added (define), forgotten by clear. */
	private final Set<String> defined = ConcurrentHashMap.newKeySet();
	/** The administrator's parameters: domain, then argument id and its value. */
	private final Map<String, Map<String, String>> parameters = new ConcurrentHashMap<>();
	/** The deployed business rules by name. */
	private final Map<String, Rule<Object, Object>> rules = new ConcurrentHashMap<>();

	private Store() {
		try (InputStream in = Store.class.getResourceAsStream("/stubs/dictionary.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#"))
					read(line, false);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubs/dictionary.txt unreadable", e);
		}
	}

	/** One line kind|name|parent|attr=default,attr=default; a later line of the same key replaces an earlier one. */
	private synchronized void read(String line, boolean customer) {
		String[] f = line.split("\\|", -1);
		TypeDef t = new TypeDef(f[0], f[1], f.length > 2 && !f[2].isEmpty() ? f[2] : null);
		if (f.length > 3 && !f[3].isEmpty())
			for (String a : f[3].split(",")) {
				int eq = a.indexOf('=');
				t.attributes.put(eq < 0 ? a : a.substring(0, eq), eq < 0 ? "" : a.substring(eq + 1));
			}
		boolean describing = DESCRIBING_KINDS.contains(t.kind);
		Map<String, TypeDef> m = describing ? descriptions : dictionary;
		String key = describing ? t.kind + "|" + t.name : t.name;
		if (customer && m.containsKey(key))
			throw new IllegalArgumentException("The platform's dictionary already holds " + key);
		m.put(key, t);
		if (customer)
			defined.add(key);
	}

	public static Store get() {
		return INSTANCE;
	}

	/**
	 * Adds a customer's or an administrator's dictionary entry (their own extensions, say), one line in the form
	 * of dictionary.txt. It may not replace an entry of the platform's.
	 */
	public void define(String line) {
		read(line, true);
	}

	/**
	 * Forgets every object, connection and what an administrator set (parameters, entries added by define); the
	 * platform's dictionary stays.
	 */
	public synchronized void clear() {
		objects.clear();
		connections.clear();
		parameters.clear();
		rules.clear();
		for (String k : defined) {
			dictionary.remove(k);
			descriptions.remove(k);
		}
		defined.clear();
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	// ---- dictionary

	public TypeDef typeDef(String name) {
		return name == null ? null : dictionary.get(name);
	}

	public List<TypeDef> typeDefs(String kind) {
		return (kind != null && DESCRIBING_KINDS.contains(kind) ? descriptions : dictionary).values().stream()
				.filter(t -> kind == null || kind.equals(t.kind)).collect(Collectors.toList());
	}

	/** The line of a describing kind (nls, mask, policy, extension, instance) for that name, null when none. */
	public TypeDef description(String kind, String name) {
		return descriptions.get(kind + "|" + name);
	}

	/**
	 * The instance type a reference type is instantiated with: the one an "instance" line names for it or its
	 * nearest parent, else the instance type named after it or its nearest parent (XReference, XInstance), else
	 * VPMInstance.
	 */
	public String instanceTypeOf(String referenceType) {
		for (String t : ancestors(referenceType)) {
			TypeDef declared = description("instance", t);
			if (declared != null)
				return declared.attributes.get("type");
			String inst = t.endsWith("Reference") ? t.substring(0, t.length() - "Reference".length()) + "Instance" : null;
			if (inst != null && dictionary.containsKey(inst))
				return inst;
		}
		return "VPMInstance";
	}

	/** True when type is parent or derives from it. */
	public boolean isKindOf(String type, String parent) {
		for (String t = type; t != null; t = dictionary.containsKey(t) ? dictionary.get(t).parent : null)
			if (t.equals(parent))
				return true;
		return false;
	}

	/** The type, then its parents up to the root. */
	public List<String> ancestors(String type) {
		List<String> l = new ArrayList<>();
		for (String t = type; t != null && !l.contains(t); t = dictionary.containsKey(t) ? dictionary.get(t).parent : null)
			l.add(t);
		return l;
	}

	/** The types that derive from type, directly or not (type excluded). */
	public List<String> descendants(String type) {
		return dictionary.keySet().stream().filter(t -> !t.equals(type) && isKindOf(t, type)).collect(Collectors.toList());
	}

	/** Attributes of a type with their defaults, inherited ones first. */
	public Map<String, String> attributesOf(String type) {
		Map<String, String> m = new LinkedHashMap<>();
		List<String> chain = ancestors(type);
		for (int i = chain.size() - 1; i >= 0; i--) {
			TypeDef t = dictionary.get(chain.get(i));
			if (t != null)
				m.putAll(t.attributes);
		}
		return m;
	}

	/** The policy of the type's objects: the first policy line that governs the type, else one of its parents. */
	public String policyOf(String type) {
		for (String t : ancestors(type))
			for (TypeDef p : typeDefs("policy"))
				if (Arrays.asList(p.attributes.getOrDefault("type", "").split(";")).contains(t))
					return p.name;
		return null;
	}

	/**
	 * Whether the object may be modified: its policy lists its state among those in which its objects may be
	 * modified ("modify=S1;S2"); an object no policy governs may be. False for an object the store does not hold.
	 */
	public boolean modifiable(String id) {
		Obj o = object(id);
		if (o == null)
			return false;
		TypeDef p = description("policy", o.policy);
		return p == null || Arrays.asList(p.attributes.getOrDefault("modify", "").split(";")).contains(o.current);
	}

	// ---- the administrator's parameters

	/** Deploys a parameter of a domain (e.g. "DigitalManufacturing", "TakeIntoAccountRawArg", "Enabled"). */
	public void setParameter(String domain, String argid, String value) {
		parameters.computeIfAbsent(domain, d -> new ConcurrentHashMap<>()).put(argid, value);
	}

	/** The deployed parameters of a domain, argument id to value. */
	public Map<String, String> parameters(String domain) {
		return parameters.getOrDefault(domain, Map.of());
	}

	// ---- deployed business rules

	/** Deploys a business rule under its name, as a customer does; a rule of the same name is replaced. */
	@SuppressWarnings("unchecked")
	public <O, P> void deployRule(String name, Rule<O, P> rule) {
		rules.put(name, (Rule<Object, Object>) (Rule<?, ?>) rule);
	}

	/** The rule deployed under the name, or null. */
	public Rule<Object, Object> rule(String name) {
		return name == null ? null : rules.get(name);
	}

	// ---- objects

	public Obj createObject(String type, String name, String revision, String policy) {
		Obj o = new Obj(newId());
		o.type = type;
		o.name = name == null || name.isEmpty() ? type + "-" + o.id.substring(0, 8) : name;
		o.revision = revision == null ? "A" : revision;
		o.policy = policy != null ? policy : policyOf(type);
		o.current = "IN_WORK";
		o.attributes.putAll(attributesOf(type));
		objects.put(o.id, o);
		return o;
	}

	public Obj object(String id) {
		return id == null ? null : objects.get(id);
	}

	public Obj find(String type, String name, String revision) {
		return objects.values().stream().filter(o -> type.equals(o.type) && name.equals(o.name)
				&& (revision == null || revision.equals(o.revision))).findFirst().orElse(null);
	}

	/** Objects of the type (or its sub types, "*" for all) that pass the filter. */
	public List<Obj> query(String type, Predicate<Obj> filter) {
		return objects.values().stream()
				.filter(o -> type == null || "*".equals(type) || isKindOf(o.type, type))
				.filter(filter == null ? o -> true : filter).collect(Collectors.toList());
	}

	/** Removes the object and every connection that ends on it. */
	public void deleteObject(String id) {
		objects.remove(id);
		connections.values().removeIf(c -> id.equals(c.from) || id.equals(c.to));
	}

	// ---- connections

	public Cnx connect(String type, String from, String to) {
		Cnx c = new Cnx(newId());
		c.type = type;
		c.from = from;
		c.to = to;
		c.attributes.putAll(attributesOf(type));
		connections.put(c.id, c);
		return c;
	}

	public Cnx connection(String id) {
		return id == null ? null : connections.get(id);
	}

	public void disconnect(String id) {
		connections.remove(id);
	}

	/** Connections of the type (or its sub types, null for all) that leave from. */
	public List<Cnx> from(String from, String type) {
		return connections.values().stream().filter(c -> c.from.equals(from) && (type == null || isKindOf(c.type, type)))
				.collect(Collectors.toList());
	}

	/** Connections of the type (or its sub types, null for all) that arrive at to. */
	public List<Cnx> to(String to, String type) {
		return connections.values().stream().filter(c -> c.to.equals(to) && (type == null || isKindOf(c.type, type)))
				.collect(Collectors.toList());
	}

	public List<Cnx> connections(String type, Predicate<Cnx> filter) {
		return connections.values().stream().filter(c -> type == null || isKindOf(c.type, type))
				.filter(filter == null ? c -> true : filter).collect(Collectors.toList());
	}
}
