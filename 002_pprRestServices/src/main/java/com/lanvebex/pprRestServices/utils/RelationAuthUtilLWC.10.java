package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxAuthItf;
import com.lanvebex.platform.model.mbom.services.MBOMDataMaterializationCnxProvider;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.ext.XLogger;

public class RelationAuthUtilLWC extends RelationAuthUtilBase {
	
	private static void blForProcessImplementLinkOcc(WebServiceContext ctx, List<INavBus> navBusList, List<INavBusConnection> connectionList, Map<String, Object> mapResultReport) throws Exception {
		LogContext logger = ctx.getLogContext();
		// Update actions are computed and run only when a business-logic opening exists for
		// deleting this link. Otherwise the call only logs.
		if (RelationAuthBLUtil.hasOpening(ctx, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete)) {
			logger.println("delete ProcessImplementLinkOcc has Opening");
			// The last element of the navigation path gives the target. When that element is a
			// connection, the object it points to stands in for it.
			INavBus lastBus = navBusList.get(navBusList.size() - 1);
			String strBusPID = NavBusUtil.getPIDFromNavBus(lastBus);
			//a connection is replaced by its target
			String strTargetPID = NavBusUtil.getKindFromPID(ctx, strBusPID) == BaseKind.connection
					? NavBusUtil.getPIDFromNavBus(((INavBusConnection) lastBus).getTo()) : strBusPID;
			// The last connection in the path is the link occurrence being deleted. Its PID and
			// its target are given to the business-logic update.
			INavBusConnection lastConnection = connectionList.get(connectionList.size() - 1);
			String strConnectionPID = NavBusUtil.getPIDFromNavBus(lastConnection);
			String strConnectionTargetPID = NavBusUtil.getPIDFromNavBus(lastConnection.getTo());
			executeUpdateActions(ctx,
					new RelationAuthBLUtil(ctx, RelationAuthBLUtil.Link.ProcessImplementLinkOcc,
					RelationAuthBLUtil.LinkEvent.Delete, strConnectionTargetPID, strConnectionPID.trim(), strTargetPID, strBusPID.trim())
					.computeUpdateActions(), mapResultReport);
		} else {
			logger.println("delete ProcessImplementLinkOcc has NO Opening");
		}
	}
	
	/**
	 * Runs only when the server preference copies the EIN from the product. It clears the part
	 * numbers of strPID and writes "NULL" as the enterprise part number attribute.
	 */
	private static void deleteEINFromProduct(WebServiceContext ctx, String strPID, INavBusObject navBusObj, Map<String, Object> mapResultReport) throws Exception {
		if (ServerPreferences.isCopyEINFromProduct(ctx)) {
			Map attributes = AttributesUtilLWC.getAttributesByINavBus(ctx, navBusObj, null);
			// The attribute map can come wrapped under "attributesValue". It is unwrapped so that
			// the key lookup below works.
			if (attributes.containsKey("attributesValue")) {
				attributes = (Map) attributes.get("attributesValue");
			}
			if (attributes.containsKey("EnterpriseExtension.V_PartNumber")) {
				AttributesUtilLWC.setPartNumbers(ctx, strPID, "");
				attributes.put("EnterpriseExtension.V_PartNumber", "NULL");
				CommonUtils.addOrUpdateInstOrRefAttValues_FromAttMap(ctx, attributes, mapResultReport);
			}
		}
	}

	/**
	 * Converts the JSON input into per-category lists, creates every connection, and commits once
	 * at the end. The result lists connections in input order under "connections".
	 */
	public static Map createConnections(WebServiceContext ctx,LogContext logger,List<Object> jsonConnectionsList) throws Exception,WebApplicationException  {
		logger.println("Entering RelationAuthUtilLWC.createConnections.....");
		logger.println("jsonConnectionsList" + jsonConnectionsList);
		logger.println("number of connections=" + jsonConnectionsList.size());
		
		Map mapReturn=new HashMap();
		
		List publicConnections = new ArrayList();
	
		List connectionsList= new ArrayList();
		
		connectionsList=TypesUtil.inputConnectionListToInternalList(ctx,jsonConnectionsList );
		
		logger.println("createConnectionPlaceholderList returns :connectionsList=" + connectionsList);
		
		createConnectionsFromList(ctx,logger, connectionsList,publicConnections);
		
		logger.println("createConnectionsFromList returns :connectionsList=" + connectionsList);
		
		List publicCnxList=reconstructOrder(ctx,logger,connectionsList,publicConnections);
		
		AuthenticateUtilLWC.commitContext(ctx);
		
		mapReturn.put("connections", publicCnxList);
		
		logger.println("Leaving RelationAuthUtilLWC.createConnections.....");
		return mapReturn;
	}
	
