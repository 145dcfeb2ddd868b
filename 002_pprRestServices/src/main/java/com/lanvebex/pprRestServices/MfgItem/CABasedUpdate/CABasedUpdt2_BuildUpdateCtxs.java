/*
 * Turns the change-log events of engineering CAs into mBOM consumption items and groups them by
 * scoped mBOM context, ready for a CA-based mBOM update. getMbomUpdateContexts drives the whole
 * pipeline. It reads the realized objects of each engCA and maps their delete, config-delete,
 * replace, evolve, configured-move and create events to initial items. It then caches instance and
 * reference info, attaches product consumptions, marks broken scopes, assigns candidate products
 * from modeler occurrence queries and copies attributes from the custom cache. Finally it merges
 * each context's items into one GroupedCAMbomConsumptionItems. The steps share inherited state
 * (_realizedObjPIDsMap, _customCache, caInfoExtractor, root PIDs, filters), and later steps read
 * what earlier ones cached or mutated, so they must run in the driver's order.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.ProductConsumption;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.AggByPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccRefPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Product;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprcompletion.services.expand.DELPPRPrimitiveExpandServices;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/**
 * Adds the context-building pipeline on top of CABasedUpdateBase, which supplies logContext,
 * webServiceContext, _customCache, caInfoExtractor, the root mfg and product PIDs, the eng and mfg
 * config filters, the update mode and previousRun_caAllEventIDs used throughout.
 */
public class CABasedUpdt2_BuildUpdateCtxs extends CABasedUpdateBase {

	/**
	 * Builds the pipeline without a CA PID; both constructors only forward their arguments to the
	 * base class.
	 */
	public CABasedUpdt2_BuildUpdateCtxs(WebServiceContext wsCtx, MfgItemUtil mfgItemUtil) {
		super(wsCtx, mfgItemUtil);
	}

	/**
	 * Same as the two-argument form, but also hands caPid to the base class.
	 */
	public CABasedUpdt2_BuildUpdateCtxs(WebServiceContext wsCtx, MfgItemUtil mfgItemUtil, String caPid) {
		super(wsCtx, mfgItemUtil, caPid);
	}

