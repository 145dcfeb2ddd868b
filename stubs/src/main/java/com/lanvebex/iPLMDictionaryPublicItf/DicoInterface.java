/*
 * Stand-in for the PLM platform: an interface (extension) of the public dictionary.
 * In dictionary.txt the parent of an interface is the interface it derives from, or the type it extends.
 */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import stubs.Store;

final class DicoInterface extends DicoEntity implements IPLMDictionaryPublicInterfaceItf {

	DicoInterface(Store.TypeDef def) {
		super(def);
	}

	@Override
	boolean sameFamily(DicoEntity other) {
		return other instanceof DicoInterface;
	}

	/** The first ancestor that is not an interface: the type this interface extends, null when none. */
	String extendedType() {
		for (String a : Store.get().ancestors(def.name)) {
			Store.TypeDef t = Store.get().typeDef(a);
			if (t != null && !"interface".equals(t.kind))
				return a;
		}
		return null;
	}

	@Override
	public List<IPLMDictionaryPublicEntityItf> getChildren(Context context) {
		return descendants();
	}

	@Override
	public List<IPLMDictionaryPublicClassItf> getTypes(Context context) {
		List<IPLMDictionaryPublicClassItf> l = new ArrayList<>();
		DicoEntity e = PublicDictionary.entity(extendedType());
		if (e instanceof IPLMDictionaryPublicClassItf)
			l.add((IPLMDictionaryPublicClassItf) e);
		return l;
	}

	/** The display name in the language of the context's locale. */
	@Override
	public String getNLSValue(Context context) {
		return getNLSValue(context, context == null ? "en" : context.getLocale().getLanguage(), true);
	}

	/** What the dictionary's "extension" line of this interface says (customer, deployment, abstract). */
	private String extension(String property) {
		Store.TypeDef e = Store.get().description("extension", def.name);
		return e == null ? null : e.attributes.get(property);
	}

	/** The dictionary file holds no package names. */
	@Override
	public String getPackageName(Context context) {
		return "";
	}

	@Override
	public boolean isAbstract(Context context) {
		return "TRUE".equals(extension("abstract"));
	}

	/** A customer's extension; only those the dictionary marks customer=TRUE are. */
	@Override
	public boolean isCusto(Context context) {
		return isCustomerInterface(context);
	}

	@Override
	public boolean isCustomerInterface(Context context) {
		return "TRUE".equals(extension("customer"));
	}

	/** Added to every object of its type on its own: those the dictionary marks deployment=TRUE. */
	@Override
	public boolean isAutomaticDeploymentInterface(Context context) {
		return "TRUE".equals(extension("deployment"));
	}
}
