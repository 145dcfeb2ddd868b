package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAuthoringServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMDataMaterializationCnxProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkImpactDiagnosis;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Link create/delete helpers for the LWC client. Each checker turns a LinkOutputAndErrorInfo
 * status into a logged message or a thrown WebApplicationException, so a caller that returns
 * normally has a usable result.
 */
public class RelationAuthUtilLWC extends RelationAuthUtilBase
{
	/**
	 * check the linkOutputAndErrorInfo status, errStatus should be succeeded AND info should not be null
	 * throws LWC specific exceptions unless called from the public REST service.
	 * @param context
	 * @param info
	 * @param check_connection	also require a returned connection
	 * @throws WebApplicationException
	 */
	private static void checkLinkOutputAndErrorInfoForLinkCreation( WebServiceContext context, LinkOutputAndErrorInfo info,
			boolean check_connection) throws WebApplicationException, Exception
	{
      // Precondition: context must carry a log context. A null info is reported as a 500 before
      // any status is read.
      LogContext logContext = context.getLogContext();
      if (info == null)
      {
    	  ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be created, no information returned");
          // Reached only if ThrowWebApplicationException returns without throwing. This return
          // keeps the status reads below from running on a null info.
          return;
      }
      
      String message = null;
      // Any status other than succeeded fails the check. An extra status such as
      // ILAlreadyExistingSolved still needs its own branch below to get its own error key.
      if (!info.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
      {
          message = "The new link cannot be created, errStatus returned: " + info.getStatusValue().name().toString();
      }
      else if (check_connection)
      {
          // With check_connection set, a succeeded status without a connection still counts as a
          // failure.
          if(info.getConnection()==null)
          {
              message = "The new link cannot be created, no connection returned";
          }
      }
      
	  if (message != null)
      {
		  logContext.println("The link creation failed");
   	      context.getLogContext().println(message);
		  // The branch depends on whether the "publicRESTservice" custom data is absent. When
		  // absent, LWC error keys are thrown; when present, generic messages are thrown.
		  if( (String) context.getCustomData("publicRESTservice") == null)
		  {
   	          //LWC specific
			  if(info.getStatusValue() == LinkOutputAndErrorInfo.status.ILAlreadyExistingSolved)
 			  {
				  // Both the solved and the broken already-existing statuses map to the same
				  // "LinkAlreadyExists" key, so the client cannot tell them apart.
				  ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
 			  }
 			  else if (info.getStatusValue() == LinkOutputAndErrorInfo.status.ILAlreadyExistingBroken)
 			  {
 				  ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
 			  }
   	          else if (info.getStatusValue() == LinkOutputAndErrorInfo.status.multiExistingScopes)
   	          {
   		          ExceptionUtil.ThrowWebApplicationException(context, "ImplLinkUnderMultipleScopes");
   	          }
		      else
		      {
				  ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be created, status is " + info.getStatusValue());
		      }
		  }
		  else
		  {
			  //RP specific
			  if (info.getStatusValue().equals(LinkOutputAndErrorInfo.status.patternNOTAuthorized))
              {
					// Report why the pattern is not authorized: the parents differ, or the sequencing mode is not Advanced
					
					List<INavBus> implementedList = info.getImplementedInstancePath(); 
					// The two instance paths are read here only to name the parents. Every element
					// is cast to INavBusConnection, so a path element that is not a connection
					// fails with ClassCastException.
					List<INavBus> implementingList = info.getImplementingInstance();
					List<INavBusConnection> implementedConnectionList = new ArrayList<INavBusConnection>();
					List<INavBusConnection> implementingConnectionList = new ArrayList<INavBusConnection>();
					for (INavBus nav : implementedList)
					{
					   implementedConnectionList.add((INavBusConnection) nav);
					}
					
					for (INavBus nav : implementingList)
					{
						implementingConnectionList.add((INavBusConnection) nav);
					}
					          
			        // Only the first element of each path is used, as the connection whose "from"
			        // end is the parent. An empty path throws IndexOutOfBoundsException here
			        // instead of producing the 401 below.
			        INavBusObject implementingParent = implementingConnectionList.get(0).getFrom();
			        INavBusObject implementedParent = implementedConnectionList.get(0).getFrom();
			        
			        String implementingPidValue = NavBusUtil.getPIDFromNavBus(implementingParent);
			        String implementedPidValue = NavBusUtil.getPIDFromNavBus(implementedParent);
			        
			        String errorMessage = "";
			        // Equal parent PIDs are taken to mean the cause is the sequencing mode. No
			        // other cause is considered.
			        if(!implementedPidValue.equals(implementingPidValue)) {
			        	errorMessage = "Parent of constraining: "+implementedPidValue+" is not equal to parent of constrained: "+implementingPidValue;
			        }
			        else {
			        	errorMessage = "Sequencing mode should be set to Advanced";
			        }
			        
			        
			        // This sends a 401 whose body is hand-built JSON, for example
			        // {"failed":"patternNOTAuthorized Sequencing mode should be set to Advanced"}.
			        // The message is not escaped, so a PID containing a quote produces invalid
			        // JSON.
			        jakarta.ws.rs.core.Response response = jakarta.ws.rs.core.Response.status(401).entity("{\"failed\":\""+ info.getStatusValue().name().toString() + " " + errorMessage +"\"}").build();
			        throw new WebApplicationException(response);
             }
             else 
			 {
				ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be created");
			 }
      	  }  
      }
      else
      {
          logContext.println("The link creation successeeded");
      }
      // Logged on the success path, and on the failure path only if the throw helpers return.
      logContext.println(" >>Leaving checkLinkOutputAndErrorInfoForLinkCreation");
	}

	/**
	 * check the linkOutputAndErrorInfo status, error status should be succeeded
	 * @param context
	 * @param info
	 * @throws WebApplicationException
	 */
	private static void checkLinkOutputAndErrorInfoForLinkDeletion(WebServiceContext context, LinkOutputAndErrorInfo info) throws WebApplicationException 
	{
	  	// Any non-succeeded status becomes a generic 500. The status value is not included in the
	  	// message.
	  	if(info.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded)
	  	{
			ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be deleted");
	  	}
	}

	/**
      * check the linkOutputAndErrorInfo status, status should be succeeded
      * @param context
      * @param pid
      * @param info
      * @return true if the implement link was deleted
      */
     private static boolean checkLinkOutputAndErrorInfoForImplLinkDeletion(WebServiceContext context, String pid, LinkOutputAndErrorInfo info) 
     {
         // Returns true only on succeeded. noIL is logged and returns false, so a missing link
         // does not fail a bulk deletion.
         boolean bDeleted = false;
         if (info.getStatusValue() == LinkOutputAndErrorInfo.status.noIL)
         {
        	 context.getLogContext().println("Implement link doesn't exist on " + pid + " to delete!");
         }
         else if (info.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded)
         {
             // Every other status throws a 500 whose message names the PID and the status.
             ExceptionUtil.ThrowWebApplicationException(
            		 context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                     "Implement link on " + pid + " cannot be deleted, errStatus returned: " + info.getStatusValue().name().toString()); 
         }
         else
         {
        	 context.getLogContext().println("Implement link on " + pid + " is deleted");
             bDeleted = true;
         }
         return bDeleted;
    }

	
	
	  /**
	 * 1. Delete the link between a manufacturing process pid and its resulting product
	 * 2. Compute data materialization consequence deletion
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteProcessResultingProductInternal( WebServiceContext context,
													                 String pid,
													                 Map<String, Object> resultReport,
		                                                             List<String> ressourcesImpactOnDMCons,
    	                                                             List<String> failedIs) throws Exception
	{      
      // Removes the resulting-product data-materialization connection of pid. On success it
      // appends the removed IDs to both ressourcesImpactOnDMCons and
      // resultReport["deletedConnections"].
      LogContext logContext = context.getLogContext();

      IMBOMDataMaterializationCnxAuthItf dmConn_AuthItf = MBOMDataMaterializationCnxProvider.getMBOMDataMaterializationCnxAuthItf();
     
      //Extract list of deleted connections to update present result report or create new one
	  List<String> mydeletedConnections=new ArrayList<String>();
	  // The "deletedConnections" list is reused when it already exists, so IDs build up across
	  // several calls sharing one report. Otherwise an empty list is added to the report.
	  if (resultReport.containsKey("deletedConnections")) {
	       mydeletedConnections = (List<String>)resultReport.get("deletedConnections");
	  } else { 
	       resultReport.put("deletedConnections", mydeletedConnections);
	  }
	  
      
      // The lookup takes a one-element source list, so the result is read below at [0][0].
      INavBusObject bo = NavBusUtil.getNavBusObjectFromPID(context, pid);
      
      
      // Get DataMaterializationCnx from sourceObject
      List<INavBusObject>  sourceObjects = new ArrayList<INavBusObject>();
      sourceObjects.add(bo);
      // Assumes at least one connection is returned for the first source. If there is none, get(0)
      // throws before any status is checked.
      List<List<INavBusObject>> dmConns = MBOMDataMaterializationCnxProvider.getMBOMDataMaterializationCnxNavItf().getDataMaterializationCnxfromSourceRef(context.getContext(), sourceObjects);
      
      
      // Remove DataMaterializationCnx
      INavBusObject dmCnx = dmConns.get(0).get(0);
      
      LinkOutputAndErrorInfo  errInfo = dmConn_AuthItf.removeDataMaterializationCnx(context.getContext(), dmCnx);
      
      // The "ResultingProduct|" prefix followed by the connection PID is the ID reported as
      // deleted.
      String pidOfDMCnx = "ResultingProduct|" + NavBusUtil.getPIDFromNavBus(dmCnx);

      if (errInfo.getStatusValue() == LinkOutputAndErrorInfo.status.succeeded)
      {
             logContext.println ("Scope link deletion of mfgItem " + pid + " succeeded");
             ressourcesImpactOnDMCons.add(pidOfDMCnx);
             
    	     // The whole caller-supplied list is logged and appended, including any entries the
    	     // caller added before this call.
    	     logListOfILs (context, "\nSuccessfully deleted below implement links of the scope link of Ref: " + pid, ressourcesImpactOnDMCons);
    	     mydeletedConnections.addAll(ressourcesImpactOnDMCons);
    	     
    	     // EIN cleanup on the product runs only after a successful removal.
    	     deleteEINFromProduct(context, pid, bo, resultReport);
             
      }
      else if (errInfo.getStatusValue() == LinkOutputAndErrorInfo.status.noExistingScope)
      {
            // A missing resulting-product link is only logged, and the method returns normally.
            logContext.println ("No Resulting Product link exist on mfgItem " + pid + " to delete!");
      }
      else
      {
           // Check if LinkOutputAndErrorInfo returns a valid "messageFromBL"
           // If so, extract and provide it to client

           if(errInfo != null && errInfo.getStatusValue() == LinkOutputAndErrorInfo.status.notAuthorizedByBL)
           {
		      String strBLMsg = errInfo.getMessageFromBL();
        
  	          logContext.println ("Resulting Product link deletion of mfgItem " + pid + " failed due to Resulting Product link deletion check BL");
  	          logContext.println ("BL error message: " + strBLMsg);
        
  	          // A business-logic rejection passes the BL message on to the client. Any other
  	          // failure uses the "RPLinkDeletionFailed" key.
  	          ExceptionUtil.ThrowWebApplicationExceptionFromBL(context, strBLMsg) ;
      
           }
           else
           {
    	          logContext.println ("Resulting Product link deletion of mfgItem " + pid + " failed with error status: " + errInfo.getStatusValue());
    	          ExceptionUtil.ThrowWebApplicationException(context, "RPLinkDeletionFailed");
           }
      }
     
	}


	
	/**
	 * 1. Delete the link between a manufacturing process pid and its scoped product
	 * 2. Compute update and creates actions
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteProcessProductScopeInternal(WebServiceContext context, String pid, Map<String, Object> resultReport)
                                                               throws Exception
	{
	    // Deletes the full scope (ProductImplementLink) of a process.
	    context.getLogContext().println("Entering RelationAuthUtilLWC.deleteProcessProductScopeInternal for process PID: " + pid);
	    deleteLinkNExtractResultReport(context, pid, RelationAuthBLUtil.Link.ProductImplementLink, resultReport);
	}

	
	
	/**
	 * 1. Delete the link between a manufacturing process pid and its scoped partial product
	 * 2. Compute update and creates actions
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteProcessProductPartialScopeInternal(WebServiceContext context, String pid, Map<String, Object> resultReport)
                                                               throws Exception
	{
	    // Deletes the partial scope (PartialProductImplementLink) of a process.
	    context.getLogContext().println("Entering RelationAuthUtilLWC.deleteProcessProductPartialScopeInternal for process PID: " + pid);
	    deleteLinkNExtractResultReport(context, pid, RelationAuthBLUtil.Link.PartialProductImplementLink, resultReport);
	}
	

	/**
	 * 1. Delete the link between a manufacturing process pid and either its scoped partial product or its implemented product
	 * 2. Compute update and creates actions
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param link						Link type
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteLinkNExtractResultReport(WebServiceContext context, String pid, RelationAuthBLUtil.Link link,
	                                                                                        Map<String, Object> resultReport) throws Exception
	{
	
                                                                                
	   LogContext logContext = context.getLogContext();
	   logContext.println("Entering RelationAuthUtilLWC.deleteLinkNExtractResultReport");
		  
	   // Implement-link occurrence IDs sorted by their impact status. deleted entries go to
	   // ressourcesImpactOnDMCons, all others to failedIs. Only the deleted ones are added to the
	   // report.
	   List<String> ressourcesImpactOnDMCons = new ArrayList<String>();
	   List<String> failedIs = new ArrayList<String>();
		  
	   String strLabel = null;
       ScopeLinkOutputInfo outInfo = null;

       //Extract list of deleted connections to update present result report or create new one
	   List<String> mydeletedConnections=new ArrayList<String>();
	   if (resultReport.containsKey("deletedConnections")) {
		   mydeletedConnections = (List<String>)resultReport.get("deletedConnections");
	   } else { 
		   resultReport.put("deletedConnections", mydeletedConnections);
	   }
	        
	        
       // The product PID must be read before the link is deleted. Once the scope is gone, the
       // product can no longer be found from the process.
       INavBusObject processObj = NavBusUtil.getNavBusObjectFromPID(context, pid);
       
       // Extract PID of associated product from process PID
       String strProductPIDGivenProcess = getProductPIDGivenProcess(context, processObj, link);
	        
       
       // Get IMBOMAuthoringServices
       IMBOMAuthoringServices authItf_MBOM = MBOMServicesProvider.getAuthoringServices();
       
       // Remove either partial scope or scope as per the input param link
       if (link.equals(RelationAuthBLUtil.Link.PartialProductImplementLink))
       {
          // Only PartialProductImplementLink and ProductImplementLink are handled. For any other
          // link, outInfo stays null and the status read below throws NullPointerException.
          outInfo = authItf_MBOM.deletePartialScopeLink(context.getContext(), processObj);
          strLabel = "Partial Scope";
       }
       else if (link.equals(RelationAuthBLUtil.Link.ProductImplementLink))
       {
          outInfo = authItf_MBOM.deleteScopeLink(context.getContext(), processObj);
          strLabel = "Scope";
       }       
       
       // noExistingScope is not an error. It is logged and nothing is added to the report.
       if (outInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.noExistingScope) {
            logContext.println ("No " + strLabel + " link exist on mfgItem " + pid + " to delete!");
        } else if (outInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {
            logContext.println (strLabel + " link deletion of mfgItem " + pid + " succeeded");
            
            //Compute update actions (on link creation/deletion)
            if (RelationAuthBLUtil.hasOpening(context, link, RelationAuthBLUtil.LinkEvent.Delete))
            {
                // Process-level update actions run only when an opening exists for this link and
                // delete event. In that case strProductPIDGivenProcess was also computed, and it
                // may still be null if no product was found.
                RelationAuthBLUtil util = new RelationAuthBLUtil(context, link, RelationAuthBLUtil.LinkEvent.Delete,
                                                                 strProductPIDGivenProcess, 
                                                                 null,
                                                                 pid,  // ProcessObj
                                                                 null);
                // Go to update action computation
                executeUpdateActions(context, util.computeUpdateActions(), resultReport);
            }

            // EIN cleanup runs after the update actions and before the per-occurrence impacts are
            // processed.
            deleteEINFromProduct(context, pid, processObj, resultReport);
            
            List<LinkImpactDiagnosis> impactList=outInfo.getImpactDiagnosisList();  
            for (int ii=0; ii < impactList.size();ii++){
                LinkImpactDiagnosis curImpactDiagnostic=impactList.get(ii);
                LinkImpactDiagnosis.impactStatus status=curImpactDiagnostic.getImpactStatusValue();

                List<INavBus> implementingInstancePathObj=curImpactDiagnostic.getImplementingInstancePath();
                // Only the first element of the implementing path is used. It serves both as part
                // of the occurrence ID and as the process-side parent connection.
                String implementingInstancePath = NavBusUtil.getPIDFromNavBus(implementingInstancePathObj.get(0));
                List<INavBus> implementedInstancePathObj=curImpactDiagnostic.getImplementedInstancePath();
                // A null path element leaves a null slot in the array, which is serialized as a
                // JSON null in the ID.
                String[] implementedInstancesPids = new String[implementedInstancePathObj.size()];
                for(int c=0; c < implementedInstancePathObj.size();c++){
                	if(implementedInstancePathObj.get(c)!=null){
                		implementedInstancesPids[c] = NavBusUtil.getPIDFromNavBus(implementedInstancePathObj.get(c));
                	}
                }
                // Example occurrence ID: with implementing PID A and implemented path [B, C], the
                // ID is ProductImplementLinkOcc|A|["B","C"].
                String pidOfIO = "ProductImplementLinkOcc|" + implementingInstancePath + "|" + JsonUtil.convertToJsonString(Arrays.asList(implementedInstancesPids));
           
                if (status==LinkImpactDiagnosis.impactStatus.deleted) {
                    ressourcesImpactOnDMCons.add(pidOfIO);
                    if(RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete)) {
                        // Compute update actions (on IO link creation/deletion)
                        String mfgItemParentPID = implementingInstancePath;
                        INavBusConnection mfgItemParentConn = NavBusUtil.getNavBusConnectionFromPID(context, mfgItemParentPID);
                        INavBusObject mfgItemParentObj = mfgItemParentConn.getTo();
                        String mfgItemParentTargetPID = NavBusUtil.getPIDFromNavBus(mfgItemParentObj);
                            
                        // The last element of the implemented path is taken as the product-side
                        // parent connection. An empty path throws here.
                        String prodParentPID = implementedInstancesPids[implementedInstancesPids.length - 1];
                        INavBusConnection prodParentConn = NavBusUtil.getNavBusConnectionFromPID(context, prodParentPID);
                        INavBusObject prodParentObj = prodParentConn.getTo();
                        String prodParentTargetPID = NavBusUtil.getPIDFromNavBus(prodParentObj);
                            
                        RelationAuthBLUtil util = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete,
                                prodParentTargetPID, prodParentPID, mfgItemParentTargetPID, mfgItemParentPID);
                            
                        // Go to update action computation
                        executeUpdateActions(context, util.computeUpdateActions(), resultReport);
                    }          
                }
                else {
                    failedIs.add(pidOfIO);
                }
            }
            // The deleted occurrences are logged and reported. The failed ones are only logged and
            // do not make the call fail.
            logListOfILs (context, "\nSuccessfully deleted below implement links of the " + strLabel + " link of Ref: " + pid, ressourcesImpactOnDMCons);
            mydeletedConnections.addAll(ressourcesImpactOnDMCons);
	        logListOfILs (context, "\nFailed to delete below implement links of the " + strLabel + " link of Ref: " + pid, failedIs);
        } else {
               // Check if ScopeLinkOutputInfo returns a valid "messageFromBL"
               // If so, extract and provide it to client
               if(outInfo != null &&
                   outInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.notAuthorizedByBL) {
                       // A business-logic rejection throws with the BL message. Any other status
                       // throws "ScopeLinkDeletionFailed".
                       String strBLMsg = outInfo.getMessageFromBL();
    	               logContext.println (strLabel + " link deletion of mfgItem " + pid + " failed due to Scope link deletion check BL");
    	               logContext.println ("BL error message: " + strBLMsg);
    	               ExceptionUtil.ThrowWebApplicationExceptionFromBL(context, strBLMsg) ;
               }
               else {
    	               logContext.println (strLabel + " link deletion of mfgItem " + pid + " failed with error status: " + outInfo.getErrorStatusValue());
    	               ExceptionUtil.ThrowWebApplicationException(context, "ScopeLinkDeletionFailed");
               }
        }
	}
	
	
	/**
	 * Returns the PID of the first product pointed to by the process's scope or partial scope.
	 * Returns null when no opening exists, the link type is not handled, or nothing was returned.
	 */
	private static String getProductPIDGivenProcess(WebServiceContext context, INavBusObject processObj,
	                                                                RelationAuthBLUtil.Link link) throws Exception
	{
	   LogContext logContext = context.getLogContext();
       logContext.println("Entering RelationAuthUtilLWC.getProductPIDGivenProcess");
    

       
       String strProductPID = null;
       
       // The product PID is only needed for the update actions, which are computed only when an opening exists
       if (RelationAuthBLUtil.hasOpening(context, link, RelationAuthBLUtil.LinkEvent.Delete))
       {
          // Get IMBOMNavigationServices
           
          IMBOMNavigationServices navigationServices = MBOMServicesProvider.getNavigationServices();
          // A one-element list, so only index 0 of each result list is read.
          List<INavBusObject> mfgInstances = Collections.singletonList(processObj);
          
          // This flag array is passed unchanged to the navigation service. Its meaning is defined
          // by that service.
          boolean bLinkStatus[] = {true, false, false};
    
          LinkRelationInformation linkRelationInformation = null;
          if (link.equals(RelationAuthBLUtil.Link.PartialProductImplementLink))
          {
                linkRelationInformation =
                           navigationServices.getPartialScopedReferencesFromList(context.getContext(), mfgInstances, bLinkStatus).get(0);
          }
          else if (link.equals(RelationAuthBLUtil.Link.ProductImplementLink))
          {
               linkRelationInformation =
                           navigationServices.getScopedReferencesFromList(context.getContext(), mfgInstances, bLinkStatus).get(0);
          }
           
          if (linkRelationInformation != null)
          {
              // Assumes at least one pointed object exists. An empty list throws
              // IndexOutOfBoundsException.
              List<INavBusObject> lstProducts= linkRelationInformation.getPointedObjects().get(0);
              INavBusObject product = lstProducts.get(0);    
              strProductPID = NavBusUtil.getPIDFromNavBus(product);
          }
       }
       
       
       if (strProductPID != null)
       {
           // The log text names deleteLinkNExtractResultReport, the only caller shown.
           logContext.println ("RelationAuthUtilLWC.deleteLinkNExtractResultReport for product PID: " + strProductPID);
       }
       else
       {
           logContext.println ("RelationAuthUtilLWC.deleteLinkNExtractResultReport NO product PID found");
       }

       return strProductPID;
	}
	
	
	/**
	 * 1. Bulk deletion of implement links
	 * 2. Potential update actions
	 * @param context					JAVA context
	 * @param constrainedPidList		Objects.PID (PPR)
	 * @param constrainingPidListList	Objects.PID (Occurrence)
	 * @param resultReport				Map to update
	 * @throws Exception
	 */
	public static void deleteProcessProductImplementLinksBulkInternal(WebServiceContext context,
														            	   List<String> constrainedPidList,
														            	   List<List<String>> constrainingPidListList,
														            	   Map<String, Object> resultReport)
										                                   throws Exception
	{
	    // When there is no report, or the report has no "deletedConnections" list, deletions are
	    // not recorded, but update actions still run.
	    List<String> mydeletedConnections=null;
		if (resultReport!=null) {
			if (resultReport.containsKey("deletedConnections")) {
				mydeletedConnections = (List<String>)resultReport.get("deletedConnections");
			}
		}
		// The three lists are matched by index. lstOut[i] is assumed to belong to
		// constrainedPidList[i] and constrainingPidListList[i], so all three must have the same
		// length and order.
		List<INavBusConnection> lstImplLks = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, constrainedPidList);

        IMBOMAuthoringServices authItf_MBOM = MBOMServicesProvider.getAuthoringServices();
		List<LinkOutputAndErrorInfo> lstOut = authItf_MBOM.deleteImplementLinks(context.getContext(), lstImplLks);
		
		for (int ii = 0; ii < lstOut.size(); ii++)
		{
		   String currPid = constrainedPidList.get(ii);
		   List<String> currConstrainingPidList = constrainingPidListList.get(ii);

		   LinkOutputAndErrorInfo outInfo = lstOut.get(ii);
		   // A status other than noIL or succeeded throws, which stops the loop partway through.
		   // Earlier items stay deleted.
		   boolean bDeleted = checkLinkOutputAndErrorInfoForImplLinkDeletion(context, currPid, outInfo);
		   
		   if (bDeleted && mydeletedConnections!=null)
		   {
			    // Builds the same ID format as deleteLinkNExtractResultReport, using the caller's
			    // constraining PIDs, for example ProductImplementLinkOcc|P|["O1","O2"].
			    String occLinkId = "ProductImplementLinkOcc|" + currPid + "|" + JsonUtil.convertToJsonString(Arrays.asList(currConstrainingPidList.toArray()));
			    mydeletedConnections.add(occLinkId);
	       }
		   
		   //Compute update actions (on IO link creation/deletion)
           if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete))
           {
               // Update actions run even when the link was not deleted (noIL). They are skipped
               // only when the lengths below differ.
               List<INavBus> lstImplementedInstance = outInfo.getImplementedInstancePath(); 
               
               int nImplementedInstanceSize = lstImplementedInstance.size();
               String[] implementedInstancesPids = new String[nImplementedInstanceSize];
               for(int c = 0; c < nImplementedInstanceSize ;c++)
               {
                   if(lstImplementedInstance.get(c) != null)
                   {
                        implementedInstancesPids[c] = NavBusUtil.getPIDFromNavBus(lstImplementedInstance.get(c));
                   }
               }

               // Requires the returned implemented path to have as many entries as the caller's
               // constraining list. Otherwise no update action is computed for this item.
               if (currConstrainingPidList.size() == implementedInstancesPids.length)
               {
                   String mfgItemParentPID = currPid;
                   INavBusConnection mfgItemParentConn = NavBusUtil.getNavBusConnectionFromPID(context, mfgItemParentPID);
                   INavBusObject mfgItemParentObj = mfgItemParentConn.getTo();
                   String mfgItemParentTargetPID = NavBusUtil.getPIDFromNavBus(mfgItemParentObj);
                           
                   String prodParentPID = implementedInstancesPids[implementedInstancesPids.length - 1];
                   INavBusConnection prodParentConn = NavBusUtil.getNavBusConnectionFromPID(context, prodParentPID);
                   INavBusObject prodParentObj = prodParentConn.getTo();
                   String prodParentTargetPID = NavBusUtil.getPIDFromNavBus(prodParentObj);
                           
                   RelationAuthBLUtil util = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete,
                           prodParentTargetPID, prodParentPID, mfgItemParentTargetPID, mfgItemParentPID);
                           
                   // Go to update action computation
                   executeUpdateActions(context, util.computeUpdateActions(), resultReport);
               }
           }
		}
	}


	/**
	 * log the list of links
	 * @param context
	 * @param msg
	 * @param list
	 */
    private static void logListOfILs (WebServiceContext context, String msg, List<String> list)
    {
        LogContext logContext = context.getLogContext();

        // An empty list logs nothing, not even the header line. Entries are numbered starting at
        // 1.
        if (!list.isEmpty())
        {
            logContext.println (msg);
            
            for (int ii = 0; ii < list.size(); ii++) 
            {     
                logContext.println ("\t" + (ii+1) + ": " + list.get(ii));
            }
	}
	}
    
	/**
	 * REST entry point. Deletes a link, commits, and returns the JSON result report. Every error
	 * becomes the returned Response instead of being thrown.
	 */
	public static Response deleteLink(WebServiceContext context, String pid)
        {
                context.getLogContext().println("Entering deleteLink (LWC) ...");
                Response response = null;
                String result = null;

                context.getLogContext().println(">>>>> PID: " + pid);

                try
                {
                	Map<String, Object> resultReport=createResultReport(); //Result report which gathers deletions and updates
                	// The report always starts with an empty "deletedConnections" list, so the
                	// helpers above add to it instead of creating it.
                	resultReport.put("deletedConnections", new ArrayList<String>());
                	
                	deleteLinkInternal(context, pid, resultReport);
                	
                	// The commit comes only after deleteLinkInternal returns normally. If anything
                	// throws, the commit is skipped.
                	AuthenticateUtilLWC.commitContext(context);

                	result=JsonUtil.convertToJsonString(resultReport);
                    response = Response.ok(result).build();

                }
                catch (WebApplicationException e)
                {
                    context.getLogContext().println(ExceptionUtil.getStackTrace(e));
                    // A WebApplicationException already carries the status and body meant for the
                    // client, so its response is returned as it is.
                    response = e.getResponse();
                }
                catch (Exception e)
                {
                    response = ExceptionUtil.printException(e, context.getLogContext());
                }
                finally
                {
                    // The session is closed on every path, including after a commit or an
                    // exception.
                    AuthenticateUtilLWC.closeSession(context);
                }

                return response;
         }



}
