/* Stand-in for the PLM platform: the public dictionary over the store's type dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import stubs.Store;

final class PublicDictionary implements IPLMDictionaryPublicItf {

	static final PublicDictionary INSTANCE = new PublicDictionary();

	private PublicDictionary() {
	}

	/** The dictionary entry of that name as a public entity, null when unknown or of another kind. */
	static DicoEntity entity(String name) {
		Store.TypeDef t = Store.get().typeDef(name);
		if (t == null)
			return null;
		if ("interface".equals(t.kind))
			return new DicoInterface(t);
		if ("relationship".equals(t.kind) || Store.get().isKindOf(t.name, DicoEntity.CORE_INSTANCE))
			return new DicoRelationClass(t);
		if ("type".equals(t.kind))
			return new DicoClass(t);
		return null;
	}

	@Override
	public IPLMDictionaryPublicClassItf getClass(Context context, String name) {
		DicoEntity e = entity(name);
		return e instanceof IPLMDictionaryPublicClassItf ? (IPLMDictionaryPublicClassItf) e : null;
	}

	@Override
	public IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) {
		DicoEntity e = entity(name);
		return e instanceof IPLMDictionaryPublicInterfaceItf ? (IPLMDictionaryPublicInterfaceItf) e : null;
	}

	@Override
	public IPLMDictionaryPublicRelationClassItf getRelationClass(Context context, String name) {
		DicoEntity e = entity(name);
		return e instanceof IPLMDictionaryPublicRelationClassItf ? (IPLMDictionaryPublicRelationClassItf) e : null;
	}

	@Override
	public boolean isKindOfType(Context context, String type, String parent) {
		return getClass(context, type) != null && Store.get().isKindOf(type, parent);
	}

	@Override
	public boolean isKindOfRelationClass(Context context, String relationship, String parent) {
		return getRelationClass(context, relationship) != null && Store.get().isKindOf(relationship, parent);
	}

	/**
	 * The instance types of the reference type: the dictionary's instance type for it (Store.instanceTypeOf, the
	 * rule instances are created with), then the types of the store's instance connections that point at objects of
	 * the reference type.
	 */
	@Override
	public List<IPLMDictionaryPublicRelationClassItf> retrieveTypeInstances(Context context, String referenceType) {
		Store s = Store.get();
		Set<String> types = new LinkedHashSet<>();
		types.add(s.instanceTypeOf(referenceType));
		for (Store.Cnx c : s.connections(null, c -> s.object(c.to) != null && s.isKindOf(s.object(c.to).type, referenceType)))
			types.add(c.type);
		List<IPLMDictionaryPublicRelationClassItf> l = new ArrayList<>();
		for (String t : types) {
			IPLMDictionaryPublicRelationClassItf r = getRelationClass(context, t);
			if (r != null)
				l.add(r);
		}
		return l;
	}

	/** The vaults of the store's objects of the class or its sub classes. */
	@Override
	public void retrieveVaults(Context context, IPLMDictionaryPublicEntityItf entity, String policy, List<String> vaults,
			List<String> vaultRestrictions) {
		for (Store.Obj o : Store.get().query(entity.getName(), null))
			if (o.vault != null && !vaults.contains(o.vault))
				vaults.add(o.vault);
	}
}