	/**
	 * Returns one GroupedCAMbomConsumptionItems per scoped mBOM context. Items whose scoped parent
	 * context is null at a grouping step are left out of that grouping, so they never reach the
	 * result. In flowdown mode with no realized objects the empty map is returned right away.
	 */
	public Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> getMbomUpdateContexts(String onMfgCAPID) throws Exception {
		logContext.println("Start of getMbomUpdateContexts()...");
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> groupedCAConsumptionItems = new HashMap<>();

		// Stored in a field rather than a local because
		// getCALogEventsAndCAMbomConsumptionItemsInitial reads it, so this assignment must come
		// before that call.
		_realizedObjPIDsMap = getEngCAsnRealizedObjectsFromCAs(webServiceContext, onMfgCAPID);

		// The mode check ignores case, so "FlowDown" or "FLOWDOWN" also take this branch; the
		// early return applies only in this mode.
		if (_mbomUpdateMode.equalsIgnoreCase("flowdown")) {
			// pick XMLApplicabilityExpression related to mfgCA
			String xmlXApplicabilityExpression = this.caInfoExtractor.getXMLApplicabilityExpressionOfMfgCA();
			// The applicability expression is fetched here only to be logged; nothing below reads
			// it.
			logContext.println("MfgCA XMLApplicabilityExpression: " + xmlXApplicabilityExpression);
			// nothing to update when no realized objects were obtained from the CAs
			if (_realizedObjPIDsMap.keySet().size() == 0)
				return groupedCAConsumptionItems;
		}
		// Collected into a HashSet, so initial items equal by
		// CAMbomConsumptionItemInitial.equals/hashCode (for example the same event reached through
		// two realized objects) appear once.
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsInitial = getCALogEventsAndCAMbomConsumptionItemsInitial();
		// Copied into a list only so the printer can number the items by index; set iteration
		// order is not stable between runs.
		printCAMbomConsumptionItemsInitial(new ArrayList<CAMbomConsumptionItemInitial> (caMbomConsumptionItemsInitial));
		// 1) Populating few things which gives more info about the consumptionItems
		// [TBD: remove the unused datastructures later]
		Set<String> pointedPrdPIDsWithMfg = new HashSet<>();
		Set<String> pointedPrdPIDsWithPsu = new HashSet<>();
		Set<String> pointedAndNewInstPIDs = new HashSet<>();
		Set<String> instRefPIDs = new HashSet<>();

		// 1.1) Cache the inst & ref info of the pointed, candidate and newly created instances
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsWithCaLogEvents = getCAConsumptionItemsWithPointedInst(caMbomConsumptionItemsInitial);
		// Inst PID to ref PID for both the pointed and the candidate products of the non-create
		// items; a PID seen twice keeps the ref put last.
		Map<String, String> pointedNCandIDs_InstNRefPIDMap = getPointedNCandIDs_InstNRefPIDMap(caMbomConsumptionItemsWithCaLogEvents);
		// Keys and values are pooled in sets, so an instance shared by several items is fetched
		// and cached only once below.
		pointedAndNewInstPIDs.addAll(pointedNCandIDs_InstNRefPIDMap.keySet());
		instRefPIDs.addAll(pointedNCandIDs_InstNRefPIDMap.values());

		Set<CAMbomConsumptionItemInitial> caConsumptionItemsWithNewPrdInst = getCAConsumptionItemsWithNewPrdInst(caMbomConsumptionItemsInitial);
		// Created instances have no pointed product, so only their candidate inst and ref PIDs
		// enter the cache-fill pools.
		Map<String, String> newInstIDs_InstNRefPIDMap = getNewInstIDs_InstNRefPIDMap(caConsumptionItemsWithNewPrdInst);
		pointedAndNewInstPIDs.addAll(newInstIDs_InstNRefPIDMap.keySet());
		instRefPIDs.addAll(newInstIDs_InstNRefPIDMap.values());

		// Output lists for fillCacheListsHelper: it appends only PIDs (and their nav objects) that
		// the custom data does not already hold, so these lists carry just the cache misses.
		List<String> instPIDs = new ArrayList<>(), refPIDs = new ArrayList<>();
		List<INavBus> instObjs = new ArrayList<>(), refObjs = new ArrayList<>();

		// Resolves each pooled instance PID as a connection and queues its target reference too,
		// so refPIDs is derived here rather than taken from instRefPIDs.
		fillCacheListsHelper (
				new ArrayList<>(pointedAndNewInstPIDs), 
				instPIDs, instObjs,
				refPIDs,  refObjs);
		// The title lookups done while matching consumptions (getInstTitleWithRefTitleNRev,
		// getRefTitleWithRevision) read what these two calls put in the cache, so they must run
		// first.
		_customCache.fillCacheWithRefInfoNAtts(refPIDs, refObjs);
		_customCache.fillCacheWithInstInfoNAtts(instPIDs, instObjs);

		// 1.2) Product consumptions of the pointed insts, excluding the newly created
		// ptd Insts
		Map<String, List<ProductConsumption>> allRefsConsumptions = MfgItemPathUtil.getProductConsumptions(
				webServiceContext, _rootProductPID, 
				caMbomConsumptionItemsWithCaLogEvents, _rootMfgItemPID,
				_mfgCfgFilter);

		// 1.2.1) fill/refresh the various Cache DSs
		fillCustomCacheWithMfgInfo(allRefsConsumptions); 

		// Consumptions are looked up by pointed instance PID; a pointed instance that maps to no
		// consumption produces a warning and no item, while one consumed several times yields one
		// item per consumption.
		List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC_1 = getMbomConsumptionItemsWithPC_FromMbomConsumptionItemsInitialAndPrdConsumptions(
				caMbomConsumptionItemsWithCaLogEvents,  allRefsConsumptions);

		// 1.2.2) consumptionItems of the newly created ptdInsts
		List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC_2 = getMbomConsumptionItemsWithPC_FromMbomConsumptionItemsInitial_ForNewPrdConsumptions(
				caConsumptionItemsWithNewPrdInst);

		// 1.3) Creating the new list of caMbomConsumptionItems enriched with
		// PrdConsumptions
		List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC = new ArrayList<>();
		// Items built from existing consumptions come first and the create-instance items last;
		// later steps treat the list as one flat pool.
		caMbomConsumptionItemsWithPC.addAll(caMbomConsumptionItemsWithPC_1);
		// Each create-instance item carries the root scoped context built in
		// getMbomConsumptionItemsWithPC_FromMbomConsumptionItemsInitial_ForNewPrdConsumptions, so
		// they all group under that one key.
		caMbomConsumptionItemsWithPC.addAll(caMbomConsumptionItemsWithPC_2);

		// group the consumptionItems by their scoped ctx
		Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> caMbomConsumptionItemWithPCGroupedByScopedCtx = getMbomConsumptionItemsWithPCGroupedByScopedCtx(
				caMbomConsumptionItemsWithPC);

		// 2) Populating ScopeStatus info by analyzing ALL consumptionItems together
		// 2.1) Finding the scope broken Mfg parts
		updateBrokenScopedCtxStatus(caMbomConsumptionItemWithPCGroupedByScopedCtx.keySet(),
				caMbomConsumptionItemsWithPC);
		// 2.2) Now every consumptionItem knows it's ctxInfo
		updateScopedCtxInCAConsumptionItemsWithScopeStatus(caMbomConsumptionItemWithPCGroupedByScopedCtx);

		// 2.3) Assigning modeler-APIs [OccPath, OccRefPath] candidates to ptdPrd
		updateCandPrdInfoInCAConsumptionItemsWithPC(caMbomConsumptionItemWithPCGroupedByScopedCtx);
	
		// If both the phantom SA and its child are under the same UF, retain only the child
		retainChildIfBothPhantomSAAndChildUnderSameUF(caMbomConsumptionItemsWithPC);

		// 2.4) Intermediate print statement of consumptionItems with prdConsumption
		printGroupedCAMbomConsumptionItemsWithPC(caMbomConsumptionItemWithPCGroupedByScopedCtx);

		// 3) Fill the rest of attributes
		List<CAMbomConsumptionItemWithPCnAtts> caMbomConsumptionItemsWithPCnAtts_1 = getMbomConsumptionItemsWithPCnAtts_FromMbomConsumptionItemsWithPC(
				caMbomConsumptionItemsWithPC);
		// Regrouped after the retain passes and attribute wrapping, because those passes may have
		// removed items from the flat list that the earlier grouping still held.
		Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> caMbomConsumptionItemWithPCnAttsGroupedByScopedCtx = getMbomConsumptionItemsWithPCnAttsGroupedByScopedCtx(
				caMbomConsumptionItemsWithPCnAtts_1);

		// 3.1) Cache all the necessary stuffs of Mfg & Prd including scopeCtxs
		Set<ScopedMbomCtx> scopedCtxs = caMbomConsumptionItemWithPCnAttsGroupedByScopedCtx.keySet();
		// Takes the flat WithPC list, which shares its items' mfg and product objects with the
		// PCnAtts items, and also the scoped contexts; the attribute reads and LID lookups in step
		// 3.2 depend on this fill.
		fillCustomCacheWithMfgNPrdInfo(caMbomConsumptionItemsWithPC, scopedCtxs);

		// 3.2) Setting crucial attributes to instances & reference pids
		setAttsNAggByPathToRefNInstInCAConsumptionItemsWithPCnAtts_FromCustomCache(caMbomConsumptionItemsWithPCnAtts_1);
		// Also reads the broken product ref of each context, which updateBrokenScopedCtxStatus may
		// have replaced with a candidate's reference.
		setAttsToScopedCtxObjsFromCustomCache(scopedCtxs);
		// Points each PCnAtts item at the exact context object used as its grouping key, so items
		// and keys share the instance that now carries attributes.
		updateScopedCtxInCAConsumptionItemsWithAtts_FromCustomCache(caMbomConsumptionItemWithPCnAttsGroupedByScopedCtx);

		// 3.3) Intermediate print statements of consumptionItems with prdConsumption
		// & essentialNConfiguredAtts
		printGroupedCAMbomConsumptionItemsWithPCnAtts( caMbomConsumptionItemWithPCnAttsGroupedByScopedCtx);

		// Wraps each enriched item into the final CAMbomConsumptionItem type, keeping list order.
		List<CAMbomConsumptionItem> caMbomConsumptionItems  = getCAMbomConsumptionItems_FromMbomConsumptionItemsWithPCnAtts(
				caMbomConsumptionItemsWithPCnAtts_1);
		// Third grouping by scoped parent context; its keys become the keys of the returned map.
		Map<ScopedMbomCtx, List<CAMbomConsumptionItem>> caMbomConsumptionItemsGroupedByScopedM1MbomCtx = getMbomConsumptionItemsGroupedByScopedCtx(
				caMbomConsumptionItems);

		// Combine the consumption items of each scoped ctx into one group
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> caMbomConsumptionItemsListsGroupedByScopedMbomCtx = caMbomConsumptionItemsGroupedByScopedM1MbomCtx.entrySet()
				.stream()
				.map(e -> {
					// Each entry becomes one combined group: every single item is wrapped in its
					// own group and the wrappers are folded together.
					ScopedMbomCtx scopedCtx = e.getKey();
					List<CAMbomConsumptionItem> singleConsumptions = e.getValue();
					// Sequential reduce from GroupedCAMbomConsumptionItems.empty(): for a context
					// with items c1, c2, c3 the result is
					// empty.combine(g1).combine(g2).combine(g3); a context with one item still
					// gets empty.combine(g1).
					GroupedCAMbomConsumptionItems groupedCaConsumptionItems = singleConsumptions.stream()
							.map(c -> new GroupedCAMbomConsumptionItems(c))
							.reduce(GroupedCAMbomConsumptionItems.empty(), (a,b)->a.combine(b));
					// A pair carries the context and its combined group into the collector below.
					return new AbstractMap.SimpleImmutableEntry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>(scopedCtx, groupedCaConsumptionItems);
				})
				.collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue, (v1, v2) -> {return v1;}, HashMap::new));
		// Keys come from one groupingBy map and are therefore distinct by equals, so the
		// keep-first merge function passed to toMap never has to choose between two groups.
		return caMbomConsumptionItemsListsGroupedByScopedMbomCtx;
	}

	/**
	 * Debug-logs the count and each item with a 1-based, two-digit number: index 0 is printed as
	 * "01", index 9 as "10".
	 */
	private void printCAMbomConsumptionItemsInitial(List<CAMbomConsumptionItemInitial> caMbomConsumptionItems) {
		logContext.printlnDebug(String.format("\t No. of caMbomConsumptionItemsInitial: %02d", caMbomConsumptionItems.size()));
		for ( int index = 0; index < caMbomConsumptionItems.size(); index++) {
			CAMbomConsumptionItemInitial caMbomConsumptionItem = caMbomConsumptionItems.get(index);
			logContext.printlnDebug(String.format("\t\t %02d: %s", index+1, caMbomConsumptionItem.getString()));
		}
	}

	/**
	 * Numbers contexts from 1 in the map's iteration order; with a HashMap that order can differ
	 * between runs, so the context numbers in logs are not stable identifiers.
	 */
	private void printGroupedCAMbomConsumptionItemsWithPC(Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> caConsumptionItemsByScopedMbomCtx) {
		int i = 0;
		for (Map.Entry<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> entry : caConsumptionItemsByScopedMbomCtx.entrySet()) {			
				i++;
				ScopedMbomCtx scopedCtx = entry.getKey();
				List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC = entry.getValue();
				logContext.println("CAMbomConsumptionItemsWithPC scopedCtx-" + i + ": " + scopedCtx.getString());
				printCAMbomConsumptionItemsWithPC(caMbomConsumptionItemsWithPC);
		}
	}

	/**
	 * An empty list logs one notice instead of nothing, so every logged context shows whether it
	 * had items.
	 */
	private void printCAMbomConsumptionItemsWithPC(List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC) {
		if (caMbomConsumptionItemsWithPC.size() == 0) {
			logContext.printlnDebug(String.format("\t No caMbomConsumptionItemsWithPC exist!"));
			return;
		}
		for ( int index = 0; index < caMbomConsumptionItemsWithPC.size(); index++) {
			CAMbomConsumptionItemWithPC caMbomConsumptionItem = caMbomConsumptionItemsWithPC.get(index);
			logContext.printlnDebug(String.format("\t\t %02d: %s", index+1, caMbomConsumptionItem.getString()));
		}
	}

	/**
	 * Same layout as the WithPC printer, applied to the attribute-enriched grouping of step 3.
	 */
	private void printGroupedCAMbomConsumptionItemsWithPCnAtts(Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> caConsumptionItemsByScopedMbomCtx) {
		int i = 0;
		for (Map.Entry<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> entry : caConsumptionItemsByScopedMbomCtx.entrySet()) {
				i++;
				ScopedMbomCtx scopedCtx = entry.getKey();
				List<CAMbomConsumptionItemWithPCnAtts> caMbomConsumptionItemsWithPCnAtts = entry.getValue();
				logContext.println("CAMbomConsumptionItemWithPCnAtts scopedCtx-" + i + ": " + scopedCtx.getString());
				printCAMbomConsumptionItemsWithPCnAtts(caMbomConsumptionItemsWithPCnAtts);
		}
	}

	/**
	 * Mirrors printCAMbomConsumptionItemsWithPC for CAMbomConsumptionItemWithPCnAtts items,
	 * including the notice for an empty list.
	 */
	private void printCAMbomConsumptionItemsWithPCnAtts(List<CAMbomConsumptionItemWithPCnAtts> caMbomConsumptionItemsWithPCnAtts) {
		if (caMbomConsumptionItemsWithPCnAtts.size() == 0) {
			logContext.printlnDebug(String.format("\t No CAMbomConsumptionItemWithPCnAtts exist!"));
			return;
		}
		for ( int index = 0; index < caMbomConsumptionItemsWithPCnAtts.size(); index++) {
			CAMbomConsumptionItemWithPCnAtts caMbomConsumptionItemWithAtts = caMbomConsumptionItemsWithPCnAtts.get(index);
			logContext.printlnDebug(String.format("\t\t %02d: %s", index+1, caMbomConsumptionItemWithAtts.getString()));
		}
	}

	/**
	 * Builds one item per create-instance event. No existing consumption can implement a new
	 * instance, so each item gets a ProductConsumption made from its candidate product and the
	 * root scoped context only, with status NotAssigned.
	 */
	private List<CAMbomConsumptionItemWithPC> getMbomConsumptionItemsWithPC_FromMbomConsumptionItemsInitial_ForNewPrdConsumptions (
			Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsWithCaLogEvents
			) {

		logContext.println("Entering getMbomConsumptionItemsWithPC_FromInitialMbomConsumptionItems_ForNewPrdConsumptions()...");
		List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC = new ArrayList<>();

		// One root context object is built once and shared by all items of this call, so they
		// share a single grouping key later.
		ScopedMbomCtx scopedCtx = getRootScopedMbomCtx();
		for (CAMbomConsumptionItemInitial caMbomConsumptionItemWithCaLogEvent : caMbomConsumptionItemsWithCaLogEvents) {
			CandidatePrd candPrd = caMbomConsumptionItemWithCaLogEvent.getCandidatePrd();
			ProductConsumption prdConsumption = new ProductConsumption(null, candPrd, null, scopedCtx);
			CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC = new CAMbomConsumptionItemWithPC(caMbomConsumptionItemWithCaLogEvent,
					MfgItemConstants.ProductStatus.NotAssigned, prdConsumption);
			caMbomConsumptionItemsWithPC.add(caMbomConsumptionItemWithPC);
		}
		logContext.println("Leaving getMbomConsumptionItemsWithPC_FromInitialMbomConsumptionItems_ForNewPrdConsumptions()...");
		return caMbomConsumptionItemsWithPC;
	}

	/**
	 * The root context pairs the root mfg item and root product references and starts as
	 * ScopeGood; updateBrokenScopedCtxStatus can still change its status afterwards.
	 */
	private ScopedMbomCtx getRootScopedMbomCtx() {
		Reference rootMfgItemReference = new Reference(_rootMfgItemPID);
		Reference rootProductRef = new Reference(_rootProductPID);
		ScopedMbomCtx scopedCtx = new ScopedMbomCtx(rootMfgItemReference, rootProductRef, ScopedMbomCtx.ScopeCtxStatus.ScopeGood);
		return scopedCtx;
	}

	/** collect the CA log events of each engCA's realized objects and build the initial consumption items from them */
	private Set<CAMbomConsumptionItemInitial> getCALogEventsAndCAMbomConsumptionItemsInitial() throws Exception {

		Map<String, Map<CAInfoExtractor.CALogEventType, List<CALogEvent>>> allEngCAChangeLogs = new HashMap<>();
		// Items from all engCAs are pooled in one set, so an event yielding an equal item under
		// two CAs is kept once.
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsInitial = new HashSet<>();
		{
			// 1-based CA counter, used only in log messages.
			int count = 0;
			// loop over for each engCA
			for (Map.Entry<String, List<String>> entry : _realizedObjPIDsMap.entrySet()) {
					count ++;
					String engChgPID = entry.getKey();
					List<String> realizedObjPIDs = entry.getValue();
					// Switches caInfoExtractor to this engCA before its change log is queried
					// below; the returned name and revision are used only for logging.
					String engChgNameRev = caInfoExtractor.setEngCA(engChgPID);

					logContext.println(String.format("==> Processing the engCA-%02d: %s: %s", count, engChgPID, engChgNameRev));
					logContext.println("RealizedObjPIDs obtained from CA: "+ realizedObjPIDs);

					// A CA whose realized list is null or empty is skipped without failing the
					// run.
					if (realizedObjPIDs == null || realizedObjPIDs.size() <= 0) {
						logContext.println("The engCA '" + engChgNameRev + "' has no Realized changes under it");
						continue;
					}

					// Get CA changeLog events only for the realized objs
					logContext.println(String.format("==> Getting CA LogEvents of engCA-%02d: %s: %s", count, engChgPID, engChgNameRev));
					// Fetches events for all realized objects of this CA in one call; the result
					// is keyed by realized object PID and then by event type.
					Map<String, Map<CAInfoExtractor.CALogEventType, List<CALogEvent>>> allRealizedObjsCAChangeLogs = caInfoExtractor.getCAEventsFromChangeLog(realizedObjPIDs, null);

					logContext.println(String.format("==> Building CAMbomConsumptionItems for CA LogEvents of engCA-%02d: %s: %s",
										count, engChgPID, engChgNameRev));
					for (String engRealizedObjPID : realizedObjPIDs) {
						String engRealizedObjRefTitle = this._customCache.getRefTitleWithRevision(engRealizedObjPID);
						// Collect target obj & their impacts
						Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> changeObjCAChangeLogRO = allRealizedObjsCAChangeLogs.get(engRealizedObjPID);
						// A realized object with no events, or only an empty event map, is logged
						// and skipped.
						if (null == changeObjCAChangeLogRO || changeObjCAChangeLogRO.size() <= 0) {
							logContext.println(String.format("No valid ChangeLog Events found for realizedObj: %s: %s",
									engRealizedObjPID, engRealizedObjRefTitle));
							continue;
						}

						logContext.println(String.format("Building CAMbomConsumptionItems for CA LogEvents of the realizedObj: %s [%s]",
								engRealizedObjPID, engRealizedObjRefTitle));

						// Each realized object's events are turned into items independently and
						// merged into the running set.
						Set<CAMbomConsumptionItemInitial> caConsumptionItemsObtainedFromSingleRealizedObjCALogEvents = getCAMbomConsumptionItemsInitialFromCALogEvents_Helper(this.webServiceContext, changeObjCAChangeLogRO);
						caMbomConsumptionItemsInitial.addAll(caConsumptionItemsObtainedFromSingleRealizedObjCALogEvents);
					}
	 		}
		}
		return caMbomConsumptionItemsInitial;
	}

	/** pull the important CA logEvents for applying mBOM update */
	private Set<CAMbomConsumptionItemInitial> getCAMbomConsumptionItemsInitialFromCALogEvents_Helper(WebServiceContext wsCtx , Map<CAInfoExtractor.CALogEventType,
		List<CALogEvent>> changeObjCAChangeLogEvents) {
		// Every event type has its own builder; each returns an empty set when its type is missing
		// from the map, so the six calls can be added together unconditionally.
		logContext.println("Start of getCAMbomConsumptionItemsInitialFromCALogEvents_Helper()");

		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsTmp = new HashSet<>();

		caMbomConsumptionItemsTmp.addAll(getMbomConsumptionItems_OfDeleteInstEvents(changeObjCAChangeLogEvents));
		caMbomConsumptionItemsTmp.addAll(getMbomConsumptionItems_OfCfgDeleteInstEvents(changeObjCAChangeLogEvents));
		caMbomConsumptionItemsTmp.addAll(getMbomConsumptionItems_OfReplaceInstEvents(changeObjCAChangeLogEvents));
		caMbomConsumptionItemsTmp.addAll(getMbomConsumptionItems_OfEvolveInstEvents(changeObjCAChangeLogEvents));
		caMbomConsumptionItemsTmp.addAll(getMbomConsumptionItems_OfCfgMoveInstEvents(changeObjCAChangeLogEvents));
		caMbomConsumptionItemsTmp.addAll(getMbomConsumptionItems_OfNewInstEvents(changeObjCAChangeLogEvents));		

		logContext.println("End of getCAMbomConsumptionItemsInitialFromCALogEvents_Helper()");
		return caMbomConsumptionItemsTmp;
	}

	/** keep the consumption items having a pointed instance, excluding the createInstance ones */
	private Set<CAMbomConsumptionItemInitial> getCAConsumptionItemsWithPointedInst(
			Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsInitial) {
		// The CreateInstance filter runs before the PID check because create items are built
		// without a pointed instance or reference; only the remaining items reach
		// getPointedPrd().instance().pid(). Items with an empty pointed PID are also dropped.
		Set<CAMbomConsumptionItemInitial> caConsumptionItemsWithCaLogEvents = caMbomConsumptionItemsInitial.stream()
				.filter(c -> c.caLogEventType() != CAInfoExtractor.CALogEventType.None)
				.filter(c ->  c.caLogEventType() != CAInfoExtractor.CALogEventType.CreateInstance)
				.filter(c ->  UIUtil.isNotNullAndNotEmpty(c.getPointedPrd().instance().pid()))
				.collect(Collectors.toCollection(HashSet::new));
		return caConsumptionItemsWithCaLogEvents;
	}

	/** from CAMbomConsumptionItemsInitial gather the inst & ref PIDs of all pointed & candidate products */
	private Map<String, String> getPointedNCandIDs_InstNRefPIDMap(Set<CAMbomConsumptionItemInitial> caConsumptionItemsWithCaLogEvents) {
		// Maps inst PID to ref PID for pointed and candidate products. Delete and config-delete
		// items have no candidate, so only replace, evolve and configured-move items add candidate
		// entries; a repeated inst PID keeps the ref put last.
		Map<String, String> pointedAndNewInstPID_RefPIDMap = new HashMap<String, String>();
		for (CAMbomConsumptionItemInitial caMbomConsumptionItemWCal : caConsumptionItemsWithCaLogEvents) {
			if (caMbomConsumptionItemWCal.caLogEventType() == CAInfoExtractor.CALogEventType.CreateInstance)
				continue;
			if(caMbomConsumptionItemWCal.getPointedPrd() != null)
				pointedAndNewInstPID_RefPIDMap.put(caMbomConsumptionItemWCal.getPointedPrd().instance().pid(),
						caMbomConsumptionItemWCal.getPointedPrd().reference().pid());
			if(caMbomConsumptionItemWCal.getCandidatePrd() != null)
				pointedAndNewInstPID_RefPIDMap.put(caMbomConsumptionItemWCal.getCandidatePrd().instance().pid(),
						caMbomConsumptionItemWCal.getCandidatePrd().reference().pid());
		}
		return pointedAndNewInstPID_RefPIDMap;
	}

	/** from CAMbomConsumptionItemsInitial gather all NewCandidate instances for createInstance-CAs */
	private Set<CAMbomConsumptionItemInitial> getCAConsumptionItemsWithNewPrdInst(
			Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsInitial) {
		// The complement of getCAConsumptionItemsWithPointedInst for create events: only
		// CreateInstance items pass.
		Set<CAMbomConsumptionItemInitial> caConsumptionItemsWithNewPrd = caMbomConsumptionItemsInitial.stream()
				.filter(c -> c.caLogEventType() == CAInfoExtractor.CALogEventType.CreateInstance)
				.collect(Collectors.toCollection(HashSet::new));
		return caConsumptionItemsWithNewPrd;
	}

	/** from CAMbomConsumptionItemsInitial gather the inst & ref PIDs of all newly created candidate instances */
	private Map<String, String> getNewInstIDs_InstNRefPIDMap(Set<CAMbomConsumptionItemInitial> caConsumptionItemsWithNewPrdInst) {
		// Keyed by the new instance PID; a create item whose candidate instance has no PID adds a
		// report warning and is left out of the map, though the item itself stays in the create
		// set.
		Map<String, String> newInstIDs_List = new HashMap<String, String>();
		for (CAMbomConsumptionItemInitial caMbomConsumptionItemWCal : caConsumptionItemsWithNewPrdInst) {
			if (caMbomConsumptionItemWCal.caLogEventType() != CAInfoExtractor.CALogEventType.CreateInstance)
				continue;

			String newInstanceObjPID = caMbomConsumptionItemWCal.getCandidatePrd().instance().pid();
			if( UIUtil.isNullOrEmpty(newInstanceObjPID)) {
				UpdateReportUtils.addToGlobalReportWarnList(this.webServiceContext, "Failed to fetch newInstPID for the newInstanceEvent <>", null);
				continue;
			}
			newInstIDs_List.put(newInstanceObjPID, caMbomConsumptionItemWCal.getCandidatePrd().reference().pid());
		}
		return newInstIDs_List;
	}

	/**
	 * Delete events only have a pointed product: the event's target gives the instance and its
	 * instanceOf gives the reference; the candidate slots stay null.
	 */
	protected Set<CAMbomConsumptionItemInitial> getMbomConsumptionItems_OfDeleteInstEvents(
			Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> CALogEvents) {
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItems = new HashSet<>();
		List<CALogEvent> caLogEvents = CALogEvents.get(CAInfoExtractor.CALogEventType.DeleteInstance);

		if (null == caLogEvents || caLogEvents.size() <= 0)
			return caMbomConsumptionItems;

		return caLogEvents.stream().
				map(c -> {
					Instance pointedInst = new Instance(c.getTargetPhysicalId(), c.getTargetLogicalId(), c.getTargetType());
					Reference pointedRef = new Reference(c.getInstanceOfPhysicalId(), c.getInstanceOfLogicalId(), c.getInstanceOfType());
					return new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.DeleteInstance, c, pointedInst, pointedRef, null, null);

				})
				.collect(Collectors.toCollection(() -> new HashSet<>()));
	}

	/**
	 * Same mapping as delete events, labelled ConfigDelete: the target becomes the pointed
	 * instance, its instanceOf the pointed reference, and there is no candidate.
	 */
	protected Set<CAMbomConsumptionItemInitial> getMbomConsumptionItems_OfCfgDeleteInstEvents(
			Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> CALogEvents) {
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItems = new HashSet<>();
		List<CALogEvent> caLogEvents = CALogEvents.get(CAInfoExtractor.CALogEventType.ConfigDelete);

		if (null == caLogEvents || caLogEvents.size() <= 0)
			return caMbomConsumptionItems;

		return caLogEvents.stream().
				map(c -> {
					Instance pointedInst = new Instance(c.getTargetPhysicalId(), c.getTargetLogicalId(), c.getTargetType());
					Reference pointedRef = new Reference(c.getInstanceOfPhysicalId(), c.getInstanceOfLogicalId(), c.getInstanceOfType());
					PointedPrd pointedPrd = new PointedPrd(pointedInst, pointedRef);
					return new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.ConfigDelete, c, pointedInst, pointedRef, null, null);
				})
				.collect(Collectors.toCollection(() -> new HashSet<>()));
	}

	/**
	 * For a replace, the event's own target and instanceOf give the candidate (the replacing
	 * product). The pointed product comes from the related splitUpdate event when one is present;
	 * otherwise it comes from the related replaceDelete event.
	 */
	protected Set<CAMbomConsumptionItemInitial> getMbomConsumptionItems_OfReplaceInstEvents( 
			Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> CALogEvents) {
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItems = new HashSet<>();
		List<CALogEvent> caLogEvents = CALogEvents.get(CAInfoExtractor.CALogEventType.ReplaceInstance);

		if (null == caLogEvents || caLogEvents.size() <= 0)
			return caMbomConsumptionItems;

		return caLogEvents.stream().
				map(c -> {

					List<CALogEvent> relatedEvents = c.getRelatedEvents();
					CALogEvent replaceDeleteEvent = getRelatedEvent(relatedEvents, "replaceDelete");
					CALogEvent splitUpdateEvent = getRelatedEvent(relatedEvents, "splitUpdate");

					Instance pointedInst = null;
					Reference pointedRef = null;
					CAMbomConsumptionItemInitial caMbomConsumptionItem;

					Instance pointedInstRpl = new Instance(c.getTargetPhysicalId(), c.getTargetLogicalId(), c.getTargetType());
					Reference pointedRefRpl = new Reference(c.getInstanceOfPhysicalId(), c.getInstanceOfLogicalId(), c.getInstanceOfType());
					// A splitUpdate related event takes precedence over replaceDelete as the
					// source of the pointed instance and reference.
					if (null != splitUpdateEvent) {
						pointedInst = new Instance(splitUpdateEvent.getTargetPhysicalId(), splitUpdateEvent.getTargetLogicalId(),
								splitUpdateEvent.getTargetType());
						pointedRef = new Reference(splitUpdateEvent.getInstanceOfPhysicalId(), splitUpdateEvent.getInstanceOfLogicalId(),
								splitUpdateEvent.getInstanceOfType());
						PointedPrd pointedPrd = new PointedPrd(pointedInst, pointedRef);
						caMbomConsumptionItem = new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.ReplaceInstance, c, pointedInst, pointedRef, pointedInstRpl, pointedRefRpl);
					}
					else {
						// No 'splitUpdate' related event: the 'replaceDelete' related event gives the pointed product
						pointedInst = new Instance(replaceDeleteEvent.getTargetPhysicalId(), replaceDeleteEvent.getTargetLogicalId(),
								replaceDeleteEvent.getTargetType());
						pointedRef = new Reference(replaceDeleteEvent.getInstanceOfPhysicalId(), replaceDeleteEvent.getInstanceOfLogicalId(),
								replaceDeleteEvent.getInstanceOfType());
						caMbomConsumptionItem = new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.ReplaceInstance, c, pointedInst, pointedRef, pointedInstRpl, pointedRefRpl);
					}
					return caMbomConsumptionItem;
				})
				.collect(Collectors.toCollection(() -> new HashSet<>()));
	}

	/**
	 * For an evolve, the related splitUpdate event gives the pointed product, and the evolve
	 * event's own target and instanceOf give the candidate; no fallback is checked when the
	 * splitUpdate event is absent.
	 */
	protected Set<CAMbomConsumptionItemInitial> getMbomConsumptionItems_OfEvolveInstEvents(
			Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> CALogEvents) {
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItems = new HashSet<>();
		List<CALogEvent> caLogEvents = CALogEvents.get(CAInfoExtractor.CALogEventType.EvolveInstance);

		if (null == caLogEvents || caLogEvents.size() <= 0)
			return caMbomConsumptionItems;

		return caLogEvents.stream().
				map(c -> {

					List<CALogEvent> relatedEvents = c.getRelatedEvents();
					CALogEvent splitUpdateEvent = getRelatedEvent(relatedEvents, "splitUpdate");

					Instance pointedInst = new Instance(splitUpdateEvent.getTargetPhysicalId(), splitUpdateEvent.getTargetLogicalId(),
							splitUpdateEvent.getTargetType());
					Reference pointedRef = new Reference(splitUpdateEvent.getInstanceOfPhysicalId(), splitUpdateEvent.getInstanceOfLogicalId(),
							splitUpdateEvent.getInstanceOfType());

					Instance pointedInstRpl = new Instance(c.getTargetPhysicalId(), c.getTargetLogicalId(), c.getTargetType());
					Reference pointedRefRpl = new Reference(c.getInstanceOfPhysicalId(), c.getInstanceOfLogicalId(), c.getInstanceOfType());
					CAMbomConsumptionItemInitial caMbomConsumptionItem = new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.EvolveInstance, c, pointedInst, pointedRef, pointedInstRpl, pointedRefRpl);
					return caMbomConsumptionItem;
				})
				.collect(Collectors.toCollection(() -> new HashSet<>()));
	}

	/**
	 * For a configured move the roles are the reverse of evolve: the move event's own target is
	 * the pointed product, and the related splitCreate event's target and instanceOf become the
	 * candidate.
	 */
	protected Set<CAMbomConsumptionItemInitial> getMbomConsumptionItems_OfCfgMoveInstEvents(
			Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> CALogEvents) {
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItems = new HashSet<>();
		List<CALogEvent> caLogEvents = CALogEvents.get(CAInfoExtractor.CALogEventType.ConfiguredMove);

		if (null == caLogEvents || caLogEvents.size() <= 0)
			return caMbomConsumptionItems;

		return caLogEvents.stream().
				map(c -> {

					List<CALogEvent> relatedEvents = c.getRelatedEvents();
					CALogEvent splitCreateEvent = getRelatedEvent(relatedEvents, "splitCreate");

					Instance pointedInst = new Instance(c.getTargetPhysicalId(), c.getTargetLogicalId(), c.getTargetType());
					Reference pointedRef = new Reference(c.getInstanceOfPhysicalId(), c.getInstanceOfLogicalId(), c.getInstanceOfType());

					Instance pointedInstRpl = new Instance(splitCreateEvent.getTargetPhysicalId(), splitCreateEvent.getTargetLogicalId(),
							splitCreateEvent.getTargetType());
					Reference pointedRefRpl = new Reference(splitCreateEvent.getInstanceOfPhysicalId(), splitCreateEvent.getInstanceOfLogicalId(),
							splitCreateEvent.getInstanceOfType());

					CAMbomConsumptionItemInitial caMbomConsumptionItem = new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.ConfiguredMove, c, pointedInst, pointedRef, pointedInstRpl, pointedRefRpl);
					return caMbomConsumptionItem;
				})
				.collect(Collectors.toCollection(() -> new HashSet<>()));
	}

	/**
	 * A created instance has nothing to point at in the existing structure, so only the candidate
	 * slots are filled, from the event's target and instanceOf.
	 */
	protected Set<CAMbomConsumptionItemInitial> getMbomConsumptionItems_OfNewInstEvents(
			Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> CALogEvents) {
		Set<CAMbomConsumptionItemInitial> caMbomConsumptionItems = new HashSet<>();
		List<CALogEvent> caLogEvents = CALogEvents.get(CAInfoExtractor.CALogEventType.CreateInstance);

		if (null == caLogEvents || caLogEvents.size() <= 0)
			return caMbomConsumptionItems;

		return caLogEvents.stream().
				map(c -> {

					Instance pointedInstRpl = new Instance(c.getTargetPhysicalId(), c.getTargetLogicalId(), c.getTargetType());
					Reference pointedRefRpl = new Reference(c.getInstanceOfPhysicalId(), c.getInstanceOfLogicalId(), c.getInstanceOfType());
					CAMbomConsumptionItemInitial caMbomConsumptionItem =  new CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType.CreateInstance, c, null, null, pointedInstRpl, pointedRefRpl);
					return caMbomConsumptionItem;
				})
				.collect(Collectors.toCollection(() -> new HashSet<>()));
	}

	/**
	 * Attaches product consumptions to each pointed item. An empty pointed PID keeps the item as
	 * NotAssigned with no consumption. No consumption found drops the item with a warning. Exactly
	 * one gives AssignedDirectly. Several give one AssignedMoreThanOnce item per consumption,
	 * after fasten and remove-material handling.
	 */
	private List<CAMbomConsumptionItemWithPC> getMbomConsumptionItemsWithPC_FromMbomConsumptionItemsInitialAndPrdConsumptions(
			Set<CAMbomConsumptionItemInitial> caMbomConsumptionItemsWithCaLogEvents,
			Map<String, List<ProductConsumption>> prdRefsNConsumptions ) {

		logContext.println("Entering getMbomConsumptionItemsWithPC_FromInitialMbomConsumptionItemsAndPrdConsumptions() having "
				+ caMbomConsumptionItemsWithCaLogEvents.size() + " initial consumptionsItems");
		List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC = new ArrayList<>();

		// go through consumptionsItems and set the prdConsumptions of their ptdPrd
		int consumptionItemNo = 0;
		// Read on every call; only the exact value "1" enables revising, so an unset variable or
		// any other value keeps remove-material consumptions out of the result.
		boolean reviseImpacted = "1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts"));
		for (CAMbomConsumptionItemInitial caMbomConsumptionItemWithCaLogEvent : caMbomConsumptionItemsWithCaLogEvents) {
			consumptionItemNo++;
			logContext.printlnDebug(String.format("Setting prdConsumption to %02dth %s", consumptionItemNo, caMbomConsumptionItemWithCaLogEvent.getString()));

			// The input set already excludes create events, so the pointed product is present; its
			// PID decides which consumptions apply.
			String pointedPrdPID = caMbomConsumptionItemWithCaLogEvent.getPointedPrd().instance().pid();
			if (UIUtil.isNullOrEmpty(pointedPrdPID)) {
				CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC = new CAMbomConsumptionItemWithPC(
						caMbomConsumptionItemWithCaLogEvent, MfgItemConstants.ProductStatus.NotAssigned, null);
				caMbomConsumptionItemsWithPC.add(caMbomConsumptionItemWithPC);
				logContext.printlnDebug("\t prdConsumption not set since pointedInstance not present for this consumptionItem, maybe it is newInstanceEvent");
				continue;
			}
			// Titles are used only in the log line below; they come from the cache filled in step
			// 1.1.
			String ptdPrdTitleNRevision = this._customCache.getInstTitleWithRefTitleNRev(pointedPrdPID);

			String candPrdTitleNRevision = "";
			if(caMbomConsumptionItemWithCaLogEvent.getCandidatePrd() != null) {
				String candPrdInstPID = caMbomConsumptionItemWithCaLogEvent.getCandidatePrd().instance().pid();
				candPrdTitleNRevision = this._customCache.getInstTitleWithRefTitleNRev(candPrdInstPID);
			}
			logContext.printlnDebug(String.format("CAConsumptionItem's [ptdPrd, candPrd]: [%s, %s]", ptdPrdTitleNRevision, candPrdTitleNRevision));
			
			// Keyed by pointed instance PID, matching how MfgItemPathUtil.getProductConsumptions
			// indexes its result.
			List<ProductConsumption> prodConsumptionsForCaConsumptionItem = prdRefsNConsumptions.get(pointedPrdPID);
			if (prodConsumptionsForCaConsumptionItem == null || prodConsumptionsForCaConsumptionItem.isEmpty()) {
				UpdateReportUtils.addToGlobalReportWarnList(this.webServiceContext, "PushModeUpdateWarn_ImplementingMfgNotFound", new String [] {pointedPrdPID, caMbomConsumptionItemWithCaLogEvent.caLogEventType().name()});
				logContext.printlnDebug("\t No prdConsumption found for this consumptionItem, may be prd was never consumed OR implemtingMfgInst is deleted/not found");
				continue;
			}
			int noOfPrdConsumptionsForCaConsumptionItem = prodConsumptionsForCaConsumptionItem.size();
			
			// Example: three consumptions A (fasten), B (remove material), C (plain) with the
			// variable unset. All three get the fasten PID of A where they are fasten or
			// remove-material, B is then skipped, and items for A and C are produced; with the
			// variable set to "1", A, B and C all produce items.
			if (noOfPrdConsumptionsForCaConsumptionItem > 1) {				
				// fasten instance among the consumptions, if any
				String fastenPID = retrieveFastenPIDFromPCsIfExists(prodConsumptionsForCaConsumptionItem);

				// Each consumption becomes its own item sharing the same initial item, so one CA
				// event may fan out into several mfg updates.
				for (ProductConsumption prodConsumption : prodConsumptionsForCaConsumptionItem) {
					String mfgRefPID = prodConsumption.getImplementingMfgItem().reference().pid();

					boolean isRemoveMaterial = this._customCache.isRemoveMaterial(mfgRefPID);
					if(_customCache.isFasten(mfgRefPID) || isRemoveMaterial) {
						// Both fasten and remove-material consumptions record the fasten instance
						// PID; it is null when no consumption in the list is a fasten.
						prodConsumption.setFastenInstPID(fastenPID);
					}

					// remove materials are skipped unless the impacted mfg parts are to be revised
					if(!reviseImpacted && isRemoveMaterial) continue;

					CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC = new CAMbomConsumptionItemWithPC(
							caMbomConsumptionItemWithCaLogEvent, MfgItemConstants.ProductStatus.AssignedMoreThanOnce, prodConsumption);
					caMbomConsumptionItemsWithPC.add(caMbomConsumptionItemWithPC);
				}
				logContext.printlnDebug(String.format("\t %d prdConsumptions found for %02dth consumptionItem", noOfPrdConsumptionsForCaConsumptionItem, consumptionItemNo));
			}

			else if (noOfPrdConsumptionsForCaConsumptionItem == 1) {
				// The only consumption is taken as the implementing one with AssignedDirectly
				// status.
				CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC = new CAMbomConsumptionItemWithPC(
						caMbomConsumptionItemWithCaLogEvent, MfgItemConstants.ProductStatus.AssignedDirectly, prodConsumptionsForCaConsumptionItem.get(0));
				caMbomConsumptionItemsWithPC.add(caMbomConsumptionItemWithPC);
				logContext.printlnDebug("\t 1 prdConsumption found & is set to this consumptionItem");
			}
		}
		return caMbomConsumptionItemsWithPC;
	}

	/**
	 * Wraps each item in the attribute-carrying type, keeping list order; attributes are filled
	 * later from the cache.
	 */
	private List<CAMbomConsumptionItemWithPCnAtts> getMbomConsumptionItemsWithPCnAtts_FromMbomConsumptionItemsWithPC(
			List<CAMbomConsumptionItemWithPC> consumptions) {
		return consumptions.stream()
				.map(c -> new CAMbomConsumptionItemWithPCnAtts(c))
						.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Final wrapping step that keeps the list order; no filtering happens here.
	 */
	private List<CAMbomConsumptionItem> getCAMbomConsumptionItems_FromMbomConsumptionItemsWithPCnAtts(
			List<CAMbomConsumptionItemWithPCnAtts> consumptions) {
		return consumptions.stream()
				.map(c -> new CAMbomConsumptionItem(c))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/* group caConsumptionItems by ScopedCtx */
	private Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> getMbomConsumptionItemsWithPCGroupedByScopedCtx(
			List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC ) {
		// group the consumption Items by the context (ScopedCtx)

		Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> caConsumptionItemsByScope = caMbomConsumptionItemsWithPC
				.stream()
				.filter(c -> c.getScopedParentCtx() != null)
				.collect(Collectors.groupingBy(
						c -> c.getScopedParentCtx() ));
		// groupingBy keys on ScopedMbomCtx equals/hashCode, so contexts equal under those methods
		// share one list; items with a null context are dropped before grouping.
		return caConsumptionItemsByScope;
	}

	private Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> getMbomConsumptionItemsWithPCnAttsGroupedByScopedCtx(
			List<CAMbomConsumptionItemWithPCnAtts> caMbomConsumptionItemsWithPC ) {
		// group the consumption Items by the context (ScopedCtx)

		Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> caConsumptionItemsByScope = caMbomConsumptionItemsWithPC
				.stream()
				.filter(c -> c.getScopedParentCtx() != null)
				.collect(Collectors.groupingBy(
						c -> c.getScopedParentCtx() ));
		// Same grouping as the WithPC variant, applied to the enriched items of step 3.
		return caConsumptionItemsByScope;
	}

	private Map<ScopedMbomCtx, List<CAMbomConsumptionItem>> getMbomConsumptionItemsGroupedByScopedCtx(
			List<CAMbomConsumptionItem> consumptionItems ) {
		// group the consumption Items by the context (ScopedCtx)

		Map<ScopedMbomCtx, List<CAMbomConsumptionItem>> caConsumptionItemsByScope = consumptionItems
				.stream()
				.filter(c -> c.getScopedParentCtx() != null)
				.collect(Collectors.groupingBy(
						c -> c.getScopedParentCtx() ));
		// Same grouping rule once more: null contexts are filtered out and contexts equal under
		// ScopedMbomCtx.equals/hashCode are merged.
		return caConsumptionItemsByScope;
	}

	/* populates the candidate product info of the consumption items of each scoped ctx */
	private void updateCandPrdInfoInCAConsumptionItemsWithPC(Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> caMbomConsumptionItemWithPCGroupedByScopedCtx ) throws Exception {

		// Runs candidate resolution separately per scoped context, since each query is rooted at
		// that context's product reference.
		logContext.println(String.format("Start of updateCandPrdInfoInCAConsumptionItemsWithPC()"));

		for (Map.Entry<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> entry : caMbomConsumptionItemWithPCGroupedByScopedCtx.entrySet()) {
			// The context's scoped product reference is the root under which candidate occurrences
			// are validated.
			String scopedPrdRefPID = entry.getKey().getScopedPrdRef().pid();
			List<CAMbomConsumptionItemWithPC> caConsumptionItems = entry.getValue();
			updateCandPrdInfo(scopedPrdRefPID, caConsumptionItems);
			// Works on the list held inside the grouping map, so removals here change that group
			// in place; the driver runs the same pass on its flat list separately.
			retainChildIfBothPhantomSAAndChildUnderSameUF(caConsumptionItems);
		}

		logContext.println(String.format("End of updateCandPrdInfoInCAConsumptionItemsWithPC()"));
	}

	/**
	 * Resolves each item's candidate product into full occurrence paths under the scoped product.
	 * Leaf pointed products are queried by candidate inst/ref pair, and others by an occurrence
	 * path with the candidate spliced in. The modeler's valid paths become CandidatePrd objects,
	 * and each item takes those whose LID path equals its pointed LID path. ElementaryEndItem
	 * implementers also get scope-link reroute paths.
	 */
	private void updateCandPrdInfo(String scopedPrdRefPID, List<CAMbomConsumptionItemWithPC> caConsumptionItems) throws Exception {

		logContext.println(String.format("Start of updateCandPrdInfo() for scopedPrd %s", scopedPrdRefPID));		

		Map<String, String> candidatePrdInstPIDsNRefs = new HashMap<String, String>(); // <CandPrdInst, CandPrdRef> IF ptdPrd is leafNode
		Set<String> candidateOccPaths = new HashSet<String>(); // OccPath with candidate instance, ending with the pointed ref
		Set<String> elemEndItemMfgPIDs = new HashSet<String>(); // implementing ElementaryEndItem refs

		// Step-1: Collect candidate info for each CA logEvent  
		for (CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC : caConsumptionItems) {
			PointedPrd pPrd = caMbomConsumptionItemWithPC.getPointedPrd();
			CandidatePrd cPrd = caMbomConsumptionItemWithPC.getCandidatePrd();
			if ( pPrd == null || cPrd == null) {
				// items without candidatePrd (e.g. delete events) are skipped
				continue;
			}
			// Read only for the ElementaryEndItem check below; items that pass it are also queued
			// for a scope-link lookup.
			String implementingMfgPID = caMbomConsumptionItemWithPC.getImplementingMfgItem().reference().pid();
			String implementingMfgType = caMbomConsumptionItemWithPC.getImplementingMfgItem().reference().type();

			// Type membership is checked through TypesUtil, so subtypes of ElementaryEndItem also
			// count.
			if(TypesUtil.isGivenTypeBelongingToTargetType (webServiceContext, implementingMfgType, "ElementaryEndItem")) {
				// collecting the ElementaryEndItems to fetch their scope links
				elemEndItemMfgPIDs.add(implementingMfgPID);
			}

			// A leaf pointed product is sent as an inst/ref pair; its occurrence path is not
			// built.
			if (pPrd.isLeafNode()) {
				candidatePrdInstPIDsNRefs.put(caMbomConsumptionItemWithPC.getCandidatePrd().instance().pid(),caMbomConsumptionItemWithPC.getCandidatePrd().reference().pid());
				continue;
			}

			// replace the candidate's LID in the pointed occ path with its PID, then append the pointed ref PID
			String instPID = caMbomConsumptionItemWithPC.getCandidatePrd().instance().pid();
			// The candidate's LID is looked up in the cache filled earlier; the splice below
			// relies on that LID appearing on the pointed LID path.
			String instLID = this._customCache.getLID(instPID);
			String occLidPath = caMbomConsumptionItemWithPC.getPointedPrd().getOccLIDPath().getPathAsString();
			String occPidPath = caMbomConsumptionItemWithPC.getPointedPrd().getOccPIDPath().getPathAsString();
			List<String> occLIDList = new ArrayList<>(Arrays.asList(occLidPath.split(",")));
			List<String> occPidList = new ArrayList<>(Arrays.asList(occPidPath.split(",")));
			// Example: LID path "L1,L2,L3", PID path "P1,P2,P3", candidate PID C2 with LID L2,
			// pointed ref R: the PID list becomes P1,C2,P3, and with R appended the key is
			// "P1,C2,P3,R".
			occPidList.set(occLIDList.indexOf(instLID), instPID);
			List<String> combinedList = new ArrayList<>(); 
			combinedList.addAll(occPidList);
			String contextRefPID = caMbomConsumptionItemWithPC.getPointedPrd().reference().pid();
			combinedList.add(contextRefPID);
			String path = String.join(",", combinedList);
			candidateOccPaths.add(path);
		}//end-ConsumptionItems

		// Prepare and send modeler-API require data
		Map<String, List<List<String>>> retrievedOccurrencesForGivenInstNRefPair = CommonUtils.
				retrieveValidOccurrencesForGivenInstNRefPair(this.webServiceContext, 
						DELPPRPrimitiveExpandServices.getProductPPRType(), 
						scopedPrdRefPID, _engCfgFilter, candidatePrdInstPIDsNRefs, "candPrdInsts");

		// Keys of this result are the comma-joined occurrence paths sent in; keys of the pair
		// query above are candidate instance PIDs.
		Map<String, List<List<String>>> retrievedOccurrencesForGivenOccPaths = CommonUtils.
				retrieveValidOccurrencesForGivenOccs(this.webServiceContext, 
						DELPPRPrimitiveExpandServices.getProductPPRType(), 
						scopedPrdRefPID, _engCfgFilter, candidateOccPaths, "candOccPaths");

		// Prepare output CandidateResMap
		Map<String, List<List<String>>> retrieveCandidatesForGivenOccOrInstKeys = new HashMap<String, List<List<String>>>();

				// The two results are merged into one map; the loop below tells the kinds of key
				// apart by whether the key contains a comma.
				retrieveCandidatesForGivenOccOrInstKeys.putAll(retrievedOccurrencesForGivenInstNRefPair);
				retrieveCandidatesForGivenOccOrInstKeys.putAll(retrievedOccurrencesForGivenOccPaths);
				
		//1. Collect the providers as LinkRelationInformation
				
		boolean[] linkTypesToCheck = new boolean[]{true, true, true};
		// Only ElementaryEndItem implementers are looked up. An implementer with no entry in the
		// resulting map gets a null relation info, and getMfgPartCandOccRefPaths then returns no
		// paths.
		List<String> implementingProviders = new ArrayList<>(elemEndItemMfgPIDs);

		//Fetch scope links using input pidList
		Map<String,LinkRelationInformation> providerRelationInfoMap = JavaUtils.zipToMap(implementingProviders,
				RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(this.webServiceContext, implementingProviders, linkTypesToCheck), 
				Function.identity());

		//2. Extract the InstIDs from the candPaths
		Set<String> instIDLists = new HashSet<>();
		// Gathers every instance PID across all returned paths so their LIDs can be fetched in one
		// batch call instead of one per path.
		for (Map.Entry<String, List<List<String>>> candidatesForGivenOccOrInst : retrieveCandidatesForGivenOccOrInstKeys.entrySet())
		{
			List<List<String>> validOccurrencePaths = candidatesForGivenOccOrInst.getValue();
			for (List<String> aPath : validOccurrencePaths)
			{
				RIRPath rirPath = new RIRPath(aPath);
				List<String> allInstancePaths = rirPath.getPathInstPIDs();

				instIDLists.addAll(allInstancePaths);
			}
		}

		//3. Fetch the LID of all the InstIDs from the candPaths
		Map<String, String> instIDsLIDsMap = AttributesUtilLWC.getInstLIDsMap(this.webServiceContext, new ArrayList<>(instIDLists));

		//4. Build the candidate products & assign the matching ones to the consumption items
		for (Map.Entry<String, List<List<String>>> candidatesForGivenOccOrInst : retrieveCandidatesForGivenOccOrInstKeys.entrySet())
		{
			// Recovers the candidate inst and ref for the entry: "P1,C2,P3,R" yields inst C2
			// (second to last) and ref R (last); a plain inst key takes its ref from the leaf-node
			// map.
			String candResID= candidatesForGivenOccOrInst.getKey();
			String candInstID= "";
			String candRefID= "";
			if (candResID.contains(",") ) {
				//in case of candOccPath, extract the InstID & RefID
				String[] occPathParts = candResID.split(",");
				candInstID = occPathParts[occPathParts.length-2];
				candRefID = occPathParts[occPathParts.length-1];
			}else {
				//in case of candPrdInst, InstID=keys & RefID=value
				candInstID= candResID;
				candRefID = candidatePrdInstPIDsNRefs.get(candResID);
			}

			List<List<String>> providerResults = candidatesForGivenOccOrInst.getValue();
			List<CandidatePrd> candidatePrdObjs = new ArrayList<>();
			// Each valid occurrence path becomes one CandidatePrd holding the RIR path plus PID
			// and LID forms of its instance path; a PID missing from the LID map becomes a null
			// LID.
			for ( List<String> candOccPath: providerResults)
			{ 
				RIRPath rirPath = new RIRPath(candOccPath);

				List<String> allInstPathPIDs = rirPath.getPathInstPIDs();
				OccPath occPath = new OccPath(allInstPathPIDs);

				// LID conversion for rirPath
				List<String> LIDs= getLIDs(allInstPathPIDs, instIDsLIDsMap);
				OccPath occLIDPath = new OccPath(LIDs);

				Instance candPrdInst = new Instance(candInstID);
				Reference candPrdRef = new Reference(candRefID);
				candidatePrdObjs.add(new CandidatePrd(candPrdInst, candPrdRef, 
						rirPath, occPath, occLIDPath));
			} 
			
			// iterate over PtdPrdInsts and assign the candidates having the same occ LID path
			for (CAMbomConsumptionItemWithPC caConsumptionItemWithPCAtts : caConsumptionItems) {
				PointedPrd pPrd = caConsumptionItemWithPCAtts.getPointedPrd();
				CandidatePrd cPrd = caConsumptionItemWithPCAtts.getCandidatePrd();
				if ( pPrd == null || cPrd == null) continue;
				// leaf nodes only take the candidates of their own candidate ref
				if (pPrd.isLeafNode() && !cPrd.reference().pid().equals(candRefID)) continue;

				String referenceObjLid = pPrd.getOccLIDPath().getPathAsString();
				for (CandidatePrd cPath : candidatePrdObjs) {
					String cOccPath = cPath.getOccLIDPath().getPathAsString();
					if (referenceObjLid.equals(cOccPath)) {
						String targetType = caConsumptionItemWithPCAtts.getImplementingMfgItem().reference().type();								
						// ElementaryEndItem implementers get a candidate that also carries the
						// OccRefPaths to reroute their scope link to; other types take the
						// matching candidate as it is.
						if(TypesUtil.isGivenTypeBelongingToTargetType (webServiceContext, targetType, "ElementaryEndItem"))
						{
							String implementingMfgPID = caConsumptionItemWithPCAtts.getImplementingMfgItem().reference().pid();
							Set<OccRefPath> mfgPartCandOccRefPaths = getMfgPartCandOccRefPaths(
									providerRelationInfoMap.get(implementingMfgPID), implementingMfgPID, cPath);
							caConsumptionItemWithPCAtts.setCandidatePrd(new CandidatePrd(cPath, new ArrayList<>(mfgPartCandOccRefPaths)));
						}
						else
						{
							caConsumptionItemWithPCAtts.setCandidatePrd(cPath);
						}
					}
				}
			}
		}
		logContext.println(String.format("End of updateCandPrdInfo() for scopedPrd %s", scopedPrdRefPID));
	}

	/**
	 * Removes items that share a pointed occurrence PID path and keeps one per path. The first
	 * item seen stays unless a later one is a leaf node, which replaces it; create items are
	 * always kept. Example: A (non-leaf, path X), B (leaf, X), C (Y) leaves B and C. With the leaf
	 * first, a later non-leaf would not replace it.
	 */
	private void retainChildIfBothPhantomSAAndChildUnderSameUF(
			List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC) {
		
		logContext.println(String.format("Start of retainChildIfBothPhantomSAAndChildProcessed()"));

		logContext.println(String.format("\t Input caMbomConsumptionItemsWithPC  :" + caMbomConsumptionItemsWithPC));
		
		List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPCToRetain = new ArrayList<>();
		
		Map<String, CAMbomConsumptionItemWithPC> map = new HashMap<String, CAMbomConsumptionItemWithPC>();
		for (CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC : caMbomConsumptionItemsWithPC) {
			if(caMbomConsumptionItemWithPC.caLogEventType() == CAInfoExtractor.CALogEventType.CreateInstance)
			{
				caMbomConsumptionItemsWithPCToRetain.add(caMbomConsumptionItemWithPC);
				continue;
			}

			PointedPrd pPrd = caMbomConsumptionItemWithPC.getPointedPrd();
			
			// Items with equal pointed occurrence PID paths compete for one slot under this key.
			String key = pPrd.getOccPIDPath().getPathAsString();
			if (map.containsKey(key)) {
				if (pPrd.isLeafNode())  {
					map.replace(key, caMbomConsumptionItemWithPC);
				  }
			} else {
				map.put(key, caMbomConsumptionItemWithPC);
			}
		}

		logContext.println(String.format("\t Map of CAMbomConsumptionItemWithPC by filtering duplicate OccPIDPath: " + map));

		Iterator<Map.Entry<String, CAMbomConsumptionItemWithPC>> itr = map.entrySet().iterator(); 
		          
		while(itr.hasNext()) 
		{ 
		     Map.Entry<String, CAMbomConsumptionItemWithPC> entry = itr.next(); 
		     caMbomConsumptionItemsWithPCToRetain.add(entry.getValue());
		} 

		// retainAll keeps every list element equal to a kept item, so items equal under their
		// equals method all survive together.
		caMbomConsumptionItemsWithPC.retainAll(caMbomConsumptionItemsWithPCToRetain);
		logContext.println(String.format("\t Output caMbomConsumptionItemsWithPC  :" + caMbomConsumptionItemsWithPC));

		logContext.println(String.format("End of retainChildIfBothPhantomSAAndChildProcessed()"));
	}

	/**
	 * Maps each PID through the given LID map in order; PIDs without an entry become null rather
	 * than being dropped, so the list keeps its length.
	 */
	private List<String> getLIDs(List<String> instPIDs, Map<String, String> instLIDs){
		return instPIDs.stream().map(e -> {  
			return instLIDs.get(e);
		})
				.collect(Collectors.toCollection(ArrayList::new));
	}

	// Computes the candidate OccRefPaths for rerouting the scope link of the given MfgPart
	private Set<OccRefPath> getMfgPartCandOccRefPaths(LinkRelationInformation providerRelInfo, String implementingMfgPID,
			CandidatePrd candPrd) throws Exception {

		Set<OccRefPath> mfgPartCandOccRefs = new HashSet<>(); //Return empty in case of errors
		// Title lookup for log messages only; it reads the custom cache.
		String implementingMfgTitle = this._customCache.getRefTitleWithRevision(implementingMfgPID);

		// No scope link means nothing can be rerouted, so an empty set is returned.
		if (providerRelInfo == null) {
			logContext.printlnDebug(String.format("The MfgPart-%s doesn't have a scope link", implementingMfgTitle));
			return mfgPartCandOccRefs; 
		}

		//Check if scope-link goes by candRefPath or candOccPath
		boolean RefRefLinks = true;
		// The link kind is taken from the first pointed path only. A null pointed-objects list
		// leaves the link treated as ref-ref.
		List<List<INavBus>> pointedPathsList = providerRelInfo.getPointedObjects();
		if(pointedPathsList!= null) {

			List<INavBus> pointedPathsListSingle = pointedPathsList.get(0);
			if(pointedPathsListSingle != null && pointedPathsListSingle.size() > 1)
			{
				// more than one pointed object means a ref-occ-ref link
				RefRefLinks =false;
			}
		}

		if(RefRefLinks) {
			logContext.printlnDebug(String.format("The MfgPart-%s has ref-ref scopelink; so we try rerouting it as ref-ref link only!", implementingMfgTitle));
		}else 
		{
			logContext.printlnDebug(String.format("The MfgPart-%s has ref-occ-ref scopelink; so we try rerouting it as ref-occ-ref link.", implementingMfgTitle));
		}

		Set<String> candidateRefPaths = new HashSet<>(); // Ex: refPID
		Set<String> candidateOccRefPaths = new HashSet<>(); // Ex: {occPath, last ref PID}
		Map<String, String> candOccInputMap = new HashMap<String, String>(); // key = last inst PID, value = last ref PID

		// split the candidate paths into OccRefPaths & RefPaths
		for (String candPath: NavBusUtil.getCandidateOccPaths(providerRelInfo))
		{
			// Example: "I1,I2,R" is stored whole as an occ-ref path, and its map entry is I2 -> R.
			// Two paths ending at the same instance keep only the later ref in the map.
			if(candPath.contains(",")) { // OccRefPath
				candidateOccRefPaths.add(candPath);
				String[] occRefPathParts = candPath.split(",");
				String candRefPathStr = occRefPathParts[occRefPathParts.length-1]; //fetching last referent from occRefPath

				String candOccPathStr = occRefPathParts[occRefPathParts.length-2]; 				

				candOccInputMap.put(candOccPathStr, candRefPathStr);
			}else { // RefPath
				candidateRefPaths.add(candPath);
			}
		}

		logContext.printlnDebug("The candRefPaths given by modeler-API: " + candidateRefPaths);
		logContext.printlnDebug("The candOccRefPaths given by modeler-API: " + candidateOccRefPaths);

		// A ref-ref scope link is always rerouted as ref-ref. Candidate ref paths are used when
		// the modeler gave any; otherwise the final refs of the occ-ref paths stand in. Either way
		// only refs equal to the candidate product's reference are returned.
		if(RefRefLinks) {			
			if(candidateRefPaths.size() > 0 ) {
				// If provider scope-link is ref-ref, process strictly as ref-ref link
				if(candOccInputMap.size() > 0 ) {
					logContext.printlnDebug(String.format("Though modeler-API gave both candRefPaths & candOccRefPaths, considering ref-ref link only for rerouting since MfgPart-%s has ref-ref scopelink", implementingMfgTitle));
				} else {
					logContext.printlnDebug(String.format("The modeler-API gave candRefPaths & MfgPart-%s also has ref-ref scopelink; so rerouting it as ref-ref link only!", implementingMfgTitle));
				} 
			}
			else if(candOccInputMap.size() > 0 )
			{
				logContext.printlnDebug(String.format("Though modeler-API gave candOccRefPaths, rerouting it as ref-ref link only since MfgPart-%s has ref-ref scopelink", implementingMfgTitle));
				// Fallback: with no ref paths, the last reference of each occ-ref path becomes a
				// ref candidate, so {I2 -> R, I5 -> R7} adds R and R7.
				candidateRefPaths.addAll(candOccInputMap.values()); // Adding allCandidateRefs
			}
			else
			{
				logContext.println(String.format("The modeler-API gave neither candOccRefPaths nor candRefPaths for MfgPart-%s; so scopelink can't be rerouted!", implementingMfgTitle),XLogger.Level.WARN);
			}
			return getCandRefsMatchingWithCandPrd(candPrd, candidateRefPaths);
		}

		// A ref-occ-ref link with occ-ref candidates validates them under the root product rather
		// than the scoped one, using the eng config filter.
		if(candOccInputMap.size() != 0)
		{  
			logContext.printlnDebug(String.format("The modeler-API gave candOccRefPaths for MfgPart-%s; so rerouting it as ref-occ-ref link", implementingMfgTitle));
			logContext.printlnDebug("\t The candOccRefPaths given by modeler-API: " + candidateOccRefPaths);

			//get modeler results for the candOccRefPaths
			Map<String, List<List<String>>> validOccList = CommonUtils.
					retrieveValidOccurrencesForGivenInstNRefPair(this.webServiceContext,
							DELPPRPrimitiveExpandServices.getProductPPRType(), 
							_rootProductPID, _engCfgFilter, candOccInputMap, "candOccRefPaths");

			// Stops once as many OccRefPaths were collected as candidate strings exist. The count
			// compares distinct OccRefPath values with distinct strings, so it is a size check,
			// not a one-to-one match.
			for (Map.Entry<String, List<List<String>>> ent : validOccList.entrySet()) {
				List<List<String>> validOccurrencesPaths = ent.getValue();
				// stop once every candOccRefPath got a match
				if(mfgPartCandOccRefs.size() == candidateOccRefPaths.size())
				{
					return mfgPartCandOccRefs;
				}
				
				for (List<String> validOccurrencesPath : validOccurrencesPaths) {
					RIRPath occPath = new RIRPath(validOccurrencesPath);
					if (mfgPartCandOccRefs.size() == candidateOccRefPaths.size()) {
						break;
					}

					List<String> occList = occPath.getPathInstPIDs();
					List<String> refList = occPath.getPathRefPIDs();
					
					// The last reference of the modeler path is the context the occ-ref path must
					// end at.
					String lastRefContext=refList.get(refList.size()-1);
					String occRefPathStr = new OccRefPath(occList, lastRefContext).getPathAsString();
					
					// keep the candOccRefPaths matching with the modeler's occRefPath
					for (String candOccRefPath : candidateOccRefPaths) {
						// Containment is checked both ways, so a candidate that is a prefix or
						// suffix of the modeler path, or the reverse, also matches.
						if (occRefPathStr.contains(candOccRefPath) || candOccRefPath.contains(occRefPathStr)) {
							// Strips the trailing reference so the path can be rebuilt: "I1,I2,R"
							// with lastRefContext R gives "I1,I2". replace removes every ",R"
							// occurrence, not only the final one.
							String intermediatePath= candOccRefPath.replace(","+lastRefContext,"");
							OccRefPath finalOccRefPathToAdd =new OccRefPath(intermediatePath,lastRefContext);
							
							mfgPartCandOccRefs.add(finalOccRefPathToAdd);
						}
					}
				}
			}
			return mfgPartCandOccRefs;
		}

		// A ref-occ-ref link with no occ-ref candidates falls back to ref-ref matching against the
		// candidate's reference.
		if(candidateRefPaths.size() > 0 )
		{
			logContext.printlnDebug(String.format("The modeler-API gave no candOccRefPaths, but gave the candRefPaths for MfgPart-%s; so rerouting it as ref-ref link!", implementingMfgTitle));
			mfgPartCandOccRefs = getCandRefsMatchingWithCandPrd(candPrd, candidateRefPaths);
		}
		else
		{
			logContext.println(String.format("The modeler-API gave neither candOccRefPaths nor candRefPaths for MfgPart-%s; so scopelink can't be rerouted!", implementingMfgTitle),XLogger.Level.WARN);
		}
		return mfgPartCandOccRefs;
	}

	/**
	 * Keeps only ref paths exactly equal to the candidate product's reference PID, so any path
	 * returned is built from that PID; no match gives an empty set.
	 */
	private Set<OccRefPath> getCandRefsMatchingWithCandPrd(CandidatePrd candPrd, Set<String> candRefPaths) {
		Set<OccRefPath> matchingCandRefs = new HashSet<>();
		for (String candRefPath : candRefPaths) {
			if (candRefPath.equals(candPrd.reference().pid())) {
				matchingCandRefs.add(new OccRefPath(candRefPath));
			}
		}
		return matchingCandRefs;
	}
	
	/**
	 * A scoped context becomes broken when some item it implements comes from an activity PID not
	 * seen in the previous run. Only the first such item per context is used: it sets ScopeBroken,
	 * flags the broken-SA status to be set and, if it has a candidate, moves the context's product
	 * ref to the candidate's reference. Contexts whose items all come from previously seen events
	 * keep their status.
	 */
	private void updateBrokenScopedCtxStatus(Set<ScopedMbomCtx> uniqueCtxs, List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC) {
		for(ScopedMbomCtx scopedCtx: uniqueCtxs) {
			String scopedMfgPID = scopedCtx.getScopedMfgRef().pid();
			for (CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC : caMbomConsumptionItemsWithPC) 
			{				
				// Create-instance items carry no implementing mfg item, so they never break a
				// scope.
				if (caMbomConsumptionItemWithPC.getImplementingMfgItem() == null) {
					continue;
				}
				String implementingMfgPID = caMbomConsumptionItemWithPC.getImplementingMfgItem().reference().pid();
				String actTimeStamp = caMbomConsumptionItemWithPC.caLogEvent().getRealizedActivityORFlowdownPathPID();
				if (implementingMfgPID.equals(scopedMfgPID))
					if (this.previousRun_caAllEventIDs.contains(actTimeStamp) == false) {
						scopedCtx.setScopeStatus(ScopedMbomCtx.ScopeCtxStatus.ScopeBroken);
						scopedCtx.setScopeBrokenSAStatus(ScopedMbomCtx.ScopeBrokenSAStatus.ScopeBrokenSAStatusToBeSet);
						if (caMbomConsumptionItemWithPC.getCandidatePrd() != null)
							scopedCtx.updatePrdRef(caMbomConsumptionItemWithPC.getCandidatePrd().reference());
						break;
					}
			}
		}
	}
	
	/**
	 * Points every item at the context object used as its grouping key, so status changes made on
	 * that key are visible from the items.
	 */
	private void updateScopedCtxInCAConsumptionItemsWithScopeStatus(Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> caConsumptionItemsByScope) {
		
		for (Map.Entry<ScopedMbomCtx, List<CAMbomConsumptionItemWithPC>> entry: caConsumptionItemsByScope.entrySet()) {
			ScopedMbomCtx ctx = entry.getKey();
			List<CAMbomConsumptionItemWithPC> consumptionItems = entry.getValue();
			for(CAMbomConsumptionItemWithPC consumptionItem: consumptionItems) {
				consumptionItem.setScopedParentCtx(ctx);
			}
		}
	}

	/**
	 * Caches inst and ref info of every implementing mfg instance found in the consumptions. The
	 * driver calls it right before the consumption matching, which queries the cache for fasten
	 * and remove-material flags. Null or empty consumption lists are skipped.
	 */
	private void fillCustomCacheWithMfgInfo(Map<String, List<ProductConsumption>> prodConsumptions) throws Exception {

		Set<String> allImplementingMfgInsts = new HashSet<String>();
		for (Map.Entry<String, List<ProductConsumption>> rel: prodConsumptions.entrySet()) {
			List<ProductConsumption> ls = prodConsumptions.get(rel.getKey());
			if( ls == null || ls.isEmpty()) continue;
			for (ProductConsumption pc : ls )
			allImplementingMfgInsts.add(pc.getImplementingMfgItem().instance().pid());
		}
		_customCache.fillCustomCacheWithInstNRefInfo(allImplementingMfgInsts);
	}
	
	/**
	 * Queues for caching every inst and ref along the mfg RIR paths and the pointed and candidate
	 * occurrence paths, plus each context's scoped mfg and product refs. Only PIDs missing from
	 * the custom data are queued, but a PID reached through several paths can be listed more than
	 * once, since the helper checks only the custom data.
	 */
	private void fillCustomCacheWithMfgNPrdInfo(List<CAMbomConsumptionItemWithPC> caMbomConsumptionItemsWithPC, Set<ScopedMbomCtx> scopedCtxs) throws Exception {
		logContext.println(String.format("Entering fillCacheWithMfgNPrdInfo(%d caMbomConsumptionItems): ", caMbomConsumptionItemsWithPC.size()), XLogger.Level.DEBUG);
		List<String> prdInstPIDsWithCon = new ArrayList<>(), prdRefPIDsWithCon = new ArrayList<>();
		List<INavBus> prdInstObjsWithCon = new ArrayList<>(), prdRefObjsWithCon = new ArrayList<>();
		List<String> mfgInstPIDsWithCon = new ArrayList<>(), mfgRefPIDsWithCon = new ArrayList<>();
		List<INavBus> mfgInstObjsWithCon = new ArrayList<>(), mfgRefObjsWithCon = new ArrayList<>();
		logContext.printlnDebug("Getting Ref & Inst PIDs of Mfg & Prds from caMbomConsumptionItems");
		for (CAMbomConsumptionItemWithPC caMbomConsumptionItemWithPC : caMbomConsumptionItemsWithPC) {
			MfgItem mfgItem = caMbomConsumptionItemWithPC.getImplementingMfgItem();
			if (mfgItem != null) {
				List<String> occPaths = mfgItem.getRirPath().getPathInstPIDs();
				fillCacheListsHelper (occPaths, mfgInstPIDsWithCon, mfgInstObjsWithCon, mfgRefPIDsWithCon, mfgRefObjsWithCon);
			}
			
			Product ptdPrdRef = caMbomConsumptionItemWithPC.getPointedPrd();
			if(ptdPrdRef!= null)
			{
				List<String> occPaths = ptdPrdRef.getOccPIDPath().getPathInstPIDs();
				fillCacheListsHelper (occPaths, prdInstPIDsWithCon, prdInstObjsWithCon, prdRefPIDsWithCon, prdRefObjsWithCon);
			}
			
			Product candPrdRef = caMbomConsumptionItemWithPC.getCandidatePrd();
			if ( candPrdRef != null) {
				// A candidate without an occurrence path contributes nothing to the cache fill.
				if ( candPrdRef.getOccPIDPath() != null) {
					List<String> occPaths = candPrdRef.getOccPIDPath().getPathInstPIDs();
					fillCacheListsHelper (occPaths, prdInstPIDsWithCon, prdInstObjsWithCon, prdRefPIDsWithCon, prdRefObjsWithCon);
				}
			}
		}
		
		logContext.printlnDebug("Getting Ref PIDs of Mfg & Prds from scopedMbomCtxs");
		for (ScopedMbomCtx scopedCtx : scopedCtxs) {
			String mfgRefPID = scopedCtx.getScopedMfgRef().pid();
			String prdRefPID = scopedCtx.getScopedPrdRef().pid();
			
			// Context refs are queued only if neither cached nor already listed; the list check is
			// linear in the list length.
			if (!this.webServiceContext.customDataContainsKey(mfgRefPID) && !mfgRefPIDsWithCon.contains(mfgRefPID)) {
				mfgRefPIDsWithCon.add(mfgRefPID);
				mfgRefObjsWithCon.add(NavBusUtil.getNavBusObjectFromPID(webServiceContext, mfgRefPID));
			}
			if (!this.webServiceContext.customDataContainsKey(prdRefPID) && !prdRefPIDsWithCon.contains(prdRefPID)) {
				prdRefPIDsWithCon.add(prdRefPID);
				prdRefObjsWithCon.add(NavBusUtil.getNavBusObjectFromPID(webServiceContext, prdRefPID));
			}
		}
		logContext.println("Filling the cache with MfgInfo...");
		// Mfg refs and instances are cached before product ones; all four lists only hold entries
		// that were missing from the cache.
		this._customCache.fillCacheWithRefInfoNAtts(mfgRefPIDsWithCon, mfgRefObjsWithCon);
		this._customCache.fillCacheWithInstInfoNAtts(mfgInstPIDsWithCon, mfgInstObjsWithCon);
		
		logContext.println("Filling the cache with PrdInfo...");
		this._customCache.fillCacheWithRefInfoNAtts(prdRefPIDsWithCon, prdRefObjsWithCon);
		this._customCache.fillCacheWithInstInfoNAtts(prdInstPIDsWithCon, prdInstObjsWithCon);
		
		logContext.println("Leaving fillCacheWithMfgNPrdInfo()");
	}
	
	/**
	 * For each connection PID it reuses the cached connection or fetches it and queues it, then
	 * queues the target reference unless it is cached. A null list does nothing, and a PID that
	 * fails to resolve leaves nothing queued for itself or its reference.
	 */
	private void fillCacheListsHelper (List<String> occPaths, List<String> instsToEvalLater, List<INavBus> instObjs, List<String> refsToEvalLater, List<INavBus> refObjs ) {
		if (occPaths == null) return;
		for (String conPid : occPaths) {
			try {
				INavBusConnection con = null;
				if(this.webServiceContext.customDataContainsKey(conPid)) {
					// Cached entries are cast to INavBusConnection because every PID passed in is
					// an instance (connection) PID.
					con = (INavBusConnection) this._customCache.getINavBus(conPid);
				} else {
					con = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, conPid);
					instsToEvalLater.add(conPid);
					instObjs.add(con);
				}

				INavBusObject navObjTo = con.getTo();
				String refPIDTo = NavBusUtil.getPIDFromNavBus(navObjTo);
				if (!this.webServiceContext.customDataContainsKey(refPIDTo) ) {
					refObjs.add(navObjTo);
					refsToEvalLater.add(refPIDTo);
				}
			} catch (Exception e) { /* PIDs that can't be resolved are skipped */ }
		}
		
	}
	
	/**
	 * Builds the AggByPath from the RIR path's ref PIDs, inst PIDs and their cached LIDs; a null
	 * RIR path leaves the item unchanged. LIDs come from the cache filled in
	 * fillCustomCacheWithMfgNPrdInfo, so that must run first.
	 */
	private void computeNSetAggByPath(MfgItem cAItemWithResidences) {
		if (cAItemWithResidences.getRirPath() != null) {
			List<String> instRefList = cAItemWithResidences.getRirPath().getPathRefPIDs();
			List<String> instPathList = cAItemWithResidences.getRirPath().getPathInstPIDs();			
			List<String> lidPath = instPathList.stream().map(instPID -> {
				return _customCache.getLID(instPID);
			}).collect(Collectors.toCollection(ArrayList::new));
			cAItemWithResidences.setAggByPath(new AggByPath(instRefList, instPathList, lidPath, true));
		}
	}
	
	/**
	 * Copies cached essential and configured attributes onto the inst and ref of the implementing
	 * mfg item and of the pointed and candidate products, skipping any that are null, and computes
	 * the mfg item's AggByPath.
	 */
	private void setAttsNAggByPathToRefNInstInCAConsumptionItemsWithPCnAtts_FromCustomCache(List<CAMbomConsumptionItemWithPCnAtts> caMbomConsumptionItemsWithPC) {
		for (CAMbomConsumptionItemWithPCnAtts caMbomConsumptionItemWithPC : caMbomConsumptionItemsWithPC) {	
			MfgItem cAItemWithResidences = caMbomConsumptionItemWithPC.getImplementingMfgItem();
			if(cAItemWithResidences!= null) {
				String mfgInstPID = cAItemWithResidences.instance().pid();
				Map<String, Object> instAtts = this._customCache.getEssentialNConfiguredAttributes(mfgInstPID);
				cAItemWithResidences.instance().setEssentialNConfigredAtts(instAtts);
			
				String mfgRefPID = cAItemWithResidences.reference().pid();
				Map<String, Object> refAtts = this._customCache.getEssentialNConfiguredAttributes(mfgRefPID);
				cAItemWithResidences.reference().setEssentialNConfigredAtts(refAtts);

				computeNSetAggByPath(cAItemWithResidences);
			}
			
			Product ptdPrdRef = caMbomConsumptionItemWithPC.getPointedPrd();
			if(ptdPrdRef != null)
			{
				String ptdPrdInstPID = ptdPrdRef.instance().pid();
				Map<String, Object> instAtts = this._customCache.getEssentialNConfiguredAttributes(ptdPrdInstPID);
				ptdPrdRef.instance().setEssentialNConfigredAtts(instAtts);
				
				String ptdPrdRefPID = ptdPrdRef.reference().pid();
				Map<String, Object> refAtts = this._customCache.getEssentialNConfiguredAttributes(ptdPrdRefPID);
				ptdPrdRef.reference().setEssentialNConfigredAtts(refAtts);
			
			}
			Product candPrdRef = caMbomConsumptionItemWithPC.getCandidatePrd();
			if( candPrdRef != null) {
				String prdInstPID = candPrdRef.instance().pid();
				Map<String, Object> instAtts = this._customCache.getEssentialNConfiguredAttributes(prdInstPID);
				candPrdRef.instance().setEssentialNConfigredAtts(instAtts);
				
				String prdRefPID = candPrdRef.reference().pid();
				Map<String, Object> refAtts = this._customCache.getEssentialNConfiguredAttributes(prdRefPID);
				candPrdRef.reference().setEssentialNConfigredAtts(refAtts);
			}
		}
	}
	
	/**
	 * Each context gets attributes for its scoped mfg ref, its scoped product ref and its broken
	 * product ref, all read from the cache filled in step 3.1.
	 */
	private void setAttsToScopedCtxObjsFromCustomCache(Set<ScopedMbomCtx> scopedCtxs) {
		for (ScopedMbomCtx scopedCtx : scopedCtxs) {
			String scopedMfgRefPID = scopedCtx.getScopedMfgRef().pid();
			String sourceScopedPrdRefPID = scopedCtx.getScopedPrdRef().pid();
			String brokenScopedPrdRefPID = scopedCtx.brokenPrdRef().pid();
			
			scopedCtx.setAttsOfScopedMfg(this._customCache.getEssentialNConfiguredAttributes(scopedMfgRefPID));
			scopedCtx.setAttsOfScopedPrd(this._customCache.getEssentialNConfiguredAttributes(sourceScopedPrdRefPID));			
			scopedCtx.setAttsOfBrokenScopedPrd(this._customCache.getEssentialNConfiguredAttributes(brokenScopedPrdRefPID));
		}
		
	}
	
	/**
	 * Same rebinding as for the WithPC items, now for the enriched items, so each one references
	 * the context object that just received attributes.
	 */
	private void updateScopedCtxInCAConsumptionItemsWithAtts_FromCustomCache(
			Map<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> caMbomConsumptionItemWithAttsGroupedByScopedCtx) {
		for (Map.Entry<ScopedMbomCtx, List<CAMbomConsumptionItemWithPCnAtts>> entry: caMbomConsumptionItemWithAttsGroupedByScopedCtx.entrySet()) {
			ScopedMbomCtx ctx = entry.getKey();
			List<CAMbomConsumptionItemWithPCnAtts> consumptionItemsWithAtts = entry.getValue();
			for(CAMbomConsumptionItemWithPCnAtts consumptionItemWithAtts: consumptionItemsWithAtts) {
				consumptionItemWithAtts.setScopedParentCtx(ctx);
			}
		}
	}
	
	/**
	 * Returns the instance PID of the first consumption whose implementing mfg ref the cache marks
	 * as fasten, or null when none is.
	 */
	private String retrieveFastenPIDFromPCsIfExists(List<ProductConsumption> ls) {
		String fastenPID = null;
		for (ProductConsumption pc : ls) {
			String mfgRefPID = pc.getImplementingMfgItem().reference().pid();
			
			if (this._customCache.isFasten(mfgRefPID)) {
				fastenPID = pc.getImplementingMfgItem().instance().pid();
				break;
			}
		}
		return fastenPID;
	}
}
