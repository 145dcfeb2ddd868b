package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.document.Document;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.DataobjectBasics;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

/**
 * Utility for Object Navigation under Publish
 *
 */
public class DocumentNavUtil {
    /**
     * Documents are gathered for these three relationships, in this order, by both entry points
     * below.
     */
    public static final String RELATIONSHIP_REFERENCE_DOCUMENT = "Reference Document";
    public static final String RELATIONSHIP_SPECIFICATION_DOCUMENT = "SpecificationDocument";
    public static final String RELATIONSHIP_PLMDOCCONNECTION = "PLMDocConnection";
    
    /**
     * Get the list of PIDs (a PPV from document navigation API) for all documents connected to the given part PID
     * @param context The outer context
     * @param logContext
     * @param partPID The PID of the part
     * @return List of PPVs
     * @throws Exception
     */
    public static List<String> getDocumentsPPV(Context context, LogContext logContext, String partPID) throws Exception {
        
        // Opens a separate modeler session that is closed and its context aborted in the finally
        // block, whatever the outcome.
        PLMCoreModelerSession plmCoreModelerSession = AuthenticateUtil.openSession(context, logContext,false);
        WebServiceContext wsc = new WebServiceContext(null, null, context , plmCoreModelerSession, logContext);
        List<String> results = new ArrayList<String>();
        try {
            List<String> documentPIDPPV = getRelatedDocumentPIDs(wsc,partPID,RELATIONSHIP_PLMDOCCONNECTION);
            results.addAll(documentPIDPPV);

            documentPIDPPV = getRelatedDocumentPIDs(wsc,partPID,RELATIONSHIP_REFERENCE_DOCUMENT);
            results.addAll(documentPIDPPV);
            
            documentPIDPPV = getRelatedDocumentPIDs(wsc,partPID,RELATIONSHIP_SPECIFICATION_DOCUMENT);
            results.addAll(documentPIDPPV);
            
            
        } catch (Exception e) {
            // Errors are logged, not rethrown, so partial results collected before the failure are
            // still returned.
            logContext.println("getDocumentsPPV call failed : " + e.toString());
            ExceptionUtil.printException(e, wsc.getLogContext());
        } finally {
            AuthenticateUtil.closeSessionAndAbortContext(wsc);
            // Stops the caller's log context, so it must not be used after this call.
            logContext.stop();
        }
        
        return results;
    }
    
    /**
     * =================== API for Object Navigation under Publish ===================
     * Do bulk get Documents of set of items.
     * In this method will get set of Ids and then return all document objects in the given set of items.
     * Here Document object contains list of tokens like objectID, type
     * @param wsc
     * @param infoSet1List (Input) - List of ids
     * @return Map of each id to its list of documents
     * @throws Exception
     */
    public static Map<String, Object> getDocuments_bulk(WebServiceContext wsc, List<String> infoSet1List) throws Exception {
        LogContext lc = wsc.getLogContext();
        lc.println("Entered getDocuments_bulk API: " + infoSet1List, XLogger.Level.INFO);
        Map<String, Object> infoSet2Map = new HashMap<String, Object>();
        // Null or empty input returns an empty map; duplicate ids are looked up again and
        // overwrite the same entry.
        if (infoSet1List != null && infoSet1List.size() != 0) {
            for (String infoSet1 : infoSet1List) {
                List<Object> relatedList = getAllDocuments(wsc,infoSet1);
                infoSet2Map.put(infoSet1, relatedList);
            }
        }
        return infoSet2Map;
    }
    
    /**
     * Do get Document
     * OUTPUT for each document (after resolved from input Part oid):
     * 	1) Document object Id
     * 	2) Document object type_rel
     * @param wsc - WebServiceContext
     * @param parentPID - Part Object Id
     * @return List of Document maps
     * @throws Exception
     */
    public static List<Object> getAllDocuments(WebServiceContext wsc, String parentPID) throws Exception {
        LogContext lc = wsc.getLogContext();
        lc.println("Entered getAllDocuments API: " + parentPID, XLogger.Level.INFO);
        List<Object> JSONList = new ArrayList<Object>();
        JSONList.addAll(getDocumentsWithRelName(wsc,parentPID,RELATIONSHIP_PLMDOCCONNECTION));
        JSONList.addAll(getDocumentsWithRelName(wsc,parentPID,RELATIONSHIP_REFERENCE_DOCUMENT));
        JSONList.addAll(getDocumentsWithRelName(wsc,parentPID,RELATIONSHIP_SPECIFICATION_DOCUMENT));
        
        return JSONList;
    }
    
    private static List<Object> getDocumentsWithRelName(WebServiceContext wsc, String parentPID, String parentRelName) throws Exception {
        LogContext lc = wsc.getLogContext();
        lc.println("Entered getDocumentsWithRelName API for this parent_Rel : " + parentRelName, XLogger.Level.INFO);
        List<Object> JSONList = new ArrayList<Object>();
        List<String> relatedList = getRelatedDocumentPIDs(wsc,parentPID,parentRelName);
        for (String out : relatedList) {
            Map<String, String> obj = new HashMap<String, String>();
            obj.put("PID", out);
            // The "type" entry holds the relationship name the document was found through, not the
            // document type.
            obj.put("type", parentRelName);
            JSONList.add(obj);
        }
        return JSONList;
    }
    
    private static List<String> getRelatedDocumentPIDs(WebServiceContext wsc,  String parentPID, String parent_relationName) throws Exception {
        LogContext lc = wsc.getLogContext();
        lc.println("Entered getRelatedDocumentPIDs API for this parent_Rel : " + parent_relationName, XLogger.Level.INFO);
        
        List<String> objectSelect = new ArrayList <>();
        objectSelect.add (Document.SELECT_ID);
        // Navigates only in the "from" direction, starting at the parent, and keeps only object
        // ids.
        List<String> out = Document.getRelatedDocuments (wsc.getContext(), parentPID, parent_relationName, "from", objectSelect)
                .getDataobjects ().stream().map (DataobjectBasics::getId).collect (Collectors.toCollection (ArrayList::new));
        return out;
    }
    
}
