/*
 * Deletes one link or connection of the production system model, named by a PID, and reports the
 * outcome as JSON. There are two PID forms: a plain id with no "|", which is opened as a
 * connection entity, and a composite "type|fromIds|toIds", which is parsed into its parts.
 * deleteLink wraps deleteLinkInternal, commits, and turns the result map or any exception into a
 * Response. Both methods read the type from GetConnectionTypeByPID and dispatch on it to an
 * authoring modeler or a link provider. When RelationAuthBLUtil reports an opening for the link
 * and event, the update actions it computes are run into the same result map. The two create
 * methods only delegate to RelationAuthUtilLWC.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;

import org.slf4j.ext.XLogger;

/**
 * Class that gives utils used to delete DELFmi relations
 */
public class RelationAuthUtil extends RelationAuthUtilBase{
	
	/**
	 * Tags the message with the class name and logs it at DEBUG level through LogContext, so it
	 * shows only when that level is enabled, except in the server mode LogContext detects, where
	 * every level goes to standard output.
	 */
	protected static void logDebug(LogContext logContext, String msg) 
	{
		logContext.println("-- RelationAuthUtil -- : " + msg, XLogger.Level.DEBUG);
	}

	/**
	 * @param webServiceContext
	 * @param xpid
	 * @return Response : delete internal link 
	 * @throws WebApplicationException
	 */
	public static Response deleteLink(WebServiceContext webServiceContext, String xpid) throws WebApplicationException 
	{
		// The log context comes from the web service context, so these lines share the request's
		// context number and timings.
		LogContext logContext = webServiceContext.getLogContext(); 
		logContext.println("Entering deleteLink ..."); 
		logContext.println(">>>>> PID: " + xpid);
		
		Response res = null;
		
		// The steps run in order: delete, then commit, then build the response. A failing delete
		// skips the commit. The catch clauses are tried in order: a WebApplicationException passes
		// its own response through, while a PLMxModelerException and any other exception are
		// turned into a response by ExceptionUtil.
		try
		{
			/*************************************************
			 * This method is in charge of the modelization
			 *************************************************/
			Map<String, Object> mapRes = deleteLinkInternal(webServiceContext, xpid);
			
			/*****************************************
			 * Commit (transactional mode)
			 *****************************************/
			String connectionType = GetConnectionTypeByPID(webServiceContext, xpid);
			// The type is read again after the delete. "MfgProcessAlternate" (a plain PID that
			// opens no connection entity) and "ProductImplementLinkOcc" commit through the
			// execute-rule context of a context built on the process authoring modeler. Every
			// other type commits the session through AuthenticateUtil.
			if ( connectionType.equals("MfgProcessAlternate") || connectionType.equals("ProductImplementLinkOcc") )
				 {
				// Commit through the process modeler context
				Context ctx = (Context) PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) ModelerUtil.getProcessAuthModeler(webServiceContext.getSession())).getExecuteRuleCtx();				
				ctx.commit();
				 }
			else	{
	        // Commit for system
				AuthenticateUtil.commitSession(webServiceContext);
					}		
			/*************************************************
			 * End
			 *************************************************/
			res = Response.ok(JsonUtil.convertToJsonString(mapRes)).build();
			
		}
		catch (WebApplicationException e){ res = e.getResponse(); }
		
		catch (PLMxModelerException modelerException) { res = ExceptionUtil.printModelerException(modelerException, webServiceContext); }
				
		catch (Exception e) { res = ExceptionUtil.printException(e, logContext); }
		
		return res;
	}
	
	
	/**
	 * 
	 * @param webServiceContext
	 * @param pid : a string of id which can be used by PIDUtil => identify the relation to delete
	 * @return the result report
	 * @throws WebApplicationException
	 * @throws Exception 
	 */
	public static Map<String, Object> deleteLinkInternal(WebServiceContext webServiceContext,  String pid) throws Exception
	{
		
		LogContext logContext = webServiceContext.getLogContext(); 
		logContext.println("Entering deleteLinkInternal ..."); 
		logContext.println(">>>>> PID: " + pid);
		
		// The result report is filled by executeUpdateActions. deletedConnectionList gets an entry
		// only in the DELAsmProcessCanUseCnx branch, and it is added to the report under
		// "deletedConnections" only when it is not empty.
		Map<String, Object> mapRes          = createResultReport();
		List<String> deletedConnectionList  = new ArrayList<String>();
		
		// The navigation modeler converts PIDs into PLMIDs and reads the semantic relations of
		// connections. Both branches below use it.
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(webServiceContext.getSession());
		
		// Get the connection type by PID
		String connectionType = GetConnectionTypeByPID(webServiceContext, pid);
		logContext.println(">>>>> connectionType: " + connectionType);
		
		// A plain PID such as "abc" takes this branch. A composite one such as
		// "ProcessImplementLink|P1|C1" takes the else branch.
		if(!pid.contains("|"))
		{
			// On recupere on PLMID a partir de xpid
			String plmid = PLMIDUtil.getPLMID(systemNavModeler, pid);
			
			// On recupere la connexion a partir du plmid
			PLMxConnectionEntity connection = (PLMxConnectionEntity)(Object)EntityNavUtil.openEntity(webServiceContext, plmid);
			
			// This test comes before any type test, so a PID that opens no connection entity is
			// handled as a relationship between two references whatever connectionType holds. This
			// matches the "MfgProcessAlternate" type that GetConnectionTypeByPID returns for this
			// case.
			if ( null == connection )
			{
				// Get pid for either A or B from the business ojbect and append it to form PID
				Relationship exLink = EntityNavUtil.openRelationship(webServiceContext.getContext(), pid);
				// The from end becomes entity A and the to end becomes entity B, and
				// deleteMfgProcessAlternate receives them in that order.
				BusinessObject entityAPid = exLink.getFrom();
				BusinessObject entityBPid = exLink.getTo();
						
				plmid = PLMIDUtil.getPLMID(systemNavModeler, entityAPid.getObjectId(webServiceContext.getContext()));
				String plmidB = PLMIDUtil.getPLMID(systemNavModeler, entityBPid.getObjectId(webServiceContext.getContext()));
						
				PLMxReferenceEntity entityA = (PLMxReferenceEntity)EntityNavUtil.openEntity(webServiceContext, plmid);
				PLMxReferenceEntity entityB = (PLMxReferenceEntity)EntityNavUtil.openEntity(webServiceContext, plmidB);
				
	            // Actual call to dismantler into Process Auth Modeler
				ModelerUtil.getProcessAuthModeler(webServiceContext.getSession()).deleteMfgProcessAlternate(entityA, entityB);
			}
			else if (connectionType.equals("DELAsmProcessCanUseCnx")) 
			{
				// Retrieve connection A & B
				PLMxSemanticRelation[] capableResourceSRs = systemNavModeler.getSRsFromEntity(connection.getPLMIdentifier());
				
				// Each role keeps the first path element of the last SR carrying that role. Roles
				// other than owner and result are ignored.
				PLMxEntityDef entityA = null, entityB = null;
				for (PLMxSemanticRelation sr : capableResourceSRs) {
					String srType = sr.getRole();
					if (srType.equals("DEL_PCU_Owner")) {
						entityA = sr.getPath()[0];
					} else if (srType.equals("DEL_PCU_Result")) {
						entityB = sr.getPath()[0];
					}
				}
				
				
				// Depending on entity A, redirect to internal Auth
				if (TypesUtil.isSYSTEM(webServiceContext, entityA.getPLMIdentifier()) || TypesUtil.isOPERATION(webServiceContext, entityA.getPLMIdentifier())) {
					// Systems and operations go to the system authoring modeler, and processes go
					// to the advanced process authoring modeler. For any other owner type no
					// delete call is made, yet the business-logic step and the deleted-connection
					// entry below still run.
					ModelerUtil.getSystemAuthModeler(webServiceContext.getSession()).deleteCapableResourceCnx(connection);
				} else if (TypesUtil.isPROCESS(webServiceContext, entityA.getPLMIdentifier())) {

					ModelerUtil.getProcessAdvAuthModeler(webServiceContext.getSession()).deleteCapableResourceCnx(connection);

				}
				
				// --- 
				if (RelationAuthBLUtil.hasOpening(webServiceContext, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Delete)) 
				{
					// The result entity is passed first and the owner second, with no xpids.
					RelationAuthBLUtil relationBL = new RelationAuthBLUtil(webServiceContext, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Delete,
							entityB.getPLMIdentifier(), null, entityA.getPLMIdentifier(), null);

					// compute Link Update actions
					executeUpdateActions(webServiceContext, relationBL.computeUpdateActions(), mapRes);
				}
				// ----
						
				deletedConnectionList.add(pid);
			}
			else if (connectionType.equals("HistorizationLinkRefRef")) 
			{
				// Only the first element of the first SR's path decides which modeler deletes the
				// link. If it is neither a system, an operation, a process nor a resource, nothing
				// is deleted and no error is raised.
				PLMxSemanticRelation[] historizationLinkSRs = systemNavModeler.getSRsFromEntity(connection.getPLMIdentifier());
				
				// Only the first SR is used for Historization link
				PLMxEntityDef[] entities = historizationLinkSRs[0].getPath();
				
				// Depending on entity A, redirect to internal Auth
				if (TypesUtil.isSYSTEM(webServiceContext, entities[0].getPLMIdentifier()) || TypesUtil.isOPERATION(webServiceContext, entities[0].getPLMIdentifier())) {
					ModelerUtil.getSystemAuthModeler(webServiceContext.getSession()).deleteHistorizationLink(connection);
				} else if (TypesUtil.isPROCESS(webServiceContext, entities[0].getPLMIdentifier())) {

					ModelerUtil.getProcessAdvAuthModeler(webServiceContext.getSession()).deleteHistorizationLink(connection);

				} else if (TypesUtil.isRefAResource(webServiceContext, entities[0].getPLMIdentifier())) {

					// Call Res
					ModelerUtil.getResourceAuthModeler(webServiceContext.getSession()).deleteHistorizationLink(connection);
				}
			
			}
			
			// delete a connection from LBS to MBOM
			else if (connectionType.equals("DELLmiProductionSystemOutputCnxToMBOM")) {

				ModelerUtil.getSystemAuthModeler(webServiceContext.getSession()).deleteOutputMBOMCnx(connection);

			}
			
			// delete a link
			else if (connectionType.equals("DELLmiTimeConstraintCnx")) 
			{
				// Since only one pid, putting it into a list
				INavBusObject navpid = NavBusUtil.getNavBusObjectFromPID(webServiceContext, pid);
				// The time-constraint APIs take lists, so the single nav object is wrapped in a
				// one-element list, and every call below uses that list.
				List<INavBusObject> confList = new ArrayList<INavBusObject>();
				confList.add(navpid);
									
				// Both arrays stay null when there is no opening, and that skips the
				// business-logic step after the delete.
				String idAStart[] = null, idBStart[] = null;
									
				// The constraining and constrained occurrences are read before
				// deleteTimeConstraints runs, while the link still exists.
				if (RelationAuthBLUtil.hasOpening(webServiceContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete)) 
				{
					boolean[] isValidSource ={false, false};
					IVPLMTimeConstraintLinkNav linkNavItf = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
					
					// Only the first LinkRelationInformation and its first list of pointed
					// occurrences are used. Each element is cast to String, so any other element
					// type throws ClassCastException.
					LinkRelationInformation l1Info = (LinkRelationInformation) linkNavItf.getConstrainingFromListOfConnection(webServiceContext.getContext(), confList, isValidSource).get(0);
					List<?> list1 = (List<?>) NavBusUtil.getPointedOccurrences(l1Info).get(0);
					idAStart = new String[list1.size()];
					for (int count = 0; count < list1.size(); count++) {
								// Each slot receives the matching element of the list.
								idAStart[count] = (String)list1.get(count);
					}
					
					LinkRelationInformation l2Info = (LinkRelationInformation) linkNavItf.getConstrainedFromListOfConnection(webServiceContext.getContext(), confList, isValidSource).get(0);
					List<?> list2 = (List<?>) NavBusUtil.getPointedOccurrences(l2Info).get(0);
					idBStart = new String[list2.size()];
					for (int count = 0; count < list2.size(); count++) {
						idBStart[count] = (String)list2.get(count);
					}
				}
				// delete
				List<LinkOutputAndErrorInfo> outputAndErrorInfo = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf().deleteTimeConstraints(webServiceContext.getContext(), confList);
				// Any status other than succeeded raises a 500 error through ExceptionUtil, before
				// any business logic runs.
				for (LinkOutputAndErrorInfo curLink : outputAndErrorInfo) {
					LinkOutputAndErrorInfo.status status = curLink.getStatusValue();
					if (status == LinkOutputAndErrorInfo.status.succeeded) {
						// no-op - successfully deleted
					} else {
						ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The link cannot be deleted");
					}
				}
									
				// hasOpening is checked again here. The two arrays are non-null only if the same
				// check passed before the delete.
				if (RelationAuthBLUtil.hasOpening(webServiceContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete)
						&& idAStart != null && idBStart != null) 
				{	
					// use the last entry of each list
					String xpidA = idAStart[idAStart.length - 1];
					// Only the last occurrence counts. For example, idAStart ["x1", "x2"] gives
					// xpidA "x2", and the to-end of its connection gives aPID. An empty list makes
					// the index -1 and throws ArrayIndexOutOfBoundsException.
					INavBusConnection innc1 = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, xpidA);
					INavBusObject inbo1 = innc1.getTo();
					String aPID = NavBusUtil.getPIDFromNavBus(inbo1); 
											
					String xpidB = idBStart[idBStart.length - 1];
					INavBusConnection innc2 = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, xpidB);
					INavBusObject inbo2 = innc2.getTo();
					String bPID = NavBusUtil.getPIDFromNavBus(inbo2); 
									
					// As with the can-use link, the B side comes first: bPID and xpidB, then aPID
					// and xpidA.
					RelationAuthBLUtil relationBLUtil = new RelationAuthBLUtil(webServiceContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete, 
								bPID, xpidB, aPID, xpidA);
					
					executeUpdateActions(webServiceContext, relationBLUtil.computeUpdateActions(), mapRes);
				}
			}
			else {
				// A plain PID whose connection type matches no branch ends with a bad-request
				// error naming the type.
				ExceptionUtil.ThrowWebApplicationException(webServiceContext, PPRRestServiceConstants.BADREQUEST, "Can't delete connection type " + connectionType);
			}
		}
		else
		{
			// PID of the form "connectionType|fromIds|toIds"
			String ids = pid.substring(pid.indexOf('|') + 1);
			// Example: "ProcessImplementLink|P1|C1" gives ids "P1|C1", fromIds "P1" and toIds
			// "C1". Any later "|" stays inside toIds. Without a second "|", indexOf returns -1 and
			// substring throws StringIndexOutOfBoundsException.
			String fromIds = ids.substring(0, ids.indexOf('|'));
			String toIds = ids.substring(ids.indexOf('|') + 1);
			
			String fromPlmid = null;
			// A bracketed list such as "[a, b]" is not a single id, so it is not converted and its
			// PLMID stays null. Branches that take lists parse the raw text themselves.
			if (!fromIds.contains("[")) {
				fromPlmid = PLMIDUtil.getPLMID(systemNavModeler, fromIds);
			}
			String toPlmid = null;
			if (!toIds.contains("[")) {
				toPlmid = PLMIDUtil.getPLMID(systemNavModeler, toIds);
			}
			
			// delete an implement link;
			if (connectionType.equals("ProcessImplementLink")) 
			{
				PLMxEntityPath processEntityPath = new PLMxEntityPath(fromPlmid);
				PLMxEntityPath cuPath = new PLMxEntityPath(toPlmid);
				ModelerUtil.getSystemAuthModeler(webServiceContext.getSession()).deleteImplementLink(processEntityPath, cuPath);
			}
			// delete implement occurence
			else if (connectionType.equals("ProcessImplementLinkOcc")) 
			{
				// Strips the brackets from both sides. For example, "[p1, p2]" becomes "p1, p2",
				// ready for the comma split below.
				if ( -1 != fromIds.indexOf("[") && -1 != fromIds.indexOf("[") )
						{
						fromIds = fromIds.substring(fromIds.indexOf("[") + 1, fromIds.indexOf("]"));
						toIds = toIds.substring(toIds.indexOf("[") + 1, toIds.indexOf("]"));
					}
						
				String[] fromIdsForDelete = fromIds.split(",");
							
				// The deletion API takes a list of lists, so a single inner list holds one nav
				// connection for each from id, in the order given.
				List<List<?>> confListList = new ArrayList<List<?>>();		
				List<INavBusConnection> connectionList = new ArrayList<INavBusConnection>();
				confListList.add(connectionList);
					
				for (String entityId : fromIdsForDelete) 
				{
						entityId = entityId.trim();
						INavBusConnection innc1 = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, entityId);
						connectionList.add(innc1);
			}
							
							// to from/to entities 
				String[] toIdsForDelete = toIds.split(",");
				// The to side is built the same way, with one connection for each to id, trimmed
				// first.
				List<List<?>> confListEntityToList = new ArrayList<List<?>>();		
				List<INavBusConnection> connectionEntityToList = new ArrayList<INavBusConnection>();
				confListEntityToList.add(connectionEntityToList);
					
				for (String entityTo : toIdsForDelete) 
						{
						entityTo = entityTo.trim();
						INavBusConnection innc2 = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, entityTo);
						connectionEntityToList.add(innc2);
			}
							
				// Every status other than succeeded raises a 500 error, so the business-logic step
				// runs only if all implement links were deleted.
				List<LinkOutputAndErrorInfo> outputAndErrInfo = DelImplLinkProvider.getDelImplLinkAuthItf().deleteImplementLinks(webServiceContext.getContext(), confListList, confListEntityToList);
				for (LinkOutputAndErrorInfo curLink : outputAndErrInfo) 
						{
					LinkOutputAndErrorInfo.status status = curLink.getStatusValue();
					if (status == LinkOutputAndErrorInfo.status.succeeded) {
						// no-op - successfully deleted
					} else 
					{
						ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "implement link delete failed");
						}
					}
								
					// use the last entry of each list
					
					if (RelationAuthBLUtil.hasOpening(webServiceContext, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete)) 
					{
						// The split keeps spaces. For "p1, p2" the last entry is " p2", which is
						// why it is trimmed when passed to RelationAuthBLUtil. xpid1 is the to-end
						// of that last connection.
						String xpidProcess = fromIdsForDelete[fromIdsForDelete.length - 1];
						String xpidCapability;
						
						INavBusConnection innc1 = connectionList.get(connectionList.size() - 1);
						INavBusObject inbo1 = innc1.getTo();
						String xpid1 = NavBusUtil.getPIDFromNavBus(inbo1); 
							
						xpidCapability = toIdsForDelete[toIdsForDelete.length - 1];
							
						INavBusConnection innc2 = connectionEntityToList.get(connectionEntityToList.size() - 1);
						INavBusObject inbo2 = innc2.getTo();
						String xpid2 = NavBusUtil.getPIDFromNavBus(inbo2); 
											
						RelationAuthBLUtil relationBLUtil = new RelationAuthBLUtil(webServiceContext, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete, 
								xpid2, xpidCapability.trim(), xpid1, xpidProcess.trim());
							
						executeUpdateActions(webServiceContext, relationBLUtil.computeUpdateActions(), mapRes);
								}
			}
			// Product implement link
			else if (connectionType.equals("ProductImplementLink")) 
			{
				// Only the from side of the PID is used. Its PLMID is opened as the reference
				// whose implement link is deleted.
				PLMxReferenceEntity resource = (PLMxReferenceEntity) EntityNavUtil.openEntity(webServiceContext, fromPlmid);		
				ModelerUtil.getProcessImplementLinkAuthModeler(webServiceContext.getSession()).deleteImplementLink(resource);
		
			}
			// 
			else if (connectionType.equals("ProductImplementLinkOcc")) 
			{
				// Here toIds must be JSON text. For example, ["a","b"] becomes len {"a","b"}, each
				// element cast to String, and each is then converted to a PLMID so that all of
				// them form a single entity path.
				List<?> deletePart = JsonUtil.jsonToList(toIds);
				
				String[] len = new String[deletePart.size()];
				
				for (int count = 0; count < deletePart.size(); count++) {
					len[count] = (String) deletePart.get(count);
				}
				String[] toPlmids = PLMIDUtil.getPLMID(systemNavModeler, len);
		
				PLMxEntityPath cuPath = new PLMxEntityPath(toPlmids);
				ModelerUtil.getProcessImplementLinkAuthModeler(webServiceContext.getSession()).deleteImplementLink(
						new PLMxEntityPath(fromPlmid), cuPath);
				
				if (RelationAuthBLUtil.hasOpening(webServiceContext, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete)) 
				{
							
					// The whole fromIds text is used as a PID here, not its PLMID. The to-end of
					// its connection gives the operation PID.
					INavBusConnection innc1 = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, fromIds);
					INavBusObject inbo1 = innc1.getTo();
					
					String xpidOp = NavBusUtil.getPIDFromNavBus(inbo1);
					
					// use the last entry
					String xpidCapability;
					// Only the last entry of the to list feeds the business logic. For ["a","b"]
					// that is "b".
					xpidCapability = len[len.length - 1];
					
					// Go from the PID to its NavBus connection, then to the target PID
					INavBusConnection innc2 = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, xpidCapability);
					INavBusObject inbo2 = innc2.getTo();
					String xpidRes = NavBusUtil.getPIDFromNavBus(inbo2); 
										
					// The order is resource PID, capability PID, operation PID, and the raw from
					// PID.
					RelationAuthBLUtil relationBLUtil = new RelationAuthBLUtil(webServiceContext, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete, 
							xpidRes, xpidCapability, xpidOp, fromIds);
					
					executeUpdateActions(webServiceContext, relationBLUtil.computeUpdateActions(), mapRes);
				}
			}
			// Delete Material Path Cnx Custo
			else if (connectionType.equals("DELLmiMaterialPathCnxCust")) 
			{
				// Both ids are opened as instances, then their references are opened to find the
				// main IO ports: key "2" on the source and "1" on the destination, as passed.
				PLMxRefInstanceEntity sourceFlow = (PLMxRefInstanceEntity)EntityNavUtil.openEntity(webServiceContext, fromPlmid);
				PLMxRefInstanceEntity destFlow = (PLMxRefInstanceEntity)EntityNavUtil.openEntity(webServiceContext, toPlmid);
				
				PLMxReferenceEntity sourceRef = (PLMxReferenceEntity)EntityNavUtil.openEntity(webServiceContext, sourceFlow.getRefPLMIdentifier());
				PLMxReferenceEntity destRef = (PLMxReferenceEntity)EntityNavUtil.openEntity(webServiceContext, destFlow.getRefPLMIdentifier());
							
				PLMxPortEntity sourceP = systemNavModeler.getProdSystemMainIOPort(sourceRef, "2");
				PLMxPortEntity destP = systemNavModeler.getProdSystemMainIOPort(destRef, "1");
							
				ModelerUtil.getSystemAuthModeler(webServiceContext.getSession()).deleteProducFlow(sourceP, sourceFlow, destP, destFlow);			
			}
			else {
				// A composite PID whose type matches no branch ends with a bad-request error.
				ExceptionUtil.ThrowWebApplicationException(webServiceContext, PPRRestServiceConstants.BADREQUEST, "Can't delete connection type " + connectionType);
			}
		}
		
		if(!deletedConnectionList.isEmpty())
			mapRes.put("deletedConnections", deletedConnectionList);
		
		return mapRes;
	}

	/**
	 * 
	 * @param webServiceContext
	 * @param pid
	 * @return String : the type of the connection
	 * @throws Exception
	 */
	public static String GetConnectionTypeByPID(WebServiceContext webServiceContext, String pid) throws Exception
	{
		// The type is read the same way deleteLinkInternal reads the PID, so each deleteLink opens
		// the entity several times.
		PLMxConnectionEntity connection = null;
		String connectionType = "";
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(webServiceContext.getSession());
		
		if (!pid.contains("|")) {
			// On recupere on PLMID a partir de xpid
			String plmid = PLMIDUtil.getPLMID(systemNavModeler, pid);
			
			// On recupere la connexion a partir du plmid
			connection = (PLMxConnectionEntity)(Object)EntityNavUtil.openEntity(webServiceContext, plmid);
			
			// A plain PID whose PLMID opens no connection entity is reported as
			// "MfgProcessAlternate".
			if ( null == connection )
		{
			connectionType = "MfgProcessAlternate";
		}
		else
			{
			// Example: type name "MasterDatabase/DELLmiTimeConstraintCnx" gives
			// "DELLmiTimeConstraintCnx". A name without "/" has a position of -1, so the whole
			// name is kept.
			String plmidType = PLMIDAnalyser.getTypeName(plmid);
			
			// ** Cut the beginning connectionType "MasterDatabase/ConnectionTypeName" (ex: MasterDatabase/DELLmiTimeConstraintCnx)
			int firstSlashPos = plmidType.indexOf("/");
			connectionType = plmidType.substring( firstSlashPos + 1, plmidType.length());
		}
		}	
		 else 
		{
			// For a composite PID the type is the text before the first "|".
			// "ProductImplementLinkOcc|a|b" gives "ProductImplementLinkOcc".
			connectionType = pid.substring(0, pid.indexOf('|'));
		}
		
		return connectionType;
	}

	/**
	 * 
	 * @param webServiceContext
	 * @param fromId
	 * @param toId
	 * @param connectionAttributes
	 * @throws Exception
	 */
	public static void GetConnectionAttributesForScopeLink(WebServiceContext webServiceContext, String fromId, String toId, Map<String, Object> connectionAttributes) throws Exception 
	{
		String fromPid = null, toPid = null;
				
		fromPid = fromId;
		toPid = toId;
		// Builds the composite PID that deleteLinkInternal parses. For example, fromId "F1" and
		// toId "T1" give "ProductImplementLink|F1|T1".
		connectionAttributes.put("PID", "ProductImplementLink|" + fromPid + "|" + toPid);

		// get source and target attributes
		connectionAttributes.putAll(AttributesUtil.getAttributesByPLMID(webServiceContext, fromId, "from"));
		// The to attributes are added last, so any key they share with the from attributes is
		// overwritten.
		connectionAttributes.putAll(AttributesUtil.getAttributesByPLMID(webServiceContext, toId, "to"));
	}

	/**
	 * Creates the scope link between the process and the product (see RelationAuthUtilLWC); the new connections go into resultReport.
	 * @return true once the link is created
	 */
	public static boolean createProcessProductScopeInternal(WebServiceContext webServiceContext, String processPid, String productPid, Map<String, Object> resultReport) throws Exception {
		// True is returned only after the delegate returns. Any exception it throws reaches the
		// caller.
		RelationAuthUtilLWC.createProcessProductScopeInternal(webServiceContext, processPid, productPid, resultReport);
		return true;
	}

	/**
	 * Creates the implement link between the process instance and the product occurrence (see RelationAuthUtilLWC).
	 * @return true once the link is created
	 */
	public static boolean createProcessProductImplementInternal(WebServiceContext webServiceContext, String processPid, String[] productPids, Map<String, Object> updateState) throws Exception {
		// As above, any exception from the delegate reaches the caller, and true follows a normal
		// return.
		RelationAuthUtilLWC.createProcessProductImplementInternal(webServiceContext, processPid, productPids, updateState);
		return true;
	}
}
