package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.services.MBOMCapableResourceProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkAuthoring;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProductFlowLinkMngtProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A collection of utility services used for relationship authoring in the REST services.
 *
 */
public class RelationAuthUtilLWC extends RelationAuthUtilBase{

	/**
	 * Creates one time constraint per pair, where pair i links the path operationIDFroms.get(i) to
	 * operationIDTos.get(i), and appends one entry per created link to the "connections" list in
	 * results. Each inner list is a path of PIDs whose last element names the operation instance,
	 * so the outer lists must be index-aligned and every inner list non-empty.
	 */
	public static void createTimeConstraintsForOperationsBulkInternal(WebServiceContext wsCxt, List<List<String>> operationIDFroms, List<List<String>> operationIDTos, int dependencyType, boolean materialNeed, Map<String, Object> results)
			throws WebApplicationException, Exception {
		LogContext logCxt = wsCxt.getLogContext();

		logCxt.println("Entering createTimeConstraintsForOperationsBulkInternal ...");

		List<List<INavBusConnection>> froms = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, operationIDFroms);
		List<List<INavBusConnection>> tos = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, operationIDTos);

		IVPLMTimeConstraintLinkAuthoring timeConstraintCnxMgt = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf();

		// Empty attribute set
		@SuppressWarnings("deprecation")
		Hashtable<String, Object> noAttrToSet = new Hashtable<>();
		List<Hashtable<String, Object>> noAttrsToSet = new ArrayList<>();
		noAttrsToSet.add(noAttrToSet);

		//Prepare the set of attribute value
		List<Hashtable<String, Object>> attrsToSet = new ArrayList<>();
		IKweValueFactory kweValueFactory = KweInterfacesServices.getKweValueFactory();
		String dependencyAtt = AttributesUtilLWC.getDependencyTypeValueForTimeConstaraints(dependencyType);
		IKweValue kweValue = kweValueFactory.createString(wsCxt.getContext(), dependencyAtt);
		
		//Prepare the time constraint attributes
		@SuppressWarnings("deprecation")
		Hashtable<IPLMDictionaryPublicAttributeItf, Object> att = new Hashtable<>();
		IPLMDictionaryPublicFactory dicoFactory =new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dicoItf = dicoFactory.getDictionary();
		
		IPLMDictionaryPublicClassItf timeCntrClassItf = dicoItf.getClass(wsCxt.getContext(), "DELLmiTimeConstraintCnx");
		IPLMDictionaryPublicAttributeItf materialNeedAttrItf = timeCntrClassItf.getAttribute(wsCxt.getContext(), "V_MaterialNeed");

		List<IPLMDictionaryPublicInterfaceItf> dics = new ArrayList<>();
		att.put(materialNeedAttrItf, materialNeed);
		att.put(timeCntrClassItf.getAttribute(wsCxt.getContext(), "V_DependencyType"), kweValue);
		// Every pair gets the same att table rather than a copy, so every link is created with the
		// same material-need and dependency-type values. Changing att later in this method would
		// change it for all of them.
		for (int ii = 0; ii < operationIDFroms.size(); ii++) {
			attrsToSet.add(att);
		}
		// Add the quantity distribution interface once, if a header operation instance has a defined "V_DistributionRule"
		boolean bool = false;
		for(List<INavBusConnection> from: froms) {
			// The last connection of each from path is the operation instance itself. An empty
			// path would throw here before any link is created.
			INavBusConnection inb = from.get(from.size() - 1);
			if (TypesUtil.isHeaderOperationInstance(wsCxt, inb)) {
				String rule = AttributesUtilLWC.getSingleAttributeByINavBusAsStr(wsCxt, inb, "DELLmiHeaderOperationInstance.V_DistributionRule");
				// The distribution interface is added to dics at most once, even when several
				// header operations define a rule. dics applies to the whole bulk call, not to one
				// pair, so one qualifying header puts the interface on every link in the batch.
				if(bool == false && !rule.equals("NotDefined")) {
					IPLMDictionaryPublicInterfaceItf distributionItf = dicoItf.getInterface(wsCxt.getContext(), "DELLmiTimeConstraintQuantityDistribution");
					dics.add(distributionItf);
					bool = true;
				}
			}
		}

		// The returned list is read by index below and matched to froms.get(ii) and tos.get(ii),
		// so it must keep the input order.
		List<LinkOutputAndErrorInfo> errorFlagAndConnections = timeConstraintCnxMgt.createTimeConstraintLinks(wsCxt.getContext(), froms, tos, dics, attrsToSet, false);

		if (errorFlagAndConnections != null) {
			for ( LinkOutputAndErrorInfo link : errorFlagAndConnections) {
				// Each entry is checked before any result is reported. A failing link is reported
				// through this check, so the report loop only sees the outcome of a batch that
				// passed it.
				checkLinkOutputAndErrorInfoForLinkCreation(wsCxt, link, true);
			}
		}
		
		// The "connections" list must already be in results, as createResultReport sets it up.
		// Entries are appended, so a caller can gather several bulk calls into one report.
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");
		//Build Authorized graph and create links if necessary
		for (int ii = 0; ii < errorFlagAndConnections.size(); ii++) {
			INavBusObject connection = errorFlagAndConnections.get(ii).getConnection();
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,connection,null);
			List<INavBusConnection> froms1 = froms.get(ii);
			INavBusConnection from = froms1.get(froms1.size() - 1);
			List<INavBusConnection> tos1 = tos.get(ii);
			INavBusConnection to = tos1.get(tos1.size() - 1);

			//Compute and execute Update Action
			if (RelationAuthBLUtil.hasOpening(wsCxt, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Create)) {
				String fromParent7ID = NavBusUtil.getPIDFromNavBus(from);
				// getTo() of the instance connection gives its parent reference. The
				// business-logic hook receives both the instance PID and that reference PID for
				// each end.
				String fromParent6ID = NavBusUtil.getPIDFromNavBus(from.getTo());
				String toParent7ID = NavBusUtil.getPIDFromNavBus(to);
				String toParent6ID = NavBusUtil.getPIDFromNavBus(to.getTo());

				// The target end is passed before the source end, each as the reference ID
				// followed by the instance ID.
				RelationAuthBLUtil relAuthBLUtil = new RelationAuthBLUtil(wsCxt, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Create, toParent6ID, toParent7ID, fromParent6ID, fromParent7ID);
				List<RelationAuthBLUtil.UpdateAction> updateActions = relAuthBLUtil.computeUpdateActions();
				executeUpdateActions(wsCxt, updateActions, results);
			}

			// get the attributes corresponding to the relationship
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from, "from"));
			// The "from" and "to" prefixes keep the end attributes from overwriting the link's own
			// attributes in the same map.
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, to, "to"));
			List<String> operationIDFrom = operationIDFroms.get(ii);
			List<String> operationIDTo = operationIDTos.get(ii);

			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(connection));
			// from.PID and to.PID hold the whole input path lists, not just the last ID, so the
			// client gets back the paths it sent.
			linkProperties.put("from.PID", operationIDFrom);
			linkProperties.put("to.PID", operationIDTo);
			result.add(linkProperties);
		}
		logCxt.println("Leaving createTimeConstraintsForOperationsBulkInternal ...");

	}

	/**
	 * Each argument is a comma-separated PID path, for example "A,B" becomes the path [A, B]. The
	 * two paths form a single product flow.
	 */
	public static Response createProductFlowForSystems(WebServiceContext wsCxt, String systemIDFrom, String systemIDTo) {
		// Log the entry in method (for debug)
		wsCxt.getLogContext().println("Entering createProductFlowForSystems (LWC) ...");

		Map<String, Object> resultMap = null;
		
		// Validate input parameters
		ExceptionUtil.checkInputPID(wsCxt, "systemIDFrom", systemIDFrom);
		ExceptionUtil.checkInputPID(wsCxt, "systemIDTo", systemIDTo);

		try {

			List<String> systemListFrom = Arrays.asList(systemIDFrom.split(","));
			List<String> systemListTo = Arrays.asList(systemIDTo.split(","));
			// Create a reporting object
			resultMap = createResultReport();

			createProductFlowForSystemsBulkInternal(wsCxt, systemListFrom, systemListTo, resultMap);

			// Commit the transaction
			AuthenticateUtilLWC.commitContext(wsCxt);

			// Report success and the updated attribute values
			@SuppressWarnings("unchanged")
			List<Map<String, Object>> targetSystemList = (ArrayList<Map<String, Object>>) resultMap
					.get("connections");
			// The Location URI points at the last connection in the report, which is the link this
			// call just created.
			URI resourceURI = wsCxt
					.getURI((String) (targetSystemList.get(targetSystemList.size() - 1)).get("PID"));

			return Response
					.created(resourceURI)
					.entity(JsonUtil.convertToJsonString(resultMap)).build();

		} catch (WebApplicationException e) {
			// Handle a WebApplicationException thrown deliberately inside the try block (to abort the transaction)
			wsCxt.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		} catch (Exception exception) {
			// Handle any exceptions thrown inside the try block
			return ExceptionUtil.printException(exception, wsCxt.getLogContext());
		} finally {
			// The session is closed on success and on every error path, after the commit or after
			// the error response is built.
			AuthenticateUtilLWC.closeSession(wsCxt);
		}

	}

	/**
	 * Wraps the two paths as a batch of one pair so that the bulk routine does all the work.
	 */
	public static void createProductFlowForSystemsBulkInternal(WebServiceContext wsCxt, List<String> systemIDFrom,
			List<String> systemIDTo, Map<String, Object> results) throws WebApplicationException, Exception {
		@SuppressWarnings("unchanged")
		List<List<String>> systemListFroms = new ArrayList<List<String>>(1);
		systemListFroms.add(systemIDFrom);
		@SuppressWarnings("unchanged")
		List<List<String>> systemListtos = new ArrayList<List<String>>(1);
		systemListtos.add(systemIDTo);

		createProductFlowsForSystemsBulkInternal(wsCxt, systemListFroms, systemListtos, results);
		return;

	}

	/**
	 * Same pattern as the time-constraint bulk routine. Pair i links path systemIDFroms.get(i) to
	 * path systemsIDTos.get(i), the last element of each path is the system instance, and results
	 * are matched to inputs by index.
	 */
	public static void createProductFlowsForSystemsBulkInternal(WebServiceContext wsCxt,
			List<List<String>> systemIDFroms, List<List<String>> systemsIDTos, Map<String, Object> results)
			throws WebApplicationException, Exception {
		LogContext logCxt = wsCxt.getLogContext();

		logCxt.println("Entering createProductFlowsForSystemsBulkInternal ...");

		List<List<INavBusConnection>> froms = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, systemIDFroms);
		List<List<INavBusConnection>> tos = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, systemsIDTos);

		List<LinkOutputAndErrorInfo> errorFlagAndConnections = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf()
				.createProductFlow(wsCxt.getContext(), froms, tos);


		if (errorFlagAndConnections != null) {
			for ( LinkOutputAndErrorInfo link : errorFlagAndConnections) {
				checkLinkOutputAndErrorInfoForLinkCreation(wsCxt, link, true);
			}
		}
		
		@SuppressWarnings("unchanged")
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");
		//Build Authorized graph and create links if needed
		for (int ii = 0; ii < errorFlagAndConnections.size(); ii++) {
			INavBusObject connection = errorFlagAndConnections.get(ii).getConnection();
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,connection,null);
			List<INavBusConnection> froms1 = froms.get(ii);
			INavBusConnection from = froms1.get(froms1.size() - 1);
			List<INavBusConnection> tos1 = tos.get(ii);
			INavBusConnection to = tos1.get(tos1.size() - 1);

			//Compute and execute Update Action
			if (RelationAuthBLUtil.hasOpening(wsCxt, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Create)) {
				String fromParent7ID = NavBusUtil.getPIDFromNavBus(from);
				String fromParent6ID = NavBusUtil.getPIDFromNavBus(from.getTo());
				String toParent7ID = NavBusUtil.getPIDFromNavBus(to);
				String toParent6ID = NavBusUtil.getPIDFromNavBus(to.getTo());

				RelationAuthBLUtil relAuthBLUtil = new RelationAuthBLUtil(wsCxt, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Create, toParent6ID, toParent7ID, fromParent6ID, fromParent7ID);
				List<RelationAuthBLUtil.UpdateAction> updateActions = relAuthBLUtil.computeUpdateActions();
				executeUpdateActions(wsCxt, updateActions, results);
			}

			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from, "from"));
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, to, "to"));
			List<String> operationIDFrom = systemIDFroms.get(ii);
			List<String> operationIDTo = systemsIDTos.get(ii);
			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(connection));
			linkProperties.put("from.PID", operationIDFrom);
			linkProperties.put("to.PID", operationIDTo);
			result.add(linkProperties);
		}
		logCxt.println("Leaving createProductFlowsForSystemsBulkInternal ...");

	}

	/**
	 * Each element of createDetails must be a map with "idFrom", a list of PIDs forming a path,
	 * and "idTo", a single PID. Element i becomes pair i of the bulk call.
	 */
	public static Response createResourceDetail(WebServiceContext wsCxt, List<Object> createDetails) {
		wsCxt.getLogContext().println("Entering createResourceDetailForStepOperations (LWC) ...");

		Map<String, Object> resultMap = null;
		@SuppressWarnings("unchanged")
		List<List<String>> idFroms = new ArrayList<List<String>>();
		@SuppressWarnings("unchanged")
		List<String> idTos = new ArrayList<String>();
		for (Object obj : createDetails) {
			@SuppressWarnings("unchanged")
			List<String> idFrom = (List<String>) ((Map<String, Object>) obj).get("idFrom");
			// This uses toString, so a non-string idTo value is accepted in its string form.
			String idTo = ((Map<String, Object>) obj).get("idTo").toString();
			idFroms.add(idFrom);
			idTos.add(idTo);
		}

		try {
			// Create a reporting object
			resultMap = createResultReport();

			createResourceDetailsBulkInternal(wsCxt, idFroms, idTos, resultMap);

			// Commit the transaction
			AuthenticateUtilLWC.commitContext(wsCxt);

			// Report success and the updated attribute values
			@SuppressWarnings({ "unchanged", })
			List<Map<String, Object>> targetSystemList = (ArrayList<Map<String, Object>>) resultMap
					.get("connections");
			URI resourceURI = wsCxt
					.getURI((String) (targetSystemList.get(targetSystemList.size() - 1)).get("PID"));

			return Response
					.created(resourceURI)
					.entity(JsonUtil.convertToJsonString(resultMap)).build();

		} catch (WebApplicationException e) {
			// Handle a WebApplicationException thrown deliberately inside the try block (to abort the transaction)
			wsCxt.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		} catch (Exception exception) {
			// Handle any exceptions thrown inside the try block
			return ExceptionUtil.printException(exception, wsCxt.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(wsCxt);
		}
	}

	/**
	 * Each idFroms entry is resolved as a path of navigation objects, while each idTos entry is a
	 * single object. The creation call returns one detail per pair, in input order.
	 */
	public static void createResourceDetailsBulkInternal(WebServiceContext wsCxt, List<List<String>> idFroms, List<String> idTos,
			Map<String, Object> results) throws WebApplicationException, Exception {

		LogContext logCxt = wsCxt.getLogContext();

		logCxt.println("Entering createResourceDetailsBulkInternal ...");

		// Now map the IDs to INavBusObjects
		List<INavBusObject> tos = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCxt, idTos);
		List<List<INavBus>> froms = new ArrayList<>();
		for (List<String> idFrom : idFroms) {
			List<INavBus> from = NavBusUtil.getListOfNavBusFromRIRPath(wsCxt, idFrom);
			froms.add(from);
		}

		List<INavBus> res = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningAuthItf()
				.CreateCapableRscDetail(wsCxt.getContext(), tos, froms);
		// Report the generated connections
		@SuppressWarnings("unchanged")
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");

		// res is read by index against froms, tos, idFroms and idTos, so it must have the same
		// length and order as the inputs.
		for (int ii = 0; ii < res.size(); ii++) {
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,res.get(ii), null);
			List<INavBus> from = froms.get(ii);
			// The last element of the resolved path is the object reported as the "from" end.
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from.get(from.size() - 1), "from"));
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt,tos.get(ii),"to"));
			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(res.get(ii)));
			linkProperties.put("from.PID", idFroms.get(ii));
			linkProperties.put("to.PID", idTos.get(ii));
			result.add(linkProperties);
		}

		logCxt.println("Leaving createResourceDetailsBulkInternal ...");

	}
	
	/**
	 * title is validated as the process ID and title2 as the resource ID. The report names follow
	 * these checks, not the parameter names.
	 */
	public static Response createCapableResourceForProcess(WebServiceContext wsCxt, String title, String title2) {

		// Log the entry in the method (for debug)
		wsCxt.getLogContext().println("Entering createCapableResourceForProcess (LWC) ...");
		Map<String, Object> resultMap = null;
		// Validate input parameters
		ExceptionUtil.checkInputPID(wsCxt, "processID", title);
		ExceptionUtil.checkInputPID(wsCxt, "resourceID", title2);

		try {
			// Create a reporting object
			resultMap = createResultReport();

			// Create the capable resource links and fill the result report
			createCapableResourceForProcessInternal(wsCxt, title, title2, resultMap);

			// Commit the transaction
			AuthenticateUtilLWC.commitContext(wsCxt);

			// Report success and build the response to return
			@SuppressWarnings("unchanged")
			List<Map<String, Object>> targetCapableResourceList = (ArrayList<Map<String, Object>>) resultMap
					.get("connections");
			URI resourceURI = wsCxt.getURI(targetCapableResourceList
					.get(targetCapableResourceList.size() - 1).get("PID").toString());
			return Response
					.created(resourceURI)
					.entity(JsonUtil.convertToJsonString(resultMap)).build();

		} catch (WebApplicationException e) {
			// Handle a WebApplicationException thrown deliberately inside the try block (to abort the transaction)
			wsCxt.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		} catch (Exception exception) {
			// Handle any exceptions thrown inside the try block
			return ExceptionUtil.printException(exception, wsCxt.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(wsCxt);
		}

	}

	/**
	 * Wraps the single process and resource IDs as one-element lists for the bulk routine.
	 */
	public static void createCapableResourceForProcessInternal(WebServiceContext wsCxt, String title,String title2,
			Map<String, Object> results) throws WebApplicationException, Exception {
		@SuppressWarnings("unchanged")
		List<String> pids = new ArrayList<String>(1);
		pids.add(title);
		@SuppressWarnings("unchanged")
		List<String> pids2 = new ArrayList<String>(1);
		pids2.add(title2);

		createCapableResourceForProcessBulkInternal(wsCxt, pids, pids2, results);

	}

	/**
	 * title and title2 are parallel lists of process and resource PIDs. Link i joins title.get(i)
	 * to title2.get(i).
	 */
	public static void createCapableResourceForProcessBulkInternal(WebServiceContext wsCxt, List<String> title,List<String>title2,
			Map<String, Object> results) throws WebApplicationException, Exception {
		// Get the processes and resources for these IDs
		List<INavBusObject> sourceRep = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCxt, title);
		List<INavBusObject> targetRep = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCxt, title2);

		
		//Prepare empty props
		@SuppressWarnings("deprecation")
		Hashtable<String, Object> noAttrToSet = new Hashtable<String, Object>();
		List<Hashtable<String, Object>> noAttrsToSet = new ArrayList<Hashtable<String, Object>>();
		// One empty attribute table is added per source, all sharing the same instance, so the
		// attribute list has the same length as the inputs.
		for (int ii = 0; ii < title.size(); ii++) {
			noAttrsToSet.add(noAttrToSet);
		}
		
		// Prepare result
		List<INavBusObject> links = new ArrayList<>();

		// links is passed in empty. The created connections are read from the returned list
		// instead.
		List<LinkOutputAndErrorInfo> errorFlagAndConnections = MBOMCapableResourceProvider.getMBOMCapableResourceAuthItf()
				.createMBOMPrimaryCapableResourceLink(wsCxt.getContext(), sourceRep , targetRep,links, noAttrsToSet,null);

		// Unlike the other bulk routines, there is no null guard here, so the provider is expected
		// to always return a list.
		for ( LinkOutputAndErrorInfo link : errorFlagAndConnections) {
			checkLinkOutputAndErrorInfoForLinkCreation(wsCxt, link, true);
		}
		@SuppressWarnings("unchanged")
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");
		// Build the map for the result
		for (int ii = 0; ii < errorFlagAndConnections.size(); ii++) {
			INavBusObject connection = errorFlagAndConnections.get(ii).getConnection();
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,connection,null);
			String operationIDFrom = title.get(ii);
			String operationIDTo = title2.get(ii);
			INavBusObject from = sourceRep.get(ii);
			INavBusObject to = targetRep.get(ii);

			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from , "from"));
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt,to ,
					"to"));
			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(connection));
			linkProperties.put("from.PID", operationIDFrom);
			linkProperties.put("to.PID", operationIDTo);

			result.add(linkProperties);
			
			// Here the update actions run after the link is added to the report, so the entries
			// added by executeUpdateActions come after it in results. This hook gets plain PIDs
			// with null instance IDs, in target-then-source order.
			if (RelationAuthBLUtil.hasOpening(wsCxt, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create)) {
				RelationAuthBLUtil relationAuthBLUtil = new RelationAuthBLUtil(wsCxt, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create, operationIDTo, null, operationIDFrom, null);
				List<RelationAuthBLUtil.UpdateAction> updateActions = relationAuthBLUtil.computeUpdateActions();
				executeUpdateActions(wsCxt, updateActions, results);
			}
		}
	}
}
