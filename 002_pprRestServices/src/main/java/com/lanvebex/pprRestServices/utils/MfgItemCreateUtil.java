package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.changeaction.factory.ChangeActionFactory;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt.DELDimensionType;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.pprRestServices.MfgItem.DeformableProduct;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.CheckProductScopeFor;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgMakeFromItem;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.ActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.CreateActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.IgnoreActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.ReUseActionProposal;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC.ScopedMfgItemTypeNeeded;
import com.lanvebex.restWebServicesBase.BeanRetriever;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.CreateMode;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.ParentWorkUnderStatus;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.ScopeCreation;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import matrix.db.Context;

import org.slf4j.ext.XLogger.Level;

/**
 * Holds the per-request state that every step reads and writes. No member is synchronized, and
 * concurrent work goes through MfgItemCallable, which builds a separate instance for each worker
 * instead of sharing this one, so the caches here are only touched by the thread that owns the
 * instance.
 */
public class MfgItemCreateUtil {

    /**
     * Chosen from the ExpandMode parameter by a case-insensitive match against the constant names.
     * Any other text keeps Database, which the constructor sets as the default.
     */
    private enum ExpandMode {
        Index, Database
    }

    private String mfgItemID = null;
    private String     productID = null;
    private String     mfgInstanceID = null;
    private String     productOccPath = null;
    private String     engCfgFilter = null;
    private WebServiceContext webServiceContext = null;
    private PhantomNodeUtil phanthomUtil = null;
    private LogContext       logContext = null;
    /**
     * Maps a reference PID to the instance PIDs directly under it, filled one level at a time by
     * fetchDescendantsByDB. A key holding an empty list marks a reference that was already fetched
     * and has no children, while a missing key makes getChildren fetch that reference on demand.
     */
    private Map<String, List<String>>                       productStructure = null;
    /**
     * Maps an instance PID to the PID of the reference it instantiates. The last comma-separated
     * segment of every occurrence path is resolved through this map, so an instance must be
     * registered here, by fetchDescendantsByDB or by an entry point, before its path is processed.
     */
    private Map<String, String>                             instToRefMap = null;
    /**
     * Maps a reference PID to its attributesValue map from the bulk attribute call. It is read for
     * phantom checks, for titles (PLMEntity.V_Name plus revision) and for the names given to new
     * references.
     */
    private Map<String, Object>                             refAttrsMap = null;
    /**
     * Maps a product reference PID to the comma-joined PIDs of the manufacturing items scoped to
     * it, as filled by fetchScopeLinkInfo. An empty string means no scoped item and a comma means
     * several, for example "M1,M2".
     */
    private Map<String, String>                             EBOMtoMBOMRefMap = null;
    /**
     * Maps a virtual ID to a manufacturing item PID for the whole session. A Create entry whose
     * virtual ID is already mapped becomes a Reuse of that item, and a target virtual ID found
     * here replaces the entry's target PID.
     */
    private Map<String, String>                             virtualIDtoMBOMRefMap = null;
    /**
     * Default types for leaf and non-leaf Create proposals, chosen by the parameter constructor
     * from the root item's type. For construction roots, getDefaulMfgItemCreatePreferences
     * rewrites leafDefaultType per target work package, and the new value stays for later calls.
     */
    private String                                          leafDefaultType = null;
    private String                                          assemblyDefaultType = null;
    /**
     * Decides which occurrences get scope links in Make mode and which get implement links. It
     * also decides whether getOccurrences prefixes child paths with the parent path, so changing
     * it changes the shape of the occurrence keys.
     */
    private ScopeCreation                                   _scopeCreation = null;
    private final String                                    VIRTUAL_SCOPED_ITEMID = "VirtualScopedItemID";
    /**
     * Prepended to the names of new references and of deformable items; it stays empty unless the
     * MfgItemPrefix parameter is given.
     */
    private       String mfgItemPrefix = "";
    private ExpandMode     expandMode = null;
    private CreateMode createMode = null;
    private EKLService     eklService = null;
    /**
     * When true, actions are recorded in report and endSession adds the report under resultReport.
     * It is set only from a true Boolean parameter.
     */
    private boolean        computeResultReport = false;
    /**
     * Created only by the parameter constructor; it collects the action chosen for each occurrence
     * path and is read by endSession.
     */
    private MfgItemCreateResultReport report = null;
    /**
     * Closed in endSession. When it reports itself available, it reviews the default proposals
     * before any script is consulted.
     */
    private MfgItemCreateOpenness externalJavaOpenness = null;

    /**
     * Prepended to a target item PID or a product reference PID to form the virtual IDs of default
     * proposals, so equal PIDs give equal virtual IDs.
     */
    public static final String VirtualIDPrefix = "VirtualIDPrefix"; // single Prefix
    /**
     * Compared with assemblyDefaultType to detect construction roots in the default proposals.
     */
    private final String           DELConstructionStructureType = "DELConstructionItemModel/DELConstructionStructure";
    /**
     * PID of the change action active on the context, or null when there is none or the lookup
     * failed. It is compared with each target item's change control in
     * getAggMfgItemWorkUnderStatus.
     */
    private String changeActionPID = null;
    /**
     * Caches the change-control verdict per target item, so each target PID is queried only once
     * per session.
     */
    private Map<String, ParentWorkUnderStatus> aggMfgWorkUnderStatusMap = null;
    private IChangeActionServices              caServices;
    private CustomCache customCache;
    /**
     * Set when the environment variable is present at construction. It is passed as the third
     * insert flag for Reuse entries not proposed by the defaults, while Create entries and
     * default-proposed Reuse entries set that flag regardless of it.
     */
    private boolean    bNO_CHECK_INSERT_RULES = false;// Experimental
    private final String                       ENABLED = "Enabled";
    /**
     * Keyed by a comma-joined instance path. It holds the implementing connections found for that
     * path, empty results included, so ancestors shared by many occurrences are queried once.
     */
    private Map<String, List<List<INavBusConnection>>> implLinksInverse_Cache = null;
    /**
     * Optional; handed unchanged to the EKL script run.
     */
    private String topRootMfgItemPID = null;
    /**
     * Selects which kind of scoped items fetchScopeLinkInfo looks up and, for service roots, makes
     * shouldCreateImplement test service leaf types.
     */
    private ScopedMfgItemTypeNeeded _rootMfgBOMType = ScopedMfgItemTypeNeeded.onlyMbom;
    /**
     * Service roots only: spare items become the leaf type, reused non-spare items are replaced by
     * new spare items, and createImplementingMfgItems inserts a new service part under assembly or
     * kit parents.
     */
    private boolean insertSpareItemOnAssign = false;
    /**
     * Keys of the parameter map read by the parameter constructor; the i-prefixed keys carry
     * Strings and the b-prefixed keys carry Booleans.
     */
    public static final String iMfgItemPID = "MfgItemPID";
    public static final String iProductPID = "ProductPID";
    public static final String iMfgItemInstancePID = "MfgItemInstancePID";
    public static final String iProductOccPath = "ProductOccPath";
    public static final String iScopeCreation = "ScopeCreation";
    public static final String iMfgItemPrefix = "MfgItemPrefix";
    public static final String iExpandMode = "ExpandMode";
    public static final String iEngCfgFilter = "EngCfgFilter";
    public static final String bComputeResultReport = "ComputeResultReport";
    public static final String iTopRootMfgItemPID = "TopRootMfgItemPID";
    public static final String bInsertSpareItemOnAssign = "InsertSpareItemOnAssign";
    /**
     * Maturity values passed to CommonUtils.getAmbiguousItemDetails to choose one item when a
     * product has several scoped items, and listed in the message when none qualifies.
     */
    private List<String> baseLineMappedStateValues;

    /**
     * Runs createImplementingMfgItems for one batch of actions on a pool thread and returns a map
     * with the keys that createMfgItemFromProductInternal merges.
     */
    private static class MfgItemCallable implements Callable<Map<String, Object>> {
        private WebServiceContext webServiceContext  = null;
        private Map<String, MfgItemInstantiationInformation> instantionActions = null;
        private int                       threadIndex = 0;

        private final String mfgItemPrefix;

        public MfgItemCallable(WebServiceContext webServiceContext, int threadIndex, Map<String,
                MfgItemInstantiationInformation> instantionActions, String mfgItemPrefix) {
            this.threadIndex = threadIndex;
            this.webServiceContext = webServiceContext;
            this.instantionActions = instantionActions;
            this.mfgItemPrefix = mfgItemPrefix;
        }

        /**
         * Every list key that createImplementingMfgItems casts and appends to is seeded first, so
         * the worker never finds a missing key. Any exception ends up as a GlobalErrors entry, so
         * the future completes normally and the caller merges whatever was produced before the
         * failure.
         */
        @Override
        public Map<String, Object> call() {

            // Runs within a new context

            Map<String, Object> result = new HashMap<String, Object>();
            // Held in a local so the catch block can append to it without reading the map back.
            List<Map<String, Object>> errors = new ArrayList<>();
            result.put("instancesAndReferences", new ArrayList<INavBus>());
            result.put("references", new ArrayList<INavBus>());
            result.put("instances", new ArrayList<INavBus>());
            result.put("connections", new ArrayList<INavBusConnection>());
            result.put("failed", new ArrayList<String>());
            result.put("reusedReferences", new ArrayList<String>());
            result.put("GlobalErrors", errors);
            result.put("GlobalWarnings", new ArrayList<Map<String, Object>>());

            WebServiceContext webServiceContext = null;
            try {
                // A context derived from the caller's one for this thread index. It is terminated
                // in the finally block, so each worker releases its own context.
                webServiceContext = new WebServiceContext(this.webServiceContext, "123", this.threadIndex, true);
                // Built with the one-argument constructor, so its caches start empty and the
                // openness, report and change-action fields are not set. Only
                // createImplementingMfgItems is called on it, and insertSpareItemOnAssign keeps
                // its false default here.
                MfgItemCreateUtil mfgUtil = new MfgItemCreateUtil(webServiceContext);
                // Copied by hand because the one-argument constructor leaves the prefix empty, and
                // createDeformedItem uses it when naming deformable items.
                mfgUtil.mfgItemPrefix = this.mfgItemPrefix;
                mfgUtil.createImplementingMfgItems(webServiceContext, this.instantionActions, result);
            } catch (Exception e) {
                // The failure message is labelled with the thread index and logged through the
                // parent context, since the derived one may not exist.
                String strInstantionActions = String.valueOf(threadIndex);
                String logMessage = CommonUtils.getNLSMessage(this.webServiceContext, "createMfgItemError_ExceptionInThread", new String[] {strInstantionActions});
                ExceptionUtil.printExceptionToLogsNConsole(e, this.webServiceContext.getLogContext(), logMessage);
                errors.add(UpdateReportUtils.getErrorOrWarningMapEntry(this.webServiceContext, e, logMessage));
            } finally {
                // Null when building the derived context failed, in which case there is nothing to
                // terminate.
                if(null!=webServiceContext)
                    webServiceContext.terminate();
            }
            return result;
        }
    }

