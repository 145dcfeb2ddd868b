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
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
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

/**
 * Drives one MBOM update request. An instance keeps per-run caches, counters and change-action
 * event sets, so each request needs its own instance.
 */
public class MfgItemUpdate {
	private LogContext logContext = null;

	private WebServiceContext webServiceContext;

	private Map<String, Object> _inputMapOfUpdateMBOMRestWS = new HashMap<>();
	Map<String, Object> mbomUpdateResult = null;
	Map<String, Object> _fastenUpdateResult = null;
	public static final String MBOM_ReroutedSAs = "ReroutedSAs";
	public static final String MBOM_CreatedSAs = "CreatedSAs";
	private MfgItemUtil _mfgItemUtil;
	private MfgItemCAUtil _mfgItemCAUtil;
	private CustomCache _customCache;

	private boolean isMILWorkFlow = false;

	private boolean isReplaceWorkFlow = false;

	private boolean isUpdateWithEffectivity = false;

	private boolean computeResultReport = true;

	private String _mbomUpdateMode = "";

	private String _rootMfgItemPID = "";
	private String _rootMfgItemNewRevPID = "";
	private String _rootProductPID = "";

	private String _scopeCreation = "";

	private String _mfgItemPrefix = "";

	private String _expandMode = null;
	private boolean _doMBOMUpdate = true;

	private String _engCfgFilter = "";
	private String _mfgCfgFilter = "";
	private String _engCAPID = "";
	private String _mfgCAPID = "";

	private boolean _isCreationOnly = false;

	private boolean _bOneDelmiaAggregationMode = true;

	private boolean _doFastenUpdate = false;
	private MfgItemConstants.FastenUpdateForNewFastener _fastenUpdateForNewFastener;
	private boolean _doingFastenUpdate = false;
	private String _newFastenerPID = "";
	private MfgItemConstants.ReviseBehaviorChecks _reviseBehvrChecks;

	private boolean _bUpdateIntermediateScopedAssemblies = false;
	private boolean _bExcludeWIPProducts = false;
	private CABasedUpdateBase.CABasedUpdateExpandMode _caBasedUpdtExpandMode;
	private List<String> prodOccPathsForReplaceCmd = new ArrayList<>();

	Map<String, String> _cacheOfRevisedMfgItems = null;
	Map<String, String> _cacheOfNewMfgItemsWithType = null;
	Map<String, String> _cacheOfNewBranchMfgItems = null;
	Map<String, Object> _revisedMfgItemsChildrenInfo = null;
	Map<String, String> _cacheAggByPathsNRevisedParents = null;
	private Map<String, Object> _revisedObjsListOfMapCache = null;

	// mbom update report related Data structures
	private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
	private UpdateReport mfgItemUpdateReportHelper = null;
	private List<Object> _createMBOMResultReport = null;
	private Map<String, Object> additionalInputData_Map;

	private Map<String, String> _cacheOfDeletedMbomInstances = null;
	private Map<String, String> _cacheOfReplacedMbomInstances = null;
	private Map<String, String> _cacheOfEvolvedMbomInstances = null;
	private Map<String, String> _cacheOfMfgPartInstsReplacedByRev;

	// For Change Action Based Update
	private Set<String> previousRun_caNewEventIDs = null;
	private Set<String> previousRun_caDeletedEventIDs = null;
	private Set<String> previousRun_caEvolvedEventIDs = null;
	private Set<String> previousRun_caReplacedEventIDs = null;
	private Set<String> previousRun_caReroutedEventIDs = null;
	private Set<String> previousRun_caUserProcessedIDs = null;
	private Set<String> previousRun_caAllEventIDs = null;

	private Set<String> currentRun_caNewEventIDs = null;
	private Set<String> currentRun_caDeletedEventIDs = null;
	private Set<String> currentRun_caEvolvedEventIDs = null;
	private Set<String> currentRun_caReplacedEventIDs = null;
	private Set<String> currentRun_caReroutedEventIDs = null;

	private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;;

