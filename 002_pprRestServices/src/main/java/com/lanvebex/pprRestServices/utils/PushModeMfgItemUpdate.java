package com.lanvebex.pprRestServices.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushModeMfgItemUpdate
{	
	/**
	 * Method to get push mode changes for the Manufacturing Item.
	 * @param webServiceContext - web service context
	 * @param manufacturingItemPid - Manufacturing Item PID
	 * @param planningGroupPids - planning group PIDs
	 * @return Map containing the push mode changes for Manufacturing Item.
	 * @throws Exception 
	 */	
	public Map<String, Object> getPushModeMBOMChanges(  WebServiceContext webServiceContext,
                                                        String manufacturingItemPid,
                                                        List<String> planningGroupPids) throws Exception {
        // The context and PID arguments are never read; callers always receive an empty, mutable
        // HashMap.
        Map<String, Object> resultMap = new HashMap<>();
    		
        // Always returns an empty map.
        
    	return resultMap;
    }

}
