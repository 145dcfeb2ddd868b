package com.lanvebex.pprRestServices.utils;

import com.lanvebex.attributesmngt.ENOAttributesBase;
import com.lanvebex.attributesmngt.customization.BLFactory;
import com.lanvebex.attributesmngt.customization.IBLProperties;
import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.basicServicesClasses.ENOMaskDefinition;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for initialization BL to read Json data and set Context and Object
 */
public class BLInitializationUtil extends ENOAttributesBase {
	private WebServiceContext _webServiceContext = null;
	private Map<String, AttributeElement> _attributeElements = null;
	private String _pid;

	public BLInitializationUtil(WebServiceContext iWebServiceContext, String object_pid) {
		_webServiceContext = iWebServiceContext;
		_context = _webServiceContext.getContext();
		_pid = object_pid;
		_object = UObjectWithSelect.newInstance(_context, _pid);
	}

	/**
	 * Method to get preset and attributes
	 * 
	 * @return attributes keyed by their short name
	 */
	public Map<String, AttributeElement> CallInitializationBL() {
		// Any exception from these steps is logged, not thrown, and BuildResultList still runs.
		try {
			IBLProperties iblPresets = BuildInitializationBL();
			// Marks every attribute visible before the result is built.
			BuildAttributesList();
			// The presets of the rule replace the values of the attributes it returns.
			iblPresets.addValueMap(_attributeElements);
			iblPresets.executeBL(_attributeElements);
		}
		catch (Exception e) {
			_webServiceContext.println("CallInitializationBL exception occured : " + e.getMessage());
		}

		// If BuildAttributesList failed before assigning _attributeElements, that field is still
		// null when this runs.
		Map<String, AttributeElement> attributeElementWithFormat = BuildResultList();
		return attributeElementWithFormat;
	}

	/**
	 * To get IBLProperties
	 * 
	 * @return the initialization BL properties
	 * @throws Exception
	 */
	private IBLProperties BuildInitializationBL() throws Exception {
		IBLProperties iblPresets = null;

		iblPresets = BLFactory.getInitializationBL(_context, _object);
		return iblPresets;
	}

	/**
	 * Get the value for all the attributes
	 */
	private void BuildAttributesList() throws Exception {
		_attributeElements = getAllAttribute();
		for (Map.Entry<String, AttributeElement> entry : _attributeElements.entrySet()) {
			entry.getValue().setVisible(true);
		}
	}

	/**
	 * Format the output Map
	 * 
	 * @return attributes keyed by their short name
	 */
	private Map<String, AttributeElement> BuildResultList() {
		Map<String, AttributeElement> attributeElementWithFormat = new HashMap<String, AttributeElement>();

		for (Map.Entry<String, AttributeElement> entry : _attributeElements.entrySet()) {
			String key = entry.getKey();

			// "Interface.attr" becomes "attr"; keys with no dot or more than one dot are kept
			// whole, so two interfaces sharing an attribute name overwrite each other.
			String[] keyParts = key.split("\\.");
			String resultKey = null;
			if (keyParts.length == 2) {
				resultKey = keyParts[1];
			}
			else {
				resultKey = key;
			}

			attributeElementWithFormat.put(resultKey, entry.getValue());
		}

		// Read-only flags come from the type's "Write" mask and are applied only to business
		// objects, not relationships.
		if (!_object.isRelationship()) {
			String type = _object.getType(_context);
			ENOMaskDefinition maskDef = new ENOMaskDefinition(_context);
			maskDef.addDescription(_context, type, "Write", false);
			for (ENOMaskDefinition.Attribute attribute : maskDef.getAttributes()) {
				String name = attribute.getName();
				// Only sets read-only to true and never clears it; mask attributes with no
				// matching result key are ignored.
				if (attributeElementWithFormat.containsKey(name) && attribute.isReadOnly()) {
					attributeElementWithFormat.get(name).setReadOnly(true);
				}
			}
		}

		return attributeElementWithFormat;
	}
}
