/* Stand-in for the PLM platform: the object proxy a create-content form is initialized from. */
package com.lanvebex.createcontent.models;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;

import java.util.List;

import matrix.db.AttributeList;
import matrix.db.BusinessInterfaceList;

/**
 * Holds a form's proxy state; interfaces and modified attributes are write-only apart from
 * toString, which omits the proxy.
 */
public class ENONewBOProxy {
	private List<ENONewAttribute> volatileAttributesList;
	private I3DXBOProxy proxy;
	private BusinessInterfaceList interfaceList;
	private AttributeList modifiedAttrListByBL;

	public List<ENONewAttribute> getVolatileAttributesList() {
		return volatileAttributesList;
	}

	public void setVolatileAttributesList(List<ENONewAttribute> volatileAttributesList) {
		this.volatileAttributesList = volatileAttributesList;
	}

	public I3DXBOProxy getProxy() {
		return proxy;
	}

	public void setProxy(I3DXBOProxy proxy) {
		this.proxy = proxy;
	}

	public void setInterfaceList(BusinessInterfaceList interfaceList) {
		this.interfaceList = interfaceList;
	}

	public void setModifiedAttrListByBL(AttributeList modifiedAttrListByBL) {
		this.modifiedAttrListByBL = modifiedAttrListByBL;
	}

	@Override
	public String toString() {
		return "ENONewBOProxy[volatile=" + volatileAttributesList + ", interfaces=" + interfaceList + ", attributes="
				+ modifiedAttrListByBL + "]";
	}
}