	/**
	 * Turns a creation report into the public connection shape: physicalid, type, attributes, from
	 * and to. The report's attribute and end maps are modified in place, because physicalid, type
	 * and interface are removed from them. A report without "connections" gives an empty list.
	 */
	static private List resultReport2publicMap(WebServiceContext ctx, LogContext logger,Map<String, Object> map,String connectionType) throws Exception {
		logDebug(logger,"Entering RelationAuthUtilLWC.resultReport2publicMap...");
		logDebug(logger,"connectionType=" + connectionType);
		List listConnectionsResponse=new ArrayList();
		
		
		List listInputConnection=null;
		
		if(map.containsKey("connections")){
			listInputConnection=(ArrayList)map.get("connections");
			
			logDebug(logger,"connections.size()=" + listInputConnection.size());
			//loop on all connections
			for(int i=0;i<listInputConnection.size();i++){
				Map connection=(Map)listInputConnection.get(i);
				logDebug(logger,"connection=" + connection);
				Map connectionResponse=new HashMap();
				
				if(connection.containsKey("attributes")) {
					logDebug(logger,"attributesValue found");
					Map attributesMap=(Map)connection.get("attributes");
					if(attributesMap.containsKey("physicalid")) {
						connectionResponse.put("physicalid", attributesMap.get("physicalid"));
						attributesMap.remove("physicalid");
						logDebug(logger,"attributesValue.physicalid removed");

					}
					if(attributesMap.containsKey("type")) {
						
						String strType=(String)attributesMap.get("type");
						
						// Only these four internal types are renamed. Any other type is dropped
						// from the response unless a "PID" key below sets type to connectionType.
						if(strType.contentEquals("MfgProcessAlternate"))connectionResponse.put("type", "Alternate of");
						else if(strType.contentEquals("DELLmiProductionSystemOutputCnxToMBOM"))connectionResponse.put("type", "Output");
						else if(strType.contentEquals("HistorizationLinkRefRef"))connectionResponse.put("type", "Originate from");
						else if(strType.contentEquals("DELMfgResponsibilityCnx"))connectionResponse.put("type", "Manufacturing responsibility");
						
						attributesMap.remove("type");
						logDebug(logger,"attributesValue.type removed");

					}
					
					
					// A TreeMap makes the attribute keys come out sorted.
					Map attributes = new TreeMap(attributesMap);
					
					connectionResponse.put("attributes", attributes);
				}
				// When a "PID" key is present, it overrides the physicalid and type taken from the
				// attributes.
				if(connection.containsKey("PID")) {
					connectionResponse.put("physicalid", connection.get("PID"));
					connectionResponse.put("type", connectionType);
				}
				
				String []tabType=new String[] {"from","to"};
				
				for(String endType:tabType) {
					Map mapEnd=new HashMap();//{"physicalid":"","attributes","complextype"}
					if(connection.containsKey(endType+".PID")) mapEnd.put("physicalid", connection.get(endType+".PID"));
					
					
					if(connection.containsKey(endType+".attributesValue")) {
						Map endMapAtt=(Map)connection.get(endType+".attributesValue");
							// An explicit "<end>.PID" wins over the physicalid found in the end's
							// attributes.
							if(!mapEnd.containsKey("physicalid") && endMapAtt.containsKey("physicalid")) {
								mapEnd.put("physicalid", endMapAtt.get("physicalid"));
								endMapAtt.remove("physicalid");
							}
							String sEndType="";
							if(endMapAtt.containsKey("type")) {
								
								mapEnd.put("type", endMapAtt.get("type") );
								sEndType=(String)endMapAtt.get("type" );

								endMapAtt.remove("type" );
							}
							if(endMapAtt.containsKey("physicalid")) {
								
								endMapAtt.remove("physicalid");
								
							}
							
							if(endMapAtt.containsKey("PPRTYPE")) {
								String sPPRType=(String)endMapAtt.get("PPRTYPE" );
								// For a resource end that is not a product instance, the interface
								// name replaces the type shown for that end.
								if(sPPRType.equals("RESOURCE") && ! TypesUtil.isProductInstanceType(ctx, sEndType)) {
									if(endMapAtt.containsKey("interface")) {
										mapEnd.put("type", (String)endMapAtt.get("interface") );
										String strType=(String)endMapAtt.get("interface");
										
										endMapAtt.remove("interface" );
										
									}

								
								}
								
							}
							
							mapEnd.put("attributes",new TreeMap(endMapAtt));
					}
					connectionResponse.put(endType, mapEnd);
					
					
				}
				
				logDebug(logger,"connectionResponse=" + connectionResponse);
				listConnectionsResponse.add(connectionResponse);
				
			}
			
		}
		
		logDebug(logger,"listConnectionsResponse size=" + listConnectionsResponse.size());
		logDebug(logger,"Leaving RelationAuthUtilLWC.resultReport2publicMap...");
		return listConnectionsResponse;
	}
	
