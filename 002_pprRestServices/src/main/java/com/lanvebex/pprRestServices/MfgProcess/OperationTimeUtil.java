/*
 * Computes a time value for each manufacturing operation named by a comma-separated PID path and
 * stores it in the caller's result map, keyed by that path. fetchOperationTime bulk-reads time
 * attributes for the operations and picks a source for each one. When the Gantt-solver flag is
 * TRUE it sums the times of child operations. Otherwise the time-mode value selects the estimated
 * attribute, the measured attribute or a lookup through preferred capable-resource links
 * (fetchOperationTimeFromLink, fetchPreferredCapableRscInfo, fetchPrimaryResLinkDetailInfo).
 * Attribute values are read through getAttrNameAndValue under entity-qualified names such as
 * DELLmiOperationReference.V_TimeMode. The result map is shared across recursive calls, and a path
 * already in it is skipped.
 */
package com.lanvebex.pprRestServices.MfgProcess;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.CapableRscPositioningMngtItf.i3DxMdCapableRscPositioningNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

public class OperationTimeUtil {

	/**
	 * Base operation type: the time attributes are read from its dictionary class, and its derived
	 * types are scanned for the Gantt-solver attribute.
	 */
	private final static String OPERATION_TYPE = "DELLmiOperationReference";

	private final static String ATTR_TimeMode = "V_TimeMode";
	private final static String ATTR_EstimatedTime = "V_EstimatedTime";
	private final static String ATTR_MeasuredTime = "V_MeasuredTime";
	private final static String ATTR_UseGanttTimeSolver = "V_UseGanttTimeSolver";

	/**
	 * Attributes read from the base operation class itself; V_UseGanttTimeSolver is collected
	 * separately from every derived type.
	 */
	private final static List<String> attributestoFetch = Arrays.asList(ATTR_TimeMode, ATTR_EstimatedTime,
			ATTR_MeasuredTime);
	private static final String ATTR_IsPreferred = "V_IsPreferred";

	/**
	 * Extension interface that carries V_EstimatedTime on capable-resource links and link details.
	 */
	private static final String Extn_EstimatedTime = "DELLmiEstimatedTime";

	private static final String CapableRscLink_Type = "DELAsmProcessCanUseCnx";

	/**
	 * Extra key put into the map returned by fetchPreferredCapableRscInfo; it holds the PID of the
	 * preferred capable-resource link.
	 */
	private static final String PreferredLink = "PreferredCapRscLinkPID";

