package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.Utils;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RelationNavUtilLWC {
	private static final String CLASS_NAME = MethodHandles.lookup().lookupClass().getSimpleName();

	/**
	 * Chooses which kinds of scoped Mfg items a lookup returns. bothMbomSbom requests both the
	 * mbom and sbom kinds.
	 */
	public enum ScopedMfgItemTypeNeeded {
		onlyMbom, onlySbom, onlyCbom, bothMbomSbom;
	}

	/**
	 * @param searchReferenceId The RefId of Search Reference Item
	 * @param searchInstanceId  The InstId of Search Reference Item
	 */
	public static Response getLinks(WebServiceContext context, String searchReferenceId, String searchInstanceId,
			String[] linkTypesToInclude, List<String> objectTypesToInclude) {

		LogContext logContext = context.getLogContext();
		logContext.println("Entering getLinks (LWC)...");
		logContext.println("referencePID: " + searchReferenceId);
		logContext.println("instancePID: " + searchInstanceId);
		Response res = null;
		List<String> linkTypesToIncludeList = null;
		List<Object> resultList = null;

		try {
			// A null array passes through as a null list rather than an empty one, and the
			// internal lookup receives it unchanged.
			linkTypesToIncludeList = (null == linkTypesToInclude) ? null : Arrays.asList(linkTypesToInclude);
			resultList = getLinksInternal(context, searchReferenceId, searchInstanceId, linkTypesToIncludeList,
					objectTypesToInclude);
			res = Response.ok(JsonUtil.convertToJsonString(resultList)).build();
		} catch (Exception e) {
			res = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			// The session is closed on every path, including errors, once the response is built.
			AuthenticateUtilLWC.closeSession(context);
		}
		return res;
	}

	public static Response getResourceUsage(WebServiceContext context, String sourceResourcePID,
			String targetResourcePID) {
		Response res;
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getResourceUsage (LWC)...");
		logContext.println("idFrom: " + sourceResourcePID);
		logContext.println("idTo: " + targetResourcePID);
		Map<String, Object> returnMap = null;
		Map<String, Object> returnVal = new HashMap<String, Object>();
		try {
			returnMap = getResourceUsageInternal(context, sourceResourcePID, targetResourcePID);
			returnVal.put("resourceUsage", returnMap);
			res = Response.ok(JsonUtil.convertToJsonString(returnVal)).build();

		} catch (Exception e) {
			res = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return res;
	}

	public static Response getResourceDetail(WebServiceContext context, List<Object> idList) {
		Response response;
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getResourceDetailForStepOperations (LWC) ...");
		List<Object> connectionList = null;
		List<List<String>> sourceResourceIds = new ArrayList<List<String>>();
		List<String> targetResourceIds = new ArrayList<String>();
		Map<String, Object> result;

		// Convert JSON to POJO
		for (Object m : idList) {
			List<String> idFrom = (List) ((Map) m).get("idFrom");
			String idTo = ((Map) m).get("idTo").toString();

			sourceResourceIds.add(idFrom);
			targetResourceIds.add(idTo);
		}

		try {
			result = new HashMap<String, Object>();
			// The helper receives the result map and may add entries of its own before
			// "connections" is put.
			connectionList = getResourceDeatilLinkBulkInternal(context, sourceResourceIds, targetResourceIds, result);
			result.put("connections", connectionList);
			response = Response.ok(JsonUtil.convertToJsonString(result)).build();
		} catch (WebApplicationException exception) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(exception));
			response = exception.getResponse();
		} catch (Exception exception) {
			response = ExceptionUtil.printException(exception, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		context.getLogContext().println("Leaving getResourceDetailForStepOperations (LWC) ...");

		return response;
	}

	public static Response getAltSubContextProduct(WebServiceContext webServiceContext, String mfgReferenceId,
			String mfgInstanceId) {
		Response res = null;
		LogContext logContext = webServiceContext.getLogContext();
		logContext.println("Entering RelationNavUtilLWC.getAltSubContextProduct...");
		logContext.println("mfgReferenceId: " + mfgReferenceId);
		logContext.println("mfgInstanceId: " + mfgInstanceId);

		Map<String, Object> jsonMap;

		// Checking input for mandatory arguments
		ExceptionUtil.checkInput(webServiceContext, "mfgReferenceId", mfgReferenceId);
		// mfgInstanceId is optional and is validated only when given. A null value skips the
		// implement-link lookup further down.
		if (mfgInstanceId != null)
			ExceptionUtil.checkInput(webServiceContext, "mfgInstanceId", mfgInstanceId);

		try {
			jsonMap = new HashMap<String, Object>();

			// context product of the Mfg item and the link type leading to it
			class ContextProductInfo {
				private final String linkType;
				private final String referenceId;
				private final String instanceId;

				ContextProductInfo(String linkType, String referenceId, String instanceId) {
					this.linkType = linkType;
					this.referenceId = referenceId;
					this.instanceId = instanceId;
				}

				public Map<String, Object> getJSONCompatibleMap() {
					Map<String, Object> map = new HashMap<>();
					map.put("linkType", linkType);
					map.put("referenceId", referenceId);
					map.put("instanceId", instanceId);
					return map;
				}
			}

			class ContexProductNavigator {
				public Optional<ContextProductInfo> getResultingProduct(String searchRefId) throws Exception {
					ContextProductInfo info = null;

					INavBusObject searchReference = NavBusUtil.getNavBusObjectFromPID(webServiceContext, searchRefId);

					List<ResultingProductInformation> resultList = RelationNavUtilLWC
							.getResultingProductLinkInfoListOfList(webServiceContext, Arrays.asList(searchReference),
									true);

					// Only the first input was passed, so only the first result is inspected. A
					// null link info yields no context product rather than an error.
					String searchReferenceIdOfContextProduct = resultList.stream()
							.map(ResultingProductInformation::linkRelationInformation).collect(Collectors.toList())
							.stream().limit(1).filter(java.util.Objects::nonNull).findFirst()
							.flatMap(d -> NavBusUtil.getLinkedObjects(d).stream().findFirst())
							.map(NavBusUtil::getPIDFromNavBus).orElse(null);

					if (searchReferenceIdOfContextProduct != null) {
						logContext.println("ResultingProduct referenceId: " + searchReferenceIdOfContextProduct);
						info = new ContextProductInfo("ResultingProduct", searchReferenceIdOfContextProduct, null);
					}

					logContext.println("Mfg has " + (info != null ? "ResultingProduct" : "no ResultingProduct"));
					return Optional.ofNullable(info);
				}

				public Optional<ContextProductInfo> getImplementedProduct(String mfgInstanceId) throws Exception {
					ContextProductInfo info = null;
					// With no instance id there is no implement link to navigate, so this returns
					// empty and the caller falls through to the Scope lookup.
					if (mfgInstanceId != null) {
						List<LinkRelationInformation> scopeLinks = getMfgItemImplementLinksRelInfo(webServiceContext,
								Arrays.asList(mfgInstanceId));

						// get list of search ref item of the implementation link relation
						List<INavBus> searchRefItems = scopeLinks.stream().limit(1).filter(java.util.Objects::nonNull)
								.findFirst().map(NavBusUtil::getLinkedObjects).orElseGet(Collections::emptyList);

						// fetch attributes
						if (searchRefItems.size() > 0) {
							// only fetch from the end item (end item = implement link)
							INavBus implementedObject = searchRefItems.get(searchRefItems.size() - 1);

							String implementedObjectInstanceID = NavBusUtil.getPIDFromNavBus(implementedObject);
							String implementedObjectReferenceID = (String) ((Map) AttributesUtilLWC
									.getAttributesByINavBus(webServiceContext, implementedObject, null)
									.get("attributesValue")).get("isInstanceOf");

							logContext.println("ImplementedProduct referenceId: " + implementedObjectReferenceID
									+ ", instanceId: " + implementedObjectInstanceID);

							info = new ContextProductInfo("Implement", implementedObjectReferenceID,
									implementedObjectInstanceID);
						}
					}
					logContext.println("Mfg has " + (info != null ? "ImplementedProduct" : "no ImplementedProduct"));
					return Optional.ofNullable(info);
				}

				public Optional<ContextProductInfo> getScopedProduct(String searchRefId) throws Exception {
					ContextProductInfo info = null;

					List<LinkRelationInformation> scopeLinks = getMfgItemScopeLinksRelInfo(webServiceContext,
							Arrays.asList(searchRefId));

					// Only the first scope link and its first linked object are used. Any further
					// scope links on the same Mfg item are ignored.
					String searchReferenceIdOfContextProduct = scopeLinks.stream().limit(1).filter(Objects::nonNull)
							.findFirst().flatMap(d -> NavBusUtil.getLinkedObjects(d).stream().findFirst())
							.map(NavBusUtil::getPIDFromNavBus).orElse(null);

					if (searchReferenceIdOfContextProduct != null) {
						logContext.println("ScopedProduct referenceId: " + searchReferenceIdOfContextProduct);
						info = new ContextProductInfo("Scope", searchReferenceIdOfContextProduct, null);
					}

					logContext.println("Mfg has " + (info != null ? "ScopedProduct" : "no ScopedProduct"));

					return Optional.ofNullable(info);
				}
			}

			ContexProductNavigator navService = new ContexProductNavigator();

			// Resulting Product link takes precedence; the Implement link is tried only when none
			// is found, and the Scope link only when neither is found. The first hit wins and
			// later lookups are skipped.
			Optional<ContextProductInfo> infoO = navService.getResultingProduct(mfgReferenceId);

			if (infoO.isEmpty()) {
				infoO = navService.getImplementedProduct(mfgInstanceId);
				if (infoO.isEmpty())
					infoO = navService.getScopedProduct(mfgReferenceId);
			}

			// When no link of any kind is found, "contextProductInfo" is serialized as null, not
			// omitted, so clients can test for it.
			jsonMap.put("contextProductInfo", infoO.map(ContextProductInfo::getJSONCompatibleMap).orElse(null));

			res = Response.ok(JsonUtil.convertToJsonString(jsonMap)).build();
		} catch (WebApplicationException e) {
			logContext.println("   >>> WebApplicationException <<<");
			res = e.getResponse();
		} catch (Exception e) {
			logContext.println("   >>> Exception <<<" + e.getMessage());
			// Any non-web exception is reported as status 401 with the message embedded in a
			// JSON-shaped string. A quote in the message is inserted as is.
			res = Response.status(401).entity("{\"failed\":\"" + e.getMessage() + "\"}").build();
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		logContext.println("Leaving RelationNavUtilLWC.getAltSubContextProduct");

		return res;
	}

	public static Response getMfgItemsFromDesignAlternates(WebServiceContext context, String contextProductRefId,
			String[] designAlternateIds, String contextProductLinkType) {
		Response res = null;
		LogContext logContext = context.getLogContext();
		logContext.println("Entering RelationNavUtilLWC.getMfgItemsFromDesignAlternates...");
		logContext.println("contextProductId: " + contextProductRefId);
		logContext.println("designAlternateIds: " + Arrays.toString(designAlternateIds));
		logContext.println("linkTypeNavigated: " + contextProductLinkType);

		// Checking input for mandatory arguments
		ExceptionUtil.checkInputPID(context, "designAlternateIds", designAlternateIds);
		ExceptionUtil.checkInput(context, "linkTypeNavigated", contextProductLinkType);

		try {
			List<String> designAlternatesList = new ArrayList<String>(Arrays.asList(designAlternateIds));

			List<INavBusObject> designAltNavBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(context,
					designAlternatesList);

			List<INavBusObject> designAltsLinkForResulting = new ArrayList<INavBusObject>(designAltNavBusObjects);
			List<INavBusObject> designAltsLinkForScope = new ArrayList<INavBusObject>(designAltNavBusObjects);

			// resolve the context product when it is provided
			if (UIUtil.isNotNullAndNotEmpty(contextProductRefId)) {
				INavBusObject contextProductPrd = NavBusUtil.getNavBusObjectFromPID(context, contextProductRefId);

				// add contextProduct to the source list
				if ("ResultingProduct".equalsIgnoreCase(contextProductLinkType)) {
					designAltsLinkForResulting.add(contextProductPrd);
				} else if ("Scope".equalsIgnoreCase(contextProductLinkType)) {
					designAltsLinkForScope.add(contextProductPrd);
				}
			}

			Map<String, List<String>> mfgScopedToDesignAlts = RelationNavUtilLWC
					.getMfgThroughReverseResultingProductLink_internal(context, designAltsLinkForResulting);
			Map<String, List<String>> designAltsTOmfgsScoped = RelationNavUtilLWC
					.getMfgsFromScopeLink_internal(context, designAltsLinkForScope);

			// create response tree :
			List<Map<String, Object>> resultJson = (UIUtil.isNotNullAndNotEmpty(contextProductRefId)
					? Stream.concat(Stream.of(contextProductRefId), designAlternatesList.stream())
					: designAlternatesList.stream()).map(refId -> {
						boolean fetchResultingProductLinks = true, fetchScopeLinks = true;

						// the context product only reports the link type that was navigated
						if (UIUtil.isNotNullAndNotEmpty(contextProductRefId) && refId.equalsIgnoreCase(contextProductRefId)) {
							if ("ResultingProduct".equalsIgnoreCase(contextProductLinkType))
								fetchScopeLinks = false;
							else if ("Scope".equalsIgnoreCase(contextProductLinkType))
								fetchResultingProductLinks = false;
						}

						Map<String, Object> sourceItem = new HashMap<>();

						sourceItem.put("PrdID", refId);

						List<Map<String, Object>> mfgItemsFromRelation = new ArrayList<>();

						if (fetchResultingProductLinks) {
							Map<String, Object> resultingProductLinks = new HashMap<>();
							resultingProductLinks.put("linkType", "ResultingProduct");
							resultingProductLinks.put("mfgItemIds",
									mfgScopedToDesignAlts.containsKey(refId) ? mfgScopedToDesignAlts.get(refId)
											: new ArrayList<>());

							mfgItemsFromRelation.add(resultingProductLinks);
						}

						if (fetchScopeLinks) {
							Map<String, Object> scopeLinks = new HashMap<>();
							scopeLinks.put("linkType", "Scope");
							scopeLinks.put("mfgItemIds",
									designAltsTOmfgsScoped.containsKey(refId) ? designAltsTOmfgsScoped.get(refId)
											: new ArrayList<>());

							mfgItemsFromRelation.add(scopeLinks);
						}

						sourceItem.put("mfgItems", mfgItemsFromRelation);

						return sourceItem;
					}).collect(Collectors.toCollection(ArrayList::new));

			Map<String, Object> jsonMfgMap = new HashMap<>();
			jsonMfgMap.put("Results", resultJson);
			res = Response.ok(JsonUtil.convertToJsonString(jsonMfgMap)).build();
		} catch (WebApplicationException e) {
			logContext.println("   >>> WebApplicationException <<<");
			res = e.getResponse();
		} catch (Exception e) {
			logContext.println("   >>> Exception <<<" + e.getMessage());
			res = Response.status(401).entity("{\"failed\":\"" + e.getMessage() + "\"}").build();
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		logContext.println("Leaving RelationNavUtilLWC.getMfgItemsFromDesignAlternates");

		return res;
	}

	/*
	 * For a list of PrdReferences, this function returns a list having a list of
	 * ManufacturingItemReferences connected to it using Resulting Product
	 * connection. When checkEIN is true, only the links that carry an EIN are
	 * kept; otherwise all links are kept.
	 */
	private static List<List<INavBusObject>> getInvResultingProductLinkOwnersList(WebServiceContext context,
			List<INavBusObject> inputListOfNavBusObjReferences, boolean checkEIN) throws Exception {
		LogContext logCtx = context.getLogContext();

		logCtx.println("START RelationNavUtilLWC.getInvResultingProductLinkOwners"
				+ " - Fetching Resulting Product Links for " + inputListOfNavBusObjReferences.size()
				+ " PrdReferences");

		logCtx.println("Check for EIN:" + checkEIN);

		DataMaterializationCnxsNavHelper dataMaterializationCnxsNavHelper = new DataMaterializationCnxsNavHelper(
				context);

		// default predicate - will return true always
		Predicate<Map<String, Object>> predicate = e -> {
			return true;
		};

		// EIN predicate if checkEIN is true, default predicate otherwise
		Predicate<Map<String, Object>> linkPredicate = checkEIN ? dataMaterializationCnxsNavHelper::doesLinkHaveEIN
				: predicate;

		List<List<Map<String, Object>>> linkMap = dataMaterializationCnxsNavHelper
				.getDataMaterializationCnxsfromTarget(inputListOfNavBusObjReferences);

		// return value
		List<List<INavBusObject>> resultListOfList = new ArrayList<>();

		// One entry is added per input reference, even when all of its links are filtered out, so
		// the output stays aligned with the input list.
		for (List<Map<String, Object>> singleLinkMap : linkMap) {
			List<Map<String, Object>> filteredLinks = singleLinkMap.stream().filter(i -> {
				return dataMaterializationCnxsNavHelper.doesDataMaterializationCnxSatisfyPredicate(linkPredicate, i);
			}).collect(Collectors.toCollection(ArrayList::new));

			resultListOfList.add(dataMaterializationCnxsNavHelper.getSourceMBOMFromDataMaterializationCnx(filteredLinks));
		}

		logCtx.println("END RelationNavUtilLWC.getInvResultingProductLinkOwners");
		return resultListOfList;
	}

	/*
	 * Maps the PID of each given PrdReference to the PIDs of the Mfg items
	 * linked to it by a Resulting Product link carrying an EIN.
	 */
	private static Map<String, List<String>> getMfgThroughReverseResultingProductLink_internal(WebServiceContext context,
			List<INavBusObject> designAlternateNavBus) throws Exception, CommonWebException {
		LogContext logCtx = context.getLogContext();

		logCtx.println("START RelationNavUtilLWC.getMfgThroughReverseResultingProductLink_internal"
				+ " - Fetching Mfg Resulting Product Links for " + designAlternateNavBus.size() + " PrdReferences");

		// return value
		Map<String, List<String>> resultReferencePIDsToListOfMfgReferencePIDs = new HashMap<>();

		long startTime = System.nanoTime();

		if (!designAlternateNavBus.isEmpty()) {
			List<List<INavBusObject>> listOfListOfNavBus = getInvResultingProductLinkOwnersList(context,
					designAlternateNavBus, true);

			// The helper returns one list per input, in input order, so index i of the result
			// belongs to input i. Duplicate PIDs collapse to a single key, and the later entry
			// wins.
			for (int i = 0; i < designAlternateNavBus.size(); i++) {
				resultReferencePIDsToListOfMfgReferencePIDs.put(NavBusUtil.getPIDFromNavBus(designAlternateNavBus.get(i)),
						NavBusUtil.getPIDsFromListOfNavBus(listOfListOfNavBus.get(i)));
			}
		}

		logCtx.logTimeReqdForOperation("END RelationNavUtilLWC.getMfgThroughReverseResultingProductLink_internal",
				startTime, System.nanoTime());

		return resultReferencePIDsToListOfMfgReferencePIDs;
	}

	private static Map<String, List<String>> getMfgsFromScopeLink_internal(WebServiceContext context,
			List<INavBusObject> designAltNavBusList) throws Exception {
		LogContext logCtx = context.getLogContext();
		Map<String, List<String>> resultMfgsScoped = new HashMap<>();

		logCtx.println("START RelationNavUtilLWC.getMfgsFromScopeLink_internal"
				+ " - Fetching MfgScopeLinks for " + designAltNavBusList.size() + " PrdReferences");

		long startTime = System.nanoTime();

		if (!designAltNavBusList.isEmpty()) {
			List<List<String>> listOfListOfPIDs = getPIDsOfMfgItemsScopedToPrdNavBusList(context, designAltNavBusList,
					ScopedMfgItemTypeNeeded.bothMbomSbom);

			// This relies on the same positional pairing between inputs and the returned PID
			// lists. Duplicate input PIDs overwrite earlier entries.
			for (int i = 0; i < designAltNavBusList.size(); i++) {
				resultMfgsScoped.put(NavBusUtil.getPIDFromNavBus(designAltNavBusList.get(i)), listOfListOfPIDs.get(i));
			}
		}

		logCtx.logTimeReqdForOperation("END RelationNavUtilLWC.getMfgsFromScopeLink_internal", startTime,
				System.nanoTime());

		return resultMfgsScoped;
	}

	public static Map<String, List<String>> getNonObsoleteMfgsFromScopeLink(WebServiceContext context,
			List<String> productPidsList, String filterForObsolescence) throws Exception {
		LogContext logContext = context.getLogContext();
		Map<String, List<String>> result = null;

		logContext.println(Utils.getEnteringLog(CLASS_NAME, "getNonObsoleteMfgsFromScopeLink"));

		// Returns early on an empty input so no navigation calls are made. The returned empty map
		// is immutable.
		if (productPidsList.isEmpty()) {
			logContext.println(Utils.getLeavingLog(CLASS_NAME, "getNonObsoleteMfgsFromScopeLink"));
			return Collections.emptyMap();
		}

		// fetch all navBus
		List<INavBusObject> navBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, productPidsList);

		List<List<INavBusObject>> nonObsoleteMfgItemsFromScopedProducts = getNonObsoleteMfgItemsFromScopedProducts(
				context, navBusObjects, ScopedMfgItemTypeNeeded.bothMbomSbom, filterForObsolescence);

		List<List<String>> nonObsoleteMfgItemPids = NavBusUtil
				.getPIDsFromListOfListOfNavBusObjects(nonObsoleteMfgItemsFromScopedProducts);

		// iterate over all items and zip all structures to map product pids with
		// scoped, non obsolete mfgs
		result = JavaUtils
				.zip(navBusObjects.stream(), nonObsoleteMfgItemPids.stream(),
						(obj, list) -> Map.entry(NavBusUtil.getPIDFromNavBus(obj),
								(list == null) ? Collections.emptyList() : list))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement,
						HashMap::new));

		logContext.println(Utils.getLeavingLog(CLASS_NAME, "getNonObsoleteMfgsFromScopeLink"));

		return result;
	}

	public static List<INavBusObject> getLinkedCapableResources(WebServiceContext context,
			INavBusObject navBusObjectRef) throws Exception {
		List<INavBusObject> capableResourceNavBusList = new ArrayList<>();
		try {
			ICapableAllocatedRscNavItf capableAllocatedRscNavItf = CapableAllocatedProvider
					.getCapableAndAllocatedResourceNavigationItf();
			List<INavBusObject> topBusObjrefs = new ArrayList<>();
			topBusObjrefs.add(navBusObjectRef);
			// Builds one direction-flag array per top object, with only the second flag set. This
			// asks for one kind of link per object.
			List<boolean[]> directionFlags = topBusObjrefs.stream()
					.map(topBusObjRef -> new boolean[] { false, true, false, false }).collect(Collectors.toList());
			// Get From Links between Product and capable resource End links
			Map<String, Object> linkOutputMap = capableAllocatedRscNavItf
					.getAllocatedAndCapableResourceLinks(context.getContext(), topBusObjrefs, directionFlags).get(0);

			List<LinkRelationInformation> resourceCapableEndObjs = (List<LinkRelationInformation>) linkOutputMap
					.get("PrimaryCapableResource");

			boolean[] options = new boolean[] { true, true, true };
			// Get Objects from "To" side of links(i.e. Resource objects)
			// linksRelationinformation contains from and to objects
			List<LinkRelationInformation> capableResourceObjRes = capableAllocatedRscNavItf
					.getResourceRefORPathofInstList(context.getContext(), resourceCapableEndObjs, options);
			for (LinkRelationInformation capableResourceObj : capableResourceObjRes) {
				// Only the first pointed object of the first path is taken from each link.
				INavBusObject capableResource = capableResourceObj.getPointedObjects().get(0).get(0);
				capableResourceNavBusList.add(capableResource);
			}
		} catch (Exception e) {
			String errorMessage = ExceptionUtil.getStackTrace(e);
			context.getLogContext().println("Exception while fetching capable resources : " + errorMessage);
		}
		return capableResourceNavBusList;
	}

}