	/**
	 * Rebuilds the public connection list in input order, using the index pairs recorded in each
	 * category of connectionsList. Throws WebApplicationException (500) when a category's indexes
	 * do not match the generated connections.
	 */
	private static List reconstructOrder(WebServiceContext ctx, LogContext logger, List<Object> connectionsList,	List publicConnections) throws  WebApplicationException {
		Response response;
		logger.println("Entering RelationAuthUtilLWC.reconstructOrder   ...");
		List publicCnxList=new ArrayList();
		//init publicCnxList of same size of input=publicConnections
		
		for(int i=0;i<publicConnections.size();i++){
			// Pre-fills one empty map per generated connection so that set() can later write at
			// any index below the size. A position that no category writes stays an empty map.
			publicCnxList.add(new HashMap());	
		}
		
		for(int cntConnectionCategoryInit=0;cntConnectionCategoryInit< connectionsList.size();cntConnectionCategoryInit++) {
			List connectionCategory=(List)connectionsList.get(cntConnectionCategoryInit);
			//0:sourcePIDs, 1:targetPIDs, 2:inputIndexes, 3:outputIndexes
			List inputIndex=(List)connectionCategory.get(2);
			List outputIndex=(List)connectionCategory.get(3);
			if(inputIndex.isEmpty()!=true) {
				for(int cntInputIndex=0;cntInputIndex< inputIndex.size();cntInputIndex++) {
					// A category with input positions but no output positions means its
					// connections were never created. That is reported as a 500 rather than left
					// as an empty map in the result.
					if(outputIndex.isEmpty()) {
						response=Response.status(500).entity("{\"type\": \"Internal Error\",\"message\":\"not all connections were generated\" } ").build();
						throw new WebApplicationException(response);
					}
					// Guards the write position against the size of publicCnxList, but the write
					// goes to inputIndex.get(cntInputIndex), not to cntInputIndex. A category
					// whose input-index count exceeds the number of public connections fails here
					// with a 500 even when every stored index is in range.
					if((cntInputIndex+1)>publicCnxList.size()) {
						response=Response.status(500).entity("{\"type\": \"Internal Error\",\"message\":\"not all connections were generated\" } ").build();
						throw new WebApplicationException(response);
					}
					else {
						// Entry 2 of each category holds the input positions and entry 3 the
						// output positions. The two lists are read pairwise, so entry 3 must be at
						// least as long as entry 2.
						int ininputIndex=(int)inputIndex.get(cntInputIndex);
						int inoutputIndex=(int)outputIndex.get(cntInputIndex);
						// Puts each generated connection back at the position its request had in
						// the input. The rebuilt list therefore follows the caller's order, not
						// the category order that createConnectionsFromList runs in.
						publicCnxList.set(ininputIndex, publicConnections.get(inoutputIndex));
					}
					
				}
				
			}
			
		}
		logger.println("Leaving RelationAuthUtilLWC.reconstructOrder...");
		
		return publicCnxList;
	}
	
