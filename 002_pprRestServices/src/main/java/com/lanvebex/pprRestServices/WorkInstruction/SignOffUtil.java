/*
 * Turns a cached XML list of sign-off role names into the names of matching business-role objects
 * in the "eService Production" vault. getXMLConfig loads the configuration and unwraps its
 * RolesConfig node. getRoles folds the Role entries into one list, joins their value attributes
 * into an OR filter and runs a single findObjects query. Failures at either step are logged and
 * give an empty list instead of an exception.
 */
package com.lanvebex.pprRestServices.WorkInstruction;

import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.PPRWebXMLUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

import org.slf4j.ext.XLogger;

public class SignOffUtil {

	public static final String XMLNode_Master = "RolesConfig";
	public static final String XMLNode_Role = "Role";
	public static final String XMLNodeAttr_value = "value";
	public static final String VAULT_HOUSING_BUSINESS_ROLE = "eService Production";

	/**
	 * Returns null when loading throws or finds nothing. If RolesConfig is absent, the whole
	 * parsed map is returned, and the Role lookup then runs on the top level.
	 */
	private static Map<String, Object> getXMLConfig(WebServiceContext wsctx) {
		Map<String, Object> configMap = null;
		try {
			configMap = PPRWebXMLUtil.getCachedDefaultConfigurationXMLAsMap(wsctx, "MfgItems", "DELWebMfgAssetsSignOffRoles.xml");
			if((configMap != null) && (configMap.containsKey(XMLNode_Master))){
		    	configMap = (Map<String, Object>)configMap.get(XMLNode_Master);
		    	wsctx.getLogContext().println("Fetched WorkInstruction Sign-Off Roles and it is : " + JsonUtil.prettyString(configMap), XLogger.Level.DEBUG);
			}

		} catch (Exception e) {
	    	wsctx.getLogContext().println("Exception while fetching WorkInstruction Sign-Off Roles Config : " + ExceptionUtil.getStackTrace(e));
		} 
		return configMap;
	}

	public static List<String> getRoles (WebServiceContext wsctx){
		
		List<String> assignedRoleList = new ArrayList<String>();
		Map<String,Object> xmlConfigAsMap = getXMLConfig(wsctx); 
		List<Map<String,String>> rolesConfigs = null;

		if (xmlConfigAsMap != null) 
		{
			if(xmlConfigAsMap.containsKey(XMLNode_Role)){
				Object object = xmlConfigAsMap.get(XMLNode_Role);
				// A single Role element arrives as one map and several arrive as a list, so both
				// shapes end up in one list. Any other type leaves rolesConfigs null and no query
				// is run.
				if(object instanceof HashMap){
					rolesConfigs = new ArrayList<Map<String, String>>();
					rolesConfigs.add((Map<String, String>)object);
				}
				else if(object instanceof ArrayList){
					rolesConfigs = (ArrayList<Map<String, String>>)object;
				}
			}

			String filterStr = "";
			if (rolesConfigs != null) {
				String separator = " || ";
				int loopCount = 0;
				for(Map<String, String> value : rolesConfigs){
					String AssignedRole = value.get(XMLNodeAttr_value); 
						// The separator goes after every entry except the last. For values A and B
						// the filter is "name == 'A' || name == 'B'".
						if (rolesConfigs.size() == loopCount + 1){   
							filterStr += "name == '" + AssignedRole +"'";
						}else{
							filterStr += "name == '" + AssignedRole +"'"+separator;
						}
					loopCount = loopCount + 1;
				}
				
				try {
					// A single query matches on business-role type, vault and filter, and selects
					// only the name. Result order is whatever the query returns.
					MapList businessRolesList = DomainObject.findObjects(wsctx.getContext(), DomainConstants.TYPE_BUSINESS_ROLE,
																				VAULT_HOUSING_BUSINESS_ROLE ,
																				filterStr,
																				new StringList(DomainConstants.SELECT_NAME));

					for (int i = 0; i < businessRolesList.size(); i++) {
						Map<String,String> businessRole = (Map<String,String>) businessRolesList.get(i);
						String businessRoleName = businessRole.get(DomainConstants.SELECT_NAME); 
						assignedRoleList.add(businessRoleName);
					}
				} catch (FrameworkException e) {			
					// The failure is logged at DEBUG level only, and the caller gets an empty
					// list.
					wsctx.getLogContext().println("Couldn't retrive matching BusinessRole for given Workinstruction Sign-Off Roles", XLogger.Level.DEBUG);
				} 
			
			}
		}
		else
		{
			wsctx.getLogContext().println("Couldn't retrive WorkInstruction Sign-Off Roles from Config", XLogger.Level.DEBUG);
		}
		return assignedRoleList;
	}



}
