/* Stand-in for the PLM platform: what types, relationships and interfaces of the public dictionary share. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import stubs.Store;

abstract class DicoEntity implements IPLMDictionaryPublicEntityItf {

	/** Instance types derive from it; the public dictionary shows them as relation classes. */
	static final String CORE_INSTANCE = "PLMCoreInstance";

	final Store.TypeDef def;

	DicoEntity(Store.TypeDef def) {
		this.def = def;
	}

	/** True when the other entry is of the same family (class, relation class or interface) as this one. */
	abstract boolean sameFamily(DicoEntity other);

	@Override
	public String getName() {
		return def.name;
	}

	@Override
	public boolean isIPLMDictionaryClass() {
		return this instanceof IPLMDictionaryPublicClassItf;
	}

	@Override
	public boolean isIPLMDictionaryRelationClass() {
		return this instanceof IPLMDictionaryPublicRelationClassItf;
	}

	@Override
	public boolean isKindOf(Context context, String parent) {
		return Store.get().isKindOf(def.name, parent);
	}

	/** Every entry of the stand-in dictionary is the platform's own. */
	@Override
	public boolean isOOTB(Context context) {
		return true;
	}

	/** The dictionary file marks no type abstract (the extension line of an interface may). */
	@Override
	public boolean isAbstract(Context context) {
		return false;
	}

	@Override
	public IPLMDictionaryPublicEntityItf getParent(Context context) {
		DicoEntity p = PublicDictionary.entity(def.parent);
		return p != null && sameFamily(p) ? p : null;
	}

	/** The display name the dictionary gives in that language ("nls|Name||en=Label"), else the name (or null). */
	@Override
	public String getNLSValue(Context context, String nlsName, boolean defaultToName) {
		Store.TypeDef nls = Store.get().description("nls", def.name);
		String label = nls == null ? null : nls.attributes.get(nlsName);
		return label != null ? label : defaultToName ? def.name : null;
	}

	/** The entry and its ancestors of the same family, nearest first. */
	List<Store.TypeDef> lineage() {
		List<Store.TypeDef> l = new ArrayList<>();
		for (IPLMDictionaryPublicEntityItf e = this; e != null; e = ((DicoEntity) e).getParent(null))
			l.add(((DicoEntity) e).def);
		return l;
	}

	/** Attribute full names with their defaults: own ones, and inherited ones first when recursive. */
	Map<String, String> attributeDefaults(boolean recursive) {
		Map<String, String> m = new LinkedHashMap<>();
		List<Store.TypeDef> l = recursive ? lineage() : List.of(def);
		for (int i = l.size() - 1; i >= 0; i--)
			m.putAll(l.get(i).attributes);
		return m;
	}

	@Override
	public List<IPLMDictionaryPublicAttributeItf> getAttributes(Context context, boolean recursive) {
		List<IPLMDictionaryPublicAttributeItf> l = new ArrayList<>();
		attributeDefaults(recursive).forEach((name, dflt) -> l.add(new DicoAttribute(name, dflt)));
		return l;
	}

	@Override
	public IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) {
		for (Map.Entry<String, String> a : attributeDefaults(true).entrySet())
			if (a.getKey().equals(name) || a.getKey().endsWith("." + name))
				return new DicoAttribute(a.getKey(), a.getValue());
		return null;
	}

	/** The interfaces whose extended type is this type or one of its parents. */
	@Override
	public List<IPLMDictionaryPublicInterfaceItf> getExtendingInterfaces(Context context, boolean withSubInterfaces,
			boolean withInherited, boolean withDeployment) {
		List<String> scope = withInherited ? Store.get().ancestors(def.name) : List.of(def.name);
		List<IPLMDictionaryPublicInterfaceItf> l = new ArrayList<>();
		for (Store.TypeDef t : Store.get().typeDefs("interface")) {
			DicoInterface i = new DicoInterface(t);
			String extended = i.extendedType();
			if (extended != null && scope.contains(extended) && (withSubInterfaces || i.getParent(context) == null))
				l.add(i);
		}
		return l;
	}

	/** The entries of the same family that derive from this one, directly or not. */
	List<IPLMDictionaryPublicEntityItf> descendants() {
		List<IPLMDictionaryPublicEntityItf> l = new ArrayList<>();
		for (String n : Store.get().descendants(def.name)) {
			DicoEntity e = PublicDictionary.entity(n);
			if (e != null && sameFamily(e))
				l.add(e);
		}
		return l;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DicoEntity && ((DicoEntity) o).def.name.equals(def.name);
	}

	@Override
	public int hashCode() {
		return def.name.hashCode();
	}

	@Override
	public String toString() {
		return def.name;
	}
}
