package com.lanvebex.pprRestServices.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Value holder turned into a map whose keys become JSON field names. The three values are stored
 * as given and may be null.
 */
class RelationNavUtilLWC$1ContextProductInfo {

    private String contextLinkNavigated;
    private String contextProductRefId;
    private String contextProductInstId;

    public RelationNavUtilLWC$1ContextProductInfo(String contextLinkNavigated, String contextProductRefId, String contextProductInstId) {
        this.contextLinkNavigated = contextLinkNavigated;
        this.contextProductRefId = contextProductRefId;
        this.contextProductInstId = contextProductInstId;
    }
    
    public Map <String, Object> getJSONCompatibleMap () {
        Map <String, Object> map = new HashMap <String, Object> ();
        map.put("contextLinkNavigated", contextLinkNavigated);
        map.put("contextProductRefId", contextProductRefId);
        map.put("contextProductInstId", contextProductInstId);
        return map;
    }   
}
