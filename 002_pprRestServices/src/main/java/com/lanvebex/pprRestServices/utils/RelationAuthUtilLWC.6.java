package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAlternateRelAuthNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMAlternateRelProvider;
import com.lanvebex.platform.model.mbom.services.MBOMHistorizationLinkProvider;
import com.lanvebex.platform.model.resource.services.VPLMGenericAndAssetResourceServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.services.ProcessHistorizationLinkProvider;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxAuthItf;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services.ProcessMBOMOrProductProvider;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointAuthProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointOutputInfo;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import matrix.util.MatrixException;

/**
 * Util class around relationship authoring service (in LWC context)
 *
 */
public class RelationAuthUtilLWC extends RelationAuthUtilBase {

	public static void createHOPMfgItemPartialScopeInternal(WebServiceContext context, List<String> implementingPIDs, List<String> implementedPIDs, Map<String, Object> resultReport) throws Exception {
		List<INavBusObject> implementingNavObjs = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, implementingPIDs);
		List<INavBusObject> implementedNavObjs = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, implementedPIDs);
		
		List<Map<String, Object>> representations = new ArrayList<Map<String, Object>>();
		// The service takes one representation per implementing object, so the list is padded with
		// nulls to the same size as implementingPIDs; the implementing and implemented PID lists
		// are expected to be index-aligned and of equal length.
		for (int i = 0; i < implementingPIDs.size(); i++) {
			representations.add(null);
		}
		List<ScopeLinkOutputInfo> scopeLinkOutputInfos = DelImplLinkProvider.getDelImplLinkAuthItf().createPartialScopeLinks(context.getContext(), implementingNavObjs, implementedNavObjs, representations, true);
        // resultReport must already contain a "connections" list; this method does not check for
        // it, unlike the other internal methods.
        ArrayList<Map<String, Object>> connectionList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
		
		// Output infos are matched to inputs by index, so the i-th result describes the link
		// between implementingPIDs[i] and implementedPIDs[i]. Any null or non-ok entry aborts the
		// whole request with a 500, even if earlier links in the batch succeeded.
		for (int i = 0; i < scopeLinkOutputInfos.size(); i++) {
			ScopeLinkOutputInfo outputInfo = scopeLinkOutputInfos.get(i);
			if (outputInfo == null || outputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The new link cannot be created");
			} else {
				Map<String, Object> connection = new HashMap<String, Object>();
				// The connection PID is a composite key of the form
				// "PartialProcessImplementLink|<implementing>|<implemented>", for example
				// "PartialProcessImplementLink|A|B".
				connection.put("PID", "PartialProcessImplementLink|" + implementingPIDs.get(i) + "|" + implementedPIDs.get(i));
				connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingNavObjs.get(i), "from"));
				connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementedNavObjs.get(i), "to"));
				connectionList.add(connection);
				// Links impacted by the new scope are appended to the same connection list, so the
				// report can hold more entries than there are input pairs.
				RelationNavUtilLWC.getImpactedImplementedLinkOcc(context, outputInfo, connectionList);
			}
		}
	}
	public static void reconnectHOPMfgItemPartialScopeInternal(WebServiceContext context, String implementingPID,String oldImplementedPID, String newImplementedPID, Map<String, Object> resultReport) throws Exception {
		context.getLogContext().println("Entering reconnectHOPMfgItemPartialScopeInternal (LWC) ...");
		// All three PIDs are required; an empty string is rejected the same way as null.
		if (implementingPID == null 
		|| implementingPID.isEmpty() 
		|| oldImplementedPID == null 
		|| oldImplementedPID.isEmpty() 
		|| newImplementedPID== null 
		|| newImplementedPID.isEmpty()) {
			ExceptionUtil.ThrowWebApplicationException(context, "Input for reconnectHOPMfgItemPartialScopeInternal API is invalid");
		}
		
		INavBusObject implementingNavObjs = NavBusUtil.getNavBusObjectFromPID(context, implementingPID);
		INavBusObject implementedNavObjs = NavBusUtil.getNavBusObjectFromPID(context, newImplementedPID);
		List<INavBusObject> implementingNavObjList = new ArrayList<INavBusObject>();
		implementingNavObjList.add(implementingNavObjs);		

		// The reconnect service takes nested lists, one inner list per implementing object; only
		// one implementing object with one old and one new target is passed here.
		List<List<String>> oldImplementedPIDlist = new ArrayList<>();
		oldImplementedPIDlist.add(Arrays.asList(oldImplementedPID));

		List<List<INavBus>> newImplementedNavObjList = new ArrayList<>();
		newImplementedNavObjList.add(Arrays.asList(implementedNavObjs));

		List<ScopeLinkOutputInfo> outputInfos  = DelImplLinkProvider.getDelImplLinkAuthItf().reconnectPartialScopeTargets (context.getContext(),
		implementingNavObjList, oldImplementedPIDlist, newImplementedNavObjList);
		// A single implementing object was passed, so only the first output is relevant.
		ScopeLinkOutputInfo output = outputInfos.get(0);
		if(null != output){
			if (output.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {
				if(null != resultReport && resultReport.containsKey("connections"))
				{ // Create
					ArrayList<Map<String, Object>> connectionList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
					Map<String, Object> connection = new HashMap<String, Object>();
					// The new link is reported under the new implemented PID, and the old
					// composite key is reported as deleted, so the client can swap the entries.
					connection.put("PID", "PartialProcessImplementLink|" + implementingPID + "|" + newImplementedPID);
					connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingNavObjs, "from"));
					connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementedNavObjs, "to"));
					connectionList.add(connection);
				}
				if(null != resultReport && resultReport.containsKey("deletedConnections"))
				{ // Delete
					List<String> deletedConnections = (List<String>) resultReport.get("deletedConnections");
					deletedConnections.add("PartialProcessImplementLink|" + implementingPID + "|" + oldImplementedPID);
				}
			} else {
				ExceptionUtil.ThrowWebApplicationException(context, output.getErrorStatusValue().toString());
			}
		}else{
			ExceptionUtil.ThrowWebApplicationException(context, "reconnecting HOP-MfgItem PartialScope failed");
		}

	}

    public static Response createSystemOutput(
            WebServiceContext context,
            String systemID,
			String processID) {
        context.getLogContext().println("Entering createSystemOutput (LWC) ...");
        Response response = null;
        
		ExceptionUtil.checkInputPID(context, "systemID",systemID);
		ExceptionUtil.checkInputPID(context, "processID",processID);
		
		try {
			Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
			RelationAuthUtilLWC.createSystemOutputInternal(
					context,
					systemID,
					processID, 
					resultReport);
			// The commit happens only after the internal method returns without throwing, so a
			// failed validation leaves nothing committed; the session is closed in every case.
			AuthenticateUtilLWC.commitContext(context);

            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            // The Location header takes the PID of the last connection added; connections are
            // appended in creation order, so the last entry is the link just made here. An empty
            // list would throw here and fall into the generic exception handler.
            return Response.created(
                    context.getURI(
                            (String) ((Map<String, Object>) connections.get(connections.size() - 1).get("attributesValue")).get("PID")))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        } catch (WebApplicationException wae) {
            context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
            response = wae.getResponse();
        } catch (Exception ex) {
            response = ExceptionUtil.printException(ex,context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;

    }

	public static void createSystemOutputInternal(
			WebServiceContext context,
			String systemID,
			String processID,
			Map<String, Object> resultReport) throws WebApplicationException, Exception {
		INavBusObject processObj = NavBusUtil.getNavBusObjectFromPID(context, processID);
		String processType = NavBusUtil.getTypeFromNavBus(processObj);
		// A Provide process cannot be the target of a system output; this is checked before the
		// system object is resolved.
		if (TypesUtil.isProvideType(context, processType)) {
			ExceptionUtil.ThrowWebApplicationException(context, 400, "Provide is not allowed as output target");
		}
		INavBusObject systemObj = NavBusUtil.getNavBusObjectFromPID(context, systemID);
		
        IProcessMBOMOrProductOutputCnxAuthItf processProductOutputCnxAuthItf = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxAuthItf();
	    
		// The orientation table is passed empty.
		Hashtable<String, Object> orientation = new Hashtable<>(); 
		INavBusObject outputPort = null;
		// An output port is only needed when the source is a system reference; for other types
		// outputPort stays null when passed to the link creation.
		if(TypesUtil.isSystemReferenceType(context, NavBusUtil.getTypeFromNavBus(systemObj))) {
			List<INavBusObject> outputPorts = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxNavItf().getOutputPortList(context.getContext(), systemObj);
			// An existing port is reused (the first one if several exist), so repeated calls do
			// not add more ports to the system.
			if (outputPorts == null || outputPorts.isEmpty()) {
				outputPort = processProductOutputCnxAuthItf.createOutputPort(context.getContext(), systemObj);
			} else {// getting only first ouput port if exists
				outputPort = outputPorts.get(0);
			}
		}
		LinkOutputAndErrorInfo outputInfo = 
				processProductOutputCnxAuthItf.createOutputCnxToMBOM(
						context.getContext(),
						systemObj,
						processObj, 
						outputPort, 
						orientation);
	    
	    RelationAuthUtilLWC.checkLinkOutputAndErrorInfoForLinkCreation(context, outputInfo, true);
	    
	    if(resultReport != null && resultReport.containsKey("connections")) {
            ArrayList<Map<String, Object>> connectionList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
	    	Map<String, Object> connectionObj = new HashMap<String, Object>();
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, outputInfo.getConnection(), null));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, systemObj, "from"));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, processObj, "to"));
			connectionList.add(connectionObj);
	    }
	}

    public static Response createAlternateProcess(
            WebServiceContext context,
            String operationIDFrom,
			String operationIDTo) {
        context.getLogContext().println("Entering createAlternateProcess (LWC) ...");
        Response response = null;
        
		ExceptionUtil.checkInputPID(context, "operationIDFrom",operationIDFrom);
		ExceptionUtil.checkInputPID(context, "operationIDTo",operationIDTo);
		
		try {
			Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
			RelationAuthUtilLWC.createAlternateProcessInternal(
					context,
					operationIDFrom,
					operationIDTo, 
					resultReport);
			AuthenticateUtilLWC.commitContext(context);

            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            return Response.created(
                    context.getURI(
                            (String) ((Map<String, Object>) connections.get(connections.size() - 1).get("attributesValue")).get("PID")))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        } catch (WebApplicationException wae) {
            context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
            response = wae.getResponse();
		} catch (MatrixException e) {
			response = ExceptionUtil.handleErrorCodeExceptionForClient(
					e.toString(),
					ExceptionUtilBase.eErrorType.GenericError, 
					500, 
					context);
        } catch (Exception ex) {
            response = ExceptionUtil.printException(ex,context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

	public static void createAlternateProcessInternal(WebServiceContext context, String operationIDFrom, String operationIDTo, Map<String, Object> resultReport) throws WebApplicationException, Exception {
		// The single-pair call goes through the bulk path with lists of size one.
		List<String>  pidFromList = new ArrayList<>(1);
		pidFromList.add(operationIDFrom);

		List<String>  pidToList = new ArrayList<>(1);
		pidToList.add(operationIDTo);
		createAlternateProcessBulkInternal(context, pidFromList, pidToList, resultReport);
	}

	public static void createAlternateProcessBulkInternal(WebServiceContext context, List<String> operationIDFromList, List<String> operationIDToList, Map<String, Object> resultReport) throws WebApplicationException, Exception {
		context.println("Entering createAlternateProcessBulkInternal (LWC) ...");
		List<INavBusObject> operationFromList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, operationIDFromList);
		List<INavBusObject> operationToList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, operationIDToList);
		IMBOMAlternateRelAuthNavItf alternateRelAuthItf = MBOMAlternateRelProvider.getAlternateRelAuthNavItf();

		List<Map<String,List>> listOfTablesofList = new ArrayList<>();
		List<Map<String, Object>> attrMapList = new ArrayList<>();
		// The same empty attribute map instance is shared by every entry, one per pair; a change
		// to it would affect all entries.
		Map<String, Object> attrMap = new HashMap<String, Object>();
		for (int i = 0; i < operationIDFromList.size(); i++) {
			attrMapList.add(attrMap);
		}
		List<LinkOutputAndErrorInfo> outputInfos = alternateRelAuthItf.createMfgProcessAlternateRelationship(context.getContext(), 
				operationFromList, operationToList, listOfTablesofList, attrMapList);

		// Every output is checked before any connection is reported, so one failure aborts the
		// whole batch.
		for (LinkOutputAndErrorInfo outputInfo : outputInfos) {
			context.println("outputInfo="+outputInfo);
			checkLinkOutputAndErrorInfoForLinkCreation(context, outputInfo, false);
		}
		if(resultReport != null && resultReport.containsKey("connections")) {
            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
			// Results are matched to the from and to lists by index, assuming the service returns
			// one output per input pair in order.
			for (int i = 0; i < outputInfos.size(); i++) {
                Map<String, Object> connectionObj = AttributesUtilLWC.getAttributesByINavBus(context, outputInfos.get(i).getRelationship(), null);
                connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, operationFromList.get(i), "from"));
                connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, operationToList.get(i), "to"));
                connections.add(connectionObj);
            }
		}
		context.println("Leaving createAlternateProcessBulkInternal (LWC) ...");
	}
     
    public static Response createHistorizationLink(
	WebServiceContext context,
	String systemID,
	String operationID) {
     	LogContext logContext = context.getLogContext();
		logContext.println("Entering createHistorizationLink (LWC) ...");
		Response response = null;
      
	 	ExceptionUtil.checkInputPID(context, "systemID",systemID);
	 	ExceptionUtil.checkInputPID(context, "processID",operationID);
	 	
	 	try {
			Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
			RelationAuthUtilLWC.createHistorizationLinkInternal(
					context,
					systemID,
					operationID, 
					resultReport);
	 		AuthenticateUtilLWC.commitContext(context);
	        ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
	        return Response.created(
	                context.getURI(
	                        (String) ((Map<String, Object>) connections.get(connections.size() - 1).get("attributesValue")).get("PID")))
	                .entity(JsonUtil.convertToJsonString(resultReport)).build();
	    } catch (WebApplicationException wae) {
	        logContext.println(ExceptionUtil.getStackTrace(wae));
	        response = wae.getResponse();
		} catch (Exception ex) {
			logContext.println(ExceptionUtil.getStackTrace(ex));
	        response = ExceptionUtil.printException(ex,context.getLogContext());
	    } finally {
	        AuthenticateUtilLWC.closeSession(context);
	    }
	    return response;
    }
  
	public static void createHistorizationLinkInternal(WebServiceContext context, String systemID, String operationID, Map<String, Object> resultReport)
			throws WebApplicationException, Exception {
		INavBusObject systemObj = NavBusUtil.getNavBusObjectFromPID(context, systemID);
		INavBusObject processObj = NavBusUtil.getNavBusObjectFromPID(context, operationID);

		ScopeLinkOutputInfo scopeLinkOutputInfo = null;
		String sourceType = NavBusUtil.getTypeFromNavBus(systemObj);
		// The service used depends on the source type: process references, system or operation
		// references, or otherwise a generic/asset resource association. In that last case the
		// roles are swapped: the operation is the "from" and the system the "to".
		if (TypesUtil.isProcessReferenceType(context, sourceType)) {
			scopeLinkOutputInfo = MBOMHistorizationLinkProvider.getMBOMHistorizationLinkAuthItf().createHistorizationLink(context.getContext(), systemObj, processObj);
		} else if (TypesUtil.isSystemReferenceType(context, sourceType)
				|| TypesUtil.isOperationReferenceType(context, sourceType)) {
			scopeLinkOutputInfo = ProcessHistorizationLinkProvider.getProcessHistorizationLinkAuthItf().createHistorizationLink(context.getContext(), systemObj, processObj);
		} else {
			List<INavBusObject> fromList = new ArrayList<INavBusObject>();
			fromList.add(processObj);
			List<List<INavBusObject>> subToList = new ArrayList<>();
			List<INavBusObject> toList = new ArrayList<INavBusObject>();
			toList.add(systemObj);
			subToList.add(toList);
			List<List<ScopeLinkOutputInfo>> scopeLinkOutputInfos = VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory().associateAssetResourceToGenericResource(context.getContext(), fromList, subToList);
			// only the first output of the first entry is used
			if (scopeLinkOutputInfos != null && scopeLinkOutputInfos.size() > 0 && scopeLinkOutputInfos.get(0) != null
					&& scopeLinkOutputInfos.get(0).size() > 0) {
				scopeLinkOutputInfo = scopeLinkOutputInfos.get(0).get(0);
			}
		}
		
		// If the association branch returned no output, scopeLinkOutputInfo is still null here.
		if (scopeLinkOutputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
			// Both existing-link statuses, whether solved or broken, are reported as
			// "LinkAlreadyExists" and not as a 500.
			if (scopeLinkOutputInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingSolved
					|| scopeLinkOutputInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingBroken) {
				ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
			} else {
				ExceptionUtil.ThrowWebApplicationException(context, 500,
						"The link cannot be created, status is " + scopeLinkOutputInfo.getErrorStatusValue());
			}
		}
		
		if(resultReport != null && resultReport.containsKey("connections")) {
	        Map<String, Object> connectionObj = new HashMap<String, Object>();
            List<Map<String, Object>> connectionList = (List<Map<String, Object>>) resultReport.get("connections");
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, scopeLinkOutputInfo.getConnection(), null));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, systemObj, "from"));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, processObj, "to"));
	        connectionList.add(connectionObj);
		}
	}
	
	
	
	
	 public static Response createUsagePoints(
	            WebServiceContext context,
	            Map<String, String> implementationIDs,
				List<List<String>> connectionsIDList) {
	        context.getLogContext().println("Entering createUsagePoints (LWC) ...");
	        Response response = null;
	        
	        // Here connectionsIDList must be non-empty, but implementationIDs may be empty;
	        // missing "IDFrom" or "IDTo" keys only surface later.
	        if (implementationIDs == null || connectionsIDList == null || connectionsIDList.isEmpty()) {
	        	ExceptionUtil.ThrowWebApplicationException(context, "Input for createUsagePoints API is invalid");
	        }
	        
			try {
				Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
				RelationAuthUtilLWC.createUsagePointsInternal(
						context,
						implementationIDs,
						connectionsIDList, 
						resultReport);
				AuthenticateUtilLWC.commitContext(context);

	            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
	            // Here the PID is read directly from the connection entry, not from a nested
	            // "attributesValue" map, because createUsagePointsInternal puts "PID" at the top
	            // level of each connection.
	            return Response.created(
	                    context.getURI(
	                            (String) (connections.get(connections.size() - 1).get("PID")).toString()))
	                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
	        } catch (WebApplicationException wae) {
	            context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
	            response = wae.getResponse();
	        } catch (Exception ex) {
	            response = ExceptionUtil.printException(ex,context.getLogContext());
	        } finally {
	            AuthenticateUtilLWC.closeSession(context);
	        }
	        return response;
	    }
	
		public static void createUsagePointsInternal(
				WebServiceContext context,
				Map<String, String> implementationIDs,
				List<List<String>> connectionsIDList,
				Map<String, Object> resultReport) throws WebApplicationException, Exception {
			context.getLogContext().println("Entering createUsagePointsInternal ...");
			List<INavBusObject> implementingFrom = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, Arrays.asList(implementationIDs.get("IDFrom")));
			List<INavBusObject> implementingTo = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, Arrays.asList(implementationIDs.get("IDTo")));
			// The scope link between the implementing and implemented objects must already exist;
			// usage points are set on that link.
			INavBusObject implementationFromTo = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(context, implementationIDs.get("IDFrom"), implementationIDs.get("IDTo"));
			List usagePoints = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, connectionsIDList);
			
			if (implementationFromTo == null 
					|| usagePoints == null 
					|| usagePoints.isEmpty()) {
				ExceptionUtil.ThrowWebApplicationException(context, "NavBus value for createUsagePointsInternal API is invalid");
			}
			
			List<UsagePointOutputInfo> usagePointConnectionList = ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf().setUsagePointTargets(context.getContext(),implementationFromTo,usagePoints);
			if(usagePointConnectionList == null || usagePointConnectionList.isEmpty()){
				ExceptionUtil.ThrowWebApplicationException(context, 500, "Setting usage points failed");
			}else{
				if(resultReport != null && resultReport.containsKey("connections")) {
		            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
		            // connectionsList grows across iterations, so each reported connection carries
		            // the usage point PIDs of all successful outputs so far, not just its own.
		            List connectionsList = new ArrayList<>();
					for (int i = 0; i < usagePointConnectionList.size(); i++) {
						UsagePointOutputInfo outputInfo = usagePointConnectionList.get(i);
						if(outputInfo == null){
							ExceptionUtil.ThrowWebApplicationException(context, 500, "The usage point link cannot be created");
						} else {
							// Outputs whose status is not createOK are skipped silently, while a
							// null output fails the request.
							if(outputInfo.getErrorStatus() == UsagePointOutputInfo.errorStatus.createOK){
							    connectionsList.add(outputInfo.getTargetPathOfInstance());
							    Map<String, Object> connectionObj = new HashMap<String, Object>();
							    // Unlike the partial scope links, the key here uses the
							    // "ProcessImplementLink" prefix; every entry repeats the same
							    // From/To pair.
							    connectionObj.put("PID",("ProcessImplementLink|" + implementationIDs.get("IDFrom") + "|" + implementationIDs.get("IDTo")));
							    connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingFrom.get(0), "from"));
							    connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingTo.get(0), "to"));
							    List<String> usagePointList = NavBusUtil.getPIDsFromListOfListOfNavBusConnections(connectionsList);
							    if (usagePointList != null && !usagePointList.isEmpty())
							    	connectionObj.put("usagePoint", usagePointList);
							    connections.add(connectionObj);
							} // else the Usage Point creation is wrong and we do nothing
						}
					}
			    }
			    else {
			    	// With no "connections" list, the usage points are still set; only the
			    	// reporting is skipped.
			    	logDebug(context.getLogContext(), "Result report provided to createUsagePointsInternal doesn't contain connections list");
			    }
				
			}
		}

}
