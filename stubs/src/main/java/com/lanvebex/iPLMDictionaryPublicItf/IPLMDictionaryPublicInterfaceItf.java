/* Stand-in for the PLM platform: an interface (extension) of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicInterfaceItf extends IPLMDictionaryPublicEntityItf {

	/** The interfaces derived from this one, directly or not. */
	List<IPLMDictionaryPublicEntityItf> getChildren(Context context) throws MatrixException;

	/** The types this interface extends. */
	List<IPLMDictionaryPublicClassItf> getTypes(Context context) throws MatrixException;

	String getNLSValue(Context context) throws MatrixException;

	String getPackageName(Context context) throws MatrixException;

	boolean isCusto(Context context) throws MatrixException;

	boolean isCustomerInterface(Context context) throws MatrixException;

	boolean isAutomaticDeploymentInterface(Context context) throws MatrixException;
}
