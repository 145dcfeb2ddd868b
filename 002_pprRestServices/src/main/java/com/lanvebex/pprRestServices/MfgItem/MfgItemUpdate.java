/*
 * Runs an MBOM update request. updateMBOM parses the JSON body, and updateMBOMInternal validates
 * the mode and the root Mfg item/product pair, then runs one of three modes: mbomPull builds
 * update maps through PullModeMfgItemUpdate, while ebomPush and flowdown build them through the
 * change-action based builders. Every map is applied by runMBOMUpdate and doMBOMUpdate.
 * doMBOMUpdate walks each entry, revising read-only parents and replacing, deleting, evolving or
 * rerouting instances and their scope and implement links, then bulk-creates new items;
 * doFastenUpdate then handles fastener, removed-material and Mfg part entries. Separate entry
 * points reroute broken items, reconnect a scope link and run the replace command. All paths share
 * mutable state: the root PID fields, the input map published to the context, the revision and
 * creation caches, and the two result maps that collect touched objects. The recursive drivers
 * overwrite the root fields before each nested run.
 */
package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateError;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdateBase;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import java.util.Collection;
import com.lanvebex.pprRestServices.utils.MfgItemCreateUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt1_MbomNEbomFullExpand;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_BuildUpdateCtxs;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.GroupedCAMbomConsumptionItems;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_BuildUpdateMap;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAInfoExtractor;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAMbomConsumptionItem;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_ExpandHelper;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAInfoExtractor.CALogEventType;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.NewAddsUpdateHandler;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx.ScopeBrokenSAStatus;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx.ScopeCtxStatus;
import java.util.Iterator;
import java.util.Map.Entry;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.PPRMessageUtil;
import com.lanvebex.pprRestServices.utils.ProtectedAttrAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.matrixone.apps.domain.util.MqlUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseAllowedStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseBehaviorChecks;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAllowedStatus;
import com.lanvebex.pprRestServices.utils.MfgItemCreateResultReport;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants.ReportStatus;
import java.util.StringJoiner;
import com.lanvebex.pprRestServices.utils.MfgNPrdExpCache_BIModeUpdate;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.AggByPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import java.util.Arrays;
import com.lanvebex.pprRestServices.Exceptions.FastenUpdateException;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.FastenUpdateForNewFastener;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import java.util.TreeSet;

/**
 * Drives one MBOM update request. An instance keeps per-run caches, counters and change-action
 * event sets, so each request needs its own instance.
 *
 * Drives one MBOM update from a root Mfg item and root product pair, and can be rerun for nested
 * pairs through the recursive overload of addInputDataInWSCntxtCache and runMBOMUpdate.
 *
 * Handles the replace command: validates replace requests, performs the
 * replacements of manufacturing item references and builds the MBOM update
 * entries.
 *
 * Revises, replaces and reroutes manufacturing parts affected by a fasten update. Every instance
 * and reference it creates is appended to the "instancesAndReferences" list held in
 * _fastenUpdateResult.
 */
@SuppressWarnings ({ "unchecked" })
public class MfgItemUpdate {
	// Taken from the web service context in the constructor; every trace line, timing line and map
	// dump of this class goes through it.
	private LogContext logContext = null;

	// The request context given to the constructor; several methods take their own context
	// argument, yet the context-based push loops and the replace command use this field, so both
	// must refer to the same request.
	private WebServiceContext webServiceContext;

	// Input parameters of the update, registered in the context under "UpdateMBOMRestWSInputMap".
	// The drivers rewrite its "rootMfgItemID", "rootProductID" and "isUpdatingAScopeReroutedSA"
	// entries before each nested run, so that the map names the Mfg/product pair about to be
	// processed.
	private Map<String, Object> _inputMapOfUpdateMBOMRestWS = new HashMap<>();
	// Result map sent back as JSON. The constructor fills it with five lists under fixed keys plus
	// the nested fasten result; update helpers append to these lists, and the MIL and replace
	// paths clear them between items. updateMBOMInternal returns this same object, so updateMBOM's
	// assignment keeps it.
	Map<String, Object> mbomUpdateResult = null;
	// Collects the objects touched by doFastenUpdate; shared helpers write here instead of into
	// mbomUpdateResult while _doingFastenUpdate is true. It is nested in mbomUpdateResult under
	// "fastenUpdateResult", so it is serialized along with that map.
	Map<String, Object> _fastenUpdateResult = null;
	// Key under which doMBOMUpdate returns its set of ReroutedSAInfo records; the result maps are
	// filled and read with the same literal text, so a change here must be matched there.
	public static final String MBOM_ReroutedSAs = "ReroutedSAs";
	// Key under which doMBOMUpdate returns its map from newly created sub-assembly Mfg PIDs to the
	// reference PID of their product.
	public static final String MBOM_CreatedSAs = "CreatedSAs";
    //Utill classes
	private MfgItemUtil _mfgItemUtil;
	// Answers change-control, revise-allowed and update-allowed questions and restarts
	// transactions; the constructor hands this same instance to MfgItemUtil, and init calls its
	// initialize() before its answers are used.
	private MfgItemCAUtil _mfgItemCAUtil;
	// Attribute, type, title and logical-id lookups by PID, used both for log titles and for
	// decisions such as evolution-criteria checks.
	private CustomCache _customCache;

    // Control flags
	private boolean isMILWorkFlow = false;

	// Set only by replaceCmdEntryPoint. In doMBOMUpdate it skips the revising of parents before an
	// action, and it makes a failed entry rethrow instead of being reported and skipped.
	private boolean isReplaceWorkFlow = false;

	// Read from MfgItemCAUtil during init. When true, deletions are not listed in deletedObjects,
	// RerouteIL may become an evolution, and evolution-configured parents are accepted; when false
	// such parents fail the entry.
	private boolean isUpdateWithEffectivity = false;

	// Defaults to true and can be switched off by the request key "computeResultReport"; when off,
	// the report map is not registered in the context and updateMBOM adds no "resultReport".
	private boolean computeResultReport = true;

    //Parameters
	private String _mbomUpdateMode = "";

	// Root Mfg item PID as given; each nested run of the recursive drivers overwrites it, so after
	// a recursive update it holds the last pair processed.
	private String _rootMfgItemPID = "";
	// Writable revision of the root, computed by validateRootMfg; this field, not _rootMfgItemPID,
	// is the Mfg root passed to doMBOMUpdate and published as "rootMfgItemID".
	private String _rootMfgItemNewRevPID = "";
	// Root product PID. In ebomPush and flowdown the request value is replaced by the single
	// product scoped to the root Mfg item.
	private String _rootProductPID = "";

	// Scope creation level forwarded to MfgItemCreateUtil; validateUpdateMBOMInputs sets
	// "allLevel" when the request leaves it empty.
	private String _scopeCreation = "";

	// Name prefix forwarded to MfgItemCreateUtil for created items.
	private String _mfgItemPrefix = "";

	// Read from the request key "navigateOn" and forwarded unchanged to MfgItemCreateUtil as
	// "ExpandMode".
	private String _expandMode = null;
	// When false, runMBOMUpdate skips doMBOMUpdate, so only a fasten update can run and the
	// returned result map is empty.
	private boolean _doMBOMUpdate = true;

	// Engineering configuration filter, forwarded to item creation and to the new-adds handler of
	// the context-based mode.
	private String _engCfgFilter = "";
	// Mfg configuration filter, used when expanding the children of a newly revised item or
	// sub-assembly.
	private String _mfgCfgFilter = "";
	// Engineering change action PID; ebomPush refuses to run without it.
	private String _engCAPID = "";
	// Mfg change action PID under which work is done. It is taken from MfgItemCAUtil during init
	// rather than from the request body, and is required in flowdown and whenever the root Mfg
	// item is change controlled.
	private String _mfgCAPID = "";

	// When true, doMBOMUpdate only collects Create entries for bulk creation and doFastenUpdate
	// only handles Create entries; every other action passes without changing the MBOM.
	private boolean _isCreationOnly = false;

	// Defaults to true and can be set from the request; it is stored in the context as "true" or
	// "false" and passed on when a reused fastener receives a new instance.
	private boolean _bOneDelmiaAggregationMode = true;

	// Set from the request key "fastenUpdate" and allowed only in ebomPush and flowdown;
	// runMBOMUpdate runs doFastenUpdate only when this is true and the update map carried a
	// "fastenUpdateMap".
	private boolean _doFastenUpdate = false;
	// How a newly created fastener is handled; parsed from "fastenUpdateForNewFastener", with
	// ReuseFastenJoiningSameParts as the default when the option is empty and the revise switch is
	// not "1".
	private MfgItemConstants.FastenUpdateForNewFastener _fastenUpdateForNewFastener;
	// True only while doFastenUpdate runs; the revise, replace, create and attribute helpers test
	// it and then write into _fastenUpdateResult instead of mbomUpdateResult.
	private boolean _doingFastenUpdate = false;
	// Request value "newFastenerPID", null when absent; handed to every change-action based map
	// builder.
	private String _newFastenerPID = "";
	// Revise checks applied by isReviseAllowed; defaults to ConfigNChangeControlNMaturityChecks
	// when the request gives none.
	private MfgItemConstants.ReviseBehaviorChecks _reviseBehvrChecks;

	// When true, scope-good sub-assemblies below the root also get update runs of their own;
	// otherwise only the root is updated, apart from rerouted sub-assemblies in the context-based
	// mode.
	private boolean _bUpdateIntermediateScopedAssemblies = false;
	// Read from "excludeWIPProducts" and only published in the input map, for the builders.
	private boolean _bExcludeWIPProducts = false;
	// Change-action based expansion strategy: FullExpand uses the full-expand builder, any other
	// value the scoped-context builder. It stays null in mbomPull.
	private CABasedUpdateBase.CABasedUpdateExpandMode _caBasedUpdtExpandMode;
	// Product occurrence paths chosen by isMfgReplaceAllowed and read by
	// buildMbomUpdateMapForReplace, so for each replaced instance the check must run before the
	// map is built.
	private List<String> prodOccPathsForReplaceCmd = new ArrayList<>();

	// Cache mapping each processed Mfg Item to its writable (possibly revised) revision.
    //Caches
	Map<String, String> _cacheOfRevisedMfgItems = null;
	// New Mfg items keyed by the higher item's PID followed by the item type; a ReplaceByNew whose
	// key is already here becomes a ReplaceByExisting to the cached item.
	Map<String, String> _cacheOfNewMfgItemsWithType = null;
	// New branches keyed by the source reference PID. A branch is also stored under its own PID
	// when its sub-assembly is processed, so a later lookup of the branch returns it unchanged.
	Map<String, String> _cacheOfNewBranchMfgItems = null;
	// For each newly revised Mfg item, its level-one child instance PIDs and LIDs in matching
	// order, under "childInstPIDs" and "childInstLIDs"; getInstPIDUnderNewRev uses the LID's
	// position to find an instance's copy in the revision.
	Map<String, Object> _revisedMfgItemsChildrenInfo = null;
	// Maps a comma-joined path string to the writable revision of its last element, so a second
	// instance on the same path skips the revising walk and only needs the LID lookup.
	Map<String, String> _cacheAggByPathsNRevisedParents = null;
	// In the MIL workflow, the revisedObjects list as it stood right after a reference was
	// revised, keyed by that reference, so a later entry reusing the revision can list the same
	// revised objects.
	private Map<String, Object> _revisedObjsListOfMapCache = null;

    // Report objects
	// mbom update report related Data structures
	private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
	// Writes statuses, warnings, errors, scope-link and implement-link info into report entries
	// and builds the final report.
	private UpdateReport mfgItemUpdateReportHelper = null;
	// CreatedItems entries from every bulk creation of this request; updateMBOM adds them to the
	// report under the Create action name.
	private List<Object> _createMBOMResultReport = null;
	/*
	 * additional input data kept for later reference
	 */
	private Map<String, Object> additionalInputData_Map;

	// Original instance PID to the PID actually deleted, which may be its copy under revised
	// parents; the fasten path skips Mfg parts found here.
	private Map<String, String> _cacheOfDeletedMbomInstances = null;
	// Original instance PID to the instance that now carries the replacing reference; the fasten
	// path skips Mfg parts found here.
	private Map<String, String> _cacheOfReplacedMbomInstances = null;
	// Original instance PID to the instance left after EvolveInstance or the matching reroute;
	// fasten revising of an Mfg part continues from the value.
	private Map<String, String> _cacheOfEvolvedMbomInstances = null;
	// Mfg part instance PID to the instance that received the part's new revision, so a part
	// shared by several fasteners is revised once.
	private Map<String, String> _cacheOfMfgPartInstsReplacedByRev;

	// CA event IDs processed by previous runs and recognized by the current run
	// For Change Action Based Update
	private Set<String> previousRun_caNewEventIDs = null;
	// Event IDs read from the request, one set per event type; at the end of a change-action based
	// update each set is merged with its current-run set and returned.
	private Set<String> previousRun_caDeletedEventIDs = null;
	private Set<String> previousRun_caEvolvedEventIDs = null;
	private Set<String> previousRun_caReplacedEventIDs = null;
	private Set<String> previousRun_caReroutedEventIDs = null;
    //user pre-process data
	private Set<String> previousRun_caUserProcessedIDs = null;
	// Union of the five previous-run event sets without the user-processed IDs; an entry whose
	// activity or path PID is in here is reported as processed in a previous run and skipped.
	private Set<String> previousRun_caAllEventIDs = null;

	// IDs of change-action activities or paths acted on in this run, filled by doMBOMUpdate,
	// doFastenUpdate and replaceRefForInst; they do not cause skipping within the same run.
	private Set<String> currentRun_caNewEventIDs = null;
	private Set<String> currentRun_caDeletedEventIDs = null;
	private Set<String> currentRun_caEvolvedEventIDs = null;
	private Set<String> currentRun_caReplacedEventIDs = null;
	private Set<String> currentRun_caReroutedEventIDs = null;

    // <Prod/MfgInst, UpdateCtrl>
    // cache change action related info of all mfgItems, containing all key
    // computed change control related info.
	private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;;

	// Counters used only in log messages; they are never reset, so numbering continues across
	// recursion levels and across repeated calls on the same instance.
	private int getPullModeMapRecursionCounter = 0;
	private int getPullModeMapScopeBrokenSACounter = 0;
	private int recursionCounter = 0;
	private int scopeGoodSACounter = 0;
	private int scopeReroutedSACounter = 0;
	private int newlyCreatedSACounter = 0;
	// Declarative expansion configuration fetched from the context in updateMBOMInternal before
	// any mode branch; the recursive drivers ask it whether a sub-assembly is expandable, so they
	// need that call to have happened first.
	private DeclarativeXmlExpandCfg mfgSubScopedNodeExpandCfg = null;
	/**
	 * The given root mfg item PID and root product PID.
	 */
	private String _givenRootMfgPID;
	// Set together with _givenRootMfgPID from the request pair before any recursion; the recursive
	// overload of addInputDataInWSCntxtCache resets both to the pair it is given.
	private String _givenRootPrdPID;
	/**
	 * True indicates we are updating a SA that is rerouted from scope product
	 */
	private boolean _bIsUpdatingAScopeReroutedSA = false;
	// Optional "topRootMfgItemPID" from the request, null otherwise; forwarded to
	// MfgItemCreateUtil.
	private String _topRootMfgItemPID;
	// Maturity state values from the context, used to pick one Mfg item when a product has several
	// scoped Mfg items.
	private List<String> baseLineMappedStateValues;

	// Builds the empty result structure and every cache up front. Later code casts the five list
	// entries of both result maps to List and appends to or clears them, so the keys must exist
	// before any update runs; all per-request state lives in these fields.
	public MfgItemUpdate(WebServiceContext webServiceContext) {
		this.webServiceContext = webServiceContext;
		this.logContext = this.webServiceContext.getLogContext();

		// LinkedHashMap keeps the key order of the JSON output.
		mbomUpdateResult = new LinkedHashMap<String, Object>();
		_fastenUpdateResult = new LinkedHashMap<String, Object>();
		ArrayList<String> mbomInstances = new ArrayList<String>();
		ArrayList<String> mbomReusedRefs = new ArrayList<String>();
		ArrayList<String> mbomConnections = new ArrayList<String>();
		ArrayList<String> mbomRevisedObjects = new ArrayList<String>();
		ArrayList<String> mbomDeletedObjects = new ArrayList<String>();

		ArrayList<String> fastenInstances = new ArrayList<String>();
		ArrayList<String> fastenReusedRefs = new ArrayList<String>();
		ArrayList<String> fastenConnections = new ArrayList<>();
		ArrayList<String> fastenRevisedObjects = new ArrayList<>();
		ArrayList<String> fastenDeletedObjects = new ArrayList<>();
		// The fasten result uses the same five keys as the MBOM result, so a helper can write into
		// either map.
		_fastenUpdateResult.put("instancesAndReferences", fastenInstances);
		_fastenUpdateResult.put("reusedReferences", fastenReusedRefs);
		_fastenUpdateResult.put("revisedObjects", fastenRevisedObjects);
		_fastenUpdateResult.put("deletedObjects", fastenDeletedObjects);
		_fastenUpdateResult.put("connections", fastenConnections);

		mbomUpdateResult.put("instancesAndReferences", mbomInstances);
		mbomUpdateResult.put("reusedReferences", mbomReusedRefs);
		mbomUpdateResult.put("revisedObjects", mbomRevisedObjects);
		mbomUpdateResult.put("deletedObjects", mbomDeletedObjects);
		mbomUpdateResult.put("connections", mbomConnections);
		// Nesting the fasten result makes it part of the serialized response without a separate
		// step.
		mbomUpdateResult.put("fastenUpdateResult", _fastenUpdateResult);

		_mfgItemCAUtil = new MfgItemCAUtil(this.webServiceContext);
		// MfgItemUtil receives the same change-action utility instance created just above.
		_mfgItemUtil = new MfgItemUtil(this.webServiceContext, _mfgItemCAUtil);
		_customCache = new CustomCache(this.webServiceContext);
		_cacheOfRevisedMfgItems = new HashMap<String, String>();
		_cacheOfNewMfgItemsWithType = new HashMap<String, String>();
		_cacheOfNewBranchMfgItems = new HashMap<String, String>();
		_revisedMfgItemsChildrenInfo = new HashMap<String, Object>();
		_cacheAggByPathsNRevisedParents = new HashMap<String, String>();
		_revisedObjsListOfMapCache = new HashMap<String, Object>();

		_cacheOfDeletedMbomInstances = new HashMap<String, String>();
		_cacheOfReplacedMbomInstances = new HashMap<String, String>();
		_cacheOfEvolvedMbomInstances = new HashMap<String, String>();
		_cacheOfMfgPartInstsReplacedByRev = new HashMap<String, String>();

		// The report info map must exist before init, which may register it in the context.
		mfgItemsUpdateReportInfo = new HashMap<String, Map<String, Object>>();
		mfgItemUpdateReportHelper = new UpdateReport(this.webServiceContext);
		_createMBOMResultReport = new ArrayList<>();

		additionalInputData_Map = new HashMap<>();

		// Empty sets by default, so the membership tests and merges work when the request carries
		// no processed events.
		this.previousRun_caNewEventIDs = new HashSet<String>();
		this.previousRun_caDeletedEventIDs = new HashSet<String>();
		this.previousRun_caEvolvedEventIDs = new HashSet<String>();
		this.previousRun_caReplacedEventIDs = new HashSet<String>();
		this.previousRun_caReroutedEventIDs = new HashSet<String>();
		this.previousRun_caUserProcessedIDs = new HashSet<String>();
		this.previousRun_caAllEventIDs = new HashSet<String>();

		this.currentRun_caNewEventIDs = new HashSet<String>();
		this.currentRun_caDeletedEventIDs = new HashSet<String>();
		this.currentRun_caEvolvedEventIDs = new HashSet<String>();
		this.currentRun_caReplacedEventIDs = new HashSet<String>();
		this.currentRun_caReroutedEventIDs = new HashSet<String>();

		_mfgItemNCACntrlInfoMap = new HashMap<String, Map<String, Object>>();

	}

	// Called again by several entry points on the same instance. Order matters: the change-action
	// utility is initialized first so the effectivity flag and Mfg CA PID are known, and
	// _mbomUpdateMode must already be set because the processed-event constants are chosen from
	// it.
	void init(WebServiceContext context, Map<String, Object> requestMap) throws Exception {
		/*
		 * Get isUpdateWithEffectivity flag from request Header
		 */
		checkForEffectivityAndCAInRequestHeader(context);

		// Registers the report map in the context only when reporting is on.
		initializeReportingCache(context, requestMap);

		// Chooses the constants for already-processed events from the update mode, so the mode
		// must be set before init.
		PPRRestServiceConstants.setConstantsForAlreadyProcessedCAEvents(_mbomUpdateMode);

		// Loads the maturity states needed later to resolve a product with several scoped Mfg
		// items.
		initializeBaseLineMappedStateValues(context);
	}

	private void checkForEffectivityAndCAInRequestHeader(WebServiceContext context) throws Exception {

		// Must run before the two queries below, which read its state.
		_mfgItemCAUtil.initialize();
		isUpdateWithEffectivity = _mfgItemCAUtil.isUpdateDoneWithEffectivity();

		// Overwrites any earlier Mfg CA PID with the one known to the change-action utility.
		_mfgCAPID = _mfgItemCAUtil.getWorkUnderMfgCAPID();

	}

	// Only a Boolean under "computeResultReport" can switch reporting; a missing key keeps the
	// default true.
	private void initializeReportingCache(WebServiceContext context, Map<String, Object> requestMap) {
		// init cached for MBOM Update report - Starts
		if(requestMap.containsKey("computeResultReport"))
			computeResultReport = (Boolean) requestMap.get("computeResultReport");

		if (computeResultReport) {
			// Registered in the context so update code can add entries; when reporting is off the
			// map is kept locally but not shared.
			context.setCustomData("mfgItemsUpdateReportInfo", mfgItemsUpdateReportInfo);
			
		}
	}

	private void initializeBaseLineMappedStateValues(WebServiceContext context) {

		try {
			// Any failure is replaced by an MBOMUpdateError with a localized message; the original
			// exception is not attached.
			baseLineMappedStateValues = context.getListOfBaseLineMappedStateValue();
			logContext.println("List of baseLineMappedMaturityStateValues: " + baseLineMappedStateValues,
					XLogger.Level.INFO);

		} catch (Exception e) {
			throw new MBOMUpdateError(
					CommonUtils.getNLSMessage(context, "createMfgItemErrMsg_GettingBaseLineMaturityValues"));
		}
	}

