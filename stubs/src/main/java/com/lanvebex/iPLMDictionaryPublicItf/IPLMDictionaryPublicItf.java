/* Stand-in for the PLM platform: the public dictionary, answered from the store's type dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {

	/** The type (or relationship) of that name, null when the dictionary has none. */
	IPLMDictionaryPublicClassItf getClass(Context context, String name) throws MatrixException;

	IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) throws MatrixException;

	IPLMDictionaryPublicRelationClassItf getRelationClass(Context context, String name) throws MatrixException;

	boolean isKindOfType(Context context, String type, String parent) throws MatrixException;

	boolean isKindOfRelationClass(Context context, String relationship, String parent) throws MatrixException;

	/** The instance relationships that aggregate the reference type. */
	List<IPLMDictionaryPublicRelationClassItf> retrieveTypeInstances(Context context, String referenceType) throws MatrixException;

	/** Adds to vaults the vaults that hold objects of the class or its sub classes. */
	void retrieveVaults(Context context, IPLMDictionaryPublicEntityItf entity, String policy, List<String> vaults,
			List<String> vaultRestrictions) throws MatrixException;
}