	private int getPullModeMapRecursionCounter = 0;
	private int getPullModeMapScopeBrokenSACounter = 0;
	private int recursionCounter = 0;
	private int scopeGoodSACounter = 0;
	private int scopeReroutedSACounter = 0;
	private int newlyCreatedSACounter = 0;
	private DeclarativeXmlExpandCfg mfgSubScopedNodeExpandCfg = null;
	private String _givenRootMfgPID;
	private String _givenRootPrdPID;
	private boolean _bIsUpdatingAScopeReroutedSA = false;
	private String _topRootMfgItemPID;
	private List<String> baseLineMappedStateValues;

	/**
	 * Builds the result maps and every cache up front, so later steps can add to them without null
	 * checks.
	 */
	public MfgItemUpdate(WebServiceContext webServiceContext) {
		this.webServiceContext = webServiceContext;
		this.logContext = this.webServiceContext.getLogContext();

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
		// The fasten result uses the same five list keys as the MBOM result, so consumers can read
		// both the same way.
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
		// The fasten map is nested by reference, so anything added to _fastenUpdateResult later
		// also shows up inside mbomUpdateResult.
		mbomUpdateResult.put("fastenUpdateResult", _fastenUpdateResult);

		// The CA util is created first because MfgItemUtil is built on top of it.
		_mfgItemCAUtil = new MfgItemCAUtil(this.webServiceContext);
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

		mfgItemsUpdateReportInfo = new HashMap<String, Map<String, Object>>();
		mfgItemUpdateReportHelper = new UpdateReport(this.webServiceContext);
		_createMBOMResultReport = new ArrayList<>();

		additionalInputData_Map = new HashMap<>();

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

	/**
	 * The order matters here. The CA util must be initialized before its effectivity flag and
	 * work-under CA PID are read, and the reporting cache is set up before any update step can
	 * record into it.
	 */
	void init(WebServiceContext context, Map<String, Object> requestMap) throws Exception {
		/*
		 * Get isUpdateWithEffectivity flag from request Header
		 */
		checkForEffectivityAndCAInRequestHeader(context);

		initializeReportingCache(context, requestMap);

		PPRRestServiceConstants.setConstantsForAlreadyProcessedCAEvents(_mbomUpdateMode);

		initializeBaseLineMappedStateValues(context);
	}

	private void checkForEffectivityAndCAInRequestHeader(WebServiceContext context) throws Exception {

		// This must run before the two getters below, which read state that initialize() prepares.
		_mfgItemCAUtil.initialize();
		isUpdateWithEffectivity = _mfgItemCAUtil.isUpdateDoneWithEffectivity();

		_mfgCAPID = _mfgItemCAUtil.getWorkUnderMfgCAPID();

	}

	private void initializeReportingCache(WebServiceContext context, Map<String, Object> requestMap) {
		// init cached for MBOM Update report - Starts
		if(requestMap.containsKey("computeResultReport"))
			computeResultReport = (Boolean) requestMap.get("computeResultReport");

		if (computeResultReport) {
			// The report map is published on the context so other components can record per-item
			// report info while the update runs.
			context.setCustomData("mfgItemsUpdateReportInfo", mfgItemsUpdateReportInfo);
			
		}
	}

	private void initializeBaseLineMappedStateValues(WebServiceContext context) {

		// Any failure while reading the mapped maturity values becomes an MBOMUpdateError with a
		// localized message. The original exception is not attached to it.
		try {
			baseLineMappedStateValues = context.getListOfBaseLineMappedStateValue();
			logContext.println("List of baseLineMappedMaturityStateValues: " + baseLineMappedStateValues,
					XLogger.Level.INFO);

		} catch (Exception e) {
			throw new MBOMUpdateError(
					CommonUtils.getNLSMessage(context, "createMfgItemErrMsg_GettingBaseLineMaturityValues"));
		}
	}

	@SuppressWarnings("rawtypes")
	public Response updateMBOM(WebServiceContext context, String inputJSONStr) {

		logContext.println(
				"\n=================================  Start of updateMBOM()...  ==============================");

		// nanoTime gives the elapsed time, and the wall-clock strings are kept only for the
		// report.
		long startNanoTime = System.nanoTime();
		String startDateTime = CommonUtils.getDateTimeNow();

		String teamcityDKNumber = "";
		if (UIUtil.isNotNullAndNotEmpty(teamcityDKNumber))
			logContext.println("DK Number: " + teamcityDKNumber);

		Response responseMsg = null;

		Object officialxlsParserExcpt = null;
		Map<String, Object> requestMap = null;

		try {
			// If parsing fails, requestMap stays null, and the report's RestWebServiceInputData
			// then records null.
			requestMap = JsonUtil.jsonToMap(inputJSONStr);
			// The result map is replaced only when the update returns normally. On any exception,
			// the map built in the constructor is what gets reported and returned.
			mbomUpdateResult = updateMBOMInternal(context, requestMap);

		} catch (MBOMUpdateError e) {

			// MBOMUpdateError already carries a message meant for the user. It goes into the
			// global report before being turned into a web exception.
			String msg = e.getUserErrMsg();

			UpdateReportUtils.addToGlobalReportErrList(context, msg, null);
			ExceptionUtil.ThrowWebApplicationException(context, msg);

		} catch (WebApplicationException e) {
			// A WebApplicationException is recorded and then rethrown unchanged, so the caller
			// keeps its HTTP status. The finally block still builds the report first.
			UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "MBOMUpdateFail_WebAppExceptionCaught", null,
					e);

			throw e;

		} catch (Exception e) {
			// Any other exception is only recorded in the global report. Execution then continues,
			// and an OK response is built from whatever mbomUpdateResult holds.
			UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "MBOMUpdateFail_ExceptionCaught", null, e);

		} finally {

			// The report is built in finally, so it is attached even when the update fails
			// part-way.
			if (computeResultReport) {
				// get the MBOM update Report
				Map<String, Object> updateReportMap = mfgItemUpdateReportHelper.getMfgItemsUpdateReport(_doFastenUpdate);
				mbomUpdateResult.put("resultReport", updateReportMap);

				if (_createMBOMResultReport.size() > 0) {
					// The create entries are copied into a new list, so later changes to
					// _createMBOMResultReport cannot alter the report.
					updateReportMap.put(MfgItemConstants.UpdateAction.Create.name(), new ArrayList<>(_createMBOMResultReport));
				}

				long endNanoTime = System.nanoTime();
				logContext.logTimeReqdForOperation(": updating the MBOM", startNanoTime, endNanoTime);

				String timeTaken = CommonUtils.timeTakenForOperation(startNanoTime, endNanoTime);
				String endDateTime = CommonUtils.getDateTimeNow();

				// This cast assumes the report helper always returns a GlobalInformation entry of
				// type LinkedHashMap. If the entry is missing, the puts below fail.
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, Object> globalInfo = ((LinkedHashMap<String, Object>) updateReportMap
						.get("GlobalInformation"));

				if (UIUtil.isNotNullAndNotEmpty(teamcityDKNumber))
					globalInfo.put("DKNumber", teamcityDKNumber);

				LinkedHashMap<String, Object> timingInfo = new LinkedHashMap<String, Object>();
				timingInfo.put("StartTime", startDateTime);
				timingInfo.put("EndTime", endDateTime);
				timingInfo.put("TimeTaken", timeTaken);
				globalInfo.put("TimingInfo", timingInfo);

				// Both the raw request and the additional input data are echoed back, so a run can
				// be traced from its report alone.
				Map<String, Object> inputInfo = new HashMap<>();
				inputInfo.put("RestWebServiceInputData", requestMap);
				inputInfo.put("AdditionalInputData", additionalInputData_Map);
				globalInfo.put("InputInfo", inputInfo);

				logContext.println("\n============= MBOM Update ReportMap =============");
				// The full report is serialized to the log on every run that has reporting
				// enabled.
				logContext.println(JsonUtil.convertToJsonString(updateReportMap));
				

			}

			logContext.println(
					"\n=================================  End of updateMBOM()...  ==============================");
		}

		// The response is built only after finally completes, so it includes resultReport whenever
		// reporting is on.
		responseMsg = Response.ok(JsonUtil.convertToJsonString(mbomUpdateResult)).build();

		return responseMsg;
	}
}