	// Public entry point: parses the JSON body, runs updateMBOMInternal and answers with the
	// result map as JSON. An MBOMUpdateError goes to the global report and to ExceptionUtil, a
	// WebApplicationException is recorded and rethrown, and any other exception is only recorded
	// in the global report, so the caller still gets a normal response with partial results and
	// the report.
	@SuppressWarnings("rawtypes")
	public Response updateMBOM(WebServiceContext context, String inputJSONStr) {

		logContext.println(
				"\n=================================  Start of updateMBOM()...  ==============================");

		// nanoTime measures the duration, while the wall-clock stamps go into the report.
		long startNanoTime = System.nanoTime();
		String startDateTime = CommonUtils.getDateTimeNow();

		String teamcityDKNumber = "";
		if (UIUtil.isNotNullAndNotEmpty(teamcityDKNumber))
			logContext.println("DK Number: " + teamcityDKNumber);

		Response responseMsg = null;

		Object officialxlsParserExcpt = null;
		Map<String, Object> requestMap = null;

		try {
			// A malformed body fails here and ends in one of the catches below before any update
			// work.
			requestMap = JsonUtil.jsonToMap(inputJSONStr);
			// updateMBOMInternal returns the same mbomUpdateResult object, or that object cleared
			// when a flowdown update had nothing to do.
			mbomUpdateResult = updateMBOMInternal(context, requestMap);

		} catch (MBOMUpdateError e) {

			// The error's user message is recorded in the global report before the error is passed
			// on.
			String msg = e.getUserErrMsg();

			UpdateReportUtils.addToGlobalReportErrList(context, msg, null);
			ExceptionUtil.ThrowWebApplicationException(context, msg);

		} catch (WebApplicationException e) {
			UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "MBOMUpdateFail_WebAppExceptionCaught", null,
					e);

			// Rethrown unchanged after being recorded; the finally block still assembles the
			// report.
			throw e;

		} catch (Exception e) {
			// Recorded and swallowed; execution reaches the response with whatever was updated
			// before the failure.
			UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "MBOMUpdateFail_ExceptionCaught", null, e);

		} finally {

			// Runs on every exit path, so the report also reflects partial work; only paths that
			// leave the try normally or through the generic catch reach the response below.
			if (computeResultReport) {
				// get the MBOM update Report
				Map<String, Object> updateReportMap = mfgItemUpdateReportHelper.getMfgItemsUpdateReport(_doFastenUpdate);
				// Stored before the Create items and timing are added; those later additions still
				// appear in the response because the same map object is stored.
				mbomUpdateResult.put("resultReport", updateReportMap);

				// Items created in bulk during the update appear under the Create action name.
				if (_createMBOMResultReport.size() > 0) {
					updateReportMap.put(MfgItemConstants.UpdateAction.Create.name(), new ArrayList<>(_createMBOMResultReport));
				}

				long endNanoTime = System.nanoTime();
				logContext.logTimeReqdForOperation(": updating the MBOM", startNanoTime, endNanoTime);

				String timeTaken = CommonUtils.timeTakenForOperation(startNanoTime, endNanoTime);
				String endDateTime = CommonUtils.getDateTimeNow();

				// Assumes the report built by UpdateReport holds a LinkedHashMap under
				// "GlobalInformation".
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, Object> globalInfo = ((LinkedHashMap<String, Object>) updateReportMap
						.get("GlobalInformation"));

				if (UIUtil.isNotNullAndNotEmpty(teamcityDKNumber))
					globalInfo.put("DKNumber", teamcityDKNumber);

				// Start, end and duration go into the global section of the report.
				LinkedHashMap<String, Object> timingInfo = new LinkedHashMap<String, Object>();
				timingInfo.put("StartTime", startDateTime);
				timingInfo.put("EndTime", endDateTime);
				timingInfo.put("TimeTaken", timeTaken);
				globalInfo.put("TimingInfo", timingInfo);

				// The raw request and the derived inputs are echoed in the report so it shows what
				// the run actually used.
				Map<String, Object> inputInfo = new HashMap<>();
				inputInfo.put("RestWebServiceInputData", requestMap);
				inputInfo.put("AdditionalInputData", additionalInputData_Map);
				globalInfo.put("InputInfo", inputInfo);

				logContext.println("\n============= MBOM Update ReportMap =============");
				logContext.println(JsonUtil.convertToJsonString(updateReportMap));
				

			}

			logContext.println(
					"\n=================================  End of updateMBOM()...  ==============================");
		}

		// For a skipped flowdown the map was cleared, so it then carries only "resultReport" when
		// reporting is on.
		responseMsg = Response.ok(JsonUtil.convertToJsonString(mbomUpdateResult)).build();

		return responseMsg;
	}

	// Reads the request into fields, validates the mode and both roots, checks mode-specific
	// prerequisites, reads the processed change-action events and publishes the inputs, then runs
	// the mode. After ebomPush or flowdown it returns the merged processed-event IDs with the
	// result.
	private Map<String, Object> updateMBOMInternal(WebServiceContext wsContext, Map<String, Object> inputArgsMap) throws Exception 
	{
		// Plain casts: absent keys leave nulls, and a missing mode or root Mfg item is rejected
		// during validation.
		_mbomUpdateMode = (String)inputArgsMap.get("mbomUpdateMode");
		_rootMfgItemPID = (String)inputArgsMap.get("rootMfgItemID");
		_rootProductPID = (String)inputArgsMap.get("rootProductID");
		_engCfgFilter = (String)inputArgsMap.get("engConfigFilter");
		_mfgCfgFilter = (String)inputArgsMap.get("mfgConfigFilter");
		_engCAPID = (String)inputArgsMap.get("engChangeActionID");
		_scopeCreation = (String)inputArgsMap.get("scopeCreation");
		_mfgItemPrefix = (String)inputArgsMap.get("prefix");
		_expandMode    = (String)inputArgsMap.get("navigateOn");
		// Reset on each call so a value from an earlier call on the same instance is not reused.
		_topRootMfgItemPID = null;
		
		// Forwarded to item creation when present.
		if( inputArgsMap.containsKey("topRootMfgItemPID") ) {
			_topRootMfgItemPID = (String)inputArgsMap.get("topRootMfgItemPID");
		}
		
		if( inputArgsMap.containsKey("updateIntermediateScopedAssemblies") ) {
			_bUpdateIntermediateScopedAssemblies = (Boolean) inputArgsMap.get("updateIntermediateScopedAssemblies");
		}

		// The change-authoring header is only logged; the Mfg CA used by the update comes from
		// MfgItemCAUtil.
		String _mfgCAContext = null;
		if (wsContext.getHttpRequest() != null) {
			_mfgCAContext = wsContext.getHttpRequest().getHeader("DS-Change-Authoring-Context");
		}

		// Optional flags are read only when present, so their field defaults hold otherwise; each
		// value must be a Boolean.
		if( inputArgsMap.containsKey("doMBOMUpdate") ) {
			_doMBOMUpdate = (Boolean) inputArgsMap.get("doMBOMUpdate");
		}
		
		if( inputArgsMap.containsKey("creationOnly") ) {
			_isCreationOnly = (Boolean) inputArgsMap.get("creationOnly");
		}
		
		/**
		 * Fasten update params for new Fasten use-case - START
		 */
		if( inputArgsMap.containsKey("fastenUpdate") ) {
			_doFastenUpdate = (Boolean) inputArgsMap.get("fastenUpdate");
		}
		
		// Null when the request names no new fastener.
		_newFastenerPID = (String) inputArgsMap.get("newFastenerPID");
		
		// Only logged here; validateUpdateMBOMInputs parses the same key into _reviseBehvrChecks.
		String reviseBehvrChkAsStr = (String) inputArgsMap.get("reviseBehaviorChecks");
		
		if( inputArgsMap.containsKey("excludeWIPProducts") ) {
			_bExcludeWIPProducts = (Boolean) inputArgsMap.get("excludeWIPProducts");
		}

		/*
		 * read Mode-Expansion Mode of CA-Based Mbom Update
		 */
		String _modeExpansionMode = (String)inputArgsMap.get("CABasedMbomUpdateExpandMode");
		
		logContext.println("Input parameters for updateMBOM()...");
		logContext.println("_mbomUpdateMode   : " + _mbomUpdateMode);
		logContext.println("_rootMfgItemPID   : " + _rootMfgItemPID);
		logContext.println("_rootProductPID   : " + _rootProductPID);
		logContext.println("_engCfgFilter     : " + _engCfgFilter);
		logContext.println("_mfgCfgFilter     : " + _mfgCfgFilter);
		logContext.println("_engCAPID.....    : " + _engCAPID);
		// Logs the change-authoring header under this label; the field itself is logged after
		// validation.
		logContext.println("_mfgCAPID.....    : " + _mfgCAContext);
		logContext.println("_scopeCreation    : " + _scopeCreation);
		logContext.println("_mfgItemPrefix    : " + _mfgItemPrefix);
		logContext.println("_doMBOMUpdate.    : " + _doMBOMUpdate);
		logContext.println("_creationOnly     : " + _isCreationOnly);
		logContext.println("_fastenUpdate     : " + _doFastenUpdate);
		logContext.println("newFastenerPID    : " + _newFastenerPID);
		// Environment switches that change behaviour are logged so each run's trace shows which
		// were set.
		logContext.println("MBW_PPRWebCore    : '" + System.getenv("MBW_PPRWebCore") + "'");
		logContext.println("MFN_Always_Revise_Uncontrolled_Item: '" +
				System.getenv("MFN_Always_Revise_Uncontrolled_Item") + "'");
		logContext.println("MFN_FastenUpdate_Revise_ImpactedMfgParts: '" +
				System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts") + "'");
		logContext.println("updateIntermediateScopedAssemblies : " + _bUpdateIntermediateScopedAssemblies);
		logContext.println("computeResultReport : " + computeResultReport);
		logContext.println("reviseBehaviorChecks: " + reviseBehvrChkAsStr);
		logContext.println("CABasedMbomUpdateExpandMode: " + _modeExpansionMode);
		
		/*
		 * Check for all mandatory parameters are supplied. 
		 */
		validateUpdateMBOMInputs(wsContext, inputArgsMap);
		// Validation order matters: validateUpdateMBOMInputs runs init, which loads the Mfg CA PID
		// that validateRootMfg checks against and then may revise the root; validateRootPrd relies
		// on the root Mfg item to find the scoped product in the change-action based modes.
		validateRootMfg(wsContext);
		validateRootPrd(wsContext);

		// An ebomPush update is driven by an engineering change action, so one is required.
		if( "ebomPush".equalsIgnoreCase(_mbomUpdateMode) && UIUtil.isNullOrEmpty(_engCAPID) ) {
			throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "MBOMUpdateFailure_PushModeNoEngCA"));
		}

		// A flowdown update is driven by the Mfg change action, which must be known from the
		// change-action context.
		if( "flowdown".equalsIgnoreCase(_mbomUpdateMode) && UIUtil.isNullOrEmpty(_mfgCAPID) ) {
			throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "FlowdownMBOMUpdateFail_NoMfgCA"));
		}

		// Fasten updates are only supported in the two change-action based modes.
		if( _doFastenUpdate )
		{
			if( false == _mbomUpdateMode.equalsIgnoreCase("ebomPush") &&
					false == _mbomUpdateMode.equalsIgnoreCase("flowdown")) {
				throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "FastenUpdateFail_NotPushModeUpdate"));
			}
			
			String newFastenerUpdateData = (String)inputArgsMap.get("fastenUpdateForNewFastener");
			// Parsing happens inside the try so that a bad or missing option becomes one error
			// listing the valid values.
			try {
				//'FastenUpdateForNewFastener.valueOf' call will throw exception if input string
				//doesn't contains matching enum options.
				if(
					"1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")) == false &&
					UIUtil.isNullOrEmpty(newFastenerUpdateData)) {
					  //New update use-case. Use default value as "ReuseFastenJoiningSameParts"
					newFastenerUpdateData = FastenUpdateForNewFastener.ReuseFastenJoiningSameParts.name();
				}
				// valueOf throws for a name that is not an enum constant and for null; with the
				// switch set to "1" and no option given, the null name therefore ends in the error
				// below.
				_fastenUpdateForNewFastener = FastenUpdateForNewFastener.valueOf(newFastenerUpdateData);
			}
			catch (Exception e) {
				// Lists every FastenUpdateForNewFastener value for the error message.
				String possibleRangeAsString = StringUtils.join(", ", FastenUpdateForNewFastener.values());
				throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "FastenUpdateFail_NewCaseInvalidOption", 
						new String[] { 
							possibleRangeAsString
						}));
			}
		}
		
		/*
		 * Fasten update params for new Fasten use-case - END
		 */
		
		_givenRootMfgPID = _rootMfgItemPID;
		// The given pair is kept before any recursion changes the root fields.
		_givenRootPrdPID = _rootProductPID;

		/*
		 * read processedCaEvents and rootMfg for which they are processed
		 */
		Map<String,Object> caEvntIDEntry = new HashMap<>();
		// The entry's shape: root Mfg logical id to a map of event-type key to a collection of
		// IDs. Only the entry for the given root's "logicalid" attribute is used; entries for
		// other roots are ignored.
		if( inputArgsMap.containsKey(PPRRestServiceConstants.PROCESSED_CA_ActivityORPath_PIDs)) {
			Map<String,Object> processedCAEventsMap = (Map<String,Object>) inputArgsMap.get(PPRRestServiceConstants.PROCESSED_CA_ActivityORPath_PIDs);
			String rootMfgLid = _customCache.getAttributeValue(_givenRootMfgPID, "logicalid");
			if( processedCAEventsMap.containsKey(rootMfgLid)) {
				caEvntIDEntry = (Map<String,Object>)processedCAEventsMap.get(rootMfgLid);
				// Each of the six keys must be present in the entry, because building a HashSet
				// from a null collection throws NullPointerException.
				previousRun_caNewEventIDs = new HashSet<String>( (Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_NEW_ActivityORPath_PIDs));
				previousRun_caDeletedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_DELETED_ActivityORPath_PIDs));
				previousRun_caEvolvedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_EVOLVED_ActivityORPath_PIDs));
				previousRun_caReplacedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_REPLACED_ActivityORPath_PIDs));
				previousRun_caReroutedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_REROUTED_ActivityORPath_PIDs));
				previousRun_caUserProcessedIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_USER_PROCESSED_PIDs));
			}
			// The union is built even when no entry matched the root, in which case it stays
			// empty.
			previousRun_caAllEventIDs.addAll(previousRun_caNewEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caDeletedEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caEvolvedEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caReplacedEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caReroutedEventIDs);
		}

		logContext.println("Calculated Input parameters for updateMBOM()...");
		logContext.println("_rootMfgItemPID   : " + _rootMfgItemPID);
		logContext.println("_rootMfgItemNewRev: " + _rootMfgItemNewRevPID);
		logContext.println("_rootProductPID   : " + _rootProductPID);
		logContext.println("_engCAPID.....    : " + _engCAPID);
		logContext.println("_mfgCAPID.....    : " + _mfgCAPID);
		logContext.println("_scopeCreation    : " + _scopeCreation);
		logContext.println("isUpdateWithEffectivity   : " + isUpdateWithEffectivity);
		logContext.println("reviseBehaviorChecks      : " + _reviseBehvrChecks);
		logContext.println("fastenUpdateForNewFastener: " + _fastenUpdateForNewFastener);
		logContext.println("previousRun_caAllEventIDs : " + caEvntIDEntry);
		

		/*
		 * Add additional inputs in the additionalInputData_Map for future references
		 */

		additionalInputData_Map.put("mfgCAPID", _mfgCAPID);
		// Stored for the report's AdditionalInputData section.
		additionalInputData_Map.put("isUpdateDoneWithEffectivity", isUpdateWithEffectivity);
		additionalInputData_Map.put("Env.MFN_Always_Revise_Uncontrolled_Item", 
									(System.getenv("MFN_Always_Revise_Uncontrolled_Item")));
		additionalInputData_Map.put("Env.MFN_FastenUpdate_Revise_ImpactedMfgParts", 
				(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")));
		// Published before any mode branch, so the builders read the writable root and the given
		// pair.
		addInputDataInWSCntxtCache(wsContext);
		
		/*
		 * Build the MBOM update data for the requested mode and run the update
		 */
		Map<String,Object> mbomUpdateMap = new HashMap<String,Object>();
		// Must be set before the recursive drivers run, since they test sub-assembly expandability
		// with it.
		mfgSubScopedNodeExpandCfg = wsContext.getDeclarativeXmlExpandCfg();
		
		if ("mbomPull".equalsIgnoreCase(_mbomUpdateMode)) {
			// Collects scope-good sub-assemblies from every recursion level, Mfg PID to product
			// PID.
			Map<String,String> pullModeMBOMUpdateMap = new HashMap<String,String>();
			
			// Fills mbomUpdateMap for the root and nests the maps of replaced sub-assemblies under
			// "children" entries.
			getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, mbomUpdateMap, 
											  pullModeMBOMUpdateMap);
			
			// The root product's entry, which may be null, is handed to the scope check.
			Map<String,Object> caData = (Map<String,Object>) mbomUpdateMap.get(_rootProductPID);

			// Before any update the root must be scoped to the given product revision or an older
			// one; in the older case it is rerouted first.
			doSLChecksOfRootNReroute_PullMode(wsContext, _rootMfgItemNewRevPID, _rootProductPID, caData);

			if( _bUpdateIntermediateScopedAssemblies ) {
				// Applies the root map, then recurses through scope-good, rerouted and newly
				// created sub-assemblies.
				doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, false, 
											  mbomUpdateMap, pullModeMBOMUpdateMap);
			} else {
				// Only the root's collected map is applied; the scope-good sub-assemblies gathered
				// above get no run of their own.
				runMBOMUpdate(wsContext, mbomUpdateMap, false);
			}
		} 
		else if ("ebomPush".equalsIgnoreCase(_mbomUpdateMode) ) {
			caBasedUpdateHelperMethod(wsContext, _engCAPID);
		} 
		else if ("flowdown".equalsIgnoreCase(_mbomUpdateMode) ) {
			// The returned map is checked for the no-proposed-changes marker.
			Map<String, Object> processedItemsMap_withIsPushModeUpdate = caBasedUpdateHelperMethod(wsContext, _mfgCAPID);
			
			// The marker key is only present when the change-action based builders found nothing
			// to do in flowdown.
			boolean FlowdownUpdateSkipped = processedItemsMap_withIsPushModeUpdate.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges");

			if( true == FlowdownUpdateSkipped ) {
				// The caller then serializes an empty map plus the report; no processed-event IDs
				// are returned.
				mbomUpdateResult.clear();
				UpdateReportUtils.addToGlobalReportWarnList(wsContext, "FlowdownMBOMUpdateWarn_NoProposedChanges", null);
				return mbomUpdateResult;
			}
		}
		// Merges the event IDs handled in this run into the previous-run sets and returns them in
		// the same shape the request reading accepts, keyed by the given root's logical id.
		if( _mbomUpdateMode.equalsIgnoreCase("ebomPush") ||
			_mbomUpdateMode.equalsIgnoreCase("flowdown")) {
			previousRun_caNewEventIDs.addAll(currentRun_caNewEventIDs);
			previousRun_caDeletedEventIDs.addAll(currentRun_caDeletedEventIDs);
			previousRun_caEvolvedEventIDs.addAll(currentRun_caEvolvedEventIDs);
			previousRun_caReplacedEventIDs.addAll(currentRun_caReplacedEventIDs);
			previousRun_caReroutedEventIDs.addAll(currentRun_caReroutedEventIDs);
			
			Map<String,Object> processedCACoveredForMBOMUpdate = new LinkedHashMap<>();
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_NEW_ActivityORPath_PIDs, previousRun_caNewEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_DELETED_ActivityORPath_PIDs, previousRun_caDeletedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_EVOLVED_ActivityORPath_PIDs, previousRun_caEvolvedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_REPLACED_ActivityORPath_PIDs, previousRun_caReplacedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_REROUTED_ActivityORPath_PIDs, previousRun_caReroutedEventIDs);
			// User-processed IDs are returned as received; this run never adds to them.
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_USER_PROCESSED_PIDs, previousRun_caUserProcessedIDs);
			/*
			 * processedCAEventsMap => <RootMfgLid, <processed CA event IDs>>
			 */
			String rootMfgLid = _customCache.getAttributeValue(_givenRootMfgPID, "logicalid");
			// Only the given root's entry is returned; entries for other roots in the request are
			// not carried over.
			Map<String,Object> processedCAEventsMap = new HashMap<>();
			processedCAEventsMap.put(rootMfgLid, processedCACoveredForMBOMUpdate);
			
			mbomUpdateResult.put(PPRRestServiceConstants.PROCESSED_CA_ActivityORPath_PIDs, processedCAEventsMap);
			
			logContext.println("\n============= MBOM Update processedCAEventsMap =============");
			logContext.printMapOnDebugLevelWithValue("processedCAEventsMap", processedCAEventsMap);
			logContext.println(JsonUtil.convertToJsonString(processedCAEventsMap));
		}
		return mbomUpdateResult;
	}
 
	// Chooses the change-action based strategy. FullExpand fetches a full update map, either
	// recursively through scope-good and rerouted sub-assemblies or once for the root; any other
	// mode builds scoped update contexts and applies them with doPushModeMBOMnFastenUpdate2. The
	// return value lets the caller test for the flowdown no-changes marker.
	private Map<String, Object> caBasedUpdateHelperMethod(WebServiceContext wsContext, String mgfCAPID) throws Exception {
		Map<String, Object> processedItemsMap_withIsPushModeUpdate = new HashMap<>();

		if( _caBasedUpdtExpandMode == CABasedUpdateBase.CABasedUpdateExpandMode.FullExpand ) {
			if( _bUpdateIntermediateScopedAssemblies ) {
				// Recursive variant: the returned map is the root level's update map.
				processedItemsMap_withIsPushModeUpdate = doPushModeMBOMUpdateRecursive(wsContext, _rootProductPID, 
							_rootMfgItemNewRevPID, mgfCAPID, false);
			} else {
				long processingStartTime = System.nanoTime();
				// Only the "mbomUpdateMap" part of the builder result is kept; scope-good
				// sub-assemblies it reports are not processed in this branch.
				processedItemsMap_withIsPushModeUpdate = (Map) getPushModeMBOMFastenUpdateMap(wsContext, mgfCAPID).get("mbomUpdateMap");
				long processingFinishTime = System.nanoTime();
				logContext.logTimeReqdForOperation(": getPushModeMBOMFastenUpdateMap", processingStartTime, processingFinishTime);

				boolean FlowdownUpdateSkipped = processedItemsMap_withIsPushModeUpdate.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges");

				// The map is applied unless flowdown found nothing or the environment variable
				// ODT_MBOMUpdate_CompareCAModes equals "onlyCompareUpdateMaps" (any case); in that
				// case it is only computed and returned.
				Map<String,Object> runMBOMUpateResults = null;
				/*
				 * If Flowdown update was not skipped, and we didn't ask to only do mapping evaluation!!!
				 */
				if(FlowdownUpdateSkipped == false && 
				   (false == "onlyCompareUpdateMaps".equalsIgnoreCase(System.getenv("ODT_MBOMUpdate_CompareCAModes")))) {
					runMBOMUpateResults = runMBOMUpdate(wsContext, processedItemsMap_withIsPushModeUpdate, false);
					Set<String> reroutedSAIds = (Set)runMBOMUpateResults.get("ReroutedSAs");
					Map<String, Object> createdSAMap = (Map)runMBOMUpateResults.get("CreatedSAs");
				}
			}
				
		} else {
			// Groups the change-action consumption items by the scoped Mfg/product context they
			// affect.
			Map scopedMbomConsumptionItems = getMbomUpdateContexts(wsContext, mgfCAPID);
						
			long processingStartTime = System.nanoTime();
			// The returned map is the union of all contexts' update maps, or the flowdown marker
			// alone when there were no contexts.
			processedItemsMap_withIsPushModeUpdate = doPushModeMBOMnFastenUpdate2(scopedMbomConsumptionItems);
			long processingFinishTime = System.nanoTime();
			
			logContext.logTimeReqdForOperation(": getPushModeMBOMFastenUpdateMap", processingStartTime, processingFinishTime);
		}
		return processedItemsMap_withIsPushModeUpdate;
	}

	// Returns the writable revision of a sub-tree root. The evolution check reads the field
	// _rootMfgItemPID, not the argument; every caller sets the field to the same item first. Any
	// failure becomes an MBOMUpdateException naming the item by title and revision.
	private String getWritableRevisionOfMbomRoot(WebServiceContext wsContext, String rootMfgValue) throws Exception {
		String forMbomRootValue = rootMfgValue;
		/*
		 * No need for a cloned Mfg if configured with evoCriteria
		 */
		if( _customCache.isConfiguredWithEvolCriteria(_rootMfgItemPID) ) {
			return rootMfgValue;
		}

		try{
			// getWritableRevision passes this map to isReviseAllowed, so the item's change-control
			// info must be present before the call.
			if( false == _mfgItemNCACntrlInfoMap.containsKey(rootMfgValue)) {
				_mfgItemNCACntrlInfoMap.put(rootMfgValue, _mfgItemCAUtil.getChangeControlInfo(rootMfgValue));
			}
			// true means the item is revised only when revising is allowed; otherwise the same PID
			// comes back.
			forMbomRootValue = getWritableRevision(wsContext, rootMfgValue, true);
		}
		catch (Exception objCloneCreateEx) {
			// Looked up only to name the item in the error.
			String refTitle = _customCache.getRefTitleWithRevision(rootMfgValue);
			throw new MBOMUpdateException(CommonUtils.getNLSMessage(wsContext, 
					"MBOMUpdateFailure_NewRevCreationFailed", new String[]{refTitle}), 
					objCloneCreateEx);
		}
		return forMbomRootValue;
	}

	// Validates the mode, parses the expansion mode, runs init, then parses the revise checks and
	// sets defaults. The expansion mode is parsed before init, and init needs _mbomUpdateMode,
	// which every caller sets first. Illegal option names become MBOMUpdateError messages listing
	// the valid values.
	private void validateUpdateMBOMInputs(WebServiceContext context, Map<String, Object> inputMap) throws Exception {
		if (UIUtil.isNullOrEmpty(_mbomUpdateMode)) {
			throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_NoUpdateMode"));
        }
        // The comparison ignores case, so "EBOMPUSH" is accepted too.
        if (!"mbomPull".equalsIgnoreCase(_mbomUpdateMode) && !"ebomPush".equalsIgnoreCase(_mbomUpdateMode)
				&& !"flowdown".equalsIgnoreCase(_mbomUpdateMode))
           throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_InvalidUpdateMode"));

        // In these modes an empty expansion mode defaults to WhereUsedExpand; in mbomPull the
        // field stays null.
        if ("ebomPush".equalsIgnoreCase(_mbomUpdateMode) || "flowdown".equalsIgnoreCase(_mbomUpdateMode)) {
            String expandMode = (String) inputMap.get("CABasedMbomUpdateExpandMode");
            // Enum names are matched exactly, unlike the mode.
            if (UIUtil.isNotNullAndNotEmpty(expandMode))
                try {
                    _caBasedUpdtExpandMode = CABasedUpdateBase.CABasedUpdateExpandMode.valueOf(expandMode);
                } catch (Exception e) {
                    String errorMessage = CommonUtils.getNLSMessage(context,
                            "MBOMUpdateFail_CABasedUpdtExpModeInvalidOption",
                            new String[] { StringUtils.join(",", CABasedUpdateBase.CABasedUpdateExpandMode.values()) });
                    throw new MBOMUpdateError(errorMessage);
                }
            else
				_caBasedUpdtExpandMode = CABasedUpdateBase.CABasedUpdateExpandMode.WhereUsedExpand;
        }
        // Runs after the expansion mode is known and before the revise checks are parsed.
        init(context, inputMap);

        String reviseBehaviorChecks = (String) inputMap.get("reviseBehaviorChecks");
        if (UIUtil.isNotNullAndNotEmpty(reviseBehaviorChecks))
            try {
                // The exact enum name is required.
                _reviseBehvrChecks = ReviseBehaviorChecks.valueOf(reviseBehaviorChecks);
            } catch (Exception e) {
                String errorMessage = CommonUtils.getNLSMessage(context,
                        "MBOMUpdateFail_ReviseBehvrChkInvalidOption",
                        new String[] { StringUtils.join(",", ReviseBehaviorChecks.values()) });
                throw new MBOMUpdateError(errorMessage);
            }
        else
            _reviseBehvrChecks = ReviseBehaviorChecks.ConfigNChangeControlNMaturityChecks;

        // An empty scope creation value means all levels.
        if (UIUtil.isNullOrEmpty(_scopeCreation))
            _scopeCreation = "allLevel"; //For all level scope

        if (inputMap.containsKey("oneDelmiaAggregationMode"))
            _bOneDelmiaAggregationMode = (Boolean) inputMap.get("oneDelmiaAggregationMode");
        // Stored as the string "true" or "false" whether or not the request set it.
        context.setCustomData("oneDelmiaAggregationMode", Boolean.toString(_bOneDelmiaAggregationMode));
    }

	/**
	 * This method does the basic validations of the InputRoot Mfg Item.
	 * 
	 * @param context ServiceContext
	 * @throws Exception
	 */
	private void validateRootMfg(WebServiceContext context) throws Exception {
        // Checks the root Mfg item: present, resolvable, of PPRTYPE "PROCESS", and, when change
        // controlled, paired with a usable Mfg CA; then resolves _rootMfgItemNewRevPID (the root
        // itself in MIL). Example: a root controlled by incomplete CA1 fails with input CA2 and
        // passes with CA1; once CA1 is complete, any non-empty Mfg CA passes.
        if (UIUtil.isNullOrEmpty(_rootMfgItemPID))
            throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_NoRootMfgItem"));

        try {
            // Only used to prove the PID resolves; any failure becomes an invalid-root error.
            NavBusUtil.getNavBusFromPID(context, _rootMfgItemPID);
        } catch (Exception e) {
            throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_InvalidRootMfgItem"));
        }

        String rootMBOMType = _customCache.getAttributeValue(_rootMfgItemPID, "PPRTYPE");
        if (!"PROCESS".equalsIgnoreCase(rootMBOMType)) {
            // An empty type is reported as "Unknown".
            rootMBOMType = UIUtil.isNullOrEmpty(rootMBOMType) ? "Unknown" : rootMBOMType;
			throw new MBOMUpdateError(
					CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_RootMfgItemIsNotMFG", new String[] { rootMBOMType }));
        }

        Map rootMap = new HashMap();
        rootMap.put("MbomUpdateAction", MfgItemConstants.UpdateAction.Reroute.name());
        rootMap.put("aggregatedByPath", _rootMfgItemPID);
        rootMap.put("referecePID", _rootMfgItemPID);

        // Cached so that later revise and update checks on the root reuse the same info.
        Map<String, Object> ccInfoMapFromCacheOrDB = _mfgItemCAUtil.getChangeControlInfo(_rootMfgItemPID);
        _mfgItemNCACntrlInfoMap.put(_rootMfgItemPID, ccInfoMapFromCacheOrDB);
        boolean isRootMfgItemControlledByCA = (boolean) ccInfoMapFromCacheOrDB.get("isControlledByCA");
        if (isRootMfgItemControlledByCA) {
            String rootMfgChangeAction = (String) ccInfoMapFromCacheOrDB.get("controllingCATitle");
            // A change-controlled root cannot be updated without an Mfg CA.
            if (UIUtil.isNullOrEmpty(_mfgCAPID))
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFail_RootChgCntrldNUpdateWithoutMCA",
						new String[] { rootMfgChangeAction }));

            else {
                // A complete change action no longer holds the item, so the input CA is not
                // compared.
                boolean isCAComplete = (boolean) ccInfoMapFromCacheOrDB.get("isCAComplete");
                if (!isCAComplete) {
                    String caPIDFromDB = (String) ccInfoMapFromCacheOrDB.get("controllingCAPID");
                    //If the input CA is not yet complete, but is different from the actual controlling CA. Throw exception
                    if (isRootMfgItemControlledByCA && !_mfgCAPID.equalsIgnoreCase(caPIDFromDB)) {
						throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFail_RootCntrldByCA_ButDiffInputCA",
								new String[] { rootMfgChangeAction }));
                    }
                }
            }
        }
        // In MIL the root is used as it is; otherwise it may be revised now, before any update map
        // is built.
        _rootMfgItemNewRevPID = isMILWorkFlow ? _rootMfgItemPID : getWritableRevisionOfMbomRoot(context, _rootMfgItemPID);
	}

	/**
	 * This method does the basic validations of the InputRoot Product.
	 * 
	 * @param context ServiceContext
	 * @throws Exception
	 */
	private void validateRootPrd(WebServiceContext context) throws Exception {
        // Pull mode with a given product: the product must resolve and be of PPRTYPE "PRODUCT".
        if (UIUtil.isNotNullAndNotEmpty(_rootProductPID) && _mbomUpdateMode.equalsIgnoreCase("mbomPull")) {
            try {
                NavBusUtil.getNavBusFromPID(context, _rootProductPID);
            } catch (Exception e) {
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_InvalidRootProduct"));
            }
            String rootProductType = _customCache.getAttributeValue(_rootProductPID, "PPRTYPE");
            if (!"PRODUCT".equalsIgnoreCase(rootProductType)) {
                rootProductType = UIUtil.isNullOrEmpty(rootProductType) ? "Unknown" : rootProductType;
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_RootProductIsNotPRD",
                        new String[] { rootProductType }));
            }
        }

        // With no product, or in either change-action based mode, the product scoped to the root
        // Mfg item is used; a product sent in ebomPush or flowdown is replaced.
        if (UIUtil.isNullOrEmpty(_rootProductPID) || _mbomUpdateMode.equalsIgnoreCase("ebomPush")
                || _mbomUpdateMode.equalsIgnoreCase("flowdown")) {

            if (_mbomUpdateMode.equalsIgnoreCase("mbomPull"))
                logContext.println(
                        "RootPrd is not specified, considering the scopedPrd of the rootMfgItem as rootPrd");

            // Reads the original root PID, not its writable revision.
            getScopedRootProduct(context, _rootMfgItemPID);
            if (UIUtil.isNullOrEmpty(_rootProductPID))
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_NoRootProduct"));

            // Starts a fresh empty set under "DummyCacheOfPointedInstPIDs" in the context for this
            // root.
            Set<String> dummyCacheOfPointedInstPIDs = new HashSet<String>();
            context.setCustomData("DummyCacheOfPointedInstPIDs", dummyCacheOfPointedInstPIDs);
        }
	}

    // Requires exactly one scoped product: none and several are separate errors, and the single
    // element becomes the root product.
    private void getScopedRootProduct(WebServiceContext context, String rootMfg) throws Exception {
        List rootProductList = _mfgItemUtil.getPIDsOfProductsScopedToMfgItem(rootMfg);
        if (rootProductList.size() == 0)
            throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "PushModeMBOMUpdateFail_RootMfgNotScoped"));
        else if (rootProductList.size() > 1)
            throw new MBOMUpdateError(
                    CommonUtils.getNLSMessage(context, "PushModeMBOMUpdateFail_RootMfgManyScope"));

        _rootProductPID = (String) (rootProductList.get(0));
    }

    // Publishes the inputs to the context under "UpdateMBOMRestWSInputMap". "InputMfgItemPID" and
    // "InputProductPID" hold the given pair, while "rootMfgItemID" holds the writable revision;
    // "previousRun_CAAllEventIDs" holds every processed and user-processed ID.
    private void addInputDataInWSCntxtCache(WebServiceContext context)
    {
        _inputMapOfUpdateMBOMRestWS.put("InputMfgItemPID", _givenRootMfgPID);
        _inputMapOfUpdateMBOMRestWS.put("InputProductPID", _givenRootPrdPID);

		// onlySbom when the given root's type is a services reference type, onlyMbom otherwise.
		RelationNavUtilLWC.ScopedMfgItemTypeNeeded rootMfgBOMtype = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom;
		try {
			if (TypesUtil.isServicesReferenceType(context, _customCache.getAttributeValue(_givenRootMfgPID, "type")))
				rootMfgBOMtype = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlySbom;
		} catch (Exception e) {
			// A type lookup failure becomes a RuntimeException, and the cause is not attached.
			throw new RuntimeException("MfgItemUpdate.addInputDataInWSCntxtCache(): Failed to retrieve the rootMfgType!");
		}
		_inputMapOfUpdateMBOMRestWS.put("rootMfgBOMtype", rootMfgBOMtype);

        _inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
        _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
        _inputMapOfUpdateMBOMRestWS.put("engConfigFilter", _engCfgFilter);
        _inputMapOfUpdateMBOMRestWS.put("mfgConfigFilter", _mfgCfgFilter);
        _inputMapOfUpdateMBOMRestWS.put("engChangeActionID", _engCAPID);
        _inputMapOfUpdateMBOMRestWS.put("MfgCAPID", _mfgCAPID);
        _inputMapOfUpdateMBOMRestWS.put("mbomUpdateMode", _mbomUpdateMode);
        // The enum values themselves are stored, not their names.
        _inputMapOfUpdateMBOMRestWS.put("reviseBehaviorChecks", _reviseBehvrChecks);
        _inputMapOfUpdateMBOMRestWS.put("fastenUpdateForNewFastener", _fastenUpdateForNewFastener);
        _inputMapOfUpdateMBOMRestWS.put("creationOnly", _isCreationOnly);
        _inputMapOfUpdateMBOMRestWS.put("excludeWIPProducts", _bExcludeWIPProducts);
        _inputMapOfUpdateMBOMRestWS.put("updateIntermediateScopedAssemblies", _bUpdateIntermediateScopedAssemblies);

        // One merged set, since the published map only needs to tell which IDs to skip.
        Set<String> previousRunCAIDs = Stream.concat(previousRun_caAllEventIDs.stream(), previousRun_caUserProcessedIDs.stream()).collect(Collectors.toSet());
		_inputMapOfUpdateMBOMRestWS.put("previousRun_CAAllEventIDs", previousRunCAIDs);

        context.setCustomData("UpdateMBOMRestWSInputMap", _inputMapOfUpdateMBOMRestWS);
    }

    // Nested-run variant: the mode and root pair come from the given map and the Mfg root is taken
    // as already writable. The map is rebuilt from the fields, then overlaid with every entry of
    // the given map, so its keys win; a "reviseBehaviorChecks" string in it replaces the enum
    // stored by the rebuild. It also resets the pointed-instance set.
    private void addInputDataInWSCntxtCache(WebServiceContext context, Map<String, Object> mbomUpdRecurInfoMap)
    {
        _mbomUpdateMode = (String) mbomUpdRecurInfoMap.get("mbomUpdateMode");
        _rootProductPID = (String) mbomUpdRecurInfoMap.get("rootProductID");
        _rootMfgItemPID = (String) mbomUpdRecurInfoMap.get("rootMfgItemID");
        // The given pair is reset too, so later checks against the given root refer to this nested
        // root.
        _givenRootMfgPID = _rootMfgItemPID;
        _givenRootPrdPID = _rootProductPID;
        // Now update some data required for further execution
        _rootMfgItemNewRevPID = _rootMfgItemPID;
        // Now update the cache to be used by REST OP
        addInputDataInWSCntxtCache(context);
        // The overlay runs after the rebuild so the caller's entries take precedence.
        _inputMapOfUpdateMBOMRestWS.putAll(mbomUpdRecurInfoMap);
        context.setCustomData("UpdateMBOMRestWSInputMap", _inputMapOfUpdateMBOMRestWS);

        // A fresh pointed-instance set for each nested root.
        Set<String> pointedInstancePIDs = new HashSet<String>();
        context.setCustomData("DummyCacheOfPointedInstPIDs", pointedInstancePIDs);
    }

    // Runs the MBOM update and then the fasten update for the current root pair
    private Map<String, Object> runMBOMUpdate(WebServiceContext context,
			Map<String, Object> mbomUpdRecurInfoMap, boolean bIsUpdatingAScopeReroutedSA) throws Exception {
        // Removes any "fastenUpdateMap" from the input map first, so doMBOMUpdate sees only
        // product occurrence keys; the caller's map is changed as well. A non-empty map is
        // enriched by MfgItemCreateUtil, then doMBOMUpdate runs on the current root fields.
        // Returns doMBOMUpdate's "ReroutedSAs" and "CreatedSAs", or an empty map when
        // _doMBOMUpdate is false.
        Map<String, Object> updateResult = new HashMap<String, Object>();
		// Read later by getInstPIDByRevisingParents to choose the path-revising strategy.
		_bIsUpdatingAScopeReroutedSA = bIsUpdatingAScopeReroutedSA;

        String rootProductRevTitleForPrint = _customCache.getRefTitleWithRevision(_rootProductPID);
        String rootMfgItemRevTitleForPrint = _customCache.getRefTitleWithRevision(_rootMfgItemNewRevPID);

        logContext.printlnDebug(String.format("Running MBOM update for [Mfg, Prd]: [%s, %s] [%s, %s]", _rootMfgItemNewRevPID, _rootProductPID, rootMfgItemRevTitleForPrint, rootProductRevTitleForPrint));
        Map<String, Object> fastenUpdtMap = null;

        if (mbomUpdRecurInfoMap.containsKey("fastenUpdateMap")) {
            fastenUpdtMap = (Map<String, Object>) mbomUpdRecurInfoMap.get("fastenUpdateMap");
            // Removed before the update map is enriched and applied.
            mbomUpdRecurInfoMap.remove("fastenUpdateMap");
        }

        long startTimeinNS;
        long endTimeinNS;

        if (_doMBOMUpdate) {
            startTimeinNS = System.nanoTime();

			// An empty map skips the enrichment; doMBOMUpdate still runs and has nothing to
			// process.
			if (!mbomUpdRecurInfoMap.isEmpty())
            {
                Map<String, Object> input4MfgItemCreateUtil = new HashMap<String, Object>();

				// The same creation parameters as the bulk creation in doMBOMUpdate, with
				// ComputeResultReport always true.
				input4MfgItemCreateUtil.put("MfgItemPID", _rootMfgItemNewRevPID);
				input4MfgItemCreateUtil.put("ProductPID", _rootProductPID);

				// No Mfg item instance is needed here, so it is passed as empty
				input4MfgItemCreateUtil.put("MfgItemInstancePID", "");

                input4MfgItemCreateUtil.put("ProductOccPath", "");
				input4MfgItemCreateUtil.put("ScopeCreation", _scopeCreation);

				input4MfgItemCreateUtil.put("MfgItemPrefix", _mfgItemPrefix);
				input4MfgItemCreateUtil.put("ExpandMode", _expandMode);
				input4MfgItemCreateUtil.put("EngCfgFilter", _engCfgFilter);
				input4MfgItemCreateUtil.put("ComputeResultReport", true);
				input4MfgItemCreateUtil.put("TopRootMfgItemPID", _topRootMfgItemPID);

				MfgItemCreateUtil mfgItemCreateUtil = new MfgItemCreateUtil(context, input4MfgItemCreateUtil);
                // Merges openness results into the update map in place before it is applied.
                mfgItemCreateUtil.updateMBOMMapWithOpennessResult(mbomUpdRecurInfoMap);
            }
            // Uses the root fields, not arguments, so callers set them before calling.
            updateResult = doMBOMUpdate(context, _rootProductPID, _rootMfgItemNewRevPID, mbomUpdRecurInfoMap);

            endTimeinNS = System.nanoTime();
            logContext.logTimeReqdForOperation(": doMBOMUpdate for recursionCounter " + recursionCounter, startTimeinNS, endTimeinNS);
        }

        // The fasten map only exists when the builder supplied one.
        if (_doFastenUpdate && fastenUpdtMap != null) {
            startTimeinNS = System.nanoTime();
			// The flag makes shared helpers write into the fasten result while the fasten update
			// runs.
			_doingFastenUpdate = true;
			doFastenUpdate(context, fastenUpdtMap);
            _doingFastenUpdate = false;

            endTimeinNS = System.nanoTime();
            logContext.logTimeReqdForOperation(": doFastenUpdate for recursionCounter " + recursionCounter, startTimeinNS, endTimeinNS);
        }

		logContext.println(String.format("Results of MBOM update for [Mfg, Prd]: [%s, %s]", rootMfgItemRevTitleForPrint, rootProductRevTitleForPrint));

		logContext.println("\n========= MBOM Update map ============");
		logContext.println(JsonUtil.convertToJsonString(mbomUpdRecurInfoMap));
		logContext.println("\n========= Fasten Update map ============");
        if (fastenUpdtMap != null)
            logContext.println(JsonUtil.convertToJsonString(fastenUpdtMap));
        else
			logContext.println("Fasten update map is NULL");

		logContext.println("\n========= MBOM Update Result ============");
		// Logs the cumulative result of the whole request, not only this run.
		logContext.println(JsonUtil.convertToJsonString(mbomUpdateResult));
		logContext.println("");

        return updateResult;
    }

	/**
	 * Fetches the pull mode update map for the given Mfg/Product roots and recurses into
	 * the scope-broken sub-assemblies, collecting scope-good sub-assemblies on the way.
	 */
	private void getPullModeMBOMUpdateMapRecursive(WebServiceContext wsContext, String inputPrdItemPID,
			String inputMfgItemPID, Map<String, Object> updateMapForNode,
			Map<String, String> scopeGoodSubAssemblies) throws Exception {
		// Titles are looked up once for the start and end log lines.
		String _prdRefRevnTitle = _customCache.getRefTitleWithRevision(inputPrdItemPID);
		String _mfgRefRevnTitle = _customCache.getRefTitleWithRevision(inputMfgItemPID);

		getPullModeMapRecursionCounter++;
		logContext.println(String.format(" Start getPullModeMBOMUpdateMapRecursive-%02d for [Mfg, Prd]: [%s, %s] [%s, %s]", 
				getPullModeMapRecursionCounter, inputMfgItemPID, inputPrdItemPID, _mfgRefRevnTitle, _prdRefRevnTitle));
		
		// PullModeMfgItemUpdate is created after the pair is written here, so the input map names
		// the pair being expanded.
		_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", inputMfgItemPID);
		_inputMapOfUpdateMBOMRestWS.put("rootProductID", inputPrdItemPID);
		
		// The result holds "mbomUpdateMap" (product occurrence key to list of entry maps) and
		// "scopeGoodSubAssemblies" (Mfg PID to product PID).
		Map<String,Object> pullModeBasedUpdateMap = getPullModeMBOMUpdateMap(wsContext);
		Map<String,String> scopeGoodMap = (Map<String,String>)pullModeBasedUpdateMap.get("scopeGoodSubAssemblies");
		// Merged so the caller receives the scope-good sub-assemblies found at every level.
		if (!scopeGoodMap.isEmpty()) {
			scopeGoodSubAssemblies.putAll(scopeGoodMap);	     
		}

		Map<String,Object> mbomUpdateMap = (Map<String,Object>)pullModeBasedUpdateMap.get("mbomUpdateMap");
		// The first call receives an empty map and fills it with the root's entries. Nested calls
		// pass a child entry map, which receives the sub-assembly's entries under "children"; an
		// empty result adds no "children" key.
		if (updateMapForNode.isEmpty()) {
			updateMapForNode.putAll(mbomUpdateMap);
		}else if (!mbomUpdateMap.isEmpty()) {
			updateMapForNode.put("children", mbomUpdateMap);   
		}

		// Every value is taken as a list of entry maps.
		for (String expandedPID : mbomUpdateMap.keySet()) {
			List<Map<String, Object>> expandedChildrenArray = (List<Map<String, Object>>) mbomUpdateMap.get(expandedPID);
			for (int k = 0; k < expandedChildrenArray.size(); k++) { // Traversing children in recently expanded node.

				Map<String, Object> childUpdateMap = expandedChildrenArray.get(k); 		       
				String mbomUpdateAction = (String) childUpdateMap.get("MbomUpdateAction");
				// Only ReplaceByNewRev and ReplaceByNewBranch entries recurse, and their children
				// land in the entry's "children" map; an entry with referecePID M and
				// candidateProduct P recurses with the pair (M, P).
				if(mbomUpdateAction.equals(MfgItemConstants.UpdateAction.ReplaceByNewRev.toString()) ||
						mbomUpdateAction.equals(MfgItemConstants.UpdateAction.ReplaceByNewBranch.toString())) {
					String refPID = (String) childUpdateMap.get("referecePID");
					String candidatePID = (String) childUpdateMap.get("candidateProduct");
					String _mfgScopeBrokenSARevnTitle = _customCache.getRefTitleWithRevision(refPID);
					logContext.printlnDebug(String.format("getPullModeMBOMUpdateMapRecursive for ScopeBrokenSubAssembly-%02d %s", 
							++getPullModeMapScopeBrokenSACounter, _mfgScopeBrokenSARevnTitle));
					// The child entry map is both the node filled by the recursion and the entry
					// later applied by doMBOMUpdate.
					getPullModeMBOMUpdateMapRecursive(wsContext, candidatePID, refPID, childUpdateMap, scopeGoodSubAssemblies);
				}
			}
		}
		logContext.println(String.format("End of getPullModeMBOMUpdateMapRecursive-%02d for [Mfg, Prd]: [%s, %s]", 
				getPullModeMapRecursionCounter, _mfgRefRevnTitle, _prdRefRevnTitle));
	}
	
	// Uses the pair already published in the context and returns the builder's full result.
	public Map<String,Object> getPullModeMBOMUpdateMap(WebServiceContext wsCntxt)
			throws Exception
	{
		PullModeMfgItemUpdate pullModeObj = new PullModeMfgItemUpdate(wsCntxt);
		return pullModeObj.fetchPullModeMBOMChanges(wsCntxt);
	}

	// Resets the instance's inputs from the given map, then returns only the "mbomUpdateMap" part.
	public Map<String,Object> getPullModeMBOMUpdateMap(WebServiceContext wsCntxt, Map<String,Object> _inputMap)
			throws Exception {
		addInputDataInWSCntxtCache(wsCntxt, _inputMap);

		PullModeMfgItemUpdate pullModeObj = new PullModeMfgItemUpdate(wsCntxt);
		Map<String,Object> pullModeUpdateResultMap = pullModeObj.fetchPullModeMBOMChanges(wsCntxt);
		Map<String,Object> pullModeBasedUpdateMap = (Map<String,Object>)pullModeUpdateResultMap.get("mbomUpdateMap");

		return pullModeBasedUpdateMap;
	}
	
	// Applies one node's map, then walks three groups: scope-good sub-assemblies (expandable only,
	// revised if needed), those rerouted by the run (flagged in the input map, not revised), and
	// newly created ones (expandable only). Each rebuilds a fresh map with
	// getPullModeMBOMUpdateMapRecursive and recurses only when that map or its scope-good set is
	// non-empty. The root fields are overwritten at each step.
	private void doPullModeMBOMUpdateRecursive(WebServiceContext wsContext, String inputPrdItemPID,
			String inputMfgItemPID, boolean isScopeRerouted, Map<String, Object> updateMapForNode, Map<String, String> scopeGoodSubAssemblies)
					throws Exception {
		logContext.println("\n---------------------------------------------------------------------------------------------------------------------");
		String _prdRefRevnTitle = _customCache.getRefTitleWithRevision(inputPrdItemPID);
		String _mfgRefRevnTitle = _customCache.getRefTitleWithRevision(inputMfgItemPID);

		recursionCounter++;
		logContext.println(String.format(" Start doPullModeMBOMUpdateRecursive-%02d for [Mfg, Prd]: [%s, %s] [%s, %s]", 
				recursionCounter, inputMfgItemPID, inputPrdItemPID, _mfgRefRevnTitle, _prdRefRevnTitle));

		Set<ReroutedSAInfo> reroutedSpecificSAs = new HashSet<ReroutedSAInfo>();
		Map <String, String> newlyCreatedChildSubWrapperAsslys = new HashMap <String, String> ();

		// With an empty map the run is skipped and both follow-up collections stay empty.
		if(!updateMapForNode.isEmpty()) {
			//Now , apply the updates
			Map<String,Object> mbomUpdResult = runMBOMUpdate(wsContext, (Map)updateMapForNode, isScopeRerouted);

			//Now, go into the rerouted sub assemblies , if any
			reroutedSpecificSAs = (Set<ReroutedSAInfo>)mbomUpdResult.get("ReroutedSAs");
			newlyCreatedChildSubWrapperAsslys = (Map <String, String>) mbomUpdResult.get("CreatedSAs");
		}
		
		logContext.printlnDebug(String.format("scopeGoodSubAssemblies and scopeReroutedSubAsslys under '%s'...", _mfgRefRevnTitle));
		logContext.printMapOnDebugLevelWithValue("scopeGoodSubAssemblies", new HashMap<String, Object>(scopeGoodSubAssemblies));
		logContext.printMapOnDebugLevelWithValue("newlyCreatedAssemblies", new HashMap<String, Object>(newlyCreatedChildSubWrapperAsslys));
		
		// Iterates the scope-good set handed in; each nested call gets its own new set.
		for (String assyPID : scopeGoodSubAssemblies.keySet()) {
			_rootMfgItemNewRevPID = assyPID;

			// Both root fields are set before the writable-revision lookup, which reads
			// _rootMfgItemPID.
			_rootMfgItemPID = _rootMfgItemNewRevPID;
			_rootProductPID = scopeGoodSubAssemblies.get(assyPID);
			String _mfgScopeGoodSARevnTitle = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
			
			Map<String,Object> resultCACfgAttrMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
			// Sub-assemblies that the declarative configuration does not expand are only logged.
			if (mfgSubScopedNodeExpandCfg.isExpandable(resultCACfgAttrMap)) {
				logContext.printlnDebug(String.format("Running update for ScopeGoodSubAssembly-%02d %s", 
						++scopeGoodSACounter, _mfgScopeGoodSARevnTitle));

				// The sub-assembly may be revised here, before its map is built.
				_rootMfgItemNewRevPID = getWritableRevisionOfMbomRoot(wsContext, _rootMfgItemPID);
				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID); _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				Map<String, Object> newUpdateMap = new HashMap<String, Object>();
				Map<String, String> newScopeGoodSAs = new HashMap<String, String>();
				getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, newUpdateMap, newScopeGoodSAs);
				// Nothing below to update, so no recursion.
				if (newUpdateMap.isEmpty() && newScopeGoodSAs.isEmpty()) {
					// Nothing to update under this sub-assembly
				}else {
					doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, false, newUpdateMap, newScopeGoodSAs);
				}
			} else {
				logContext.printlnDebug(String.format("Ignoring ScopeGoodSubAssembly %s for update, since it is not expanded per XML configuration",
						_mfgScopeGoodSARevnTitle));
			}
		}

		// Get the AssemblyReroutes for the Mfg = inputMfgItemPID
		for (ReroutedSAInfo reroutedSpecificSA : reroutedSpecificSAs) {
			// The reroute result gives the Mfg item and product to continue with; no
			// writable-revision step is applied.
			String newRootMfgItemPID = reroutedSpecificSA.after_MfgItemRefPID();
			String newRootProductPID = reroutedSpecificSA.after_PrdItemRefPID();

			_rootProductPID = newRootProductPID;
			_rootMfgItemPID = newRootMfgItemPID;
			_rootMfgItemNewRevPID = newRootMfgItemPID;
			_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", newRootMfgItemPID);
			_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
			// Tells the builder and later steps that a scope-rerouted sub-assembly is being
			// processed.
			_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", true);

				String _mfgScopeRerSARevnTitle = _customCache.getRefTitleWithRevision(newRootMfgItemPID);			
				logContext.printlnDebug(String.format("Running update for ScopeReroutedSubAssembly-%02d %s", 
						++scopeReroutedSACounter, _mfgScopeRerSARevnTitle));

				Map<String, Object> newUpdateMap = new HashMap<String, Object>();
				Map<String, String> newScopeGoodSAs = new HashMap<String, String>();
				getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, newUpdateMap, newScopeGoodSAs);
				if (newUpdateMap.isEmpty() && newScopeGoodSAs.isEmpty()) {
					// Nothing to update under this sub-assembly
				}else {
					// true makes runMBOMUpdate and getInstPIDByRevisingParents treat this root as
					// scope rerouted.
					doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, true, newUpdateMap, newScopeGoodSAs);
				}
		}
		
		// Keys are created Mfg reference PIDs, values the reference PID of their product.
		for (String newAssyPID : newlyCreatedChildSubWrapperAsslys.keySet() ) {
			_rootMfgItemNewRevPID = newAssyPID;
			_rootMfgItemPID = _rootMfgItemNewRevPID;
			_rootProductPID = newlyCreatedChildSubWrapperAsslys.get(_rootMfgItemNewRevPID);

			// Restarts a transaction if none is active before working on the created item.
			_mfgItemCAUtil.startTransactionIfInActive();

			String _mfgNewlyCreatedSARevnTitle = _customCache.getRefTitleWithRevision(newAssyPID);
			
			Map<String,Object> resultCACfgAttrMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemNewRevPID);
			if (mfgSubScopedNodeExpandCfg.isExpandable(resultCACfgAttrMap)) {
				logContext.printlnDebug(String.format("Running update for NewlyCreatedSubAssembly-%02d %s", 
						++newlyCreatedSACounter, _mfgNewlyCreatedSARevnTitle));

				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID); _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				Map<String, Object> newUpdateMap = new HashMap<String, Object>();
				Map<String, String> newScopeGoodSAs = new HashMap<String, String>();
				getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, newUpdateMap, newScopeGoodSAs);
				if (newUpdateMap.isEmpty() && newScopeGoodSAs.isEmpty()) {
					// Nothing to update under this sub-assembly
				}else {
					doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, false, newUpdateMap, newScopeGoodSAs);
				}
			} else {
				logContext.printlnDebug(String.format("Ignoring NewlyCreatedSubAssembly %s for update, since it is not expanded per XML configuration",
						_mfgNewlyCreatedSARevnTitle));
			}
		}

		logContext.println(String.format("End of doPullModeMBOMUpdateRecursive for [Mfg, Prd]: [%s, %s]", 
				_mfgRefRevnTitle, _prdRefRevnTitle));
	}
	
	// Three cases. Root scoped to the given product revision: nothing to do. Scoped to an older
	// revision: the children in the root's update map are first moved under revised parents, then
	// the root's scope link is rerouted to the given revision. Scoped to neither: the pull update
	// fails.
	private void doSLChecksOfRootNReroute_PullMode(WebServiceContext wsContext, String rootMfgItemPID, 
			String newGivenPrdRevnItemPID, Map<String, Object> updateMapForRoot) throws Exception  
	{
		if (!_mfgItemUtil.checkIfScoped(rootMfgItemPID, newGivenPrdRevnItemPID, MfgItemConstants.CheckProductScopeFor.GivenProdRevn)) {
			if(_mfgItemUtil.checkIfScoped(rootMfgItemPID, newGivenPrdRevnItemPID, MfgItemConstants.CheckProductScopeFor.OlderProdRevn)) {
				// The map may be null, in which case nothing is revised.
				getUpdatedChildrenMapByRevisingPhantomParentsUnderRoot(wsContext, updateMapForRoot);

				// Root part is not scoped to the given Product revision but to an older one, so reroute it
				_mfgItemUtil.rerouteFullSLOfNonMfgPart_WithoutChecks(rootMfgItemPID, newGivenPrdRevnItemPID, mbomUpdateResult, _mfgItemNCACntrlInfoMap);
			} else {
				throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "PullModeMBOMUpdateFail_RootsNotScoped"));	
			}
		}
	}
	
	/**
	 * Fetches the push mode changes for the given input from the CA.
	 */
	public Map<String,Object> getPushModeMBOMFastenUpdateMap(WebServiceContext wsCntxt, String inputFastener)
			throws Exception {
		// The builder takes the new fastener PID; the second parameter, named inputFastener,
		// receives the change-action string from both callers.
		CABasedUpdt1_MbomNEbomFullExpand caBasedUpdtObj_1 = new CABasedUpdt1_MbomNEbomFullExpand(wsCntxt, _mfgItemUtil, _newFastenerPID);
		return caBasedUpdtObj_1.fetchPushModeChangesFromCA(wsCntxt, inputFastener);
	}

	// Public nested-run variant: resets the inputs from the map, reruns init and returns only the
	// "mbomUpdateMap" part. The map must carry "mbomUpdateMode", because init depends on it.
	public Map<String,Object> getPushModeMBOMUpdateMap(WebServiceContext wsCntxt, String inputCABasedRouteStr, Map<String,Object> _inputMap)
			throws Exception
	{
		addInputDataInWSCntxtCache(wsCntxt, _inputMap);
		// init re-registers the report map and reloads the change-action state for the nested
		// root.
		init(wsCntxt, _inputMap);

		CABasedUpdt1_MbomNEbomFullExpand caBasedUpdtObj_1 = new CABasedUpdt1_MbomNEbomFullExpand(wsCntxt, _mfgItemUtil, _newFastenerPID);
		Map<String,Object> pushModeUpdateResultMap = caBasedUpdtObj_1.fetchPushModeChangesFromCA(wsCntxt, inputCABasedRouteStr);

		Map<String,Object> pullModeMbomUpdateMap = (Map<String,Object>)pushModeUpdateResultMap.get("mbomUpdateMap");
		return pullModeMbomUpdateMap;
	}

	// FullExpand recursion: fetches the change-action based map for the current pair and applies
	// it unless it carries the no-proposed-changes marker, then recurses into scope-good
	// sub-assemblies (expandable, revised if needed) and into those rerouted by the run. A map
	// with the marker skips the whole walk below this node. Returns this level's map; nested
	// return values are discarded.
	private Map<String,Object> doPushModeMBOMUpdateRecursive(WebServiceContext wsContext, String inputPrdItemPID, String inputMfgItemPID
			,String inputCABasedRouteStr, boolean isScopeRerouted)
					throws Exception
	{
		logContext.println("\n---------------------------------------------------------------------------------------------------------------------");
		String _prdRefRevnTitle = _customCache.getRefTitleWithRevision(inputPrdItemPID);
		String _mfgRefRevnTitle = _customCache.getRefTitleWithRevision(inputMfgItemPID);

		recursionCounter++;
		logContext.println(String.format(" Start doPushModeMBOMUpdateRecursive-%02d for [Mfg, Prd]: [%s, %s] [%s, %s]",
				recursionCounter, inputMfgItemPID, inputPrdItemPID, _mfgRefRevnTitle, _prdRefRevnTitle));

		long beforeTime = System.nanoTime();
		// The builder works on the pair the caller set in the fields and input map before this
		// call.
		Map<String,Object> pushModeBasedUpdateMap = getPushModeMBOMFastenUpdateMap(wsContext, inputCABasedRouteStr);
		long afterTime = System.nanoTime();
		logContext.logTimeReqdForOperation(": getPushModeMBOMFastenUpdateMap for recursionCounter "+recursionCounter, beforeTime, afterTime);
		Map<String,Object> mbomUpdateMap = (Map<String,Object>)pushModeBasedUpdateMap.get("mbomUpdateMap");
		Map<String,String> scopeGoodMap = (Map<String,String>)pushModeBasedUpdateMap.get("scopeGoodSubAssemblies");

		// In case no changes are needed, we don't even to MBOM API calls
		if (!mbomUpdateMap.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges")) {
			Map<String,Object> mbomUpdResult = runMBOMUpdate(wsContext, (Map)mbomUpdateMap, isScopeRerouted);

			//Now, go into the rerouted sub assemblies , if any
			Set<ReroutedSAInfo> reroutedSubAsslys = (Set<ReroutedSAInfo>)mbomUpdResult.get("ReroutedSAs");
			
			logContext.printlnDebug(String.format("scopeGoodSubAssemblies and scopeReroutedSubAsslys under '%s'...", _mfgRefRevnTitle));
			logContext.printMapOnDebugLevelWithValue("scopeGoodSubAssemblies", new HashMap<String, Object>(scopeGoodMap));

			for (String assyPID : scopeGoodMap.keySet()) {
				_rootMfgItemPID = assyPID;
				_rootProductPID = scopeGoodMap.get(_rootMfgItemPID);
				// Each sub-assembly starts with an active transaction.
				_mfgItemCAUtil.startTransactionIfInActive();

				String _mfgScopeGoodSARevnTitle = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
				_customCache.getRefTitleWithRevision(_rootProductPID);
				
				Map<String,Object> resultCACfgAttrMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
				if (mfgSubScopedNodeExpandCfg.isExpandable(resultCACfgAttrMap)) {
					logContext.printlnDebug(String.format("Running update for ScopeGoodSubAssembly-%02d %s", 
							++scopeGoodSACounter, _mfgScopeGoodSARevnTitle));

					// Revises the sub-assembly when allowed, then publishes its writable revision.
					_rootMfgItemNewRevPID = getWritableRevisionOfMbomRoot(wsContext, _rootMfgItemPID);

					_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID); _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);

					doPushModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, inputCABasedRouteStr, false);    	    	    
				} else {
					logContext.printlnDebug(String.format("Ignoring ScopeGoodSubAssembly %s for update, since it is not expanded per XML configuration",
							_mfgScopeGoodSARevnTitle));
				}
			}

			// Get the AssemblyReroutes for the Mfg = inputMfgItemPID
			for (ReroutedSAInfo reroutedSpecificSA : reroutedSubAsslys) {
				String newRootMfgItemPID = reroutedSpecificSA.after_MfgItemRefPID();
				String newRootProductPID = reroutedSpecificSA.after_PrdItemRefPID();

				_rootProductPID = newRootProductPID;
				_rootMfgItemPID = newRootMfgItemPID;
				_rootMfgItemNewRevPID = newRootMfgItemPID;
				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", newRootMfgItemPID);
				_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				// Marks the nested run as scope rerouted for the builder.
				_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", true);
				_mfgItemCAUtil.startTransactionIfInActive();

				String _mfgScopeRerSARevnTitle = _customCache.getRefTitleWithRevision(newRootMfgItemPID);
				logContext.printlnDebug(String.format("Running update for ScopeReroutedSubAssembly-%02d %s", 
						++scopeReroutedSACounter, _mfgScopeRerSARevnTitle));


				doPushModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, inputCABasedRouteStr, true);
			}		
		}
		
		logContext.println(String.format("End of doPushModeMBOMUpdateRecursive for [Mfg, Prd]: [%s, %s]", 
				_mfgRefRevnTitle, _prdRefRevnTitle));
		
		// At the top level the caller tests this map for the flowdown marker.
		return mbomUpdateMap;
	}
	
	// Builds the scoped contexts for a change action and logs each with its consumption items; the
	// map is returned as built.
	private Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> getMbomUpdateContexts(WebServiceContext wsContext, String inputCABasedRouteStr)
			throws Exception
	{
		logContext.println("Entering getMbomUpdateContexts()");

		// The builder receives the Mfg util and the new fastener PID; the route string selects the
		// change action.
		CABasedUpdt2_BuildUpdateCtxs buildUpdateCtxObj = new CABasedUpdt2_BuildUpdateCtxs(wsContext, _mfgItemUtil, _newFastenerPID);
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContexts = buildUpdateCtxObj.getMbomUpdateContexts(inputCABasedRouteStr);

		int ctxCount = 0;

		Set<Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> entrySet = mbomUpdateContexts.entrySet();
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> entry : entrySet)
		{
			++ctxCount;
			ScopedMbomCtx scopedCtx = entry.getKey();
			GroupedCAMbomConsumptionItems groupedMbomConsumptionItems = entry.getValue();

			logContext.println(ctxCount + ". " + scopedCtx.getString());
			groupedMbomConsumptionItems.printToLog(logContext);
		}

		logContext.println("Leaving getMbomUpdateContexts()");
		return mbomUpdateContexts;
	}
	
	// Context-based push update. Sorts the contexts parent-first with the given root first, then
	// updates the given root always, other scope-good contexts only when intermediate assemblies
	// are requested and expandable, and scope-broken contexts only when their parent's run found
	// reroute candidates. Skipped contexts warn on their still-undefined report entries.
	// Reroute-only contexts found on the way run afterwards, and new product instances under the
	// root run last.
	public Map<String, Object> doPushModeMBOMnFastenUpdate2(Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> caScopedMbomContexts) throws Exception {
		logContext.println("Entering doPushModeMBOMnFastenUpdate2" + "()...");	//NO-NLS-1$
	    

		Map<String, Object> updateResults = new HashMap<String, Object>();
		// With no contexts it returns an empty map, or in flowdown a map holding only the marker
		// key, which updateMBOMInternal turns into a warning.
		if (caScopedMbomContexts.size() <= 0) {
			if (_mbomUpdateMode.equalsIgnoreCase("flowdown")) {	//NO-NLS-1$
				updateResults.put("FlowdownMBOMUpdateWarn_NoProposedChanges", "");	//NO-NLS-1$	//NO-NLS-2$
			}
			return updateResults;
		}
		// Parent contexts come first, so a scope-broken context's status is set by its parent's
		// run before that context is reached.
		List<Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> sortedMbomContext = sortMbomUpdtCntxsWithScopeBrokenSAsAtEnd(caScopedMbomContexts);
		List<CAMbomConsumptionItem> subScopedSAsThatNeedsUpdate = new ArrayList<CAMbomConsumptionItem>();
		Set<String> subScopedSAsThatAreReroutedAndNeedsUpdate = new HashSet<String>();

		// The first sorted entry is taken as the root context; its CreateInstance items are the
		// new additions handled last.
		Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> tmpEntry = sortedMbomContext.get(0);
		ScopedMbomCtx tmpMbomCtx = tmpEntry.getKey();
		List<CAMbomConsumptionItem> tmpCAMbomItemList = tmpEntry.getValue().getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.CreateInstance);
		if ((tmpCAMbomItemList != null) && (tmpCAMbomItemList.size() > 0))
			subScopedSAsThatNeedsUpdate = new ArrayList<CAMbomConsumptionItem>(tmpCAMbomItemList);
		// Contexts for rerouted sub-assemblies that had no context of their own, filled by
		// changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA.
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> pendingCtxs = new HashMap<ScopedMbomCtx, GroupedCAMbomConsumptionItems>();
		int mbomCnxtIndx = 0;
		int goodMfgContxIndx = 0;
		int brokenSAMfgContxIndx = 0;
		int brokenSAMfgEmptyContxIndx = 0;
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> tmpMbomCtx_CAConstIts : sortedMbomContext)
		{
			mbomCnxtIndx++;
			ScopedMbomCtx mbomCtx = tmpMbomCtx_CAConstIts.getKey();
			GroupedCAMbomConsumptionItems caMbomConsumptionItms = tmpMbomCtx_CAConstIts.getValue();
			String debugMsg = String.format("%02d. Doing mbomUpdate in CABasedUpdateMode2 for %s", new Object[] { Integer.valueOf(mbomCnxtIndx), mbomCtx.getString() });
			logContext.println(debugMsg);
			debugMsg = String.format("It has %02d caMbomConsumptionItems as below:", new Object[] { Integer.valueOf(caMbomConsumptionItms.size()) });
			logContext.println(debugMsg);
			caMbomConsumptionItms.printToLog(logContext);
			// The context's Mfg item is used directly as the writable root; no revising happens
			// here.
			_rootMfgItemPID = _rootMfgItemNewRevPID = mbomCtx.getScopedMfgRef().pid();
			_rootProductPID = mbomCtx.getScopedPrdRef().pid();
			// Scope-broken contexts are treated as rerouted sub-assemblies.
			boolean isScopeBrkReroutedMbomCntxt = mbomCtx.getScopeStatus() == ScopedMbomCtx.ScopeCtxStatus.ScopeBroken ? true : false;
			_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
			_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
			_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", Boolean.valueOf(isScopeBrkReroutedMbomCntxt));
			
			boolean bContinueUpdate = false;
			String eventMsg = "";
			String currentMfgRefName = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
			String currentProductRefName = _customCache.getRefTitleWithRevision(_rootProductPID);
			Map<String, Object> tmpMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
			Map<String, Object> mbomUpdateMap = new HashMap<String, Object>();
			try {
				if (!isScopeBrkReroutedMbomCntxt)
				{
					if (_givenRootMfgPID.equals(_rootMfgItemPID)) 
					{
						bContinueUpdate = true;
						goodMfgContxIndx++;
						eventMsg = String.format("Getting updateMap for ScopeGoodRootMfg-%02d %s", new Object[] { Integer.valueOf(goodMfgContxIndx), currentMfgRefName });
					}
					else if (_bUpdateIntermediateScopedAssemblies)
					{
						// Other scope-good contexts need both the request flag and an expandable
						// configuration.
						if (mfgSubScopedNodeExpandCfg.isExpandable(tmpMap)) 
						{
							bContinueUpdate = true;
							goodMfgContxIndx++;
							eventMsg = String.format("Getting updateMap for ScopeGoodSubAssembly-%02d %s", new Object[] { Integer.valueOf(goodMfgContxIndx), currentMfgRefName });
						}
						else
						{
							logContext.println(String.format("Ignoring update for ScopeGoodSubAssembly-%02d %s, since it is not expanded per XML configuration", new Object[] { Integer.valueOf(++goodMfgContxIndx), currentMfgRefName }));
						}
					}
					else
					{
						logContext.println(String.format("Ignoring update for ScopeGoodSubAssembly-%02d %s, since it is not asked to update the scoped sub-assemblies!", new Object[] { Integer.valueOf(++goodMfgContxIndx), currentMfgRefName }));
					}
				}
				else {
					// The status was set on this same context object when its parent's run handled
					// the reroute; any other status means that run did not get far enough.
					if (mbomCtx.getScopeBrokenSAStatus() == ScopedMbomCtx.ScopeBrokenSAStatus.RerouteILCandsFound) 
					{
						bContinueUpdate = true;
						subScopedSAsThatAreReroutedAndNeedsUpdate.add(mbomCtx.getScopedPrdRef().pid());
						eventMsg = String.format("Getting updateMap for ScopeReroutedSubAssembly-%02d %s", new Object[] { Integer.valueOf(++brokenSAMfgContxIndx), currentMfgRefName });
					} else {
						bContinueUpdate = false;
						logContext.println(String.format("Ignoring update for ScopeBrokenSubAssembly-%02d %s, since its update has been failed in its parent context!", new Object[] { Integer.valueOf(++brokenSAMfgContxIndx), currentMfgRefName }), XLogger.Level.WARN);
					}
				}
				// The map is built even for skipped contexts so that their items can be reported
				// below.
				CABasedUpdt2_BuildUpdateMap Obj_CABasedUpdt2_BuildUpdateMap = new CABasedUpdt2_BuildUpdateMap(webServiceContext, _mfgItemUtil, _newFastenerPID);
				mbomUpdateMap = Obj_CABasedUpdt2_BuildUpdateMap.getMbomUpdateMap(mbomCtx, caMbomConsumptionItms);
			} catch (Exception error) {
				UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext, "PushModeUpdateErr_UpdateMapPrepFail", new String[] { currentMfgRefName, currentProductRefName }, error);
			}
			try {
				if (bContinueUpdate) 
				{
					logContext.println(eventMsg);
					// The entries of every context are merged into the returned map; a key seen
					// again overwrites the earlier value.
					updateResults.putAll(mbomUpdateMap);
					if (mbomUpdateMap.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges")) 
					{
						// no proposed changes, nothing to run
					} 
					else
					{
						// Runs the context's update with the context's scope-broken flag.
						Map<String, Object> resultData = runMBOMUpdate(webServiceContext, mbomUpdateMap, isScopeBrkReroutedMbomCntxt);
						Set<ReroutedSAInfo> pids = (Set<ReroutedSAInfo>)resultData.get("ReroutedSAs");	//NO-NLS-1$
						Map<?, ?> scopedSAsCreatedNeedsUpdate = (Map<?, ?>)resultData.get("CreatedSAs");	//NO-NLS-1$
						// Passes the sub-assemblies rerouted by this run, so matching later
						// contexts get new consumption items and status, and unmatched ones are
						// queued in pendingCtxs.
						changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA(mbomCtx, pids, caScopedMbomContexts, pendingCtxs);
					}
				}
				else if (computeResultReport)
				{						
					String reportStr = null;
					String[] arrsubStr = { currentMfgRefName };
					if (isScopeBrkReroutedMbomCntxt)
					{
						// Maps how far the parent's run got for this sub-assembly to a warning
						// key.
						switch (mbomCtx.getScopeBrokenSAStatus())
						{
						// The parent's reroute did not happen; the warning also names the parent
						// Mfg item found through the scoped parent product.
						case ScopeBrokenSAStatusToBeSet:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_RerouteHadFailedInItsParentCtx";
							String sParentPrdPID = mbomCtx.getScopedParentPrdRefPID();
							String sMfgPID = getScopedMfgFromScopedMbomCtxs(sParentPrdPID, sortedMbomContext);
							String parentMfgName = _customCache.getRefTitleWithRevision(sMfgPID);
							arrsubStr = new String[] { currentMfgRefName, parentMfgName };
							break;
						case ScopeBrokenSAReroutedUnderItsParent:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_FailToFindChildrenForUpdate";
							break;
						case ChildConsumptionItemsFound:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_FailedToUpdatMfgInstsWithNewRevInfo";
							break;
						case MfgInstsUpdatedWithNewSARev:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_FailedToFindRerouteILForImpactedChildren";
							break;
						default:
							break;
						}
					} else {
						// A scope-good context skipped for configuration or request reasons.
						reportStr = "UpdateMfgItemWarn_ScpdParentNotMarkedToExpand";
					}
					// Each item's report key is rebuilt from its "instancePID" and activity or
					// path PID; only entries still Undefined get the warning, and for scope-good
					// contexts they are also marked Success with action Ignore.
					for (String tmpStr : mbomUpdateMap.keySet()) {
						List<?> mbomUpdateCAItms = (List<?>)mbomUpdateMap.get(tmpStr);
						for (int num = 0; num < mbomUpdateCAItms.size(); num++) {
							Map<?, ?> caItm = (Map<?, ?>)mbomUpdateCAItms.get(num);
							String partMfgPID = (String)caItm.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
							String partMfgTitle = (String)caItm.get("instancePID");	//NO-NLS-1$
							tmpStr = CommonUtils.generateKeyFromStringArgs(partMfgTitle, partMfgPID);
							Map<String, Object> instReportInfo = mfgItemsUpdateReportInfo.get(tmpStr);
							if (instReportInfo != null) 
							{
								UpdateReportConstants.ReportStatus rStatus = (UpdateReportConstants.ReportStatus)instReportInfo.get("Status");	//NO-NLS-1$
								if (rStatus == UpdateReportConstants.ReportStatus.Undefined) 
								{
									if (!isScopeBrkReroutedMbomCntxt) 
									{
										instReportInfo.put("Status", UpdateReportConstants.ReportStatus.Success);	//NO-NLS-1$
										instReportInfo.put("UpdateAction", MfgItemConstants.UpdateAction.Ignore);	//NO-NLS-1$
									}
									mfgItemUpdateReportHelper.reportWarning(instReportInfo, reportStr, arrsubStr);
								}
							}
						}
					}
				}
			} catch (Exception error) {
				// A failure in one context's run is recorded and the loop moves on to the next
				// context.
				UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext, "PushModeUpdateErr_ExcpnInMbomUpdate", new String[] { currentMfgRefName, currentProductRefName }, error);	//$NON-NLS-1$
			}
		}
		// Rerouted sub-assemblies without consumption items of their own; they run without any
		// expansion check.
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>dummyCtx_caItms:pendingCtxs.entrySet())
		{
			mbomCnxtIndx++;
			ScopedMbomCtx mbomCtx = dummyCtx_caItms.getKey();
			GroupedCAMbomConsumptionItems caMbomConsumptionItms = dummyCtx_caItms.getValue();
			String debugMsg = String.format("%02d. Doing mbomUpdate in CABasedUpdateMode2 for %s", new Object[] { Integer.valueOf(mbomCnxtIndx), mbomCtx.getString() });
			logContext.println(debugMsg);
			debugMsg = String.format("It has %02d caMbomConsumptionItems as below:", new Object[] { Integer.valueOf(caMbomConsumptionItms.size()) });
			logContext.println(debugMsg);
			caMbomConsumptionItms.printToLog(logContext);
			// The fields and input map are set as in the main loop.
			_rootMfgItemPID = _rootMfgItemNewRevPID = mbomCtx.getScopedMfgRef().pid();
			_rootProductPID = mbomCtx.getScopedPrdRef().pid();
			boolean isScopeBrkReroutedMbomCntxt = mbomCtx.getScopeStatus() == ScopedMbomCtx.ScopeCtxStatus.ScopeBroken ? true : false;
			_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
			_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
			_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", Boolean.valueOf(isScopeBrkReroutedMbomCntxt));
			String currentMfgRefName = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
			String currentProductRefName = _customCache.getRefTitleWithRevision(_rootProductPID);
			String eventMsg = String.format("Getting updateMap for ScopeReroutedSubAssemblyWithNoUFs-%02d %s", new Object[] { Integer.valueOf(++brokenSAMfgContxIndx), currentMfgRefName });
			logContext.println(eventMsg);
			try 
			{
				CABasedUpdt2_BuildUpdateMap Obj_CABasedUpdt2_BuildUpdateMap = new CABasedUpdt2_BuildUpdateMap(webServiceContext, _mfgItemUtil, _newFastenerPID);
				Map<String, Object> mbomUpdateMap = Obj_CABasedUpdt2_BuildUpdateMap.getMbomUpdateMap(mbomCtx, caMbomConsumptionItms);
				updateResults.putAll(mbomUpdateMap);
				if (mbomUpdateMap.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges")) 
				{
					// no proposed changes, nothing to run
				} 
				else
				{
					Map<String, Object> resultData = runMBOMUpdate(webServiceContext, mbomUpdateMap, isScopeBrkReroutedMbomCntxt);
					Set<String> pids = (Set<String>)resultData.get("ReroutedSAs");	//NO-NLS-1$
					Map<?, ?> scopedSAsCreatedNeedsUpdate = (Map<?, ?>)resultData.get("CreatedSAs");	//NO-NLS-1$
				}
			} catch (Exception error) {
				UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext, "PushModeUpdateErr_ExcpnInMbomUpdate", new String[] { currentMfgRefName, currentProductRefName }, error);	//$NON-NLS-1$
			}
		}
		// New products are handled only when the root context had CreateInstance items; the set
		// passed along holds the product PIDs of scope-broken contexts that were run.
		if (subScopedSAsThatNeedsUpdate.size() > 0) {
			logContext.println("");	//NO-NLS-1$
			handleNewPrdsUpdate_InCABasedUpdateMode2(updateResults, tmpMbomCtx, subScopedSAsThatNeedsUpdate, subScopedSAsThatAreReroutedAndNeedsUpdate);
		}

		logContext.println("Leaving doPushModeMBOMnFastenUpdate2()");	//NO-NLS-1$
		return updateResults;
	}

	// Returns the Mfg PID of the first context whose scoped product matches, or an empty string
	// when none does.
	private String getScopedMfgFromScopedMbomCtxs(String prdPid, List<Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> mbomCtxCAConstItms) {
		String sMfgPID = "";	//NO-NLS-1$
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> tmpMbomCtxCps : mbomCtxCAConstItms) {
			ScopedMbomCtx tmpCtx = tmpMbomCtxCps.getKey();
			if (tmpCtx.getScopedPrdRef().pid().equals(prdPid)) 
			{
				sMfgPID = tmpCtx.getScopedMfgRef().pid();
				break;
			}
		}
		return sMfgPID;
	}

	/**
	 * For each scope-rerouted sub-assembly, finds its scoped ctx under the parent
	 * product among the given update contexts and updates its consumption items to
	 * the new revision of the SA, together with the reroute-IL candidates. A
	 * rerouted SA without such a ctx gets a new scope-broken ctx, which is added to
	 * rerouteMbom2Add when reroute-IL candidates are found for it.
	 * 
	 * @param rootScopedMbomCtxPreUpdt
	 * @param scpRerouteMbomSAs2Update
	 * @param scpdMbomCntxtNCsMconSis
	 * @param rerouteMbom2Add
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA(ScopedMbomCtx rootScopedMbomCtxPreUpdt,
			Set<ReroutedSAInfo> scpRerouteMbomSAs2Update,
			Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> scpdMbomCntxtNCsMconSis,
			Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> rerouteMbom2Add) throws Exception {
		// The status stored on a matched context is read when doPushModeMBOMnFastenUpdate2 reaches
		// that context later: only RerouteILCandsFound lets it run, and the earlier stages select
		// its warning.
		logContext.println("Entering changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA()...");
		if (scpRerouteMbomSAs2Update != null && scpRerouteMbomSAs2Update.size() != 0) {
			int reroutedMfg = 0;
			for (Iterator iterator = scpRerouteMbomSAs2Update.iterator(); iterator.hasNext();) {
				ReroutedSAInfo reroutedSAInfo = (ReroutedSAInfo) iterator.next();
				reroutedMfg++;
				String pid_scpRerouteMfgInRerouteSa = reroutedSAInfo.after_MfgItemRefPID();
				// The reroute's product PID serves as the product of the context for the rerouted
				// item.
				String pid_scpRerouteMfgInOriginatedSA = reroutedSAInfo.after_PrdItemRefPID();
				// the befor_PID of the rerouted SA is matched against the already collected
				// scoped ctxs
				String scprdMfgRef = reroutedSAInfo.befor_MfgItemRefPID();

				// Ends the context search after the first successful match.
				boolean matchingIsDoneForReroutedSAInSessionAlready = false;
				// Set when a matching context has no consumption items.
				boolean print_aNoMatchingMsg = false;
				String refTitleWithRevi = _customCache.getRefTitleWithRevision(pid_scpRerouteMfgInRerouteSa),
						scoprdPrdRef = rootScopedMbomCtxPreUpdt.getScopedPrdRef().pid(),
						scopadMfgRef = rootScopedMbomCtxPreUpdt.getScopedMfgRef().pid();
				String originatedSaRef = _customCache.getRefTitleWithRevision(scopadMfgRef);
				String scoperRoot_PrdRef = _customCache.getRefTitleWithRevision(scoprdPrdRef);

				// Look for the scoped ctx of the rerouted SA under the parent product
				for (Iterator<ScopedMbomCtx> iter = scpdMbomCntxtNCsMconSis.keySet().iterator(); iter.hasNext()
						&& !matchingIsDoneForReroutedSAInSessionAlready;) {
					ScopedMbomCtx scpedMbomCtx = iter.next();
					// Match rule: the context's scoped Mfg item is the one before the reroute, and
					// its scoped parent product, filled in by the sort, is this context's product.
					if (scprdMfgRef.equals(scpedMbomCtx.getScopedMfgRef().pid())
							&& scoprdPrdRef.equals(scpedMbomCtx.getScopedParentPrdRefPID())) {
						logContext.println(String.format(
								"The scopeReroutedMfgSA-%02d '%s' has some UF changes for it & found with its scpCtx under the parentCtx [Mfg: '%s', Prd: '%s']",
								reroutedMfg, refTitleWithRevi, originatedSaRef, scoperRoot_PrdRef));
						// its broken mfg ref is changed to the new revision of the SA in any case
						ScopedMbomCtx scpedMbomCtxNew = scpedMbomCtx;
						GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItems = scpdMbomCntxtNCsMconSis
								.get(scpedMbomCtx);

						// Each stage raises this value and the finally block stores whichever
						// stage was reached. Example: an exception while looking up reroute
						// candidates leaves MfgInstsUpdatedWithNewSARev, which later yields the
						// warning about failing to find reroute implement links.
						ScopeBrokenSAStatus depthOfUpdtAchievd = ScopeBrokenSAStatus.ScopeBrokenSAReroutedUnderItsParent;
						try {
							// continue still runs the finally block, so the context receives the
							// new Mfg reference and status ScopeBrokenSAReroutedUnderItsParent.
							if (groupedCAMbomConsumptionItems == null) {
								print_aNoMatchingMsg = true;
								continue;
							}
							depthOfUpdtAchievd = ScopeBrokenSAStatus.ChildConsumptionItemsFound;

							// expand with the rerouted SA as root; the root ids are restored afterwards
							String rootMfgRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS
									.get("rootMfgItemID");
							// The root entries are swapped to the rerouted pair so the expand
							// helper works under it, and put back once the context is stored.
							String rootPrdRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS
									.get("rootProductID");
							_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", pid_scpRerouteMfgInRerouteSa);
							_inputMapOfUpdateMBOMRestWS.put("rootProductID", pid_scpRerouteMfgInOriginatedSA);
							CABasedUpdt2_ExpandHelper expandHelper = new CABasedUpdt2_ExpandHelper(
									webServiceContext);
							logContext.printlnDebug(String.format(
									"Updating mfgInsts of CAMbomConsumptions under scopeReroutedSubAssembly %s",
									scpedMbomCtxNew.getString()));
							List<CAMbomConsumptionItem> mcis_updtdWith_NewMfgInst = expandHelper
									.getCAMbomConsumptionItemsUpdtdWith_NewMfgInfoOfScopeReroutedA(scpedMbomCtxNew,
											groupedCAMbomConsumptionItems);

							// The items are replaced only when the helper returned some.
							if (mcis_updtdWith_NewMfgInst.size() > 0)
								groupedCAMbomConsumptionItems = new GroupedCAMbomConsumptionItems(
										mcis_updtdWith_NewMfgInst);
							depthOfUpdtAchievd = ScopeBrokenSAStatus.MfgInstsUpdatedWithNewSARev;

							logContext.printlnDebug(String.format(
									"Getting CAMbomConsumptionItems for impactedMfgs to RerouteIL under scopeReroutedSA %s",
									scpedMbomCtxNew.getString()));
							List<CAMbomConsumptionItem> mcis_RerouteIL = expandHelper
									.getImpactedMbomInstsRerouteILCAMbomConsumptionItems(scpedMbomCtxNew,
											groupedCAMbomConsumptionItems);
							if (mcis_RerouteIL.size() > 0)
								groupedCAMbomConsumptionItems = groupedCAMbomConsumptionItems
										.combine(new GroupedCAMbomConsumptionItems(mcis_RerouteIL));
							depthOfUpdtAchievd = ScopeBrokenSAStatus.RerouteILCandsFound;

							// Stored under the same context object, whose Mfg reference the
							// finally block updates.
							scpdMbomCntxtNCsMconSis.put(scpedMbomCtxNew, groupedCAMbomConsumptionItems);
							_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", rootMfgRefPID_In_CABasedUpdate);
							_inputMapOfUpdateMBOMRestWS.put("rootProductID", rootPrdRefPID_In_CABasedUpdate);
							matchingIsDoneForReroutedSAInSessionAlready = true;
						} catch (Exception ex) {
							UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext,
									"PushModeUpdateErr_ExcpInScpMbomCtxUpdateOfScpBrokenMfgSA", new String[] {
											refTitleWithRevi, originatedSaRef, scoperRoot_PrdRef },
									ex);
						} finally {
							// In every outcome the context's broken Mfg reference becomes the
							// rerouted sub-assembly.
							scpedMbomCtxNew.updateBrokenMfgRef(new Reference(pid_scpRerouteMfgInRerouteSa,
									_customCache.getEssentialNConfiguredAttributes(pid_scpRerouteMfgInRerouteSa)));
							scpedMbomCtxNew.setScopeBrokenSAStatus(depthOfUpdtAchievd);
						}
					}
				}

				// No context matched: a new scope-broken context with empty items is built from
				// the reroute's Mfg item and product.
				if (!matchingIsDoneForReroutedSAInSessionAlready) {
					logContext.println(String.format(
							"The scopeReroutedSA-%02d '%s' has no UF changes for it & thus not found with its scpCtx under the parentCtx [Mfg: '%s', Prd: '%s']",
							reroutedMfg, refTitleWithRevi, originatedSaRef, scoperRoot_PrdRef));
					Reference breknCtxMfgRef = new Reference(pid_scpRerouteMfgInRerouteSa,
							_customCache.getEssentialNConfiguredAttributes(pid_scpRerouteMfgInRerouteSa));
					Reference breknCtxPrdRef = new Reference(pid_scpRerouteMfgInOriginatedSA,
							_customCache.getEssentialNConfiguredAttributes(pid_scpRerouteMfgInOriginatedSA));
					ScopedMbomCtx scpedMbomCtxNew = new ScopedMbomCtx(breknCtxMfgRef, breknCtxPrdRef,
							ScopeCtxStatus.ScopeBroken);
					GroupedCAMbomConsumptionItems noConsmItems = GroupedCAMbomConsumptionItems.empty();
					String rootMfgRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS.get("rootMfgItemID");
					String rootPrdRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS.get("rootProductID");
					_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", pid_scpRerouteMfgInRerouteSa);
					_inputMapOfUpdateMBOMRestWS.put("rootProductID", pid_scpRerouteMfgInOriginatedSA);
					CABasedUpdt2_ExpandHelper expandHelper = new CABasedUpdt2_ExpandHelper(webServiceContext);

					logContext.printlnDebug(String.format(
							"Getting CAMbomConsumptionItems for impactedMfgs to RerouteIL under scopeReroutedSA %s",
							scpedMbomCtxNew.getString()));
					List<CAMbomConsumptionItem> mcis_RerouteIL = expandHelper
							.getImpactedMbomInstsRerouteILCAMbomConsumptionItems(scpedMbomCtxNew, noConsmItems);
					// Queued only when the helper finds items to reroute; otherwise the new
					// context is dropped.
					if (mcis_RerouteIL.size() > 0)
						rerouteMbom2Add.put(scpedMbomCtxNew,
								noConsmItems.combine(new GroupedCAMbomConsumptionItems(mcis_RerouteIL)));

					_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", rootMfgRefPID_In_CABasedUpdate);
					_inputMapOfUpdateMBOMRestWS.put("rootProductID", rootPrdRefPID_In_CABasedUpdate);

					matchingIsDoneForReroutedSAInSessionAlready = true;
					// Set on the new context whether or not it was queued.
					scpedMbomCtxNew.setScopeBrokenSAStatus(ScopeBrokenSAStatus.RerouteILCandsFound);
				}

				if (!matchingIsDoneForReroutedSAInSessionAlready && print_aNoMatchingMsg)
					logContext.println(String.format(
							"No consumptionItems found for the scopeReroutedMfgSA-%02d '%s'; may be due to wrong match of it with already seen scopedCtx of it!",
							reroutedMfg, refTitleWithRevi), XLogger.Level.WARN);
			}
			logContext.println("Leaving changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA()");
		} else
			logContext.println(String.format(
					"There are no scope-rerouted sub-assemblies under the parent scopeCtx [%s, %s]",
					rootScopedMbomCtxPreUpdt.getScopedMfgRef().titleWithRev(),
					rootScopedMbomCtxPreUpdt.getScopedPrdRef().titleWithRev()));
	}

	// Builds update contexts for product instances created under the root and runs one update per
	// context: the given root always, other scope-good contexts only when expandable, scope-broken
	// ones always. The first parameter receives the caller's accumulated update results and is
	// passed to the map builder.
	@SuppressWarnings("unchecked")
	private void handleNewPrdsUpdate_InCABasedUpdateMode2(Map<String, Object> inputMapOfUpdateMBOMRestWS,
			ScopedMbomCtx rootScopedMbomCtxPostUpdt,
			List<CAMbomConsumptionItem> sortedCAaddedCamcis_underRoot, Set<String> scopeGoodMfgsBOM) throws Exception {
		logContext.println("Entering handleNewPrdsUpdate_InCABasedUpdateMode2()...");

		GroupedCAMbomConsumptionItems groupedCAMbomCM2AddCIs = null;
		String rootPrdRef = rootScopedMbomCtxPostUpdt.getScopedPrdRef().pid();
		String rootMfgRef = rootScopedMbomCtxPostUpdt.getScopedMfgRef().pid();
		NewAddsUpdateHandler newAddsUpdateHandler = new NewAddsUpdateHandler(webServiceContext, rootPrdRef, rootMfgRef,
				_engCfgFilter, _mfgCfgFilter);
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContexts = newAddsUpdateHandler
				.getNewAddsUpdateContexts(webServiceContext, scopeGoodMfgsBOM, sortedCAaddedCamcis_underRoot);
		logContext.println(
				"The mbomUpdateContexts are formed for newPrdInstances from all those caMbomConsumptionItem_newItems that were added under rootScopedMbomCtx. And their update is done as below!");
		Iterator<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> iterator;

		int scpGoodSAs = 0, scpdRrtdSAs = 0, counter = 0;
		boolean updatingARerouteSA = false, treatAsARerouteSA = false, isGoodSA_toBeExpanded = true;
		String updatingRootScopdCtxMsg = "";
		String wsContext_rootMfgRef = "", wsContext_rootPrdRef = "";

		if (mbomUpdateContexts.size() > 0) {
			iterator = mbomUpdateContexts.entrySet().iterator();
			while (iterator.hasNext()) {
				counter++;
				Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> entry = iterator.next();
				ScopedMbomCtx mbomCtx_underRoot = entry.getKey();

				groupedCAMbomCM2AddCIs = entry.getValue();
				logContext.println(String.format("%02d. Doing newPrdsUpdate in CABasedUpdateMode2 for %s", counter,
						mbomCtx_underRoot.getString()));
				logContext.println(
						String.format("It has %02d caMbomConsumptionItems as below:", groupedCAMbomCM2AddCIs.size()));
				groupedCAMbomCM2AddCIs.printToLog(logContext, CALogEventType.CreateInstance);

				_rootMfgItemNewRevPID = _rootMfgItemPID = mbomCtx_underRoot.getScopedMfgRef().pid();
				_rootProductPID = mbomCtx_underRoot.getScopedPrdRef().pid();
				// Selects the log message and the expansion rule; the flag sent to the input map
				// and to runMBOMUpdate is updatingARerouteSA, which this method leaves false.
				treatAsARerouteSA = mbomCtx_underRoot.getScopeStatus() == ScopeCtxStatus.ScopeBroken;
				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
				_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", updatingARerouteSA);

				isGoodSA_toBeExpanded = false;
				wsContext_rootMfgRef = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
				wsContext_rootPrdRef = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
				// Expandability is judged on the essential and configured attributes of the
				// context's Mfg item.
				Map<String, Object> ess_cfg_attrsMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
				if (!treatAsARerouteSA) {
					if (_givenRootMfgPID.equals(_rootMfgItemPID)) {
						updatingRootScopdCtxMsg = String.format("Getting newPrds updateMap for ScopeGoodRootMfg-%02d %s",
								++scpGoodSAs, wsContext_rootMfgRef);
						isGoodSA_toBeExpanded = true;
					} else {
						// checking if the subScopedSA is expandable is based on the current given
						// declarativeCfg
						if (mfgSubScopedNodeExpandCfg.isExpandable(ess_cfg_attrsMap)) {
							updatingRootScopdCtxMsg = String.format(
									"Getting newPrds updateMap for ScopeGoodSubAssembly-%02d %s", ++scpGoodSAs,
									wsContext_rootMfgRef);
							isGoodSA_toBeExpanded = true;
						} else {
							logContext.println(String.format(
									"Ignoring newProducts update for ScopeGoodSubAssembly-%02d %s, since it is not expanded per XML configuration",
									++scpGoodSAs, wsContext_rootMfgRef));

						}
					}
				} else {
					updatingRootScopdCtxMsg = String.format(
							"Getting newPrds updateMap for ScopeReroutedSubAssembly-%02d %s", ++scpdRrtdSAs,
							wsContext_rootMfgRef);
					isGoodSA_toBeExpanded = true;
				}

				if (isGoodSA_toBeExpanded) {
					logContext.println(updatingRootScopdCtxMsg);
					try {
						CABasedUpdt2_BuildUpdateMap buildUpdateMapClss2 = new CABasedUpdt2_BuildUpdateMap(
								webServiceContext, _mfgItemUtil, _newFastenerPID);
						// Builds the map for the new additions only.
						Map<String, Object> mbomUpdateMapforNewAdds = buildUpdateMapClss2.getMbomUpdateMapforNewAdds(
								mbomCtx_underRoot, groupedCAMbomCM2AddCIs, inputMapOfUpdateMBOMRestWS);

						Map<String, Object> updateRsltMap = runMBOMUpdate(webServiceContext, mbomUpdateMapforNewAdds,
								updatingARerouteSA);
						Set<ReroutedSAInfo> rerouteInfos = (Set<ReroutedSAInfo>) updateRsltMap.get("ReroutedSAs");
						Map<String, String> createdMasterID2ParentPIDMap = (Map<String, String>) updateRsltMap
								.get("CreatedSAs");
					} catch (Exception excp) {
						// A failure is recorded for this context and the next one is processed.
						UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext,
								"PushModeUpdateErr_ExcpnInMbomUpdateForNew",
								new String[] { wsContext_rootMfgRef, wsContext_rootPrdRef }, excp);
					}

				}
			}
		}

		logContext.println("Leaving handleNewPrdsUpdate_InCABasedUpdateMode2()");
	}

	/**
	 * Orders the mbomUpdateContexts so that each context follows the context of its
	 * parent product, with the context of the given root product first.
	 * 
	 * @param mbomUpdateContextsIn scopedMbomCtx,ConsumptionItems
	 * @return List<Entry<scpCtx, consumptionItems>>
	 */
	private List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> sortMbomUpdtCntxsWithScopeBrokenSAsAtEnd(
			Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContextsIn) {

		// Works on a copy of the entry list; the result holds the same entry objects.
		List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> mbomUpdateContextsOut = new ArrayList<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>>(
				mbomUpdateContextsIn.entrySet()), finalUpdtCntxs2Process = new ArrayList<>();

		// true holds the ScopeGood contexts, false every other status.
		Map<Boolean, List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>>> partitionByStatus = mbomUpdateContextsOut
				.stream()
				.collect(Collectors.partitioningBy(e -> e.getKey().getScopeStatus() == ScopeCtxStatus.ScopeGood));

		/*
		 * For each scope-broken ctx, find the parent product among the replace items of
		 * the other contexts
		 */
		List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> scopeBrokenUpdtNoItems = partitionByStatus.get(true);
		Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> scopeGoodUpdtNttsContextsRoot = null;
		List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> scopeGoodUpdtNoItems = partitionByStatus.get(false);
		// For each context that is not ScopeGood, the scoped parent product is taken from the
		// first other context whose ReplaceInstance or ConfiguredReplace items point to this
		// context's broken product.
		for (Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> scopeGoodUpdate : scopeGoodUpdtNoItems) {
			ScopedMbomCtx scopedCtx_scopeBroken = scopeGoodUpdate.getKey();
			String scprdPrdRef = scopedCtx_scopeBroken.brokenPrdRef().pid();
			for (Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContext : mbomUpdateContextsOut) {
				ScopedMbomCtx scpdCtx_AsPerColnSP_InScpGoodUpdt = mbomUpdateContext.getKey();
				if (scpdCtx_AsPerColnSP_InScpGoodUpdt.equals(scopedCtx_scopeBroken))
					continue;
				GroupedCAMbomConsumptionItems _consmItems_AsPerColnSP_InScpGoodUpdt = mbomUpdateContext.getValue();
				// The ReplaceInstance list must not be null here, because the copy would throw;
				// the ConfiguredReplace list may be null.
				List<CAMbomConsumptionItem> mcoList = new ArrayList<CAMbomConsumptionItem>(
						_consmItems_AsPerColnSP_InScpGoodUpdt.getCAMbomConsumptionItems(CALogEventType.ReplaceInstance)),
						srItems = _consmItems_AsPerColnSP_InScpGoodUpdt
								.getCAMbomConsumptionItems(CALogEventType.ConfiguredReplace);
				if (srItems != null)
					mcoList.addAll(srItems);
				if (mcoList.stream().filter(item -> item.getPointedPrd().reference().pid().equals(scprdPrdRef))
						.findFirst().isPresent()) {
					scopedCtx_scopeBroken.setScopedParentPrdRefPID(scpdCtx_AsPerColnSP_InScpGoodUpdt.getScopedPrdRef().pid());
					break;
				}
			}
		}

		// Placement pass: contexts without a parent product go to the front, and the others are
		// placed relative to the context whose scoped product is their parent product.
		for (int i = 0; i < mbomUpdateContextsOut.size(); i++) {

			Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContext = mbomUpdateContextsOut.get(i);
			ScopedMbomCtx mbomUpdtCtx_underRoot = mbomUpdateContext.getKey();
			// The scoped parent product must be a string; an empty one means no parent.
			String para_prdPID = mbomUpdtCtx_underRoot.getScopedParentPrdRefPID(),
					pre_PrdPid = mbomUpdtCtx_underRoot.getScopedPrdRef().pid();

			// Remembers the context of the given root product; when several match, the last wins.
			if (_givenRootPrdPID.equals(pre_PrdPid))
				scopeGoodUpdtNttsContextsRoot = mbomUpdateContext;

			// Each is inserted at index 0, so several parentless contexts end up in reverse order
			// of appearance.
			if (para_prdPID.equals("")) {
				// no parent product: placed at the front
				if (!finalUpdtCntxs2Process.contains(mbomUpdateContext)) {
					finalUpdtCntxs2Process.add(0, mbomUpdateContext);
				}
				continue;
			}
			/*
			 * Place the ctx after the ctx of its parent product
			 */
			else {
				// The entry named _chi here is the parent candidate: its scoped product equals
				// this context's parent product.
				for (Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContext_chi : mbomUpdateContextsOut) {
					ScopedMbomCtx mbomUpdtCtx_underRoot_chi = mbomUpdateContext_chi.getKey();
					String pre_PrdPid_chi = mbomUpdtCtx_underRoot_chi.getScopedPrdRef().pid();

					if (mbomUpdtCtx_underRoot_chi.equals(mbomUpdtCtx_underRoot))
						continue;
					// When both parent and child are already placed but the parent sits later, the
					// child is removed and re-inserted right after the parent. Example: [C, P]
					// becomes [P], then [P, C]. The remove and add steps are order-sensitive;
					// reorder them with care.
					if (para_prdPID.equals(pre_PrdPid_chi)) {
						// Cases: neither placed, parent then child appended; only the child
						// placed, parent inserted at the child's index, just before it; only the
						// parent placed, child inserted right after it. Example: [X, C] with C's
						// parent P not yet placed gives [X, P, C].
						if (!finalUpdtCntxs2Process.contains(mbomUpdateContext_chi)
								&& !finalUpdtCntxs2Process.contains(mbomUpdateContext)) {
							finalUpdtCntxs2Process.add(mbomUpdateContext_chi);
							finalUpdtCntxs2Process.add(mbomUpdateContext);
						} else if ((!finalUpdtCntxs2Process.contains(mbomUpdateContext_chi))
								&& (finalUpdtCntxs2Process.contains(mbomUpdateContext)))
							finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext),
									mbomUpdateContext_chi);
						else if ((finalUpdtCntxs2Process.contains(mbomUpdateContext_chi))
								&& (!finalUpdtCntxs2Process.contains(mbomUpdateContext)))
							finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi) + 1,
									mbomUpdateContext);
						else if ((finalUpdtCntxs2Process.contains(mbomUpdateContext_chi))
								&& (finalUpdtCntxs2Process.contains(mbomUpdateContext))) // Remove & re-insert for
																							// bringing the latter update
																							// at former one!
								if (finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi) > finalUpdtCntxs2Process
										.indexOf(mbomUpdateContext)) {
									finalUpdtCntxs2Process.remove(mbomUpdateContext);
									finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi) + 1,
											mbomUpdateContext);
								}
						// Stops after the first parent match; a context whose parent product
						// matches no other context is not added by this pass.
						break;
					}
				}

			}
		}

		// The given root's context is moved to the front last, so it precedes even parentless
		// contexts.
		if (scopeGoodUpdtNttsContextsRoot != null) {
			finalUpdtCntxs2Process.remove(scopeGoodUpdtNttsContextsRoot);
			finalUpdtCntxs2Process.add(0, scopeGoodUpdtNttsContextsRoot);
		}
		return finalUpdtCntxs2Process;
	}

	/**
	 * Update under the given rootManufacturingItem in push mode
	 * 
	 * @param webServiceContext
	 * @param rootMfgItemPID
	 * @param reRootMfgParam
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> getPushModeMBOMUpdateMap2(WebServiceContext webServiceContext, String rootMfgItemPID,
			Map<String, Object> reRootMfgParam) throws Exception {

		// Resets the inputs from the map and reruns init before contexts are built for the nested
		// root.
		addInputDataInWSCntxtCache(webServiceContext, reRootMfgParam);
		init(webServiceContext, reRootMfgParam);
		// The parameter named rootMfgItemPID is forwarded as the change-action route argument.
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContexts = getMbomUpdateContexts(
				webServiceContext, rootMfgItemPID);
		// Returns the merged update maps of all contexts.
		return doPushModeMBOMnFastenUpdate2(mbomUpdateContexts);
	}
	
	
	/**
	 * Reroutes broken mfg items given as a map (no further navigation is needed to get the existing structure).
	 * Failing items are not thrown but encoded in the returned output to be handled by the caller.
	 *
	 * @param : Map<String, Object> brokenStructure
	 * 			Mfg Items structure that is already broken.
	 *         											Example of brokenStructure Map: 
	 *         											{	"<rootMfgItemPID>": {
	 *         														   "brokenMfgItems": 
	 *         																{"<parentPID>": [{"id":"<brokenMfgItemId>","instId":"<child instance LID>", "isFasten": false, "isRemoveMaterial": false, isMfgPart: false}]
	 *         																}
	 *         											}
	 * 
	 * @return Map<String, Object> update result map
	 * 
	 * 				This Map is composed of one "succeeded" map and one "failed" map
	 * 				
	 * 				succeeded map: {"MfgRootPID":{		
	 * 														"<brokenMfgItemId>" -> {"instancesAndReferences": [...], "reusedReferences": [...], "deletedObjects": [...], "revisedObjects": [...], "connections":[...]}
	 * 														...
	 * 														}
	 * 					  }
	 */
	public Map<String, Object> rerouteMfgItemByPullMode(WebServiceContext context, Map<String, Object> brokenStructure) throws Exception
	{
		logContext.println("Entering rerouteMfgItemByPullMode for CIM");
		
		// Set the internal common attributes of the update service depending if
		// we are in full MIL case or WebService/PPR case
		isMILWorkFlow = true;
		_mbomUpdateMode = "mbomPull";
		
		
		// check input && initialize variables
		validateUpdateMBOMInputs(context, brokenStructure);

		Map<String,Object> updateResult = new HashMap<String,Object>();
		Map<String,Object> updateObjFailedMap = new HashMap<String,Object>();
		Map<String,Object> updateObjSucceedMap = new HashMap<String,Object>();
		for(Map.Entry<String, Object> structEntry : brokenStructure.entrySet())
		{
			if (structEntry.getKey().equals("xmlLinkAuthoringConfig")) continue;

			// Get the input argument for the mbomUpdate:
			_rootMfgItemPID = structEntry.getKey();
			validateRootMfg(context);
			Map<String,Object> mfgRootEntry = (Map<String,Object>) structEntry.getValue();
			Map<String,Object> brokenMfgItems = null;
			if (mfgRootEntry.containsKey("brokenMfgItems")){
				_engCfgFilter = (String) mfgRootEntry.getOrDefault("engConfigFilter", "");
				_mfgCfgFilter = (String) mfgRootEntry.getOrDefault("mfgConfigFilter", "");
				brokenMfgItems = (Map<String,Object>) mfgRootEntry.get("brokenMfgItems");
			}
			else
			{
				// Entry value is directly the broken mfg items map
				brokenMfgItems = mfgRootEntry;
			}

			if (!ReferenceAuthUtilLWC.checkIfWritable(context, _rootMfgItemPID))
			{
				// Root mfg Item is readonly, thus none of the broken mfg items can be rerouted. 
				for(Map.Entry <String, Object> brokenMfgItem : brokenMfgItems.entrySet())
				{
					Object brokenMfgEntry = brokenMfgItem.getValue();
					Map<String,Object> bMfgItem = null;
					if (brokenMfgEntry instanceof List)
					{
						bMfgItem = (Map)((List)brokenMfgEntry).get(0);
					}
					else if (brokenMfgEntry instanceof Map<?,?>)
					{
						bMfgItem = (Map<String,Object>) brokenMfgEntry;
					}
					String bMfgId = (String) bMfgItem.get("id");
					try
					{
						String mfgTitle = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
						ExceptionUtil.ThrowWebApplicationException(context, "MBOMUpdateFail_RootMfgIsReadOnly",new String[] {mfgTitle});
					}
					catch(Exception e)
					{
						PPRMessageUtil.fillMILFailureMapWithExceptionInfo(context, e, updateObjFailedMap, bMfgId, _rootMfgItemPID);
					}	
				}
				continue;
			}
			
			// loop over broken mfg items of mfg root.
			for(Map.Entry <String, Object> brokenMfgItem : brokenMfgItems.entrySet())
			{
				String parentPID = brokenMfgItem.getKey();
				Object brokenMfgEntry = brokenMfgItem.getValue();
				if (brokenMfgEntry instanceof List)
				{
					for(Map<String,Object> bMfgEntry : (List<Map<String,Object>>) brokenMfgEntry)
					{
						rerouteMILBrokenMfgItem(context, parentPID, bMfgEntry, updateObjSucceedMap, updateObjFailedMap);
					}
				}
				else if (brokenMfgEntry instanceof Map<?,?>)
				{
					rerouteMILBrokenMfgItem(context, parentPID, (Map<String,Object>) brokenMfgEntry, updateObjSucceedMap, updateObjFailedMap);
				}
				
			}
		}
		
		updateResult.put("succeeded", updateObjSucceedMap);
		updateResult.put("failed", updateObjFailedMap);
		return updateResult;
	}
	
	private void rerouteMILBrokenMfgItem(WebServiceContext context, String parentPID, Map<String,Object> brokenMfgEntry, Map<String,Object> updateObjSucceedMap, Map<String,Object> updateObjFailedMap)
	{
		String bMfgId = (String) brokenMfgEntry.get("id");
		try
		{
			// Clean results objects containers for any broken item:
			((List)mbomUpdateResult.get("instancesAndReferences")).clear();
			((List)mbomUpdateResult.get("reusedReferences")).clear();
			((List)mbomUpdateResult.get("revisedObjects")).clear();
			((List)mbomUpdateResult.get("deletedObjects")).clear();
			((List)mbomUpdateResult.get("connections")).clear();
			
			
			String status = JavaUtils.getFromMap("status", brokenMfgEntry).map(s-> {return (String)s;}).orElse("");
			if (status.startsWith("MadeFrom_UseCase_Att"))
			{
				doMadeFromUsecaseUpdate(context, brokenMfgEntry, status);
			}
			else
			{
				// Create the brokenMfgItems structure: mandatory keys
				Map<String,Object> bMfgItemMap = new HashMap<>();
				bMfgItemMap.putAll(brokenMfgEntry);
				if (! bMfgItemMap.containsKey("isFasten"))
				{
					bMfgItemMap.put("isFasten", false);
				}
				if (! bMfgItemMap.containsKey("isRemoveMaterial"))
				{
					bMfgItemMap.put("isRemoveMaterial", false);
				}
				if (! bMfgItemMap.containsKey("isMfgPart"))
				{
					bMfgItemMap.put("isMfgPart", false);
				}
				List<Map<String,Object>> brokenMfgs = new ArrayList<>();
				brokenMfgs.add(bMfgItemMap);
				Map<String,Object> brokenStruct = new HashMap<>();
				brokenStruct.put(parentPID, brokenMfgs);
				
				// Launch the update action for this broken mfg item;
				Map<String,Object> updateReport = doMBOMUpdate(context, _rootProductPID,_rootMfgItemNewRevPID, brokenStruct);
				Set<String> reroutedSAs = (Set<String>) updateReport.get("ReroutedSAs"); 
				Map<Object, String> createdSAs = (Map<Object,String>) updateReport.get("CreatedSAs");
			}

			// Add processed broken Mfg Item output into its parent root entry
			Map<String,Object> mbomUpdateItemResult = new HashMap<>();
			List<Map<String,Object>> instsnRefs = new ArrayList<>();
			List<Map<String,Object>> deletedObjects = new ArrayList<>();
			List<Map<String,Object>> revisedObjects = new ArrayList<>();
			List<Map<String,Object>> connections = new ArrayList<>();
			List<Map<String,Object>> reusedRefs = new ArrayList<>();
			instsnRefs.addAll((List<Map<String,Object>>) mbomUpdateResult.get("instancesAndReferences"));
			deletedObjects.addAll((List<Map<String,Object>>)mbomUpdateResult.get("deletedObjects"));
			revisedObjects.addAll((List<Map<String,Object>>)mbomUpdateResult.get("revisedObjects"));
			connections.addAll((List<Map<String,Object>>)mbomUpdateResult.get("connections"));
			reusedRefs.addAll((List<Map<String,Object>>)mbomUpdateResult.get("reusedReferences"));
			mbomUpdateItemResult.put("instancesAndReferences", instsnRefs);
			mbomUpdateItemResult.put("deletedObjects", deletedObjects);
			mbomUpdateItemResult.put("revisedObjects", revisedObjects);
			mbomUpdateItemResult.put("connections", connections);
			mbomUpdateItemResult.put("reusedReferences", reusedRefs);

			Map<String,Object> rootMfgOutput = null;
			if (updateObjSucceedMap.containsKey(_rootMfgItemPID))
			{
				rootMfgOutput = (Map<String,Object>)updateObjSucceedMap.get(_rootMfgItemPID);
			}
			else
			{
				rootMfgOutput= new HashMap<String,Object>();
				updateObjSucceedMap.put(_rootMfgItemPID, rootMfgOutput);
			}
			rootMfgOutput.put(bMfgId, mbomUpdateItemResult);	
		}
		catch(Exception e)
		{
			PPRMessageUtil.fillMILFailureMapWithExceptionInfo(context, e, updateObjFailedMap, bMfgId, _rootMfgItemPID);
		}
	}
	
	protected void doMadeFromUsecaseUpdate(WebServiceContext context, Map<String, Object> brokenMfgEntry, String status) throws Exception 
	{
		logContext.println("\n=============  Made From Uscase Update to be done for "+brokenMfgEntry);
		String _mfgNature= (String) brokenMfgEntry.get("MbomUpdateAction");
		String _madeFromInstPID = (String) brokenMfgEntry.get("instancePID");
		switch (status)
		{
		case "MadeFrom_UseCase_Att_Add":
			Map<String, Object> attrsToSet_map = new HashMap<>();
			if (_mfgNature.equals(IMBOMExtensionMngt.UseCase.ManufacturingMadeFrom.toString()))
			{
				attrsToSet_map.put("V_UseCase", IMBOMExtensionMngt.UseCase.ManufacturingMadeFrom);
			}
			else if (_mfgNature.equals(IMBOMExtensionMngt.UseCase.ManufacturingAssembly.toString()))
			{
				attrsToSet_map.put("V_UseCase", IMBOMExtensionMngt.UseCase.ManufacturingAssembly);
			}
			if (attrsToSet_map.containsKey("V_UseCase"))
			{
				ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(context, _madeFromInstPID, attrsToSet_map);
			}
			break;
		case "MadeFrom_UseCase_Att_Remove":
			String modExtStr = "mod connection $1 remove interface $2";
			MqlUtil.mqlCommand(context.getContext(), modExtStr, new String[] {_madeFromInstPID, "DELFmiUseCaseExt"});
		default:
			break;
		}
		List preFetchedItems = new ArrayList<>();
		preFetchedItems.add(NavBusUtil.getNavBusConnectionFromPID(context, _madeFromInstPID));
		List<Map<String,Object>> attributes = new ArrayList<>();
		attributes.addAll(AttributesUtilLWC.getAttributesByINavBus_bulk(context, preFetchedItems, null));
		mbomUpdateResult.put("instancesAndReferences", attributes );
	}

	
	private String getWritableRevision(WebServiceContext context, String mfgItemPID,boolean isOnlyWritableRevisions) throws Exception{

		if(_cacheOfRevisedMfgItems.containsKey(mfgItemPID))
			return _cacheOfRevisedMfgItems.get(mfgItemPID);
		Map<String, Object> updateMapResult = this.mbomUpdateResult;
		if (_doingFastenUpdate) updateMapResult = _fastenUpdateResult;
		String returnedRevision = mfgItemPID;
		MfgItemConstants.ReviseAllowedStatus reviseAutorized = _mfgItemCAUtil.isReviseAllowed(mfgItemPID,_reviseBehvrChecks,_mfgItemNCACntrlInfoMap);
		if (isOnlyWritableRevisions)
		{
			if ( reviseAutorized == MfgItemConstants.ReviseAllowedStatus.OK_AllowedToRevise)
			{
				returnedRevision = _mfgItemUtil.getWritableRevision(context, mfgItemPID,updateMapResult,_mfgItemNCACntrlInfoMap);
			}
		}
		else
		{
			if ((reviseAutorized == MfgItemConstants.ReviseAllowedStatus.OK_AllowedToRevise)
					|| reviseAutorized == MfgItemConstants.ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState
					|| reviseAutorized == MfgItemConstants.ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState)
			{
				returnedRevision = _mfgItemUtil.reviseMfgItemNItsResultingPrd(context, mfgItemPID,updateMapResult,_mfgItemNCACntrlInfoMap);
			}
		}
		// Fill the _revisedMfgItemsChildrenInfo Map with the PIDs and LIDs of children Instances
		// of the new revision, when the item was actually revised.
		if(!returnedRevision.equals(mfgItemPID))
		{
			List revMfgChildren = InstanceNavUtilLWC.getChildInstNavBusList(context, returnedRevision, 1, this._mfgCfgFilter, false);
			List<String> revMfgChildrenPIDs = NavBusUtil.getPIDsFromListOfNavBus(revMfgChildren);
			List<String> revMfgChildrenLIDs = AttributesUtilLWC.getInstLIDs(context, revMfgChildrenPIDs);

			Map<String, Object> revChildrenInfo = new HashMap<String, Object>();
			revChildrenInfo.put("childInstPIDs", revMfgChildrenPIDs);
			revChildrenInfo.put("childInstLIDs", revMfgChildrenLIDs);
			this._revisedMfgItemsChildrenInfo.put(returnedRevision, revChildrenInfo);
		}
		_cacheOfRevisedMfgItems.put(mfgItemPID, returnedRevision);
		return returnedRevision;
	}
	
	
	private String getInstPIDByRevisingParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String pathPIDs,Map<String,Object> instRefMap) throws Exception
	{
		String returnedInstPID = null;
		if ( _bIsUpdatingAScopeReroutedSA)
		{
			if (pathPIDs.contains(",") )
			{
				returnedInstPID = getInstPIDByRevisingNonScopedParents( context,  instToMovePID,  instToMoveLID, pathPIDs, instRefMap);
			}
			else
			{
				returnedInstPID = instToMovePID;
			}
		}
		else
		{
			returnedInstPID = getInstPIDByRevisingReadOnlyParents( context,  instToMovePID, instToMoveLID,  pathPIDs, instRefMap);
		}
		
		return returnedInstPID;
	}


	@SuppressWarnings("unchecked")
	private String getInstPIDByRevisingNonScopedParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String pathPIDs,Map<String,Object> instRefMap) throws Exception
	{
		logContext.println("Entering getInstPIDByRevisingNonScopedParents");

		if (! pathPIDs.contains(",") )
		{
			// no need to contnue along the path as path has one node (no need for parent reporting revision).
			// instToMovePID is the instPID to replace the reference by
			return instToMovePID;
		}
		String[] mfgItemPIDs = pathPIDs.split(",");
		int indexOfMfgPIDToBeRevised = mfgItemPIDs.length - 1;
		
		if(_cacheAggByPathsNRevisedParents.containsKey(pathPIDs))
		{
			String mfgPIDRevision = _cacheAggByPathsNRevisedParents.get(pathPIDs);
			// The mfgPID to move under its parent revision exists already in the map, get its value that is its revision PID  
			String mbomInstToMoveLID = instToMoveLID; // LID is already known from the structure
			return getInstPIDUnderNewRev(mfgPIDRevision, instToMovePID, mbomInstToMoveLID);
		}

		Map<String, String> revisedparents = new LinkedHashMap<String, String>();
		String instPIDToMove = recursiveGetInstPIDByRevisingParents(context, instToMovePID, instToMoveLID, mfgItemPIDs, indexOfMfgPIDToBeRevised, false,revisedparents);
		String navigatedMfgPID =  mfgItemPIDs[indexOfMfgPIDToBeRevised];
		_cacheAggByPathsNRevisedParents.put(pathPIDs ,_cacheOfRevisedMfgItems.get(navigatedMfgPID));
		if (instRefMap != null && revisedparents.size()>0)
		{
			mfgItemUpdateReportHelper.addRevisedParentsInfo(instRefMap, revisedparents);
		}
		return instPIDToMove;
	}

	/**
	 * Revises each read-only parent from the Root Mfg Item down to the parent of
	 * the mfgItem and returns the instance PID to use under the revised parent.
	 *
	 * @param context
	 * @param instToMovePID instance pid of the inst to move
	 * @param instToMoveLID instance lid of the inst to move
	 * @param pathPIDs comma separated global path of the mfgItem to be revised
	 * @param instRefMap map where the revised parents report information will be
	 *          maintained (may be null)
	 * @return instance PID to use
	 * @throws Exception
	 */

	@SuppressWarnings("unchecked")
	private String getInstPIDByRevisingReadOnlyParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String pathPIDs,Map<String,Object> instRefMap) throws Exception
	{
		String[] mfgItemPIDs = pathPIDs.split(",");
		if (mfgItemPIDs.length <= 1)
		{
			// no need to contnue along the path as path has one node (no need for parent reporting revison).
			if (!_rootMfgItemPID.equals(mfgItemPIDs[0])) 
				return getInstPIDUnderNewRev(_cacheOfRevisedMfgItems.getOrDefault(mfgItemPIDs[0], mfgItemPIDs[0]), instToMovePID, instToMoveLID);
			// instToMovePID is the instPID to replace the reference by
			return instToMovePID;
		}
		
		int indexOfMfgPIDToBeRevised = mfgItemPIDs.length - 1;
		String navigatedMfgPID =  mfgItemPIDs[indexOfMfgPIDToBeRevised];
		
		if(_cacheAggByPathsNRevisedParents.containsKey(pathPIDs))
		{
			String mfgPIDRevision = _cacheAggByPathsNRevisedParents.get(pathPIDs); 
			if (navigatedMfgPID.equals(mfgPIDRevision))
				return instToMovePID;
			
			// The mfgPID to move under its parent revision exists already in the map, get its value that is its revision PID  
			String mbomInstToMoveLID = instToMoveLID; // LID is already known from the structure
			return getInstPIDUnderNewRev(mfgPIDRevision, instToMovePID, mbomInstToMoveLID);
		}	
		
		Map<String,String> revisedparents = new LinkedHashMap<String,String>();
		String instPIDToMove = recursiveGetInstPIDByRevisingParents( context,  instToMovePID, instToMoveLID,  mfgItemPIDs,  indexOfMfgPIDToBeRevised, true, revisedparents);
		_cacheAggByPathsNRevisedParents.put(pathPIDs ,_cacheOfRevisedMfgItems.get(navigatedMfgPID));
		if (instRefMap != null && revisedparents.size()>0)
		{
			mfgItemUpdateReportHelper.addRevisedParentsInfo(instRefMap, revisedparents);
		}
		return instPIDToMove;
	}


	private String recursiveGetInstPIDByRevisingParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String[] mfgItemPIDs,int indexOfMfgPID, boolean onlyWritableReleases, Map<String,String>revisedparents) throws Exception
	
	{
		// The path element before the mfg item holds its parent instance as "PID/LID"
		String[] parentMfgInfo = mfgItemPIDs[indexOfMfgPID - 1].split("/");
		String instParentRevPID = parentMfgInfo[0];
		String instParentRevLID = parentMfgInfo[1];
		String navigatedMfgPID =  mfgItemPIDs[indexOfMfgPID];
		String writableRevision = getWritableRevision(context, navigatedMfgPID,onlyWritableReleases);
		if(navigatedMfgPID.equals(writableRevision))
			return instToMovePID;
		
		
		int parentIndex = indexOfMfgPID - 2;
		String parentmfgPID = mfgItemPIDs[parentIndex];
		String parentWritableMfgPID = "";
		if(parentIndex == 0)
			parentWritableMfgPID = getWritableRevision( context, parentmfgPID,true);
		else
			parentWritableMfgPID = getWritableRevision( context, parentmfgPID,onlyWritableReleases);
		
		String parentInstanceID = "";
		String forcedCfg = "";
		if(parentmfgPID.equals(parentWritableMfgPID)) {
			parentInstanceID = instParentRevPID;
			if ( (parentIndex == 0) && !_rootMfgItemPID.equals(parentmfgPID))
			{
				// We have parentmfgPID not a loaded struct, we need to revise parentmfgPID instance living in this struct.
				parentInstanceID = getInstPIDUnderNewRev(parentWritableMfgPID, instParentRevPID, instParentRevLID);
				addAttsToInstNRefMap(context, parentInstanceID);
			
			}
		}
		else {
			String pathPIDs = mfgItemPIDs[0] ;
			for(int i = 1 ; i <= parentIndex; i++)
				pathPIDs += ","+mfgItemPIDs[i] ;
			if(_cacheAggByPathsNRevisedParents.containsKey(pathPIDs))
			{
				String mfgItemPID = _cacheAggByPathsNRevisedParents.get(pathPIDs);
				// The mfgPID to move under its parent revision exists already in the map, get its value that is its revision PID 
				parentInstanceID = getInstPIDUnderNewRev(mfgItemPID, instParentRevPID, instParentRevLID);
			}
			else
			{
				parentInstanceID = recursiveGetInstPIDByRevisingParents(context, instParentRevPID, instParentRevLID, mfgItemPIDs, parentIndex, onlyWritableReleases,revisedparents);
			
				pathPIDs = mfgItemPIDs[0];
				for(int i = 1 ; i <= parentIndex; i++)
					 pathPIDs += "," + mfgItemPIDs[i];
				_cacheAggByPathsNRevisedParents.put(pathPIDs, _cacheOfRevisedMfgItems.get(parentmfgPID));
			}
			
		}
		Map<String, Object> updateMapResult = this.mbomUpdateResult;
		if (_doingFastenUpdate) updateMapResult = _fastenUpdateResult;
		String instIDToLinkRef = CommonUtils.replaceReferenceForInstance( context, parentInstanceID, writableRevision, isUpdateWithEffectivity, updateMapResult);
		String instPIDToMove = getInstPIDUnderNewRev(writableRevision, instToMovePID, instToMoveLID);
		revisedparents.put(instParentRevPID, instIDToLinkRef);
		return instPIDToMove;
	}


	private String getInstPIDUnderNewRev(String newRev, String instToMovePID, String instToMoveLID) {
		String instPID = instToMovePID;
		if (_revisedMfgItemsChildrenInfo.containsKey(newRev)) {
			Map<String, Object> revChildrenInfo = (Map<String, Object>) _revisedMfgItemsChildrenInfo.get(newRev);
			@SuppressWarnings("unchecked")
			List<String> newChildrenLIDs = (List<String>) revChildrenInfo.get("childInstLIDs");
			@SuppressWarnings("unchecked")
			List<String> newChildrenPIDs = (List<String>) revChildrenInfo.get("childInstPIDs");
			int lidIndex = newChildrenLIDs.indexOf(instToMoveLID);
			instPID = newChildrenPIDs.get(lidIndex);
		}
		return instPID;
	}
    /**
     * Do update of the mbom structure.
     * Deleted objects, connections and revised objects are collected in mbomUpdateResult;
     * new product occurrences are created in bulk at the end.
     * @param context
     * @param productPID
     * @param mfgItemPID
     * @param mbomUpdateMap
     * @return String_Obj_Map containing the rerouted ("ReroutedSAs") and created ("CreatedSAs") SA infos
     * @throws Exception
     */
    Map<String, Object> doMBOMUpdate(WebServiceContext context, String productPID, String mfgItemPID, Map<String, Object> mbomUpdateMap) throws Exception {

    	Map<String, Object> result = new HashMap<String, Object>();
    	Set<ReroutedSAInfo> reroutedSAInfos = new HashSet<ReroutedSAInfo>();
    	Map<String, String> createdSAInfos = new HashMap<String, String>();

    	result.put("ReroutedSAs", reroutedSAInfos);
    	result.put("CreatedSAs", createdSAInfos);

    	logContext.println("\n============= MBOM Update to be done for " + mbomUpdateMap.keySet().size() + " objects =============");

    	logContext.printMapOnDebugLevelWithValue("mbomUpdateMap", mbomUpdateMap);

    	_mfgItemNCACntrlInfoMap = _mfgItemCAUtil.populateChangeControlInfo(mbomUpdateMap, _doingFastenUpdate);

    	List<String> instancesAndReferences = (List<String>) mbomUpdateResult.get("instancesAndReferences");
    	List<String> reusedReferences = (List<String>) mbomUpdateResult.get("reusedReferences");
    	List<Object> connections = (List<Object>) mbomUpdateResult.get("connections");
    	List<String> deletedObjects = (List<String>) mbomUpdateResult.get("deletedObjects");

    	List<String> revisedObjects = (List<String>) mbomUpdateResult.get("revisedObjects");

    	Iterator<String> iter = mbomUpdateMap.keySet().iterator();

    	int count = 0;

    	List<String> newProductOccs = new ArrayList<String>();
    	List<String> reroutedImplemetLinks = new ArrayList<String>();
    	long time_start = 0;
    	long time_end = 0;

    	List<String> unconnectedInstances = new ArrayList<String>();

    	time_start = System.nanoTime();
    	while (iter.hasNext()) {
    		count++;
    		ReviseAllowedStatus reviseCheckStatus = null;
    		String caActivityOrPathPID = "";
    		Object mbomItemMapGeneric = null;
    		String action = "";
    		String dbgPrefix = "";
    		String dbgSuffix = "";
    		String mbomInstPID = "";
    		String mbomInstTitle = "";

    		String key = iter.next();
    		String keyAsBOTitle = "";

    		// Synch instance and prod occ; OR
    		// Prod Occ
    		if (key.contains("MfgInst")) {
    			String keyAsObjPID = key.replace("MfgInst", "");
    			keyAsBOTitle = _customCache.getInstTitleWithRefTitleNRev(keyAsObjPID);
    		} else {
    			keyAsBOTitle = _customCache.getInstTitleWithRefTitleNRev(key);
    		}

    		List<Map<String, Object>> mbomItemMapList = null;

    		mbomItemMapGeneric = mbomUpdateMap.get(key);

    		if (mbomItemMapGeneric instanceof List) {
    			mbomItemMapList = (List<Map<String, Object>>) mbomItemMapGeneric;
    		} else if (mbomItemMapGeneric instanceof Map) {
    			Map<String, Object> mapItem = (Map<String, Object>) mbomItemMapGeneric;
    			mbomItemMapList = new ArrayList<Map<String, Object>>();
    			mbomItemMapList.add(mapItem);

    		}

    		for (int i = 0; i < mbomItemMapList.size(); i++) {
    			boolean performRerouteWithPrerequisites = true;
    			ReportStatus updateReport_Status = ReportStatus.Undefined;
    			String updateReport_ErrorMsg = null;
    			String updateReport_WarningMsg = null;
    			Exception updateException = null;

    			Map<String, Object> itemReportInfo = null;
    			String updatedInstancePID = null;

    			UpdateAction updateAction = UpdateAction.Unknown;
    			try {
    				boolean isFastenOfImplementLink = false;
    				boolean isRemovePartOrMatOfImplementLnkDuringMfgCreation = false;
    				boolean isReferenceTypeOfMfgPartInstance = false;

    				Map<String, Object> mbomItemMap = mbomItemMapList.get(i);

    				dbgPrefix = "";
    				dbgSuffix = "";
    				isFastenOfImplementLink = false;
    				isRemovePartOrMatOfImplementLnkDuringMfgCreation = false;
    				isReferenceTypeOfMfgPartInstance = false;

    				caActivityOrPathPID = (String) mbomItemMap.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
    				action = (String) mbomItemMap.get("MbomUpdateAction");

    				UpdateAction actionType = null;
    				try {
    					actionType = UpdateAction.valueOf(action);
    				} catch (Exception ex) {
    					throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_InvalidMbomUpdateAction1", new String[] { action }));
    				}

    				switch (actionType) {

//                  Synchro action
    				case Create:
    				case ReconnectSL:

    					dbgPrefix = "===> Doing MBOM Update for [Prd]-" + String.format("%1$03d", count) + " (Action-" + String.format("%1$-7s", action) + "): [" + key + "]";
    					dbgSuffix = String.format("===> Processing MBOM Action '%1$-7s' for [Prd]-%2$03d  : [%3$s]", action, count, keyAsBOTitle);

    					updateAction = actionType;

    					// processing of Creation is happening in bulk at last
    					break;

//                  Update Action: Instance PID, product occurence path
    				case Delete:
    				case Reroute:
    				case RerouteIL:
    				case EvolveInstance:
    				case ReconnectSLnIL:
    				case ReplaceByNewBranch:
    				case ReplaceByExisting:
    				case ReplaceByNewRev:
    				case ReplaceByNew:
    				case BLIgnore:
//                    instances
    					mbomInstPID = (String) mbomItemMap.get("instancePID");
    					mbomInstTitle = _customCache.getInstTitleWithRefTitleNRev(mbomInstPID);

    					dbgPrefix = "===> Doing MBOM Update for [Mfg, Prd]-" + String.format("%1$03d", count) + " (Action-" + String.format("%1$-7s", action) + "): [" + mbomInstPID + "; " + key + "]";
    					dbgSuffix = String.format("===> Processing MBOM Action '%1$-16s' for [Mfg, Prd]-%2$03d: [%3$s, %4$s]", action, count, mbomInstTitle, keyAsBOTitle);

    					if (mbomItemMap.containsKey("isFasten")) {
    						isFastenOfImplementLink = (Boolean) mbomItemMap.get("isFasten");
    					}
    					if (mbomItemMap.containsKey("isRemoveMaterial")) {
    						isRemovePartOrMatOfImplementLnkDuringMfgCreation = (Boolean) mbomItemMap.get("isRemoveMaterial");
    					}
    					if (mbomItemMap.containsKey("isMfgPart")) {
    						isReferenceTypeOfMfgPartInstance = (Boolean) mbomItemMap.get("isMfgPart");
    					}

    					updateAction = actionType;
    					break;

    				default:

    					updateAction = UpdateAction.Unknown;
    					break;
    				}

    				logContext.println("\n " + dbgPrefix);
    				logContext.println(dbgPrefix);
    				logContext.println(dbgSuffix);
    				logContext.printMapOnDebugLevelWithValue("mbomItemMap-" + String.format("%1$02d", count) + " (" + key + ")", mbomItemMap);

    				if (isFastenOfImplementLink) {
    					logContext.println("     Ignoring since this is a Fasten!");
    					continue;
    				} else if (isRemovePartOrMatOfImplementLnkDuringMfgCreation) {
    					logContext.println("     Ignoring since this is a RemMat!");
    					continue;
    				}

    				itemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils.generateKeyFromStringArgs(mbomInstPID, caActivityOrPathPID));
    				if (itemReportInfo == null) {
    					itemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils.generateKeyFromStringArgs(mbomInstPID, ""));

    				}

    				String updateReportInfoMsgKey = null;

    				if (previousRun_caAllEventIDs.contains(caActivityOrPathPID)) {
    					updateReportInfoMsgKey = "ObjectProcessedInPreviousRunMsg";
    				} else if (previousRun_caUserProcessedIDs.contains(caActivityOrPathPID)) {
    					updateReportInfoMsgKey = "ObjectProcessedByUserMsg";
    				}

    				if (UIUtil.isNotNullAndNotEmpty(updateReportInfoMsgKey)) {
    					if (itemReportInfo != null) {
    						updateAction = UpdateAction.Ignore;
    						updateReport_Status = ReportStatus.Success;
    						mfgItemUpdateReportHelper.reportWarning(itemReportInfo, updateReportInfoMsgKey, null);
    					}
    					continue;
    				}

    				if (mbomItemMap.containsKey("BLOpennessFailed")) {
    					updateReport_Status = ReportStatus.Failed;
    					continue;
    				}

    				if (UpdateAction.BLIgnore.toString().equals(action)) {
    					updateAction = UpdateAction.Ignore;
    					updateReport_Status = ReportStatus.Success;
    					mfgItemUpdateReportHelper.reportWarning(itemReportInfo, "ObjectIgnoredAsAskedByBL", null);
    					continue;
    				}

    				// creation is done in bulk at the end
    				if (UpdateAction.Create.toString().equals(action)) {
    					newProductOccs.add(key);
    					mfgItemsUpdateReportInfo.remove(key);

    					if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    						currentRun_caNewEventIDs.add(caActivityOrPathPID);
    					}
    				} else {


    					if (!_isCreationOnly) {
    						String aggByPathObj = (String) mbomItemMap.get("aggregatedByPath");
    						String mbomInstLID = (String) mbomItemMap.get("instanceLID");
    						String mfgRefPID = (String) mbomItemMap.get("referecePID");
    						String mfgItemType = UIUtil.isNotNullAndNotEmpty(mfgRefPID) ? _customCache.getAttributeValue(mfgRefPID, "type"): "";
    						String prodPID = (String) mbomItemMap.get("candidateProduct");

    						boolean isParentMfgAssembly = false;

    						if (mbomItemMap.containsKey("isAssembly")) {
    							isParentMfgAssembly = (Boolean) mbomItemMap.get("isAssembly");
    						}

    						List<String> scopesMfgItemList = (List<String>) mbomItemMap.get("candidateScopedMfgItem");
    						List<String> pathsList = (List<String>) mbomItemMap.get("candidatePaths");
    						List<String> occRefPathsList = (List<String>) mbomItemMap.get("candidateOccRefPaths");


    						String typeofScope = JavaUtils.getFromMap("typeOfScope", mbomItemMap).map(s->(String)s).orElse("FullScope");

    						boolean createSLforSA = mbomItemMap.containsKey("fromRWU") ? (boolean) mbomItemMap.get("fromRWU") : false;

    						if (scopesMfgItemList != null && scopesMfgItemList.size() > 1 && (!isMILWorkFlow || actionType == UpdateAction.ReplaceByExisting)) {
    							mfgRefPID = handleAmbiguityOfMultiScpdMfgs(context,scopesMfgItemList, prodPID, mbomInstTitle, itemReportInfo);
    							mbomItemMap.put("referecePID", mfgRefPID);
    						}

    						if (pathsList != null && pathsList.size() > 1) {

    							StringJoiner sj = new StringJoiner(",");
    							for (String pathToParent : pathsList) {
    								String parentMfgItemInstTitle = _customCache.getInstTitleWithRefTitleNRev(pathToParent);
    								sj.add(parentMfgItemInstTitle);
    							}

    							throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_MultipleCandProducts",new String[] { sj.toString(), mbomInstTitle }));
    						}

    						updatedInstancePID = mbomInstPID;

    						boolean isParentRefConfiguredWithEvolCriteria = false;

    						if (actionType != UpdateAction.ReconnectSL && !isReplaceWorkFlow) {

    							if (aggByPathObj != null) {

    								String parentRefPID = CommonUtils.getParentRefPIDFromAggByPath(aggByPathObj, 1);
    								isParentRefConfiguredWithEvolCriteria = _customCache.isConfiguredWithEvolCriteria(parentRefPID);

    								if (isParentRefConfiguredWithEvolCriteria && !this.isUpdateWithEffectivity) {
    									String parentRefPIDWithRev = _customCache.getRefTitleWithRevision(parentRefPID);
    									throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_ParentCnfgdWithEvolNUpdateWithoutEff", new String[] { keyAsBOTitle, mbomInstTitle,
    											parentRefPIDWithRev }));
    								}

    								UpdateAllowedStatus parentUpdateAllowedStatus = _mfgItemCAUtil.isUpdateAllowed(parentRefPID, true, _mfgItemNCACntrlInfoMap);

    								if (UpdateAllowedStatus.OK_Allowed == parentUpdateAllowedStatus) {
    									updatedInstancePID = getInstPIDByRevisingParents(context, mbomInstPID, mbomInstLID, aggByPathObj, itemReportInfo);

    									if(_cacheOfRevisedMfgItems.containsKey(parentRefPID)) {
    										parentRefPID = _cacheOfRevisedMfgItems.get(parentRefPID);
    									}
    								} else {

    									throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"Exception should have been thrown from isUpdateAllowed()"));
    								}
    							}
    						}

    						boolean isParentMfgProductInstance = ((isParentMfgAssembly) && !isReferenceTypeOfMfgPartInstance) ? true : false;

    						if (_cacheOfRevisedMfgItems.containsKey(mfgRefPID) && actionType.equals(UpdateAction.ReplaceByNewRev)) {
    							String newMfgPIDFromRWU = _cacheOfRevisedMfgItems.get(mfgRefPID);

    							if (UIUtil.isNotNullAndNotEmpty(newMfgPIDFromRWU)) {
    								if (isMILWorkFlow) {
    									List<String> tempRevisedObjList = (List<String>) _revisedObjsListOfMapCache.get(mfgRefPID);
    									revisedObjects.addAll(tempRevisedObjList);
    								}

    								mfgRefPID = newMfgPIDFromRWU;
    								actionType = UpdateAction.ReplaceByExisting;

    							}

    						} else if (_cacheOfNewMfgItemsWithType.containsKey(mfgRefPID+mfgItemType) && actionType.equals(UpdateAction.ReplaceByNew)) {

    							String newMfgItemCreated = _cacheOfNewMfgItemsWithType.get(mfgRefPID+mfgItemType);
    							if (UIUtil.isNotNullAndNotEmpty(newMfgItemCreated)) {
    								mfgRefPID = newMfgItemCreated;
    								actionType = UpdateAction.ReplaceByExisting;
    							}

    						} else if (_cacheOfNewBranchMfgItems.containsKey(mfgRefPID) && actionType.equals(UpdateAction.ReplaceByNewBranch)) {

    							String newMfgItemCreated = _cacheOfNewBranchMfgItems.get(mfgRefPID);
    							if (UIUtil.isNotNullAndNotEmpty(newMfgItemCreated)) {
    								mfgRefPID = newMfgItemCreated;
    								actionType = UpdateAction.ReplaceByExisting;
    							}

    						}

    						Map<String, String> mfgLeafRefForRerootSL = new HashMap<String, String>();
    						Map<String, String> mfgNonLeafRefForRerootSL = new HashMap<String, String>();

    						switch (actionType) {
    						case ReplaceByExisting:

    							String candMfgRefPID = mfgRefPID;

    							if (isMILWorkFlow && scopesMfgItemList != null && scopesMfgItemList.size() == 1) {
    								candMfgRefPID = scopesMfgItemList.get(0);
    							}

    							if (UIUtil.isNotNullAndNotEmpty(candMfgRefPID)) {

    								addAttsToInstNRefMap(context, candMfgRefPID);

    								updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, candMfgRefPID, prodPID, caActivityOrPathPID);

    								ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, candMfgRefPID, candMfgRefPID, prodPID);
    								if (null != reroutedSAInfo) {
    									reroutedSAInfos.add(reroutedSAInfo);
    								}
    								if (scopesMfgItemList != null && scopesMfgItemList.size() == 0 && UIUtil.isNotNullAndNotEmpty(prodPID)) {

    									if (isMfgLeafType(context, candMfgRefPID)) {
    										mfgLeafRefForRerootSL.put(candMfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(candMfgRefPID, prodPID);
    									}

    								} else if (UIUtil.isNotNullAndNotEmpty(prodPID)) {

    									HashMap<String, Object> slMap = new HashMap<String, Object>();
    									RelationAuthUtilLWC.getConnectionAttributesForScopeLink(context,candMfgRefPID, prodPID, slMap);

    									connections.add(slMap);

    									mfgItemUpdateReportHelper.addSLInfo(itemReportInfo, candMfgRefPID, prodPID);

    								} else {
    									unconnectedInstances.add(updatedInstancePID);
    								}
    							}
    							break;

    						case Delete:

    							CommonUtils.deleteInstance(context,updatedInstancePID);

    							if (!this.isUpdateWithEffectivity) {
    								deletedObjects.add(updatedInstancePID);
    							}

    							_cacheOfDeletedMbomInstances.put(mbomInstPID, updatedInstancePID);
    							if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    								currentRun_caDeletedEventIDs.add(caActivityOrPathPID);
    							}
    							break;

    						case ReplaceByNew:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								if (mbomItemMap.containsKey("newMfgItemType")) {
    									String newMfgCust = (String) mbomItemMap.get("newMfgItemType");
    									mfgItemType = UIUtil.isNotNullAndNotEmpty(newMfgCust) ? newMfgCust : mfgItemType;
    								}

    								String childRefPID = createNewMfgItem(context, mfgRefPID, mfgItemType, prodPID);
    								updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, childRefPID, prodPID, caActivityOrPathPID);

    								ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, mfgRefPID, childRefPID, prodPID);
    								if (null != reroutedSAInfo) {
    									reroutedSAInfos.add(reroutedSAInfo);
    								}
    								if (isMfgLeafType(context, childRefPID)) {
    									mfgLeafRefForRerootSL.put(childRefPID, prodPID);
    								} else {
    									_mfgItemUtil.deleteImplementLink(updatedInstancePID, key, mbomUpdateResult);
    									mfgNonLeafRefForRerootSL.put(childRefPID, prodPID);
    								}

    							}

    							break;

    						case ReplaceByNewBranch:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								String newBranchMfgItem = createNewBranch(context,mfgRefPID);

    								updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, newBranchMfgItem, prodPID, caActivityOrPathPID);

    								if (mbomItemMap.containsKey("children")) {

    									_cacheOfNewBranchMfgItems.put(newBranchMfgItem, newBranchMfgItem);
    									processScopeBrokenSA_ReplacedByRevOrBranch(context,mbomItemMap, key, updatedInstancePID, newBranchMfgItem);

    									performRerouteWithPrerequisites = false;

    								} else {

    									if (isMfgLeafType(context, newBranchMfgItem)) {
    										mfgLeafRefForRerootSL.put(newBranchMfgItem, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(newBranchMfgItem, prodPID);
    									}

    									// skipped in pull mode
    									if (!"mbomPull".equalsIgnoreCase(_mbomUpdateMode)) {
    										ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, mfgRefPID, newBranchMfgItem, prodPID);
    										if (null != reroutedSAInfo) {
    											reroutedSAInfos.add(reroutedSAInfo);
    										}
    									}
    								}
    							}
    							break;

    						case ReplaceByNewRev:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								String revisedMfgItem = mfgRefPID;

    								ReviseBehaviorChecks reviseBehaviorChecks = this._reviseBehvrChecks;

    								reviseCheckStatus = _mfgItemCAUtil.isReviseAllowed(mfgRefPID, reviseBehaviorChecks, _mfgItemNCACntrlInfoMap);

    								if (reviseCheckStatus == ReviseAllowedStatus.OK_AllowedToRevise || reviseCheckStatus == ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState || reviseCheckStatus == ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState) {

    									String newRevMfgItem = reviseToLatest(context,revisedMfgItem);

    									updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, newRevMfgItem, prodPID, caActivityOrPathPID);

    									if (mbomItemMap.containsKey("children")) {

    										_cacheOfRevisedMfgItems.put(newRevMfgItem, newRevMfgItem);
    										processScopeBrokenSA_ReplacedByRevOrBranch(context,mbomItemMap, key, updatedInstancePID, newRevMfgItem);

    										performRerouteWithPrerequisites = false;

    									} else {

    										if (isMfgLeafType(context, newRevMfgItem)) {
    											mfgLeafRefForRerootSL.put(newRevMfgItem, prodPID);
    										} else {
    											mfgNonLeafRefForRerootSL.put(newRevMfgItem, prodPID);
    										}

    										// skipped in pull mode
    										if (!"mbomPull".equalsIgnoreCase(_mbomUpdateMode)) {
    											ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, mfgRefPID, newRevMfgItem, prodPID);
    											if (null != reroutedSAInfo) {
    												reroutedSAInfos.add(reroutedSAInfo);
    											}
    										}
    									}

    									if (isMILWorkFlow) {
    										List<String> revisedObjsSnapshot = new ArrayList<String>((List<String>) mbomUpdateResult.get("revisedObjects"));
    										_revisedObjsListOfMapCache.put(mfgRefPID, revisedObjsSnapshot);
    									}

    								} else if (reviseCheckStatus == ReviseAllowedStatus.KO_ItemCntrldByInputCA_AndInReadWriteState) {

    									updateAction = UpdateAction.ReconnectSLnIL;

    									if (isMfgLeafType(context, mfgRefPID)) {
    										mfgLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									}

    									if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    										currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    									}

    								} else if (reviseCheckStatus == ReviseAllowedStatus.KO_ItemIsConfiguredWithEvolCriteria) {

    									updateAction = UpdateAction.RerouteIL;
    									updateReport_WarningMsg = CommonUtils.getNLSMessage(context,"MBOMUpdtWarn_ItemCfgdWithEvolReviseIgnored", new String[] { mbomInstTitle });

    									if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    										currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    									}
    								}

    							}

    							break;

    						case ReconnectSL:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								Map<String, Object> updatedMbomItemMap_WithCreatedMfgEndItem = getUpdatedChildrenMapByRevisingPhantomParentsUnderRoot(context,mbomItemMap);

    								String topProdPID = pathsList.get(0);
    								_mfgItemUtil.rerouteFullSLOfNonMfgPart_WithoutChecks(mfgRefPID, topProdPID, mbomUpdateResult, _mfgItemNCACntrlInfoMap);

    								// recursion should happen only when all the checks are done, at the end
    								if (mbomItemMap.containsKey("children")) {
    									doMBOMUpdate(context, topProdPID, mfgRefPID, updatedMbomItemMap_WithCreatedMfgEndItem);
    								}
    							}

    							break;

    						case ReconnectSLnIL:

    							addAttsToInstNRefMap(context, updatedInstancePID);

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								if (ReferenceAuthUtilLWC.checkIfWritable(context,mfgRefPID)) {

    									if (isMfgLeafType(context, mfgRefPID)) {
    										mfgLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									}
    								} else {
    									String mfgItemWithRev = _customCache.getRefTitleWithRevision(mfgRefPID);
    									ExceptionUtil.ThrowWebApplicationException(context,"MfgIsReadOnly", new String[] { mfgItemWithRev });
    								}
    							}

    							if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    								currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    							}

    							break;

    						case RerouteIL:

    							addAttsToInstNRefMap(context, updatedInstancePID);

    							if (!this.isUpdateWithEffectivity) {

    								if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    									currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    								}

    								break;

    							} else if (this.isMILWorkFlow) {
    								ExceptionUtil.ThrowWebApplicationException(context,CommonUtils.getNLSMessage(context,"MBOMUpdateFail_RerouteILWithEff"));
    							}

    							// with effectivity the instance is handled as an evolution
    						case EvolveInstance:

    							if (isParentRefConfiguredWithEvolCriteria) {
    								if (this.isUpdateWithEffectivity) {

    									updatedInstancePID = CommonUtils.evolveInstance(context,updatedInstancePID, mbomUpdateResult);

    									if (isMfgLeafType(context, mfgRefPID)) {
    										mfgLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									}

    									if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    										currentRun_caEvolvedEventIDs.add(caActivityOrPathPID);
    									}
    								}

    							} else {
    								if (isMILWorkFlow) {
    									ExceptionUtil.ThrowWebApplicationException(context,CommonUtils.getNLSMessage(context,"MBOMUpdateFail_EvolveInstWithoutEff"));
    								}

    								if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    									currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    								}
    							}

    							_cacheOfEvolvedMbomInstances.put(mbomInstPID, updatedInstancePID);

    							break;

    						default:
    							throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_InvalidMbomUpdateAction2", new String[] { action, mbomInstTitle }));
    						}

    						updateReport_Status = ReportStatus.PartialSuccess;

    						rerouteScopeLinkHelper(mfgNonLeafRefForRerootSL, typeofScope, isReferenceTypeOfMfgPartInstance,key, occRefPathsList, itemReportInfo);

    						if (actionType != UpdateAction.Delete && actionType != UpdateAction.ReconnectSL && !createSLforSA && pathsList != null && pathsList.size() > 0 && performRerouteWithPrerequisites) {
    							_mfgItemUtil.rerouteImplementLink(updatedInstancePID, key, mbomUpdateResult);
    							reroutedImplemetLinks.add(updatedInstancePID);
    						}

    						rerouteScopeLinkHelper(mfgLeafRefForRerootSL, typeofScope, isReferenceTypeOfMfgPartInstance,key, occRefPathsList, itemReportInfo);
    						updateReport_Status = ReportStatus.Success;
    					}

    				}
    			} catch (Exception e) {

    				if (updateReport_Status.equals(ReportStatus.Undefined)) {
    					updateReport_Status = ReportStatus.Failed;
    				}

    				reroutedImplemetLinks.remove(mbomInstPID);

    				updateReport_ErrorMsg = CommonUtils.getNLSMessage(context,"UpdateMfgItemErr_UpdateFailed");
    				updateException = e;

    				String dbgMessage = "MBOM Update failed for PrdOccurence-" + count + ": " + keyAsBOTitle + " | MfgInstance: " + mbomInstTitle + ". Action: " + action;
    				ExceptionUtil.printExceptionToLogsNConsole(e, context.getLogContext(), dbgMessage);

    				if (this.isMILWorkFlow || this.isReplaceWorkFlow) {
    					throw e;
    				}

    			} finally {

    				reportUpdate:
    				if (itemReportInfo != null) {
    					switch (updateAction) {

    					case Reroute:
    					case RerouteIL:
    					case EvolveInstance:
    					case ReconnectSLnIL:

    					case ReplaceByNewBranch:
    					case ReplaceByExisting:
    					case ReplaceByNewRev:
    					case ReplaceByNew:

    						if (UIUtil.isNotNullAndNotEmpty(updatedInstancePID)) {
    							mfgItemUpdateReportHelper.addNewImplementingItemInfo(itemReportInfo, updatedInstancePID);
    						}

    						break;

    					case ReconnectSL:
    					case Delete:
    					case Ignore:
    						break;

    					// other actions are not reported
    					default:
    						break reportUpdate;
    					}

    					itemReportInfo.put("Status", updateReport_Status);
    					itemReportInfo.put("UpdateAction", updateAction);

    					if (UIUtil.isNotNullAndNotEmpty(updateReport_ErrorMsg)) {
    						mfgItemUpdateReportHelper.addErrorMapEntryToItemReportInfo(itemReportInfo,updateException, updateReport_ErrorMsg);
    					}

    					if (UIUtil.isNotNullAndNotEmpty(updateReport_WarningMsg)) {
    						mfgItemUpdateReportHelper.addWarningMapEntryToItemReportInfo(itemReportInfo,null, updateReport_WarningMsg);
    					}

    				}
    			}
    		}
    	}

    	if (!_isCreationOnly) {
    		logContext.println(String.format("\n =====> MBOM Delete done for %d objects",_cacheOfDeletedMbomInstances.size()));
    		logContext.println(String.format("\n =====> MBOM Reroute done for %d objects",reroutedImplemetLinks.size()));

    		time_end = System.nanoTime();
    		logContext.logTimeReqdForOperation(": updateMBOM for recursionCounter " + recursionCounter, time_start,time_end);
    	}

    	// create the new mfg items
    	try {
    		logContext.println(String.format("\n =====> MBOM Create to be done for %d NewProducts",newProductOccs.size()));

    		// ignore occurrence, which are children of occurrence in the list
    		if (!newProductOccs.isEmpty()) {
    			newProductOccs = _mfgItemUtil.getProductOccByFilteringOutChildOcc(newProductOccs);

    			logContext.println(String.format(" =====> After finding common parents, MBOM create to be done for %d NewProducts ", newProductOccs.size()));

    			time_start = System.nanoTime();
    			Map<String, Object> parameters = new HashMap<String, Object>();
    			parameters.put("MfgItemPID", mfgItemPID);
    			parameters.put("ProductPID", productPID);
    			parameters.put("MfgItemInstancePID", "");
    			parameters.put("ProductOccPath", "");
    			parameters.put("ScopeCreation", this._scopeCreation);
    			parameters.put("MfgItemPrefix", this._mfgItemPrefix);
    			parameters.put("ExpandMode", this._expandMode);
    			parameters.put("EngCfgFilter", this._engCfgFilter);
    			parameters.put("ComputeResultReport", true);
    			parameters.put("TopRootMfgItemPID", this._topRootMfgItemPID);

    			MfgItemCreateUtil mfgItemCreateUtil = new MfgItemCreateUtil(context, parameters);
    			Map<String, Object> createResult = mfgItemCreateUtil.createMfgItemFromProductOcc(newProductOccs);
    			time_end = System.nanoTime();
    			logContext.logTimeReqdForOperation(": createMBOM for recursionCounter " + recursionCounter, time_start, time_end);

    			Map<String, Object> createMBOMResultMap = (Map<String, Object>) createResult.get("resultReport");
    			List<Object> createdItemsMap = (List<Object>) createMBOMResultMap.get("CreatedItems");

    			for(int index=0; index<newProductOccs.size();index++) {
    				String prodctOccStatus = newProductOccs.get(index);
    				Map<String, Object> createItemsMap = (Map<String, Object>) createdItemsMap.get(index);
    				String productOcc = (String) createItemsMap.get("ProductOcc");
    				String productStatus = (String) createItemsMap.get("Status");

    				if (prodctOccStatus.equals(productOcc) && (MfgItemCreateResultReport.ProductStatus.Success.name().equals(productStatus) || MfgItemCreateResultReport.ProductStatus.PartiallySuccess.name().equals(productStatus))) {
    					boolean isNewRefTypeExistingMfgPart = (Boolean) createItemsMap.get("isRefernceCreated");
    					String newlyCreatedSAPartPID = (String) createItemsMap.get("MfgItemReferenceID");

    					if (!isNewRefTypeExistingMfgPart) {
    						String[] split = prodctOccStatus.split(",");
    						String prodID =  split[split.length -1];
    						createdSAInfos.put(newlyCreatedSAPartPID, _customCache.getRefPID(prodID));
    						break;
    					}
    				}
    			}

    			instancesAndReferences.addAll((List<String>) createResult.get("instancesAndReferences"));
    			reusedReferences.addAll((List<String>) createResult.get("reusedReferences"));
    			connections.addAll((List<Map<String, Object>>) createResult.get("connections"));

    			if (((List<Object>) createMBOMResultMap.get("CreatedItems")).size() > 0) {
    				_createMBOMResultReport.addAll((Collection<? extends Object>) createMBOMResultMap.get("CreatedItems"));
    			}

    			if (createMBOMResultMap.containsKey("GlobalErrors")) {
    				mfgItemUpdateReportHelper.addToGlobalErrors((List<Map<String, Object>>) createMBOMResultMap.get("GlobalErrors"));
    			}

    			if (createMBOMResultMap.containsKey("GlobalWarnings")) {
    				mfgItemUpdateReportHelper.addToGlobalWarnings((List<Map<String, Object>>) createMBOMResultMap.get("GlobalWarnings"));
    			}

    			logContext.printlnDebug("CreateMBOMResultReport: " + createMBOMResultMap);
    		}

    	} catch (Exception e) {
    		UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "UpdateFailure_CreateNewMfgItems", null, e);

    		if (this.isMILWorkFlow) {
    			ExceptionUtil.ThrowWebApplicationException(context,"UpdateFailure_CreateNewMfgItems", new String[] { "MBOM" });
    		}
    	}
    	return result;
    }

    private Map<String, Object> getUpdatedChildrenMapByRevisingPhantomParentsUnderRoot(WebServiceContext context, Map<String, Object> inputRootContentsMap)
	    throws Exception {
	Map<String, Object> updatedChildrenMap = null;

	// inputRootContentsMap may be null
	if (null != inputRootContentsMap && inputRootContentsMap.containsKey("children")) {
	    // fill cacheOfRevisedMfgItems, the root itself counts as already revised
	    if (!_cacheOfRevisedMfgItems.containsKey(_rootMfgItemPID)) {
		_cacheOfRevisedMfgItems.put(_rootMfgItemPID, _rootMfgItemPID);
	    }

	    updatedChildrenMap = (Map<String, Object>) inputRootContentsMap.get("children");
	    Set<String> keysOfChildrenMap = updatedChildrenMap.keySet();

	    for (String iKey : keysOfChildrenMap) {
		Object iVal = updatedChildrenMap.get(iKey);

		if (iVal instanceof List<?>) {
		    List<Map<String, Object>> ListOfINSTs = (List<Map<String, Object>>) iVal;
		    for (Map<String, Object> iInst : ListOfINSTs) {
			helper1(context, iInst);
		    }
		} else if (iVal instanceof Map<?, ?>) {
		    Map<String, Object> iInst = (Map<String, Object>) iVal;
		    helper1(context, iInst);
		}
	    }
	}

	return updatedChildrenMap;
    }

    private void helper1(WebServiceContext context, Map<String, Object> iInst) throws Exception {

	String instancePID = (String) iInst.get("instancePID");
	String instanceLID = (String) iInst.get("instanceLID");
	String aggregatedByPath = (String) iInst.get("aggregatedByPath");

	String scopePID = (String) iInst.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
	String key = CommonUtils.generateKeyFromStringArgs(instancePID, scopePID);

	Map<String, Object> scopeMap = mfgItemsUpdateReportInfo.get(key);

	String newChildRefID = getInstPIDByRevisingNonScopedParents(context, instancePID, instanceLID, aggregatedByPath, scopeMap);
	iInst.put("aggregatedByPath", null);
	iInst.put("instancePID", newChildRefID);
    }


    private void processScopeBrokenSA_ReplacedByRevOrBranch(WebServiceContext context, Map<String, Object> saInstMap, String saInstPID,
	    String saInstLID, String saMfgItemNewRevPID) throws Exception {

	logContext.println("Entering processScopeBrokenSA_ReplacedByRevOrBranch()...");

	Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;
	if (_doingFastenUpdate) {
	    mbomUpdateResultLocal = _fastenUpdateResult;
	}

	Map<String, Object> subsetOfContentsOfAlreadySelectedScpdParentMap = expandNGetUpdatedChildrenMbomMapByRevisingPhantomParentsUnderSA(context,
		saInstMap, saMfgItemNewRevPID);

	String scopedProductPID = (String) saInstMap.get("candidateProduct");
	String scopeTypeStr = JavaUtils.getFromMap("typeOfScope", saInstMap).map(val -> (String) val).orElse("FullScope");

	// reroute Scope link
	_mfgItemUtil.reroutePartialOrFullSLOfNonMfgPartWithChecks(scopedProductPID, saMfgItemNewRevPID,
		scopeTypeStr, mbomUpdateResultLocal, _mfgItemNCACntrlInfoMap);

	// reroute Structure link
	_mfgItemUtil.rerouteImplementLink(saInstLID, saInstPID, mbomUpdateResultLocal);

	// Run doMBOMUpdate again with the SA's new revision and its candidate product as root
	// Get backup of rootMfgItemID and rootProductID in inputMapOfUpdateMBOMRestWS
	String bkRootMfgItemID = (String) _inputMapOfUpdateMBOMRestWS.get("rootMfgItemID");
	String bkRootProductID = (String) _inputMapOfUpdateMBOMRestWS.get("rootProductID");
	// Use the SA's new revision and its candidate product as root
	_rootMfgItemNewRevPID = saMfgItemNewRevPID;
	_rootMfgItemPID = saMfgItemNewRevPID;
	_rootProductPID = scopedProductPID;
	// Set new rootMfgItemID and rootProductID in inputMapOfUpdateMBOMRestWS
	_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
	_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);

	// Internal mbom update call
	doMBOMUpdate(context, scopedProductPID, saMfgItemNewRevPID, subsetOfContentsOfAlreadySelectedScpdParentMap);

	// reset rootMfgItemID and rootProductID in inputMapOfUpdateMBOMRestWS
	_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", bkRootMfgItemID);
	_inputMapOfUpdateMBOMRestWS.put("rootProductID", bkRootProductID);

	logContext.println("Leaving processScopeBrokenSA_ReplacedByRevOrBranch()...");
    }

    private Map<String, Object> expandNGetUpdatedChildrenMbomMapByRevisingPhantomParentsUnderSA(WebServiceContext context, Map<String, Object> saInstMap,
	    String saMfgItemNewRevPID) throws Exception {
	logContext.println("Entering expandAndUpdateChildrenMbomMapByRevisingPhantomParents");

	MfgNPrdExpCache_BIModeUpdate cacheOfFlatMBOM = new MfgNPrdExpCache_BIModeUpdate(context, false, false);
	cacheOfFlatMBOM.expandMfgItemDBModeNFillCache(saMfgItemNewRevPID, 1, _mfgCfgFilter, false, false, false, false, false, false);

	List<String> flatListOfChildrenPIDs = cacheOfFlatMBOM.getMfgItemChildInstPIDs(saMfgItemNewRevPID, -1);
	List<String> flatListOfChildrenLIDs = _customCache.getLIDs(flatListOfChildrenPIDs);

	Map<String, Object> contentsMap = (Map<String, Object>) saInstMap.get("children");
	Set<String> keysOfChildrenMap = contentsMap.keySet();

	String saInstPID = (String) saInstMap.get("instancePID");
	String scopePID = (String) saInstMap.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
	Map<String, Object> mfgItemUpdateReportLocal = mfgItemsUpdateReportInfo
		.get(CommonUtils.generateKeyFromStringArgs(saInstPID, scopePID));

	for (String iKey : keysOfChildrenMap) {
	    Object iVal = contentsMap.get(iKey);

	    if (iVal instanceof List<?>) {
		List<Map<String, Object>> ListOfINSTs = (List<Map<String, Object>>) iVal;
		for (Map<String, Object> iInst : ListOfINSTs) {
		    helper2(context, iKey, iInst, flatListOfChildrenPIDs, flatListOfChildrenLIDs, saMfgItemNewRevPID, mfgItemUpdateReportLocal);
		}
	    } else if (iVal instanceof Map<?, ?>) {
		Map<String, Object> iInst = (Map<String, Object>) iVal;
		helper2(context, iKey, iInst, flatListOfChildrenPIDs, flatListOfChildrenLIDs, saMfgItemNewRevPID, mfgItemUpdateReportLocal);
	    }
	}

	return contentsMap;
    }

    private void helper2(WebServiceContext context, String objKey, Map<String, Object> iInst, List<String> flatListOfChildrenPIDs,
	    List<String> flatListOfChildrenLIDs, String saMfgItemNewRevPID, Map<String, Object> mfgItemUpdateReportLocal) throws Exception {
	String iInstPID = null;
	String iInsrLID = (String) iInst.get("instanceLID");
	int indexOfInstLIDInFlatList = flatListOfChildrenLIDs.indexOf(iInsrLID);
	if (indexOfInstLIDInFlatList < 0) {
	    return;
	}

	iInstPID = flatListOfChildrenPIDs.get(indexOfInstLIDInFlatList);

	String saPath = (String) iInst.get("aggregatedByPath");

	String oldParentPID = saMfgItemNewRevPID;

	String[] entireRefIDs = saPath.split(",");

	if (entireRefIDs.length > 1) {
	    entireRefIDs[0] = saMfgItemNewRevPID;
	    String oldGluedPath = entireRefIDs[1];
	    String oldGluedPID = oldGluedPath.split("/")[1];

	    int indexOfInstLIDInFlatListOfGluedPath = flatListOfChildrenLIDs.indexOf(oldGluedPID);
	    if (indexOfInstLIDInFlatListOfGluedPath != -1) {
		String newGluedPathPID = flatListOfChildrenPIDs.get(flatListOfChildrenLIDs.indexOf(oldGluedPID));
		String newGluedPath = newGluedPathPID + "/" + oldGluedPID;
		entireRefIDs[1] = newGluedPath;
	    }

	    StringJoiner joiner = new StringJoiner(",");
	    for (String iPathElem : entireRefIDs) {
		joiner.add(iPathElem);
	    }
	    String pathRouteToUpdateInstance = joiner.toString();
	    iInstPID = getInstPIDByRevisingNonScopedParents(context, iInstPID, iInsrLID, pathRouteToUpdateInstance, mfgItemUpdateReportLocal);
	}

	String objPID_origin = (String) iInst.get("instancePID");
	String scopePID_origin = (String) iInst.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
	String key_origin = CommonUtils.generateKeyFromStringArgs(objPID_origin, scopePID_origin);

	String objPID_latest = iInstPID;
	String scopePID_latest = scopePID_origin;
	String key_latest = CommonUtils.generateKeyFromStringArgs(objPID_latest, scopePID_latest);
	Map<String, Object> mapFromOld = mfgItemsUpdateReportInfo.get(key_origin);

	// re-assign latest key
	mfgItemsUpdateReportInfo.remove(key_origin);
	mfgItemsUpdateReportInfo.put(key_latest, mapFromOld);

	iInst.put("aggregatedByPath", null);
	iInst.put("instancePID", objPID_latest);
    }

    private String handleAmbiguityOfMultiScpdMfgs(WebServiceContext context, List<String> candidateScpdMfgs, String candPrdPID, String higherMfgPID,
	    Map<String, Object> mfgItemUpdateReportLocal) throws Exception {

	String bestScpdMfgItemPID = "";

	String candPrdRefTitleRev = _customCache.getRefTitleWithRevision(candPrdPID);

	logContext.println(String.format("This is ambiguity case, since candPrd-%s has many scopedMfgs as listed below:", candPrdRefTitleRev));
	List<String> choices = new ArrayList<String>();
	int selIndex = CommonUtils.getAmbiguousItemDetails(context, candidateScpdMfgs, baseLineMappedStateValues, choices);

	if (-1 == selIndex) {
	    throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "createMfgItemErrorMsgProductNoHighestState"));
	}

	String allParentChoices = String.join(", ", choices);
	String level1PathRouteStr = choices.get(selIndex);

	mfgItemUpdateReportHelper.reportWarning(mfgItemUpdateReportLocal, "MBOMUpdateWarn_CandPrdMultiScopesButOneSel",
		new String[] { higherMfgPID, candPrdRefTitleRev, allParentChoices, level1PathRouteStr });

	bestScpdMfgItemPID = candidateScpdMfgs.get(selIndex);

	return bestScpdMfgItemPID;
    }

    private void addAttsToInstNRefMap(WebServiceContext context, String instancePID) throws Exception {
	Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;
	if (_doingFastenUpdate) {
	    mbomUpdateResultLocal = _fastenUpdateResult;
	}

	CommonUtils.addOrUpdateInstOrRefAttValues_FromPID(context, instancePID, mbomUpdateResultLocal);
    }

    private String replaceRefForInst(WebServiceContext context, String oldInstancePID, String newReferencePID, String us, String oldRefPID, String caEventID)
	    throws Exception {
	Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;
	if (_doingFastenUpdate) {
	    mbomUpdateResultLocal = _fastenUpdateResult;
	}

	String newOwnerInstPID = CommonUtils.replaceReferenceForInstance(context, newReferencePID, us, isUpdateWithEffectivity, mbomUpdateResultLocal);

	_cacheOfReplacedMbomInstances.put(oldInstancePID, newOwnerInstPID);
	if (UIUtil.isNotNullAndNotEmpty(caEventID)) {
	    currentRun_caReplacedEventIDs.add(caEventID);
	}
	return newOwnerInstPID;
    }

    private ReroutedSAInfo getReroutedSAInfo_IfNotAlreadyPresent(boolean isReplaceWorkFlow, Set<ReroutedSAInfo> setOfReroutedSAInfo, String mfgItemRefPID, String saInstPID,
	    String saInstLID) {
	ReroutedSAInfo newSAInfoToBeAdded = null;
	if (isReplaceWorkFlow) {
	    boolean bSAInfoAlreadyInTheList = false;

	    for (ReroutedSAInfo iSAInfo : setOfReroutedSAInfo) {
		if (iSAInfo.befor_MfgItemRefPID().equals(mfgItemRefPID)) {
		    bSAInfoAlreadyInTheList = true;
		    break;
		}
	    }

	    if (!bSAInfoAlreadyInTheList) {
		newSAInfoToBeAdded = new ReroutedSAInfo(mfgItemRefPID, saInstPID, saInstLID);
	    }
	}
	return newSAInfoToBeAdded;
    }

    private String reviseToLatest(WebServiceContext context, String mfgItemRefPID) throws Exception {
	String revMfgItemRefPID = "";

	if (_cacheOfRevisedMfgItems.containsKey(mfgItemRefPID)) {
	    revMfgItemRefPID = _cacheOfRevisedMfgItems.get(mfgItemRefPID);
	} else {
	    Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;

	    if (_doingFastenUpdate) {
		mbomUpdateResultLocal = _fastenUpdateResult;
	    }

	    revMfgItemRefPID = _mfgItemUtil.reviseMfgItemNItsResultingPrd(context, mfgItemRefPID, mbomUpdateResultLocal, _mfgItemNCACntrlInfoMap);
	    _cacheOfRevisedMfgItems.put(mfgItemRefPID, revMfgItemRefPID);
	}

	return revMfgItemRefPID;
    }

    private String createNewMfgItem(WebServiceContext context, String higherMfgPID, String mfgRefType, String prodPID) throws Exception {
	String createdMfgItemRefPID = "";

	// The cache key is the higher item's PID joined directly to the type with no separator, as
	// doMBOMUpdate looks it up. The product PID is not part of the key.
	String key = higherMfgPID + mfgRefType;

	if (_cacheOfNewMfgItemsWithType.containsKey(key)) {
	    createdMfgItemRefPID = _cacheOfNewMfgItemsWithType.get(key);
	} else {

	    Map<String, Object> mbomUpdateResultLocal = _doingFastenUpdate ? _fastenUpdateResult : mbomUpdateResult;
	    String pdtName = _customCache.getAttributeValue(prodPID, "V_Name");
	    Map<String, Object> attrMap = new HashMap<>();
	    attrMap.put("PLMEntity.V_Name", pdtName);

	    createdMfgItemRefPID = CommonUtils.createNewReference(context, mfgRefType, attrMap, mbomUpdateResultLocal);

	    _cacheOfNewMfgItemsWithType.put(key, createdMfgItemRefPID);
	    _mfgItemNCACntrlInfoMap.put(createdMfgItemRefPID, _mfgItemCAUtil.getChangeControlInfo(createdMfgItemRefPID));
	}

	return createdMfgItemRefPID;
    }

    private String createNewBranch(WebServiceContext context, String mfgItemRefPID) throws Exception {

	String createdBranchMfgItemRefPID = "";

	if (_cacheOfNewBranchMfgItems.containsKey(mfgItemRefPID)) {
	    createdBranchMfgItemRefPID = _cacheOfNewBranchMfgItems.get(mfgItemRefPID);
	} else {
	    Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;

	    if (_doingFastenUpdate) {
		mbomUpdateResultLocal = _fastenUpdateResult;
	    }

	    createdBranchMfgItemRefPID = CommonUtils.createNewBranch(context, mfgItemRefPID, mbomUpdateResultLocal);

	    _cacheOfNewBranchMfgItems.put(mfgItemRefPID, createdBranchMfgItemRefPID);
	    _mfgItemNCACntrlInfoMap.put(createdBranchMfgItemRefPID, _mfgItemCAUtil.getChangeControlInfo(createdBranchMfgItemRefPID));
	}

	return createdBranchMfgItemRefPID;
    }

    private void rerouteScopeLinkHelper(Map<String, String> mapContainingSLsToReroute, String typeOfScope, boolean isMfgPart, String higherMfgItem, List<String> higherPrdchildLIDs,
	    Map<String, Object> mfgItemUpdateReportLocal) throws Exception {

	for (String iScpdPrdPID : mapContainingSLsToReroute.keySet()) {
	    String newScopingMfgItemPID = mapContainingSLsToReroute.get(iScpdPrdPID);

	    UpdateReportConstants.PossibleUpdateActions actionStatusForSL = UpdateReportConstants.PossibleUpdateActions.NoAction;
	    if (isMfgPart) {
		actionStatusForSL = _mfgItemUtil.rerouteSLOfMfgPartWithChecks(higherMfgItem, higherPrdchildLIDs, iScpdPrdPID, newScopingMfgItemPID, mbomUpdateResult,
			_mfgItemNCACntrlInfoMap);
	    } else {
		_mfgItemUtil.reroutePartialOrFullSLOfNonMfgPartWithChecks(newScopingMfgItemPID, iScpdPrdPID, typeOfScope, mbomUpdateResult, _mfgItemNCACntrlInfoMap);
	    }

	    if (UpdateReportConstants.PossibleUpdateActions.NoAction != actionStatusForSL) {
		mfgItemUpdateReportHelper.addSLInfo(mfgItemUpdateReportLocal, iScpdPrdPID, newScopingMfgItemPID);
	    }
	}
    }

    private boolean isMfgLeafType(WebServiceContext context, String mfgItemPID) throws Exception {
	String mfgItemType = _customCache.getAttributeValue(mfgItemPID, "type");
	boolean isMfgLeafType = TypesUtil.isGivenTypeBelongingToProcessLeafTypes(context, mfgItemType);

	return isMfgLeafType;
    }

    public Map<String, Object> reconnectScopeLink(WebServiceContext context, Map<String, Object> resultMap) throws Exception {
	String prodPID = (String) resultMap.get("selectedHigherProductID");
	String mfgPID = (String) resultMap.get("selectedMfgItemID");

	_mbomUpdateMode = "mbomPull";
	init(context, resultMap);
	_mfgItemUtil.rerouteScopeLink_ByComputingCCInfo(mfgPID, prodPID, mbomUpdateResult);
	addAttsToInstNRefMap(context, prodPID);

	return mbomUpdateResult;
    }


    public Response replaceCmdEntryPoint(Map<String, Object> resultMap, PPRRestServiceConstants.ReplaceType replaceType) throws Exception {
	isReplaceWorkFlow = true;
	_mbomUpdateMode = "mbomPull";
        validateUpdateMBOMInputs(webServiceContext, resultMap);
        List<String> rootMfgPIDs = (List<String>)resultMap.get("rootMfgPIDs");
	List<String>  instancePIDs = (List<String>)resultMap.get("instancePIDs");
	List<String> oldScopeLinkPIDs = (List<String>) resultMap.get("scopedParentPrdRefIDs");
	Response res = null;

        if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING) {
            String existingMfgPID = (String) resultMap.get("existingRefPID");
        }
        Map<String, Object> miscParams = new HashMap<>();
        miscParams.put("isFasten", false);
        miscParams.put("isRemoveMaterial", false);
        miscParams.put("isMfgPart", false);
        res = replaceCmdHelper(resultMap, replaceType, miscParams);
        return res;
    }

	public Response replaceCmdHelper(Map<String, Object> replaceInfo, PPRRestServiceConstants.ReplaceType replaceType, Map<String, Object> revisedObject) throws Exception {
		Map finalResultMap = new HashMap();
		Map finalSuccessMap = new HashMap();
		Map finalFailureMap = new HashMap();

		List<String> instancePIDsForReplaceCmd = (List) replaceInfo.get("instancePIDs");
		List<String> scopedParentPrdRefIDs = (List) replaceInfo.get("scopedParentPrdRefIDs");
		List<String> rootMfgPIDs = (List) replaceInfo.get("rootMfgPIDs");
		List<String> rirPaths = (List) replaceInfo.get("RIRPaths");
		boolean rerouteSLCheck = ((Boolean) replaceInfo.get("rerouteSLCheckForAssemblies")).booleanValue();
		StringJoiner assemblyToSetRerouteSourceList = new StringJoiner(",");

		List<String> rirPathsToRemove = new ArrayList();
		List<String> instancesToRemoveForReplaceCmd = new ArrayList();
		if ((rerouteSLCheck) && (!replaceType.equals(PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING))) {
			for (int fam = 0; fam < instancePIDsForReplaceCmd.size(); fam++) {
				String replaceParentMfgRefPID = rootMfgPIDs.get(fam);
				String instPID = instancePIDsForReplaceCmd.get(fam);
				String rirPath = rirPaths.get(fam);

				String refPID = this._customCache.getRefPID(instPID);
				String refType = this._customCache.getType(refPID);
				String refNameWithRevison = this._customCache.getRefTitleWithRevision(refPID);
				try {
					if (TypesUtil.isProcessReferenceType(this.webServiceContext, refType)) {
						List childNavBusList = InstanceNavUtilLWC.getChildInstNavBusList(this.webServiceContext, refPID, 1, null, false);
						if ((childNavBusList != null) && (childNavBusList.size() > 0)) {
							boolean[] flags = new boolean[4];
							flags[0] = false;
							flags[1] = false;
							flags[2] = false;
							flags[3] = true;
							Map infoMap = (Map) this._mfgItemUtil.getImplementedPrdInfo(Arrays.asList(new String[] { instPID }), flags).get(0);

							List<String> aggregatedPathsList = (List) infoMap.get("candidatePaths");
							if ((aggregatedPathsList != null) && (aggregatedPathsList.size() > 0)) {
								String aggregatedPath = aggregatedPathsList.get(0);
								String[] navBusPIDsList = aggregatedPath.split(",");
								if (navBusPIDsList.length > 0) {
									String topInstNavBusPID = navBusPIDsList[0];
									String parentPrdRefID = NavBusUtil.getParentRefIDFromInstPID(this.webServiceContext, topInstNavBusPID);

									if (scopedParentPrdRefIDs.get(fam).equals(parentPrdRefID)) {
										assemblyToSetRerouteSourceList.add(this._customCache.getRefTitleWithRevision(refPID));
									}
								}
							}
						}
					}
				} catch (Exception e1) {
					HashMap failureMap = new HashMap();
					instancesToRemoveForReplaceCmd.add(instPID);
					rirPathsToRemove.add(rirPath);
					PPRMessageUtil.fillFailureMapWithExceptionInfo(this.webServiceContext, e1, failureMap, instPID, "ReplaceOperationFailedWithNoTarget", new String[] { refNameWithRevison });

					fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
				}
			}
		}
		if (UIUtil.isNullOrEmpty(assemblyToSetRerouteSourceList.toString())) {
			String existingRefPID = (replaceInfo.containsKey("existingRefPID")) ? (String) replaceInfo.get("existingRefPID") : null;

			// Failed items are removed by value from the caller's lists, which must therefore be
			// mutable. rootMfgPIDs and scopedParentPrdRefIDs are pruned by index first, so all
			// lists stay aligned in replaceInternal.
			for (int idx = instancePIDsForReplaceCmd.size() - 1; idx >= 0; idx--) {
				if (instancesToRemoveForReplaceCmd.contains(instancePIDsForReplaceCmd.get(idx))) {
					rootMfgPIDs.remove(idx);
					scopedParentPrdRefIDs.remove(idx);
				}
			}
			instancePIDsForReplaceCmd.removeAll(instancesToRemoveForReplaceCmd);
			rirPaths.removeAll(rirPathsToRemove);
			replaceInternal(instancePIDsForReplaceCmd, rootMfgPIDs, scopedParentPrdRefIDs, rirPaths, existingRefPID, replaceType, revisedObject, finalSuccessMap, finalFailureMap);

			if (this.webServiceContext.getContext().isTransactionActive()) {
				this.logContext.println("Entering commitTransactionIfActive()");
				AuthenticateUtilLWC.commitContext(this.webServiceContext);
			}
			finalResultMap.put("succeeded", finalSuccessMap);
		} else {
			String message = PPRMessageUtil.getMessage(this.webServiceContext.getContext(), "ReplaceOperationWarning", new String[] { assemblyToSetRerouteSourceList.toString() });
			Map messageMap = new HashMap();
			messageMap.put("message", message);
			finalResultMap.put("warning", messageMap);
		}
		finalResultMap.put("failed", finalFailureMap);
		return Response.ok(JsonUtil.convertToJsonString(finalResultMap)).build();
	}

	private void replaceInternal(List<String> instancePIDsForReplaceCmd, List<String> rootMfgPIDs, List<String> scopedParentPrdRefIDs, List<String> rirPaths, String existingRefPID, PPRRestServiceConstants.ReplaceType replaceType,
			Map<String, Object> revisedObject, Map<String, Object> finalSuccessMap, Map<String, Object> finalFailureMap) throws Exception {
		this.logContext.println("Entering replaceInternal...");

		Map<String, String> revisedRefsByRef = new HashMap();

		List<RIRPath> rirPathsList = new ArrayList();
		List<String> allInstances = new ArrayList();
		for (String rirPath : rirPaths) {
			RIRPath rir = new RIRPath(rirPath);
			allInstances.addAll(rir.getPathInstPIDs());
			rirPathsList.add(rir);
		}
		Map instanceLIDsMap = AttributesUtilLWC.getInstLIDsMap(this.webServiceContext, allInstances);

		List<String> aggregatedPathsList = new ArrayList();
		for (RIRPath rp : rirPathsList) {
			List refLIDs = rp.getPathRefPIDs();
			List instPIDs = rp.getPathInstPIDs();
			List instPIDs_LIDs = new ArrayList();
			for (String instPID : (List<String>) instPIDs) {
				String instPIDs_LID = (String) instanceLIDsMap.get(instPID);
				instPIDs_LIDs.add(instPIDs_LID);
			}
			AggByPath aggByPath = new AggByPath(refLIDs, instPIDs, instPIDs_LIDs, true);
			String aggByPathAsString = aggByPath.getPathAsString();

			aggregatedPathsList.add(aggByPathAsString);
		}
		for (int fam = 0; fam < instancePIDsForReplaceCmd.size(); fam++) {
			String instPID = instancePIDsForReplaceCmd.get(fam);
			String scopedParentPRID = scopedParentPrdRefIDs.get(fam);
			String replaceParentMfgRefPID = rootMfgPIDs.get(fam);
			String refPID = this._customCache.getRefPID(instPID);
			String refNameWithRevison = this._customCache.getRefTitleWithRevision(refPID);
			String refType = this._customCache.getType(refPID);
			String rirPath = rirPaths.get(fam);

			String replaceMessage = String.format(" Replace operation '%s' for %02d: [Mfg]-%s ", new Object[] { replaceType, Integer.valueOf(fam + 1), refNameWithRevison });

			Map failureMap = new HashMap();
			HashMap successMap = new HashMap();
			try {
				if (!this.webServiceContext.getContext().isTransactionActive()) {
					this.logContext.println("Restarting transaction again!!");
					this.webServiceContext.getContext().start(true);
				}
				this.logContext.println("===> Starting " + replaceMessage);
				if (TypesUtil.isProcessReferenceType(this.webServiceContext, refType)) {
					boolean isParentRefWritable = isParentRefWritable(instPID);
					if (isParentRefWritable) {
						String aggregatedPathFromReferenceToRoot = aggregatedPathsList.get(fam);

						if (!this.isUpdateWithEffectivity) {
							String parentRefPID = CommonUtils.getParentRefPIDFromAggByPath(aggregatedPathFromReferenceToRoot, 1);
							boolean isParentConfiguredWithEvolCriteria = this._customCache.isConfiguredWithEvolCriteria(parentRefPID);
							if (isParentConfiguredWithEvolCriteria) {
								String parentRefTitleWithRevision = this._customCache.getRefTitleWithRevision(parentRefPID);
								this.logContext.println(replaceMessage + "ignored due to parent Mfg " + parentRefTitleWithRevision + " has model attached");

								PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceParentCnfgdWithEvolAndWithoutEff", new String[] { refNameWithRevison, parentRefTitleWithRevision }, instPID,
										failureMap);
								fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
								continue;
							}
						}
						revisedObject.put("aggregatedByPath", aggregatedPathFromReferenceToRoot);
						if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_lATEST_REV) {
							String latestMajorRevision = ReferenceNavUtil.getLatestMajorRevision(this.webServiceContext, refPID);
							if (!refPID.equals(latestMajorRevision)) {
								checkAndReplaceMfgRef(instPID, refPID, latestMajorRevision, scopedParentPRID, null, refNameWithRevison, revisedObject, successMap, failureMap);

								fillFinalSuccessMap(replaceParentMfgRefPID, successMap, finalSuccessMap);
								fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
							} else {
								PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceByLatestNoLatestRevision", new String[] { refNameWithRevison }, instPID, failureMap);
								fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
							}
						} else if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_NEW_REV) {
							ReferenceAuthUtilLWC refAuthUtil = new ReferenceAuthUtilLWC();
							String newReferencePID = null;
							Map revisionMap = null;
							revisionMap = new HashMap();
							// Reuse a revision already created for the same reference in this request
							if (revisedRefsByRef.containsKey(refPID)) {
								newReferencePID = revisedRefsByRef.get(refPID);
								revisionMap.put("revisionType", "major");
								revisionMap.put("revisedFrom", refPID);
								revisionMap.put("revisedTo", newReferencePID);
							} else {
								revisionMap = refAuthUtil.createMajorRevision(this.webServiceContext, refPID);
								newReferencePID = (String) revisionMap.get("revisedTo");
								revisedRefsByRef.put(refPID, newReferencePID);
							}
							checkAndReplaceMfgRef(instPID, refPID, newReferencePID, scopedParentPRID, revisionMap, refNameWithRevison, revisedObject, successMap, failureMap);

							fillFinalSuccessMap(replaceParentMfgRefPID, successMap, finalSuccessMap);
							fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
						} else if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING) {
							checkAndReplaceMfgRef(instPID, refPID, existingRefPID, scopedParentPRID, null, refNameWithRevison, revisedObject, successMap, failureMap);

							fillFinalSuccessMap(replaceParentMfgRefPID, successMap, finalSuccessMap);
							fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
						}
					} else {
						PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceMfgItemParentIsReadOnly", new String[] { refNameWithRevison }, instPID, failureMap);

						fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
					}
				} else {
					PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceSelectedItemIsNotMfgItem", new String[] { refNameWithRevison }, instPID, failureMap);

					fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
				}
				if (failureMap.isEmpty()) {
					this.logContext.println("===> " + replaceMessage + "  successed and committing the transaction! ");
					if (this.webServiceContext.getContext().isTransactionActive()) {
						this.logContext.println("Commit transaction if active!");
						AuthenticateUtilLWC.commitContext(this.webServiceContext);
					}
				} else {
					this.logContext.println(replaceMessage + " is failed and aborting the transaction! ");

					Map innerMap = (Map) failureMap.get(instPID);
					String innerMessage = (String) innerMap.get("message");
					this.logContext.println("Failure message ==> " + innerMessage);

					AuthenticateUtilLWC.abortContext(this.webServiceContext);
				}
			} catch (Exception e) {
				this.logContext.println(replaceMessage + " is failed and aborting the transaction! ");

				PPRMessageUtil.fillFailureMapWithExceptionInfo(this.webServiceContext, e, failureMap, instPID, "ReplaceOperationFailedWithNoTarget", new String[] { refNameWithRevison });
				fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
				AuthenticateUtilLWC.abortContext(this.webServiceContext);
			}
		}
	}

	private void fillFinalSuccessMap(String parentPRID, Map<String, Object> scopedSuccessMap, Map<String, Object> finalSuccessMap) {
		if (!scopedSuccessMap.isEmpty()) {
			Map finalInnerMap = null;
			if (finalSuccessMap.containsKey(parentPRID)) {
				finalInnerMap = (Map) finalSuccessMap.get(parentPRID);
			} else {
				finalInnerMap = new HashMap();
				finalSuccessMap.put(parentPRID, finalInnerMap);
			}
			finalInnerMap.putAll(scopedSuccessMap);
		}
	}

	private void fillFinalFailureMap(String parentPRID, Map<String, Object> scopedFailureMap, Map<String, Object> finalFailureMap) {
		if (!scopedFailureMap.isEmpty()) {
			Map finalInnerMap = null;
			if (finalFailureMap.containsKey(parentPRID)) {
				finalInnerMap = (Map) finalFailureMap.get(parentPRID);
			} else {
				finalInnerMap = new HashMap();
				finalFailureMap.put(parentPRID, finalInnerMap);
			}
			finalInnerMap.putAll(scopedFailureMap);
		}
	}

	private boolean isParentRefWritable(INavBusConnection instancePID) throws Exception {
		String parentRefPID = NavBusUtil.getPIDFromNavBus(instancePID.getFrom());
		return ReferenceAuthUtilLWC.checkIfWritable(this.webServiceContext, parentRefPID);
	}

	private boolean isParentRefWritable(String instPID) throws Exception {
		INavBusConnection navBusConnectionFromPID = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, instPID);
		return isParentRefWritable(navBusConnectionFromPID);
	}

	private void checkAndReplaceMfgRef(String instPID, String refPID, String newRefPID, String scopedParentPRID, Map<String, Object> revisionMap, String refNameWithRevison, Map<String, Object> revisedObject,
			Map<String, Object> successMap, Map<String, Object> failureMap) throws Exception {
		this.prodOccPathsForReplaceCmd = new ArrayList();

		String prdRefPIDScopedByMfg = this._mfgItemUtil.getPIDOfProductScopedToMfgItem(refPID);
		String newPrdRefPIDScopedByMfg = this._mfgItemUtil.getPIDOfProductScopedToMfgItem(newRefPID);

		String newRefNameWithRevison = this._customCache.getRefTitleWithRevision(newRefPID);
		if (isMfgReplaceAllowed(instPID, prdRefPIDScopedByMfg, newPrdRefPIDScopedByMfg, scopedParentPRID)) {
			Map mbomUpdateMap = new HashMap();
			buildMbomUpdateMapForReplace(instPID, newRefPID, prdRefPIDScopedByMfg, newPrdRefPIDScopedByMfg, mbomUpdateMap, revisedObject);
			try {
				((List) this.mbomUpdateResult.get("instancesAndReferences")).clear();
				((List) this.mbomUpdateResult.get("reusedReferences")).clear();
				((List) this.mbomUpdateResult.get("revisedObjects")).clear();
				((List) this.mbomUpdateResult.get("deletedObjects")).clear();
				((List) this.mbomUpdateResult.get("connections")).clear();
				Map result = doMBOMUpdate(this.webServiceContext, newPrdRefPIDScopedByMfg, newRefPID, mbomUpdateMap);
				Set rerouteSourceList = (Set) result.get("ReroutedSAs");
				Map CreatedSAs = (Map) result.get("CreatedSAs");

				Map successDataMap = new HashMap();
				List resultListOfInstAndRef = new ArrayList();
				List resultListOfDeletedObj = new ArrayList();
				List resultantListOfRevisedObj = new ArrayList();
				List resultantListOfConnection = new ArrayList();
				List resultantListOfReusedRef = new ArrayList();
				resultListOfInstAndRef.addAll((List) this.mbomUpdateResult.get("instancesAndReferences"));
				resultListOfDeletedObj.addAll((List) this.mbomUpdateResult.get("deletedObjects"));
				resultantListOfConnection.addAll((List) this.mbomUpdateResult.get("connections"));

				resultantListOfReusedRef.addAll((List) this.mbomUpdateResult.get("reusedReferences"));
				if (null != revisionMap) {
					resultantListOfRevisedObj.add(revisionMap);
				}
				successDataMap.put("instancesAndReferences", resultListOfInstAndRef);
				successDataMap.put("deletedObjects", resultListOfDeletedObj);
				successDataMap.put("revisedObjects", resultantListOfRevisedObj);
				successDataMap.put("connections", resultantListOfConnection);
				successDataMap.put("reusedReferences", resultantListOfReusedRef);
				PPRMessageUtil.fillSuccessMapWithMessage(this.webServiceContext, "ReplaceOperationSuccess", new String[] { refNameWithRevison, newRefNameWithRevison }, instPID, successDataMap, successMap);
			} catch (Exception e) {
				Throwable cause = e.getCause();
				String causeMessage = (cause != null) ? cause.getLocalizedMessage() : null;
				if (causeMessage != null && causeMessage.contains("Aggregation/Replace is not authorized")) {
					PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceAggregationNotAllowed", new String[] { refNameWithRevison, newRefNameWithRevison }, instPID, failureMap);
				} else {
					PPRMessageUtil.fillFailureMapWithExceptionInfo(this.webServiceContext, e, failureMap, instPID, "ReplaceOperationFailed", new String[] { refNameWithRevison, newRefNameWithRevison });
				}
			}
		} else {
			PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceMfgItemScopedWithDifferentProduct", new String[] { refNameWithRevison }, instPID, failureMap);
		}
	}

	private boolean isMfgReplaceAllowed(String instPID, String oldPrdRefPID, String newPrdRefPID, String parMfgRefPID) throws Exception {
		boolean allowReplace = false;
		boolean[] flags = new boolean[4];
		flags[0] = true;
		flags[1] = true;
		flags[2] = false;
		flags[3] = true;

		List plmObjList = new ArrayList();
		plmObjList.add(instPID);

		Map implementedPrdInfo = (Map) this._mfgItemUtil.getImplementedPrdInfo(plmObjList, flags).get(0);
		List pathToReturn = new ArrayList();
		List<String> candidateProdAggByPathList = new ArrayList();
		String pointedProdReferenceAggregatedByPRID = (String) implementedPrdInfo.get("pointedPath");
		if (pointedProdReferenceAggregatedByPRID != null) {
			pathToReturn.add(pointedProdReferenceAggregatedByPRID);
		}
		candidateProdAggByPathList = (List) implementedPrdInfo.get("candidatePaths");
		List<String> pathsToBeOperatedOn = new ArrayList();
		if ((candidateProdAggByPathList != null) && (candidateProdAggByPathList.size() > 0)) {
			for (String aggregatedPath : candidateProdAggByPathList) {
				String[] routesInstances = aggregatedPath.split(",");
				if (routesInstances.length > 0) {
					INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, routesInstances[0]);
					String prdRefPID = NavBusUtil.getPIDFromNavBus(navBusConnection.getFrom());
					if (parMfgRefPID.equals(prdRefPID)) {
						pathsToBeOperatedOn.add(aggregatedPath);
					}
				}
			}
		}
		if (pathsToBeOperatedOn.isEmpty()) {
			pathsToBeOperatedOn = pathToReturn;
		}
		this.prodOccPathsForReplaceCmd = pathsToBeOperatedOn;
		if (UIUtil.isNullOrEmpty(newPrdRefPID)) {
			allowReplace = true;
		} else if ((UIUtil.isNotNullAndNotEmpty(oldPrdRefPID)) && (oldPrdRefPID.equals(newPrdRefPID))) {
			allowReplace = true;
		} else if (this.prodOccPathsForReplaceCmd.size() == 0) {
			allowReplace = true;
		} else {
			String[] routesInstances = new String[0];
			String aggregatedPath = this.prodOccPathsForReplaceCmd.get(0);
			if (UIUtil.isNotNullAndNotEmpty(aggregatedPath)) {
				routesInstances = aggregatedPath.split(",");
			}
			if (routesInstances.length > 0) {
				INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, routesInstances[(routesInstances.length - 1)]);
				String lowermostPrdRefPID = NavBusUtil.getPIDFromNavBus(navBusConnection.getTo());
				if (newPrdRefPID.equals(lowermostPrdRefPID)) {
					allowReplace = true;
				}
			}
		}
		return allowReplace;
	}

	private void buildMbomUpdateMapForReplace(String instPID, String replacingRefPID, String prdRefPIDScopedByMfg, String newPrdRefPIDScopedByMfg, Map<String, Object> mbomUpdateMap, Map<String, Object> revisedObject)
			throws Exception {
		Map entry = new HashMap();
		String prdRefPIDToBeRemovedFromPath = null;
		List prdRefPIDListScopedByMfg = null;
		String context = null;

		entry.put("MbomUpdateAction", MfgItemConstants.UpdateAction.ReplaceByExisting.toString());

		String prodReferenceAggregatedByPRIDLatestInPath = null;
		entry.put("referecePID", replacingRefPID);
		entry.put("instancePID", instPID);
		prdRefPIDListScopedByMfg = new ArrayList();
		entry.put("candidateScopedMfgItem", prdRefPIDListScopedByMfg);
		if ((this.prodOccPathsForReplaceCmd != null) && (this.prodOccPathsForReplaceCmd.size() > 0)) {
			entry.put("candidatePaths", this.prodOccPathsForReplaceCmd);

			String[] routesInstances = this.prodOccPathsForReplaceCmd.get(0).split(",");
			INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, routesInstances[(routesInstances.length - 1)]);
			prodReferenceAggregatedByPRIDLatestInPath = NavBusUtil.getPIDFromNavBus(navBusConnection.getTo());
			context = this.prodOccPathsForReplaceCmd.get(0);
		} else {
			context = instPID + "MfgInst";
		}
		if (UIUtil.isNotNullAndNotEmpty(prdRefPIDScopedByMfg)) {
			if (UIUtil.isNotNullAndNotEmpty(newPrdRefPIDScopedByMfg)) {
				if ((prodReferenceAggregatedByPRIDLatestInPath != null) && (!newPrdRefPIDScopedByMfg.equals(prodReferenceAggregatedByPRIDLatestInPath))) {
					prdRefPIDToBeRemovedFromPath = prodReferenceAggregatedByPRIDLatestInPath;
				} else {
					prdRefPIDListScopedByMfg.add(replacingRefPID);
					prdRefPIDToBeRemovedFromPath = prdRefPIDScopedByMfg;
				}
			} else if (prodReferenceAggregatedByPRIDLatestInPath != null) {
				prdRefPIDToBeRemovedFromPath = prodReferenceAggregatedByPRIDLatestInPath;
			} else {
				prdRefPIDToBeRemovedFromPath = prdRefPIDScopedByMfg;
			}
		} else if (prodReferenceAggregatedByPRIDLatestInPath != null) {
			prdRefPIDToBeRemovedFromPath = prodReferenceAggregatedByPRIDLatestInPath;
		}
		entry.put("candidateProduct", prdRefPIDToBeRemovedFromPath);

		MfgItemUpdateCommonUtil mfgItemUpdateCommonUtil = new MfgItemUpdateCommonUtil(this.webServiceContext);
		mfgItemUpdateCommonUtil.addEntryToMbomUpdateMap(mbomUpdateMap, entry, context, revisedObject, null, null);
	}

    private void doFastenUpdate(WebServiceContext context, Map<String, Object> fastenUpdateMap ) throws Exception {

        logContext.println("\n============= Fasten Update to be done for " + fastenUpdateMap.keySet().size()
                + " objects =============");
        logContext.printMapOnDebugLevelWithValue("fastenUpdateMap", fastenUpdateMap);

        _mfgItemNCACntrlInfoMap = _mfgItemCAUtil.populateChangeControlInfo(fastenUpdateMap, _doingFastenUpdate);

        Map<String, LinkRelationInformation> mfgPartILsInfo = new HashMap<>();
        if ("1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")))
            mfgPartILsInfo = getMfgPartILsInfo(context, fastenUpdateMap);

        List<String> deletedObjects = (List<String>)_fastenUpdateResult.get("deletedObjects");

        Iterator<String> itr = fastenUpdateMap.keySet().iterator();
        int fastenOccratenceCntr = 0;
        List<String> createdInstances = new ArrayList<>();
        List<String> reroutedInstances = new ArrayList<>();
        List<String> deletedInstances = new ArrayList<>();

        while (itr.hasNext()) {
            fastenOccratenceCntr++;

            Exception updateException = null;

            String fastenInfo = "";
            String fastenOccurrenceKey  = itr.next();

            String partsLinked          = _customCache.getInstTitleWithRefTitleNRev(fastenOccurrenceKey);
            List<Map<String, Object>> fastenOccList = (List<Map<String, Object>> )fastenUpdateMap.get(fastenOccurrenceKey);

            Map<String, String> mfgPartInfoForFastenUpdate = new HashMap<>();
            ReportStatus statusToBeKeptForFastenUpdate = ReportStatus.Undefined;

            for (int fastenOccCntr = 0; fastenOccCntr < fastenOccList.size(); fastenOccCntr++) {
                Map<String, Object> fastenOccItem = fastenOccList.get(fastenOccCntr);

                _mfgItemCAUtil.startTransactionIfInActive();
                Map<String, Object> fastenItemReportInfo = null;
                String fastenInstPIDToReport = null;
                UpdateAction updateAction = UpdateAction.Unknown;
                ReportStatus status = ReportStatus.Undefined;
                String errorMsg = "";
                String warningMsg = "";
                Exception e = null;
                String mfgPartPID = "";

                boolean isMfgPart = false;
                boolean isRemoveMaterial = false;
                boolean isFasten = false;
                String objType = "";
                String fastenInfoMsg = "";
                String fastenedPartsInfoMsg = "";
                String MBOMUpdateAction = "";

                try {
                    isFasten = (boolean)fastenOccItem.get("isFasten");
                    isRemoveMaterial = (boolean)fastenOccItem.get("isRemoveMaterial");
                    isMfgPart = (boolean)fastenOccItem.get("isMfgPart");

                    objType = "";
                    if (isFasten)
                        objType = "Fasten";
                    else if (isRemoveMaterial)
                        objType = "RemMat";
                    else if (isMfgPart)
                        objType = "MfgPart";
                    else
                        objType = _customCache.getAttributeValue((String)fastenOccItem.get("referecePID"), "type");

                    MBOMUpdateAction = (String) fastenOccItem.get("MbomUpdateAction");
                    String caProcessingPath_PID = (String) fastenOccItem.get(PPRRestServiceConstants.CA_ActivityORPath_PID);

                    String fastenInstance_PID = (String) fastenOccItem.get("instancePID");
                    String fastenReference_PID = (String) fastenOccItem.get("referecePID");
                    fastenInfo = _customCache.getRefTitleWithRevNInstTitle(fastenReference_PID, fastenInstance_PID);
                    fastenInfoMsg = String.format("===> Doing Fasten Update for [Mfg, Prd]-%03d,  item-%02d,  (Action-'%-7s', Type-%-7s): [%s; %s]",
                            fastenOccratenceCntr, fastenOccCntr + 1, MBOMUpdateAction, objType, fastenInstance_PID, fastenOccurrenceKey);
                    fastenedPartsInfoMsg = String.format("===> Processing FastenUpdate Action-'%-7s' for [Mfg, Prd]-%03d, item-%02d, Type-%-7s : [%s, %s]",
                            MBOMUpdateAction, fastenOccratenceCntr, fastenOccCntr + 1, objType, fastenInfo, partsLinked);

                    logContext.println("\n " + fastenInfoMsg);
                    logContext.println(fastenInfoMsg);
                    logContext.println(fastenedPartsInfoMsg);

                    logContext.printMapOnDebugLevelWithValue("fastenItemMap-" + fastenOccratenceCntr, fastenOccItem);
                    String ignoreReason = null;
                    int usedForObjectIndex4Log = 0;
                    int usedForFastenOccurrenceIndex4Log = 0;

                    if (previousRun_caAllEventIDs.contains(caProcessingPath_PID)) {
                        ignoreReason = "ObjectProcessedInPreviousRunMsg";
                    } else if (previousRun_caUserProcessedIDs.contains(caProcessingPath_PID)) {
                        ignoreReason = "ObjectProcessedByUserMsg";
                    }

                    if (UIUtil.isNotNullAndNotEmpty(ignoreReason)) {
                        fastenItemReportInfo = mfgItemsUpdateReportInfo
                                .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                        if (fastenItemReportInfo != null) {
                            updateAction = UpdateAction.Ignore;
                            status = ReportStatus.Success;
                            mfgItemUpdateReportHelper.reportWarning(fastenItemReportInfo, ignoreReason, null);
                        }
                        continue;
                    }

                    UpdateAction updateActionEnum = UpdateAction.valueOf(MBOMUpdateAction);

                    switch (updateActionEnum) {
                    case Create:
                    case Delete:
                    case RerouteIL:
                    case EvolveInstance:
                        fastenItemReportInfo = mfgItemsUpdateReportInfo
                                .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                        updateAction = updateActionEnum;
                        break;
                    default:
                        if (updateActionEnum.name().startsWith("Replace")) {
                            fastenItemReportInfo = mfgItemsUpdateReportInfo
                                    .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                            updateAction = updateActionEnum;
                            break;
                        }
                        updateAction = UpdateAction.Unknown;
                    }

                    String fastenInstanceLID        = (String) fastenOccItem.get("instanceLID");
                    String aggregatedByPath        = (String) fastenOccItem.get("aggregatedByPath");

                    String parentReferencePID = "";

                    if (isFasten || isMfgPart) {
                        parentReferencePID = CommonUtils.getParentRefPIDFromAggByPath(aggregatedByPath, 1);
                    } else if (isRemoveMaterial) {
                        parentReferencePID = CommonUtils.getParentRefPIDFromAggByPath(aggregatedByPath, 2);
                    }

                    if (UpdateAction.Create.toString().equals(MBOMUpdateAction)) {
                        if ( _fastenUpdateForNewFastener == FastenUpdateForNewFastener.ReuseFastenJoiningSameParts && isFasten ) {
                            logContext.println("    Reusing Fasten '" + _customCache.getRefTitleWithRevision(fastenReference_PID)
                            + "' to create new fastenInstance");

                            String fastenToBeReused_PID = fastenReference_PID;
                            String fastenInstance_PID_reused = fastenInstance_PID;

                            if (fastenOccList.size() == 1) {
                                String fastenRefTitle = _customCache.getRefTitleWithRevNInstTitle(fastenToBeReused_PID, fastenInstance_PID_reused);
                                throw new FastenUpdateException(CommonUtils.getNLSMessage(context, "FastenCreateFail_NoImpactedMfgPartFound",
                                        new String[]{partsLinked, fastenRefTitle}));
                            }

                            fastenInstPIDToReport = newFastenCreation_Option1_ReuseExistingFasten(context, fastenOccList, fastenToBeReused_PID,
                                    fastenOccurrenceKey, fastenItemReportInfo);

                            String[] fastenedPartsPIDList = fastenOccurrenceKey.split(",");

                            status = ReportStatus.PartialSuccess; // updated later...

                            List<String> newILList = new ArrayList<>();
                            List<List<String>> reltListsForILCreation = new ArrayList<>();

                            newILList.add(fastenInstPIDToReport);
                            reltListsForILCreation.add(Arrays.asList(fastenedPartsPIDList));

                            List<List<String>> mfgItemLIDs = new ArrayList<> (newILList.size());
                            for (String IL : newILList) {
                                mfgItemLIDs.add(Arrays.asList(IL));
                            }

                            logContext.println(String.format("\n =====> Fasten IL creation to be done for %d objects", newILList.size()));

                            RelationAuthUtilLWC.createProcessProductImplementLinksBulkInternal(
                                    context, mfgItemLIDs, reltListsForILCreation, _fastenUpdateResult);

                            // save created relationship info against  each <Parts_PID:Relation_PID> pair.
                            mfgItemUpdateReportHelper.addILInfo( fastenItemReportInfo, fastenInstPIDToReport, Arrays.asList(fastenOccurrenceKey));
                            createdInstances.add(fastenInstPIDToReport);

                            status = ReportStatus.Success;
                        }
                        else if ("1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts"))
                                && _fastenUpdateForNewFastener == FastenUpdateForNewFastener.ReviseImpactedMfgParts ) {

                            if (isMfgPart) {
                                mfgPartPID = fastenInstance_PID;

                                String fastenOccurrenceKey_ForMfgPart = (String) fastenOccItem.get("fastenInstPID");
                                fastenItemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils
                                        .generateKeyFromStringArgs(fastenOccurrenceKey_ForMfgPart, caProcessingPath_PID));

                                String newMfgPart = newFastenCreation_Option2_ReivseImpactedMfgPart(
                                        context, fastenOccItem, fastenItemReportInfo, mfgPartILsInfo);

                                // keep the replacing MfgPart for the report when it differs
                                if (UIUtil.isNotNullAndNotEmpty(newMfgPart) && !newMfgPart.equals(mfgPartPID)) {
                                    mfgPartInfoForFastenUpdate.put(mfgPartPID, newMfgPart);
                                }
                            }
                            else if (isFasten) {
                                fastenItemReportInfo = mfgItemsUpdateReportInfo
                                        .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                                status  = ReportStatus.Success;
                            }
                        }

                        if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                            currentRun_caNewEventIDs.add(caProcessingPath_PID);
                    } else if (!_isCreationOnly) {

                        if ( "1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")) ) {

                            if (isRemoveMaterial) {
                                // Revise holding MfgPart
                                Map<String, Object> mfgPart_InstanceInfo = CommonUtils.getParentInfoFromAggByPath(aggregatedByPath, 1);

                                String mfgPartReferecePID = (String) mfgPart_InstanceInfo.get("referecePID");
                                mfgPartPID = (String) mfgPart_InstanceInfo.get("instancePID");

                                String mfgPart_InstanceTitleWithRev = _customCache.getRefTitleWithRevNInstTitle(mfgPartReferecePID, mfgPartPID);

                                logContext.println("==> Processing RemMat of parent MfgPart: " + mfgPart_InstanceTitleWithRev);
                                String newMfgPart = reviseReplaceNRerouteMfgPart_IfNotRevisedInMbomUpdate(
                                        context, mfgPart_InstanceInfo, fastenItemReportInfo, mfgPartILsInfo);

                                // keep the replacing MfgPart for the report when it differs
                                if (UIUtil.isNotNullAndNotEmpty(newMfgPart) && !newMfgPart.equals(mfgPartPID)) {
                                    mfgPartInfoForFastenUpdate.put(mfgPartPID, newMfgPart);

                                    // report info of the fasten holding this MfgPart
                                    String fastenOccurrenceKey_ForMfgPart = (String) fastenOccItem.get("fastenInstPID");
                                    fastenItemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils
                                            .generateKeyFromStringArgs(fastenOccurrenceKey_ForMfgPart, caProcessingPath_PID));
                                }
                            }
                        }

                        if (isFasten) {
                            logContext.println("==> Processing Fasten: " + fastenInfo);
                            boolean isEvolutionConfigured = _customCache.isConfiguredWithEvolCriteria(parentReferencePID);

                            if (isEvolutionConfigured && !isUpdateWithEffectivity) {
                                String parentReference_TitleWithRev = _customCache.getRefTitleWithRevision(parentReferencePID);
                                throw new FastenUpdateException(CommonUtils.getNLSMessage(context,
                                        "MBOMUpdateFail_ParentCnfgdWithEvolNUpdateWithoutEff",
                                        new String[]{partsLinked, fastenInfo, parentReference_TitleWithRev}));
                            }

                            MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(parentReferencePID, true, _mfgItemNCACntrlInfoMap);
                            if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed != isUpdateAllowed) {
                                throw new FastenUpdateException(CommonUtils.getNLSMessage(context, "Exception should have been thrown from isUpdateAllowed()"));
                            }

                            String fastenInstPIDNewEvol = getInstPIDByRevisingParents(context, fastenInstance_PID, fastenInstanceLID, aggregatedByPath,
                                    fastenItemReportInfo);

                            if (_cacheOfRevisedMfgItems.containsKey(parentReferencePID)) {
                                String revisedParentPID = _cacheOfRevisedMfgItems.get(parentReferencePID);
                            }

                            if ( UpdateAction.Delete.toString().equals(MBOMUpdateAction) ) {
                                deletedInstances.add(fastenInstPIDNewEvol);
                                CommonUtils.deleteInstance(context, fastenInstPIDNewEvol);
                                if (!isUpdateWithEffectivity)
                                    deletedObjects.add(fastenInstPIDNewEvol);
                                status = ReportStatus.Success;
                                if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                                    currentRun_caDeletedEventIDs.add(caProcessingPath_PID);
                            } else {



                                if ( isEvolutionConfigured ) {

                                    if (isUpdateWithEffectivity) {
                                        fastenInstPIDNewEvol = CommonUtils.evolveInstance(context, fastenInstPIDNewEvol, _fastenUpdateResult);
                                        fastenInstPIDToReport = fastenInstPIDNewEvol;
                                        updateAction = UpdateAction.EvolveInstance;
                                        status = ReportStatus.PartialSuccess;
                                        if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                                            currentRun_caEvolvedEventIDs.add(caProcessingPath_PID);
                                    }

                                } else {
                                    fastenInstPIDToReport = fastenInstPIDNewEvol;
                                    updateAction = UpdateAction.RerouteIL;
                                    status = ReportStatus.PartialSuccess;
                                    if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                                        currentRun_caReroutedEventIDs.add(caProcessingPath_PID);
                                }
                                fastenInstPIDToReport = fastenInstPIDNewEvol;

                                _mfgItemUtil.rerouteImplementLink(fastenInstPIDNewEvol, fastenOccurrenceKey, _fastenUpdateResult);
                                // save created relationship info against Parts_PID(IL to be created) and relation_PID.
                                mfgItemUpdateReportHelper.addILInfo(fastenItemReportInfo, fastenInstPIDNewEvol, Arrays.asList(fastenOccurrenceKey));

                                reroutedInstances.add(fastenInstPIDNewEvol);
                                status = ReportStatus.Success;
                            }
                        }
                    }
                } catch (Exception ex) {

                    if (UIUtil.isNotNullAndNotEmpty(mfgPartPID)) {
                        mfgPartInfoForFastenUpdate.put(mfgPartPID, "|" + CommonUtils.getExceptionMsg(context, ex));
                        statusToBeKeptForFastenUpdate = ReportStatus.Failed;
                    } else {
                        if (status.equals(ReportStatus.Undefined))
                            status  = ReportStatus.Failed;

                        if (UIUtil.isNotNullAndNotEmpty(fastenInstPIDToReport)) {
                            reroutedInstances.remove(fastenInstPIDToReport);
                            createdInstances.remove(fastenInstPIDToReport);
                        }

                        errorMsg = CommonUtils.getNLSMessage(context, "UpdateMfgItemErr_UpdateFailed");
                        e = ex;
                    }
                    String errorMsgWithPrefix = "Fasten Update failed for FastenerOcc-" + fastenOccratenceCntr + ": "
                            + partsLinked + " | FastenInstance: " + fastenInfo + ". Action: " + MBOMUpdateAction;
                    ExceptionUtil.printExceptionToLogsNConsole(ex, context.getLogContext(), errorMsgWithPrefix);

                    if (isMILWorkFlow) {
                        updateException = ex;
                        throw updateException;
                    }
                } finally {
                    if (fastenItemReportInfo != null && fastenOccCntr + 1 == fastenOccList.size()) {
                        switch (updateAction) {
                        case Create:
                        case Reroute:
                        case RerouteIL:
                        case EvolveInstance:
                        case ReplaceByNewRev:
                            if (UIUtil.isNotNullAndNotEmpty(fastenInstPIDToReport))
                                mfgItemUpdateReportHelper.addNewImplementingItemInfo(fastenItemReportInfo, fastenInstPIDToReport);
                        case Delete:
                        case Ignore:

                            if (isFasten) {
                                fastenItemReportInfo.put("Status",status);
                                fastenItemReportInfo.put("UpdateAction",updateAction);

                                if (UIUtil.isNotNullAndNotEmpty(errorMsg)) {
                                    mfgItemUpdateReportHelper.addErrorMapEntryToItemReportInfo(fastenItemReportInfo, e, errorMsg);
                                }
                                if (UIUtil.isNotNullAndNotEmpty(warningMsg)) {
                                    mfgItemUpdateReportHelper.addWarningMapEntryToItemReportInfo(fastenItemReportInfo, null, warningMsg);
                                }
                            }

                            if (mfgPartInfoForFastenUpdate.size() > 0) {
                                mfgItemUpdateReportHelper.addMfgPartInfoForFastenItem(fastenItemReportInfo, mfgPartInfoForFastenUpdate);

                                if ( statusToBeKeptForFastenUpdate == ReportStatus.Failed ) {
                                    fastenItemReportInfo.put("Status", statusToBeKeptForFastenUpdate);
                                    String msgKey = "FastenUpdateErr_ReviseMfgPartsFailed";
                                    String msg = CommonUtils.getNLSMessage(context, msgKey);
                                    mfgItemUpdateReportHelper.addErrorMapEntryToItemReportInfo(fastenItemReportInfo, null, msg);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }

        logContext.println(String.format("\n =====> Fasten Creation done for %d objects",  createdInstances.size()));
        logContext.println(String.format("\n =====> Fasten Delete done for %d objects",  deletedInstances.size()));
        logContext.println(String.format("\n =====> Fasten ReRoute done for %d objects",  reroutedInstances.size()));

    }

    
    private Map<String, LinkRelationInformation> getMfgPartILsInfo(WebServiceContext context, Map<String, Object> mfgPartInfos) throws Exception {
        logContext.printlnDebug("Start getMfgPartILsInfo()");
        
        //get all the needed MfgPart's ImplementLink Info
        Map<String, LinkRelationInformation> ILsInfoByPid = new HashMap<>();
        List<String> pidsToQuery = new ArrayList<>();
        
        for (String key : mfgPartInfos.keySet()) {
            List<Map<String, Object>> infoList = (List<Map<String, Object>>) mfgPartInfos.get(key);
            for (int i = 0; i < infoList.size(); i++) {
                Map<String, Object> info = infoList.get(i);
                boolean isFasten = (boolean) info.get("isFasten");
                boolean isRemoveMaterial = (boolean) info.get("isRemoveMaterial");
                boolean isMfgPart = (boolean)info.get("isMfgPart");
                if (isFasten) {
                    continue;
                }
                
                String mbomUpdateAction = (String) info.get("MbomUpdateAction");
                String instancePID = (String) info.get("instancePID");
                String referencePID = (String) info.get("referecePID");
                String parentInstancePID = null;
                String parentReferencePID = null;
                if (UpdateAction.Create.toString().equals(mbomUpdateAction)) {
                    if(_fastenUpdateForNewFastener == FastenUpdateForNewFastener.ReviseImpactedMfgParts && isMfgPart) {
                        parentInstancePID = instancePID;
                        parentReferencePID = referencePID;
                    }
                } else if (!_isCreationOnly && isRemoveMaterial) {
                    //get the parent mfgpart of the removed material
                    String aggByPath = (String) info.get("aggregatedByPath");
                    Map<String, Object> parentInfoFromAggByPath = CommonUtils.getParentInfoFromAggByPath(aggByPath, 1);
                    parentInstancePID = (String) parentInfoFromAggByPath.get("instancePID");
                    parentReferencePID = (String) parentInfoFromAggByPath.get("referecePID");
                    
                    //skip the parent instances that are deleted or replaced
                    if(_cacheOfDeletedMbomInstances.keySet().contains(parentInstancePID) || _cacheOfReplacedMbomInstances.keySet().contains(parentInstancePID)){
                        continue;
                    }
                }
                
                //accumulate the pids to query ILs
                if(UIUtil.isNotNullAndNotEmpty(parentInstancePID) && UIUtil.isNotNullAndNotEmpty(parentReferencePID)) {
                    if(_mfgItemCAUtil.isReviseAllowed(parentReferencePID, _reviseBehvrChecks, _mfgItemNCACntrlInfoMap) == ReviseAllowedStatus.OK_AllowedToRevise) {
                        pidsToQuery.add(parentInstancePID);
                    }
                }
            }
        }
        
        if (pidsToQuery.size() > 0) {
            List<LinkRelationInformation> mfgItemImplementLinksRelInfo = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(context, pidsToQuery, new boolean[] { false, false, false, false });
            for (int i = 0; i < pidsToQuery.size(); i++) {
                ILsInfoByPid.put(pidsToQuery.get(i), mfgItemImplementLinksRelInfo.get(i));
            }
        }
        logContext.printlnDebug("End getMfgPartILsInfo()");
        return ILsInfoByPid;
    }

    private String newFastenCreation_Option1_ReuseExistingFasten(WebServiceContext context, List<Map<String, Object>> list, String referencePID, String instancePID, Map<String, Object> updateInfo) throws Exception{
        //revise parent if needed & get the parent of this new mbom updated content
        String aggByPath;
        String parentInstancePID;
        String parentInstanceLID;
        
        Set<String> aggByPaths = list.stream().filter(info -> {
            boolean isFasten = (boolean) info.get("isFasten");
            boolean isRemoveMaterial = (boolean) info.get("isRemoveMaterial");
            if(isFasten || isRemoveMaterial) {
                return false;
            }
            return true;
        }).map(info -> {
            return (String)info.get("aggregatedByPath");
        }).collect(Collectors.toCollection(TreeSet::new));
        
        if(aggByPaths.size() == 1) {
            aggByPath = aggByPaths.iterator().next();
            Map<String, Object> firstInfo = list.get(0);
            parentInstancePID = (String)firstInfo.get("instancePID");
            parentInstanceLID = (String)firstInfo.get("instanceLID");
        }else {
            String shotrestAggByPath = aggByPaths.stream().reduce(CommonUtils::getShortestAggByPath).orElseThrow(() -> new MBOMUpdateException("AggByPathsSet can never be empty"));
            try {
                String instanceInfo = aggByPaths.stream().filter(candidate -> candidate.startsWith(shotrestAggByPath)).map(candidate -> {
                    int substringStart = -1;
                    int substringEnd = -1;
                    if(candidate.equals(shotrestAggByPath)) {
                        substringEnd = candidate.lastIndexOf(",");
                        substringStart = candidate.lastIndexOf(",",  substringEnd - 1) + 1;                        
                    }else {
                        substringStart = shotrestAggByPath.length() + 1;
                        substringEnd = candidate.indexOf(",", substringStart);
                    }
                    return candidate.substring(substringStart, substringEnd);
                }).findFirst().orElse("");
                if(!instanceInfo.contains("/")) throw new MBOMUpdateException("Failed to find instanceInfo from shotrestAggByPath");
                String[] pidParts = instanceInfo.split("/");
                parentInstancePID = pidParts[0]; // = PID
                parentInstanceLID = pidParts[1];
            }finally {
                aggByPath = shotrestAggByPath;
            }
        }
        String lastPIDFromPath = CommonUtils.getLastPIDFromPath(aggByPath);
        
        if(_customCache.isConfiguredWithEvolCriteria(lastPIDFromPath) && !isUpdateWithEffectivity) {
            String instTitleWithRefTitleNRev = _customCache.getInstTitleWithRefTitleNRev(instancePID);
            String refTitleWithRevision = _customCache.getRefTitleWithRevision(referencePID);
            String refTitleWithRevision1 = _customCache.getRefTitleWithRevision(lastPIDFromPath);
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "FastenNewOptn1Fail_ParentCnfgdWithEvolNUpdateWithoutEff", 
                    new String[] { refTitleWithRevision, instTitleWithRefTitleNRev, refTitleWithRevision1}));
        }
        UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(lastPIDFromPath, true, _mfgItemNCACntrlInfoMap);
        if(UpdateAllowedStatus.OK_Allowed != isUpdateAllowed) {
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "Exception should have been thrown from isUpdateAllowed()"));
        }
        
        parentInstancePID = getInstPIDByRevisingParents(context, parentInstancePID, parentInstanceLID, aggByPath, updateInfo);
        
        //use the revised parent if it was already revised
        if(_cacheOfRevisedMfgItems.containsKey(lastPIDFromPath)) {
            lastPIDFromPath = _cacheOfRevisedMfgItems.get(lastPIDFromPath);
        }
        
        INavBusConnection resultingInstancePID = InstanceAuthUtilLWC.insertExistingRefInternal(context, lastPIDFromPath, referencePID, null, _bOneDelmiaAggregationMode);
        Map newInstNavBus = AttributesUtilLWC.getAttributesByINavBus(context, resultingInstancePID, null);
        Map attributesValue = (Map) newInstNavBus.get("attributesValue");
        
        ((List)_fastenUpdateResult.get("instancesAndReferences")).add(newInstNavBus);
        return (String)attributesValue.get("PID");
    }

    private String newFastenCreation_Option2_ReivseImpactedMfgPart(WebServiceContext context, Map<String, Object> mfgPartInfo, Map<String, Object> updateInfo, 
            Map<String, LinkRelationInformation> ilInfoByInstancePID) throws Exception{
        return reviseReplaceNRerouteMfgPart_IfNotRevisedInMbomUpdate(context, mfgPartInfo, updateInfo, ilInfoByInstancePID);
    }
    
    private String reviseReplaceNRerouteMfgPart_IfNotRevisedInMbomUpdate(WebServiceContext context, Map<String, Object> mfgPartInfo, Map<String, Object> updateInfo, 
            Map<String, LinkRelationInformation> ilInfoByInstancePID)
            throws Exception
    {
        String referencePID = (String)mfgPartInfo.get("referecePID");
        String instancePID = (String)mfgPartInfo.get("instancePID");
        String aggByPath = (String)mfgPartInfo.get("aggregatedByPath");
        String refNInstTitles = _customCache.getRefTitleWithRevNInstTitle(referencePID, instancePID);
        
        String revisedInstancePID = "";
        if(_cacheOfDeletedMbomInstances.keySet().contains(instancePID)) {
            logContext.println("    MfgPart is already deleted as part of mbomUpdate, so skipping it!");
        } else if(_cacheOfReplacedMbomInstances.keySet().contains(instancePID)) {
            logContext.println("    MfgPart is already revised as part of mbomUpdate, so skipping it!");
            String mfgPartInstPID = _cacheOfReplacedMbomInstances.get(instancePID);
        }
        else if(_cacheOfEvolvedMbomInstances.keySet().contains(instancePID)) {
            logContext.println("    MfgPart is evolved as part of mbomUpdate, now revising it for new evolvedInstance!");
            mfgPartInfo.put("instancePID", _cacheOfEvolvedMbomInstances.get(instancePID));
            mfgPartInfo.put("oldInstancePID", instancePID);
            revisedInstancePID = reviseMfgPartRecursivelyNAssociatedResPrd(context, mfgPartInfo, updateInfo);
        }
        else {
            logContext.println("    MfgPart is not revised as part of mbomUpdate, revising it now..");
            mfgPartInfo.put("oldInstancePID", instancePID);
            revisedInstancePID = reviseMfgPartRecursivelyNAssociatedResPrd(context, mfgPartInfo, updateInfo);
        }
            
        logContext.println("\n =====> ReRouting IL of RevisedMfgPart...");
        if (UIUtil.isNotNullAndNotEmpty(revisedInstancePID) && !revisedInstancePID.equals(instancePID)) {
            LinkRelationInformation linkRelationInformation = ilInfoByInstancePID.get(instancePID);
            String pointedOccPath = NavBusUtil.getPointedOccPath(linkRelationInformation);
            _mfgItemUtil.rerouteImplementLink(revisedInstancePID, pointedOccPath, _fastenUpdateResult);
        }
        return revisedInstancePID;
    }

    
    private String reviseMfgPartRecursivelyNAssociatedResPrd(WebServiceContext context, Map<String, Object> mfgPartInfo, Map<String, Object> updateInfo) throws Exception {
        String revisedInstancePID = "";
        if(mfgPartInfo == null) {
            return revisedInstancePID;
        }
        String aggByPath = (String)mfgPartInfo.get("aggregatedByPath");
        String instancePID = (String)mfgPartInfo.get("instancePID");
        String instanceLID = (String)mfgPartInfo.get("instanceLID");  
        String referencePID = (String)mfgPartInfo.get("referecePID");
        String refTitleWithRevision = _customCache.getRefTitleWithRevision(referencePID);
        String parentRefPIDFromAggByPath = CommonUtils.getParentRefPIDFromAggByPath(aggByPath, 1);
        ReviseAllowedStatus status = _mfgItemCAUtil.isReviseAllowed(referencePID, _reviseBehvrChecks, _mfgItemNCACntrlInfoMap);
        if(status == ReviseAllowedStatus.OK_AllowedToRevise) {
            if(_cacheOfMfgPartInstsReplacedByRev.keySet().contains(instancePID)) {
                logContext.println("    MfgPart '"+refTitleWithRevision+"' is already revised & replaced!" );
                revisedInstancePID = _cacheOfMfgPartInstsReplacedByRev.get(instancePID);            
            }
            else {
                logContext.println("    MfgPart '"+refTitleWithRevision+"' is in read-only state, revising it.." );
                
                if(_customCache.isConfiguredWithEvolCriteria(parentRefPIDFromAggByPath) && !isUpdateWithEffectivity) {
                    String refTitleWithRevision1 = _customCache.getRefTitleWithRevision(parentRefPIDFromAggByPath);
                    throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "ReviseErr_ParentCnfgdWithEvolNUpdateWithoutEff", 
                            new String[] { refTitleWithRevision, refTitleWithRevision1}));
                }
                
                //revise parent if needed & get the revised parent MbomInstance
                UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(parentRefPIDFromAggByPath, true, _mfgItemNCACntrlInfoMap);
                if(UpdateAllowedStatus.OK_Allowed != isUpdateAllowed) {
                    throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "Exception should have been thrown from isUpdateAllowed()"));
                }
                
                String pidNlidOfRevisedParent = getInstPIDByRevisingParents(context, instancePID, instanceLID, aggByPath, updateInfo);
                if(_cacheOfRevisedMfgItems.containsKey(parentRefPIDFromAggByPath)) {
                    String revisedParentReferencePID = _cacheOfRevisedMfgItems.get(parentRefPIDFromAggByPath);
                }
                String resultingRevItemPID = _mfgItemUtil.reviseMfgItemNItsResultingPrd(context, referencePID, _fastenUpdateResult, _mfgItemNCACntrlInfoMap);
                revisedInstancePID = CommonUtils.replaceReferenceForInstance(context, pidNlidOfRevisedParent, resultingRevItemPID, isUpdateWithEffectivity, _fastenUpdateResult);
                
                String oldInstancePID = (String) mfgPartInfo.get("oldInstancePID");
                _cacheOfMfgPartInstsReplacedByRev.put(oldInstancePID, revisedInstancePID);
            }
        } else if (status == ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState
                || status == ReviseAllowedStatus.KO_ItemCntrldByInputCA_AndInReadWriteState
                || status == ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState) {
            logContext.println("    MfgPart '"+refTitleWithRevision+"' is in read-write state, ignoring it.." );
            revisedInstancePID = instancePID;
        }
        return revisedInstancePID;
    }
}
