/*
 * Exposes manufacturing-BOM creation and lookup operations as request handlers whose work runs on
 * a background thread. Each public method reads the Jsonb instance and the HTTP request on the
 * calling thread. It then passes a supplier to a BGThreadProcessor4WebHook built from the managed
 * executor and the shared REST client, and returns whatever Response getAcceptedOrRejectedResponse
 * produces for that request. Inside the supplier, the JSON body is parsed, CreateMBOMUtil or a
 * processor class is called, and the result is serialized back to a JSON string. The class keeps
 * no per-request state in fields; all the handlers share only the three injected services.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.MfgCreationInfo;
import com.lanvebex.pprRestServices.utils.ServerPreferences;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.dto.ServerPreferencesDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionProposalsDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionsOpennessComputeInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstancesAndLinksFromActionsInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstancesAndLinksFromActionsOutput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateReferencesFromActionsInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateReferencesFromActionsOutput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.SLILCreationDetails;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.mbomHelpers.BaseLineState;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;
import com.lanvebex.restWebServicesBase.utils.CreateMBOMBaseUtils;

import jakarta.annotation.Resource;
import jakarta.enterprise.concurrent.ManagedExecutorService;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Application-scoped, so one instance serves every concurrent request; everything request-specific
 * lives in locals captured by each supplier lambda, never in fields.
 */
@ApplicationScoped
public class DELPPRProto202WebHookService {

    @Inject private IJsonbService jsonbService;
    /**
     * Executor handed to every BGThreadProcessor4WebHook; the deferred suppliers of all endpoints
     * run on its threads.
     */
    @Resource private ManagedExecutorService _mngExecutorService;
    /**
     * Supplies the Client that each processor receives alongside the executor.
     */
    @Inject private IRestfulClientService restfulClientService;

    /**
     * Looked up on every call rather than cached, so each endpoint uses whatever client the
     * injected service currently returns.
     */
    private Client getClient() { return this.restfulClientService.getClient(); }
    private Jsonb getJsonb() { return this.jsonbService.getJsonb(); }

    /**
     * JSON shape bound by expandTillNonPhantomChild202; public fields let Jsonb fill them
     * directly, and any property absent from the body stays null.
     */
    public static class ExpandReqDetails {
        public String prdRefId;
        public String cfgFilter;

        /**
         * Passed through unchanged to CreateMBOMUtil.expandTillNonPhantom.
         */
        public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
    }

