package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.ext.XLogger;

/**
 * Expands the object addressed by a PID in its own thread and collects
 * its instances, references, connections and documents.
 */
public class CallableExpand implements Callable<Map<String, Object>>{
	
	/**
	 * One instance serves one expand of one PID and is meant to be submitted once to an executor.
	 */
	private String iPID = null;
	private WebServiceContext webServiceContext = null;
	private int iExpandLevel = -1;
	private boolean iOrdered = false;
	private boolean iFetchInverseRelations = false;
	private List<String> iGridIds = new ArrayList<String>();
	private String iCfgFilter = null;
	private boolean iIncludeXcadDrawings = false;
	private LogContext _logContext = null;

	/**
	 * Instantiates a new callable expand.
	 *
	 * @param iWS the context
	 * @param iPID the PID of the object
	 * @param iExpandOptionsMap the expand options
	 */
	public CallableExpand(WebServiceContext iWS, String iPID, Map<String, Object> iExpandOptionsMap)
	{
		this.webServiceContext = iWS;
		this.iPID = iPID;
		//reuse the log context of the calling web service
		this._logContext = iWS.getLogContext();

		//get flags for expand optimization
		if(null != iExpandOptionsMap)
		{
			// Each option is read only when present, so missing keys keep the field defaults
			// (level -1, no ordering, no filter, empty grid list). A present key whose value has
			// the wrong type or is null fails here with a cast exception.
			if(iExpandOptionsMap.containsKey("expandLevel"))
				iExpandLevel = (int) iExpandOptionsMap.get("expandLevel");
			if(iExpandOptionsMap.containsKey("ordered"))
				iOrdered = (boolean) iExpandOptionsMap.get("ordered");
			if(iExpandOptionsMap.containsKey("fetchInverseRelations"))
				iFetchInverseRelations = (boolean) iExpandOptionsMap.get("fetchInverseRelations");
			if(iExpandOptionsMap.containsKey("gridIDs"))
				iGridIds = (List<String>) iExpandOptionsMap.get("gridIDs");
			if(iExpandOptionsMap.containsKey("cfgFilter"))
				iCfgFilter = (String) iExpandOptionsMap.get("cfgFilter");
			if(iExpandOptionsMap.containsKey("includeXcadDrawings"))
				iIncludeXcadDrawings =(boolean) iExpandOptionsMap.get("includeXcadDrawings");
		}
	}

	@Override
	public Map<String, Object> call() throws Exception {
		
		// Set only when the caller's context carries the representation flag.
		boolean propagatedWithRepresentation;
		//init returned result
		Map<String, Object> returnedResult = new HashMap<String, Object>();
		//create a dedicated context for this thread
		WebServiceContext threadContext = new WebServiceContext(webServiceContext, iPID, Thread.currentThread().getId(), true);

		//transfert flag for propagation with or without representation
		if(webServiceContext.customDataContainsKey("Expand_PRD_With_Representations"))
		{
			// The flag is copied only when the caller set it; otherwise the thread context keeps
			// its own default.
			propagatedWithRepresentation = (boolean) webServiceContext.getCustomData("Expand_PRD_With_Representations");
			threadContext.setCustomData("Expand_PRD_With_Representations",propagatedWithRepresentation);
		}
		
		// The connection and document containers go into the result first; the connection step
		// below fills them.
		try {
						
			//init lists for connections and documents
			List<Object> listOfConnections = new ArrayList<Object>();
			returnedResult.put("connections", listOfConnections);
			Map<String,Object> documents = new HashMap<String,Object>();
			returnedResult.put("documents", documents);
			
			//init list for expanded childs (parent is the the object addressed by PID) 
			List<Object> listOfChilds =null;
			
			// Level 0 skips the descendant query and returns only the PID object's own attributes,
			// still wrapped in a one-element list so the connection step below gets the same shape
			// as for a real expand.
			if(iExpandLevel == 0)
			{
				//level 0: only the attributes of the object addressed by PID
				INavBus parent = NavBusUtil.getNavBusFromPID(threadContext,iPID);
				listOfChilds = new ArrayList<Object>();
				Map<String,Object> refAndAttributes = AttributesUtilLWC.getAttributesByINavBus(threadContext,parent, null);
				listOfChilds.add(refAndAttributes);
			}
			else
			{
				_logContext.println("getDescendantsInternal - Before", XLogger.Level.DEBUG);
				
				//fill the options needed for expand: ordering and configuration
				InstanceNavUtilLWC.AttributeExpandOptions expandOptions = new InstanceNavUtilLWC.AttributeExpandOptions();
				// Reference attributes are always asked for, because the connection lookup below
				// works from the returned child entries.
				expandOptions.includeRefsAttrs = true;
				expandOptions.ordered = iOrdered;
				expandOptions.configFilter = iCfgFilter;
				expandOptions.includeXcadDrawings = iIncludeXcadDrawings;

				//compute the expand down to the requested level
				listOfChilds = InstanceNavUtilLWC.getDescendantsInternal(threadContext, iPID, iExpandLevel, expandOptions);
				
				_logContext.println("getDescendantsInternal - After", XLogger.Level.DEBUG);
			}
			//import child list in returned result
			returnedResult.put("instancesAndReferences",listOfChilds);
			
			//get all documents and connections for child list
			RelationNavUtilLWC.getConnectionsAndDocuments(threadContext, listOfChilds, iGridIds, iFetchInverseRelations,listOfConnections,documents);
					
		} catch (Exception e) {
			// Exceptions are logged and passed on, so the caller sees the failure rather than a
			// partial map.
			ExceptionUtil.printException(e, threadContext.getLogContext());
			throw e;
		}
		finally
		{
			// The thread context opens its own session, so it is closed here on every path,
			// success or failure.
			AuthenticateUtil.closeSession(threadContext);
		}

		return returnedResult;
	}
}
