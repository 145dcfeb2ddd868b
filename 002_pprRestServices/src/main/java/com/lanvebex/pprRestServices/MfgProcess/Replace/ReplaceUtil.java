/*
 * Replaces instances (occurrences) in a manufacturing process structure with another reference, in
 * three modes: the latest major revision, a newly created revision, or a chosen existing
 * reference. Each public method walks a list of comma-separated instance paths, checks the last
 * PID of each path and the writability of its parent, then calls replaceInstanceInternal and files
 * that path's action data under succeeded or failed. The transaction is reopened after each
 * attempt, and the session is committed once at the end. replaceInstanceInternal runs the
 * authoring-service replace and records the new instance data, the connections to refresh and the
 * deleted PIDs. When enabled, it also records links that existed before the replace but cannot be
 * found afterwards, as found by getImpactedLinks.
 */
package com.lanvebex.pprRestServices.MfgProcess.Replace;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NLSMessageUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.slf4j.ext.XLogger.Level;

/**
 * Helper class/utils for Instance replace.
 *
 */
public class ReplaceUtil {

    /*****************  Link types ********************/
    private static final String _typeCnxTimeConstraint = "DELLmiTimeConstraintCnx";
    /**
     * Time-constraint link type used when the replaced occurrence is on the constrained side of
     * the link rather than the constraining side.
     */
    private static final String _typeCnxTimeConstraintInverse = "DELLmiTimeConstraintCnx_inverse";
    private static final String _typeCnxSysProductFlow = "DELLmiMaterialPathCnxCust";

    /**
     * Inverse material-path type; it is declared alongside the others, but the shown methods only
     * ever use the time-constraint and implement types.
     */
    private static final String _typeCnxSysProductFlowInverse = "DELLmiMaterialPathCnxCust_inverse";
    /**
     * Link type recorded for process-implement links found by getImpactedImplementLinks.
     */
    private static final String _typeCnxProcessImplement  = "ProcessImplementLinkOcc";

    /**
     * The following constants are message IDs passed to getNLSMessage; their substitutes are the
     * designations built by getReferenceTitleWithRevision.
     */
    private static final String REPLACE_Instance_DoesntExists = "ReplaceInstanceDoesNotExist";
    private static final String REPLACE_ParentIsReadOnly = "ReplaceMfgProcessParentIsReadOnly";
    private static final String REPLACE_BY_LATEST_HasNoLatestRevision = "ReplaceByLatestNoLatestRevision";
    private static final String REPLACE_SelectedRef_DoesntExists = "ReplaceBySelectedRefDoesNotExist";
    private static final String REPLACE_Success = "ReplaceOperationSuccess";
    private static final String REPLACE_Failed = "ReplaceOperationFailed";


    /**
     * Builds a display title by joining the name and revision attributes with one space, taken
     * from the map stored under "attributesValue". For example, name "Op10" and revision "B" give
     * "Op10 B". A missing attribute becomes the text "null" through string concatenation.
     */
    private static String getReferenceTitleWithRevision(WebServiceContext context, String refPID) throws Exception {
        INavBusObject refnavbus = NavBusUtil.getNavBusObjectFromPID(context, refPID);
        Map<String, Object> attrValueMap = AttributesUtilLWC.getAttributesByINavBus(context, refnavbus, null);
        Map<String, Object> attriMap = (Map<String, Object>) attrValueMap.get("attributesValue");
        return (String) attriMap.get("PLMEntity.V_Name") + " " + (String) attriMap.get("revision");
    }

