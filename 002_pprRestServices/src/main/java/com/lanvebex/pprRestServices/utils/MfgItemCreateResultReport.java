/*
 * Builds a response structure that summarises, for each product occurrence, what happened when its
 * manufacturing item was created, reused, ignored or treated as phantom. Callers load
 * per-occurrence MfgItemInstantiationInformation records through addActions, then call getReport
 * with a map of global errors and warnings. The public getReport copies the global lists when they
 * are non-empty and always adds CREATED_ITEMS. That list is built by the private overload, which
 * turns each record into a map holding a status string and the flags and IDs that apply.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MfgItemCreateResultReport {
	/**
	 * The toString names of these values are what appear under STATUS in each report row.
	 */
	public static enum ProductStatus {
		Success, PartiallySuccess, Ignored, Phanthom, Failed
	}
	public static final String PRODUCT_OCCPATH = "ProductOcc";
	public static final String STATUS = "Status";
	public static final String MFG_REFERENCE_ID = "MfgItemReferenceID";
	public static final String MFG_INSTANCE_ID = "MfgItemInstanceID";
	public static final String REFERENCE_CREATED = "isRefernceCreated";
	public static final String INSTANCE_CREATED = "isInstanceCreated";
	public static final String SCOPE_CREATED = "isScopeLinkCreated";
	public static final String IMPLEMENT_CREATED = "isImplementLinkCreated";
	public static final String ERROR_MESSAGES = "ErrorMessages";
	public static final String WARNING_MESSAGES = "WarningMessages";
	public static final String CREATED_ITEMS = "CreatedItems";
	public static final String GLOBAL_ERRORS = "GlobalErrors";
	public static final String GLOBAL_WARNINGS = "GlobalWarnings";
	public static final String ERRORS = "Errors";
	public static final String WARNINGS = "Warnings";
	
	/**
	 * Insertion-ordered, so report rows follow the order in which records were added. A repeated
	 * occurrence key replaces the earlier record but keeps its first position.
	 */
	Map<String, MfgItemInstantiationInformation> actionsMap = new LinkedHashMap<>();
	public void addActions(Map<String,MfgItemInstantiationInformation> actions)
	{
		this.actionsMap.putAll(actions);
	}
	
	public MfgItemInstantiationInformation getAction(String productOccurrence)
	{
		return actionsMap.get(productOccurrence);
	}
	
	/**
	 * Global lists are read by the GLOBAL_ERRORS and GLOBAL_WARNINGS keys and cast, so any other
	 * value type there throws ClassCastException. Null or empty lists are left out, while
	 * CREATED_ITEMS is present even when no records were added.
	 */
	public Map<String, List<Map<String, Object>>> getReport(LogContext context, Map<String, Object> globalInformation)
	{
		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
		List<Map<String, Object>> list = null;
		list = (List<Map<String, Object>>) globalInformation.get(GLOBAL_ERRORS);
		if(list != null && list.size() > 0)
		{
			result.put(GLOBAL_ERRORS, list);
		}
		list = (List<Map<String, Object>>) globalInformation.get(GLOBAL_WARNINGS);
		if(list != null && list.size() > 0)
		{
			result.put(GLOBAL_WARNINGS, list);
		}
		result.put(CREATED_ITEMS, getReport(context));
		return result;
	}

	private List<Map<String, Object>> getReport(LogContext context)
	{
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		Set<Entry<String, MfgItemInstantiationInformation>> actions = this.actionsMap.entrySet();
		for(Entry<String, MfgItemInstantiationInformation> action: actions)
		{
			String productOcc = action.getKey().toString();
			MfgItemInstantiationInformation productAction = action.getValue();
			Map<String, Object> productActionResult = new HashMap<String, Object>();
			productActionResult.put(PRODUCT_OCCPATH, productOcc);
			// Each message list and entry list is added only when non-empty, so an absent key
			// means there is nothing to report.
			if(!productAction.warningMessages.isEmpty())
			{
				productActionResult.put(WARNING_MESSAGES, productAction.warningMessages);
			}
			if(!productAction.getErrors().isEmpty())
			{
				productActionResult.put(ERRORS, productAction.getErrors());
			}
			if(!productAction.getWarnings().isEmpty())
			{
				productActionResult.put(WARNINGS, productAction.getWarnings());
			}
			// Phantom rows carry only the occurrence, the messages and the status, with no IDs or
			// flags.
			if(productAction.Action == MfgItemInstantionAction.Phanthom)
			{
				productActionResult.put(STATUS, ProductStatus.Phanthom.toString());
				result.add(productActionResult);
			}
			else if(productAction.Action == MfgItemInstantionAction.Ignore)
			{
				productActionResult.put(STATUS, ProductStatus.Ignored.toString());
				productActionResult.put(ERROR_MESSAGES, productAction.errorMessages);
				result.add(productActionResult);
			}
			else
			{
				// For every action other than phantom and ignore, an empty reuseReferenceID means
				// no reference was obtained. The row is then Failed and gets no ID or flag keys.
				if(productAction.reuseReferenceID.isEmpty())
				{
					productActionResult.put(STATUS, ProductStatus.Failed.toString());
					productActionResult.put(ERROR_MESSAGES, productAction.errorMessages);
					result.add(productActionResult);
				}
				else
				{
					if(productAction.errorMessages.isEmpty())
					{
						productActionResult.put(STATUS, ProductStatus.Success.toString());
					}
					else
					{
						// When errors are present, a reuse whose instance was not created counts
						// as Failed, and every other case is PartiallySuccess. For example, Reuse
						// with ID R1, one error and isInstanceCreated false gives Failed, yet the
						// row still lists MFG_REFERENCE_ID R1.
						if(productAction.Action == MfgItemInstantionAction.Reuse && !productAction.isInstanceCreated)
						{
							productActionResult.put(STATUS, ProductStatus.Failed.toString());
						}
						else
						{
							productActionResult.put(STATUS, ProductStatus.PartiallySuccess.toString());
						}
						productActionResult.put(ERROR_MESSAGES, productAction.errorMessages);
					}
					// REFERENCE_CREATED is set only for Create and Reuse; any other action that
					// reaches here leaves it out.
					if(productAction.Action == MfgItemInstantionAction.Create)
					{
						productActionResult.put(REFERENCE_CREATED, true);
					}
					else if(productAction.Action == MfgItemInstantionAction.Reuse)
					{
						productActionResult.put(REFERENCE_CREATED, false);
					}
					productActionResult.put(MFG_REFERENCE_ID, productAction.reuseReferenceID);
					productActionResult.put(INSTANCE_CREATED, productAction.isInstanceCreated);
					// The instance ID is written only when an instance was made, so the default
					// empty ID never appears.
					if(productAction.isInstanceCreated)
					{
						productActionResult.put(MFG_INSTANCE_ID, productAction.instanceID);
					}
					productActionResult.put(SCOPE_CREATED, productAction.isScopeCreated);
					productActionResult.put(IMPLEMENT_CREATED, productAction.isImplementCreated);
					result.add(productActionResult);
				}
			}
		}		
		return result;
	}
	
	
}