	/**
	 * Replaces a capable resource link with one to strResourcePID. A Process source gets a process
	 * link, and any other source gets a primary capable resource link. Errors are returned as a
	 * response, not thrown.
	 */
	public static Response replaceCapableResource(WebServiceContext ctx,
			String strConnectionPID, String strResourcePID){
		
		Response response=null;
		LogContext logger = ctx.getLogContext();
		logger.println("Entering RelationAuthUtilLWC.replaceCapableResource ...");
		
		//check connection PID input
		ExceptionUtil.checkInputPID(ctx,"connectionPID",strConnectionPID);
		
		ExceptionUtil.checkInputPID(ctx,"resourcePID",strResourcePID);
		
		try {
			//retrieve source
			INavBusObject navObjConnection = NavBusUtil.getNavBusObjectFromPID(ctx,strConnectionPID);
			// The source has to be read before the link is deleted, because it is found through
			// the link itself.
			INavBusObject NavObjSource=getSourceFromCapableResourceConnection(ctx, navObjConnection );
	
			
			String strTypeSource=NavBusUtil.getTypeFromNavBus(NavObjSource);
			
			boolean bIsProcess=TypesUtil.isProcessReferenceType(ctx, strTypeSource);
			String stridSource=NavBusUtil.getPIDFromNavBus(NavObjSource);
			
			logger.println("Deleting Connection ID : " + strConnectionPID, XLogger.Level.DEBUG);
			Map mapResultDeletionReport = createResultReport();
		
			
			// The old link is deleted first, and the new one is created in the same transaction
			// with the same report.
			deleteLinkInternal(ctx, strConnectionPID, mapResultDeletionReport);
			
			if (bIsProcess) {
				logger.println("Create connection with Process", XLogger.Level.DEBUG);
				createCapableResourceForProcessInternal(ctx, stridSource, strResourcePID,
						mapResultDeletionReport);
			} else {
				logger.println("Create connection with System", XLogger.Level.DEBUG);
				createPrimaryCapableResourceLinkInternal(ctx, stridSource, strResourcePID,
						mapResultDeletionReport);
			}
			
			//close transaction
			AuthenticateUtilLWC.commitContext(ctx);
			//retrieve new connection id (last one.)
			
			ArrayList lConnections=(ArrayList)mapResultDeletionReport.get("connections");
			// The new link is taken to be the last connection in the report, so that entry has to
			// be appended after any deletion entries.
			Map mapConnection=(Map)lConnections.get(lConnections.size()-1);
			Map attributes=(Map)mapConnection.get("attributesValue");
				
			String strNewConnectionPhysicalId=(String)attributes.get("PID");

			
			
			response = Response.created(ctx.getURI(strNewConnectionPhysicalId)).entity(JsonUtil.convertToJsonString(mapResultDeletionReport)).build();
		
		}catch (Exception ex) {
			ExceptionUtil.printException(ex, logger, "Exception in RelationAuthUtilLWC.replaceCapableResource");
			response = ExceptionUtil.printException(ex,logger);
		}
		
		return response ;
	}

	/**
	 * Takes the second element of the first array returned by getSourceFromLink as the source. A
	 * null or empty result raises a 500.
	 */
	private static INavBusObject getSourceFromCapableResourceConnection(WebServiceContext ctx, INavBusObject connection) throws Exception {
		List inputWrappers = new ArrayList(1);
		inputWrappers.add(connection);

		List outputList = CapableAllocatedProvider
				.getCapableAndAllocatedResourceNavigationItf().getSourceFromLink(ctx.getContext(),inputWrappers);

		if (null == outputList || outputList.isEmpty()) {
			ctx.getLogContext().println("Unable to retrieve source for capable resource link, got " + (null == outputList ? "null" : "empty") + " list");
			ExceptionUtil.ThrowWebApplicationException(ctx, 500, "Unable to retrieve source for capable resource link");
		}
		// Element 1 of the first array is used as the source object.
		INavBus navBus = ((INavBus[]) outputList.get(0))[1];
		return (INavBusObject) navBus;
	}
	
