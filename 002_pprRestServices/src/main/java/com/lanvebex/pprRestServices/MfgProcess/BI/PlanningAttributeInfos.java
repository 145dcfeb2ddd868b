/*
 * Answers, per item PID, whether the V_NeedDedicatedSystem attribute holds the value "2". The
 * constructor finds which dictionary classes derived from the two parent types carry that
 * attribute and keeps their attribute interfaces. fetchPlanningAttribute_bulk reads those
 * attributes for a batch of PIDs in one bulk call and caches non-empty values by PID.
 * isPlanningRequired only consults that cache, so it returns false for any PID not fetched first.
 * Failures are logged at debug level only, and any results gathered before them are kept.
 */
package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger.Level;

public class PlanningAttributeInfos {
	private static final String PLANNING_REQUIRED_ATTR = "V_NeedDedicatedSystem";
	/**
	 * The comparison in isPlanningRequired ignores case, so only the string "2" counts as yes.
	 */
	private static final String PLANNING_REQUIRED_ATTR_VALUE_YES = "2";
	private static final String ITEM_PARENT_TYPE = "DELFmiFunctionPPRCreateReference";
	private static final String CONTINUOS_ITEM_PARENT_TYPE = "DELFmiFunctionPPRContinuousReference";

	private LogContext _logContext = null;
	private WebServiceContext _webServiceContext = null;
	/**
	 * Cache of PID to raw attribute value; it grows across bulk calls, and a later value for the
	 * same PID overwrites the earlier one.
	 */
	private Map<String, String> attributesMap = null;
	/**
	 * Holds one attribute interface per derived type that carries the attribute; the bulk read
	 * asks only for these.
	 */
	List<IPLMDictionaryPublicAttributeItf> planningReqAttrInterfaces = null;

	public PlanningAttributeInfos(WebServiceContext context) {
		_webServiceContext = context;
		_logContext = context.getLogContext();
		_logContext.println("PlanningAttributeInfos:: Initialization Started", Level.DEBUG);
		attributesMap = new HashMap<String, String>();
		// Runs at construction so the interface list is ready before any bulk fetch uses it.
		fetchPlanningReqAttrInterfaces();
		_logContext.println("PlanningAttributeInfos:: Initialization Completed", Level.DEBUG);
	}

	private void fetchPlanningReqAttrInterfaces() {
		try {

			_logContext.println("PlanningAttributeInfos::fetchPlanningReqAttrInterfaces Started", Level.DEBUG);
			planningReqAttrInterfaces = new ArrayList<>();
			List<String> derivedTypes = TypesUtil.getDerivedTypesInternal(_webServiceContext, ITEM_PARENT_TYPE);
			_logContext.println("Derived Types for " + ITEM_PARENT_TYPE + " : "
					+ JsonUtil.prettyString(new ArrayList<String>(derivedTypes)), Level.DEBUG);
			List<String> derivedTypes1 = TypesUtil.getDerivedTypesInternal(_webServiceContext,
					CONTINUOS_ITEM_PARENT_TYPE);
			_logContext.println("Derived Types for " + CONTINUOS_ITEM_PARENT_TYPE + " : "
					+ JsonUtil.prettyString(new ArrayList<String>(derivedTypes1)), Level.DEBUG);
			derivedTypes.addAll(derivedTypes1);
			// Types from both parent hierarchies are walked in one loop; a type with no dictionary
			// class, or whose class lacks the attribute, adds nothing.
			for (String derivedType : derivedTypes) {
				IPLMDictionaryPublicEntityItf pe = new IPLMDictionaryPublicFactory().getDictionary()
						.getClass(_webServiceContext.getContext(), derivedType);
				if (pe != null) {
					IPLMDictionaryPublicAttributeItf attr = pe.getAttribute(_webServiceContext.getContext(),
							PLANNING_REQUIRED_ATTR);
					if (attr != null) {
						planningReqAttrInterfaces.add(attr);
						_logContext.println(PLANNING_REQUIRED_ATTR + " attribute is avilable on  " + derivedType,
								Level.DEBUG);
					}
				}
			}
			_logContext.println("PlanningAttributeInfos::fetchPlanningReqAttrInterfaces Completed", Level.DEBUG);
		} catch (MatrixException e) {
			_logContext.println("ImplementLinkInfos::fetchPlanningReqAttrInterfaces error while fetching", Level.DEBUG);
			_logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
		}
	}

	public void fetchPlanningAttribute_bulk(List<String> pids) {
		try {
			_logContext.println("PlanningAttributeInfos::fetchPlanningAttribute_bulk for "
					+ JsonUtil.prettyString(new ArrayList<String>(pids)) + " Started", Level.DEBUG);
			IAttributesAccess iAttributesAccessServices = BrowseServicesProvider.getAttributesAccessServices();
			// PIDs are turned into oxids and then into navigation buses, which the bulk attribute
			// service works on.
			List oxids = NavBusUtil.getListOfOxidsFromPIDs(_webServiceContext, pids);
			List<INavBus> navBuses = NavBusUtil.getListOfNavBusFromOxids(_webServiceContext, oxids);
			Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> fetchedAttributes = iAttributesAccessServices
					.getNavBusPublicAttributes_bulk(_webServiceContext.getContext(), navBuses,
							planningReqAttrInterfaces);
			for (INavBus navBus : navBuses) {
				Map<IPLMDictionaryPublicAttributeItf, Object> attributesEachNavBus = fetchedAttributes.get(navBus);
				// Any exception in this loop ends the whole batch in the catch below; values
				// stored for earlier buses stay in the cache.
				for (IPLMDictionaryPublicAttributeItf key : attributesEachNavBus.keySet()) {
					// The name check keeps only the planning attribute even if other attributes
					// come back in the map.
					if (attributesEachNavBus.get(key) != null
							&& key.getName().equalsIgnoreCase(PLANNING_REQUIRED_ATTR)) {
						Object valueObject = attributesEachNavBus.get(key);
						if (null != valueObject) {
							String value = valueObject.toString();
							// Empty values are not cached, so such a PID later reports false, the
							// same as a missing one.
							if (!value.isEmpty()) {
								// The cache key is the PID read back from the bus, not the
								// caller's input string.
								String pid = NavBusUtil.getPIDFromNavBus(navBus);
								attributesMap.put(pid, value);
								_logContext.println(
										PLANNING_REQUIRED_ATTR + "value for " + pid + " is : " + value, Level.DEBUG);
							}
						}
					}
				}
			}
			_logContext.println("PlanningAttributeInfos::fetchPlanningAttribute_bulk for "
					+ JsonUtil.prettyString(new ArrayList<String>(pids)) + " Completed", Level.DEBUG);
		} catch (Exception e) {
			_logContext.println(
					"PlanningAttributeInfos.fetchPlanningAttribute_bulk:: Issue while fetching planning attribute values",
					Level.DEBUG);
			_logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
		}

	}

	public boolean isPlanningRequired(String pid) {
		boolean planningReq = false;
		// For example, a cached "2" gives true, a cached "1" gives false, and a PID absent from
		// the cache gives false.
		if (attributesMap.containsKey(pid)) {
			planningReq = attributesMap.get(pid).equalsIgnoreCase(PLANNING_REQUIRED_ATTR_VALUE_YES);
		}
		return planningReq;
	}
}
