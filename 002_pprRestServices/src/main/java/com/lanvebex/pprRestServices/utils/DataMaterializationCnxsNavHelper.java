package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMDataMaterializationCnxProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Thin wrapper over the MBOM data-materialization navigation interface; every call runs against
 * the context held by the WebServiceContext given at construction.
 */
public class DataMaterializationCnxsNavHelper {

	private IMBOMDataMaterializationCnxNavItf navItf = null;
	private WebServiceContext webServiceContext = null;

	
	/**
	 * The constructor for DataMaterializationCnxsNavHelper
	 * @param wsContext The WebServiceContext
	 * @throws Exception
	 */
	public DataMaterializationCnxsNavHelper(WebServiceContext wsContext) throws Exception {
		this.webServiceContext = wsContext;
		// The navigation interface is fetched once here, so a provider failure surfaces from the
		// constructor rather than from later calls.
		navItf = MBOMDataMaterializationCnxProvider.getMBOMDataMaterializationCnxNavItf();
	}
	
	
	/**
	 * Get the attribute-value map for a given navigable businessObject 
	 * @param obj The navigable businessObject 
	 * @return The attribute-value map
	 */
	@SuppressWarnings("unchecked")
	private Map <String, Object> getAttributeValueMap (INavBusObject obj) {
		Map< String, Object > attributeMap = new HashMap< String, Object>();
		try {
			// Only the "attributesValue" entry of the returned attributes is kept; checked
			// exceptions are rethrown unchecked so predicate callers need no throws clause.
			attributeMap = (Map< String, Object > ) (AttributesUtilLWC.getAttributesByINavBus(webServiceContext, obj, null)).get( "attributesValue" );
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		
		return attributeMap;
	}
	
	
	/**
	 * Navigate to the Data Materialization Cnx from a given source MBOM
	 * @param obj The source MBOM
	 * @return The list of list of Data Materialization Cnxs
	 * @throws Exception
	 */
    public List<List<INavBusObject>> getDataMaterializationCnxfromSourceRef(INavBusObject obj) throws Exception {
        // The single source object is wrapped in a one-element list, so the outer result list is
        // expected to hold one inner list for it.
        List<List<INavBusObject>> dataMaterializationCnxlist = navItf.getDataMaterializationCnxfromSourceRef(webServiceContext.getContext(), Arrays.asList(obj));
        return dataMaterializationCnxlist;
    }
    
    
    /**
     * Navigate to the Data Materialization Cnxs from a given target MBOM List
     * @param objList The Target MBOM List
     * @return The List of List of Data Materialization Cnx
     * @throws CommonWebException
     * @throws Exception
     */
    public List<List<INavBusObject>> getDataMaterializationCnxsfromTarget(List<INavBusObject> objList) throws CommonWebException ,Exception {
    	List<List<INavBusObject>> dataMaterializationCnxList= navItf.getDataMaterializationCnxfromTarget(webServiceContext.getContext(), objList);
    	return dataMaterializationCnxList;
    }
    
    
    /**
     * Check if the ENO link of a given Data Materialization Cnx has "EIN" source/usage
     * @param eKLcolInstances The attribute-value map of the Data Materialization Cnx object
     * @return true if "EIN" or "3D-EIN", otherwise false
     */
	public boolean doesLinkHaveEIN(Map<String, Object> eKLcolInstances) {
		// Throws NullPointerException when the map has no "PLMEntity.V_usage" entry; the
		// comparison ignores case, so "ein" and "3d-ein" also match.
		String EKLUsage = (String)eKLcolInstances.get("PLMEntity.V_usage");
		return EKLUsage.equalsIgnoreCase("EIN")||EKLUsage.equalsIgnoreCase("3D-EIN");
	}

	
	/**
	 * Check if a Data Materialization Cnx object satisfies a given predicate
	 * @param eKLcolFilter The predicate to be validated against
	 * @param obj The Data Materialization Cnx object
	 * @return  true if the object satisfies the predicate, otherwise false
	 */
    public boolean doesDataMaterializationCnxSatisfyPredicate(Predicate<Map<String, Object>> eKLcolFilter, INavBusObject obj) {
		// The attribute map is read fresh for each call, so testing many objects costs one
		// attribute read per object.
		return eKLcolFilter.test(getAttributeValueMap(obj));
	}
    
    
    /**
     * Get the Target MBOM List from a given Data Materialization Cnx list
     * @param dataMaterializationCnxList The  Data Materialization Cnx list
     * @return The map of Data Materialization Cnx and its corresponding Target MBOM as a Key-Value Pair
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
	public Map <INavBusObject,LinkRelationInformation> getTargetRefListFromDataMaterializationCnx(final List<INavBusObject> dataMaterializationCnxList) throws Exception {
		Map <INavBusObject, LinkRelationInformation > targetRefLinkMap= new HashMap<>();
		List<LinkRelationInformation> targetRefList = new ArrayList<>();
		// On null or empty input the navigation call is skipped and the target list stays empty.
		if(dataMaterializationCnxList !=null && dataMaterializationCnxList.size()>0) {
			// Direction flags passed as {true, false}.
			boolean parentToChildDirection[] = new boolean[2];
			parentToChildDirection[0] = true;
			parentToChildDirection[1] = false;
			targetRefList = navItf.getTargetRefListFromDataMaterializationCnx(webServiceContext.getContext(), dataMaterializationCnxList, parentToChildDirection);
		}
		// Pairs each connection with the target at the same position, so the navigation result
		// must keep input order; on null input the null list is passed through to zipToMap.
		targetRefLinkMap = JavaUtils.zipToMap(dataMaterializationCnxList, targetRefList);
		return targetRefLinkMap;
	}
	
	
	/**
	 * Get the Source MBOM List from a given Data Materialization Cnx  List
	 * @param dataMaterializationCnxList The Data Materialization Cnx List
	 * @return The List of Source MBOMs
	 * @throws CommonWebException
	 * @throws Exception
	 */
	public List<INavBusObject> getSourceMBOMFromDataMaterializationCnx(List<INavBusObject> dataMaterializationCnxList) throws CommonWebException , Exception{
		List<INavBusObject> sourceMbomList = new ArrayList<>();
		// Null or empty input returns an empty list without calling the navigation interface.
		if(dataMaterializationCnxList !=null && dataMaterializationCnxList.size()>0) {
			sourceMbomList= navItf.getSourceMBOMFromDataMaterializationCnx(webServiceContext.getContext(), dataMaterializationCnxList);
		}
		return sourceMbomList;
	}
}