	/**
	 * Call order sets the order of publicConnections. reconstructOrder later restores the input
	 * order from the recorded indexes. The numbers are category indexes as noted on each call, for
	 * example 1 for Process and 5 for Product. A CommonWebException becomes a generic 500.
	 */
	private static void createConnectionsFromList(WebServiceContext ctx, LogContext logger, List<Object> connectionsList,List<Object> publicConnections) throws Exception,WebApplicationException {
		logger.println("Entering RelationAuthUtilLWC.createConnectionsFromList");

		try  {
			//Scope(Process Product)
			createConnectionsGeneric(ctx,logger,"Scope",1,5,connectionsList,publicConnections);
			//Scope(Product Process)
			createConnectionsGeneric(ctx,logger,"Scope",5,1,connectionsList,publicConnections);

			
			//Realizing system(System ==> Process)
			createConnectionsGeneric(ctx,logger,"Realizing System",2,1,connectionsList,publicConnections);
			//Realizing system(Process ==> System)
			createConnectionsGeneric(ctx,logger,"Realizing System",1,2,connectionsList,publicConnections);
			
			//Alternate of
			createConnectionsGeneric(ctx,logger,"Alternate of",1,1,connectionsList,publicConnections);
			
			//Output (System ==> MBOM)
			createConnectionsGeneric(ctx,logger,"Output",2,1,connectionsList,publicConnections);
			
			//Realized Manufactured Item (ProductionSystem ==> MBOM)
			createConnectionsGeneric(ctx,logger,"Realized Manufactured Item",2,1,connectionsList,publicConnections);

			//Originate from (System ==> System)
			createConnectionsGeneric(ctx,logger,"Originate from",2,2,connectionsList,publicConnections);
			//Originate from (Process ==> Process)
			createConnectionsGeneric(ctx,logger,"Originate from",1,1,connectionsList,publicConnections);
			
			//Implement (Operation ==> Process)
			createConnectionsGeneric(ctx,logger,"Implement",3,1,connectionsList,publicConnections);
			//Implement (System ==> Process)
			createConnectionsGeneric(ctx,logger,"Implement",2,1,connectionsList,publicConnections);
			//Implement (Process ==> Product)
			createConnectionsGeneric(ctx,logger,"Implement",1,5,connectionsList,publicConnections);
			
			//Product flow ( Operation ==> Operation)
			createConnectionsGeneric(ctx,logger,"Product Flow",3,3,connectionsList,publicConnections);

			//Product flow ( System ==> System)
			createConnectionsGeneric(ctx,logger,"Product Flow",2,2,connectionsList,publicConnections);

			//Capable Resource Reference( Process ==> ResourceInstance)
			createConnectionsGeneric(ctx,logger,"Capable Resource Reference",1,4,connectionsList,publicConnections);
			//Capable Resource Reference( System ==> ResourceInstance)
			createConnectionsGeneric(ctx,logger,"Capable Resource Reference",2,4,connectionsList,publicConnections);
			//Capable Resource Reference( Operation ==> ResourceInstance)
			createConnectionsGeneric(ctx,logger,"Capable Resource Reference",3,4,connectionsList,publicConnections);
			
			//Manufacturing responsibility (Process ==> Product Instance)
			createConnectionsGeneric(ctx,logger,"Manufacturing responsibility",1,6,connectionsList,publicConnections);
			
			//Manufacturing responsibility (System ==> Product Instance)
			createConnectionsGeneric(ctx,logger,"Manufacturing responsibility",2,6,connectionsList,publicConnections);
			
			//Manufacturing responsibility (Operation ==> Product Instance)
			createConnectionsGeneric(ctx,logger,"Manufacturing responsibility",3,6,connectionsList,publicConnections);
			
			//MBOM Substitute (Process ==> Process)
			createConnectionsGeneric(ctx,logger,"MBOM substitute",1,1,connectionsList,publicConnections);
			
		} 
		catch(CommonWebException cwe){
			ExceptionUtil.printException(cwe, logger,null);
			Response response=Response.status(500).entity("{\"type\": \"Internal Error\",\"message\":\"error in createConnectionsFromList\" } ").build();
			throw new WebApplicationException(response);
		}
		
		logger.println("Leaving RelationAuthUtilLWC.createConnectionsFromList");

		
	}
	