    /**
     * Sets the defaults (scopes for all children, Database expansion, Make mode), creates the
     * empty caches and reads the maturity values. The entry points also need the fields that only
     * the parameter constructor fills, such as the root PIDs, the report and the EKL service.
     */
    public MfgItemCreateUtil(WebServiceContext webServiceContext) {
        this.webServiceContext = webServiceContext;
        this.logContext = webServiceContext.getLogContext();
        this._scopeCreation = ScopeCreation.ForAllChildren;
        this.expandMode = ExpandMode.Database;
        this.productStructure = new HashMap<String, List<String>>();
        this.instToRefMap = new HashMap<String, String>();
        this.refAttrsMap = new HashMap<String, Object>();
        this.EBOMtoMBOMRefMap = new HashMap<String, String>();
        this.virtualIDtoMBOMRefMap = new HashMap<String, String>();
        this.createMode = CreateMode.Make;
        this.implLinksInverse_Cache = new HashMap<String, List<List<INavBusConnection>>>();
        this.customCache = new CustomCache(webServiceContext);

        // Only presence is tested, so any value, even an empty one, turns the flag on.
        if(null != System.getenv("NO_CHECK_INSERT_RULES_EXPERIMENTAL")) {
            this.logContext.println("EnvVar NO_CHECK_INSERT_RULES_EXPERIMENTAL is set", Level.INFO);
            this.bNO_CHECK_INSERT_RULES = true;// Experimental
        }
        else {
            this.logContext.println("EnvVar NO_CHECK_INSERT_RULES_EXPERIMENTAL is not set", Level.INFO);
        }

        // Only logged; no field depends on this variable.
        if(null != System.getenv("AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL")) {
            this.logContext.println("EnvVar AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL is set", Level.INFO);
        }
        else {
            this.logContext.println("EnvVar AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL is not set", Level.INFO);
        }

        // A failure is reported with HTTP status 500 and the
        // createMfgItemErrMsg_GettingBaseLineMaturityValues message.
        try {
            baseLineMappedStateValues = webServiceContext.getListOfBaseLineMappedStateValue();
            logContext.println("List of baseLineMappedMaturityStateValues: " + baseLineMappedStateValues, Level.INFO);
        } catch (Exception exception) {
            ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, getNLSMessage("createMfgItemErrMsg_GettingBaseLineMaturityValues"));
        }
    }

    /**
     * Validates the root item and root product PIDs, derives the root kind and default types from
     * the root item's type, then reads the optional parameters and sets up the EKL service,
     * openness hook, report and change-action lookup.
     */
    public MfgItemCreateUtil(WebServiceContext webServiceContext, Map<String, Object> params) {
        this(webServiceContext);

        // A missing key gives null, which NavBusUtil.isValidPID then judges like any other value.
        String mfgPid = params.containsKey(iMfgItemPID) ? (String) params.get(iMfgItemPID) : null;
        if (NavBusUtil.isValidPID(webServiceContext, mfgPid, BaseKind.businessobject))
            this.mfgItemID = mfgPid;
        else
            ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500,
                    getNLSMessage("createMfgItemErrorMsgRootMfgItemIsNotValid"));
        String prodPid = params.containsKey(iProductPID) ? (String) params.get(iProductPID) : null;
        if (NavBusUtil.isValidPID(webServiceContext, prodPid, BaseKind.businessobject))
            this.productID = prodPid;
        else
            ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500,
                    getNLSMessage("createMfgItemErrorMsgRootProductIsNotValid"));
        // The type checks run in a fixed order, continuous first, then services, then
        // construction, with the assembly defaults for anything else. A failure here, including
        // the Boolean cast below, is reported as an invalid root item.
        try
        {
            INavBusObject mfg = NavBusUtil.getNavBusObjectFromPID(webServiceContext, mfgPid);
            String strMfgType = NavBusUtil.getTypeFromNavBus(mfg);
            if (TypesUtil.isContinuousReferenceType(webServiceContext, strMfgType)) {
                this._rootMfgBOMType = ScopedMfgItemTypeNeeded.onlyMbom;
                leafDefaultType = "DELAsmAssemblyModelDisciplines/ProcessContinuousProvide";
                assemblyDefaultType = "DELAsmAssemblyModelDisciplines/ProcessContinuousCreateMaterial";
            }
            else if (TypesUtil.isServicesReferenceType(webServiceContext, strMfgType)) {
                // Service roots look up only service scopes. With InsertSpareItemOnAssign true,
                // leaves default to spare items instead of service parts.
                this._rootMfgBOMType = ScopedMfgItemTypeNeeded.onlySbom;
                leafDefaultType = "DELServiceItemModel/DELServicePartReference";
                assemblyDefaultType = "DELServiceItemModel/DELServiceAssemblyReference";
                // The value under InsertSpareItemOnAssign must be a Boolean; a present key with
                // another type fails the cast and lands in the catch below as an invalid root
                // item.
                if(params.containsKey(bInsertSpareItemOnAssign) && (Boolean)params.get(bInsertSpareItemOnAssign)) {
                    insertSpareItemOnAssign = true;
                    leafDefaultType = "DELServiceItemModel/DELServiceSpareItemReference";
                }
            }
            else if (TypesUtil.isConstructionReferenceType(webServiceContext, strMfgType)) {
                this._rootMfgBOMType = ScopedMfgItemTypeNeeded.onlyCbom;
                leafDefaultType = "DELConstructionItemModel/DELConstructionWorkElementEach";
                assemblyDefaultType = "DELConstructionItemModel/DELConstructionStructure";
            }
            else {
                this._rootMfgBOMType = ScopedMfgItemTypeNeeded.onlyMbom;
                leafDefaultType = "DELAsmAssemblyModelDisciplines/Provide";
                assemblyDefaultType = "DELAsmAssemblyModelDisciplines/CreateAssembly";
            }
        }
        catch(Exception ex)
        {
            ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500,
                    getNLSMessage("createMfgItemErrorMsgRootMfgItemIsNotValid"));
        }
        this.phanthomUtil = new PhantomNodeUtil(webServiceContext);

        // Both the instance PID and the occurrence path must be given and non-empty for
        // createMfgItemFromProduct to check and create the root implement link.
        if (params.containsKey(iMfgItemInstancePID) && UIUtil.isNotNullAndNotEmpty((String) params.get(iMfgItemInstancePID))) {
            this.mfgInstanceID = (String) params.get(iMfgItemInstancePID);
        }
        if (params.containsKey(iProductOccPath) && UIUtil.isNotNullAndNotEmpty((String) params.get(iProductOccPath))) {
            this.productOccPath = (String) params.get(iProductOccPath);
        }

        // Optional top root MfgItem, passed on to the EKL script
        if (params.containsKey(iTopRootMfgItemPID) && UIUtil.isNotNullAndNotEmpty((String) params.get(iTopRootMfgItemPID))) {
            this.topRootMfgItemPID = (String) params.get(iTopRootMfgItemPID);
        }
        // ScopeCreation is read without a presence check and initializeScopeSelection lower-cases
        // it, so this key is required.
        String scopeCreation = (String) params.get(iScopeCreation);
        initializeScopeSelection(scopeCreation);

        if (params.containsKey(iMfgItemPrefix) && UIUtil.isNotNullAndNotEmpty((String) params.get(iMfgItemPrefix))) {
            this.mfgItemPrefix = (String) params.get(iMfgItemPrefix);
        }
        // Values other than the two mode names keep the current mode.
        if (params.containsKey(iExpandMode) && UIUtil.isNotNullAndNotEmpty((String) params.get(iExpandMode))) {
            String val = (String) params.get(iExpandMode);
            if (val.equalsIgnoreCase(ExpandMode.Index.toString()))
                expandMode = ExpandMode.Index;
            else if (val.equalsIgnoreCase(ExpandMode.Database.toString()))
                expandMode = ExpandMode.Database;
        }
        if (params.containsKey(iEngCfgFilter) && UIUtil.isNotNullAndNotEmpty((String) params.get(iEngCfgFilter))) {
            this.engCfgFilter = (String) params.get(iEngCfgFilter);
        }
        // A false or absent value keeps the report off; a present key with a non-Boolean value
        // fails the cast.
        if (params.containsKey(bComputeResultReport) && (Boolean) (params.get(bComputeResultReport))) {
            this.computeResultReport = (Boolean) params.get(bComputeResultReport);
        }

        // -----------------------------------------------------------------------------
        // Init openness services and the active change action
        this.eklService = new EKLService(webServiceContext);
        // The openness hook, report and status cache are created only here, so the one-argument
        // constructor leaves them null.
        this.externalJavaOpenness = new MfgItemCreateOpenness(webServiceContext);
        this.report = new MfgItemCreateResultReport();
        this.aggMfgWorkUnderStatusMap = new HashMap<>();
        // A failure is only logged. changeActionPID then stays null, which counts as no active
        // change action, and if the factory itself failed caServices stays null too, so later
        // status lookups throw inside getInstantiationActionInternal, which turns those entries
        // into Ignore.
        try {
            caServices = ChangeActionFactory.CreateChangeActionFactory();
            changeActionPID = caServices.getActiveChangeOnContext(webServiceContext.getContext());
        } catch (Exception e) {
            ExceptionUtil.printException(e, this.logContext, "Error while initlaizing IChangeActionServices class/ while fetching work under CA PID");
        }
        // ------------------------------------------------------------------------------
        this.logContext.println("Initalized MfgItemCreateUtil", Level.DEBUG);
        this.logContext.println("root mfgItemID : " + this.mfgItemID, Level.DEBUG);
        this.logContext.println("root productID : " + this.productID, Level.DEBUG);
        this.logContext.println("mfgItemPrefix : " + this.mfgItemPrefix, Level.DEBUG);
        this.logContext.println("scopeCreation : " + this._scopeCreation.toString(), Level.DEBUG);
        this.logContext.println("expandMode : " + this.expandMode.toString(), Level.DEBUG);
        this.logContext.println("engCfgFilter : " + this.engCfgFilter, Level.DEBUG);
        this.logContext.println("computeResultReport : " + this.computeResultReport, Level.DEBUG);
        this.logContext.println("changeActionPID : " + this.changeActionPID, Level.DEBUG);
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // --- createMfgItemFromProduct use case
    // ---------------------------------------------------------------------------------------------------------------------------

    private void endSession(Map<String, Object> result) {
        // Order matters: the report is built while the result still holds failed, GlobalErrors and
        // GlobalWarnings, and only afterwards are those keys stripped.
        if (externalJavaOpenness != null)
            externalJavaOpenness.close();

        addReportIfAskedFor(result);
        removeExtraKeysInResult(result);
    }

    private void addReportIfAskedFor(Map<String, Object> result) {
        if (computeResultReport) {
            result.put("resultReport", report.getReport(logContext, result));
        }
    }

    /**
     * What remains for the caller is instancesAndReferences, connections, reusedReferences,
     * resultReport when asked for, and any keys the helper calls added. Errors and warnings
     * therefore reach the caller only through resultReport.
     */
    private void removeExtraKeysInResult(Map<String, Object> result) {
    	result.remove("references");
    	result.remove("instances");
    	result.remove("failed");
    	result.remove("GlobalErrors");
    	result.remove("GlobalWarnings");
    }

    /**
     * Resolves the message, logs it with the stack trace and appends an entry that carries the
     * exception.
     */
    private void printExcepNAddToGlobalErrOrWarnList(List<Map<String, Object>> GlobalErrOrWarnList,
            String globalNLSMsgKey, String[] globalNLSMsgArgs, Exception e)
    {
        String logMessage = getNLSMessage(globalNLSMsgKey, globalNLSMsgArgs);
        ExceptionUtil.printExceptionToLogsNConsole(e, webServiceContext.getLogContext(), logMessage);
        GlobalErrOrWarnList.add(UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, e, logMessage));
    }
    /**
     * Same entry shape, without an exception and without logging.
     */
    private void addToGlobalErrOrWarnList(List<Map<String, Object>> GlobalErrOrWarnList,
            String globalNLSMsgKey, String[] globalNLSMsgArgs)
    {
        String logMessage = getNLSMessage(globalNLSMsgKey, globalNLSMsgArgs);
        GlobalErrOrWarnList.add(UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, null, logMessage));
    }
    /**
     * Case-insensitive: "AllLevel" gives ForAllChildren, "Leaf" ForLeafChildren and "None" None;
     * anything else leaves the current value, which is ForAllChildren from the constructor. A null
     * argument fails on toLowerCase.
     */
    private ScopeCreation initializeScopeSelection(String scopeCreation) {
        if (scopeCreation.toLowerCase().equals("alllevel"))
            _scopeCreation = ScopeCreation.ForAllChildren;
        else if (scopeCreation.toLowerCase().equals("leaf"))
            _scopeCreation = ScopeCreation.ForLeafChildren;
        else if (scopeCreation.toLowerCase().equals("none"))
            _scopeCreation = ScopeCreation.None;
        return _scopeCreation;
    }

    /**
     * Makes sure the two roots are scoped, and optionally that the selected root instances are
     * implemented, committing after each, then expands the whole product structure level by level
     * under the root item. A failure on a root step ends the run early through endSession, so that
     * error reaches the caller only inside resultReport.
     */
    public Map<String, Object> createMfgItemFromProduct() {

        // This result holds no references, instances or failed keys;
        // createMfgItemFromProductInternal keeps those in its own lists.
        Map<String, Object> result = new HashMap<String, Object>();
        List<INavBus> instancesAndReferences = new ArrayList<INavBus>();
        ArrayList<String> reusedReferences = new ArrayList<>(); // Although its a list, it needn't be unique
        List<INavBusConnection> connections = new ArrayList<INavBusConnection>();
        List<Map<String, Object>> globalErrors = new ArrayList<>();
        List<Map<String, Object>> globalWarnings = new ArrayList<>();

        result.put("instancesAndReferences", instancesAndReferences);
        result.put("connections", connections);
        result.put("reusedReferences", reusedReferences);
        result.put("GlobalErrors", globalErrors);
        result.put("GlobalWarnings", globalWarnings);

        this.logContext.println("Creating MfgStructure b/n product " + productID + " mfgItem " + mfgItemID, Level.DEBUG);
        MfgItemUtil mfgItemUtil = new MfgItemUtil(webServiceContext);
        try {
            // A full or a partial scope on the given product revision counts as present; only when
            // neither exists is a new scope link created.
            if (!mfgItemUtil.checkIfScoped(mfgItemID, productID, CheckProductScopeFor.GivenProdRevn)
                    && !mfgItemUtil.checkIfPartialScoped(mfgItemID, productID, CheckProductScopeFor.GivenProdRevn)) {
                logContext.println("Root nodes doesn't have scope", Level.DEBUG);
                RelationAuthUtilLWC.createProcessProductScopeInternal(webServiceContext, mfgItemID, productID, result);
                // The commit ends the transaction, so a new one is started when none is active,
                // because the later steps keep writing through the same context.
                AuthenticateUtil.commitContext(webServiceContext);
                if (!webServiceContext.getContext().isTransactionActive())
                    webServiceContext.getContext().start(true);
                logContext.println("Scope created between root nodes", Level.DEBUG);
            }
        } catch (Exception e) {
            logContext.println("Error while createMfgItems From Product rootMfgItemID : " + mfgItemID +
                    " rootProductID : " + productID);
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemError_ExcepCreatingSLForSelItems",
                    null, e);
            endSession(result);
            return result;
        }
        try {
            // Runs only when both the root instance and the product occurrence path were supplied
            // and no implement link exists between them yet.
            if (this.mfgInstanceID != null && this.productOccPath != null && !mfgItemUtil.checkIfImplemented(this.mfgInstanceID, this.productOccPath)) {
                logContext.println("Selected root nodes are instances and doesn't have implement Link", Level.DEBUG);
                // The occurrence path is a comma-separated list of instance PIDs from the top
                // product down; for "I1,I2", I2 is the last instance.
                String[] prdOccPathArray = productOccPath.split(",");
                RelationAuthUtilLWC.createProcessProductImplementInternal(webServiceContext, mfgInstanceID,
                        prdOccPathArray, result);
                AuthenticateUtilLWC.commitContext(webServiceContext);
                if (!webServiceContext.getContext().isTransactionActive())
                    webServiceContext.getContext().start(true);
                logContext.println("Implement Link created between root nodes", Level.DEBUG);
            }
        } catch (Exception e) {
            logContext.println("Error while createMfgItems From Product rootMfgItemID : " + mfgItemID +
                    " rootProductID : " + productID);
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemError_ExcepCreatingILForSelItems",
                    null, e);
            endSession(result);
            return result;
        }

        // An empty occurrence path marks the root level.
        createMfgItemFromProductInternal(result, this.mfgItemID, this.productID, "");
        logContext.println("Creating Mfg Structure successful with inst&REfs " + instancesAndReferences.size() + " connections "
                + connections.size(), Level.DEBUG);

        endSession(result);
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // --- createMfgItemFromProductOcc use case
    // -----------------------------------------------------------------------------------------------------------------------------------
    public Map<String, Object> createMfgItemSubStructureForProduct(List<String> prdOccPaths) {
        // For each selected occurrence, lists the occurrences one level under its reference
        // (phantoms flattened) as absolute paths, then hands them all to
        // createMfgItemFromProductOcc. For "I1,I2" whose reference holds instances I3 and I4, the
        // paths "I1,I2,I3" and "I1,I2,I4" are produced. A selection that fails is logged and
        // collected, and the other selections still go ahead.
        List<String> allPrdOccs = new ArrayList<>();
        this.logContext.println("Creating Mfg SubStructure b/n product " + productID + " mfgItem " + mfgItemID, Level.DEBUG);
        List<Map<String, Object>> failedGlobalDataList = new ArrayList<>();
        for (int i = 0; i < prdOccPaths.size(); i++) {
            String nodePath = prdOccPaths.get(i);
            String nodeTitle = "";
            try {
                nodeTitle = customCache.getInstTitleWithRefTitleNRev(nodePath);
                // Get absolute prdInstPid
                int delimIndex = nodePath.lastIndexOf(',');
                // The last path segment is the selected instance; a path without commas is that
                // instance itself.
                String absoluteInstPid = delimIndex > -1 ? nodePath.substring(delimIndex + 1) : nodePath;
                // Get the occurrences under the instance's reference, as absolute paths
                String prdPid = NavBusUtil
                        .getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(webServiceContext, absoluteInstPid).getTo());
                // Called with an empty parent path, so the paths come back relative to prdPid and
                // are prefixed with the selection on the next line.
                List<String> prdOccs = getOccurrences(prdPid, "");
                prdOccs.replaceAll(el -> nodePath + "," + el);
                allPrdOccs.addAll(prdOccs);
            } catch (Exception e) {
                printExcepNAddToGlobalErrOrWarnList(failedGlobalDataList, "createMfgItemError_SubStructureCreationFailed",
                        new String[]{nodeTitle, nodePath}, e);
            }
        }

        Map<String, Object> result = createMfgItemFromProductOcc(allPrdOccs);
        // The failures are added to the resultReport, which the result only holds when
        // computeResultReport is on.
        Map<String, Object> resultReport = (Map<String, Object>) result.get("resultReport");
        // Without a report, these failures appear only in the log.
        if (failedGlobalDataList.size() > 0 && resultReport != null) {
            ((List<Map<String, Object>>) resultReport.get("GlobalErrors"))
                    .addAll(failedGlobalDataList);
        }
        return result;
    }

    // Processes the structure level by level; instance creation of each level runs in a thread pool
    private void createMfgItemFromProductInternal(Map<String, Object> result, String mfgItemID, String productID,
            String occPath) {

        // Breadth-first: references for one level are created on this thread, their instances and
        // links are created by a pool worker, and while the workers run, the next level's actions
        // are computed here. A level starts only after every worker of the previous one has
        // returned. For root R with a non-leaf child A, A's new reference goes into nextChildren,
        // A's children get their actions while the worker for R's children runs, then they get
        // references and a worker of their own.
        int i = 0;
        // The pool size follows the processor count, with a floor of two workers.
        int threads = Runtime.getRuntime().availableProcessors();
        ExecutorService threadPool = null;

        Map<String, MfgItemInstantiationInformation> instantionActions = null;
        Map<String, String> nextChildren = null;
        List<Map<String, Object>> globalErrors = null;
        Map<String, Map<String, MfgItemInstantiationInformation>> nextInstantionActions = null;
        List<Future<Map<String, Object>>> futures = new ArrayList<>();
        List<Integer> threadIds = new ArrayList<>();
        List<INavBus> instancesAndReferences = null;
        List<INavBus> instances = new ArrayList<INavBus>();
        List<INavBus> references = new ArrayList<INavBus>();
        List<String> failed = new ArrayList<String>();
        List<INavBusConnection> connections = null;
        List<String> reusedReferences = null;
        List<Map<String, Object>> globalWarnings = null;

        instancesAndReferences = (List<INavBus>) result.get("instancesAndReferences");
        reusedReferences = (List<String>) result.get("reusedReferences");
        connections = (List<INavBusConnection>) result.get("connections");
        globalErrors = (List<Map<String, Object>>) result.get("GlobalErrors");
        globalWarnings = (List<Map<String, Object>>) result.get("GlobalWarnings");

        if (threads < 2)
            threads = 2;
        threadPool = Executors.newFixedThreadPool(threads);

        try {
            nextChildren = new HashMap<String, String>();
            // Null when the product has no children, in which case nothing is created and the pool
            // is just shut down.
            instantionActions = getInstantiationAction(productID, occPath, mfgItemID);
            if (instantionActions != null) {

                logContext.println(String.format("Childrens to process for %s (with occPath: %s) are %02d",
                        getProductTitle(productID), occPath, instantionActions.size()));
                //
                processInstantiationActionForChildren(instantionActions, nextChildren, globalErrors);
                logContext.println("Created refs for children of " + getProductTitle(productID) + " and next set of children to process " +
                        nextChildren.size());
                //
                futures.add(threadPool.submit(new MfgItemCallable(webServiceContext, i++, instantionActions, mfgItemPrefix)));
                // The id recorded is the counter after the increment, so the first worker, which
                // got index 0, is labelled 1 in failure messages.
                threadIds.add(i);
                //
                while (!futures.isEmpty()) {
                    // Each pass waits for the previous level's workers; the loop ends after a pass
                    // in which nextChildren produced no new submissions.
                    nextInstantionActions = new LinkedHashMap<String, Map<String, MfgItemInstantiationInformation>>();
                    failed = new ArrayList<String>();

                    // Each key is the occurrence path of a newly created non-leaf item, and each
                    // value is its new reference PID, which becomes the target for that item's
                    // children.
                    for (Map.Entry<String, String> entry : nextChildren.entrySet()) {
                        String path = entry.getKey().toString();
                        String[] path_arr = path.split(",");
                        String inst = path_arr[path_arr.length - 1];
                        // Resolves the product reference of the path's last instance, which was
                        // registered when the parent level was fetched.
                        String id = instToRefMap.get(inst);
                        instantionActions = getInstantiationAction(id, path, entry.getValue());
                        if (instantionActions != null) {
                            logContext.println(String.format("Childrens to process for %s (with occPath: %s) are  %02d",
                                    getProductTitle(id), path, instantionActions.size()));
                            nextInstantionActions.put(path, instantionActions);
                        }
                    }
                    for (int j = 0; j < futures.size(); j++) {
                        Future<Map<String, Object>> future = futures.get(j);
                        String futureNo = String.valueOf(threadIds.get(j));
                        Map<String, Object> futureResult = null;

                        try {
                            // Waits without a practical limit. Because MfgItemCallable catches
                            // every Exception, this mainly covers interruption or errors that are
                            // not Exceptions, and then that worker's output is missing from the
                            // merge.
                            futureResult = future.get(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        } catch (Exception e) {
                            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemError_ThreadExecutionFail_Global",
                                    new String[] {futureNo}, e);
                        }

                        if (futureResult != null) {
                            instancesAndReferences.addAll((List<INavBus>) futureResult.get("instancesAndReferences"));
                            failed.addAll((List<String>) futureResult.get("failed"));
                            references.addAll((List<INavBus>) futureResult.get("references"));
                            instances.addAll((List<INavBus>) futureResult.get("instances"));
                            connections.addAll((List<INavBusConnection>) futureResult.get("connections"));
                            reusedReferences.addAll((List<String>) futureResult.get("reusedReferences"));
                            globalErrors.addAll((List<Map<String, Object>>) futureResult.get("GlobalErrors"));
                            globalWarnings.addAll((List<Map<String, Object>>) futureResult.get("GlobalWarnings"));
                        }
                    }
                    // ---------------------------------------
                    futures.clear();
                    threadIds.clear();

                    // failed holds occurrence paths whose instance or links could not be created.
                    // Removing them from nextInstantionActions, which is keyed by the parent's
                    // path, keeps their children from being attached to a parent that was never
                    // instantiated.
                    if (!nextChildren.isEmpty()) {
                        nextChildren.clear();
                        for (String f : failed) {
                            logContext.println("Creating of inst & Links failed for ref " + f);
                            nextInstantionActions.remove(f);
                        }

                        if (!nextInstantionActions.isEmpty()) {
                            for (Map.Entry<String, Map<String, MfgItemInstantiationInformation>> entry : nextInstantionActions.entrySet()) {
                                Map<String, MfgItemInstantiationInformation> nextActions = entry.getValue();
                                // Creates this level's references and refills nextChildren with
                                // the paths of new non-leaf items for the next pass.
                                processInstantiationActionForChildren(nextActions, nextChildren, globalErrors);
                                logContext.println("Creatied refs for Childrens of " + entry.getKey() + " and next set of children to process " +
                                        nextChildren.size(), Level.DEBUG);
                                futures.add(threadPool.submit(new MfgItemCallable(webServiceContext, i++, nextActions, mfgItemPrefix)));
                                threadIds.add(i);
                            }
                        }
                    }
                }
                // Reads the attributes of every instance and reference gathered from the workers
                // into the result.
                fetchRefNInstAtts(instances, references, result, globalErrors, "createMfgItemFromProductInternal");
            }
        }
        catch (Exception e) {
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemErrorMsgExceptionSeenIn",
                    new String[] {"createMfgItemFromProductInternal"}, e);
        } finally {
            // shutdownNow interrupts any worker still running, which only happens when an
            // exception left the loop before it waited for its futures.
            if (threadPool != null)
                threadPool.shutdownNow();
        }
    }

    /**
     * Processes explicitly selected occurrence paths. Each path is resolved to its reference,
     * replaced by its child occurrences when that reference is a phantom, given a target item
     * found through its ancestors' implement links, and turned into an action. References and
     * instances for all of them are then created on this thread, and each new non-leaf item is
     * expanded below with createMfgItemFromProductInternal.
     */
    public Map<String, Object> createMfgItemFromProductOcc(List<String> prdOccPaths) throws WebApplicationException {

        Map<String, Object> result = null;
        List<INavBus> instances = null;
        List<INavBus> references = null;
        List<INavBus> instancesAndReferences = null;
        List<String> reusedReferences = null;
        List<INavBusConnection> connections = null;
        List<Map<String, Object>> globalErrors = null;
        List<Map<String, Object>> globalWarnings = null;

        result = new HashMap<String, Object>();
        instances = new ArrayList<INavBus>();
        references = new ArrayList<INavBus>();
        instancesAndReferences = new ArrayList<INavBus>();
        reusedReferences = new ArrayList<>(); // Although its a list, it needn't be unique
        connections = new ArrayList<INavBusConnection>();
        globalErrors = new ArrayList<>();
        globalWarnings = new ArrayList<>();

        result.put("references", references);
        result.put("instances", instances);
        result.put("instancesAndReferences", instancesAndReferences);
        result.put("reusedReferences", reusedReferences);
        result.put("connections", connections);
        result.put("GlobalErrors", globalErrors);
        result.put("GlobalWarnings", globalWarnings);

        // Returns before endSession, so with no paths the result still holds the internal keys and
        // no report.
        if (prdOccPaths.isEmpty())
            return result;

        this.logContext.println("Creating MfgStructure for Occurrences under product " + productID + " mfgItem " +
                mfgItemID, Level.DEBUG);
        this.logContext.println("Occurrences to process are " + prdOccPaths, Level.DEBUG);

        // Insertion order is kept so that creation follows the order of the selected paths.
        Map<String, MfgItemInstantiationInformation> instantionActions = new LinkedHashMap<String, MfgItemInstantiationInformation>();
        for (int i = 0; i < prdOccPaths.size(); i++) {
            String prdOccPath = prdOccPaths.get(i);
            String prdOccTitle = "";
            try
            {
                prdOccTitle = customCache.getInstTitleWithRefTitleNRev(prdOccPath);
                // Get inst of the prd
                int delimIndex = prdOccPath.lastIndexOf(',');
                String inst = delimIndex > -1 ? prdOccPath.substring(delimIndex + 1) : prdOccPath;
                // Get ref of the prd
                String id = NavBusUtil.getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(webServiceContext, inst).getTo());
                this.logContext.printlnDebug(String.format("Processing ProductOcc-%02d: %s", i + 1, prdOccPath));
                // Fetch children
                if (!productStructure.containsKey(id)) {
                    // Each reference is fetched only once; the fetch also caches its attributes,
                    // which the phantom check below reads.
                    this.logContext.println("Fetching Descs of prd " + id, Level.DEBUG);
                    fetchDescendants(id);
                }
                // Registered because the selected instance need not be a child of anything fetched
                // so far.
                instToRefMap.put(inst, id);
                // Check for phantoms
                Boolean isPhantom = phanthomUtil.isPhantomNode((Map<String, Object>) this.refAttrsMap.get(id), new HashMap<String, Object>());
                this.logContext.println("Is prd " + id + " a phanthom " + isPhantom, Level.DEBUG);

                List<String> prods = new ArrayList<String>();
                // A phantom is not instantiated itself; its children take its place. For "I1,P"
                // whose reference holds J1 and J2, the paths become "I1,P,J1" and "I1,P,J2".
                if (isPhantom) {
                    if (computeResultReport) { // record the phantom occurrence in the report
                        Map<String, MfgItemInstantiationInformation> infoIgnore = new HashMap<String, MfgItemInstantiationInformation>();
                        infoIgnore.put(prdOccPath,
                                new MfgItemInstantiationInformation(webServiceContext, MfgItemInstantionAction.Phanthom));
                        report.addActions(infoIgnore);
                    }
                    List<String> tempArr = getOccurrences(id, "");
                    tempArr.replaceAll(el -> prdOccPath + "," + el);
                    tempArr.forEach(prods::add);
                } else {
                    prods.add(prdOccPath);
                }

                // Check if there is a mfgItem, to insert the child under
                String inst_l = delimIndex > -1 ? prdOccPath.substring(0, delimIndex) : "";
                // inst_l is the path without its last instance ("" at the top level), so the
                // target is sought among the ancestors' implementing items, with the root item as
                // the fallback.
                String mfgItemPID = fetchTargetMfgItemFromProductOcc(mfgItemID, inst_l);
                //
                // Get the proposal for ocurrence and add it to overall result
                Map<String, MfgItemInstantiationInformation> instantionActions_l = getInstantiationActionInternal(productID,
                        mfgItemPID, prods);
                // Actions for different selections are merged; a path produced twice keeps the
                // later action.
                if (instantionActions_l != null) {
                    instantionActions.putAll(instantionActions_l);
                    if (computeResultReport) {
                        report.addActions(instantionActions_l);
                    }
                }
            } catch (Exception e) {
                // The report already holds an entry when the failure came after addActions;
                // otherwise a fresh Ignore entry carries the error. When the failure comes before
                // the merge, nothing is created for that path.
                MfgItemInstantiationInformation prdOccInfo = report.getAction(prdOccPath);
                if(prdOccInfo == null)
                    prdOccInfo = new MfgItemInstantiationInformation(webServiceContext, MfgItemInstantionAction.Ignore);
                String errMsg = getNLSMessage("createMfgItemError_MBOMCreationFailedForOcc",
                        new String[] {prdOccTitle, prdOccPath, "createMfgItemFromProductOcc"});
                prdOccInfo.addErrorMessage(errMsg);
                prdOccInfo.printExcepToLogsNAddErrItemToReportInfo(e, errMsg, null);
            }
        }

        this.logContext.println("No of prdOccurrences to be processed under rootPrd '" + getProductTitle(productID) + "': "
                + instantionActions.size());
        Map<String, String> nextChildren = new HashMap<String, String>();
        // nextChildren is filled with the paths of created non-leaf items and their new reference
        // PIDs.
        processInstantiationActionForChildren(instantionActions, nextChildren, globalErrors);

        createImplementingMfgItems(webServiceContext, instantionActions, result);
        fetchRefNInstAtts(instances, references, result, globalErrors, "createMfgItemFromProductOcc");

        // Each new non-leaf item is expanded with its own new reference as the target for its
        // children.
        for (Map.Entry<String, String> entry : nextChildren.entrySet()) {
            String path = entry.getKey().toString();
            String[] path_arr = path.split(",");
            String inst = path_arr[path_arr.length - 1];
            String id = instToRefMap.get(inst);
            createMfgItemFromProductInternal(result, entry.getValue(), id, path);
        }
        this.logContext.println("Creating Mfg Structure successful with inst&REfs " + instancesAndReferences.size() + " connections "
                + connections.size());

        endSession(result);
        return result;
    }

    /**
     * Reconciles an update map, keyed by product occurrence path, with the proposals of the
     * openness or EKL logic. A first pass collects paths holding a ReplaceByExisting or
     * ReplaceByNew entry and registers their instances, then actions are computed for those paths
     * under the root item. A second pass adjusts each entry of those paths in place: Create
     * proposals may switch ReplaceByExisting to ReplaceByNew or set newMfgItemType, Reuse
     * proposals may switch ReplaceByNew to ReplaceByExisting or change referecePID, and Ignore
     * sets BLIgnore.
     */
    public void updateMBOMMapWithOpennessResult(Map<String, Object> iMBOMUpdateMap) throws Exception {
        logContext.println("Enterning updateMBOMMapWithOpennessResult()...");
        List<String> listOfProductOccPathForGetBLAction = new ArrayList<String>();
        Iterator iterator = iMBOMUpdateMap.keySet().iterator();
        while (iterator.hasNext()) {
            String productOccPath = (String) iterator.next();
            List<Map<String, Object>> listOfMBOMUdpateObject = (List<Map<String, Object>>) iMBOMUpdateMap.get(productOccPath);
            Iterator<Map<String, Object>> iterator2 = listOfMBOMUdpateObject.iterator();
            while (iterator2.hasNext()) {
                Map<String, Object> MbomUpdateObject = iterator2.next();
                String currentMbomUpdateAction = (String) MbomUpdateObject.get("MbomUpdateAction");
                boolean replace = MfgItemConstants.UpdateAction.ReplaceByExisting.toString().equals(currentMbomUpdateAction)
                        || MfgItemConstants.UpdateAction.ReplaceByNew.toString().equals(currentMbomUpdateAction);
                if (replace) {
                    // The instance-to-reference entry is needed because
                    // getInstantiationActionInternal resolves each path's last instance through
                    // instToRefMap.
                    String productInstPID = CommonUtils.getInstPIDFromOccPath(productOccPath);
                    String productPID = customCache.getRefPID(productInstPID);
                    instToRefMap.put(productInstPID, productPID);
                    // A path with several replace entries is added once per entry; the computed
                    // map still holds one action per path.
                    listOfProductOccPathForGetBLAction.add(productOccPath);
                }
            }
        }

        logContext.println("List of ProductOccPath: " + listOfProductOccPathForGetBLAction.size() + " objects to get BL Actions");
        if (listOfProductOccPathForGetBLAction.isEmpty()) {
            logContext.println("Leaving updateMBOMMapWithOpennessResult with no products found for replace action!");
            return;
        }

        Map<String, MfgItemInstantiationInformation> instantionActions = getInstantiationActionInternal(productID, this.mfgItemID,
                listOfProductOccPathForGetBLAction);
        int count = 0;
        iterator = iMBOMUpdateMap.keySet().iterator();
        while (iterator.hasNext()) {
            String productOccPath = (String) iterator.next();
            List<Map<String, Object>> listOfMBOMUdpateObject = (List<Map<String, Object>>) iMBOMUpdateMap.get(productOccPath);
            String instancePID = "";
            String instanceTitle = "";
            String productOccTitle = "";
            String currentMfgType = "";
            // Paths without a computed action are left untouched, and within a path that has one,
            // every entry is examined, not only the replace entries.
            if (instantionActions.containsKey(productOccPath)) {
                count++;
                Iterator<Map<String, Object>> iterator2 = listOfMBOMUdpateObject.iterator();
                while (iterator2.hasNext()) {
                    Map<String, Object> MbomUpdateObject = iterator2.next();
                    instancePID = (String) MbomUpdateObject.get("instancePID");
                    instanceTitle = customCache.getInstTitleWithRefTitleNRev(instancePID);
                    productOccTitle = customCache.getInstTitleWithRefTitleNRev(productOccPath);

                    String mfgItemActivityOrPathPID = (String) MbomUpdateObject.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
                    String refPID = (String) MbomUpdateObject.get("referecePID");
                    String refType = customCache.getType(refPID);
                    String logMessage = "Fetching BL result";
                    logMessage = String.format(logMessage + " for [Mfg, Prd]-%02d: [%s, %s]", count, instanceTitle, productOccTitle);
                    logContext.println(logMessage);
                    logMessage = "";
                    try {
                        String existingMbomUpdateAction = (String) MbomUpdateObject.get("MbomUpdateAction");
                        // An unknown or missing action name makes valueOf throw, which marks the
                        // entry with BLOpennessFailed through the catch below.
                        MfgItemConstants.UpdateAction enumExistingMbomUpdateAction = MfgItemConstants.UpdateAction.valueOf(existingMbomUpdateAction);
                        logMessage = "\t Default proposal: Action: '%-16s', existing Mfg. Type: %s ";
                        logMessage = String.format(logMessage, existingMbomUpdateAction, refType);
                        logContext.println(logMessage);
                        logMessage = "";

                        MfgItemInstantionAction blAction = null;
                        String creationType = "";
                        String reuseReferenceID = "";
                        MfgItemInstantiationInformation mapvalue = instantionActions.get(productOccPath);
                        blAction = mapvalue.Action;
                        reuseReferenceID = mapvalue.reuseReferenceID;
                        creationType = mapvalue.Type;
                        logMessage = "\t BL proposal is  : Action: '%-7s', reuseRefPID: %s, creationType: %s";
                        logMessage = String.format(logMessage, blAction, reuseReferenceID, creationType);
                        logContext.println(logMessage);
                        logMessage = "";

                        MfgItemInstantionAction blProposedAction = blAction;
                        // Only a Create proposal with a type can change the entry; a blank type
                        // moves on to the next entry through continue.
                        if(blProposedAction == MfgItemInstantionAction.Create) {
                            if (!UIUtil.isNotNullAndNotEmpty(creationType)) {
                                continue;
                            }

                            // The package part is stripped before comparing, so
                            // "DELAsmAssemblyModelDisciplines/Provide" becomes "Provide", which is
                            // then compared with the existing item's type ignoring case.
                            int locOfSlash = creationType.indexOf("/");
                            if (locOfSlash >= 0) {
                                creationType = creationType.substring(locOfSlash + 1);
                            }

                            String blProposedMfgType = creationType;
                            // A type that was only a package, such as "Pkg/", is empty after
                            // stripping and leaves the entry as it is.
                            if (!UIUtil.isNotNullAndNotEmpty(blProposedMfgType)) {
                                logContext.println("\t No change proposed by BL openness, using the default proposal as is!");
                                continue;
                            }

                            // Same type: a ReplaceByExisting entry becomes ReplaceByNew with no
                            // type change, and a ReplaceByNew entry stays as it is.
                            if (refType.equalsIgnoreCase(blProposedMfgType)) {
                                if (MfgItemConstants.UpdateAction.ReplaceByExisting.equals(enumExistingMbomUpdateAction)) {
                                    MbomUpdateObject.replace("MbomUpdateAction", MfgItemConstants.UpdateAction.ReplaceByNew.toString());
                                    logMessage = "ReplaceByExisting to ReplaceByNew with no change in Mfg type: " + blProposedMfgType;
                                    logMessage = "\t As per BL proposal, MBOM update action changed from " + logMessage;
                                    logContext.println(logMessage);
                                    logMessage = "";
                                } else {
                                    logContext.println("\t No change proposed by BL openness, using the default proposal as is!");
                                }
                            } else {
                                // Different type: the new type is recorded, and a
                                // ReplaceByExisting entry becomes ReplaceByNew so that a new item
                                // gets created.
                                MbomUpdateObject.put("newMfgItemType", blProposedMfgType);
                                if (MfgItemConstants.UpdateAction.ReplaceByExisting.equals(enumExistingMbomUpdateAction)) {
                                    MbomUpdateObject.replace("MbomUpdateAction", MfgItemConstants.UpdateAction.ReplaceByNew.toString());
                                    logMessage = "\t As per BL proposal, MBOM update action changed from ReplaceByExisting to ReplaceByNew"
                                            + " with New MfgItemType: " + blProposedMfgType;
                                    logContext.println(logMessage);
                                    logMessage = "";
                                } else {
                                    logMessage = "\t As per BL proposal, New MfgItemType proposed is: " + blProposedMfgType;
                                    logContext.println(logMessage);
                                    logMessage = "";
                                }
                            }
                        }
                        else if(blProposedAction == MfgItemInstantionAction.Reuse) {
                            if (!UIUtil.isNotNullAndNotEmpty(reuseReferenceID)) {
                                continue;
                            }

                            String blProposedRefPID = mapvalue.reuseReferenceID;

                            // When referecePID is missing, the existing item PID falls back to the
                            // reference of the entry's instance.
                            if (!UIUtil.isNotNullAndNotEmpty(refPID)) {
                                refPID = customCache.getRefPID(instancePID);
                            }

                            if (!UIUtil.isNotNullAndNotEmpty(blProposedRefPID)) {
                                logContext.println("\t No change proposed by BL openness, using the default proposal as is!");
                                continue;
                            }

                            // The candidate list is removed from every reused entry, and a warning
                            // names all candidates when there were more than one; the message key
                            // differs when a script or openness hook made the choice.
                            List<String> candidateScopedMfgItems = (List<String>) MbomUpdateObject.get("candidateScopedMfgItem");
                            MbomUpdateObject.remove("candidateScopedMfgItem");

                            if(candidateScopedMfgItems != null && candidateScopedMfgItems.size() > 1) {
                                logMessage = "";
                                List<String> candListTitle = new ArrayList<String>();
                                String msg = "";
                                for(String p : candidateScopedMfgItems) {
                                    candListTitle.add(customCache.getRefTitleWithRevision(p));
                                }

                                String allCandidates = String.join(", ", candListTitle);
                                String singleAssignedInfo = customCache.getRefTitleWithRevision(blProposedRefPID);
                                msg = "MBOMUpdateWarn_CandPrdMultiScopesButOneSel";
                                if(eklService.isCreateMBOM_EKLAvailable() || (externalJavaOpenness != null && externalJavaOpenness.isAvailable()))
                                    msg = "MBOMUpdateWarn_CandPrdMultiScopesButBLSel";
                                UpdateReportUtils.addWarnToReportInfo_Mfg(webServiceContext, instancePID, mfgItemActivityOrPathPID, msg,
                                    new String[] {instanceTitle, productOccTitle, allCandidates, singleAssignedInfo});
                            }

                            // Same item: a ReplaceByNew entry becomes ReplaceByExisting and other
                            // entries stay as they are. Different item: referecePID takes the
                            // proposed PID, and a ReplaceByNew entry also becomes
                            // ReplaceByExisting.
                            if(refPID.equalsIgnoreCase(blProposedRefPID)) {
                                if (MfgItemConstants.UpdateAction.ReplaceByNew.equals(enumExistingMbomUpdateAction)) {
                                    MbomUpdateObject.replace("MbomUpdateAction", MfgItemConstants.UpdateAction.ReplaceByExisting.toString());
                                    logMessage = "ReplaceByNew to ReplaceByExisting with no change in MfgItemPID: " + refPID;
                                    logMessage = "\t As per BL proposal, MBOM update action changed from " + logMessage;
                                    logContext.println(logMessage);
                                    logMessage = "";
                                } else {
                                    logContext.println("\t No change proposed by BL openness, using the default proposal as is!");
                                }
                            } else {
                                MbomUpdateObject.put("referecePID", blProposedRefPID);
                                if (MfgItemConstants.UpdateAction.ReplaceByNew.equals(enumExistingMbomUpdateAction)) {
                                    MbomUpdateObject.replace("MbomUpdateAction", MfgItemConstants.UpdateAction.ReplaceByExisting.toString());
                                    logMessage = "\t As per BL proposal, MBOM update action changed from ReplaceByNew to ReplaceByExisting"
                                            + " & existing MfgItemPID " + refPID + " to " + blProposedRefPID;
                                    logContext.println(logMessage);
                                    logMessage = "";
                                } else {
                                    logMessage = "\t As per BL proposal, changing the existing MfgItemPID from " + refPID
                                            + " to " + blProposedRefPID;
                                    logContext.println(logMessage);
                                    logMessage = "";
                                }
                            }
                        }
                        else if(blProposedAction == MfgItemInstantionAction.Ignore) {
                            // An Ignore proposal overrides whatever action the entry had.
                            MbomUpdateObject.replace("MbomUpdateAction", MfgItemConstants.UpdateAction.BLIgnore.toString());
                            logMessage = "\t As per BL proposal, MBOM update action changed from " + existingMbomUpdateAction + " to Ignore!";
                            logContext.println(logMessage);
                            logMessage = "";
                        }
                    } catch (Exception e) {
                        // Marks the entry with BLOpennessFailed; the message key and its arguments
                        // depend on whether a script or openness hook was available.
                        MbomUpdateObject.put("BLOpennessFailed", "BLOpennessFailed");

                        String msgKey = "UpdateMfgItemErr_UpdateFailed";
                        String[] args = null;
                        if(eklService.isCreateMBOM_EKLAvailable() || (externalJavaOpenness != null && externalJavaOpenness.isAvailable())) {
                            args = new String[] {instanceTitle, productOccTitle};
                            msgKey = "MBOMUpdateErr_BLResultFetchFailed";
                        }
                        UpdateReportUtils.printExcepNAddErrToReportInfo_Mfg(webServiceContext,
                            instancePID, mfgItemActivityOrPathPID, msgKey, args, e);
                    }
                }
            }
        }
        logContext.println("Leaving updateMBOMMapWithOpennessResult...");
    }

    /**
     * Buy mode: the given target item must have no frozen criteria and the two roots must be fully
     * scoped. Each selected occurrence then becomes an action directly under mfgItemPID, without
     * phantom flattening or ancestor lookup, its reference and instance are created, and nothing
     * is expanded below it.
     */
    public Map<String, Object> createMfgItemFromProductOccInBuyMode(List<String> prdOccs, String mfgItemPID) {

        Map<String, Object> result = null;
        List<INavBus> instances = null;
        List<INavBus> references = null;
        List<INavBus> instancesAndReferences = null;
        List<String> reusedReferences = null;
        List<INavBusConnection> connections = null;
        List<String> prdPIDs = null;
        List<Map<String, Object>> globalErrors = null;
        List<Map<String, Object>> globalWarnings = null;

        result = new HashMap<String, Object>();
        instances = new ArrayList<INavBus>();
        references = new ArrayList<INavBus>();
        instancesAndReferences = new ArrayList<INavBus>();
        reusedReferences = new ArrayList<>(); // Although its a list, it needn't be unique
        connections = new ArrayList<INavBusConnection>();
        prdPIDs = new ArrayList<>();
        globalErrors = new ArrayList<>();
        globalWarnings = new ArrayList<>();

        result.put("instancesAndReferences", instancesAndReferences);
        result.put("connections", connections);
        result.put("reusedReferences", reusedReferences);
        result.put("references", references);
        result.put("instances", instances);
        result.put("GlobalErrors", globalErrors);
        result.put("GlobalWarnings", globalWarnings);
        result.put("failed", new ArrayList<String>());

        // The mode stays Buy for the rest of this instance's life, which makes scope creation
        // unconditional for Create entries in getInstantiationActionInternal and forces the leaf
        // default type in the default proposals.
        this.createMode = CreateMode.Buy;
        boolean isFrozen = false;

        // A lookup failure and frozen criteria are both reported through
        // ThrowWebApplicationException with their NLS message.
        try {
            isFrozen = CommonUtils.checkIfReferenceObjectHasFrozenCriteria(webServiceContext, mfgItemPID);
        } catch (Exception exception) {
            String errorMsg = CommonUtils.getNLSNExceptionMsg(webServiceContext,
                    "createMfgItemErrorMsgExceptionWhileFetchingModel", exception);
            logContext.println(errorMsg, Level.ERROR);
            ExceptionUtil.ThrowWebApplicationException(webServiceContext, errorMsg);
        }

        if (isFrozen) {
            String errorMsg = CommonUtils.getNLSMessage(webServiceContext,
                    "createMfgItemErrorMsg_ModelHavingFrozenCriteria");
            logContext.println(errorMsg, Level.ERROR);
            ExceptionUtil.ThrowWebApplicationException(webServiceContext, errorMsg);
        }

        // -----------------------------------------------------------------------------
        // Check root nodes have scope
        MfgItemUtil mfgItemUtil = new MfgItemUtil(webServiceContext);
        try {
            // Only a full scope is accepted here, unlike createMfgItemFromProduct, which also
            // accepts a partial scope and creates a missing one.
            if (!mfgItemUtil.checkIfScoped(mfgItemID, productID, CheckProductScopeFor.GivenProdRevn)) {
                logContext.println("No scope between mfgItem " + mfgItemID + " and product " + productID);
                addToGlobalErrOrWarnList(globalErrors, "createMfgItemErrorMsgRootsNotScoped", null);
                endSession(result);
                return result;
            }
        } catch (Exception e) {
            logContext.println("Error while checking scope b/n rootMfgItemID : " +
                    mfgItemID + " and  rootProductID : " + productID);
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemError_ExcepWhileRootsScopeCheck",
                    null, e);
            endSession(result);
            return result;
        }

        // An empty selection ends the run with a warning.
        if (prdOccs.isEmpty()) {
            logContext.println("No product occurences to process");
            addToGlobalErrOrWarnList(globalWarnings, "createMfgItemWarnMsgNoPrdOccsToProcess", null);
            endSession(result);
            return result;
        }
        // -----------------------------------------------------------------------------
        this.logContext.println("Creating MfgStructure under mfgItem " + mfgItemPID + " for occurrences under scoped product " +
                productID, Level.DEBUG);
        this.logContext.println("Occurrences to process are ", Level.DEBUG);

        try {
            for (String occurrence : prdOccs) {
                this.logContext.println("  productOcc: " + occurrence, Level.DEBUG);
                int delimIndex = occurrence.lastIndexOf(',');
                String inst = delimIndex > -1 ? occurrence.substring(delimIndex + 1) : occurrence;
                String id = NavBusUtil.getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(webServiceContext, inst).getTo());
                this.logContext.println("  inst.: " + inst + " of ref.: " + id, Level.DEBUG);
                prdPIDs.add(id);
                // Only the selected instances are registered; their children may be fetched later,
                // for example when isProductLeaf asks for them.
                instToRefMap.put(inst, id);
            }

            List<INavBusObject> prdNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(webServiceContext, prdPIDs);
            // Attributes are loaded in one bulk call and cached by PID, since no descendant fetch
            // has run for these references.
            for (Object attrs : AttributesUtilLWC.getAttributesByINavBus_bulk(webServiceContext, prdNavBusList, null)) {
                Map<String, Object> attributesMap = (Map<String, Object>) attrs;
                Map<String, Object> temp = (Map<String, Object>) attributesMap.get("attributesValue");
                refAttrsMap.put((String) temp.get("PID"), temp);
            }
        } catch (Exception e) {
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemErrorMsgExceptionSeenIn",
                    new String[] {"createMBOMFromEBOM"}, e);
            endSession(result);
            return result;
        }

        Map<String, MfgItemInstantiationInformation> instantionActions = new LinkedHashMap<String, MfgItemInstantiationInformation>();
        for (String prod : prdOccs) {
            // Each occurrence is proposed on its own, all with mfgItemPID as the target.
            String target = mfgItemPID;
            List<String> prods1 = new ArrayList<String>();
            prods1.add(prod);
            // Get the proposal for ocurrence and add it to overall result
            Map<String, MfgItemInstantiationInformation> instantionActions_l = getInstantiationActionInternal(productID,
                    target, prods1);
            if (instantionActions_l != null) {
                instantionActions.putAll(instantionActions_l);
                if (computeResultReport) {
                    report.addActions(instantionActions_l);
                }
            }
        }

        // A null nextChildren tells processInstantiationActionForChildren not to collect children,
        // so the structure stops at the selected level.
        processInstantiationActionForChildren(instantionActions, null, globalErrors);
        createImplementingMfgItems(webServiceContext, instantionActions, result);
        // Both lists get the same per-item call, so their order here only decides which message
        // key labels a failure.
        fetchRefNInstAtts(references, instances, result, globalErrors, "createMBOMFromEBOM");

        endSession(result);

        logContext.println("Created Mfg Structure successfully with inst & refs " + instancesAndReferences.size() +
                " connections " + connections.size(), Level.DEBUG);
        return result;
    }

    /**
     * Each loop has its own try, so a failure stops the rest of that loop but not the other one.
     */
    private void fetchRefNInstAtts(List<INavBus> instances, List<INavBus> references, Map<String, Object> result,
            List<Map<String, Object>> globalErrors, String fromMethodName)
    {
        // Fetch M/D for the new refs created
        try {
            for (INavBus inst : instances) {
                CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(webServiceContext, inst, result);
            }
        } catch (Exception e) {
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemErrorMsgExcepInGettingRefAtts",
                    new String[] {fromMethodName}, e);
        }
        try {
            for (INavBus ref : references) {
                CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(webServiceContext, ref, result);
            }
        } catch (Exception e) {
            printExcepNAddToGlobalErrOrWarnList(globalErrors, "createMfgItemErrorMsgExcepInGettingInstAtts",
                    new String[] {fromMethodName}, e);
        }
    }

    // ------------------------------------------------------------------------
    // MFg Items picking methods
    // ------------------------------------------------------------------------
    private String fetchTargetMfgItemFromProductOcc(String defaultPID, String prdInstPaths) {

        // Walks up the ancestor path, deepest first, and returns the To-end PID of the first
        // implementing connection found. For "I1,I2,I3" it tries "I1,I2,I3", then "I1,I2", then
        // "I1". When nothing is found or the lookup fails, defaultPID is returned.
        String result = null;
        // The immutable empty list is never modified, since the loop does not run for it.
        List<String> paths = prdInstPaths.isEmpty() ? Collections.EMPTY_LIST
                : new ArrayList<String>(Arrays.asList(prdInstPaths.split(",")));
        try {
            IMBOMNavigationServices navSvcs = MBOMServicesProvider.getNavigationServices();
            List<List<INavBusConnection>> implLinksInverse = null;
            while (!paths.isEmpty()) {
                implLinksInverse = null;
                String key_l = String.join(",", paths);

                // Cached results, empty ones included, skip the lookup. The last segment is
                // dropped in both branches, so the next pass tries the parent path.
                if (implLinksInverse_Cache.containsKey(key_l)) {
                    implLinksInverse = implLinksInverse_Cache.get(key_l);
                    paths.remove(paths.size() - 1);
                } else {
                    List<INavBusConnection> prdPathLinks = NavBusUtil.getListOfNavBusConnectionsFromPIDs(webServiceContext, paths);
                    List<List<INavBusConnection>> listOfLinks = new ArrayList<>(1);
                    listOfLinks.add(prdPathLinks);
                    implLinksInverse = navSvcs.getImplementingInstancesFromList(webServiceContext.getContext(), listOfLinks);
                    paths.remove(paths.size() - 1);
                    implLinksInverse_Cache.put(key_l, implLinksInverse);
                }

                if (implLinksInverse == null || implLinksInverse.isEmpty())
                    continue;

                // When several implementing items exist, only the first list and its first
                // connection are used.
                List<INavBusConnection> implLinksList = implLinksInverse.get(0);
                if (implLinksList == null || implLinksList.isEmpty())
                    continue;

                INavBusConnection implLink = implLinksList.get(0);
                if (implLink != null) {
                    // Pick the first one
                    result = NavBusUtil.getPIDFromNavBus(implLink.getTo());
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionToLogsNConsole(e, webServiceContext.getLogContext(),
                    "Exception in fetchTargetMfgItemFromProductOcc while fetching target for " + prdInstPaths);
        }
        if (UIUtil.isNullOrEmpty(result))
            result = defaultPID;
        return result;
    }

    // ------------------------------------------------------------------------
    // Method to obtain implementation slip for a prdPID
    // ------------------------------------------------------------------------
    private Map<String, MfgItemInstantiationInformation> getInstantiationAction(String prdPID, String path, String tragetMfgItem) {
        // Lists the occurrences under prdPID, phantoms flattened, and computes their actions
        // against tragetMfgItem. It returns null when there are no occurrences, which callers take
        // as nothing to do.
        Map<String, MfgItemInstantiationInformation> result = null;
        List<String> occurrence = getOccurrences(prdPID, path);
        this.logContext.println("Fetched Occurences for prd " + prdPID + " with OccPath " + path + " and they are "
                + occurrence.size(), Level.DEBUG);
        if (!occurrence.isEmpty()) {
            result = getInstantiationActionInternal(prdPID, tragetMfgItem, occurrence);
            if (computeResultReport)
                report.addActions(result);
            this.logContext.println("Fetched actions for prd " + prdPID + " and they are " + result.size(), Level.DEBUG);
        }
        return result;
    }

    // ------------------------------------------------------------------------
    // Method to obtain product Title
    // ------------------------------------------------------------------------
    private String getProductTitle(String prdOccPath) {
        // Accepts either an occurrence path or a reference PID: the last segment is first looked
        // up as an instance, and if that fails the whole argument is used as the reference PID.
        // Gives "Bracket A" for V_Name "Bracket" and revision "A", or "" when no attributes are
        // cached.
        String[] path_arr = prdOccPath.split(",");
        String inst = path_arr[path_arr.length - 1];
        String id = instToRefMap.get(inst);
        if (UIUtil.isNullOrEmpty(id))
            id = prdOccPath;

        Map<String, Object> prdMap = (Map<String, Object>) this.refAttrsMap.get(id);
        String title = "";
        if (prdMap != null && prdMap.containsKey("PLMEntity.V_Name")) {
            title = (String) prdMap.get("PLMEntity.V_Name");
            if (prdMap.containsKey("revision"))
                title += " " + (String) prdMap.get("revision");
        }
        return title;
    }

    // ------------------------------------------------------------------------
    // Various Product stucture navigation helpers
    // ------------------------------------------------------------------------
    private List<String> getChildren(String prdPID) {
        // Fetches the reference one level deep on first request; afterwards the cached list itself
        // is returned, so callers share it. If the fetch failed before the entry was stored, the
        // result is null.
        this.logContext.println("Requested getChildren for prd  " + prdPID, Level.DEBUG);
        List<String> children;
        if (!productStructure.containsKey(prdPID)) {
            fetchDescendants(prdPID);
        }
        children = productStructure.get(prdPID);
        return children;
    }

    private boolean hasChidren(String prdPID) {
        this.logContext.println("Requested hasChidren for prd  " + prdPID, Level.DEBUG);
        // May trigger a fetch for a reference not seen yet.
        return !getChildren(prdPID).isEmpty();
    }

    private void fetchDescendants(String prdPID) {
        fetchDescendantsByDB(prdPID, false);
    }

    private void fetchDescendantsByDB(String prdPID, boolean dataExpansion) {
        // -1 asks for all levels and 1 for direct children only; fetchDescendants passes false, so
        // one level is fetched.
        int depth = dataExpansion ? -1 : 1;
        try {
            List<INavBus> connections = InstanceNavUtilLWC.getChildInstNavBusList(webServiceContext, prdPID, depth, engCfgFilter, true);
            List<String> instPIDs = NavBusUtil.getPIDsFromListOfNavBus(connections);
            List<String> refPIDs = NavBusUtil.getToPIDsFromListOfNavBusConnections(connections, false);
            // The parent is added so that its own attributes are cached too, which the phantom
            // check and title lookups need.
            refPIDs.add(prdPID);

            this.logContext.println("Fetched Descendants for prd " + prdPID + " till level " + depth + " in DB", Level.DEBUG);
            this.logContext.println("Child InstPIDs for prd " + prdPID + ": " + instPIDs, Level.DEBUG);
            this.logContext.println("Child RefPIDs for prd " + prdPID + ": " + refPIDs, Level.DEBUG);

            // Load refs attributes and cache them
            List<INavBusObject> refs = NavBusUtil.getListOfNavBusObjectsFromPIDs(webServiceContext, refPIDs);
            for (Object attrs : AttributesUtilLWC.getAttributesByINavBus_bulk(webServiceContext, refs, null)) {
                Map<String, Object> attributesMap = (Map<String, Object>) attrs;
                Map<String, Object> temp = (Map<String, Object>) attributesMap.get("attributesValue");
                refAttrsMap.put((String) temp.get("PID"), temp);
            }
            // Build prod structure for memory based traversal
            for (INavBus inst : connections) {
                INavBusConnection link = (INavBusConnection) inst;
                String parent = NavBusUtil.getPIDFromNavBus(link.getFrom());
                String child = NavBusUtil.getPIDFromNavBus(link.getTo());
                String instp = NavBusUtil.getPIDFromNavBus(link);
                instToRefMap.put(instp, child);
                // With a one-level fetch, the child's children are unknown, so no entry is made
                // and getChildren fetches them later; an empty entry here would read as no
                // children.
                if (!productStructure.containsKey(child) && depth == -1)
                    productStructure.put(child, new ArrayList<String>());
                if (!productStructure.containsKey(parent))
                    productStructure.put(parent, new ArrayList<String>());

                // Skipping known instances keeps the list free of duplicates if the same reference
                // is fetched again.
                if (!productStructure.get(parent).contains(instp))
                    productStructure.get(parent).add(instp);
            }
            // A reference without children still gets an empty list, so a leaf is not fetched
            // again.
            if (!productStructure.containsKey(prdPID))
                productStructure.put(prdPID, new ArrayList<String>());
            this.logContext.println("Computed Descendants for prd " + prdPID + " with children " + productStructure.get(prdPID).size(),
                    Level.DEBUG);
        } catch (Exception e) {
            // Failures are logged only; the reference may then have no entry, and getChildren
            // returns null for it.
            ExceptionUtil.printExceptionToLogsNConsole(e, webServiceContext.getLogContext(), "Exception in fetchDescendantsByDB");
        }
    }

    // Get the scoped mfgPIDs for given product
    private void fetchScopeLinkInfo(String prdPID) throws Exception {
        // Looks up the scoped items once per product, for the root BOM kind, and stores them
        // comma-joined. Only one product is queried, so only the first list of the result is read,
        // and no scoped item gives an empty string.
        webServiceContext.getLogContext().println("Requested ScopeLinkInfo for " + prdPID, Level.DEBUG);
        if (!this.EBOMtoMBOMRefMap.containsKey(prdPID)) {
            List<String> prodList = new ArrayList<String>();
            prodList.add(prdPID);
            List<List<String>> scopedMBOMPIDsList = RelationNavUtilLWC.getPIDsOfMfgItemsScopedToProducts(webServiceContext, prodList, this._rootMfgBOMType);
            this.EBOMtoMBOMRefMap.put(prdPID, String.join(",", scopedMBOMPIDsList.get(0)));
        }
    }

    /**
     * Returns the instance paths under prdPID, replacing each phantom child recursively by its own
     * occurrences prefixed with the phantom instance. For children I1 and phantom P whose
     * reference holds J1 and J2, the result is ["I1", "P,J1", "P,J2"]. prdOccPath is prepended
     * only when the scope mode is not ForAllChildren: with "A,B" and Leaf mode, "I1" becomes
     * "A,B,I1", while ForAllChildren keeps "I1".
     */
    private List<String> getOccurrences(String prdPID, String prdOccPath) {
        List<String> result, temp = null;
        String prdOccPath_l = "";
        result = new ArrayList<String>();

        List<String> children = getChildren(prdPID);
        this.logContext.println("No of Children for  " + prdPID + " are " + children.size(), Level.DEBUG);
        for (String child : children) {
            String childRefId = instToRefMap.get(child);
            this.logContext.println("Processing Child of  " + prdPID + " inst " + child + " ref " + childRefId, Level.DEBUG);
            Map<String, Object> temp_l = (Map<String, Object>) this.refAttrsMap.get(childRefId);
            Boolean isPhantom_l = phanthomUtil.isPhantomNode(temp_l, null);
            this.logContext.println("Is Phanthom  : " + isPhantom_l, Level.DEBUG);
            if (isPhantom_l) {
                // A phantom is recorded in the report under its full path when a parent path is
                // given.
                if (computeResultReport) {
                    Map<String, MfgItemInstantiationInformation> infoIgnore = new HashMap<String, MfgItemInstantiationInformation>();
                    infoIgnore.put(!prdOccPath.isEmpty() ? (prdOccPath + "," + child) : child,
                            new MfgItemInstantiationInformation(webServiceContext, MfgItemInstantionAction.Phanthom));
                    report.addActions(infoIgnore);
                }
                prdOccPath_l = child + ",";
                // The nested call passes an empty parent path, so its results are prefixed with
                // the phantom instance here and with prdOccPath once at the end.
                temp = getOccurrences(childRefId, "");
                String prefix = prdOccPath_l; // Java 8 workaround
                temp.replaceAll(el -> prefix + el);

                temp.forEach(result::add);
            } else {
                result.add(child);
            }
        }

        prdOccPath_l = !prdOccPath.isEmpty() ? (prdOccPath + ",") : "";
        if (this._scopeCreation != ScopeCreation.ForAllChildren && !prdOccPath_l.isEmpty()) {
            String prefix = prdOccPath_l; // Java 8 workaround
            result.replaceAll(el -> prefix + el);
        }
        return result;
    }

    // ------------------------------------------------------------------------
    // Various Node kind helpers
    // ------------------------------------------------------------------------
    private boolean shouldCreateScope(String prodPath, String type) {
        // Transform types never get a scope. Otherwise ForAllChildren scopes everything,
        // ForLeafChildren scopes product leaves and provide types, and None scopes nothing. In
        // Leaf mode, a non-provide type for a product that has children gets no scope.
        boolean createScope = false;
        if (isProcessTransformType(type))
            createScope = false;
        else if (this._scopeCreation == ScopeCreation.ForAllChildren) {
            createScope = true;
        } else if (this._scopeCreation == ScopeCreation.ForLeafChildren) {
            createScope = isProductLeaf(prodPath) || isProcessProvideType(type);
        }
        this.logContext.println("Should create scope for prd " + prodPath + " and ProcessType " + type +
                " : " + createScope, Level.DEBUG);
        return createScope;
    }

    /**
     * ForAllChildren implements every occurrence. In the other modes only product leaves or leaf
     * types are implemented, service leaf types for service roots and provide or transform types
     * otherwise.
     */
    private boolean shouldCreateImplement(String prodPath, String type) {
        boolean createImplement = false;
        if (this._scopeCreation == ScopeCreation.ForAllChildren) {
            createImplement = true;
        } else {
            if(this._rootMfgBOMType == ScopedMfgItemTypeNeeded.onlySbom)
                createImplement = isProductLeaf(prodPath) || isServiceLeaf(type);
            else
                createImplement = isProductLeaf(prodPath) || isProcessLeaf(type);
        }
        this.logContext.println("Should create implement for prd " + prodPath + " and ProcessType " + type +
                " : " + createImplement, Level.DEBUG);
        return createImplement;
    }

    /**
     * Leaf means the reference of the path's last instance has no children, which may trigger a
     * fetch.
     */
    private boolean isProductLeaf(String prodPath) {
        String[] path = prodPath.split(",");
        String child = path[path.length - 1];
        boolean result = !hasChidren(instToRefMap.get(child));
        this.logContext.println("Is prdOcc " + prodPath + " a leaf: " + result, Level.DEBUG);
        return result;
    }

    private boolean isProcessLeaf(String type) {
        return (isProcessProvideType(type) || isProcessTransformType(type));
    }

    private boolean isProcessProvideType(String type) {
        boolean result = false;
        // The package part before the first '/' is dropped; a type without '/' is used whole
        // because indexOf gives -1. Lookup errors are logged and count as false.
        String instPidWithUri = type.substring(type.indexOf('/') + 1);
        String instSelectedType = instPidWithUri;
        try {
            if (TypesUtil.isProvideType(this.webServiceContext, instSelectedType))
                result = true;
        } catch (Exception e) {
            String errorMsg = "Issue while verifying isProcessProvideType for type :  " + type;
            ExceptionUtil.printExceptionToLogsNConsole(e, this.webServiceContext.getLogContext(), errorMsg);
        }

        this.logContext.println("Is processType " + type + " a provide: " + result, Level.DEBUG);
        return result;
    }

    private boolean isProcessTransformType(String type) {
        boolean result = false;
        String instPidWithUri = type.substring(type.indexOf('/') + 1);
        String instSelectedType = instPidWithUri;
        try {
            if (TypesUtil.isTransformType(this.webServiceContext, instSelectedType))
                result = true;
        } catch (Exception e) {
            String errorMsg = "Issue while verifying isProcessTransformType for type :  " + type;
            ExceptionUtil.printExceptionToLogsNConsole(e, this.webServiceContext.getLogContext(), errorMsg);
        }

        this.logContext.println("Is processType " + type + " a TransformType: " + result, Level.DEBUG);
        return result;
    }

    private boolean isServiceLeaf(String type) {
        // In spare-item mode, only spare items count as service leaves; otherwise service parts
        // do.
        if(insertSpareItemOnAssign)
            return isSpareItemType(type);
        else
            return isServicePartType(type);
    }

    private boolean isSpareItemType(String type) {
        boolean result = false;
        String instPidWithUri = type.substring(type.indexOf('/') + 1);
        String instSelectedType = instPidWithUri;
        try {
            if (TypesUtil.isServiceSpareItemByType(this.webServiceContext, instSelectedType))
                result = true;
        } catch (Exception e) {
            String errorMsg = "Issue while verifying isSpareItemType for type :  " + type;
            ExceptionUtil.printExceptionToLogsNConsole(e, this.webServiceContext.getLogContext(), errorMsg);
        }

        this.logContext.println("Is ServiceType " + type + " a Spare Part: " + result, Level.DEBUG);
        return result;
    }

    private boolean isServicePartType(String type) {
        boolean result = false;
        String instPidWithUri = type.substring(type.indexOf('/') + 1);
        String instSelectedType = instPidWithUri;
        try {
            if (TypesUtil.isServicePartByType(this.webServiceContext, instSelectedType))
                result = true;
        } catch (Exception e) {
            String errorMsg = "Issue while verifying isServiceProvideType for type :  " + type;
            ExceptionUtil.printExceptionToLogsNConsole(e, this.webServiceContext.getLogContext(), errorMsg);
        }

        this.logContext.println("Is ServiceType " + type + " a Service Part: " + result, Level.DEBUG);
        return result;
    }

    private String getNLSMessage(String msgKey) {
        return CommonUtils.getNLSMessage(this.webServiceContext, msgKey);
    }
    private String getNLSMessage(String msgKey, String[] msgArgs) {
        return CommonUtils.getNLSMessage(this.webServiceContext, msgKey, msgArgs);
    }

    private ParentWorkUnderStatus getAggMfgItemWorkUnderStatus(String aggMfgPID) throws Exception {
        // Valid unless the item's change control conflicts with the active change action. With
        // none active, any control other than NA or NONE is invalid, so even ANY fails. With one
        // active, a control naming a different change action is invalid, while ANY, NA and NONE
        // pass. Active "CA1" with control "CA2" gives
        // isNotValid_As_InputCA_AggMfgCA_AreDifferernt. Comparisons ignore case, and the verdict
        // is cached per PID.
        ParentWorkUnderStatus aggMfgWrkUnderStatus = ParentWorkUnderStatus.isValid;
        if(!this.aggMfgWorkUnderStatusMap.containsKey(aggMfgPID)) {
            String changeControl = "";
            List<String> pids = Arrays.asList(new String[] {aggMfgPID});
            Map<String, String> pidsStatus = null;
            pidsStatus = caServices.getChangeControlFromPidList(this.webServiceContext.getContext(), pids);
            changeControl = pidsStatus.get(aggMfgPID);

            if(null == changeActionPID) {
                if(!changeControl.equalsIgnoreCase("NA") && !changeControl.equalsIgnoreCase("NONE"))
                    aggMfgWrkUnderStatus = ParentWorkUnderStatus.isNotValid_As_NoInputCA_ButAggMfgIsControlledByCA;
            } else if(!changeControl.equalsIgnoreCase("ANY") && !changeControl.equalsIgnoreCase("NA") && !changeControl.equalsIgnoreCase("NONE")) {
                if(!changeActionPID.equalsIgnoreCase(changeControl))
                    aggMfgWrkUnderStatus = ParentWorkUnderStatus.isNotValid_As_InputCA_AggMfgCA_AreDifferernt;
            }
            this.aggMfgWorkUnderStatusMap.put(aggMfgPID, aggMfgWrkUnderStatus);
        } else {
            aggMfgWrkUnderStatus = this.aggMfgWorkUnderStatusMap.get(aggMfgPID);
        }
        return aggMfgWrkUnderStatus;
    }

    // ------------------------------------------------------------------------
    // Implementation slip creation methods
    // Return is a map of key prdOccPath, value as action type
    // ------------------------------------------------------------------------
    private Map<String, MfgItemInstantiationInformation> getInstantiationActionInternal(String prdPID, String tragetMfgItem,
            List<String> prdOccurrence)
    {
        // Produces one entry per occurrence, in proposal order. With the openness hook available,
        // default proposals carrying extra terminal info go to the hook, and those it marks
        // BLINVOCATION are replaced by EKL proposals, or by Ignore when EKL gives nothing. Without
        // it, EKL proposals are used, and the defaults only when EKL returns null. Proposals then
        // become entries, with Create and Reuse entries checked against the target item's change
        // control.
        String logMessage = "for " + prdOccurrence.size() + " prdOccurrences";
        logContext.printlnDebug("Entering getInstantiationActionInternal() " + logMessage);
        this.webServiceContext.getLogContext().println(String.format(
                "No of prdOccurrences to be processed in getInstantiationActionInternal() for %s: %02d", getProductTitle(prdPID), prdOccurrence.size()));

        Map<String, MfgItemInstantiationInformation> infoMap = new LinkedHashMap<String, MfgItemInstantiationInformation>();
        Map<String, IActionProposal> infoPrefs = null;

        long t0_l, t1_l;
        if (externalJavaOpenness != null && externalJavaOpenness.isAvailable()) {
            // --------------------------------------------------------
            // Default preferences, refined by the external Java openness
            // --------------------------------------------------------
            t0_l = System.nanoTime();
            infoPrefs = getDefaulMfgItemCreatePreferences(prdOccurrence, tragetMfgItem, true);
            t1_l = System.nanoTime();
            logContext.logTimeReqdForOperation(": getDefaulMfgItemCreatePreferences() " + logMessage, t0_l, t1_l);
            // ------------------------------------------------------------------
            t0_l = System.nanoTime();
            externalJavaOpenness.invoke(infoPrefs);
            t1_l = System.nanoTime();
            logContext.logTimeReqdForOperation(": externalJavaOpenness-Invocation()  " + logMessage, t0_l, t1_l);
            // ------------------------------------------------------------------
            List<String> trmnlProds = new ArrayList<>();
            for (Map.Entry<String, IActionProposal> entry : infoPrefs.entrySet()) {
                // BLINVOCATION entries are the ones the hook hands back to the script.
                if (IActionProposal.Action.BLINVOCATION == entry.getValue().getAction())
                    trmnlProds.add(entry.getKey());
            }

            logContext.println(String.format("Out of %02d prds; %02d prds have been asked for BL/EKL openness from the Java openness", prdOccurrence.size(),
                    trmnlProds.size()));

            if (!trmnlProds.isEmpty()) {
                t0_l = System.nanoTime();
                logMessage = "for " + trmnlProds.size() + " prdOccurrences";
                Map<String, IActionProposal> blResultPrefs = getMfgItemCreatePreferencesFromEKL(prdPID, tragetMfgItem, trmnlProds);
                t1_l = System.nanoTime();
                logContext.logTimeReqdForOperation(": getMfgItemCreatePreferencesFromEKL() " + logMessage, t0_l, t1_l);
                if (blResultPrefs != null) {
                    for (String prod : trmnlProds) {
                        // A path missing from the EKL map is stored as null; converting it throws
                        // in the loop below, and the catch turns it into Ignore.
                        infoPrefs.put(prod, blResultPrefs.get(prod));
                    }
                } else {
                    String ignoreMessage = getNLSMessage("createMfgItemErrorMsgExternalJavaIgnoreAsBLNotAvilable");
                    for (String prod : trmnlProds) {
                        IActionProposal prefObj = new IgnoreActionProposal(Arrays.asList(prod.split(",")), null, null);
                        ((IgnoreActionProposal)prefObj).addIgnoreMessage(ignoreMessage);
                        infoPrefs.put(prod, prefObj);
                    }
                }
            }
        } else {
            // ----------------------------------------------------------------------------
            // Call EKL/BL Prefs
            // ----------------------------------------------------------------------------
            t0_l = System.nanoTime();
            infoPrefs = getMfgItemCreatePreferencesFromEKL(prdPID, tragetMfgItem, prdOccurrence);
            t1_l = System.nanoTime();
            logContext.logTimeReqdForOperation(": getMfgItemCreatePreferencesFromEKL() " + logMessage, t0_l, t1_l);
            // ----------------------------------------------------------------------------
            // If there is no EKL main rule, then fall back to default preferences
            // ----------------------------------------------------------------------------
            if (infoPrefs == null) {
                // null means no script result, a non-zero opening status or a failure while
                // reading the output.
                t0_l = System.nanoTime();
                infoPrefs = getDefaulMfgItemCreatePreferences(prdOccurrence, tragetMfgItem, false);
                t1_l = System.nanoTime();
                logContext.logTimeReqdForOperation(": getDefaulMfgItemCreatePreferences() " + logMessage, t0_l, t1_l);
            }
        }

        // --------------------------------------------------------
        // Convert the proposals into instantiation information
        // --------------------------------------------------------
        for (Map.Entry<String, IActionProposal> entry : infoPrefs.entrySet()) {
            MfgItemInstantiationInformation info = null;
            String key = entry.getKey();
            try {
                IActionProposal proposal = entry.getValue();
                if (IActionProposal.Action.CREATE == proposal.getAction()) {
                    CreateActionProposal createProposal = (CreateActionProposal) proposal;
                    // In Buy mode every created item is scoped; in Make mode shouldCreateScope
                    // decides by scope mode and type.
                    boolean shouldScope = createMode == CreateMode.Make ? shouldCreateScope(key, createProposal.getTypeToBeCreated()) : true;
                    boolean shouldImplement = shouldCreateImplement(key, createProposal.getTypeToBeCreated());
                    // Deformed or made-from items always get an implement link
                    Map<String, String> deformedPart = createProposal.getDeformedPartMap();
                    List<Map<String, String>> rawItems = createProposal.getEngMadeFromProposal();
                    // Made-from or deformed items get an implement link even where the scope mode
                    // would not give one.
                    if (shouldImplement == false && (deformedPart != null || rawItems != null))
                        shouldImplement = true;

                    info = new MfgItemInstantiationInformation(webServiceContext, createProposal.getTypeToBeCreated(),
                            createProposal.getTargetMfgItemPID(), shouldScope, shouldImplement, rawItems, deformedPart);
                    String proposalTargetVID = createProposal.getTargetMfgItemVirtualID();
                    if (proposalTargetVID != null && !proposalTargetVID.isEmpty())
                        info.targetMfgVirtualID = proposalTargetVID;
                    String proposalChildVID = createProposal.getVirtualIDOfTypeToBeCreated();
                    if (proposalChildVID != null && !proposalChildVID.isEmpty())
                        info.virtualID = createProposal.getVirtualIDOfTypeToBeCreated();
                    info.bProposedByOOTB = createProposal.getProposedByOOTB();
                } else if (IActionProposal.Action.REUSE == proposal.getAction()) {
                    ReUseActionProposal reUseProposal = (ReUseActionProposal) proposal;
                    info = new MfgItemInstantiationInformation(webServiceContext, reUseProposal.getPIDOfItemToBeReUsed(),
                            reUseProposal.getTargetMfgItemPID());
                    String proposalTargetVID = reUseProposal.getTargetMfgItemVirtualID();
                    if (proposalTargetVID != null && !proposalTargetVID.isEmpty())
                        info.targetMfgVirtualID = proposalTargetVID;
                    info.bProposedByOOTB = reUseProposal.getProposedByOOTB();
                    info.addWarningMessages(reUseProposal.getWarningMsgs());
                                } else if (IActionProposal.Action.IGNORE == proposal.getAction()) {
                                    IgnoreActionProposal ignoreProposal = (IgnoreActionProposal) proposal;
                                    info = new MfgItemInstantiationInformation(webServiceContext, MfgItemInstantionAction.Ignore);
                    info.addErrorMessages(ignoreProposal.ignoreMessages);
                } else {
                    // An unknown action leaves info null, so the finally block stores nothing and
                    // the occurrence is dropped.
                    logContext.println("Unexpected proposal for " + key, Level.DEBUG);
                }

                // For action as Create or Reuse, the target aggregating MfgItem must be under the right change control
                if(info != null && (info.Action == MfgItemInstantionAction.Create || info.Action == MfgItemInstantionAction.Reuse)) {
                    String aggMfgPID = info.targetMfgItem;
                    ParentWorkUnderStatus aggStatus = getAggMfgItemWorkUnderStatus(aggMfgPID);
                    // A target under a conflicting change control turns the entry into Ignore with
                    // the NLS message named after the verdict.
                    if(aggStatus != ParentWorkUnderStatus.isValid) {
                        info = new MfgItemInstantiationInformation(webServiceContext, MfgItemInstantionAction.Ignore);
                        String errMsg = getNLSMessage("createMfgItemErrorMsg_ParentWorkUnderStatus_" + aggStatus.toString());
                        logContext.println(errMsg, Level.ERROR);
                        logContext.println("The Action for '" + getProductTitle(key) + " (" + key + ")' is changed from " +
                                info.Action + " to Ignore,  with processPID: " + tragetMfgItem +
                                ", targetMfgItemVirtualID: " + info.targetMfgVirtualID +
                                " and AggMfgItemPID: " + aggMfgPID, Level.DEBUG);
                        info.addErrorMessages(Arrays.asList(new String[] {errMsg}));
                    }
                }
            }catch (Exception e) {
                String logMessage1 = getNLSMessage("createMfgItemErrorMsgIgnoredDueToException", new String[] {"getInstantiationActionInternal()"});
                logContext.println(logMessage1, Level.ERROR);
                // If the exception happened before info was assigned, info is null here, and an
                // Ignore entry is made for the occurrence.
                if(info == null || info.Action == MfgItemInstantionAction.Create || info.Action == MfgItemInstantionAction.Reuse) {
                    // A Create or Reuse entry, or no entry yet, becomes Ignore; an Ignore entry is
                    // kept and just gets the error.
                    info = new MfgItemInstantiationInformation(webServiceContext, MfgItemInstantionAction.Ignore);
                    String aggMfgPID = info.targetMfgItem;
                    logContext.println("The Action for '" + getProductTitle(key) + " (" + key + ")' is changed from " +
                            info.Action + " to Ignore,  with processPID: " + tragetMfgItem +
                            ", targetMfgItemVirtualID: " + info.targetMfgVirtualID +
                            " and AggMfgItemPID: " + aggMfgPID, Level.DEBUG);
                }

                info.printExcepToLogsNAddErrItemToReportInfo(e, logMessage1, null);
            } finally {
                // Stores the entry even when the catch replaced it.
                if (info != null)
                    infoMap.put(key, info);
            }
        }
        logContext.printlnDebug("Leaving getInstantiationActionInternal() " + logMessage);
        return infoMap;
    }

    // ------------------------------------------------------------------------
    // EKL preferences
    // ------------------------------------------------------------------------
    private Map<String, IActionProposal> getMfgItemCreatePreferencesFromEKL(String targetPrdPID, String targetMfgItemPID,
            List<String> prdOccurrences) {
        // Part references get the default proposals. Otherwise the EKL script runs and, when it
        // opened with status 0, each occurrence's entry in OccurrencesInstantiationInfo becomes a
        // proposal. A non-zero status or any exception returns null, discarding every proposal,
        // and the caller then applies its own fallback.
        Map<String, IActionProposal> infoPrefs = null;
        try {
            ActionProposal prefObj = null;
            this.logContext.println("Computing action for Children of prd " + targetPrdPID + " and defaultTarget MfgItem is: " +
                    targetMfgItemPID + " no. Of Children are " + prdOccurrences.size(),
                    Level.DEBUG);
            // Get the kind of prod
            INavBusObject prodNavBus = NavBusUtil.getNavBusObjectFromPID(webServiceContext, targetPrdPID);
            String prodType = NavBusUtil.getTypeFromNavBus(prodNavBus);
            if (TypesUtil.isPartReferenceType(webServiceContext, prodType)) {
                this.logContext.println("Target is a Part, so computing default action", Level.DEBUG);
                infoPrefs = getDefaulMfgItemCreatePreferences(prdOccurrences, targetMfgItemPID, false);
            } else {
                EKLOutputInfo eklOutputs1 = eklService.runEKLScript_ForCreateMBOM(targetPrdPID, targetMfgItemPID, prdOccurrences, topRootMfgItemPID);
                Context context = this.webServiceContext.getContext();
                if (0 == eklOutputs1.getOpeningStatus()) {
                    infoPrefs = new LinkedHashMap<String, IActionProposal>();
                    this.logContext.println("EKL exists", Level.DEBUG);
                    IKweInstance contextInstance = null;
                    IKweInstance occInstantationInstance = null;

                    contextInstance = eklOutputs1.getRuleContextInstance();
                    // Without a context instance the occurrence table stays null, the first lookup
                    // below throws, and null is returned.
                    if ((null != contextInstance))
                        occInstantationInstance = contextInstance.getValue(context, "OccurrencesInstantiationInfo").instanceValue();

                    for (String productOccPath : prdOccurrences) {
                        prefObj = null;
                        IKweValue myOccInstantationInformationValue = occInstantationInstance.getValue(context, productOccPath);
                        this.logContext.println("For Occ " + productOccPath, Level.DEBUG);
                        // Occurrences absent from the script output get no entry at all.
                        if (myOccInstantationInformationValue != null) {
                            IKweInstance myOccInstantationInformationInstance =
                                    myOccInstantationInformationValue.instanceValue();

                            // The action integer is compared with the values of
                            // MfgItemInstantionAction; targetMfgItem, when set, overrides the
                            // default target for this occurrence only.
                            int blAction = myOccInstantationInformationInstance.getValue(context, "action").intValue();
                            String occTargetMfgItemPID = targetMfgItemPID;
                            if (myOccInstantationInformationInstance.getValue(context, "targetMfgItem") != null) {
                                occTargetMfgItemPID = eklService.fetchEntityID(myOccInstantationInformationInstance, "targetMfgItem");
                                this.logContext.println("targetMfgItemId " + occTargetMfgItemPID, Level.DEBUG);
                            }
                            String targetMfgItemVID = null;
                            if (myOccInstantationInformationInstance.getValue(context, "targetMfgVirtualID") != null &&
                                    !myOccInstantationInformationInstance.getValue(context, "targetMfgVirtualID").asString().isEmpty()) {
                                targetMfgItemVID = myOccInstantationInformationInstance.getValue(context, "targetMfgVirtualID").asString();
                                this.logContext.println("targetMfgVirtualID " + targetMfgItemVID, Level.DEBUG);
                            }
                            // Create needs a non-empty type and Reuse a non-empty reUseMfgItem;
                            // otherwise prefObj stays null and becomes Ignore below.
                            if (blAction == MfgItemInstantionAction.Create.getValue()) {
                                String typeToBeCreated = myOccInstantationInformationInstance.getValue(context, "type").asString();
                                if (!typeToBeCreated.isEmpty()) {
                                    String creationPathVirtualID = null;
                                    if (myOccInstantationInformationInstance.getValue(context, "virtualID") != null &&
                                            !myOccInstantationInformationInstance.getValue(context, "virtualID").asString().isEmpty()) {
                                        creationPathVirtualID = myOccInstantationInformationInstance.getValue(context, "virtualID").asString();
                                        this.logContext.println("creationMfgVirtualID " + creationPathVirtualID, Level.DEBUG);
                                    }
                                    prefObj = new CreateActionProposal(Arrays.asList(productOccPath.split(",")), occTargetMfgItemPID, targetMfgItemVID,
                                            typeToBeCreated, creationPathVirtualID);
                                            this.logContext.println(
                                                    "EKL Proposal for : " + getProductTitle(productOccPath) + "(" + productOccPath +
                                                            ") is create MfgItem of type : " + typeToBeCreated +
                                                    " with creationMfgVirtualID as : " + creationPathVirtualID + "  ,targetMfgItemId as : " +
                                                    occTargetMfgItemPID + " and targetMfgVirtualID as : " + targetMfgItemVID, Level.DEBUG);
                                }
                                            } else if (blAction == MfgItemInstantionAction.Reuse.getValue()) {
                                if (myOccInstantationInformationInstance.getValue(context, "reUseMfgItem") != null) {
                                    String reUseMfgItemPID = eklService.fetchEntityID(myOccInstantationInformationInstance, "reUseMfgItem");
                                    if (!reUseMfgItemPID.isEmpty()) {
                                        prefObj = new ReUseActionProposal(Arrays.asList(productOccPath.split(",")), occTargetMfgItemPID,
                                                targetMfgItemVID,
                                                reUseMfgItemPID);
                                        this.logContext.println("EKL Proposal for : " + getProductTitle(productOccPath) + "(" +
                                                productOccPath +
                                                ") is ReUse a scoped MfgItem : " + reUseMfgItemPID + " with targetMfgItemId as : " +
                                                        occTargetMfgItemPID + " and targetMfgVirtualID as : " + targetMfgItemVID, Level.DEBUG);
                                    }
                                }

                                            } else if (blAction == MfgItemInstantionAction.Ignore.getValue()) {
                                prefObj = new IgnoreActionProposal(Arrays.asList(productOccPath.split(",")), occTargetMfgItemPID, occTargetMfgItemPID);
                                ((IgnoreActionProposal)prefObj).addIgnoreMessage(getNLSMessage("createMfgItemErrorMsgBLReplyIsIgnore"));
                                                            this.logContext.println("EKL Proposal for : " + getProductTitle(productOccPath) + "(" +
                                                                    productOccPath +
                                        ") is Ignored with targetMfgItemId as : " + occTargetMfgItemPID + " and targetMfgVirtualID as : " +
                                                targetMfgItemVID, Level.DEBUG);
                            }
                            // Covers a missing type or reuse item, and action values that match
                            // none of the three.
                            if (prefObj == null) {
                                prefObj = new IgnoreActionProposal(Arrays.asList(productOccPath.split(",")), null, null);
                                ((IgnoreActionProposal)prefObj).addIgnoreMessage(getNLSMessage("createMfgItemErrorMsgBLDidntProvideAnyInfo"));
                                this.logContext.println("EKL Proposal for : " + getProductTitle(productOccPath) + "(" +
                                    productOccPath +
                                    ") is Ignored, Since required info is not provided by EKL", Level.DEBUG);
                            }
                            infoPrefs.put(productOccPath, prefObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionToLogsNConsole(e, this.webServiceContext.getLogContext(),
                    "Exception in getMfgItemCreatePreferencesFromEKL");
            infoPrefs = null;
        }

        return infoPrefs;
    }

    // Default preferences
    private Map<String, IActionProposal> getDefaulMfgItemCreatePreferences(List<String> prdOccurrences, String tragetMfgItem, boolean external) {
        // Builds proposals without a script. No scoped item gives Create with the default leaf or
        // assembly type, or the made-from or deformed type when the product has one; a single
        // scoped item gives Reuse; several give Reuse of the item picked by maturity, or Ignore,
        // and always Ignore when external. The target virtual ID is the prefix constant plus the
        // target PID, and a created item's is the prefix plus the product reference PID, so two
        // scoped or leaf occurrences of reference R share "VirtualIDPrefixR".
        Map<String, IActionProposal> infoPrefs = new LinkedHashMap<String, IActionProposal>();
        IActionProposal prefObj = null;
        // Distinct references, in order, for a single deformable lookup.
        Set<String> productList = new LinkedHashSet<String>();
        for (String path : prdOccurrences) {
            String[] path_arr = path.split(",");
            String inst = path_arr[path_arr.length - 1];
            String id = instToRefMap.get(inst);
            productList.add(id);
        }
		// A missing bean throws before the try, so it leaves this method.
		IRestfulClientService restfulClientService = BeanRetriever
				.getBean(IRestfulClientService.class).orElseThrow(() -> new RuntimeException("Bean RestfulClientService not found"));
		IJsonbService jsonbService = BeanRetriever.getBean(IJsonbService.class)
				.orElseThrow(() -> new RuntimeException("Bean JsonbService not found"));

        try {
            DgtMfgPreferences dgtPref = ServerPreferences.getServerPreferences(webServiceContext, jsonbService.getJsonb());
            DeformableProduct df = new DeformableProduct(webServiceContext, webServiceContext.getServiceURLRegistry(), dgtPref, restfulClientService, jsonbService);
            Map<String, Map<String, String>> defDeformableMap = df.getDeformableProductForGivenProduct(productList);

            if (logContext.isDebug()) {
                logContext.println("Map of DeformedPIDWithDeformablePID: " + defDeformableMap);
            }

            for (String path : prdOccurrences) {
                List<String> path_l = Arrays.asList(path.split(","));

                try {
                    String inst = path_l.get(path_l.size() - 1);
                    String id = instToRefMap.get(inst);
                    boolean isTerminal = isProductLeaf(path);
                    String logMessage = "Computing default action for " + path;
                    this.logContext.println(logMessage, Level.DEBUG);
                    // Fills EBOMtoMBOMRefMap for id; a lookup failure goes to the per-occurrence
                    // catch.
                    fetchScopeLinkInfo(id);

                    // Every occurrence under the same target shares this target virtual ID, so
                    // processInstantiationActionForChildren maps it to that target once.
                    String vIDPrefix = VirtualIDPrefix + tragetMfgItem;
                    if (!EBOMtoMBOMRefMap.containsKey(id) || EBOMtoMBOMRefMap.get(id).isEmpty()) {
                        // Construction items: the leaf type follows the type of the target work package
                        if (assemblyDefaultType.equals(DELConstructionStructureType)) {
                            // For construction roots the leaf type follows the target work package
                            // type, and the field keeps the last value for later calls.
                            switch (NavBusUtil.getTypeFromNavBus(NavBusUtil.getNavBusObjectFromPID(webServiceContext, tragetMfgItem))) {
                                case "DELConstructionWorkPackageEach":
                                    leafDefaultType = "DELConstructionItemModel/DELConstructionWorkElementEach";
                                    break;
                                case "DELConstructionWorkPackageLength":
                                    leafDefaultType = "DELConstructionItemModel/DELConstructionWorkElementLength";
                                    break;
                                case "DELConstructionWorkPackageArea":
                                    leafDefaultType = "DELConstructionItemModel/DELConstructionWorkElementArea";
                                    break;
                                default:
                                    leafDefaultType = "DELConstructionItemModel/DELConstructionWorkElementEach";
                                    break;
                            }
                        }
                        String creationType = isTerminal ? leafDefaultType : assemblyDefaultType;
                        boolean createScope;
                        // Outside Make mode every occurrence is treated as a leaf, and its scope
                        // depends only on the mode not being None.
                        if (createMode != CreateMode.Make) {
                            isTerminal = true;
                            creationType = leafDefaultType;
                            createScope = _scopeCreation != ScopeCreation.None;
                        } else {
                            createScope = shouldCreateScope(path, creationType);
                        }

                        MfgMakeFromItem mkFrmRawObj = new MfgMakeFromItem(webServiceContext, dgtPref);
                        List<Map<String, String>> rawItems = mkFrmRawObj.getEngineeringMadeFrom(id);
                        // The first made-from entry decides the type; a deformed part, checked
                        // next, takes precedence over it.
                        if (rawItems != null && rawItems.size() > 0) {
                            Map<String,String> rawItem = rawItems.get(0);
                            creationType = getCreationType(rawItem);
                        }

                        Map<String, String> deformedPart = null;
                        if (defDeformableMap.containsKey(id)) {
                            deformedPart = defDeformableMap.get(id);
                            creationType = getCreationType(deformedPart);
                        }

                        String rootVID_l = null;
                        // If there is VPM scope to be created, add a VID to root node so that children can find this
                        if (createScope || isTerminal) {
                            rootVID_l = VirtualIDPrefix + id;
                        }
                        prefObj = new CreateActionProposal(path_l, tragetMfgItem, vIDPrefix, creationType, rootVID_l, rawItems, deformedPart, true);
                        logContext.println("Default Proposal for : " + getProductTitle(path) +
                                "(" + path + ") is create MfgItem of type : " + creationType + " with creationMfgVirtualID as : " + rootVID_l +
                                "  ,iTargetProcessPID as : " + tragetMfgItem + " and targetMfgItemVirtualID as : " + vIDPrefix +
                                " and mapEngMadeFrom as : " + rawItems, Level.DEBUG);
                    } else {

                        String scopedMfgs = EBOMtoMBOMRefMap.get(id);
                        // A comma means several scoped items for this product.
                        if (scopedMfgs.contains(",")) {
                            if (!external) {
                                List<String> candScope = Arrays.asList(scopedMfgs.split(","));
                                List<String> listOfScopeTitle = new ArrayList<String>();
                                // Returns the index of the chosen candidate, or -1 when none has a
                                // valid maturity, and fills listOfScopeTitle with the candidates'
                                // titles for the messages.
                                int assignIndex = CommonUtils.getAmbiguousItemDetails(webServiceContext, candScope, baseLineMappedStateValues, listOfScopeTitle);

                                if(assignIndex == -1) {
                                    String msg = getNLSMessage("createMfgItemErrorMsgProductNoHighestState",
                                        baseLineMappedStateValues.toArray(new String[baseLineMappedStateValues.size()]));
                                    prefObj = new IgnoreActionProposal(path_l, tragetMfgItem, vIDPrefix);
                                    ((IgnoreActionProposal)prefObj).addIgnoreMessage(msg);
                                    logContext.println("Default Proposal for : " + getProductTitle(path) + "(" + path +
                                            ") is Ignored as product has multiple scopes and none of them are in valid maturity state", Level.DEBUG);
                                } else {
                                    String allScope = String.join(", ", listOfScopeTitle);
                                    String singleAssignedInfo = listOfScopeTitle.get(assignIndex);
                                    String singleAssignedID = candScope.get(assignIndex);
                                    String msg = getNLSMessage("createMfgItemWarn_PrdHasManyScopesButOneSel",
                                        new String[] {allScope, singleAssignedInfo});

                                    prefObj = new ReUseActionProposal(path_l, tragetMfgItem, vIDPrefix, singleAssignedID, true);
                                    ((ReUseActionProposal)prefObj).addWarningMsgs(msg);
                                    logContext.println(
                                            "Default Proposal for : " + getProductTitle(path) + "(" + path +
                                            ") is changed from Ignore to ReUse the scoped MfgItem : " + singleAssignedID +
                                            " with iTargetProcessPID as : " + tragetMfgItem + " and targetMfgItemVirtualID as : " + vIDPrefix,
                                            Level.DEBUG);
                                }
                            } else {
                                String msg = getNLSMessage("createMfgItemErrorMsgProductHasMultipleScopes");
                                prefObj = new IgnoreActionProposal(path_l, tragetMfgItem, vIDPrefix);
                                ((IgnoreActionProposal)prefObj).addIgnoreMessage(msg);
                                logContext.println("Default Proposal for : " + getProductTitle(path) + "(" + path +
                                        ") is Ignored as it has multiple scopes", Level.DEBUG);
                            }
                        } else {
                            prefObj = new ReUseActionProposal(path_l, tragetMfgItem, vIDPrefix, EBOMtoMBOMRefMap.get(id), true);
                            logContext.println(
                                    "Default Proposal for : " + getProductTitle(path) + "(" + path + ") is ReUse a scoped MfgItem : " +
                                    EBOMtoMBOMRefMap.get(id) + " with iTargetProcessPID as : " + tragetMfgItem + " and targetMfgItemVirtualID as : " +
                                            vIDPrefix, Level.DEBUG);
                        }
                        // In external mode the scoped PIDs, and below them the reference's
                        // children and attributes, are attached for the openness hook.
                        if (external) {
                            ((ActionProposal) prefObj).addTerminalPrdScopedMfgItemPIDsInfo(Arrays.asList(scopedMfgs.split(",")));
                        }
                    }

                    // Add the terminal info for the call back from the external openness
                    if (external) {
                        List<String> children = getChildren(id);
                        ((ActionProposal) prefObj).addTerminalProductChildrenInfo(children);
                        Map<String, Object> refAttrs = (Map<String, Object>) this.refAttrsMap.get(id);
                        ((ActionProposal) prefObj).addTerminalProductRefAttrsInfo(refAttrs);
                    }
                    //
                    infoPrefs.put(path, prefObj);
                    // -------------------------------
                } catch (Exception e) {
                    logContext.println("Default Proposal for : " + getProductTitle(path) + "(" + path +
                            ") is Ignored as exception occurred while computing the default action", Level.DEBUG);
                    prefObj = new IgnoreActionProposal(path_l, null, null);
                    String errMsg =
                            getNLSMessage("createMfgItemErrorMsgIgnoredDueToException", new String[] {"getDefaulMfgItemCreatePreferences()"});
                    ((IgnoreActionProposal)prefObj).addIgnoreMessage(errMsg);
                    ((IgnoreActionProposal)prefObj).printExcepToLogsNAddErrItemToReportInfo(webServiceContext, e, errMsg, null);
                }
            }
        } catch (Exception e) {
            // A failure in the preferences or deformable lookup ends the loop; proposals made so
            // far are returned.
            ExceptionUtil.printException(e, this.webServiceContext.getLogContext(), "Error while fethcing targetMfgItem " + tragetMfgItem);
        }
        return infoPrefs;
    }

    private String getCreationType(Map<String, String> rawItem) {
        // Picks MfgRawType, else MfgDeformedType, else Provide. When AllowSingleItemArg is
        // "Disabled", the result is CreateMaterial for the preference ManufacturedMaterial and
        // ElementaryEndItem otherwise; AllowSingleItemArg must be present. MfgRawType
        // "ProcessContinuousProvide" with "Enabled" stays "ProcessContinuousProvide".
        String creationType = null;
        if(rawItem.containsKey("MfgRawType"))
            creationType = rawItem.get("MfgRawType");
        else if(rawItem.containsKey("MfgDeformedType"))
            creationType = rawItem.get("MfgDeformedType");
        else
            creationType = "DELAsmAssemblyModelDisciplines/Provide";

        if(rawItem.get("AllowSingleItemArg").equalsIgnoreCase("Disabled")) {
            String deformedType = rawItem.get("MfgItemTypePreference");
            if(deformedType != null && deformedType.equals("ManufacturedMaterial"))
                creationType = "DELAsmAssemblyModelDisciplines/CreateMaterial";
            else
                creationType = "DELAsmAssemblyModelDisciplines/ElementaryEndItem";
        }
        return creationType;
    }

    /**
     * Creates the references that Create entries need and settles Reuse entries, editing each
     * entry in place; instances come later in createImplementingMfgItems. Create reuses an item
     * already made for the same virtual ID or creates a reference named prefix plus product name.
     * Reuse takes the product's single scoped item when no PID was given. Then the target virtual
     * ID is resolved or registered. A failure turns only that entry into Ignore, and all new
     * references are committed at the end.
     */
    private void processInstantiationActionForChildren(Map<String, MfgItemInstantiationInformation> instantionActions,
            Map<String, String> nextChildren, List<Map<String, Object>> parentGlobalErrorList) {
        String logMessage = "for " + instantionActions.size() + " prdOccurrences";
        logContext.printlnDebug("Entering processInstantiationActionForChildren() " + logMessage);
        this.webServiceContext.getLogContext().println("No of prdOccurrences to be processed in processInstantiationActionForChildren(): "
                + instantionActions.size());
        long t0 = System.nanoTime();
        int itemsIgnored = 0, itemsCreated = 0, itemsChangedToReuse = 0, itemsReused = 0, itemsChangedToIgnore = 0;
        String path = "", inst = "", id = "";
        for (Map.Entry<String, MfgItemInstantiationInformation> entry : instantionActions.entrySet()) {
            try {
                path = entry.getKey().toString();
                String[] path_arr = path.split(",");
                inst = path_arr[path_arr.length - 1];
                id = instToRefMap.get(inst);
                MfgItemInstantiationInformation info = entry.getValue();
                this.webServiceContext.getLogContext()
                        .println("processInstantiationActionForChildren for Occ : " + path + " Inst " + inst + " ref " + id, Level.DEBUG);
                if (info.Action == MfgItemInstantionAction.Create) {
                    // Two entries sharing virtual ID "V": the first creates M and maps V to M, the
                    // second becomes a Reuse of M with no new scope.
                    if (!info.virtualID.isEmpty() && virtualIDtoMBOMRefMap.containsKey(info.virtualID)) {
                        info.Action = MfgItemInstantionAction.Reuse;
                        itemsChangedToReuse++;
                        info.reuseReferenceID = virtualIDtoMBOMRefMap.get(info.virtualID);
                        info.createScope = false;
                        logContext.println("virtualID exsits for  inst " + inst + " ref " + id +
                                " so reusing ID: " + info.reuseReferenceID, Level.DEBUG);
                    } else {
                        Map<String, Object> refAttrs = new HashMap<String, Object>();
                        // The product reference's attributes must be cached; otherwise the null
                        // map throws and the entry becomes Ignore.
                        Map<String, Object> attrs = (Map<String, Object>) this.refAttrsMap.get(id);

                        // Rename the ref if a prefix is provided
                        if(attrs.containsKey("PLMEntity.V_Name"))
                            refAttrs.put("PLMEntity.V_Name", mfgItemPrefix + attrs.get("PLMEntity.V_Name"));

                        boolean isTerminal = false;
                        List<Map<String, String>> rawItems = info.listEngMadeFrom;
                        // A made-from item makes the entry terminal. For a single-item made-from,
                        // the new item takes the raw item's name, and a continuous one also takes
                        // the raw item's dimension type in upper case.
                        if (rawItems != null && rawItems.size() > 0) {
                            isTerminal = true;
                            Map<String,String> rawItem = rawItems.get(0);
                            if(rawItem.get("AllowSingleItemArg").equalsIgnoreCase("Enabled")) {
                                String physicalid_l = rawItem.get("name");
                                refAttrs.put("PLMEntity.V_Name", mfgItemPrefix + physicalid_l);
                                if(rawItem.get("MfgRawType").equals("ProcessContinuousProvide"))
                                    refAttrs.put("DELFmiMagnitudeExt.V_DimensionType", rawItem.get("attribute[Raw_Material.V_DimensionType]").toUpperCase());
                            }
                        }
                        Map<String, String> deformedPart = info.deformedPartMap;
                        if(deformedPart != null) {
                            isTerminal = true;
                        }
                        //
                        // Strip the package prefix from the type to be created
                        String childType = info.Type;
                        // "Pkg/Type" becomes "Type"; the stripped type is written back so later
                        // checks and the creation use it.
                        int   terrInd= childType.indexOf("/");
                        if(terrInd >= 0) {
                            childType = childType.substring(terrInd + 1);
                            info.Type = childType;
                        }
                        // Continuous items need a dimension type, MASS when none came from the raw
                        // item.
                        if(TypesUtil.isContinuousReferenceType(webServiceContext, childType) &&
                                !refAttrs.containsKey("DELFmiMagnitudeExt.V_DimensionType"))
                            refAttrs.put("DELFmiMagnitudeExt.V_DimensionType", DELDimensionType.MASS.toString()); // Default magnitude
                        //
                        if(insertSpareItemOnAssign && !info.Type.equalsIgnoreCase("DELServiceSpareItemReference")) {
                            // In spare-item mode every created item is a spare item, whatever was
                            // proposed.
                            info.Type = "DELServiceSpareItemReference"; //force create a spare item
                        }
                        INavBusObject ref = ReferenceAuthUtilLWC.createRefInternal(webServiceContext, info.Type, refAttrs);
                        info.reuseReferenceID = NavBusUtil.getPIDFromNavBus(ref);
                        logContext.println("created ref for  product inst " + inst + "for process ref " + id + " with id :  " +
                                info.reuseReferenceID + " name " + mfgItemPrefix + attrs.get("PLMEntity.V_Name"),
                                Level.DEBUG);
                        itemsCreated++;

                        if (info.virtualID.isEmpty() == false)
                            virtualIDtoMBOMRefMap.put(info.virtualID, NavBusUtil.getPIDFromNavBus(ref));
                        // Only non-leaf, non-terminal items are expanded next; nextChildren is
                        // null in buy mode, which stops expansion.
                        if (nextChildren != null && !isProcessLeaf(info.Type) && !isTerminal) {
                            nextChildren.put(path, info.reuseReferenceID);
                        }
                    }
                } else if (info.Action == MfgItemInstantionAction.Reuse) {
                    // An empty reuse PID is resolved from the scope map: none found, or several (a
                    // comma), turns the entry into Ignore with a message, and exactly one is used.
                    if (info.reuseReferenceID.isEmpty()) {
                        String child_uniq = EBOMtoMBOMRefMap.get(id);
                        if (!EBOMtoMBOMRefMap.containsKey(id) || child_uniq.isEmpty()) {
                            itemsChangedToIgnore++;
                            info.Action = MfgItemInstantionAction.Ignore;
                            logContext.println("Changing action to Ignore for inst " + inst + " ref " + id +
                                    " as scope is present but couldn't find it", Level.DEBUG);
                            info.addErrorMessage(getNLSMessage("createMfgItemErrorMsgScopeNotFound"));
                        } else if (child_uniq.contains(",")) {
                            itemsChangedToIgnore++;
                            info.Action = MfgItemInstantionAction.Ignore;
                            logContext.println("Changing action to Ignore for inst " + inst + " ref " + id + " as it has multiple scopes",
                                    Level.DEBUG);
                            info.addErrorMessage(getNLSMessage("createMfgItemErrorMsgProductHasMultipleScopes"));
                        } else {
                            itemsReused++;
                            info.reuseReferenceID = child_uniq;
                            logContext.println("set reUseId for inst " + inst + " ref " + id + " ID: " + child_uniq,
                                    Level.DEBUG);
                        }
                    }
                    else {
                        itemsReused++;
                    }
                    // In spare-item mode, a reused item that is not a spare item is replaced by a
                    // new spare item, and the entry becomes a scoped Create of it.
                    if(insertSpareItemOnAssign) {
                        // Reused items that are not spare items are replaced by a new spare item
                        String reuseIdentifier = info.reuseReferenceID;
                        String type = customCache.getType(reuseIdentifier);
                        webServiceContext.getLogContext().println("Reuse Service PID: " + reuseIdentifier + " of Type: " + type);
                        if (!TypesUtil.isServiceSpareItemByType(webServiceContext, type)) {
                            Map<String, Object> refAttrs = new HashMap<String, Object>();
                            Map<String, Object> attrs = (Map<String, Object>) this.refAttrsMap.get(id);

                            // Rename the ref if a prefix is provided
							if (attrs.containsKey("PLMEntity.V_Name"))
								refAttrs.put("PLMEntity.V_Name",mfgItemPrefix + attrs.get("PLMEntity.V_Name"));
							else
								refAttrs.put("PLMEntity.V_Name", "Spare Item");

                            INavBusObject ref = ReferenceAuthUtilLWC.createRefInternal(webServiceContext, "DELServiceSpareItemReference", refAttrs);
                            String newSpareId = NavBusUtil.getPIDFromNavBus(ref);
                            webServiceContext.getLogContext().println("New Service Part created successfully: " + newSpareId);
                            info.reuseReferenceID = newSpareId;
                            info.Action = MfgItemInstantionAction.Create;
                            info.createScope = true;
                            info.Type = "DELServiceItemModel/DELServiceSpareItemReference";
                        }
                    }
                } else if (info.Action == MfgItemInstantionAction.Ignore) {
                    itemsIgnored++;
                }
                //Set the VID
                if(info.Action != MfgItemInstantionAction.Ignore && !info.targetMfgVirtualID.isEmpty()) {
                    // A target virtual ID already mapped, for example to an item created earlier
                    // in this loop, replaces the target PID, while an unmapped one is registered
                    // with the current target. Entry order therefore decides which target a shared
                    // ID resolves to.
                    if(virtualIDtoMBOMRefMap.containsKey(info.targetMfgVirtualID)) {
                        info.targetMfgItem = virtualIDtoMBOMRefMap.get(info.targetMfgVirtualID);
                        logContext.println("targetMfgVirtualID exsits for  inst " + inst + " ref " + id +
                                " so reusing targetID: " + info.targetMfgItem, Level.DEBUG);
                    } else
                        virtualIDtoMBOMRefMap.put(info.targetMfgVirtualID, info.targetMfgItem);
                }
            } catch (Exception e) {
                MfgItemInstantiationInformation info = entry.getValue();
                // The entry turns into Ignore, so createImplementingMfgItems skips it.
                info.Action = MfgItemInstantionAction.Ignore;
                logContext.println("Changing action to Ignore for productOcc : " + entry.getKey() + " as there was an exception", Level.DEBUG);
                String logMessage1 = getNLSMessage("createMfgItemErrorMsgIgnoredDueToException", new String[] {"processInstantiationActionForChildren()"});
                info.addErrorMessage(logMessage1);
                info.printExcepToLogsNAddErrItemToReportInfo(e, logMessage1, null);
            }
        }
        long t1 = System.nanoTime();
        logContext.logTimeReqdForOperation(": processInstantiationActionForChildren() " + logMessage, t0, t1);
        logContext.println(
                String.format("In processInstantiationActionForChildren(), out of %02d occurrences; itemsCreated=%02d, itemsReused=%02d, itemsIgnored=%02d, itemsChangedToReuse=%02d, itemsChangedToIgnore=%02d."
                        + " So totalIgnored=%02d & totalReused=%02d",
                        instantionActions.size(), itemsCreated, itemsReused, itemsIgnored, itemsChangedToReuse, itemsChangedToIgnore,
                        itemsChangedToIgnore + itemsIgnored,
                        itemsChangedToReuse + itemsReused));

        // The references are committed here, before any instance is created, including by pool
        // workers on their own contexts; a new transaction is started if the commit left none.
        try
        {
            // Commit the created references
            AuthenticateUtilLWC.commitContext(webServiceContext);
            if (!webServiceContext.getContext().isTransactionActive())
                webServiceContext.getContext().start(true);
        } catch (Exception e) {
            printExcepNAddToGlobalErrOrWarnList(parentGlobalErrorList, "createMfgItemError_ExceptionWhileCommitContext",
                    new String[] {"processInstantiationActionForChildren"}, e);
        }
        logContext.printlnDebug("Leaving processInstantiationActionForChildren() " + logMessage);
    }

	/**
	 * For service assembly or kit parents, creates a new service part titled with the type's
	 * default name ("Service Part" if none), instantiates it under the parent and returns its PID,
	 * so the occurrence is inserted under that part. Other parents are returned unchanged. Each
	 * call creates its own part, so every occurrence under such a parent gets a separate one.
	 */
	private String checkParentTypeAndInsertServicePartAsChild(String parentPID, boolean[] flags, Map<String, Object> result) throws Exception {
		String refPID = null;
		logContext.println("Entering checkParentTypeAndInsertServicePartAsChild..");
		String pidType = customCache.getType(parentPID);
		String parentTitle = customCache.getRefTitleWithRevision(parentPID);
		boolean isAssm = TypesUtil.isServiceAssemblyByType(webServiceContext, pidType);
		boolean isKit = TypesUtil.isServiceKitByType(webServiceContext, pidType);
		if (isAssm || isKit) {
			logContext.println("Create and Insert Service Part as child for the given Parent Service Title: " + parentTitle + " of Type: " + pidType);
			Map<String, Object> refAttrs = new HashMap<String, Object>();
			String defaultTitle = "Service Part";
			IMdProxy proxy = ReferenceAuthUtilLWC.getProxyInternal(webServiceContext, "DELServicePartReference");
			if (null != proxy) {
				Map<String, Object> outAttrsWrapper = AttributesUtilLWC.getAttributesByProxyInternal(webServiceContext, proxy, null, false);
				Map<String, Object> outAttrs = (Map<String, Object>) outAttrsWrapper.get("attributesValue");
				defaultTitle = (String) outAttrs.get("PLMEntity.V_Name");
			}
			refAttrs.put("PLMEntity.V_Name", defaultTitle);

			INavBusObject ref = ReferenceAuthUtilLWC.createRefInternal(webServiceContext, "DELServicePartReference", refAttrs);
			refPID = NavBusUtil.getPIDFromNavBus(ref);
			// Update it in cache too
			customCache.setRefBasicInfo(refPID, ref, null);
			webServiceContext.getLogContext().println("New Service Part created successfully: " + refPID);
			INavBusObject parent = NavBusUtil.getNavBusObjectFromPID(webServiceContext, parentPID);

			// Uses the caller's insert flags for the new part's instance.
			INavBusConnection inst = InstanceAuthUtilLWC.createInstInternal(webServiceContext, parent, ref, null, flags);
			webServiceContext.getLogContext()
					.println("New Instance created b/w Parent Service Title: " + parentTitle + "& new Service Part successfully");
			// The result must already hold instances and references lists, as the worker and
			// entry-point maps do.
			List<INavBus> instances = (List<INavBus>) result.get("instances");
			List<INavBus> references = (List<INavBus>) result.get("references");
			instances.add(inst);
			references.add(ref);
		} else {
			logContext.println("New Service Part not possible for given Parent Service PID: " + parentPID + " of Type: " + pidType);
			refPID = parentPID;
		}
		return refPID;
	}

	/**
	 * For each non-Ignore entry, creates the scope link, the instance under the target item, the
	 * implement link and any made-from or deformed sub-items, in that order. A failure at any step
	 * records an error on the entry, adds its path to failed and moves to the next entry, so later
	 * steps for that entry are skipped. Everything is committed at the end.
	 */
	private void createImplementingMfgItems(WebServiceContext context,
			Map<String, MfgItemInstantiationInformation> instantionActions,
            Map<String, Object> result) {
        String logMessage_l = "for " + instantionActions.size() + " prdOccurrences";
        logContext.printlnDebug("Entering createImplementingMfgItems() " + logMessage_l);
        context.getLogContext().println("No of prdOccurrences to be processed in createImplementingMfgItems(): "
                + instantionActions.entrySet().size());

        List<INavBus> instances = (List<INavBus>) result.get("instances");
        List<INavBus> references = (List<INavBus>) result.get("references");
        List<String> reusedReferences = (ArrayList<String>) result.get("reusedReferences");
        List<String> failed = (List<String>) result.get("failed");
        List<Map<String, Object>> GlobalErrorList = (List<Map<String, Object>>) result.get("GlobalErrors");

        boolean isBulkMode = true;
        // Bulk mode defaults to true; a set value counts as true only when it reads "true",
        // ignoring case.
        String bulkModeStr = (String) context.getCustomData("oneDelmiaAggregationMode");
        if(bulkModeStr != null && !bulkModeStr.isEmpty())
            isBulkMode = Boolean.parseBoolean(bulkModeStr);
        String path = "", inst = "", id = "";
        int itemsIgnored = 0, itemsCreated = 0, itemsReused = 0, itemsInstantiated = 0;

        int j = 1;
        long t0_l = System.nanoTime();
        for (Map.Entry<String, MfgItemInstantiationInformation> entry : instantionActions.entrySet()) {
            String prefix = String.format("Occ-%02d: ", j++);
            path = entry.getKey().toString();
            long t0 = System.nanoTime();
            MfgItemInstantiationInformation info = entry.getValue();
            if(info.Action == MfgItemInstantionAction.Ignore) {
                itemsIgnored++;
                context.getLogContext().println(prefix + path + " action is Ignore");
                continue;
            }

            String[] path_arr = path.split(",");
            int l = path_arr.length;
            String reuse_refid = info.reuseReferenceID;
            String parent = info.targetMfgItem;
            INavBusObject reusedRef = null;
            INavBusObject parentToUse = null;
            INavBusConnection inst_l = null;

            boolean isNewOrOotbProposedAction = false;
            boolean no_CHECK_INSERT_RULES = this.bNO_CHECK_INSERT_RULES;
            // Created items and default-proposed reuses skip insert-rule checks; other reuses
            // follow the environment setting.
            if(info.Action == MfgItemInstantionAction.Create ||
                    (info.bProposedByOOTB && info.Action == MfgItemInstantionAction.Reuse)) {
                isNewOrOotbProposedAction = true;
                no_CHECK_INSERT_RULES = true;
            }
            // Flag order is bulk mode, new or default-proposed, then skip insert rules.
            boolean[] flags = new boolean[] {isBulkMode, isNewOrOotbProposedAction, no_CHECK_INSERT_RULES};

            Map<String, String> engMadeFrom = null;
            Map<String, String> deformedPart = null;
            String creationStep = "";
            try {
                inst = path_arr[l - 1];
                // The product reference is read from the cache as the instance's To end.
                id = customCache.getToPID(inst);
                context.getLogContext().println("Creating inst & links for " + prefix + path + " Inst: " + inst + " Ref: " + id);
                if(insertSpareItemOnAssign) {
                    // May swap the parent for a new service part, which then becomes the parent of
                    // this occurrence's instance.
                    String parParent = checkParentTypeAndInsertServicePartAsChild(parent, flags, result);
                    if(UIUtil.isNotNullAndNotEmpty(parParent) && !parParent.equals(parent))
                        parent = parParent;
                }
                reusedRef = (INavBusObject) customCache.getINavBus(reuse_refid);
                parentToUse = (INavBusObject) customCache.getINavBus(parent);

                // Either reference missing from the cache counts as a failure for this path.
                if (reusedRef == null || parentToUse == null) {
                    String errMsg = getNLSMessage("createMfgItemErrorWhileFetchingReferences", new String[] {prefix});
                    info.addErrorMessage(errMsg);
                    context.getLogContext().println(errMsg, Level.ERROR);
                    if (failed != null)
                        failed.add(path);
                    continue;
                }
            } catch (Exception e) {
                createImplementingMfgItemsHelper_addAndPrintErrorDetails(context, path, info, e, "createMfgItemError_ExceptionInDataPreparation",
                        new String[] {prefix, "createImplementingMfgItems()"}, failed);
                continue;
            }

            // ----------------------------------------------------------------------------
            // Made-from and deformed items change the product the scope is created with
            // ----------------------------------------------------------------------------

            engMadeFrom = info.listEngMadeFrom != null && info.listEngMadeFrom.size() > 0 ? info.listEngMadeFrom.get(0) : null;
            // The scope link goes to a different product for a single-item made-from (the raw
            // product's physicalid) and for deformed parts (DeformedProductPID, or
            // DeformableProductPID when single-item).
            if (engMadeFrom != null && engMadeFrom.get("AllowSingleItemArg").equalsIgnoreCase("Enabled"))
                id = engMadeFrom.get("physicalid");
            deformedPart = info.deformedPartMap;
            if(deformedPart != null) {
                id = deformedPart.get("DeformedProductPID");
                if (deformedPart.get("AllowSingleItemArg").equalsIgnoreCase("Enabled")) {
                id = deformedPart.get("DeformableProductPID");
                }
            }

            try {
                if (info.createScope == true) {
                    long temp = System.nanoTime();
                    context.getLogContext().println(prefix + "Creating scopeLink...", Level.DEBUG);
                    // Scopes the created or reused item to the product id; these connections go
                    // straight into result.
                    RelationAuthUtilLWC.createProcessProductScopeInternal(context, reuse_refid, id, result);
                    long temp2 = System.nanoTime();
                    logContext.logTimeReqdForOperation(prefix + "SL creation", temp, temp2);
                    info.isScopeCreated = true;
                }
            } catch (Exception e) {
                createImplementingMfgItemsHelper_addAndPrintErrorDetails(context, path, info, e, "createMfgItemError_ExceptionWhileCreatingSL",
                        new String[] {prefix}, failed);
                continue;
            }

            String instPID = "";
            try {
                long temp = System.nanoTime();
                context.getLogContext().println(prefix + "Creating instance...", Level.DEBUG);
                inst_l = InstanceAuthUtilLWC.createInstInternal(context, parentToUse, reusedRef, null, flags);
                long temp2 = System.nanoTime();
                logContext.logTimeReqdForOperation(prefix + "Inst creation", temp, temp2);

                // A null instance without an exception also fails the path.
                if (null == inst_l) {
                    String errMsg = getNLSMessage("createMfgItemError_InstanceCreationFailNoExcp", new String[] {prefix});
                    info.addErrorMessage(errMsg);
                    context.getLogContext().println(errMsg, Level.ERROR);
                    if (failed != null)
                        failed.add(path);
                    continue;
                } else {
                    instPID = NavBusUtil.getPIDFromNavBus(inst_l);
                }

                info.isInstanceCreated = true;
                info.instanceID = instPID;
                itemsInstantiated++;
                // Only Create items go into references, which fetchRefNInstAtts reads; reused ones
                // are listed by PID.
                if (info.Action == MfgItemInstantionAction.Create) {
                    itemsCreated++;
                    references.add(reusedRef);
                } else if (info.Action == MfgItemInstantionAction.Reuse) {
                    reusedReferences.add(reuse_refid);
                    itemsReused++;
                }
                instances.add(inst_l);
            } catch (Exception e) {
                createImplementingMfgItemsHelper_addAndPrintErrorDetails(context, path, info, e, "createMfgItemError_ExceptionWhileCreatingInst",
                        new String[] {prefix}, failed);
                continue;
            }

            // Implement-link and sub-item connections are collected here and merged into result
            // only after every step of the entry succeeds.
            Map<String, Object> tempResult = new HashMap<>();
            tempResult.put("connections", new ArrayList<INavBusConnection>());

            try {
                if (info.createImplement == true) {
                    long temp = System.nanoTime();
                    context.getLogContext().println(prefix + "Creating implementLink...", Level.DEBUG);
                    // The implement link uses the full occurrence path array.
                    RelationAuthUtilLWC.createProcessProductImplementInternal(context, instPID, path_arr, tempResult);
                    long temp2 = System.nanoTime();
                    logContext.logTimeReqdForOperation(prefix + "IL creation", temp, temp2);
                    info.isImplementCreated = true;
                }
            } catch (Exception e) {
                createImplementingMfgItemsHelper_addAndPrintErrorDetails(context, path, info, e, "createMfgItemError_ExceptionWhileCreatingIL",
                        new String[] {prefix}, failed);
                continue;
            }

            try {
                // Made-from and deformed items are only added under newly created items
                if (info.createImplement == true && info.Action == MfgItemInstantionAction.Create) {
                    // m0 (Raw) structures
                    if (info.listEngMadeFrom != null) {
                        // Sub-items are added only under newly created items that got an implement
                        // link.
                        creationStep = "MakeFromItem";
                        long temp = System.nanoTime();
                        context.getLogContext().println(prefix + "Creating MakeFromItem...", Level.DEBUG);
                        createMakeFromRawItem(context, isBulkMode, reuse_refid, instPID, info.listEngMadeFrom,
                                instances, references, tempResult);
                        long temp2 = System.nanoTime();
                        logContext.logTimeReqdForOperation(prefix + "MakeFromItem creation", temp, temp2);
                    }

                    if (deformedPart != null) {
                        creationStep = "DeformedItem";
                        long temp = System.nanoTime();
                        context.getLogContext().println(prefix + "Creating DeformedItem...", Level.DEBUG);
                        createDeformedItem(context, isBulkMode, reuse_refid, instPID, deformedPart, instances, references, tempResult);
                        long temp2 = System.nanoTime();
                        logContext.logTimeReqdForOperation(prefix + "DeformedItem creation", temp, temp2);
                    }
                }
            } catch (Exception e) {
                createImplementingMfgItemsHelper_addAndPrintErrorDetails(context, path, info, e,
                        "createMfgItemError_ExceptionWhileCreating" + creationStep, new String[] {prefix}, failed);
                continue;
            }

            ((List<INavBusConnection>)result.get("connections")).addAll((List<INavBusConnection>)tempResult.get("connections"));

            long t1 = System.nanoTime();
            logContext.logTimeReqdForOperation(prefix + "Inst/Links and MakeFrom/Deformed item creation", t0, t1);
        }
        context.getLogContext()
                .println(String.format(
                        "In createImplementingMfgItems(), out of %02d occurrences; itemsIgnored=%02d, itemsCreated=%02d, itemsReused=%02d, itemsInstantiated=%02d.",
                        instantionActions.size(), itemsIgnored, itemsCreated, itemsReused, itemsInstantiated));
        long t1_l = System.nanoTime();
        logContext.logTimeReqdForOperation(": createImplementingMfgItems() " + logMessage_l, t0_l, t1_l);
        try {
            // Commit the created instances and links
            AuthenticateUtilLWC.commitContext(context);
            // A new transaction is started if the commit left none, for the steps that follow.
            if (!context.getContext().isTransactionActive())
                context.getContext().start(true);
        } catch (Exception e) {
            printExcepNAddToGlobalErrOrWarnList(GlobalErrorList, "createMfgItemError_ExceptionWhileCommitContext",
                    new String[] {"createImplementingMfgItems"}, e);
            // When the result has a failed list, as in workers and buy mode, every path of the
            // batch lands in it.
            if (failed != null)
                failed.addAll(instantionActions.keySet());
        }
        logContext.printlnDebug("Leaving createImplementingMfgItems() " + logMessage_l);
    }

    private void createImplementingMfgItemsHelper_addAndPrintErrorDetails(WebServiceContext wsContext, String prodOccPath,
            MfgItemInstantiationInformation info, Exception excep,
            String logMessageKey, String[] msgArgs, List<String> failedList) {
        // Logs the entry's state, attaches the message to the entry and adds the path to failed
        // when a list is given.
        wsContext.getLogContext().printlnDebug("Creating inst & links for occ '" + prodOccPath + "' link creation failed, with NLSMsgKey: " +
                logMessageKey);
        wsContext.getLogContext().printlnDebug("action          : " + info.Action.toString());
        wsContext.getLogContext().printlnDebug("reuseReferenceID: " + info.reuseReferenceID.toString());
        wsContext.getLogContext().printlnDebug("targetMfgItem   : " + info.targetMfgItem.toString());
        wsContext.getLogContext().printlnDebug("createScope     : " + info.createScope);
        String errMsg = CommonUtils.getNLSNExceptionMsg(wsContext, logMessageKey, excep);
        info.addErrorMessage(errMsg);
        info.printExcepToLogsNAddErrItemToReportInfo(excep, logMessageKey, msgArgs);

        if (failedList != null)
            failedList.add(prodOccPath);
    }

    private void createMakeFromRawItem(WebServiceContext context, boolean isBulkMode, String parentRefId,
            String parentInstId, List<Map<String, String>> rawItems,
            List<INavBus> listOfInst,
            List<INavBus> listOfRef,
            Map<String, Object> result) throws Exception {

        // For each raw item, either updates the parent instance (single-item) or creates a child
        // item scoped to the raw product. Continuous items carry a quantity named after the
        // dimension type: for dimension "D" the attribute is
        // "DELFmiContQuantity_D.V_ContQuantity", set to AsRequired or to the made-from quantity.
        for (int i = 0; i < rawItems.size(); i++) {
            Map<String, String> rawItem = rawItems.get(i);
            String type = rawItem.get("MfgRawType");
            String refRawId_l = rawItem.get("physicalid");
            String refName = rawItem.get("name");
            Map<String, Object> refAttrs = new HashMap<String, Object>();
            refAttrs.put("V_UseCase",
                    IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);
            String magnitudeType = null;
            String qtyAttrName = "";
            String qtyValue = "1.0";
            String qtyIsAsRequired = "FALSE";

            if (type.equals("ProcessContinuousProvide")) {
                magnitudeType = rawItem.get("attribute[Raw_Material.V_DimensionType]");
                qtyAttrName = "DELFmiContQuantity_" + magnitudeType + ".V_ContQuantity";
                qtyIsAsRequired = rawItem.get("attribute[MadeFromQuantity_AsRequired.AsRequired]");
                if(qtyIsAsRequired.equalsIgnoreCase("TRUE")) {
                    refAttrs.put(qtyAttrName, "AsRequired");
                } else {
                    qtyValue = rawItem.get("attribute[MadeFromQuantity_" + magnitudeType + ".V_ContQuantity]");
                    try {
                        // Only set the quantity if it is different from zero
                        Double qtyVal = Double.parseDouble(qtyValue);
                        // A zero quantity such as "0.0" is left unset; an unparsable one is
                        // reported with its value.
                        if(qtyVal != 0)
                            refAttrs.put(qtyAttrName, qtyValue);
                    } catch (Exception e) {
                        ExceptionUtil.ThrowWebApplicationException(context,
                            getNLSMessage("createContinuousQuantity_Failure"), new String[] {qtyValue});
                    }
                }
            }

            // Single-item: the attributes go onto the parent instance, and the same quantity is
            // written into the implement-link entries already collected for it, so the returned
            // data matches the stored value.
            if(rawItem.get("AllowSingleItemArg").equalsIgnoreCase("Enabled")) {
                // Set Quantity of Inst to Prod ImplLink
                ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(context, parentInstId, refAttrs);
                for(Map<String, Object> el_l : (List<Map<String, Object>>)result.get("connections")){
                    // Matches connections whose PID contains "ProductImplementLinkOcc|" followed
                    // by the parent instance PID.
                    if(((String) el_l.get("PID")).contains("ProductImplementLinkOcc|" + parentInstId)) {
                        updateInstContQtyAttValue(qtyAttrName, qtyIsAsRequired, qtyValue, (Map<String, Object>)el_l.get("from.attributesValue"));
                    }
                
                }
            } else {
                // Separate item: created under the parent reference in the given bulk mode and
                // scoped to the raw product.
                if (type.equals("ProcessContinuousProvide"))
                    refAttrs.put("DELFmiMagnitudeExt.V_DimensionType",
                            magnitudeType.toUpperCase());
                refAttrs.put("PLMEntity.V_Name", refName);

                // Set the attributes and insert in bulk mode and add it to return result
                refAttrs.put("oneDelmiaAggregationMode", isBulkMode);
                refAttrs.put("type", type);
                createInstanceAndScopeForChild(context, type, refAttrs, parentRefId, isBulkMode, refRawId_l, listOfInst, listOfRef, result);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Deformed Part Implementation slip creation methods
    // ------------------------------------------------------------------------
    private void createDeformedItem(WebServiceContext context, boolean isBulkMode, String parentRefId,
            String parentInstId, Map<String, String> deformedPart,
            List<INavBus> listOfInst,
            List<INavBus> listOfRef,
            Map<String, Object> result)
            throws Exception {

        // Non-single-item deformed parts get a new Provide child named prefix plus the deformable
        // product's title and scoped to the deformable product, and that child's instance is
        // flagged as flexible. Single-item parts flag the parent instance itself.
        String deformedProdId = parentInstId;
        if (!deformedPart.get("AllowSingleItemArg").equalsIgnoreCase("Enabled")) {
            String deformableId = deformedPart.get("DeformableProductPID");
            String deformableName = deformedPart.get("DeformableProductTitle");
                String type = "Provide";
                Map<String, Object> refAttrs = new HashMap<String, Object>();
            refAttrs.put("PLMEntity.V_Name", mfgItemPrefix + deformableName);
            refAttrs.put("oneDelmiaAggregationMode", isBulkMode);
                refAttrs.put("type", "DELAsmAssemblyModelDisciplines/" + type);
                refAttrs.put("V_UseCase",
                        IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);
            deformedProdId = createInstanceAndScopeForChild(context, type, refAttrs, parentRefId, isBulkMode, deformableId, listOfInst, listOfRef, result);
        }
        updateIsFlexiblePartAttribute(context, deformedProdId);
    }

    private String createInstanceAndScopeForChild(WebServiceContext context, String ofSubType, Map<String, Object> refAttrs,
            String parentRefId, boolean isBulk, String childRefId, List<INavBus> listOfInst, List<INavBus> listOfRef, Map<String, Object> result)
            throws Exception {
        // Inserts a new reference with its instance under the parent reference; the new instance
        // and its reference are added to the caller's lists.
        INavBusConnection inst_l = InstanceAuthUtilLWC.insertRefInternal(context, ofSubType, refAttrs,
                parentRefId, 1, isBulk, true);// inst and ref
        listOfInst.add(inst_l);
        String createdInstId = NavBusUtil.getPIDFromNavBus(inst_l);
        listOfRef.add((INavBus) inst_l.getTo());
        // The created reference gets scoped to the child product
        String createdRefId = NavBusUtil.getPIDFromNavBus(inst_l.getTo());
        // Scopes the new reference to childRefId; the PID returned is the instance's, not the
        // reference's.
        RelationAuthUtilLWC.createProcessProductScopeInternal(context, createdRefId, childRefId, result);
        return createdInstId;
    }

    private void updateIsFlexiblePartAttribute(WebServiceContext context, String createdInstId)
            throws Exception {
        Map<String, Object> instAttributes = new HashMap<String, Object>();
        instAttributes.put("DELFmiFunctionInstance.V_IsFlexiblePart", "TRUE");
        EntityAuthUtilLWC.updateEntity(context, createdInstId, instAttributes);
    }

    /**
     * Only updates a quantity already present in the snapshot: AsRequired removes it, and
     * otherwise the value replaces it. "TRUE" removes the key, while "FALSE" with "2.5" stores
     * "2.5".
     */
    private void updateInstContQtyAttValue(String ContQtyAttr, String qtyIsAsRequired, String qtyValue, Map<String, Object> attributesMap) {
        if(attributesMap.containsKey(ContQtyAttr)) {
            if (qtyIsAsRequired.equalsIgnoreCase("TRUE"))
                attributesMap.remove(ContQtyAttr);
            else
                attributesMap.put(ContQtyAttr, qtyValue);
        }
    }
}
