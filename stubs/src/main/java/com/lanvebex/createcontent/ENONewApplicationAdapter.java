/* Stand-in for the PLM platform: the base of a "create new" / "insert new" application of the create-content framework. */
package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;

import jakarta.json.JsonObject;

import java.util.Map;

import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.util.MatrixException;

public abstract class ENONewApplicationAdapter {

	/** The context the framework runs the command in. */
	public static class NewContext {
		private final Context context;

		public NewContext(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}
	}

	/** Builds the knowledge proxy of the object to create. */
	public static class ProxyBuilder {
		/** No knowledge engine runs in this stand-in: no proxy (callers report NULL_I3DXBOPROXY). */
		public I3DXBOProxy buildBusinessObjectProxy(Context context, String type, BusinessInterfaceList interfaces,
				Map<String, String> attributes) throws MatrixException {
			return null;
		}
	}

	protected NewContext newContext;
	protected ProxyBuilder _proxyBuilder = new ProxyBuilder();

	public abstract JsonObject createNew(ENONewType type, ENONewBOProxy proxy, ENONewOptions options) throws ENONewAppException;

	public abstract JsonObject insertNew(ENONewType type, ENONewBOProxy proxy, ENONewOptions options) throws ENONewAppException;

	public abstract ENONewBOProxy createProxyForUIinitialization(ENONewType type, ENONewOptions options) throws ENONewAppException;
}