	/**
	 * Creates every connection of one type and category pair, appends the public form of each to
	 * publicConnections, and records its output position for reconstructOrder.
	 */
	private static void createConnectionsGeneric(WebServiceContext ctx, LogContext logger, String strConnectionType,int iInputIndex, int iOutputIndex,List connectionsList,List<Object> publicConnections)  throws Exception ,WebApplicationException   {

		Response response;
		logger.println("Entering RelationAuthUtilLWC.createConnectionsGeneric");
		
		// Maps the connection type and its source and target categories to a slot in
		// connectionsList. An index outside the list is reported to the client as an invalid
		// connection type (500).
		int index = TypesUtil.getIndexToConnectionList(ctx,strConnectionType,iInputIndex,iOutputIndex);

		if(index <= -1 ||  index >=  connectionsList.size() ) {
			response=Response.status(500).entity("{\"type\": \"Generic Error\",\"message\":\"invalid connection type=" + strConnectionType + "\" } ").build();
			throw new WebApplicationException(response);
		}
		List singleConnectionList=(List)connectionsList.get(index);
		//0:sourcePIDs, 1:targetPIDs, 2:inputIndexes, 3:outputIndexes
		
		if(singleConnectionList.isEmpty()) {
			logger.println("Leaving RelationAuthUtilLWC.createConnectionsGeneric");
			return ;
		}
			
		List sourcePIDs=(List)singleConnectionList.get(0);
		
		List targetPIDs=(List)singleConnectionList.get(1);
		
		List intputIndexes=(List)singleConnectionList.get(3);

		if(sourcePIDs.isEmpty()!= true) {
			Map mapReportConnectionCreationElmt = createResultReport();

			// Connection types with a bulk method create all pairs in one call. The other types
			// fall to the per-source loop below. A bulk type whose input and output indexes match
			// no branch creates nothing, and still records positions for its sources.
			if(TypesUtil.hasBulkConnectionMethod(ctx, strConnectionType)){

				if( strConnectionType.equals("Capable Resource Reference")  ) { 
					createPrimaryCapableResourceLinkBulkInternal(ctx,sourcePIDs,targetPIDs,mapReportConnectionCreationElmt);
				}
				else if( (strConnectionType.equals("Alternate of") )	 ) {
					createAlternateProcessBulkInternal(ctx,sourcePIDs,targetPIDs,mapReportConnectionCreationElmt);
				}
				else if( strConnectionType.equals("Product Flow") && iInputIndex==2  && iOutputIndex==2 ) {
					createProductFlowsForSystemsBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
				else if(strConnectionType.equals("Product Flow") && iInputIndex==3 && iOutputIndex==3 ) {
					// Operation product flows are created as time constraints in the same context,
					// with the numeric argument set to 0.
					boolean isSameContext=true;
					createTimeConstraintsForOperationsBulkInternal(ctx, sourcePIDs, targetPIDs,0,isSameContext,mapReportConnectionCreationElmt);
				}
//				"Implement",3,1 ==> Operation to Process
				else if(strConnectionType.equals("Implement") && iInputIndex==3 && iOutputIndex==1 ) {
					createOperationProcessImplementLinksBulkInternal(ctx, sourcePIDs, targetPIDs, null, null, null, null, mapReportConnectionCreationElmt);
				}
//				"Implement",2,1 ==> System to Process
				else if(strConnectionType.equals("Implement") && iInputIndex==2 && iOutputIndex==1 ) {
					createOperationProcessImplementLinksBulkInternal(ctx, sourcePIDs, targetPIDs, null, null, null, null, mapReportConnectionCreationElmt);
				}
//				"Implement",1,5 ==> process to product
				else if(strConnectionType.equals("Implement") && iInputIndex==1 && iOutputIndex==5 ) {
					createProcessProductImplementLinksBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"Manufacturing responsibility",1,6 ==> Process to Product
				else if(strConnectionType.equals("Manufacturing responsibility") && iInputIndex==1 && iOutputIndex==6 ) {
					createMfgResponsibilityForProcessBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"Manufacturing responsibility",2,6 ==> System to Product
				else if(strConnectionType.equals("Manufacturing responsibility") && iInputIndex==2 && iOutputIndex==6 ) {
					createMfgResponsibilityForSystemBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"Manufacturing responsibility",3,6 ==> Operation to Product
				else if(strConnectionType.equals("Manufacturing responsibility") && iInputIndex==3 && iOutputIndex==6 ) {
					createMfgResponsibilityForSystemBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"MBOM substitute",1,1 ==> Process to Process
				else if(strConnectionType.equals("MBOM substitute") && iInputIndex==1 && iOutputIndex==1 ) {
					// Each MBOM substitute source entry is a list, and only its first element (the
					// process id) is passed on.
					List processIds = new ArrayList();
					for (Iterator iterator = sourcePIDs.iterator(); iterator
							.hasNext();) {
						List pidPPR = (List) iterator.next();
						String processId=(String)pidPPR.get(0);
						processIds.add(processId);
					}
					createMBOMSubstituteForProcessBulkInternal(ctx, processIds, targetPIDs, mapReportConnectionCreationElmt);
				}
				
				List connectionList=resultReport2publicMap(ctx, logger, mapReportConnectionCreationElmt,strConnectionType);
								
				//add indexes for output connection list
				for(int cntIntputSource=0;cntIntputSource<sourcePIDs.size();cntIntputSource++) {
					int indexInputCnx=cntIntputSource;
					int indexOutputCnx=publicConnections.size()+indexInputCnx;
					
					// These output positions are stored in entry 3 of the category (named
					// intputIndexes here), and reconstructOrder reads them back.
					intputIndexes.add(indexOutputCnx);
				}
				// The connections are appended only after their positions have been computed,
				// because each position is based on publicConnections.size() before the append.
				publicConnections.addAll(connectionList);
				
			//treat non bulk case
			}
			//call non bulk method.
			else{
				for(int cntIntputSource=0;cntIntputSource<sourcePIDs.size();cntIntputSource++) {
					
					//call the function corresponding to the connection type
					Map mapReportConnectionElmt = createResultReport();
					
					/*
					Scope,1,5  ==> Process to Product by calling createProcessProductScopeInternal
					*/
					if(strConnectionType.equals("Scope")  &&  iInputIndex==1 && iOutputIndex==5 ) {
						String processId=(String)sourcePIDs.get(cntIntputSource);
						createProcessProductScopeInternal(ctx,processId,(String)targetPIDs.get(cntIntputSource),mapReportConnectionElmt);
					}
					/*
					Scope,1,5  ==> Process to System by calling createSystemProcessScopeInternal
					*/
					else if(strConnectionType.equals("Scope")  &&  iInputIndex==1 && iOutputIndex==5 ) {
						String processId=(String)sourcePIDs.get(cntIntputSource);
						createSystemProcessScopeInternal(ctx,processId,(String)targetPIDs.get(cntIntputSource), true,mapReportConnectionElmt);
					}
					/*
					Scope,5,1  ==> Product to Process by calling createProcessProductScopeInternal
					*/
					else if(strConnectionType.equals("Scope")  &&  iInputIndex==5 && iOutputIndex==1 ) {
						String processId=(String)targetPIDs.get(cntIntputSource);
						String productId=(String)sourcePIDs.get(cntIntputSource);
						createProcessProductScopeInternal(ctx,processId,productId,mapReportConnectionElmt);
					}
					
					//Output (System ==> MBOM) call createSystemOutputInternal
					else if(strConnectionType.equals("Output")  ) {
						String systemId=(String)sourcePIDs.get(cntIntputSource);						
						createSystemOutputInternal(ctx, systemId, (String)targetPIDs.get(cntIntputSource), mapReportConnectionElmt);
					}
					
					//Realizing system(System ==> Process) call createSystemProcessScopeInternal
					else if(strConnectionType.equals("Realizing System")  && iInputIndex==2 && iOutputIndex==1 ) {
						String systemId=(String)sourcePIDs.get(cntIntputSource);						
						createSystemProcessScopeInternal(ctx, systemId, (String)targetPIDs.get(cntIntputSource), true,mapReportConnectionElmt);
					}
					
					//Realizing system(Process ==> System) call createSystemProcessScopeInternal
					else if(strConnectionType.equals("Realizing System")  && iInputIndex==1 && iOutputIndex==2 ) {
						String systemId=(String)targetPIDs.get(cntIntputSource);
						String processId=(String)sourcePIDs.get(cntIntputSource);
												
						createSystemProcessScopeInternal(ctx, systemId, processId, true,mapReportConnectionElmt);
					}
					
					//Originate from
					else if(strConnectionType.equals("Originate from")  ) {
						String processIdSource=(String)sourcePIDs.get(cntIntputSource);
						String processIdTarget=(String)targetPIDs.get(cntIntputSource);
						
						createHistorizationLinkInternal(ctx, processIdSource, processIdTarget, mapReportConnectionElmt);
					}
					
					//Realized Manufactured Item (ProductionSystem ==> MBOM)
					else if(strConnectionType.equals("Realized Manufactured Item")  && iInputIndex==2 && iOutputIndex==1 ) {
						String systemId=(String)sourcePIDs.get(cntIntputSource);						
						createSystemProcessScopeInternal(ctx, systemId, (String)targetPIDs.get(cntIntputSource), true,mapReportConnectionElmt);
					}
					


					List connectionList=resultReport2publicMap(ctx, logger, mapReportConnectionElmt,strConnectionType);
					
					// In the non-bulk path each source gets its own report, and the position
					// recorded is the list size before the append. If one report holds several
					// connections, only the first of them is recorded.
					intputIndexes.add(publicConnections.size());
					
					publicConnections.addAll(connectionList);
				}
			}
			
		} 

		logger.println("Leaving RelationAuthUtilLWC.createConnectionsGeneric");
	
	}
	
	/**
	 * The EIN is set on the data materialization link, then the change is committed. A
	 * WebApplicationException returns its own response, and any other exception is converted into
	 * an error response.
	 */
	public static Response updateDataMaterializationLinkUsage(WebServiceContext ctx,LogContext logger,String strRPLink, String strEin) throws WebApplicationException {
		LogContext log = ctx.getLogContext();
		
		log.println("Entering updateDataMaterializationLinkUsage (LWC) ...");
	
		//check connection PID input
 		ExceptionUtil.checkInputPID(ctx,"rpConnectionPID",strRPLink);
		
		
 		try{
 			
 			//set ein on data materialization link
 			IMBOMDataMaterializationCnxAuthItf auth2Obj = MBOMDataMaterializationCnxProvider
					.getMBOMDataMaterializationCnxAuthItf();
			
 			INavBusObject navBusObj =  NavBusUtil.getNavBusObjectFromPID(ctx, strRPLink);
 			
 			boolean b;
 			
 				// setOverload returning false is turned into a 500, and no commit happens in that
 				// case.
 				b=auth2Obj.setOverload(ctx.getContext(), navBusObj, strEin);
 				
 				if(!b) {
 					
 					String strError="updateDataMaterializationLinkUsage  of link "+strRPLink+" Failed due to unable to set EIN";
 					logger.println(strError);
					ExceptionUtil.ThrowWebApplicationException(ctx,500,"The link update cannot be done due to unable to set EIN on link");
 				}
				
			AuthenticateUtilLWC.commitContext(ctx);
			return Response.ok().build();
		
		} catch (WebApplicationException e) {
			ctx.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		}
		catch (Exception e) {
			return ExceptionUtil.printException(e, ctx.getLogContext());
		} finally{
			AuthenticateUtilLWC.closeSession(ctx);
		}
	}

}
