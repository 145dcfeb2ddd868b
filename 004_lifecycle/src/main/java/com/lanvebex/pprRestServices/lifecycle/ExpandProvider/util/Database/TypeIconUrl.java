/*
 * Wraps a type name for the icon lookup in Node; it exposes no attributes and returns null for
 * every name.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database;

import com.lanvebex.basicServicesClasses.itf.ObjectWrapperAbstract;

import java.util.List;

public class TypeIconUrl extends ObjectWrapperAbstract {

	public TypeIconUrl(String type) {
		super(type);
	}

	@Override
	public List<String> getAttribute(String attributeName) {
		return null;
	}

}