	/**
	 * Fills result with one time value per qualifying path, recursing into child operations for
	 * Gantt-solved parents. Any exception is logged rather than thrown, so result may be left
	 * partly filled. Values are whatever the attribute read returned (possibly converted), or
	 * strings such as "0.0".
	 */
	@SuppressWarnings("unchecked")
	public static void fetchOperationTime(WebServiceContext webServContext, List<String> pidPaths,
			Map<String, Object> result) {

		Context context = webServContext.getContext();
		LogContext log = webServContext.getLogContext();

		// Groups paths by their last PID so that one attribute read per operation can fill every
		// path that ends at it.
		Map<String, List<String>> pidToPathsMap = new HashMap<String, List<String>>();
		List<INavBus> navBusObjList = new ArrayList<INavBus>();

		try {

			if (pidPaths != null && pidPaths.size() > 0) {
				if (result == null) {
					return;
				}
				for (String path : pidPaths) {
					// The operation PID is the last token, e.g. "A,i1,B" gives "B".
					String[] tks = path.split(",");
					String pid = tks[tks.length - 1];

					INavBusObject busObj = NavBusUtil.getNavBusObjectFromPID(webServContext, pid);

					String type = NavBusUtil.getTypeFromNavBus(busObj);

					// Only operations (no work instructions or resource parameter plans) whose path is not yet processed
					boolean toBeProcessed = true;
					toBeProcessed = toBeProcessed && TypesUtil.isOperationReferenceType(webServContext, type);
					toBeProcessed = toBeProcessed && !TypesUtil.isWorkInstructionReferenceType(webServContext, type);
					toBeProcessed = toBeProcessed
							&& !TypesUtil.isResourceParameterPlanReferenceType(webServContext, type);
					toBeProcessed = toBeProcessed && !result.containsKey(path);

					// navBusObjList gets the bus object once for every accepted path, so an
					// operation reached by two paths appears twice in the bulk read.
					if (toBeProcessed) {
						List<String> tmpList = pidToPathsMap.get(pid);
						if (tmpList != null) {
							tmpList.add(path);
							navBusObjList.add(busObj);
						} else {
							List<String> paths = new ArrayList<>(Arrays.asList(path));
							pidToPathsMap.put(pid, paths);
							navBusObjList.add(busObj);
						}
					}
				}

				List<IPLMDictionaryPublicAttributeItf> attrList = new ArrayList<>();

				IAttributesAccess attributesService = BrowseServicesProvider.getAttributesAccessServices();

				Map<String, Object> attributesValue = null;
				Map<String, IPLMDictionaryPublicAttributeItf> attributesDefinition = null;

				// A null dictionary class just leaves these three attributes out of the bulk read.
				IPLMDictionaryPublicEntityItf pubInterface = new IPLMDictionaryPublicFactory().getDictionary()
						.getClass(context, OPERATION_TYPE);
				if (pubInterface != null) {
					for (String attrName : attributestoFetch) {
						IPLMDictionaryPublicAttributeItf attr = pubInterface.getAttribute(context, attrName);
						if (attr != null) {
							attrList.add(attr);
							log.println(attrName + " attribute is avilable on  " + OPERATION_TYPE, XLogger.Level.DEBUG);
						}
					}
				}

				// The Gantt flag may be defined on different derived types, so each derived type's
				// definition is added. A single read then covers all of them.
				List<String> allTypes = TypesUtil.getDerivedTypesInternal(webServContext, OPERATION_TYPE);
				log.println("Derived Types for " + OPERATION_TYPE + " : "
						+ JsonUtil.prettyString(new ArrayList<>(allTypes)), XLogger.Level.DEBUG);

				for (String type : allTypes) {
					pubInterface = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, type);
					if (pubInterface != null) {
						IPLMDictionaryPublicAttributeItf attr = pubInterface.getAttribute(context,
								ATTR_UseGanttTimeSolver);
						if (attr != null) {
							attrList.add(attr);
							log.println(ATTR_UseGanttTimeSolver + " attribute is avilable on  " + type,
									XLogger.Level.DEBUG);
						}
					}
				}

				// The returned map is keyed by bus object, and each value is a per-attribute map
				// that getAttrNameAndValue turns into name/value pairs.
				attributesValue = attributesService.getNavBusPublicAttributes_bulk(context, navBusObjList, attrList);

				for (INavBus busObj : navBusObjList) {
					String pid = NavBusUtil.getPIDFromNavBus(busObj);

					// Default time "0.0", used by the Gantt branch when no child sum replaces it
					// and by the default time mode.
					String operationTime = Double.valueOf(Double.parseDouble("0")).toString();

					Map<String, Object> attrNameAndValue = getAttrNameAndValue(webServContext,
							(Map<IPLMDictionaryPublicAttributeItf, Object>) attributesValue.get(busObj));

					String ganttAttrName = null;
					String ganttAttrValue = null;

					final String timeModeAttrName = OPERATION_TYPE + "." + ATTR_TimeMode;
					final String estimatedTimeAttrName = OPERATION_TYPE + "." + ATTR_EstimatedTime;
					final String measuredTimeAttrName = OPERATION_TYPE + "." + ATTR_MeasuredTime;

					// Matches any key containing the Gantt attribute name, because its qualifying
					// type varies. If several keys have non-empty values, the last one iterated
					// wins.
					for (String name : attrNameAndValue.keySet()) {
						if (name.indexOf(ATTR_UseGanttTimeSolver) > -1) {
							String value = (String) attrNameAndValue.get(name);
							if (value != null && !value.isEmpty()) {
								ganttAttrName = name;
								ganttAttrValue = value;
							}
						}
					}

					boolean gantSolvedTimeSet = false;

					if (ganttAttrName != null && ganttAttrValue.equalsIgnoreCase("TRUE")) {

						// Expands one level of child instances. If there are none, the time-mode
						// switch below is used instead.
						List<INavBus> conNavBusList = InstanceNavUtilLWC.getChildInstNavBusList(webServContext, pid, 1,
								null, false);

						if (conNavBusList.size() > 0) {

							List<String> tmpLst = NavBusUtil.getToPIDsFromListOfNavBusConnections(conNavBusList, false);
							List<String> childTmpLst = NavBusUtil.getPIDsFromListOfNavBus(conNavBusList);

							// Only the first child's reference type is checked, and that decides
							// whether the children are treated as operations.
							String toPid = tmpLst.get(0);
							INavBusObject toBusObj = NavBusUtil.getNavBusObjectFromPID(webServContext, toPid);
							String toType = NavBusUtil.getTypeFromNavBus(toBusObj);

							boolean _toBeProcessed = true;
							_toBeProcessed = _toBeProcessed && TypesUtil.isOperationReferenceType(webServContext,
									toType);
							_toBeProcessed = _toBeProcessed && !TypesUtil.isWorkInstructionReferenceType(
									webServContext, toType);
							_toBeProcessed = _toBeProcessed && !TypesUtil.isResourceParameterPlanReferenceType(
									webServContext, toType);

							if (_toBeProcessed) {
								// Child paths are built from the first path stored for this PID,
								// so child results are keyed under that path only. The summed time
								// still goes to every path of the PID.
								String parentPath = pidToPathsMap.get(pid).get(0);
								List<String> pathList = new ArrayList<>();

								// Each child path appends instance PID then reference PID, e.g.
								// "A,i1,B" plus instance i2 and reference C gives "A,i1,B,i2,C".
								// fetchOperationTimeFromLink relies on this alternation.
								for (int i = 0; i < childTmpLst.size(); i++) {
									String thisParentPath = parentPath + "," + childTmpLst.get(i) + ","
											+ tmpLst.get(i);
									pathList.add(thisParentPath);
								}

								// The recursive call writes child times into the same result map,
								// and they are read back just below.
								fetchOperationTime(webServContext, pathList, result);

								// Sum Childern Operation Time for parent Operation Time
								Double totalOperationTime = Double.parseDouble("0");
								// Children that were filtered out (non-operations) have no entry
								// and add nothing, e.g. children timed 2.0 and 3.5 plus one
								// skipped child give 5.5.
								for (String childPath : pathList) {
									if (result.containsKey(childPath)) {
										Double tmpDbl = Double.parseDouble(result.get(childPath).toString());
										totalOperationTime += tmpDbl;
									}
								}
								gantSolvedTimeSet = true;
								operationTime = totalOperationTime.toString();
							}

						}
					}

					if (!gantSolvedTimeSet) {
						// The time mode is parsed as a double and truncated, so "3.0" selects case
						// 3. Modes other than 1, 3 and 6 record "0.0".
						switch ((int) Double.parseDouble(attrNameAndValue.get(timeModeAttrName).toString())) {
						case 1: {
							fillResultReport(pidToPathsMap, pid, attrNameAndValue.get(estimatedTimeAttrName), result);
							break;
						}
						case 3: {
							// Mode 3 passes all paths for this PID to the link-based lookup, which
							// writes into result itself.
							fetchOperationTimeFromLink(webServContext, pidToPathsMap.get(pid), result);
							break;
						}
						case 6: {
							fillResultReport(pidToPathsMap, pid, attrNameAndValue.get(measuredTimeAttrName), result);
							break;
						}
						default: {
							fillResultReport(pidToPathsMap, pid, operationTime, result);
							break;
						}
						}
					} else {
						fillResultReport(pidToPathsMap, pid, operationTime, result);
					}
				}
			}
		}

