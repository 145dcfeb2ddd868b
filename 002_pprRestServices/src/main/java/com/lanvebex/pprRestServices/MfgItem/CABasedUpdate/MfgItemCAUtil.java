/*
 * Decides whether manufacturing items may be revised or updated, based on the change action (CA)
 * that controls each item, the CA or evolution context carried by the request, and whether the
 * item is writable. A caller builds the class with a WebServiceContext and calls initialize(),
 * which creates the change action services and records the work-under CA ID and the effectivity
 * flag. Next, populateChangeControlInfo or getChangeControlInfo builds one control map per PID
 * with the keys isControlledByCA, controllingCAPID, isCAComplete and controllingCATitle.
 * isReviseAllowed and isUpdateAllowed read those maps, cache their verdicts for the life of the
 * instance, and throw MBOMUpdateException for error verdicts. startTransactionIfInActive binds the
 * work-under CA again whenever it has to open a new transaction.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.factory.ChangeActionFactory;
import com.lanvebex.enovia.changeaction.interfaces.IChangeAction;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateError;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseAllowedStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseBehaviorChecks;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAllowedStatus;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.Context;

import org.slf4j.ext.XLogger;

public class MfgItemCAUtil {

    /**
     * Supplies the database Context, the HTTP request, the NLS messages and the logger to every
     * method here.
     */
    private WebServiceContext webServiceContext = null;
    private LogContext logContext = null;
    /**
     * Supplies reference titles for log and error messages, and the evolution-criteria check used
     * by isReviseAllowed.
     */
    private CustomCache _customCache = null;

    /**
     * ID of the work-under CA read from the context in checkForEffectivityWithWorkUnderMfgCA. When
     * it stays null or empty, any CA-controlled item gets a NoInputCA error status from the revise
     * and update checks.
     */
    private String _mfgCAPID = null;
    /**
     * Created by initialize() or by startTransactionIfInActive. Every CA lookup in this class goes
     * through this field, so one of those two calls must run before getChangeControlInfo or
     * populateChangeControlInfo.
     */
    private IChangeActionServices caServices;
    /**
     * Set to true either by a non-empty evolution header or by a work-under CA with a usable
     * applicability. Nothing in this class sets it back to false.
     */
    private boolean isUpdateWithEffectivity;

    /**
     * Revise verdicts keyed by PID only. The map lives as long as the instance, so the first
     * verdict for a PID is returned on every later call, even if a different check kind or a
     * different controlInfo is passed.
     */
    private Map<String, ReviseAllowedStatus> reviseAllowedStatusCache;
    /**
     * Update verdicts keyed by PID plus "#item" or "#parent", so one PID can hold two different
     * verdicts.
     */
    private Map<String, UpdateAllowedStatus> updateAllowedStatusCache;

    public MfgItemCAUtil(WebServiceContext webServiceContext) {
        this.webServiceContext = webServiceContext;
        this.logContext = this.webServiceContext.getLogContext();
        this._customCache = new CustomCache(webServiceContext);
        this.reviseAllowedStatusCache = new HashMap<String, ReviseAllowedStatus>();
        this.updateAllowedStatusCache = new HashMap<String, UpdateAllowedStatus>();
    }

    /**
     * Does nothing when a transaction is already active. Otherwise it starts an update transaction
     * (start(true)), and if a work-under CA was found it creates a fresh services object and sets
     * that CA on the new transaction, so work in this transaction is also recorded against the CA.
     */
    public void startTransactionIfInActive() throws Exception {
        if (!webServiceContext.getContext().isTransactionActive()) {
            logContext.println("Entering startTransactionIfInActive()");
            webServiceContext.getContext().start(true);

            if (UIUtil.isNotNullAndNotEmpty(_mfgCAPID)) {
                caServices =
                        ChangeActionFactory.CreateChangeActionFactory();
                caServices.setChangeOnTransaction(webServiceContext.getContext(), _mfgCAPID);
            }
        }

    }

    /**
     * @return true if the update is done with effectivity
     */
    public boolean isUpdateDoneWithEffectivity() {
        // Stays false until initialize() has run and found either an evolution header or a CA with
        // applicability.
        return this.isUpdateWithEffectivity;
    }

    public String getWorkUnderMfgCAPID() {
        // Returns null until initialize() finds an active change on the context, and also when an
        // evolution header made that lookup unnecessary.
        return _mfgCAPID;
    }

    /**
     * Prepares the change action services and determines whether this update is done
     * in the context of an evolution or of a MfgCA (and hence with effectivity).
     * @throws Exception
     */
    public void initialize() throws Exception {
        // Keeps an existing services object, so calling initialize() again only repeats the
        // context checks.
        if (caServices == null) {
            caServices = ChangeActionFactory.CreateChangeActionFactory();
        }
        checkForEffectivityAndCAInRequestHeader();
    }

    /**
     * The evolution header is checked first. The CA lookup runs only when no header is present, so
     * with a header _mfgCAPID is never read and CA-controlled items later fail with the NoInputCA
     * statuses.
     */
    private void checkForEffectivityAndCAInRequestHeader() throws Exception {

        //Check if MBOMUpdate is done in the context of evolution
        checkForEffectivityWithWorkUnderEvolution();

        //If not proceed to check if MBOMUpdate is done in the context of MfgCA
        if (!isUpdateWithEffectivity) {
            checkForEffectivityWithWorkUnderMfgCA();
        }
    }

    /**
     * Reads the active change ID from the context, loads that CA, requires that work under it is
     * allowed, sets it on the current transaction, and enables effectivity only when the CA
     * carries a non-false applicability. Each failure is raised as an MBOMUpdateError or
     * MBOMUpdateException with an NLS message.
     */
    private void checkForEffectivityWithWorkUnderMfgCA() throws Exception {

        //Is update done under some MfgCA ?

        try {
        	// get the active change ID on the context
            _mfgCAPID = caServices.getActiveChangeOnContext(webServiceContext.getContext());
        } catch (Exception e) {
            // A failure to read the change ID is wrapped with its cause, so the original error
            // stays in the chain.
            throw new MBOMUpdateException(
                    CommonUtils.getNLSMessage(webServiceContext, "MfgCAError_FailedToFetchCAPID"), e);
        }

        // A null or empty ID means no work-under CA is set; the method then leaves both the
        // effectivity flag and the transaction untouched.
        if (UIUtil.isNotNullAndNotEmpty(_mfgCAPID)) {

            Context context = webServiceContext.getContext();
            IChangeAction mfgCAObj = null;
            try {
                // Retrieve the CA object details
                mfgCAObj =
                        caServices.retrieveChangeActionFromDatabase(context, _mfgCAPID);

            } catch (ChangeActionException e) {
                // The ChangeActionException is not chained; the error only names the CA ID that
                // could not be loaded.
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(webServiceContext,
                        "MfgCAError_InvalidMfgCA", new String[] { _mfgCAPID }));
            }

            // Check if work under the CA is allowed
            if (!"allowed".equalsIgnoreCase(mfgCAObj.isWorkUnderAllowed(context))) {
                // The comparison ignores case, and any status other than "allowed" rejects the CA
                // before it is set on the transaction.
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(webServiceContext,
                        "MfgCAError_WorkUnderNotAllowed", new String[] { _mfgCAPID }));
            }

            // sets the change ID in the transaction context and allow operation on the transaction
            caServices.setChangeOnTransaction(context, _mfgCAPID);
            
            // get the mfgCA applicability expression, contains model and expression separated by ':'
            String xslTransformedApplicabilityExpression = null;
            try {
                // By this point the CA is already set on the transaction, so a failure here leaves
                // that binding in place while the request fails.
                xslTransformedApplicabilityExpression = mfgCAObj.getXSLTransformedApplicabilityExpression(context);
            } catch (Exception e) {
                throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
                        "MfgCAError_ApplicabilityFetchFailed", new String[] { _mfgCAPID }), e);
            }

            // An empty expression leaves effectivity off but keeps the CA bound, so the update
            // still runs under the CA, only without effectivity.
            if (UIUtil.isNotNullAndNotEmpty(xslTransformedApplicabilityExpression)) {

                //Get Applicability details of given MfgCA
                String ModelContext = null;
                String Applicability = null;

                // The limit of 2 splits only at the first colon. For example, "ModelA:X:Y" gives
                // ModelContext "ModelA" and Applicability "X:Y". A string with no colon gives a
                // single element, so both values stay null.
                String[] split = xslTransformedApplicabilityExpression.split(":", 2);
                if (split.length == 2) {

                    ModelContext = split[0].trim();
                    Applicability = split[1].trim();

                }
                logContext.println("Applicability details of given mfgCA. ModelContext:"
                        + ModelContext + ", Applicability:" + Applicability);

                // Rejects an expression with no colon, or one with nothing after the colon, and
                // quotes the whole expression in the message.
                if (!UIUtil.isNotNullAndNotEmpty(Applicability)) {
                    throw new MBOMUpdateError(CommonUtils.getNLSMessage(webServiceContext,
                            "MfgCAError_InvalidApplicabilityExpn",
                            new String[] { xslTransformedApplicabilityExpression }));
                }


                //A MfgCA without applicability cannot be used
                if ("false".equalsIgnoreCase(Applicability)) {
                    // The literal applicability "false", in any case, marks a CA with no
                    // applicability; such a CA cannot carry effectivity, so the request fails.
                    throw new MBOMUpdateError(CommonUtils.getNLSMessage(webServiceContext,
                            "MfgCAError_NoApplicability"));
                }

                //Set work under effectivity boolean flag to true
                isUpdateWithEffectivity = true;

            }
        }

    }

    /**
     * Only checks that the DS-Configuration-Authoring-Context header is present and non-empty. Its
     * value is not parsed, and a missing HTTP request leaves the flag unchanged.
     */
    private void checkForEffectivityWithWorkUnderEvolution() throws Exception {

        //Is update done under Evolution ?

        //Evolution context is supplied in the request header
        if (webServiceContext.getHttpRequest() != null
                && UIUtil.isNotNullAndNotEmpty(webServiceContext.getHttpRequest()
                        .getHeader("DS-Configuration-Authoring-Context"))) {
            isUpdateWithEffectivity = true;
        }

    }

    public Map<String, Object> getChangeControlInfo(String mfgPID) throws Exception {
        // The title is used only in the debug log below.
        String mfgTitleWithRevision = _customCache.getRefTitleWithRevision(mfgPID);
        logContext.println("Entering getChangeControlInfo(" + mfgPID + ")");

        List<String> mfgPIDList = Arrays.asList(new String[] { mfgPID });
        // Looks up the controlling CA for a one-element list. Completion data is then built for
        // whatever CA IDs that map returns, and only this PID's entry is converted.
        Map<String, String> changeControlInfo =
                caServices.getChangeControlFromPidList(webServiceContext.getContext(), mfgPIDList);
        Map<String, Map<String, Object>> caCompleteInfo = areCAsComplete(changeControlInfo);

        String control_CAPID = changeControlInfo.get(mfgPID);
        // control_CAPID is read here only for logging; getItemCAControlInfo reads the same entry
        // again.
        logContext.printlnDebug(String.format("CA-PID controlling MfgItem-%s (%s): %s", mfgPID,
                mfgTitleWithRevision, control_CAPID));

        // Returns the per-item map only, not keyed by PID, unlike populateChangeControlInfo, whose
        // values have this shape.
        Map<String, Object> controlInfo = getItemCAControlInfo(changeControlInfo, caCompleteInfo, mfgPID);
        logContext.println("Leaving getChangeControlInfo()");
        return controlInfo;
    }

    /**
     * Collects every reference PID the structure may revise, asks for all of their controlling CAs
     * in one call, loads each distinct CA once through areCAsComplete, and stores one control map
     * per PID. Any failure along the way, including an unknown CA ID, is wrapped into a single
     * GetChangeControlInfoFailed exception that keeps the cause.
     */
    public Map<String, Map<String, Object>> populateChangeControlInfo(
            Map<String, Object> aggregateStructureInfoMap, boolean isFastenUpdate) throws Exception {
        logContext.println("Start of populateChangeControlInfo...");
        Map<String, Map<String, Object>> mfgPIDChangeControlInfo =
                new HashMap<String, Map<String, Object>>();
        try {
            List<String> mfgRefPIDsToUpdate =
                    this.getMfgRefPIDsToUpdateAsList(aggregateStructureInfoMap,
                            isFastenUpdate);
            Map<String, String> changeControlInfo =
                    caServices.getChangeControlFromPidList(webServiceContext.getContext(), mfgRefPIDsToUpdate);
            Map<String, Map<String, Object>> caCompleteInfo = this.areCAsComplete(changeControlInfo);

            // Iterates the collected PIDs rather than the returned map, so each of them must have
            // an entry in changeControlInfo.
            for (String mfgPID : mfgRefPIDsToUpdate) {
                mfgPIDChangeControlInfo.put(mfgPID,
                        getItemCAControlInfo(changeControlInfo, caCompleteInfo, mfgPID));
            }
        } catch (Exception e) {
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
                    "MBOMUpdateFail_GetChangeControlInfoFailed"), e);
        }

        logContext.println("End of populateChangeControlInfo...");

        return mfgPIDChangeControlInfo;
    }

    /**
     * Maps the control value of one PID. "NA" and "NONE" mean not controlled. "ANY" means
     * controlled and treated as complete, with the title "ANY". Any other value must be a CA ID
     * with completion data. Example: "NONE" gives {isControlledByCA=false}, while a real ID gives
     * all four keys. The PID must be present in changeControlInfo; a missing entry makes the first
     * equalsIgnoreCase call throw a NullPointerException.
     */
    private Map<String, Object> getItemCAControlInfo(Map<String, String> changeControlInfo,
    		Map<String, Map<String, Object>> caCompleteInfo, String mfgPID) throws Exception {

        Map<String, Object> itemCAControlInfo = new HashMap<String, Object>();
        String control_CAPID = changeControlInfo.get(mfgPID);

        if (control_CAPID.equalsIgnoreCase("NA") || control_CAPID.equalsIgnoreCase("NONE")) {
            itemCAControlInfo.put("isControlledByCA", false);
        } else {
            itemCAControlInfo.put("isControlledByCA", true);
            itemCAControlInfo.put("controllingCAPID", control_CAPID);

            if (control_CAPID.equalsIgnoreCase("ANY")) {
                itemCAControlInfo.put("isCAComplete", true);
                itemCAControlInfo.put("controllingCATitle", "ANY");
            } else if (!caCompleteInfo.containsKey(control_CAPID)) {
                // Raised for a CA ID that has no completion data; the message names both the CA ID
                // and the item PID.
                throw new MBOMUpdateException(
                        CommonUtils.getNLSMessage(
                                webServiceContext,
                                "MBOMUpdateFail_CC_CAPID_UnknownValue",
                                new String[] { control_CAPID, mfgPID }));
            } else {
                Map<String, Object> controllingCAInfo = caCompleteInfo.get(control_CAPID);
                // Copies the complete-or-cancelled flag from areCAsComplete and takes the title
                // from the CA's Synopsis attribute, which that method stored under "attributes".
                itemCAControlInfo.put("isCAComplete",
                        controllingCAInfo.get("isCAComplete"));
                itemCAControlInfo.put("controllingCATitle",
                        ((Map<String, Attribute>) controllingCAInfo.get("attributes"))
                                .get("Synopsis").getValue());
            }
        }
        return itemCAControlInfo;
    }

    private List<String> getMfgRefPIDsToUpdateAsList(
            Map<String, Object> aggregatedStructureInfoMap, boolean isFastenerUpdate) {
        // Copies the set into a list so it can be passed to getChangeControlFromPidList.
        // Duplicates are already gone, and the order follows the HashSet, so it is unspecified.
        return new ArrayList<String>(getMfgRefPIDsToUpdateAsSet(aggregatedStructureInfoMap,
                isFastenerUpdate));
    }

    /**
     * This method collects Mfg REFs from
     * (A) MBOMUpdateJson - behaviours of State 2 and 3 on a Mfg.M5 object
     * (State2: reroute, replace, reconnect, evolve & State3: re-aggregate, remove_parent)
     * (B) aggregatedByPath forming from connection-path starting with parent of State3 of mfg.m5
     * 
     * So all References detected here are candidates for 'Revise' &
     * 'Attribute Update with CA referencing'
     * 
     * @param aggregatedStructureInfoMap
     * @param isFastenerUpdate
     * @return Set<String> - Contains PIDs of References to be revised
     */
    private Set<String> getMfgRefPIDsToUpdateAsSet(
            Map<String, Object> aggregatedStructureInfoMap, boolean isFastenerUpdate) {
        // The input maps each key to a list of node maps, and a node's "children" entry has the
        // same shape, so the method recurses through the whole tree and merges all PIDs into one
        // set. An empty map returns an empty set.
        Set<String> mfgPIDs = new HashSet<String>();
        Iterator<String> iteratorId;
        Object objArr;

        // Both branches walk the tree the same way and differ only in which node flags decide
        // whether the node's own reference is added.
        if (!isFastenerUpdate) {
            // MBOMUpdateJson - reroute, replace, reconnect, evolve
            logContext.println("Start of getMfgRefPIDsToUpdate - MBOMUpdate()");
            Set<String> keySet = aggregatedStructureInfoMap.keySet();
            iteratorId = keySet.iterator();

            while (iteratorId.hasNext()) {
                String key = iteratorId.next();
                List<Object> pidList = (List<Object>) aggregatedStructureInfoMap.get(key);
                Map<String, Object> mfgNodeTemp = null;

                for (int i = 0; i < pidList.size(); i++) {
                    objArr = pidList.get(i);
                    mfgNodeTemp = (Map<String, Object>) objArr;

                    // Every node must carry MbomUpdateAction. A missing action makes the
                    // startsWith calls below throw a NullPointerException.
                    String mfgAction = (String) mfgNodeTemp.get("MbomUpdateAction");

                    // Mfg Reference PIDs of the connection path are collected as well,
                    // since the connections are also part of evolve/revise behaviors

                    String mfgAggByPath = (String) mfgNodeTemp.get("aggregatedByPath");

                    // Prefix matching, so any action name beginning with one of these four words
                    // adds the node's own reference PID. Other actions contribute only through the
                    // path and the children.
                    if (mfgAction.startsWith("Reroute") ||
                            mfgAction.startsWith("Replace") ||
                            mfgAction.startsWith("Reconnect") ||
                            mfgAction.startsWith("Evolve")) {
                        String mfgRefPID = (String) mfgNodeTemp.get("referecePID");
                        if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {
                            mfgPIDs.add(mfgRefPID);
                        }
                    }

                    // Every node with a connection path adds all reference PIDs on that path,
                    // whatever its action, so the parents along the path also become revise
                    // candidates.
                    if (UIUtil.isNotNullAndNotEmpty(mfgAggByPath)) {
                        List<String> mfgRefPIDList = CommonUtils.getRefPIDsFromAggByPath(mfgAggByPath);
                        mfgPIDs.addAll(mfgRefPIDList);
                    }

                    // Recurses with the same flag, so the whole tree is scanned in MBOMUpdate
                    // mode.
                    if (mfgNodeTemp.containsKey("children")) {
                        Set<String> mfgChildPIDs =
                                this.getMfgRefPIDsToUpdateAsSet(
                                        (Map<String, Object>) mfgNodeTemp.get("children"),
                                        isFastenerUpdate);
                        mfgPIDs.addAll(mfgChildPIDs);
                    }
                }
            }

        } else {
            // FastenerUpdate - behaviours on State 2 and 3
            // State 2: reroute, replace, reconnect, evolve
            // State 3: re-aggregate, remove_parent
            logContext.println("Start of getMfgRefPIDsToUpdate - FastenUpdate()");
            Set<String> keySet = aggregatedStructureInfoMap.keySet();
            iteratorId = keySet.iterator();

            while (iteratorId.hasNext()) {
                String key = iteratorId.next();
                List<Object> pidList = (List<Object>) aggregatedStructureInfoMap.get(key);
                Map<String, Object> mfgNodeTemp = null;

                for (int i = 0; i < pidList.size(); i++) {
                    objArr = pidList.get(i);
                    mfgNodeTemp = (Map<String, Object>) objArr;

                    String mfgAggByPath = (String) mfgNodeTemp.get("aggregatedByPath");
                    // These unboxing casts require all three flags on every node; a missing flag
                    // throws a NullPointerException.
                    boolean isFasten = (boolean) mfgNodeTemp.get("isFasten");
                    boolean isRemoveMaterial = (boolean) mfgNodeTemp.get("isRemoveMaterial");
                    boolean isMfgPart = (boolean) mfgNodeTemp.get("isMfgPart");

                    // The empty default means fastener nodes, and nodes that are neither a Mfg
                    // part nor remove-material, add only their path and their children. isMfgPart
                    // is tested before isRemoveMaterial, so a node with both set adds its own
                    // reference.
                    String mfgRefPID = "";
                    if (!isFasten) {
                        if ((isMfgPart)) {					// case of State 2
                            mfgRefPID = (String) mfgNodeTemp.get("referecePID");
                        } else if ((isRemoveMaterial)) {	// case of State 3
                            // Get the Mfg parent for a removeMaterial Mfg.Item
                            Map<String, Object> parentNodeMap =
                                    CommonUtils.getParentInfoFromAggByPath(mfgAggByPath, 1);
                            // For remove-material, the item itself is not revised; its parent, one
                            // level up the connection path, is.
                            mfgRefPID = (String) parentNodeMap.get("referecePID");
                        }
                    }

                    // Skips the empty default, and also a null referecePID taken from either map.
                    if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {
                        mfgPIDs.add(mfgRefPID);
                    }

                    if (UIUtil.isNotNullAndNotEmpty(mfgAggByPath)) {
                        List<String> pidParts = CommonUtils.getRefPIDsFromAggByPath(mfgAggByPath);
                        mfgPIDs.addAll(pidParts);
                    }

                    // Recurses with the same flag, so the flags above are required at every depth.
                    if (mfgNodeTemp.containsKey("children")) {
                        Map<String, Object> mfgChildPIDs = (Map<String, Object>) mfgNodeTemp.get("children");
                        mfgPIDs.addAll(this.getMfgRefPIDsToUpdateAsSet(mfgChildPIDs, isFastenerUpdate));
                    }
                }
            }
        }

        logContext.println("End of getMfgRefPIDsToUpdate()");
        return mfgPIDs;
    }

    /**
     * Builds one entry per distinct real CA ID: its attribute map and whether it is complete. The
     * special values ANY, NA and NONE are skipped, and checkedCAPIDs makes sure each CA is loaded
     * only once. Example: p1→CA1, p2→CA1 and p3→NA yield a single entry for CA1 with one database
     * fetch.
     */
    private Map<String, Map<String, Object>> areCAsComplete(Map<String, String> changeControlInfo)
            throws Exception {
        logContext.println("Start of areCAsComplete()");
        Map<String, Map<String, Object>> caCompleteInfo = new HashMap<String, Map<String, Object>>();

        int count = 0;

        IChangeAction changeAction = null;
        Context context = webServiceContext.getContext();
        List<String> checkedCAPIDs = new ArrayList<String>();

        Iterator<String> mfgPIDIterator = changeControlInfo.keySet().iterator();

        while (mfgPIDIterator.hasNext()) {
            String mfgPID = mfgPIDIterator.next();
            String mfgTitleWithRevision = _customCache.getRefTitleWithRevision(mfgPID);
            String control_CAPID = changeControlInfo.get(mfgPID);
            // count grows for every PID, including skipped ones, so the log numbers every item.
            logContext.printlnDebug(String.format(
                    "\t %02d. CA-PID controlling MfgItem-%s (%s): %s", ++count, mfgPID,
                    mfgTitleWithRevision, control_CAPID));

            // A null control value throws a NullPointerException at equalsIgnoreCase unless an
            // earlier null was added to checkedCAPIDs, which never happens because only loaded IDs
            // are added.
            if (checkedCAPIDs.contains(control_CAPID)
                    || control_CAPID.equalsIgnoreCase("ANY")
                    || control_CAPID.equalsIgnoreCase("NA")
                    || control_CAPID.equalsIgnoreCase("NONE"))
                continue;

            changeAction =
                    caServices.retrieveChangeActionFromDatabase(
                            webServiceContext.getContext(), control_CAPID);
            // Recorded right after loading, so a later PID with the same CA skips both the fetch
            // and the entry rebuild.
            checkedCAPIDs.add(control_CAPID);

            Map<String, Attribute> attributes = changeAction.getAttributes(context);
            // Each CA must have a Synopsis attribute; the title is reused for logs and error
            // messages.
            String controllingCATitle = attributes.get("Synopsis").getValue();
            String caLogPrefix = "\t\t  CA '" + controllingCATitle;

            Map<String, Object> mapCAComplete = new HashMap<String, Object>();
            mapCAComplete.put("attributes", attributes);

            // A cancelled CA counts as complete, so items under it are handled like items under a
            // finished CA.
            if (changeAction.isComplete(context) || changeAction.isCancelled(context)) {
                this.logContext.printlnDebug(caLogPrefix + "' is in Complete state");
                mapCAComplete.put("isCAComplete", true);
            } else {
                this.logContext.printlnDebug(caLogPrefix + "' is not in Complete state");
                mapCAComplete.put("isCAComplete", false);
            }

            caCompleteInfo.put(control_CAPID, mapCAComplete);
        }
        this.logContext.println("End of areCAsComplete()");
        return caCompleteInfo;
    }

    /**
     * Chooses the check by substrings of the enum constant name. A name containing "Config" first
     * rejects items configured with evolution criteria, then runs the change-control check if the
     * name also contains "Change", or otherwise the maturity check. A name with only "Change" runs
     * the change-control check. Exactly "OnlyMaturityCheck", in any case, runs the maturity check.
     * Any other name leaves Unknown. The verdict is cached before the error statuses are thrown,
     * so a repeated call throws the same error again.
     */
    public ReviseAllowedStatus isReviseAllowed(String mfgPID,
            ReviseBehaviorChecks reviseBehvrCheck,
            Map<String, Map<String, Object>> controlInfo) throws Exception {
        ReviseAllowedStatus reviseStatus = ReviseAllowedStatus.Unknown;
        String mfgTitleWithRevision = _customCache.getRefTitleWithRevision(mfgPID);
        logContext.println("isReviseAllowed(" + mfgPID + "- " + mfgTitleWithRevision + ")");

        if (this.reviseAllowedStatusCache.containsKey(mfgPID))
            reviseStatus = this.reviseAllowedStatusCache.get(mfgPID);
        else {
            String reviseBehvrCheckName = reviseBehvrCheck.name();
            if (reviseBehvrCheckName.contains("Config")) {
                if (_customCache.isConfiguredWithEvolCriteria(mfgPID)) {
                    reviseStatus = ReviseAllowedStatus.KO_ItemIsConfiguredWithEvolCriteria;
                    logContext.println(
                            "\t MfgItem " + mfgTitleWithRevision
                                    + " is configured with Evolution criteria, so not revising it!",
                            XLogger.Level.WARN);
                } else {
                    if (reviseBehvrCheckName.contains("Change")) {
                        reviseStatus = reviseBehvrCheckForChangeControl(mfgPID, controlInfo);
                    } else {
                        reviseStatus = reviseBehvrChkForMaturityState(mfgPID);
                    }
                }
            } else if (reviseBehvrCheckName.contains("Change")) {
                reviseStatus = reviseBehvrCheckForChangeControl(mfgPID, controlInfo);
            } else if (reviseBehvrCheckName.equalsIgnoreCase("OnlyMaturityCheck")) {
                reviseStatus = reviseBehvrChkForMaturityState(mfgPID);
            }
            // Errors from the checks propagate before this line, so only verdicts that were
            // actually computed are cached.
            this.reviseAllowedStatusCache.put(mfgPID, reviseStatus);
        }
        logContext.println(String.format("isReviseAllowed for %s returns with '%s'",
                mfgTitleWithRevision, reviseStatus.name()));

        if ((reviseStatus == ReviseAllowedStatus.ReviseErr_ItemCntrldByCA_ButNoInputCA)
                || (reviseStatus == ReviseAllowedStatus.ReviseErr_ItemCntrldByCA_ButDiffInputCA)) {
            // controlInfo must hold an entry for the PID, and that entry must have a title; both
            // error statuses come only from controlled items, whose maps always carry
            // controllingCATitle.
            String controllingCATitle = (String) controlInfo.get(mfgPID).get("controllingCATitle");
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
                    reviseStatus.name(), new String[] { mfgTitleWithRevision, controllingCATitle }));
        } else if (reviseStatus == ReviseAllowedStatus.ReviseErr_ItemCntrldByInputCA_ButIsInROState) {
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
                    reviseStatus.name(), new String[] { mfgTitleWithRevision }));
        }

        return reviseStatus;
    }

    /**
     * A writable item needs no new revision (KO); a read-only one must be revised.
     */
    private ReviseAllowedStatus reviseBehvrChkForMaturityState(String mfgPID) throws Exception {
        ReviseAllowedStatus reviseStatus;
        if (ReferenceAuthUtilLWC.checkIfWritable(webServiceContext, mfgPID)) {
            reviseStatus = ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState;
            logContext.printlnDebug("\t MfgItem is in read-write state, so no need to revise!");
        } else {
            reviseStatus = ReviseAllowedStatus.OK_AllowedToRevise;
            logContext.printlnDebug("\t MfgItem is in read-only state, so we've to revise!");
        }
        return reviseStatus;
    }

    /**
     * The branch order matters. A missing work-under CA is tested before completeness, so even an
     * item under a complete CA fails when no input CA is given. A complete CA then allows a revise
     * whichever CA was given. An open CA must match the input CA, ignoring case, and the item must
     * be writable, in which case no revise is needed. Example: an open CA1, input "ca1" and a
     * writable item give KO_ItemCntrldByInputCA_AndInReadWriteState.
     */
    private ReviseAllowedStatus reviseBehvrCheckForChangeControl(String mfgPID,
            Map<String, Map<String, Object>> controlInfo) throws Exception {
        ReviseAllowedStatus reviseStatus;

        Map<String, Object> mapCAControl = controlInfo.get(mfgPID);
        if ((Boolean) mapCAControl.get("isControlledByCA")) {
            Boolean isCAComplete = (Boolean) mapCAControl.get("isCAComplete");
            String controllingCA = (String) mapCAControl.get("controllingCAPID");

            if (UIUtil.isNullOrEmpty(this._mfgCAPID)) {
                reviseStatus = ReviseAllowedStatus.ReviseErr_ItemCntrldByCA_ButNoInputCA;
                logContext
                        .printlnDebug("\t MfgItem is controlled by a CA and workUnder MfgCA is not specified, ERROR CASE!");
            } else if (isCAComplete) {
                reviseStatus = ReviseAllowedStatus.OK_AllowedToRevise;
                logContext
                        .printlnDebug("\t MfgItem is controlled by CA in complete state (meaning item is in read-only state), so we've to revise!");
            } else if (!this._mfgCAPID.equalsIgnoreCase(controllingCA)) {
                reviseStatus = ReviseAllowedStatus.ReviseErr_ItemCntrldByCA_ButDiffInputCA;
                logContext
                        .printlnDebug("\t MfgItem is controlled by a CA other than the specified workUnder MfgCA, ERROR CASE!");
            } else if (!ReferenceAuthUtilLWC.checkIfWritable(webServiceContext, mfgPID)) {
                reviseStatus = ReviseAllowedStatus.ReviseErr_ItemCntrldByInputCA_ButIsInROState;
                logContext
                        .printlnDebug("\t MfgItem is controlled by specified workUnder MfgCA, but is in read-only state, ERROR CASE!");
            } else {
                reviseStatus = ReviseAllowedStatus.KO_ItemCntrldByInputCA_AndInReadWriteState;
                logContext
                        .printlnDebug("\t MfgItem is controlled by specified workUnder MfgCA and is in read-write state, so no need to revise!");
            }
        } else {
            // Only the presence of the variable matters, so even an empty value forces a revise of
            // every uncontrolled item.
            if (System.getenv("MFN_Always_Revise_Uncontrolled_Item") != null) {
                reviseStatus = ReviseAllowedStatus.OK_AllowedToRevise;
                logContext.printlnDebug("\t MfgItem is not controlled by any CA, so we've to revise!");
                // Note: Beware when you set this env variable, MfgItems not controlled by any CA
                // will always be revised, whatever their state
            } else if (ReferenceAuthUtilLWC.checkIfWritable(webServiceContext, mfgPID)) {
                reviseStatus = ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState;
                logContext
                        .printlnDebug("\t MfgItem is not controlled by any CA and is in read-write state, so no need to revise!");
            } else {
                reviseStatus = ReviseAllowedStatus.OK_AllowedToRevise;
                logContext
                        .printlnDebug("\t MfgItem is not controlled by any CA and is in read-only state, so we've to revise!");
            }
        }

        return reviseStatus;
    }

    /**
     * @param mfgPID - for which updateAllowed bit has to be determined
     * @param isMfgParent - parent of mfg node is also checked since that might have to be revised
     * @param controlInfo - Map containing change control information of mfg.item
     * @return UpdateAllowedStatus - enum value indicating status of checks on mfg.item
     * @throws Exception
     */
    public UpdateAllowedStatus isUpdateAllowed(String mfgPID, boolean isMfgParent,
            Map<String, Map<String, Object>> controlInfo) throws Exception {
        UpdateAllowedStatus updateStatus;
        logContext.println("isUpdateAllowed(" + mfgPID + ", " + isMfgParent + ")");

        String mfgContext = "Mfg.Item";
        if (isMfgParent)
            mfgContext = "Mfg.Item's parent";

        String mfgTitleWithRevision = _customCache.getRefTitleWithRevision(mfgPID);
        logContext.printlnDebug("Checking isUpdateAllowed for the " + mfgContext + ": "
                + mfgTitleWithRevision);

        // Set only in the two branches where another CA, or a missing input CA, blocks the update;
        // it decides how many message arguments are passed below.
        String controllingCATitle = "";

        // This cache is keyed by PID and by isMfgParent, so a status stored when a PID is checked
        // as a parent is not reused when the same PID is checked as the item itself.
        String updateCacheKey = mfgPID + (isMfgParent ? "#parent" : "#item");
        if (this.updateAllowedStatusCache.containsKey(updateCacheKey))
            updateStatus = this.updateAllowedStatusCache.get(updateCacheKey);
        else {
            Map<String, Object> mapCAComplete = controlInfo.get(mfgPID);
            if ((Boolean) mapCAComplete.get("isControlledByCA")) {
                Boolean isCAComplete = (Boolean) mapCAComplete.get("isCAComplete");
                String controllingCAPID = (String) mapCAComplete.get("controllingCAPID");

                if (UIUtil.isNullOrEmpty(this._mfgCAPID)) {
                    updateStatus = UpdateAllowedStatus.UpdateErr_ItemCntrldByCA_ButNoInputCA;
                    controllingCATitle = (String) mapCAComplete.get("controllingCATitle");
                    logContext.printlnDebug("\t " + mfgContext
                            + " is controlled by a CA and workUnder MfgCA is not specified, ERROR CASE!");
                } else if (isCAComplete) {
                    updateStatus = UpdateAllowedStatus.OK_Allowed;
                    logContext.printlnDebug("\t " + mfgContext
                            + " is controlled by CA in complete state, so update allowed!");
                } else if (!this._mfgCAPID.equalsIgnoreCase(controllingCAPID)) {
                    updateStatus = UpdateAllowedStatus.UpdateErr_ItemCntrldByCA_ButDiffInputCA;
                    controllingCATitle = (String) mapCAComplete.get("controllingCATitle");
                    logContext
                            .printlnDebug("\t "
                                    + mfgContext
                                    + " is controlled by CA other than the specified workUnder MfgCA, ERROR CASE!");
                } else if (!ReferenceAuthUtilLWC.checkIfWritable(webServiceContext, mfgPID)) {
                    if (!isMfgParent) {
                        updateStatus = UpdateAllowedStatus.UpdateErr_ItemCntrldByInputCA_ButIsInROState;
                        logContext
                                .printlnDebug("\t "
                                        + mfgContext
                                        + " is controlled by specified workUnder MfgCA, but is in read-only state, ERROR CASE!");
                    } else {
                        updateStatus = UpdateAllowedStatus.OK_Allowed;
                        logContext
                                .printlnDebug("\t "
                                        + mfgContext
                                        + " is controlled by specified workUnder MfgCA, and is in read-only state, but can be updated by revising it!");
                    }
                } else {
                    updateStatus = UpdateAllowedStatus.OK_Allowed;
                    logContext
                            .printlnDebug("\t "
                                    + mfgContext
                                    + " is controlled by specified workUnder MfgCA, and is in read-write state, so update allowed!");
                }
            } else {
                // With no CA control, writability alone decides for the item; a read-only parent
                // is still allowed because it can be revised.
                if (ReferenceAuthUtilLWC.checkIfWritable(webServiceContext, mfgPID)) {
                    updateStatus = UpdateAllowedStatus.OK_Allowed;
                    logContext
                            .printlnDebug("\t "
                                    + mfgContext
                                    + " is not controlled by any CA, and is in read-write state, so update allowed!");
                } else {
                    if (!isMfgParent) {
                        updateStatus =
                                UpdateAllowedStatus.UpdateErr_ItemNotCntrldByCA_AndIsInROState;
                        logContext
                                .printlnDebug("\t "
                                        + mfgContext
                                        + " is not controlled by any CA, and is in read-only state, ERROR CASE!");
                    } else {
                        updateStatus = UpdateAllowedStatus.OK_Allowed;
                        logContext.printlnDebug("\t " + mfgContext
                                + " is not controlled by any CA, and is in read-only state, "
                                + "but can be updated by revising it!");
                    }
                }
            }
            // Stored before the error check below, so a cached error verdict is thrown again on a
            // later call for the same key.
            this.updateAllowedStatusCache.put(updateCacheKey, updateStatus);
        }

        logContext.printlnDebug(String.format("isUpdateAllowed for %s returns with '%s'",
                mfgTitleWithRevision, updateStatus.name()));

        if ((updateStatus == UpdateAllowedStatus.UpdateErr_ItemCntrldByCA_ButNoInputCA)
                || (updateStatus == UpdateAllowedStatus.UpdateErr_ItemCntrldByCA_ButDiffInputCA)
                || (updateStatus == UpdateAllowedStatus.UpdateErr_ItemCntrldByInputCA_ButIsInROState)
                || (updateStatus == UpdateAllowedStatus.UpdateErr_ItemNotCntrldByCA_AndIsInROState)) {
            // Two arguments by default; a third is added only when a controlling CA title was
            // found above. On a cache hit the title is never looked up, so the message then gets
            // two arguments.
            String[] nlsArgs = new String[] { mfgContext, mfgTitleWithRevision };
            if (UIUtil.isNotNullAndNotEmpty(controllingCATitle))
                nlsArgs = new String[] { mfgContext, mfgTitleWithRevision, controllingCATitle };

            // The enum constant name doubles as the NLS message key, as it does in
            // isReviseAllowed.
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
                    updateStatus.name(), nlsArgs));
        }

        return updateStatus;
    }
}