    /**
     * The request and Jsonb are taken here, before deferral, while the body is parsed inside the
     * supplier, so a malformed body fails in the deferred work rather than in this method.
     */
    public Response checkAndCreateScopeILLinks(WebServiceContext webContext, String aSLILCreationDetailsStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            SLILCreationDetails slilDetails = jsonb.fromJson(aSLILCreationDetailsStr, SLILCreationDetails.class);
            // Serialization happens before closeSession, so the session stays open while
            // checkAndCreateScopeILLinks_noTxn builds its result.
            String sliCreationResponseStr = jsonb.toJson(CreateMBOMUtil.checkAndCreateScopeILLinks_noTxn(webContext, slilDetails));
            // Reached only after the result string exists; this is the only handler in the class
            // that closes the web-context session.
            AuthenticateUtilLWC.closeSession(webContext);
            return sliCreationResponseStr;
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response expandTillNonPhantomChild202(WebServiceContext webContext, String expandDetailsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            ExpandReqDetails expandReqDetails = jsonb.fromJson(expandDetailsJsonStr, ExpandReqDetails.class);
            // A missing or null cfgFilter becomes an empty string, so expandTillNonPhantom never
            // receives null for the filter; for example, a body of only {"prdRefId":"X"} yields
            // cfgFilter "".
            String cfgConfigFilterOfIngestion = expandReqDetails.cfgFilter != null ?  expandReqDetails.cfgFilter : "";
            // prdRefId and phantomAttributesFromXML are forwarded as parsed and may be null if
            // absent from the body.
            String ret = jsonb.toJson(CreateMBOMUtil.expandTillNonPhantom(webContext, expandReqDetails.prdRefId, cfgConfigFilterOfIngestion, expandReqDetails.phantomAttributesFromXML));
            return ret;
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response computeActionsWithOpenness(WebServiceContext webContext, String actionOpenessComputeInputJStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            ActionsOpennessComputeInput actionOpenessComputeInput = jsonb.fromJson(actionOpenessComputeInputJStr, ActionsOpennessComputeInput.class);
            // The DTO form of the default proposals is converted to the map form that
            // computeProposalsWithOpenness takes.
            Map defaultProposals = CreateMBOMUtil.dtoToActionProposals(actionOpenessComputeInput.defaultProposals);
            //compute actions with openness
            OpennessProposalsComputer proposalsMaker = new OpennessProposalsComputer();
            // A fresh OpennessProposalsComputer is built per request, so no computed state carries
            // over between calls; every other input is read straight from the parsed DTO.
            Map proposals = proposalsMaker.computeProposalsWithOpenness(
                    webContext,
                    actionOpenessComputeInput.prdRefPID,
                    actionOpenessComputeInput.mfgRefPID,
                    defaultProposals,
                    actionOpenessComputeInput.childrenOccurencesDetails,
                    actionOpenessComputeInput.phantomAttributesFromXML,
                    actionOpenessComputeInput.createMode,
                    actionOpenessComputeInput.scopeCreation,
                    actionOpenessComputeInput.topRootMfgItemPID,
                    actionOpenessComputeInput.engConfigFilter);

            // The computed proposal map is turned back into a DTO so that Jsonb serializes a known
            // type rather than a raw Map.
            ActionProposalsDTO proposalsToDTO = CreateMBOMUtil.actionProposalsToDTO(proposals);
            return jsonb.toJson(proposalsToDTO);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response createReferencesFromActions(WebServiceContext webContext, String inputJStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {

            CreateReferencesFromActionsInput createReferencesFromActionsInput = jsonb.fromJson(inputJStr, CreateReferencesFromActionsInput.class);
            // Raw DTO map as received, still in request order; it is converted and sorted before
            // any processing.
            Map instantiationActionsDTOBeforeTreeOrderSort = createReferencesFromActionsInput.instantiationActionsMap;

            String mfgItemPrefix = createReferencesFromActionsInput.mfgItemPrefix;

            //then sort
            Map instantiationActions = CreateMBOMBaseUtils.dtoToMfgInstantiationActions(instantiationActionsDTOBeforeTreeOrderSort);
            // Actions are reordered by the product tree before reference creation, and the
            // processor below only ever sees this sorted map.
            Map instantiationActionSorted = CreateMBOMUtil.sortMapByTreeOrderOfPrd(webContext, instantiationActions);

            // Returns a new map of updated actions after references are created; mfgItemPrefix is
            // passed through from the request.
            Map updInstantiationActions =
                    new InstantiationActionsProcessor4Refs().processInstantiationActions(webContext,
                            instantiationActionSorted,
                            mfgItemPrefix);

            // Keys are the product occurrence strings that the logging below joins with ";".
            Map<String, MfgItemInstantiationInformationDTO> updInstantiationActionsAsDTO = CreateMBOMBaseUtils.instantiationActionsToDTO(updInstantiationActions);
            // Console diagnostics only: thread id, the processed keys, then one "key -> Action"
            // line per entry; nothing here affects the response.
            System.out.println("DH Thread: " + Thread.currentThread().getId() + " created refs for prdOccs: " + String.join(";", updInstantiationActionsAsDTO.keySet()));
            System.out.println("-------------------------------------------");
            System.out.println("DH Thread: updInstantiationActions: " + updInstantiationActionsAsDTO.entrySet()
                    .stream()
                    .map(entry -> entry.getKey() + " -> " + entry.getValue().Action)
                    .collect(Collectors.joining(System.lineSeparator())));
            System.out.println("-------------------------------------------");

            // Built from the domain-form updated actions, not the DTO copy, and must run before
            // the next step, which reads only this map.
            Map<String, String> childrenMap = CreateMBOMUtil.getChildrenMap(webContext, updInstantiationActions);
            System.out.println("DH Thread: childrenMap: " + childrenMap.entrySet().stream().map(entry -> entry.getKey() + " -> " + entry.getValue()).collect(Collectors.joining(" || ")));
            // Derives the occurrence-path-to-reference-PID map solely from childrenMap.
            Map<String, String> prdOccPathStrToMfgItemRefPID = CreateMBOMUtil.getPrdOccPathToRefPIDMapFromChildrenMap(webContext, childrenMap);


            // The response carries all three maps so the caller gets the updated actions and both
            // lookups in one payload.
            CreateReferencesFromActionsOutput resp = new CreateReferencesFromActionsOutput(updInstantiationActionsAsDTO, childrenMap, prdOccPathStrToMfgItemRefPID);
            return jsonb.toJson(resp);

        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response createImplementingMfgItemsAndLinks(WebServiceContext webContext, String inputJStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            CreateInstancesAndLinksFromActionsInput input = jsonb.fromJson(inputJStr, CreateInstancesAndLinksFromActionsInput.class);
            Map instantiationActionsDTO = input.instantiationActionsMap;

            Map instantiationActions = CreateMBOMBaseUtils.dtoToMfgInstantiationActions(instantiationActionsDTO);
            // Same tree-order sort as for reference creation, so instances and links are created
            // in product tree order.
            Map instantiationActionsSorted = CreateMBOMUtil.sortMapByTreeOrderOfPrd(webContext, instantiationActions);

            boolean oneDelmiaAggregationMode = input.oneDelmiaAggregationMode;

            String mfgItemPrefix = input.mfgItemPrefix;

            InstantiationActionsProcessor4InstsAndLinks instsAndLinksCreator = new InstantiationActionsProcessor4InstsAndLinks();
            // The fourth argument is fixed to false for this endpoint; the container collects
            // per-occurrence creation info and the occurrence paths that failed.
            CreateMBOMResultContainer resultContainer = instsAndLinksCreator.createImplementingMfgItemsAndLinks(webContext, instantiationActionsSorted, oneDelmiaAggregationMode, false, mfgItemPrefix);

            System.out.println("DH Thread: " + Thread.currentThread().getId() + " created instances & links for prdOccs: " + String.join(";", resultContainer.getMfgCreationInfoMap().keySet()));
            System.out.println("-------------------------------------------");
            System.out.println("DH Thread: updInstantiationActions: " + resultContainer.getMfgCreationInfoMap().entrySet()
                    .stream()
                    .map(entry -> {
                        String key = entry.getKey();
                        MfgCreationInfo mfgInfo = entry.getValue();
                        // Logs each key's action with its scope-link (SL) and implement-link (IL)
                        // creation flags from reportInfo.
                        return key + " -> " + "(" + mfgInfo.instAction().action() + "; SL=" + mfgInfo.reportInfo().isScopeCreated() + "; IL=" + mfgInfo.reportInfo().isImplementCreated() + ")";
                    })
                    .collect(Collectors.joining(System.lineSeparator())));
            System.out.println("-------------------------------------------");

            // The response map is derived from the result container, not from the input actions.
            Map updInstantiationActions = CreateMBOMUtil.getResponseFromResultContainer(webContext, resultContainer);
            // Failed occurrence paths are returned next to the successful results, so a partly
            // failed run still produces output.
            List<String> failedPrdOccPathStrs = resultContainer.getFailedPrdOccPathStrs();
            CreateInstancesAndLinksFromActionsOutput output = new CreateInstancesAndLinksFromActionsOutput(updInstantiationActions, failedPrdOccPathStrs);

            String returnValue = jsonb.toJson(output);
            return returnValue;
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getScopedMfgPIDs(WebServiceContext webContext, String prdRefIDsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            // The anonymous ArrayList<String> subclass exposes the parameterized type
            // ArrayList<String> as its generic superclass, giving Jsonb the full Type to bind the
            // body as a list of strings; the same idiom recurs in the list-taking handlers below.
            List<String> prdRefIDs = jsonb.fromJson(prdRefIDsJsonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());

            // The looked-up map is serialized as returned by getMfgThroughRealizedProductLink.
            Map toRet = CreateMBOMUtil.getMfgThroughRealizedProductLink(webContext, prdRefIDs);
            return jsonb.toJson(toRet);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    /**
     * Takes no body; the baseline state comes from the web context itself.
     */
    public Response getBaseLineStateValues(WebServiceContext webContext) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {

            BaseLineState blState = null;
            try {
                blState = webContext.getBaseLineStateValues();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonb.toJson(blState.toDTO());
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getMfgTypeBelonging(WebServiceContext webContext, String mfgRefIDsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {

            // Body is expected to be a JSON array of manufacturing item reference id strings.
            List<String> mfgItemRefIDs = jsonb.fromJson(mfgRefIDsJsonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());

            // Classification of the given ids is done entirely by analyzeMfgTypes.
            Map toRet = CreateMBOMUtil.analyzeMfgTypes(webContext, mfgItemRefIDs);
            return jsonb.toJson(toRet);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getRefIDFromPIDs(WebServiceContext webContext, String itemPIDsJSonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            List<String> itemPIDs = jsonb.fromJson(itemPIDsJSonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());
            // One bulk call resolves all given PIDs; the map is serialized as returned.
            Map toRet = CreateMBOMUtil.getRefIDFromPIDs(webContext, itemPIDs);
            return jsonb.toJson(toRet);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response isLeafFromRefPIDs(WebServiceContext webContext, String itemPIDsJSonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            List<String> refPIds = jsonb.fromJson(itemPIDsJSonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());
            // Bulk leaf check over all given reference PIDs in one call.
            Map toRet = CreateMBOMUtil.isLeaf_bulk(webContext, refPIds);
            return jsonb.toJson(toRet);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getEngMadeFrom(WebServiceContext webContext, String itemPIDsJSonStr){
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            List<String> engPIDS = jsonb.fromJson(itemPIDsJSonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());
            DgtMfgPreferences pref = null;
            try {
                // getJsonb() returns the same injected service's instance as the captured jsonb;
                // the checked exception is wrapped in a RuntimeException so the supplier lambda
                // can propagate it.
                pref = ServerPreferences.getServerPreferences(webContext, getJsonb());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Server preferences are read first because getEngMadeFrom takes them along with the
            // engineering PIDs.
            Map engMadeFromResults = CreateMBOMUtil.getEngMadeFrom(webContext,pref,  engPIDS);
            return jsonb.toJson(engMadeFromResults);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    /**
     * Takes no body; the preferences are read through the web context and converted to a DTO for
     * serialization.
     */
    public Response getDMServerPreferences(WebServiceContext webContext) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {

            ServerPreferencesDTO serverPrefDTO = null;
            try {
                serverPrefDTO = ServerPreferences.getServerPreferences(webContext, jsonb).toDTO();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonb.toJson(serverPrefDTO);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getChildInstPIDs(WebServiceContext webContext, String instPIDsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            List<String> mfgItemPIDs = jsonb.fromJson(instPIDsJsonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());
            // Bulk lookup of child instance PIDs for every given manufacturing item PID.
            Map toRet = CreateMBOMUtil.getChildInstPIDs_bulk(webContext, mfgItemPIDs);
            return jsonb.toJson(toRet);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getRefAttributes(WebServiceContext webContext, String itemPIdsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {

            List<String> itemPIDs = jsonb.fromJson(itemPIdsJsonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());
            // The bulk lookup may return an empty Optional.
            Optional<Map<String, Map<String, Object>>> refAttributes = CreateMBOMUtil.getRefAttributes_bulk(webContext, itemPIDs);
            // An empty result is serialized as an empty map, {}, so the caller always receives a
            // JSON object.
            return jsonb.toJson(refAttributes.orElseGet(HashMap::new));
        }).getAcceptedOrRejectedResponse(httpRequest);
    }

    public Response getEssentialRefAttributesByADK(WebServiceContext webContext, String itemPIdsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {
            List<String> itemPIDs = jsonb.fromJson(itemPIdsJsonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());

            // Each inner map is re-keyed by ShortAttribute.name() so Jsonb gets plain string keys;
            // if two attributes share a name, the later value wins via mergeTakeReplacement, and
            // Collectors.toMap throws NullPointerException if any attribute value is null.
            Map<String, Map<ShortAttribute, String>> refAttributes = CreateMBOMUtil.getEssentialRefAttributesByADK(webContext, itemPIDs);

            // Convert ADKs to names for serialization
            Map<String, Map<String, String>> refAttributesByNames = refAttributes.entrySet().stream() // merge in case of collision take replacement
                    .map(entry -> Map.entry(entry.getKey(),
                    entry.getValue().entrySet().stream() //merge in case of collision take replacement
                    .collect(Collectors.toMap(
                    attr -> attr.getKey().name(),
                    e -> e.getValue(),
                    JavaUtils::mergeTakeReplacement,
                    HashMap::new
            ))
            ))
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            Map.Entry::getValue,
                            JavaUtils::mergeTakeReplacement,
                            HashMap::new
                    ));

            // The outer keys come from the entries of an existing map and are therefore distinct,
            // so the outer merge function never runs; only inner name collisions can merge.
            return jsonb.toJson(refAttributesByNames);
        }).getAcceptedOrRejectedResponse(httpRequest);

    }

    public Response getAggMfgItemWorkUnderStatuses(WebServiceContext webContext, String itemPIDsJsonStr) {
        Jsonb jsonb = this.getJsonb();
        HttpServletRequest httpRequest = webContext.getHttpRequest();
        return BGThreadProcessor4WebHook.createProcessor(this._mngExecutorService, getClient()).supplyDeferred(() -> {

            List<String> mfgPIDs = jsonb.fromJson(itemPIDsJsonStr, new ArrayList<String>() {
            }.getClass().getGenericSuperclass());
            // Statuses for all given manufacturing PIDs are fetched in one bulk call and
            // serialized as returned.
            Map aggMfgWorkUnderStatuses = CreateMBOMUtil.getAggMfgItemWorkUnderStatuses(webContext, mfgPIDs);
            return jsonb.toJson(aggMfgWorkUnderStatuses);
        }).getAcceptedOrRejectedResponse(httpRequest);
    }
}
