package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointNavProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessResponsibilityAuthAndNavItf;
import com.lanvebex.vplm.ProcessManagementItf.services.ProcessServicesProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessInterface;
import matrix.db.Relationship;

/**
 * Static helpers that turn navigation results (links, scopes, usage points) into maps appended to
 * a JSON response list; each map carries "from"/"to"-prefixed attribute blocks and either "PID" or
 * "physicalid".
 */
public class RelationNavUtilLWC {
	
	/**
	 * Appends one map per non-null responsibility connection found for the given sources; sources
	 * with no connections add nothing.
	 */
	private static void fillMfgResponsibilityConnsInfoForSystemOrOperation(WebServiceContext ctx, List<INavBusObject> listPPIDs, List<Object> fillArray) throws Exception, CommonWebException {
		IProcessResponsibilityAuthAndNavItf responsibilityAuthAndNavService = ProcessServicesProvider.getProcessResponsibilityInterface();
		
		// The result is read by the index of listPPIDs, so it must hold one entry per source, in
		// the same order.
		List<List<INavBusObject>> vplmResponsibilityCnx = responsibilityAuthAndNavService.getResponsibilityCnxsFromSources(ctx.getContext(), listPPIDs);
		
		// For each responsibility connection, keep the connection and the source it was retrieved from (=ref input to this method)

		List<INavBusObject> listResponsibilityCnxs = new ArrayList<INavBusObject>();
		// Kept in step with listResponsibilityCnxs: entry k is the source that connection k came
		// from, so one source repeats once per connection it owns.
		List<INavBusObject> listResources = new ArrayList<INavBusObject>();

		for (int i =0 ; i < listPPIDs.size() ; i++)
		{
			List<INavBusObject>responsibilitieCnx = vplmResponsibilityCnx.get(i);   // Take responsibility cnxs for the current system/operation
			if (responsibilitieCnx != null)
			{
				for (INavBusObject singleResponsibilityCnx : responsibilitieCnx)
				{
					listResponsibilityCnxs.add(singleResponsibilityCnx);
					listResources.add(listPPIDs.get(i));
				}
			}
		}

		if (listResponsibilityCnxs.size() > 0)
		{
			// The bulk attribute read, the target lookup below and listResources are all read by
			// the same index i, so they must stay the same length and order as
			// listResponsibilityCnxs.
			List<Map<String, Object>> listAllRespCnxInfo = AttributesUtilLWC.getAttributesByINavBus_bulk(ctx, listResponsibilityCnxs, null);

			// Flags passed to the target lookup: filter out authorization violations, do not limit
			// to reserved objects.
			boolean[] mofBooleans = new boolean[2];
			mofBooleans[0] = true;  // needToFilterOutAuthorizationViolation;
			mofBooleans[1] = false; // needToFilterOnlyReservedObjects
			
			List<LinkRelationInformation> listResponsibilityCnxsTargets = responsibilityAuthAndNavService.getTargetsFromResponsibilityCnxs(ctx.getContext(), listResponsibilityCnxs, mofBooleans);
			
			for (int i = 0 ; i < listResponsibilityCnxs.size() ; i++)
			{
				// Only the first pointed object of the first group is used as the "to" side of
				// each connection.
				INavBusObject vplmResponsibilityCnxi = listResponsibilityCnxs.get(i);
				if (vplmResponsibilityCnxi != null)
				{
					Map<String, Object> mapOfRespCnxAttr = listAllRespCnxInfo.get(i);
					mapOfRespCnxAttr.putAll(AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, listResources.get(i), "from"));
					//Target
					mapOfRespCnxAttr.putAll(AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, listResponsibilityCnxsTargets.get(i).getPointedObjects().get(0).get(0), "to"));
					// PID of the responsibility connection
					String strPID = NavBusUtil.getPIDFromNavBus(vplmResponsibilityCnxi);
					// Without the "publicRESTservice" custom data the identifier key is "PID";
					// with it set the key becomes "physicalid". The same switch is used throughout
					// this class.
					if(((String)ctx.getCustomData("publicRESTservice"))==null) {
						mapOfRespCnxAttr.put("PID",  strPID);
					}else {
						mapOfRespCnxAttr.put("physicalid",  strPID);
					}
					fillArray.add(mapOfRespCnxAttr);

				}
			}
		}
	
	}

	/**
	 * For each header operation with at least one partial scope link, adds one entry per partially
	 * scoped reference, using a built link identifier rather than a stored link.
	 */
	private static void fillPartialScopeLinkForHeaderOperation(WebServiceContext ctx, List<INavBusObject> headerOperationsNCCCSet, List<Object> finalJsonResponse) throws CommonWebException, Exception {
		// 1) Check if this operation has partial scope reference set or not.
		boolean[] needsScopeLinkBooleans = new boolean[4];
		// Only the second flag is set; the call reads the array by position, so the order matters.
		needsScopeLinkBooleans[0] = false;
		needsScopeLinkBooleans[1] = true;
		needsScopeLinkBooleans[2] = false;
		needsScopeLinkBooleans[3] = false;
		List<LinkRelationInformation> subInformation = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf().getPartialScopedFromListOfReferences(ctx.getContext(), headerOperationsNCCCSet, needsScopeLinkBooleans);

		// 2 ) Now, we know if this operation has partial ref set or not. 
		for (int i = 0; i < headerOperationsNCCCSet.size(); i++)
		{
			INavBus headerOperationsNCCC = headerOperationsNCCCSet.get(i);
			// subInformation is read by index, so it must align with headerOperationsNCCCSet; a
			// null entry means there is nothing to expose for that operation.
			LinkRelationInformation subScopeLinkInfo = subInformation.get(i);

			// If the operation has sub scope link(s), expose them as a partial scope reference set
			List listOfPartialRefConfigured = new ArrayList<INavBus>();
			if(subScopeLinkInfo!=null) {
				listOfPartialRefConfigured = NavBusUtil.getLinkedObjects(subScopeLinkInfo);
			}
			if(!listOfPartialRefConfigured.isEmpty()) {
				String strNameLinkToRetrieve = "PartialProcessImplementLink";
				boolean bFromSide = true;

				// bFromSide is true, so the operation is the "from" end and the built identifier
				// reads "PartialProcessImplementLink|<operation PID>|<reference PID>".
				RelationNavUtilLWC.fillArrayConnsForRefLinks_WithFakeLinkID(ctx, finalJsonResponse, bFromSide, headerOperationsNCCC, strNameLinkToRetrieve,listOfPartialRefConfigured);
			}
		}
	}
	
	/**
	 * Adds a "usagePoint" entry to maps already in output. output.get(i) is matched to scope i, so
	 * output must already hold one map per scope in the same order, starting at index 0.
	 */
	private static void fillUsagePointsForScope(WebServiceContext ctx, List<Object> output, List<INavBusObject> listScope) throws CommonWebException, Exception
	{
		// A null or empty scope list leaves output untouched.
		if(listScope == null || listScope.isEmpty()) return;
		boolean[] mofBooleans = new boolean[2];
		// Unlike the responsibility lookup, no authorization filtering is asked for here.
		mofBooleans [0] = false; //needToFilterOutAuthorizationViolation;
		mofBooleans [1] = false; //needToFilterOnlyReservedObjects
		List<List<UsagePointLinkInfo>> result = ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().getUsagePointTargets(ctx.getContext(), listScope, mofBooleans);
		if( (result != null) && (!result.isEmpty()) ) 
		{
			for(int i=0; i<result.size();i++)
			{
				List listOfUsagePoints = new ArrayList<>();
				// The map is changed in place; the set call further down writes back the same
				// object.
				Map<String, Object> mapOfScopes = (Map<String, Object>) output.get(i);
				
				List<UsagePointLinkInfo> listForOneScope = result.get(i);
				// Link infos with no pointed objects are skipped; if all are skipped, no
				// "usagePoint" key is added.
				for (Iterator iterator = listForOneScope.iterator(); iterator.hasNext();)
				{
					UsagePointLinkInfo itfs = (UsagePointLinkInfo) iterator.next();
					if( itfs.getPointedObjects()!=null) {
						listOfUsagePoints.add(itfs.getPointedObjects());
					}
				}
				if(!listOfUsagePoints.isEmpty()) {
					// Result is a list of PID lists, one inner list per link info that had pointed
					// objects.
					List<List<String>> listOfUsagePointPID = NavBusUtil.getPIDsFromListOfListOfNavBus(listOfUsagePoints); 
					if(listOfUsagePointPID!=null && !listOfUsagePointPID.isEmpty()) {
						mapOfScopes.put("usagePoint", listOfUsagePointPID);
						output.set(i, mapOfScopes);
					}
				}
			}
		}
	}
	
	/**
	 * Same as the scope variant but for one implement link: only the first result entry is read,
	 * and mapLinkAttr gets "usagePoint" only when at least one PID list is found.
	 */
	private static void fillUsagePointsForImplementLink(WebServiceContext ctx, INavBusObject implLinkNav, Map<String, Object> mapLinkAttr) throws CommonWebException, Exception
	{
		List<INavBusObject> listOfImplLinkAdapter = Arrays.asList(implLinkNav);
		 
		List<List<UsagePointLinkInfo>> result = ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().getUsagePointsFromImplementLinks(ctx.getContext(), listOfImplLinkAdapter);
		if( (result != null) && (!result.isEmpty()) ) 
		{
			List<UsagePointLinkInfo> listOfUsagePointsForLink = result.get(0) ;
			List listOfUsagePoints = new ArrayList<>();

			for (Iterator iterator = listOfUsagePointsForLink.iterator(); iterator.hasNext();)
			{
				UsagePointLinkInfo itfs = (UsagePointLinkInfo) iterator.next();
				if( itfs.getPointedObjects()!=null) {
					listOfUsagePoints.add(itfs.getPointedObjects());
				}
			}
			if(!listOfUsagePoints.isEmpty()) {
				List<List<String>> listOfUsagePointPID = NavBusUtil.getPIDsFromListOfListOfNavBus(listOfUsagePoints); 
				if(listOfUsagePointPID!=null && !listOfUsagePointPID.isEmpty()) {
					mapLinkAttr.put("usagePoint", listOfUsagePointPID);
				}
			}
		}
	}
    
	/**
	 * Like fillArrayConnsForRefLinks_WithFakeLinkID, but the "to" block is built from all public
	 * attributes of each target and labelled "Hardware Build", with "PLM_ExternalID" taken from
	 * its "name" attribute.
	 */
	private static void fillArrayConnsForRefLinks_WithLinkAtts_V2_BuildLink(WebServiceContext ctx, List<Object> finalJsonResponse, boolean bFromSide, INavBus refNavBus, 
			String strNameLinkToRetrieve, List<INavBus> otherNavBusSet) throws Exception {

		// A null reference, or a null or empty target list, adds nothing; so does a missing
		// attribute-access service.
		if ((refNavBus != null && otherNavBusSet != null && otherNavBusSet.size() > 0)) {
			IAttributesAccess attrAccessService = BrowseServicesProvider.getAttributesAccessServices();
			if(attrAccessService == null){
				return;
			}
			String strSide = "";
			String strOtherSide = "";
			String strFromPID = "";
			String strToPID = "";
			String strPIDtmp = "";

			if (bFromSide) {
				strSide = "from";
				strOtherSide = "to";
				strFromPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			} else {
				strSide = "to";
				strOtherSide = "from";
				//remove _inverse
				strNameLinkToRetrieve = strNameLinkToRetrieve.replace("_inverse", "");
				strToPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			}
			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide);
			for (INavBus currentRecordINavBus : otherNavBusSet) {
				Map<String,Object> res= new HashMap<>();
				Map<IPLMDictionaryPublicAttributeItf, Object> mapOfBuildAttributes = attrAccessService.getAllNavBusPublicAttributes(ctx.getContext(),
						currentRecordINavBus);
				// Whatever bFromSide is, "from.PID" is always the reference and "to.PID" the
				// current target.
				res.put("from" + ".PID", NavBusUtil.getPIDFromNavBus(refNavBus));
				res.put("to" + ".PID", NavBusUtil.getPIDFromNavBus(currentRecordINavBus));
				String B_recordTitle = "";
				// now build the target part
				Map<String, Object> mapOfBuildFormatedAttributes = new HashMap<String, Object>();
				for (Map.Entry<IPLMDictionaryPublicAttributeItf, Object> entry : mapOfBuildAttributes.entrySet() )
				{
					IPLMDictionaryPublicAttributeItf iattr = (IPLMDictionaryPublicAttributeItf)entry.getKey();
					String fullName = iattr.getFullName(ctx.getContext());
					Object value = entry.getValue();
					mapOfBuildFormatedAttributes.put(fullName, value);
					// If there is no "name" attribute, PLM_ExternalID stays an empty string.
					if (fullName.equals("name")) B_recordTitle = value.toString();
				}
				mapOfBuildFormatedAttributes.put("type", "Hardware Build");
				mapOfBuildFormatedAttributes.put("PID", NavBusUtil.getPIDFromNavBus(currentRecordINavBus));
				mapOfBuildFormatedAttributes.put("PLM_ExternalID", B_recordTitle);
				
				res.put("to.attributesValue", mapOfBuildFormatedAttributes);
				// attributes of the reference side
				res.putAll(retrieveNodeInformation);
				if (bFromSide) {
					strToPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				} else {
					strFromPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				}
				// Built identifier of the form "<link>|<fromPID>|<toPID>"; each part was set on
				// the side chosen by bFromSide.
				strPIDtmp = strNameLinkToRetrieve + "|" + strFromPID + "|" + strToPID;
				if(((String)ctx.getCustomData("publicRESTservice")) == null)
					res.put("PID", strPIDtmp);
				else{
					res.put("physicalid", strPIDtmp);
					// Only the public service, and only for "ProcessImplementLink", gets a
					// top-level "type" label that depends on the direction.
					if(strNameLinkToRetrieve.equals("ProcessImplementLink")) {
						if(bFromSide)
							res.put("type", "Realized Manufactured Item");
						else
							res.put("type", "Realizing System");
					}
				}
				finalJsonResponse.add(res);
			}
		}
	}

	/**
	 * Pairs linkBusSet.get(i) with otherNavBusSet.get(i); otherNavBusSet must be at least as long
	 * as linkBusSet. Pairs with a null other object are skipped.
	 */
	private static void fillArrayConnsForRefLinks_WithLinkAtts_V2(WebServiceContext ctx, List<Object> finalJsonResponse,
			boolean bFromSide, INavBus refNavBus, List<INavBus> linkBusSet, List<INavBus> otherNavBusSet) throws Exception {
		LogContext logger = ctx.getLogContext();
		if ((refNavBus != null && linkBusSet != null && linkBusSet.size() > 0) && otherNavBusSet != null && otherNavBusSet.size() > 0) {
			String strSide = "";
			String strOtherSide = "";

			if (bFromSide) {
				strSide = "from";
				strOtherSide = "to";
			} else {
				strSide = "to";
				strOtherSide = "from";
			}
			Boolean isPublicRESTserv = false;
			if(((String)ctx.getCustomData("publicRESTservice"))!=null)
				isPublicRESTserv = true;

			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide);
			
			for (int i = 0; i < linkBusSet.size(); i++) {
				INavBus currentRecordINavBus = otherNavBusSet.get(i);
				if(currentRecordINavBus!=null) {
					INavBus currentLinkINavBus = linkBusSet.get(i);
					Map<String, Object> res = AttributesUtilLWC.getAttributesByINavBus(ctx, currentLinkINavBus, null);
					logger.printMapOnDebugLevelWithValue("Debug : connectionAttributes = {}", res);
					// specific case for LBD : map the kind information to the type attribute
					HashMap mapOfAttr = (HashMap) res.get("attributesValue");
					if(mapOfAttr!=null) {
						logger.printMapOnDebugLevelWithValue("Debug : mapOfAttr = {}", mapOfAttr);
						// Links of this type get a "kind" attribute from their business
						// interfaces; if there are several non-empty ones, the last one read wins.
						if(mapOfAttr.get("type").equals("DELLmiExecTimeConstraintRelation")) {
							Relationship rel = new Relationship(((IOxIdentifiable) currentLinkINavBus).getOxid().getPhysicalid());
							for(Iterator it = rel.getBusinessInterfaces(ctx.getContext()).iterator();it.hasNext();) {
								BusinessInterface busItf = (BusinessInterface) it.next();
								String strItf = busItf.getName();
								logger.printlnDebug("Debug : strItf = " + strItf);
								if(strItf!=null && !strItf.equals(""))
									mapOfAttr.put("kind", strItf);
							}
						}
					}
					Map<String, Object> retrieveMasterInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, currentRecordINavBus, strOtherSide);

					// For the public service only the reference's attributesValue map is copied
					// into res, so later changes to one result do not reach the others or the
					// shared reference map.
					if(isPublicRESTserv) {
						Map<String, Object> origAttVal = (Map<String, Object>) retrieveNodeInformation.get(strSide + ".attributesValue");
						HashMap<String,Object> cloneAttVal = new HashMap<String,Object>(origAttVal);
						res.put(strSide + ".attributesValue", cloneAttVal);
					} else res.putAll(retrieveNodeInformation);
					res.putAll(retrieveMasterInformation);
					finalJsonResponse.add(res);
				}	
			}
		}
	}
	
	/**
	 * Same as the V2 variant without the special "kind" handling for time-constraint links.
	 */
	private static void fillArrayConnsForRefLinks_WithLinkAtts(WebServiceContext ctx, List<Object> finalJsonResponse,
			boolean bFromSide, INavBus refNavBus, List<INavBus> linkBusSet, List<INavBus> otherNavBusSet) throws Exception {
		LogContext logger = ctx.getLogContext();
		if ((refNavBus != null && linkBusSet != null && linkBusSet.size() > 0) && otherNavBusSet != null && otherNavBusSet.size() > 0) {
			String strSide = "";
			String strOtherSide = "";

			if (bFromSide) {
				strSide = "from";
				strOtherSide = "to";
			} else {
				strSide = "to";
				strOtherSide = "from";
			}
			Boolean isPublicRESTserv = false;
			if(((String)ctx.getCustomData("publicRESTservice"))!=null)
				isPublicRESTserv = true;

			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide);
			
			for (int i = 0; i < linkBusSet.size(); i++) {
				INavBus currentRecordINavBus = otherNavBusSet.get(i);
				if(currentRecordINavBus!=null) {
					INavBus currentLinkINavBus = linkBusSet.get(i);
					Map<String, Object> res = AttributesUtilLWC.getAttributesByINavBus(ctx, currentLinkINavBus, null);
					logger.printMapOnDebugLevelWithValue("Debug : connectionAttributes = {}", res);
					Map<String, Object> retrieveMasterInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, currentRecordINavBus, strOtherSide);

					// Copies the shared attribute map for each result instead of sharing one
					// instance.
					if(isPublicRESTserv) {
						Map<String, Object> origAttVal = (Map<String, Object>) retrieveNodeInformation.get(strSide + ".attributesValue");
						HashMap<String,Object> cloneAttVal = new HashMap<String,Object>(origAttVal);
						res.put(strSide + ".attributesValue", cloneAttVal);
					} else res.putAll(retrieveNodeInformation);
					res.putAll(retrieveMasterInformation);
					finalJsonResponse.add(res);
				}	
			}
		}
	}
	
	/**
	 * Adds one entry per target with an identifier built as "<link>|<fromPID>|<toPID>" instead of
	 * a stored link ID; the reference fixes one end and the loop fills in the other.
	 */
	private static void fillArrayConnsForRefLinks_WithFakeLinkID(WebServiceContext ctx, List<Object> finalJsonResponse, boolean bFromSide, INavBus refNavBus, 
			String strNameLinkToRetrieve, List<INavBus> otherNavBusSet) throws Exception {
		if(refNavBus!=null && otherNavBusSet!=null && otherNavBusSet.size()>0) {
			String strSide="";
			String strOtherSide="";
			String strFromPID="";
			String strToPID="";
			String strPIDtmp = "";

			if(bFromSide) {
				strSide="from";
				strOtherSide="to";
				strFromPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			}else {
				strSide="to";
				strOtherSide="from";
				//remove _inverse
				strNameLinkToRetrieve = strNameLinkToRetrieve.replace("_inverse", "");
				strToPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			}

			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide); 
			
			for (INavBus currentRecordINavBus : otherNavBusSet) {

				// now build the target part
				Map<String, Object> mapRecordAttrFormated = AttributesUtilLWC.getAttributesByINavBus(ctx, currentRecordINavBus, strOtherSide);
				// Reference attributes overwrite target keys of the same name.
				mapRecordAttrFormated.putAll(retrieveNodeInformation);

				if(bFromSide) {
					strToPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				}else {
					strFromPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				}
				strPIDtmp = strNameLinkToRetrieve+"|"+strFromPID+"|"+strToPID;
				if(((String)ctx.getCustomData("publicRESTservice"))==null) {
					mapRecordAttrFormated.put("PID", strPIDtmp);					
				}
				else{
					mapRecordAttrFormated.put("physicalid", strPIDtmp);
					if(strNameLinkToRetrieve.equals("ProcessImplementLink")) {
						if(bFromSide)
							mapRecordAttrFormated.put("type", "Realized Manufactured Item");
						else
							mapRecordAttrFormated.put("type", "Realizing System");			
					}
				}
					
				finalJsonResponse.add(mapRecordAttrFormated);
			}
		}
	}
	
	/**
	 * Pairwise variant: element i of allOfBusToBeExposed is linked to element i of
	 * allOfAssociatedConnectedRealities; lists of different lengths make it return without adding
	 * anything.
	 */
	private static void fillArrayConnsForRefLinks_WithFakeLinkID(WebServiceContext ctx, List<Object> finalJsonResponse, boolean bFromSide,
			List<? extends INavBus> allOfBusToBeExposed, String strNameLinkToRetrieve, List<INavBus> allOfAssociatedConnectedRealities, List<INavBusObject> allOfAssociatedConnectedLinks) throws Exception {
		
		if(allOfBusToBeExposed==null || allOfBusToBeExposed.size()==0 || allOfAssociatedConnectedRealities==null || allOfAssociatedConnectedRealities.size()!=allOfBusToBeExposed.size()) return;
		
		for (int i = 0 ; i < allOfBusToBeExposed.size() ; i++)
		{
			// Current system/operation <=> allOfBusToBeExposed.get(i)
			// Associated object        <=> allOfAssociatedConnectedRealities.get(i)
			
			INavBus currentResource = allOfAssociatedConnectedRealities.get(i);
			// A null associated object skips that pair, so the output can be shorter than the
			// input.
			if (currentResource == null)	continue;

			INavBus currentSystemOrOperation = allOfBusToBeExposed.get(i);

			String strSide = "";
			String strOtherSide = "";
			String strFromPID="";
			String strToPID="";
			String strPIDtmp = "";


			if (bFromSide) {
				strSide="from";
				strOtherSide="to";
				
				strFromPID = NavBusUtil.getPIDFromNavBus(currentSystemOrOperation); 
				strToPID = NavBusUtil.getPIDFromNavBus(currentResource); 
			} else {
				strSide="to";
				strOtherSide="from";
				//remove _inverse
				strNameLinkToRetrieve = strNameLinkToRetrieve.replace("_inverse", "");
				strToPID = NavBusUtil.getPIDFromNavBus(currentSystemOrOperation);
				strFromPID = NavBusUtil.getPIDFromNavBus(currentResource);
			}

			Map<String, Object> mapOfAttributesOfCurrentConnectedObject = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, currentSystemOrOperation, strSide);
			
			// now build the target part
			Map<String, Object> mapOfAttributesOfConnectedObject = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, currentResource, strOtherSide);
			mapOfAttributesOfConnectedObject .putAll(mapOfAttributesOfCurrentConnectedObject);
			
			strPIDtmp = strNameLinkToRetrieve+"|"+strFromPID+"|"+strToPID;
			if(((String)ctx.getCustomData("publicRESTservice"))==null) {
				mapOfAttributesOfConnectedObject.put("PID", strPIDtmp);					
			}
			else{
				mapOfAttributesOfConnectedObject.put("physicalid", strPIDtmp);
				if(strNameLinkToRetrieve.equals("ProcessImplementLink") ) {
					if(bFromSide)
						mapOfAttributesOfConnectedObject.put("type", "Realized Manufactured Item");
					else
						mapOfAttributesOfConnectedObject.put("type", "Realizing System");					
				}
			}
			
			// allOfAssociatedConnectedLinks is read by the same index i and must be at least as
			// long as the exposed list.
			if(strNameLinkToRetrieve.equals("ResultingProductLink") && allOfAssociatedConnectedLinks!=null){
				INavBus correspondingPP = allOfAssociatedConnectedLinks.get(i);
				
				String strValue = AttributesUtilLWC.getSingleAttributeByINavBusAsStr(ctx, correspondingPP, "PLMEntity.V_usage");
				if(strValue!=null)
				{
					// An empty usage value is reported as "3D"; a null value leaves "V_usage"
					// unset.
					if( strValue.equals(""))
						strValue = "3D";
					mapOfAttributesOfConnectedObject.put("V_usage", strValue);
				}
				
				mapOfAttributesOfConnectedObject.put("PLM_ExternalID", NavBusUtil.getPIDFromNavBus(correspondingPP));
			}

			finalJsonResponse.add(mapOfAttributesOfConnectedObject );
		}
	}
	
	/**
	 * For each response entry, looks up usage between the "from" resource and the connection's PID
	 * and stores it as "ResourceUsage" in the connection attributes. The attributes key depends on
	 * the public-service flag.
	 */
	private static void fillResourceUsageForPrimaryNSecondaryCapableRscConns(WebServiceContext ctx, List<Object> listFinalJsonResponse) throws Exception {
		String flavor =  (String)ctx.getCustomData("publicRESTservice");
		for(Object obj : listFinalJsonResponse) {
			Map<String, Object> fullResource = null;
			Map<String, Object> cnx  = null;
			if(flavor==null)
				cnx = (Map<String, Object>) ((Map<String, Object>) obj).get("attributesValue");
			else cnx = (Map<String, Object>) ((Map<String, Object>) obj).get("attributes");
			Map<String, Object> fromResource = (Map<String, Object>) ((Map<String, Object>) obj).get("from.attributesValue");

			// Each entry must hold both attribute maps; a missing one fails here.
			String capableRscPID = (String) cnx.get("PID");
			String propoRscPID = (String) fromResource.get("PID");
			
			Map<String, Object> usageResourceArray = getResourceUsageInternal(ctx,propoRscPID, capableRscPID);
			// The usage map is keyed by the capable resource PID; an empty result leaves the entry
			// unchanged.
			if(!usageResourceArray.isEmpty()) {
				String usage = (String)usageResourceArray.get(capableRscPID);
				cnx.put("ResourceUsage", usage);
			}
		}
	}

}
