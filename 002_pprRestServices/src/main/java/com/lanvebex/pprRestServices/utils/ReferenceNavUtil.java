/*
 * Provides reference and version navigation helpers. searchDomainObject runs a typed
 * where-expression search across the vaults chosen for that type and returns the hits as JSON. One
 * instance method memoizes instance-to-reference PID lookups in a per-object map. Static methods
 * walk the versioning graph to list major revisions or find the latest one, resolve a
 * type/name/revision triplet to an object ID, and open the reference entity for a PID.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAncestor;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.domain.DomainObject;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * This class contains utilities related to References
 *
 */
public class ReferenceNavUtil 
{
    //temporary cache to store references of instances
    Map<String,String> _mapOfReferenceIDs=null;
    
    /**
     * The map lives as long as this object, so reusing one instance across calls avoids repeated
     * lookups for the same instance PID.
     */
    public ReferenceNavUtil(){
        _mapOfReferenceIDs=new HashMap<String, String>();
    }
    
    public static Response searchDomainObject(WebServiceContext context, String type, String whereExpression, String objectSelectsJSON)
            throws WebApplicationException {

        LogContext logContext = context.getLogContext();
        logContext.println("Entering searchDomainObject ...");
        logContext.println("type: " + type);
        logContext.println("whereExpression: " + whereExpression);
        logContext.println("objectSelects: " + objectSelectsJSON);
        String responseString = null;
        try {
            boolean isPhysicalIDSelectable = false;
            //prepare select
            StringList objectSelects = new StringList();
            // Only String entries of the JSON list become selects; entries of other types are
            // ignored.
            if (objectSelectsJSON != null && !objectSelectsJSON.isEmpty()) {
                List<Object> objectSelectsAsList = (List<Object>) JsonUtil.jsonToList(objectSelectsJSON);
                for (Object object : objectSelectsAsList) {
                    if (object instanceof String) {
                        objectSelects.add((String) object);
                        if (((String) object).equals("physicalid")) {
                            isPhysicalIDSelectable = true;
                        }
                    }
                }
            }
            // physicalid is always selected because the no-select branch needs it to load
            // attributes; for example ["name"] becomes ["name","physicalid"].
            if (!isPhysicalIDSelectable) {
                objectSelects.add("physicalid");
            }
            
            List<String> vaultsForSearch = DicoUtil.getVaultsForSearch(context, type);
            List<Object> mapList = new ArrayList<Object>();
            Map<Object, Object> aResult = null;
            // Hits from every vault are appended to one list, in vault order.
            for (String vault : vaultsForSearch) {
                for (Object object : DomainObject.findObjects(context.getContext(), // context
                        type, // type
                        vault, // vault
                        whereExpression, // where Expression
                        objectSelects)) {// select
                    aResult = (Map<Object, Object>) object;
                    // With explicit selects the raw select map is returned; without them each hit
                    // is reloaded through INavBus and all its attributes are returned instead.
                    if (objectSelectsJSON != null && !objectSelectsJSON.isEmpty()) {
                        mapList.add(aResult);
                    }
                    else
                    {
                        mapList.add(AttributesUtilLWC.getAttributesByINavBus(context,
                                NavBusUtil.getNavBusObjectFromPID(context, aResult.get("physicalid").toString()), null));
                    }
                }
                
            }
            
            responseString = JsonUtil.convertToJsonString(mapList);

        } catch (WebApplicationException e) {
            // A WebApplicationException keeps its own response; any other exception is turned into
            // a response by ExceptionUtil.
            return e.getResponse();
        } catch (Exception e) {
            return ExceptionUtil.printException(e, context.getLogContext());
        } finally {
            // The session is closed on every path, success included, before the method returns.
            AuthenticateUtilLWC.closeSession(context);
        }

        return Response.ok(responseString).build();
    }

    
    public String getRefrencePID(WebServiceContext context, String instPID) throws Exception
    {   
        String referencePID="";
       
        // Whatever NavBusUtil returned is cached, so a later call for the same PID returns it
        // without a lookup.
        if(_mapOfReferenceIDs.containsKey(instPID)){
            referencePID=_mapOfReferenceIDs.get(instPID);
        }
        else{
            referencePID=NavBusUtil.getRefIDFromPID(context, instPID);
            _mapOfReferenceIDs.put(instPID, referencePID);
        }
        
        return referencePID;
     }


	/**
	 * return a list of physical IDs of the major revisions
	 */
	public static List<String> getMajorRevisionIDs(WebServiceContext context, String rootPhysicalID) throws Exception {
		List<String> majorRevs = new ArrayList<String>();
		IVersioningServices versioningItf = VersioningFactory.getVersioningServices();

		// get graph of all linked versions
		List<ENOVersioningVersion> theGraph = versioningItf.getGraph(context.getContext(), rootPhysicalID);
		List<ENOVersioningVersion> theLinearVersion = new ArrayList<ENOVersioningVersion>();
		// filter out linear version graph
		if (!theGraph.isEmpty()) {
			// Keeps versions with no primary ancestor list and versions whose first primary
			// ancestor is an evolution link, preserving graph order.
			for (ENOVersioningVersion theVersion : theGraph) {
				List<ENOVersioningAncestor> thePrimaryAncestor = theVersion.getPrimaryVersionGraph();
				
				// Version object itself
				if(thePrimaryAncestor == null) {
					theLinearVersion.add(theVersion);
					continue;
				}
				
				// Only the first primary ancestor decides; later entries are not examined.
				if (thePrimaryAncestor.get(0).getType() == ENOVersioningSemanticRelationType.EVOLUTION) {
					theLinearVersion.add(theVersion);
				}
			}
		}

		// get physical ID of linear version
        if (!theLinearVersion.isEmpty()) {
            for (ENOVersioningVersion theVer : theLinearVersion) {
                majorRevs.add(theVer.getPhysicalId());
            }
        }
		
		return majorRevs;
	}
	