    /**
     * Failure entries use the same "instanceOccPath" and "message" keys that
     * replaceInstanceInternal writes into its action-data map, so every entry in a failed list can
     * be read the same way.
     */
    private static Map<String, Object> createFailureResultMap(String instPath, String reason) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("instanceOccPath", instPath);
        resultMap.put("message", reason);
        return resultMap;
    }

    /**
     * Starts a new transaction only when none is active, so calling this after a successful
     * replace leaves the open transaction alone.
     */
    private static void startTransactionIfInActive(WebServiceContext context) throws Exception {
        if (!context.getContext().isTransactionActive()) {
            context.getLogContext().println("ReOpening Web context.", Level.DEBUG);
            context.getContext().start(true);
        }
    }

    /**
     * Looks up a localized message in the request's locale from the
     * "MGA_MFN_WebApplicationException" catalog; substitutes may be null for messages with no
     * placeholders.
     */
    private static String getNLSMessage(WebServiceContext context, String messageId, String[] substitutes) {
        return NLSMessageUtil.getMessage(context.getContext(), null, messageId, substitutes, null,
                context.getHttpRequest().getLocale(), "MGA_MFN_WebApplicationException");
    }

    /**
     * The parent is the "from" end of the instance connection, so this checks whether the
     * reference that aggregates the instance can be written, not the instanced reference itself.
     */
    private static boolean isParentRefWritable(WebServiceContext context, String connectionPID) throws Exception {
        INavBusObject parentId = NavBusUtil.getNavBusConnectionFromPID(context, connectionPID).getFrom();
        String parentRef = NavBusUtil.getPIDFromNavBus(parentId);
        return ReferenceAuthUtilLWC.checkIfWritable(context, parentRef);
    }

    /**
     * One link that touches the replaced occurrence: its type, its PID, the occurrence PID path it
     * points through, and the logical IDs of that same path. Lombok generates a constructor taking
     * the four fields in declaration order, so the null initializers only matter if fields are
     * added later.
     */
    @AllArgsConstructor
    static public class ImpactedLinkInfos {
		String linkType = null;
		String linkPID = null;
		List<String> impactedOccPID = null;
		List<String> impactedOccLID = null;
    }

    /**
     * This API is to get all the links which needs to be updated after replace.
     * @param context
     * @param instanceOccPath : instance path of which instance needs to be replace
     * @return All the links
     */
    private static Map<String, ImpactedLinkInfos> getImpactedImplementLinks(WebServiceContext context,
    		List<String> instanceOccPath) {
		// Any exception below is caught and logged, and the map collected so far is returned, so
		// callers may receive a partial or empty map rather than an error.
		LogContext logContext = context.getLogContext();

		Map<String, ImpactedLinkInfos> impactedLinks = new HashMap<String, ImpactedLinkInfos>();
		try {
			logContext.println("ReplaceUtil::getImpactedImplementLinks for  : "+ instanceOccPath + " Started", Level.DEBUG);
			// The last PID of the path is the occurrence being replaced; an empty path throws here
			// and ends up as an empty result through the catch.
			String replaceOccPid = instanceOccPath.get((instanceOccPath.size()-1));

			// Reads the child instances under the reference instanced by the replaced occurrence,
			// then removes duplicate PIDs while keeping their first order.
			String  replaceOccRefPid = NavBusUtil.getRefIDFromPID(context, replaceOccPid);
			List allPredecessorsNav = InstanceNavUtilLWC.getChildInstNavBusList(context,  replaceOccRefPid, -1, null, true);
			List<String> allPredecessorsPid = NavBusUtil.getPIDsFromListOfNavBus(allPredecessorsNav);
			allPredecessorsPid=allPredecessorsPid.stream().distinct().collect(Collectors.toList());

			IPLMDictionaryPublicFactory dictionaryFact = new IPLMDictionaryPublicFactory();
			// The implement-link queries are scoped by the "MfgProductionPlanning" dictionary
			// class.
			IPLMDictionaryPublicClassItf preplanningClassITf = dictionaryFact.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
			ICommonImplementLinkNavigationItf implementLinkNavProvider = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();

			//from predecesors navbus to instance navbus
			List<INavBusConnection> connectionNavBusList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, allPredecessorsPid);
			List<INavBusConnection> navBusConnectionList = new ArrayList<INavBusConnection>();
			// Each connection is queried on its own as a one-element path, and only non-empty
			// results are kept, so navBusConnectionList holds every implement link found across
			// all of them.
			for (INavBusConnection currentNavConnection : connectionNavBusList) {

				List<INavBusConnection> navBusConnectionTemp = implementLinkNavProvider.getImplLinksFromPathOfInstancesImplementing(context.getContext(), preplanningClassITf, Arrays.asList(currentNavConnection));
				if (navBusConnectionTemp != null  && navBusConnectionTemp.size()>0) {
					navBusConnectionList.addAll(navBusConnectionTemp);
				}
			}
			// Skipping the query when no link was found avoids calling the provider with an empty
			// list.
			if (!navBusConnectionList.isEmpty()) {
				boolean[] returnOptionsForGetImplementFromListOfLinks = {true, true, false};
				List<LinkRelationInformation> relationInformationList = implementLinkNavProvider
					.getImplementingFromListOfLinks(context.getContext(), navBusConnectionList, returnOptionsForGetImplementFromListOfLinks);

				// Relies on relationInformationList being index-aligned with navBusConnectionList,
				// so entry i describes link i.
				for (int i = 0; i < navBusConnectionList.size(); i++) {
					String linkNavBus = NavBusUtil.getPIDFromNavBus(navBusConnectionList.get(i));
					List<List<INavBusObject>> pointedOccurrences = relationInformationList.get(i).getPointedObjects();
					List<INavBusObject> impactedInstanceNavBusList = pointedOccurrences.get(0);	//there would be only one impactedInstance
					List<String> pathLastInstNavbus = NavBusUtil.getPIDsFromListOfNavBus(impactedInstanceNavBusList);
						// Only links whose pointed path contains the replaced occurrence PID are
						// kept; this guarantees the later indexOf(replacePID) in
						// replaceInstanceInternal finds a position.
						if(pathLastInstNavbus.contains(replaceOccPid)) {
							List<String> logicaPathLastInstNavbus = AttributesUtilLWC.getInstLIDs(context, pathLastInstNavbus);
							ImpactedLinkInfos linkInfoObj = new ImpactedLinkInfos(_typeCnxProcessImplement, linkNavBus, pathLastInstNavbus, logicaPathLastInstNavbus);
							// The key is the comma-joined logical IDs of the implementing path,
							// followed by the link PID so links on the same path keep separate
							// entries.
							impactedLinks.put(String.join(",", logicaPathLastInstNavbus) + "," + linkNavBus, linkInfoObj);
						}
				}
			}
			logContext.println("ReplaceUtil::getImpactedImplementLinks for  : "+ instanceOccPath + " Completed", Level.DEBUG);
		} catch (Exception e) {
			logContext.println("ReplaceUtil::getImpactedImplementLinks error while fetching", Level.DEBUG);
			logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
		}
		return impactedLinks;
    }

    /**
     * This API is to get all the links which needs to be updated after replace.
     * @param context
     * @param instanceOccPath : instance path of which instance needs to be replace
     * @return All the links
     */
    private static Map<String, ImpactedLinkInfos> getImpactedProductFlowLinks(WebServiceContext context,
			List<String> instanceOccPath) {
		// As in getImpactedImplementLinks, errors are logged and a possibly partial map is
		// returned.
		LogContext logContext = context.getLogContext();

		Map<String, ImpactedLinkInfos> impactedLinks = new HashMap<String, ImpactedLinkInfos>();
		try {
			logContext.println("ReplaceUtil::getImpactedProductFlowLinks for  : "+ String.join(",", instanceOccPath) + " Started", Level.DEBUG);
			String replaceOccPid = instanceOccPath.get((instanceOccPath.size()-1));

			// Collects the "from" object (the parent) of every connection in the path, including
			// the replaced one, so time-constraint links aggregated under any level of the path
			// are searched.
			List<String> allPredPlusReplacePid = new ArrayList<String>();
			for (String currentPath : instanceOccPath) {
				String connPid = NavBusUtil.getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(context, currentPath).getFrom());
				allPredPlusReplacePid.add(connPid);
			}

			List<INavBusObject> allPredPlusReplaceNav = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, allPredPlusReplacePid);
			List<INavBusConnection> connectionNavBusList = null;
			boolean[] returnOptionsForConnection = {true, true};		//indicate the return data to be got on the link such as parent/child node , attr etc..
			List<LinkRelationInformation> constrainingConnectionsInformation = null;
			IVPLMTimeConstraintLinkNav timeLinkNavProvider = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();

			List<List<INavBusConnection>> resultList = timeLinkNavProvider.getAllAggregatedTimeConstraintConnections(context.getContext(), allPredPlusReplaceNav);
			connectionNavBusList = new ArrayList<INavBusConnection>();
			// Null sub-results are skipped so the flattened list holds only real connections.
			for (List<INavBusConnection> currentResult : resultList) {
				if (currentResult != null) {
					connectionNavBusList.addAll(currentResult);
				}
			}

			if (!connectionNavBusList.isEmpty()) {
				// Both queries take the same connection list, so the constraining and constrained
				// entries at index i describe connection i. The first pointed path of each side is
				// used.
				constrainingConnectionsInformation = timeLinkNavProvider
						.getConstrainingFromListOfConnection(context.getContext(), connectionNavBusList, returnOptionsForConnection);
				List<LinkRelationInformation> constrainedConnectionsInformation = timeLinkNavProvider
						.getConstrainedFromListOfConnection(context.getContext(), connectionNavBusList, returnOptionsForConnection);

				for (int i = 0; i < connectionNavBusList.size(); i++) {
					String linkNavBus = NavBusUtil.getPIDFromNavBus(connectionNavBusList.get(i));
					List<String> constrainingOccPIDs = NavBusUtil.getPointedOccurrences(constrainingConnectionsInformation.get(i)).get(0);
					List<String> constrainedOccPIDs = NavBusUtil.getPointedOccurrences(constrainedConnectionsInformation.get(i)).get(0);

					// Links are kept only when the replaced occurrence is on exactly one side. A
					// link whose constraining and constrained paths both contain it, or neither
					// does, is ignored. The side found sets the recorded type, either the plain
					// type or the inverse type.
					if(constrainingOccPIDs.contains(replaceOccPid) && !constrainedOccPIDs.contains(replaceOccPid)) {
	                    // This connection list contains the replace instance
						List<String> impactedInstOccLID = AttributesUtilLWC.getInstLIDs(context, constrainingOccPIDs);
						ImpactedLinkInfos linkInfoObj = new ImpactedLinkInfos(_typeCnxTimeConstraint, linkNavBus, constrainingOccPIDs, impactedInstOccLID);
						impactedLinks.put(String.join(",", impactedInstOccLID) + "," + linkNavBus, linkInfoObj);

	                } else if (!constrainingOccPIDs.contains(replaceOccPid) && constrainedOccPIDs.contains(replaceOccPid)) {
						List<String> impactedInstOccLID = AttributesUtilLWC.getInstLIDs(context, constrainedOccPIDs);
						ImpactedLinkInfos linkInfoObj = new ImpactedLinkInfos(_typeCnxTimeConstraintInverse, linkNavBus, constrainedOccPIDs, impactedInstOccLID);
						impactedLinks.put(String.join(",", impactedInstOccLID) + "," + linkNavBus, linkInfoObj);
	                }
				}
			}

			logContext.println("ReplaceUtil::getImpactedProductFlowLinks for  : "+ String.join(",", instanceOccPath) + " Completed", Level.DEBUG);
		} catch (Exception e) {
			logContext.println("ReplaceUtil::getImpactedProductFlowLinks error while fetching", Level.DEBUG);
			logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
		}
		return impactedLinks;
    }

    /**
     * This API is to get all the links which needs to be updated after replace.
     * @param context
     * @param instanceOccPath : instance path of which instance needs to be replace
     * @return All the links
     */
    private static Map<String, ImpactedLinkInfos> getImpactedLinks(WebServiceContext context,
			List<String> instanceOccPath){
		// Merges both link kinds into one map. Keys end with the link PID, so a later put replaces
		// an earlier one only for the same logical path and link.
		Map<String, ImpactedLinkInfos> impactedLinks = new HashMap<String, ImpactedLinkInfos>();
		try {
			impactedLinks.putAll(getImpactedImplementLinks(context, instanceOccPath));
			impactedLinks.putAll(getImpactedProductFlowLinks(context, instanceOccPath));
		} catch (Exception e) {
			context.getLogContext().println("ReplaceUtil::getImpactedLinks error while fetching", Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
		}
		return impactedLinks;
    }

    /**
	 * Internal API which actually does the replacing of instance with passed reference PID, replaceWithPID.
	 * Note: this will also check for all the links of impacted with replaced instances to retain.
	 *
	 * @param context
	 * @param instanceOccPath : instance path of which instance needs to be replace
	 * @param replacedWithPID : reference PID to be replaced with
	 * @param replacedDesignation : designation of the replaced reference, used in messages
	 * @param replacedWithDesignation : designation of the new reference, used in messages
	 * @param actionDataMapTemp : it will have information of replaced operation as part of action data
	 * @return true if successful, otherwise false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean replaceInstanceInternal(WebServiceContext context, String instanceOccPath,
			String replacedWithPID, String replacedDesignation, String replacedWithDesignation, Map<String, Object> actionDataMapTemp)  {

		// The action-data map passed in is the method's only output besides the boolean. On
		// failure it holds the path and a failure message; on success it also holds instance data,
		// connections, deleted PIDs and links to recover.
		boolean result = false;
		LogContext logContext = context.getLogContext();
        List<Map<String, Object>> instanceList = new ArrayList<>();
        List<String> deletedConnectionsPIDs = new ArrayList<>();
        List<Map<String, String>> impactedLinks = new ArrayList<>();

		try {
			// The path is stored first so the map names its path even when a later step throws.
			actionDataMapTemp.put("instanceOccPath", instanceOccPath);
			List<String> instancePathList = Stream.of(instanceOccPath.split(",")).collect(Collectors.toList());
			String replacePID = instancePathList.get(instancePathList.size()-1);
			INavBusConnection replaceOccurnceNavBus = NavBusUtil.getNavBusConnectionFromPID(context, replacePID);
			INavBusObject replaceWithRefNavBus = NavBusUtil.getNavBusObjectFromPID(context, replacedWithPID);

			Map<String, ImpactedLinkInfos> fetchedLinks = new HashMap<String, ImpactedLinkInfos>();
			// Links are computed before the replace only when this environment variable is set to
			// any value; otherwise fetchedLinks stays empty and the recovery step below is
			// skipped.
			if(System.getenv("MfgProcessRepalceBy.ComputeImpactedLinks")!=null) {
				fetchedLinks = getImpactedLinks(context, instancePathList);
			}

			//Aggregation mode can be overridden from the request context.
			boolean executionMode =  true;
			// Aggregation mode defaults to true. A non-empty custom value switches it off unless
			// it parses as "true" ignoring case; for example "TRUE" keeps true, and "no" gives
			// false.
			String executionModeFromContext = (String) context.getCustomData("oneDelmiaAggregationMode");
			if (executionModeFromContext != null && !executionModeFromContext.isEmpty()) {
				executionMode = Boolean.parseBoolean(executionModeFromContext);
			}

			Hashtable <String, Object> options = new Hashtable<String, Object>();
			// ExecutionMode is passed only when false, so in the default case the replace gets an
			// empty options table.
			if(executionMode==false) {
				options.put("ExecutionMode", false);
			}

			// Parent PIDs of every path level are gathered before the replace, while the old
			// connection PIDs can still be resolved.
			List<String> timeContraintsList = new ArrayList<String>();
			for (String currentPath : instancePathList) {
				String connPid = NavBusUtil.getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(context, currentPath).getFrom());
				timeContraintsList.add(connPid);
			}
		//actual replace of the instance with the new reference
			INavBusConnection replacedNewOccurrenceNavBus = AuthoringServicesProvider.getConnectionAuthoringServices()
					.replace(context.getContext(), replaceWithRefNavBus, null, replaceOccurnceNavBus, null, null, options);
			// A null replace result leaves result false and puts no message in the map, so the
			// caller files an entry that holds only the path.
			if (replacedNewOccurrenceNavBus != null) {
				String replacedNewOccurrenceID = NavBusUtil.getPIDFromNavBus(replacedNewOccurrenceNavBus);
				// The new occurrence's attributes are added first, then those of the reference it
				// points to.
				instanceList.add(AttributesUtilLWC.getAttributesByINavBus(context, replacedNewOccurrenceNavBus, null));
				instanceList.add(AttributesUtilLWC.getAttributesByINavBus(context, replacedNewOccurrenceNavBus.getTo(), null));
				// The old occurrence PID is reported as deleted, since the replace yields a new
				// occurrence ID.
				deletedConnectionsPIDs.add(replacePID);

				// note: get the connections which may need to be refreshed for later selected bulk operations.
				//Ex: if bulk operation selected : Connection between(Parent->Old Ref)
				List connections = RelationNavUtilLWC.getLinksInternal(context,
						NavBusUtil.getPIDFromNavBus(replacedNewOccurrenceNavBus.getTo()),
						replacedNewOccurrenceID, null, Collections.emptyList());

				// Time-constraint links of both directions on every parent are added to the
				// refresh list. The list is never empty when the path has at least one PID.
				if(!timeContraintsList.isEmpty()) {
					String[] linktypes = new String[] {_typeCnxTimeConstraint, _typeCnxTimeConstraintInverse};
					connections.addAll(RelationNavUtilLWC.getLinksInternal_Bulk(context, timeContraintsList, null,null, Arrays.asList(linktypes) , false));
				}

				//collect the links lost by the replace so they can be recovered on the new instance
				if(!fetchedLinks.isEmpty()) {
					// The path after the replace is the old path with only its last PID swapped.
					// For example, "A,B,C" replaced by C2 becomes [A, B, C2].
					List<String> newInstancePathList = new ArrayList<String>(instancePathList);
					newInstancePathList.set(newInstancePathList.size()-1, replacedNewOccurrenceID);
					Map<String, ImpactedLinkInfos> activeLinks = getImpactedLinks(context, newInstancePathList);
					for (String impactedInst : fetchedLinks.keySet()) {
						// A link found again under the same key after the replace still exists and
						// needs no recovery; only keys missing from activeLinks are reported.
						if(activeLinks.containsKey(impactedInst) ) {
							continue;
						}
						ImpactedLinkInfos Link = fetchedLinks.get(impactedInst);
						// Builds the occurrence prefix for recovery from the link's old pointed
						// path, cut before the replaced PID, with the new occurrence appended. For
						// example, old path [A, B, C, D] with replacePID C gives "A,B,C2".
						int index = Link.impactedOccPID.indexOf(replacePID);
						List<String> newimpactedOccPIDPath = Link.impactedOccPID.subList(0, index);
						newimpactedOccPIDPath.add(replacedNewOccurrenceID);

						Map<String, String> recoverylinks= new HashMap<>();
						recoverylinks.put("linkPID", Link.linkPID);
						recoverylinks.put("linkType", Link.linkType);
						recoverylinks.put("occPrefix", String.join(",", newimpactedOccPIDPath));
						recoverylinks.put("newInstancePID", replacedNewOccurrenceID);
						impactedLinks.add(recoverylinks);
					}

				}
				// Success flag and action data are set only after every step above has finished
				// without throwing.
				result = true;
				actionDataMapTemp.put("instancesAndReferences", instanceList);
				actionDataMapTemp.put("connections", connections);
				actionDataMapTemp.put("deletedObjects", deletedConnectionsPIDs);
				actionDataMapTemp.put("impactedConnections", impactedLinks);
				actionDataMapTemp.put("message", getNLSMessage(context, REPLACE_Success, new String[] {replacedDesignation, replacedWithDesignation}));
			}

		} catch (CommonWebException e) {
			ExceptionUtil.printException(e, logContext);
			actionDataMapTemp.put("message", getNLSMessage(context, REPLACE_Failed, new String[] {replacedDesignation, replacedWithDesignation}) + e.getCause().getLocalizedMessage());
		} catch (Exception e) {
			ExceptionUtil.printException(e, logContext);
			actionDataMapTemp.put("message", getNLSMessage(context, REPLACE_Failed, new String[] {replacedDesignation, replacedWithDesignation}) + e.getMessage());
		}
		return result;
	}

	/**
	 * Replace instances with the latest major revision reference.
	 *
	 * @param context : context from which the request is made.
	 * @param instancesPaths : path of array instances to be replaced.
	 * @return map of actionData information
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> replaceByLatestRevision(WebServiceContext context,
			List<String> instancesPaths) throws Exception {

		// Per-path problems become entries in the failed list and never stop the loop; only a
		// commit failure escapes to the caller.
		LogContext logContext = context.getLogContext();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		String replacedDesignation = "";
		String replacedWithDesignation = "";

		List<Map<String, Object>> successList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> failureList = new ArrayList<Map<String, Object>>();

		logContext.println("Replace By latest revivision started");

		//Replace for each instance Path.
		for (int i = 0; i < instancesPaths.size(); i++)
		{
			//Get instance Path
			String replaceInstancePath = instancesPaths.get(i);
			String instanceTitleWithPath = "";
			try {
				// The last comma-separated token of a path is the instance to replace, so
				// "P1,P2,P3" targets P3.
				String[] replaceInstancePathTokens = replaceInstancePath.split(",");
				String replaceInstancePID = replaceInstancePathTokens[(replaceInstancePathTokens.length-1)];

				// Checks run in a fixed order: the instance must exist, then its title is read for
				// messages, then its parent must be writable. Each failing check records a
				// localized reason and moves to the next path.
				if (!NavBusUtil.isValidPID(context, replaceInstancePID, BaseKind.connection)) {
					failureList.add(createFailureResultMap(replaceInstancePath,
							getNLSMessage(context, REPLACE_Instance_DoesntExists, null)));
					continue;
				}

				String oldRefPID = NavBusUtil.getRefIDFromPID(context, replaceInstancePID);
				replacedDesignation = getReferenceTitleWithRevision(context, oldRefPID);
				instanceTitleWithPath = replacedDesignation + " (" + replaceInstancePath + ")";

				// check if parent is writable
				if (!isParentRefWritable(context, replaceInstancePID)) {
					failureList.add(createFailureResultMap(replaceInstancePath,
							getNLSMessage(context, REPLACE_ParentIsReadOnly, new String[] {replacedDesignation})));
					continue;
				}

				logContext.println("Replacing Instance " + instanceTitleWithPath + " with latest revision begins.", Level.DEBUG);
				// Resolves the latest major revision of the currently instanced reference.
				String replacedWithPID = ReferenceNavUtil.getLatestMajorRevision(context, oldRefPID);

				// When the latest revision is the reference already in use, nothing is replaced
				// and the path is reported as failed with the "no latest revision" message.
				if(oldRefPID.equals(replacedWithPID)) {
					logContext.println("Instance " + instanceTitleWithPath + " already has latest revision", Level.DEBUG);
					failureList.add(createFailureResultMap(replaceInstancePath,
							getNLSMessage(context, REPLACE_BY_LATEST_HasNoLatestRevision, new String[] {replacedDesignation})));
				}
				else
				{
					Map<String, Object> actionDataMapTemp = new HashMap<>();
					replacedWithDesignation = getReferenceTitleWithRevision(context, replacedWithPID);
					boolean operationResult = replaceInstanceInternal(context, replaceInstancePath, replacedWithPID, replacedDesignation, replacedWithDesignation,  actionDataMapTemp);

					// The action-data map goes to the succeeded or failed list as
					// replaceInstanceInternal left it, so failed entries carry either the replace
					// failure message or only the path.
					if (operationResult == true)
					{
						logContext.println("Instance " + instanceTitleWithPath + " has been replaced with latest revision", Level.DEBUG);
						//store the successful ones into successList map
						successList.add(actionDataMapTemp);

					}
					else //Add the failure ref into failed list map
					{
						//create failure entry
						logContext.println("Repalcing Instance " + instanceTitleWithPath + " with latest revision failed", Level.DEBUG);
						failureList.add(actionDataMapTemp);
					}

					// Reopens the transaction if the replace attempt closed it, so the next path
					// and the final commit run in an active transaction. It is not reached on the
					// early "continue" branches or when no newer revision exists.
					startTransactionIfInActive(context);
				}
				logContext.println("Replacing Instance " + instanceTitleWithPath + " with latest revision ends.", Level.DEBUG);
			}
			catch (Exception e)
			{
				// Unexpected errors for one path, including a failed title or revision lookup,
				// become a failure entry and the loop continues with the next path.
				ExceptionUtil.printException(e, logContext, "Error while performing replace by latest revision on Instance " + instanceTitleWithPath);
				failureList.add(createFailureResultMap(replaceInstancePath, getNLSMessage(context, REPLACE_Failed, new String[] { replacedDesignation, replacedWithDesignation})));
				continue;
			}
		}
		// All paths are committed together once after the loop. If the commit throws, the
		// exception is passed on to the caller.
		try
		{
			//Commit the Session.
			AuthenticateUtil.commitSession(context);
			// The result lists are put in the map only after the commit succeeds, so a caller
			// never receives lists for uncommitted work.
			returnMap.put("succeeded", successList);
			returnMap.put("failed", failureList);

		}
		catch (Exception e)
		{
			ExceptionUtil.printException(e, logContext, "Issue while Committing webServiceContext");
			throw e;
		}finally {

			logContext.println("Replace By latest revivision ended");
		}

		return returnMap;
	}

	/**
	 * Replace instances with newly created revision reference. A reference shared by several
	 * instances is revised only once and the new revision is reused.
	 *
	 * @param context : context from which the request is made.
	 * @param instancesPaths : path of array instances to be replaced.
	 * @return map of actionData information
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> replaceByNewRevision(WebServiceContext context, List<String> instancesPaths)
			throws Exception {

		// These PID variables are shared across iterations and are reassigned for each path before
		// use.
		LogContext logContext = context.getLogContext();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		String replaceInstancePID = "", oldRefPID = "", replacedWithPID = "";
		// Maps each old reference PID to the revision created for it in this call. For example,
		// two paths instancing R1 lead to one revise call producing R2; the second path reads R2
		// from this map.
		Map<String, String> existingRefPID_NewRefPID = new HashMap<>();
		ReferenceAuthUtilLWC referenceAuthUtil = new ReferenceAuthUtilLWC();

		List<Map<String, Object>> successList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> failureList = new ArrayList<Map<String, Object>>();

		logContext.println("Replace By New revivision started");

		//Replace for each instance Path.
		for (int i = 0; i < instancesPaths.size(); i++)
		{
			//Get instance Path
			String replaceInstancePath = instancesPaths.get(i);
			String instanceTitleWithPath = "";
			String replacedDesignation = "";
			String replacedWithDesignation = "";
			try {
				String[] replaceInstancePathTokens = replaceInstancePath.split(",");
				replaceInstancePID = replaceInstancePathTokens[(replaceInstancePathTokens.length-1)];

				// Same validation order as replaceByLatestRevision: the instance must exist, its
				// title is read, then its parent must be writable.
				if (!NavBusUtil.isValidPID(context, replaceInstancePID, BaseKind.connection)) {
					failureList.add(createFailureResultMap(replaceInstancePath,
							getNLSMessage(context, REPLACE_Instance_DoesntExists, null)));
					continue;
				}

				oldRefPID = NavBusUtil.getRefIDFromPID(context, replaceInstancePID);
				replacedDesignation = getReferenceTitleWithRevision(context, oldRefPID);
				instanceTitleWithPath = replacedDesignation + " (" + replaceInstancePath + ")";

				if (!isParentRefWritable(context, replaceInstancePID)) {
					failureList.add(createFailureResultMap(replaceInstancePath,
							getNLSMessage(context, REPLACE_ParentIsReadOnly, new String[] {replacedDesignation})));
					continue;
				}

				logContext.println("Replacing Instance " + instanceTitleWithPath + " with new revision begins.", Level.DEBUG);

				if (existingRefPID_NewRefPID.containsKey(oldRefPID))
				{
					replacedWithPID = existingRefPID_NewRefPID.get(oldRefPID);//new revision of oldRefPID
					logContext.println("Replacing Instance " + instanceTitleWithPath + " with reused reference " + replacedWithPID, Level.DEBUG);
				}
				else
				{
					//create a new revision of the old reference
					replacedWithPID = referenceAuthUtil.revise(context, oldRefPID);
					existingRefPID_NewRefPID.put(oldRefPID, replacedWithPID);
					logContext.println("Replacing Instance " + instanceTitleWithPath + " with new revision " + replacedWithPID, Level.DEBUG);
				}

				Map<String, Object> actionDataMapTemp = new HashMap<>();
				// The new designation is read from the new revision so success and failure
				// messages name both the old and the new title and revision.
				replacedWithDesignation = getReferenceTitleWithRevision(context, replacedWithPID);
				boolean operationResult = replaceInstanceInternal(context, replaceInstancePath, replacedWithPID, replacedDesignation, replacedWithDesignation,  actionDataMapTemp);

				if (operationResult == true)
				{
					logContext.println("Instance " + instanceTitleWithPath + " has been replaced with new revison revision " + replacedWithDesignation, Level.DEBUG);
					//store the successful ones into successList map
					successList.add(actionDataMapTemp);
				}
				else
				{
					//create failure entry
					logContext.println("Replacing Instance " + instanceTitleWithPath + " with new revison" + replacedWithDesignation + " failed."
							, Level.DEBUG);
					failureList.add(actionDataMapTemp);
				}

				// Restores an active transaction after each replace attempt, whatever its result,
				// before the next path or the final commit.
				startTransactionIfInActive(context);
			}
			catch (Exception e)
			{
				ExceptionUtil.printException(e, logContext, "Error while performing replace by new revision on Instance " + instanceTitleWithPath);
				// Unlike the other two modes, the failure entry here appends the exception message
				// after a space.
				failureList.add(createFailureResultMap(replaceInstancePath, getNLSMessage(context, REPLACE_Failed, new String[] { replacedDesignation, replacedWithDesignation}) + " " + e.getMessage()));
				continue;
			}
		}
		try
		{
			// A single commit covers every path processed in the loop, including the revisions
			// created by revise.
			AuthenticateUtil.commitSession(context);
			returnMap.put("succeeded", successList);
			returnMap.put("failed", failureList);

		}
		catch (Exception e)
		{
			ExceptionUtil.printException(e, logContext, "Issue while Committing webServiceContext");
			throw e;
		}finally {

			logContext.println("Replace By New revivision ended");
		}
		return returnMap;
	}

	/**
	 * Replace instances with an existing reference.
	 *
	 * @param context : context from which the request is made.
	 * @param instancesPaths : path of array instances to be replaced.
	 * @param newRefPID : Reference which replaces all instances paths passed.
	 * @return map of actionData information
	 */

	@SuppressWarnings("unchecked")
	public static Map<String, Object> replaceWithExisting(WebServiceContext context, List<String> instancesPaths, String newRefPID)
			throws Exception {

		// Every path is replaced by the same newRefPID. Failures are recorded per path, and only
		// the final commit can throw.
		LogContext logContext = context.getLogContext();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		String replaceInstancePID = "", oldRefPID = "";
		List<Map<String, Object>> successList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> failureList = new ArrayList<Map<String, Object>>();

		logContext.println("Replace Instance with Existing Item started");
		//Replace for each instance Path.
		for (int i = 0; i < instancesPaths.size(); i++){
            //Get instance Path
            String replaceInstancePath = instancesPaths.get(i);
            String instanceTitleWithPath = "";
            String replacedDesignation = "";
            String replacedWithDesignation = "";
            try {
                    String[] replaceInstancePathTokens = replaceInstancePath.split(",");
                    replaceInstancePID = replaceInstancePathTokens[(replaceInstancePathTokens.length-1)];

                    // The instance must exist before its old reference and title can be read.
                    if (!NavBusUtil.isValidPID(context, replaceInstancePID, BaseKind.connection)) {
                    	failureList.add(createFailureResultMap(replaceInstancePath,
                    			getNLSMessage(context, REPLACE_Instance_DoesntExists, null)));
                            continue;
                    }

                    oldRefPID = NavBusUtil.getRefIDFromPID(context, replaceInstancePID);
                    replacedDesignation = getReferenceTitleWithRevision(context, oldRefPID);
                    instanceTitleWithPath = replacedDesignation + " (" + replaceInstancePath + ")";

                    // The selected reference is checked on every path, after the old title is
                    // known, so each failure message names the item being replaced.
                    if (!NavBusUtil.isValidPID(context, newRefPID, BaseKind.businessobject)) {
                            failureList.add(createFailureResultMap(replaceInstancePath,
                            		getNLSMessage(context, REPLACE_SelectedRef_DoesntExists, new String[] {replacedDesignation})));
                            continue;
                    }

                    // check if parent is writable
                    if (!isParentRefWritable(context, replaceInstancePID)) {
                    	failureList.add(createFailureResultMap(replaceInstancePath,
                    			getNLSMessage(context, REPLACE_ParentIsReadOnly, new String[] {replacedDesignation})));
                            continue;
                    }

                    Map<String, Object> actionDataMapTemp = new HashMap<>();
                    // The designation is read from the selected reference for messages. A failure
                    // here is caught below with replacedWithDesignation still empty.
                    replacedWithDesignation = getReferenceTitleWithRevision(context, newRefPID);
                    boolean operationResult = replaceInstanceInternal(context, replaceInstancePath, newRefPID, replacedDesignation, replacedWithDesignation, actionDataMapTemp);

                    if (operationResult == true)
                    {
                            logContext.println(" Instance " + instanceTitleWithPath + " has been replaced with Existing Item " + replacedWithDesignation, Level.DEBUG);
                            //store the successful ones into successList map
                            successList.add(actionDataMapTemp);
                    }
                    else
                    {
                            //create failure entry
                            logContext.println("Replacing Instance " + instanceTitleWithPath + " with  Existing Item " + replacedWithDesignation + " failed."
                                    , Level.DEBUG);
                            failureList.add(actionDataMapTemp);
                    }

                    // Reopens the transaction if the replace attempt left it inactive, so later
                    // paths and the commit can proceed.
                    startTransactionIfInActive(context);
             }
            catch (Exception e)
            {
                    // Errors for one path are logged with both titles known so far and recorded as
                    // a failure without the exception text; the loop then continues.
                    ExceptionUtil.printException(e, logContext, "Error while replacing  Instance " + instanceTitleWithPath + " with existing item " + replacedWithDesignation);
                    failureList.add(createFailureResultMap(replaceInstancePath, getNLSMessage(context, REPLACE_Failed, new String[] { replacedDesignation, replacedWithDesignation})));
                    continue;
            }
		}
		try
		{
			// One commit covers every replaced path. On a commit failure the exception is passed
			// on to the caller.
			AuthenticateUtil.commitSession(context);
			// Results are returned only after the commit succeeds; a commit exception is logged
			// and rethrown.
			returnMap.put("succeeded", successList);
			returnMap.put("failed", failureList);
        }
		catch (Exception e)
		{
			ExceptionUtil.printException(e, logContext, "Issue while Committing webServiceContext");
			throw e;
		}finally {

			logContext.println("Replace Instance with Existing Item ended");
		}

		return returnMap;
	}
}
