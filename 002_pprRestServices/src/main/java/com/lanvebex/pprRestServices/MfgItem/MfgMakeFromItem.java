/*
 * Reads the made-from links of one object and returns each linked target as a map of strings.
 * getEngineeringMadeFrom first checks the ADL_ODT_UUID environment variable; when it is unset, the
 * isTakeIntoAccountRow preference decides whether to read at all. It expands MustBeMadeFrom one
 * level from the object, copies the target's id, name and link id plus two preference values into
 * each map, and adds quantity attributes only for targets whose type derives from Raw_Material.
 * getAllowSingleItem makes the same environment check to choose its value.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public class MfgMakeFromItem {
	/**
	 * All three fields are set once in the constructor and are read on every call.
	 */
	private final WebServiceContext  webServiceContext;
	private final LogContext _logContext;
	private final DgtMfgPreferences dgtMfgPreferences;

	public MfgMakeFromItem(WebServiceContext webServiceContext, DgtMfgPreferences dgtMfgPreferences) {
		this.webServiceContext = webServiceContext;
		// Log context taken once here; getEngineeringMadeFrom writes to it on entry and exit.
		this._logContext = webServiceContext.getLogContext();
		this.dgtMfgPreferences = dgtMfgPreferences;
	}

	/**
	 * Returns one map per directly linked made-from target. It returns null when outside ODT the
	 * preference is off. It throws an unchecked exception wrapping the cause when the expansion
	 * or a row read throws.
	 */
	public List<Map<String, String>> getEngineeringMadeFrom(String objectId) {

		_logContext.println("Entering MfgMakeFromItem.getEngineeringMadeFrom ..." + objectId);
		// Stays null only on the early preference return; a completed read returns a list, empty
		// when the object has no made-from links.
		List<Map<String,String>> listOfMFItems = null;

		try {

			// outside ODT, only go on when the preference asks for it
			if (System.getenv("ADL_ODT_UUID") == null) {
				_logContext.println("Considering MfgMakeFromItem.getEngineeringMadeFrom if ODT is invoked");

				if (!dgtMfgPreferences.isTakeIntoAccountRow()) {
					return null;
				}

			}

			if (listOfMFItems==null) {

				listOfMFItems = new ArrayList<>();

				// Every key passed to getSelectData below is one of these selectables, split into
				// target-object selects and link selects.
				StringList busSelects = new StringList();
				StringList relSelects = new StringList();

				busSelects.add("physicalid");
				busSelects.add("attribute[PLMEntity.V_Name]");
				busSelects.add("type");
				busSelects.add("attribute[Raw_Material.V_DimensionType]");

				relSelects.add("id[connection]");
				relSelects.add("attribute[MadeFromQuantity_Area.V_ContQuantity]");
				relSelects.add("attribute[MadeFromQuantity_Length.V_ContQuantity]");
				relSelects.add("attribute[MadeFromQuantity_Mass.V_ContQuantity]");
				relSelects.add("attribute[MadeFromQuantity_Volume.V_ContQuantity]");
				relSelects.add("attribute[MadeFromQuantity_AsRequired.AsRequired]");

				BusinessObject bo = new BusinessObject(objectId);

				// Recurse 1 with getFrom true and getTo false keeps only links that leave this
				// object, one level deep; duplicates are not prevented, so a target reached by two
				// links yields two maps.
				ExpandParams expandParam = ExpandParams.getParams()
						.setRelPattern("MustBeMadeFrom")
						.setTypePattern("*")
						.setBusSelects(busSelects)
						.setRelSelects(relSelects)
						.setGetTo(false)
						.setGetFrom(true)
						.setRecurse((short) 1)
						.setObjWhere(null)
						.setRelWhere(null)
						.setLimit((short) 0)
						.setCheckHidden(true)
						.setPreventDuplicates(false)
						.setPageSize(1);	

				// Try-with-resources closes the iterator even when a row read throws, before the
				// outer catch wraps the error.
				try(ExpansionIterator relItr = bo.getExpansionIterator(webServiceContext.getContext(), expandParam);) {

					// Read once per call rather than per row, so every map in the list carries the
					// same two preference values.
					String allowSingleItem = getAllowSingleItem();
					String mfgItemType = dgtMfgPreferences.newMfgItemType();

					while (relItr.hasNext()) {

						Map<String,String> mapOfMFItem = new HashMap<>();

						RelationshipWithSelect relWithSelect = relItr.next();

						BusinessObjectWithSelect busSelect = relWithSelect.getTarget();
						String physicalid = busSelect.getSelectData("physicalid");
						String type = busSelect.getSelectData("type");

						mapOfMFItem.put("physicalid", physicalid);
						mapOfMFItem.put("name", busSelect.getSelectData("attribute[PLMEntity.V_Name]"));
						mapOfMFItem.put("id[connection]", relWithSelect.getSelectData("id[connection]"));
						mapOfMFItem.put("AllowSingleItemArg", allowSingleItem);
						mapOfMFItem.put("MfgItemTypePreference", mfgItemType);

						// Defaults to Provide; a target whose type derives from Raw_Material
						// becomes ProcessContinuousProvide and also gets the dimension type and
						// five quantity entries. Such a map therefore has twelve keys, while any
						// other target's map has the six common ones.
						String rawType = "Provide";
						boolean isProvideType = TypesUtil.isGivenTypeBelongingToTargetType(webServiceContext,type,"Raw_Material");
						if(isProvideType) {
							rawType ="ProcessContinuousProvide";
							mapOfMFItem.put("attribute[Raw_Material.V_DimensionType]",busSelect.getSelectData("attribute[Raw_Material.V_DimensionType]"));
							mapOfMFItem.put("attribute[MadeFromQuantity_Area.V_ContQuantity]",relWithSelect.getSelectData("attribute[MadeFromQuantity_Area.V_ContQuantity]"));
							mapOfMFItem.put("attribute[MadeFromQuantity_Length.V_ContQuantity]",relWithSelect.getSelectData("attribute[MadeFromQuantity_Length.V_ContQuantity]"));
							mapOfMFItem.put("attribute[MadeFromQuantity_Mass.V_ContQuantity]",relWithSelect.getSelectData("attribute[MadeFromQuantity_Mass.V_ContQuantity]"));
							mapOfMFItem.put("attribute[MadeFromQuantity_Volume.V_ContQuantity]",relWithSelect.getSelectData("attribute[MadeFromQuantity_Volume.V_ContQuantity]"));
							mapOfMFItem.put("attribute[MadeFromQuantity_AsRequired.AsRequired]",relWithSelect.getSelectData("attribute[MadeFromQuantity_AsRequired.AsRequired]"));
						}
						mapOfMFItem.put("MfgRawType",rawType);
						listOfMFItems.add(mapOfMFItem);

					}

				}

			}

		} catch (Exception ex) {
			// Errors are printed and rethrown, so callers can tell a failed read from an
			// item with fewer links.
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		_logContext.println("Leaving MfgMakeFromItem.getEngineeringMadeFrom ..." + listOfMFItems);
		return listOfMFItems;
	}

	private String getAllowSingleItem() {

		// under ODT, single items are always allowed
		if (System.getenv("ADL_ODT_UUID") != null ) {
			return "Enabled";
		}

		// Outside ODT the preference value is passed back unchanged.
		return dgtMfgPreferences.allowSingleItem();
	}
}
