/* Stand-in for the PLM platform: an entity (type, relationship or interface) of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicEntityItf {

	String getName();

	boolean isIPLMDictionaryClass();

	boolean isIPLMDictionaryRelationClass();

	boolean isKindOf(Context context, String parent) throws MatrixException;

	boolean isOOTB(Context context) throws MatrixException;

	boolean isAbstract(Context context) throws MatrixException;

	/** The parent of the same kind, null at the root. */
	IPLMDictionaryPublicEntityItf getParent(Context context) throws MatrixException;

	String getNLSValue(Context context, String nlsName, boolean defaultToName) throws MatrixException;

	List<IPLMDictionaryPublicInterfaceItf> getExtendingInterfaces(Context context, boolean withSubInterfaces,
			boolean withInherited, boolean withDeployment) throws MatrixException;

	/** Own attributes, and inherited ones too when recursive. */
	List<IPLMDictionaryPublicAttributeItf> getAttributes(Context context, boolean recursive) throws MatrixException;

	/** The attribute of that (short or full) name, null when the entity has none. */
	IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) throws MatrixException;
}