	/**
	 * get major revisions of PPR data
	 */
	public static List<Object> getMajorRevisions(WebServiceContext context, String rootPhysicalID) throws Exception {
		List<Object> majorRevs = new ArrayList<Object>();
		
		//get nav objects of all major versions of PPR data
		List<INavBus> majorRevObjs = (List<INavBus>) (List) NavBusUtil.getListOfNavBusObjectsFromPIDs(context, getMajorRevisionIDs(context, rootPhysicalID));
		
		//get attributes of all major version objects via API
		List<Object> objectsAttrValues = AttributesUtilLWC.getAttributesByINavBus_bulk(context, majorRevObjs, null);
		
		//format output 
        if (!objectsAttrValues.isEmpty()) {
            // Each bulk entry contributes only its "attributesValue" entry, so the output holds
            // one attribute map per revision in bulk-result order.
            for (int i = 0; i < objectsAttrValues.size(); i ++) {
                Map objAttrMap= (Map) objectsAttrValues.get(i);
                majorRevs.add(objAttrMap.get("attributesValue"));
            }
        }
		return majorRevs;
	}
	
	
	/**
	 * Get the latest linear version of the input revision
	 */
	public static String getLatestMajorRevision (WebServiceContext context, String rootPhysicalID) throws Exception {
        IVersioningServices versioningItf = VersioningFactory.getVersioningServices();

        // create the request object including the root object physical ID and evolution seeking direction
        IRequestLastVersion theRequest = versioningItf.newRequestLastVersion(rootPhysicalID);
        // The request is placed in a map keyed by the root ID because getLastVersions takes a map
        // and fills candidate IDs into the same request object read below.
        Map<String, IRequestLastVersion> mapOfRequest = new HashMap<String, IRequestLastVersion>();
        mapOfRequest.put(rootPhysicalID, theRequest);
        // The mask limits the search to evolution links.
        int seekingDirection = ENOVersioningSemanticRelationType
                .InitSemanticIntentMask(ENOVersioningSemanticRelationType.EVOLUTION);
        versioningItf.getLastVersions(context.getContext(), seekingDirection, mapOfRequest);

        Set<String> setOfVersions = theRequest.getCandidateVersionIds();
        String latestVersion = null;
        // The last ID iterated is returned; with one candidate that is the candidate, and with
        // none the result is null.
        for (String theVersionID : setOfVersions) {
            latestVersion = theVersionID;
        }
        
        return latestVersion;
    } 



	public static String getItemFromTNR(WebServiceContext context,LogContext _logContext,Map triplet) throws Exception {
		String pid = null;
		_logContext.println("entering getItemFromTNR");
		try {
			Context ctx = context.getContext();

			String name="";
			String type="";
			String revision="";
			String groupId = "*";

			if (triplet.containsKey("name")) {
				name = (String) triplet.get("name");
			}

			if (triplet.containsKey("type")) {
				type = (String) triplet.get("type");
			}

			if (triplet.containsKey("revision")) {
				revision = (String) triplet.get("revision");
			}
			// If any of the three parts is missing or empty, null is returned without a database
			// lookup.
			if(name.equals("")||type.equals("")||revision.equals("")) {
				//nothing to search for when a part of the triplet is missing
			} else {

				BusinessObject  bo = null;
				// The fourth argument is the wildcard "*", so the lookup is not limited to one
				// value of that field.
				bo = new BusinessObject(type, name, revision, groupId);
				if (bo.exists(ctx)) {
					pid = bo.getObjectId(ctx);
				}
				else {
					_logContext.println("to DO does not exist name:"+name);
				}
			}  
		} catch (Exception ex) {
			// Failures, including a null value stored under one of the three keys, are logged and
			// give a null result instead of propagating.
			_logContext.println("exception in ReferenceAuthUtil.getItemFromTriple="+ex.getMessage());
		}
		_logContext.println("leaving getItemFromTriple  pid="+pid);
		return pid;
	}

	
	public static String getItemFromTNR(WebServiceContext context,LogContext _logContext,String type, String name, String revision) throws Exception {
		// All three keys are always put, so a null argument reaches the map version as a null
		// value and ends in its logged-failure path.
		Map triplet = new HashMap();
		triplet.put("type", type);
		triplet.put("name", name);
		triplet.put("revision", revision);
		return getItemFromTNR(context,_logContext,triplet);
	}

	/**
	 * The reference entity of a PID (or PLMID).
	 */
	public com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity getRefrenceEntityFromPID(WebServiceContext context, String refPID) throws Exception
	{
		// The PID is converted to a PLMID with the context's session before the entity is opened;
		// the cast requires the opened entity to be a reference entity.
		return (com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity) EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(context.getSession(), refPID));
	}

}
