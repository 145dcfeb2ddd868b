/*
 * For a batch of manufacturing-instance relationships, reads their semantic-relation paths and
 * extracts the product-occurrence path each one implements. One bulk select fetches, for each
 * relationship id, its physical id plus the value and RoleSemantics attribute of every
 * SemanticRelation path, returned as parallel lists. The path whose role matches the
 * implement-link target is split into segments, and the ids from each segment are joined into
 * comma-separated physical-id and logical-id strings. The result maps each relationship's physical
 * id to a small map holding that id and the two joined strings.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.WebServiceContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

class MfgItemPathUtil
{
    /**
     * Role value that marks the path to follow; it is compared ignoring case.
     */
    private static final  String SR_PLM_ImplementLink_Target = "PLM_ImplementLink_TargetReference3";
    private static final  String SR_PATH_TYPE = "SemanticRelation";
    private static final  String SR_ROLE_SEMANTICS_ATTR = "RoleSemantics";
    /**
     * Select expressions built from the constants above. Path values and roles come back as lists
     * in matching order, one entry per path.
     */
    private static final  String  SEL_PATHS = "paths["+SR_PATH_TYPE+"]";
    private static final  String  SEL_PATHS_PATH_VALUE = SEL_PATHS+".path.value";
    private static final  String  SEL_PATHS_PATH_TYPE = SEL_PATHS+".path.type";
    private static final  String  SEL_PATHS_PATH_ATTRIBUTE_ROLE_SEMANTICS =   SEL_PATHS+".path.attribute["+SR_ROLE_SEMANTICS_ATTR+"]";

    static Map<String, Map<String,String>> getMfgInstsPathInfo(WebServiceContext jsContext, List<String> mfginstPIDs) throws Exception
    {
        Map<String, Map<String, String> > mfgInstsPathInfo = new HashMap<String, Map<String, String>>();
        StringList selectStmts = new StringList();
        selectStmts.add("physicalid");
        selectStmts.add(SEL_PATHS_PATH_TYPE);
        selectStmts.add(SEL_PATHS_PATH_VALUE);
        selectStmts.add(SEL_PATHS_PATH_ATTRIBUTE_ROLE_SEMANTICS);
        Iterator mfgInstPathItr = Relationship.getSelectRelationshipData(jsContext.getContext(), mfginstPIDs.toArray(new String[0]),
                                                                        selectStmts, false).iterator();
        while(mfgInstPathItr.hasNext()) {
            RelationshipWithSelect mfgInstPath = (RelationshipWithSelect) mfgInstPathItr.next();
            String mfgInstPathPID = (String)(mfgInstPath).getSelectData("physicalid");
            StringList  pathValList = (StringList)(mfgInstPath).getSelectDataList(MfgItemPathUtil.SEL_PATHS_PATH_VALUE);
            StringList  roleSemanticList = (StringList)(mfgInstPath).getSelectDataList(MfgItemPathUtil.SEL_PATHS_PATH_ATTRIBUTE_ROLE_SEMANTICS);
            
            // A relationship missing either list gets no entry in the result map at all.
            if(null == roleSemanticList || null == pathValList) continue;
            
            String latestPrdOccPathPID  = "";
            String latestPrdOccPathLID  = "";
            
            // Index i pairs a role with the path value at the same position. When several paths
            // carry the target role, each match reassigns both strings, so the last match wins;
            // with no match, both strings stay empty.
            for(int i=0; i<roleSemanticList.size(); i++) {
                if(((String)roleSemanticList.get(i)).equalsIgnoreCase(SR_PLM_ImplementLink_Target)) {
                    String latestPrdOccPathVal = (String)pathValList.get(i);
                    // Example: the value "h^a,b,P1,L1^a,b,P2,L2" splits into three segments.
                    // Segment 0 is ignored, segment 1 gives P1 and L1, and the loop appends P2 and
                    // L2, giving "P1,P2" and "L1,L2". A value without a caret is skipped, and
                    // every later segment needs at least four comma fields.
                    String[] splitPaths = (latestPrdOccPathVal).split("\\^");
                    if(splitPaths.length<2) continue;
                    String[] pathObjInfo = (splitPaths[1]).split(",");
                    latestPrdOccPathPID = pathObjInfo[2]; //assuming 3rd position in pathObjInfo has PID
                    latestPrdOccPathLID = pathObjInfo[3]; //assuming 4th position in pathObjInfo has LID
                    for(int j=2; j<splitPaths.length; j++) {
                        pathObjInfo = (splitPaths[j]).split(",");
                        latestPrdOccPathPID = latestPrdOccPathPID+","+pathObjInfo[2];
                        latestPrdOccPathLID = latestPrdOccPathLID+","+pathObjInfo[3];
                    }
                }
            }
            // A new map is made for each relationship; a repeated physical id replaces the earlier
            // entry.
            Map<String, String> mfgInstPathMap = new HashMap<String, String>();
            mfgInstPathMap.put("mfgInstancePIDs", mfgInstPathPID);
            mfgInstPathMap.put("prdOccPathPIDs", latestPrdOccPathPID);
            mfgInstPathMap.put("prdOccPathLIDs", latestPrdOccPathLID);
            mfgInstsPathInfo.put(mfgInstPathPID, mfgInstPathMap);
        }
        return mfgInstsPathInfo;
    }
}