		catch (Exception e) {
			// Catching here stops one failing operation from raising an exception to the caller,
			// but the rest of the batch is then left unprocessed.
			ExceptionUtil.printException(e, log,
					"Error whilr tryting to compute OperationTime for PIDs : " + pidPaths.toString());
		}

	}

	/**
	 * Writes the same value under every path recorded for the PID. An unknown PID writes nothing.
	 */
	public static void fillResultReport(Map<String, List<String>> pidToPathsMap, String pid, Object getValue,
			Map<String, Object> result) throws Exception {
		List<String> tmpList = pidToPathsMap.get(pid);
		if (tmpList != null) {
			for (String path : tmpList) {
				result.put(path, getValue);
			}
		}
	}

	/**
	 * Resolves a time for each path not yet in result, first from the link detail under the parent
	 * operation's preferred capable-resource link, then from the operation's own preferred
	 * capable-resource link. operationTime is declared outside the loop, so a path that finds no
	 * value gets whatever the previous path stored.
	 */
	public static void fetchOperationTimeFromLink(WebServiceContext webServContext, List<String> pidList,
			Map<String, Object> result) throws Exception {

		String operationTime = Double.valueOf(Double.parseDouble("0")).toString();
		boolean fetchFromResourceEstimated = true;

		if (pidList != null && pidList.size() > 0) {
			if (result == null) {
				return;
			}
			for (String path : pidList) {

				if (!result.containsKey(path)) {

					String[] tks = path.split(",");
					fetchFromResourceEstimated = true;

					// A single-token path has no parent, so only the resource fallback applies.
					if (tks.length == 1) {
						fetchFromResourceEstimated = true;
					} else {

						// With the instance/reference alternation, three tokens back is the parent
						// reference, e.g. "A,i1,B" gives parent "A" and last token "B".
						String parentPid = tks[tks.length - 3];

						INavBusObject busObj = NavBusUtil.getNavBusObjectFromPID(webServContext, parentPid);

						String type = NavBusUtil.getTypeFromNavBus(busObj);

						if (TypesUtil.isOperationReferenceType(webServContext, type)) {

							// Looks for the preferred capable-resource link on the parent
							// operation. Its PID is stored under PreferredLink only when one link
							// is flagged preferred.
							Map<String, Object> capableAndAlloc_OpLevel = fetchPreferredCapableRscInfo(webServContext,
									parentPid);

							String capableRscLinkpref = (String) capableAndAlloc_OpLevel.get(PreferredLink);

							if (capableRscLinkpref != null && !capableRscLinkpref.isBlank()) {
								// The path's last token is passed as the link argument alongside
								// the preferred capable-resource link PID.
								Map<String, Object> linkInfo = fetchPrimaryResLinkDetailInfo(webServContext,
										capableRscLinkpref, tks[tks.length - 1]);
								String estimatedTime = (String) linkInfo
										.get(Extn_EstimatedTime + "." + ATTR_EstimatedTime);
								if (estimatedTime != null && !estimatedTime.isBlank()) {
									operationTime = estimatedTime;
									fetchFromResourceEstimated = false;
								}
							}
						}
					}

					// This flag is reset to true for each path and cleared only when that path's
					// time comes from a link, so every other path uses the resource fallback.
					if (fetchFromResourceEstimated) {

						// Fallback uses the path's own last PID and reads the estimated time
						// straight from its preferred capable-resource link's attributes.
						Map<String, Object> capableAndAlloc = fetchPreferredCapableRscInfo(webServContext,
								tks[tks.length - 1]);

						String estimatedTime = (String) capableAndAlloc.get(Extn_EstimatedTime + "."
								+ ATTR_EstimatedTime);
						if (estimatedTime != null && !estimatedTime.isBlank()) {
							operationTime = estimatedTime;
						}
					}

					result.put(path, operationTime);
				}

			}
		}
	}

	/**
	 * Reads V_IsPreferred and the extension's V_EstimatedTime on the primary capable-resource
	 * links of one object, and returns the attributes of a link flagged TRUE plus its PID under
	 * PreferredLink. If no link is preferred, the map is empty.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> fetchPreferredCapableRscInfo(WebServiceContext webServContext, String pid)
			throws Exception {

		Context context = webServContext.getContext();
		Map<String, Object> preferredLinkMap = new HashMap<>();
		List<IPLMDictionaryPublicAttributeItf> capabandAllocCXttrList = new ArrayList<>();

		IAttributesAccess attributesService = BrowseServicesProvider.getAttributesAccessServices();

		Map<String, Object> attributesValue = null;
		Map<String, IPLMDictionaryPublicAttributeItf> attributesDefinition = null;

		IPLMDictionaryPublicAttributeItf attr = null;

		IPLMDictionaryPublicEntityItf pubInterface = new IPLMDictionaryPublicFactory().getDictionary().getClass(context,
				CapableRscLink_Type);

		attr = pubInterface.getAttribute(context, ATTR_IsPreferred);
		if (attr != null) {
			capabandAllocCXttrList.add(attr);
		}

		attr = new IPLMDictionaryPublicFactory().getDictionary().getInterface(context, Extn_EstimatedTime)
				.getAttribute(context, ATTR_EstimatedTime);

		if (attr != null) {
			capabandAllocCXttrList.add(attr);
		}

		ICapableAllocatedRscNavItf emxobj = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();
		// One flag array per queried object; the call below is made for exactly one object, so
		// only the first result map is read.
		boolean[] optionalInfoForCapableAndAlloc = { false, true, false, false };
		List<boolean[]> listOfOptionalInfo = new ArrayList<>();
		List<INavBus> listOfNavBusId = new ArrayList<>();

		listOfOptionalInfo.add(optionalInfoForCapableAndAlloc);
		listOfNavBusId.add(NavBusUtil.getNavBusObjectFromPID(webServContext, pid));

		List<Map<String, List<INavBus>>> listOfCapableAndAlloc = emxobj.getAllocatedAndCapableResourceLinks(
				webServContext.getContext(), listOfNavBusId, listOfOptionalInfo);

		// A missing "PrimaryCapableResource" entry leaves the returned map empty.
		List<INavBus> capableRscList = listOfCapableAndAlloc.get(0).get("PrimaryCapableResource");

		if (capableRscList != null) {
			List<INavBus> tmpCapableRscList = new ArrayList<>(capableRscList);
			attributesValue = attributesService.getNavBusPublicAttributes_bulk(context, tmpCapableRscList,
					capabandAllocCXttrList);

			for (INavBus busObj : tmpCapableRscList) {
				Map<String, Object> attrNameAndValue = getAttrNameAndValue(webServContext,
						(Map<IPLMDictionaryPublicAttributeItf, Object>) attributesValue.get(busObj));

				String isPreferred = (String) attrNameAndValue.get(CapableRscLink_Type + "." + ATTR_IsPreferred);
				// If several links are flagged preferred, putAll lets the later one overwrite the
				// earlier values, including PreferredLink.
				if (isPreferred != null && isPreferred.equalsIgnoreCase("TRUE")) {
					String pid2 = NavBusUtil.getPIDFromNavBus(busObj);
					attrNameAndValue.put(PreferredLink, pid2);
					preferredLinkMap.putAll(attrNameAndValue);
				}
			}
		}

		return preferredLinkMap;
	}

	/**
	 * Fetches the V_EstimatedTime extension value on the first link detail returned for one
	 * capable-resource link PID and one link PID. If the call returns no detail, the map is empty.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> fetchPrimaryResLinkDetailInfo(WebServiceContext webServContext,
			String capableRscPid, String linkPid) throws Exception {

		Context context = webServContext.getContext();
		List<IPLMDictionaryPublicAttributeItf> attrList = new ArrayList<>();
		Map<String, Object> linkInfo = new HashMap<>();
		IAttributesAccess attributesService = BrowseServicesProvider.getAttributesAccessServices();
		Map<String, Object> attributesValue = null;
		Map<String, IPLMDictionaryPublicAttributeItf> attributesDefinition = null;

		i3DxMdCapableRscPositioningNavItf navItf = i3DxMdCapableRscPositioningProvider
				.getCapableRscPositioningNavItf();
		INavBusObject capableRscNavObj = (INavBusObject) NavBusUtil.getNavBusFromPID(webServContext, capableRscPid);

		List<List<INavBus>> listLinkNavBus = new ArrayList<>();
		List<INavBus> listRscNavBus = new ArrayList<>();
		// The navigation call takes parallel lists: entry 0 of each list describes the same
		// request.
		listLinkNavBus.add(Arrays.asList(NavBusUtil.getNavBusFromPID(webServContext, linkPid)));
		listRscNavBus.add(capableRscNavObj);

		List<INavBus> list = (List<INavBus>) navItf
				.GetRscLinkDetailsFromCapableRsc(context, listRscNavBus, listLinkNavBus).get(0);
		List<INavBus> tmpLinks = new ArrayList<>();
		// Only the first returned detail is used, whatever the size of the list.
		if (list.size() > 0) {
			tmpLinks.add(list.get(0));
		}

		attrList.add(new IPLMDictionaryPublicFactory().getDictionary().getInterface(context, Extn_EstimatedTime)
				.getAttribute(context, ATTR_EstimatedTime));

		if (tmpLinks.size() > 0) {
			attributesValue = attributesService.getNavBusPublicAttributes_bulk(context, tmpLinks, attrList);
			linkInfo.putAll(getAttrNameAndValue(webServContext,
					(Map<IPLMDictionaryPublicAttributeItf, Object>) attributesValue.get(tmpLinks.get(0))));
		}

		return linkInfo;
	}

	/**
	 * Turns a raw per-attribute value map into entity-qualified name/value pairs and replaces
	 * values of dimensioned attributes with their converted form.
	 */
	public static Map<String, Object> getAttrNameAndValue(WebServiceContext webServContext,
			Map<IPLMDictionaryPublicAttributeItf, Object> attributesValue) throws Exception {

		Map<String, Object> attrNameAndValueMap = new HashMap<>();
		Map<String, IPLMDictionaryPublicAttributeItf> attrNameAndDefinition = new HashMap<>();

		// Fills both maps as out-parameters, keyed by the same full names, so definitions can be
		// paired with values below.
		EntityAuthUtilLWC.getAttrInfoWithFullNames(webServContext, attributesValue, attrNameAndValueMap,
				attrNameAndDefinition);

		Map<String, Object> rawAttrNameAndValueMap = new HashMap<>();

		// Attributes whose dimension is the empty string, or whose value is an empty string, are
		// left exactly as read.
		for (String attrName : attrNameAndDefinition.keySet()) {
			IPLMDictionaryPublicAttributeItf definition = attrNameAndDefinition.get(attrName);
			// Only attributes with a dimension need unit conversion
			String unit = definition.getDimension(webServContext.getContext());
			if (!unit.equals("")) {
				Object value = attrNameAndValueMap.get(attrName);
				// The value is cast to String, so this step expects string values for dimensioned
				// attributes.
				if (!((String) value).isEmpty()) {
					Object tmpValue = value;
					rawAttrNameAndValueMap.put(attrName, tmpValue);
				}
			}

		}

		// Conversion is called only when there is something to convert; the converted values sit
		// under the "attributesValue" key of its result.
		if (!rawAttrNameAndValueMap.isEmpty()) {
			Map<String, Object> physicalAttrNameAndValueMap = AttributesUtilLWC.getFinalAttributes(webServContext,
					rawAttrNameAndValueMap, attrNameAndDefinition, null);

			@SuppressWarnings("unchecked")
			Map<String, Object> _physicalAttrNameAndValueMap = (Map<String, Object>) physicalAttrNameAndValueMap
					.get("attributesValue");

			// Only names already present are overwritten, so conversion cannot add new keys to the
			// returned map.
			for (String attrName : _physicalAttrNameAndValueMap.keySet()) {
				if (attrNameAndValueMap.containsKey(attrName)) {
					attrNameAndValueMap.put(attrName, _physicalAttrNameAndValueMap.get(attrName));
				}
			}
		}

		return attrNameAndValueMap;
	}

};
