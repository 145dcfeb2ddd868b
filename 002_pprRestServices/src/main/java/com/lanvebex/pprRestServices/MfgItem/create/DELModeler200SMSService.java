/*
 * Runs create-MBOM operations as asynchronous request handlers whose real answer travels over JMS
 * rather than in the HTTP response. Each public handler reads reply-routing headers, parses the
 * JSON payload into a DTO or a list of strings, delegates to CreateMBOMUtil or a processor class,
 * and serializes the result. In its finally block it sends either that JSON or the caught
 * Throwable to the reply queue, then stops the log and closes the session. The HTTP response is
 * always an empty 200 OK. Five handlers close the session through AuthenticateUtil and the others
 * through AuthenticateUtilLWC. The injected Jsonb service and connection pool are the only state
 * shared across requests.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.ServerPreferences;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionsOpennessComputeInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstancesAndLinksFromActionsInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstsAndLinksOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsInputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.NotifMessagesInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.PrdExpandInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.SLILCreationDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ScopedMfgPIDsWithoutObsoleteStateInputDTO;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.jmsHelper.ISMSConnectionPool;
import com.lanvebex.restWebServicesBase.jmsHelper.JMSReplyPublisher;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;
import com.lanvebex.restWebServicesBase.utils.CreateMBOMBaseUtils;

import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DELModeler200SMSService implements IDELModelerWithSMS{

	/**
	 * Source of the Jsonb that every handler uses both to parse its payload and to serialize its
	 * result.
	 */
	private final IJsonbService jsonbService;


	/**
	 * Handed to a new JMSReplyPublisher on every reply; no other mutable state lives in this
	 * service.
	 */
	private final ISMSConnectionPool connectionPool;

	public DELModeler200SMSService(IJsonbService jsonbService, ISMSConnectionPool connectionPool) {
		this.jsonbService = jsonbService;
		this.connectionPool = connectionPool;
	}

	/**
	 * Fetched per call instead of cached in a field, so each handler uses whatever instance the
	 * injected service returns at that moment.
	 */
	private Jsonb getJsonb() {
		return this.jsonbService.getJsonb();
	}


	/**
	 * Reads four headers. replyTo and vmId build the queue target, while X-Correlation-Id and
	 * requestId travel with the reply so the caller can match it to its request.
	 * HttpServletRequest.getHeader returns null for an absent header, and such nulls are passed on
	 * unchanged.
	 */
	private ReplyMessageMeta<ReplyTo> readReplyHeaders(HttpServletRequest request) {
		String replyTo = 		request.getHeader("replyTo");
		String correlationId = 	request.getHeader("X-Correlation-Id");
		String requestId = 		request.getHeader("requestId");
		String vmId = 			request.getHeader("vmId");

		ReplyTo replyToObj = ReplyTo.queue(replyTo, vmId);

		return new ReplyMessageMeta<ReplyTo>(
				correlationId,
				requestId,
				replyToObj);
	}

	/**
	 * Stops the log before closing the session. Any Throwable from either step is caught and
	 * printed to stderr, so cleanup failures never escape a handler's finally block and never
	 * change its 200 response.
	 */
	private void closeLogAndContext(LogContext logContext, WebServiceContext context){
		try{
			logContext.stop();
			AuthenticateUtil.closeSession(context);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Same cleanup as closeLogAndContext, except that the session is closed through
	 * AuthenticateUtilLWC; each handler picks one of the two and always uses it.
	 */
	private void closeLogAndContextLWC(LogContext logContext, WebServiceContext context){
		try{
			logContext.stop();
			AuthenticateUtilLWC.closeSession(context);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}



	/**
	 * Chooses the reply by precedence: a throwable wins even if JSON was produced, then the JSON,
	 * and as a last resort a synthesized IllegalStateException. This guarantees the caller always
	 * receives some message. For example, if toJson throws, responseJSON stays null and t is set,
	 * so an exception message is sent. A new publisher is built for each reply.
	 */
	private void sendMessageViaJMS(ReplyMessageMeta<ReplyTo> meta,
			String responseJSON, Throwable throwable) {

		final JMSReplyPublisher publisher = new JMSReplyPublisher(connectionPool);

		if (throwable != null) {
			publisher.sendExceptionMessageViaJMS(meta, throwable);
		} else if (responseJSON != null) {
			publisher.sendResponseViaJMS(meta, responseJSON);
		} else {
			publisher.sendExceptionMessageViaJMS(meta, new IllegalStateException("responseJSON was not generated while processing"));
		}

	}


	/**
	 * Reads SLILCreationDetails, stores its link-authoring XML in the context's custom data, then
	 * runs the scope link check-and-create and replies with the serialized result.
	 */
	@Override
	public Response checkAndCreateScopeILLinks(WebServiceContext context, String strPayLoad) {


		// Read before the try so the reply target is known in finally, even when payload parsing
		// fails.
		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		// Both start null; whichever one the try or catch sets decides what sendMessageViaJMS
		// publishes.
		String responseJSON = null;
		Throwable t = null;

		try{
			// The correlation id ties these log lines to the JMS reply that carries the same id.
			context.getLogContext().println("CorrelationId: %s. Started checkAndCreateScopeILLinks".formatted(meta.correlationId()));

			//get SL IL links creation to do
			SLILCreationDetails creationDetails = jsonb.fromJson(strPayLoad, SLILCreationDetails.class);


			//store xmlLinkAuthoringConfig in custom data
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context,
					Collections.singletonMap("xmlLinkAuthoringConfig", creationDetails.xmlLinkAuthoringConfig),
					"xmlLinkAuthoringConfig",
					"MfgItems",
					"DELWebMfgAssetsLinkAuthoring.xml");

			// Runs only after the config save above has completed on the same context.
			var result = CreateMBOMUtil.checkAndCreateScopeILLinks_noTxn(
					context,
					creationDetails);

			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in checkAndCreateScopeILLinks");
		}
		finally{
			// The reply is sent before the log is stopped and the session closed.
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContext(context.getLogContext(), context);
		}

		// The 200 carries no body. Success or failure is reported only through the JMS reply.
		return Response.ok().build();


	}


	/**
	 * Parses PrdExpandInput and passes its product reference PID, config filter and phantom
	 * attributes to CreateMBOMUtil.expandTillNonPhantom, then replies with the serialized child
	 * map.
	 */
	@Override
	public Response expandTillNonPhantom(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started expandTillNonPhantom".formatted(meta.correlationId()));

			PrdExpandInput inputData = jsonb.fromJson(strPayLoad, PrdExpandInput.class);

			var childMap = CreateMBOMUtil.expandTillNonPhantom(
					context,
					inputData.prdRefPID,
					inputData.cfgFilter,
					inputData.phantomAttributesFromXML);

			responseJSON = jsonb.toJson(childMap);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in expandTillNonPhantom");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContext(context.getLogContext(), context);
		}

		return Response.ok().build();
	}


	/**
	 * Parses the input DTO, passes it whole to CreateMBOMUtil, and replies with the serialized
	 * result.
	 */
	@Override
	public Response getScopedMfgPIDsWithoutObsoleteState(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getScopedMfgPIDsWithoutObsoleteState".formatted(meta.correlationId()));

			ScopedMfgPIDsWithoutObsoleteStateInputDTO input = jsonb.fromJson(strPayLoad, ScopedMfgPIDsWithoutObsoleteStateInputDTO.class);

			final var result = CreateMBOMUtil.getScopedMfgPIDsWithoutObsoleteState(
					context,
					input);

			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getScopedMfgPIDsWithoutObsoleteState");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();

	}

	/**
	 * Takes no payload; it converts the context's baseline state values to a DTO and replies with
	 * that JSON.
	 */
	@Override
	public Response getBaseLineStateValues(WebServiceContext context) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getBaseLineStateValues".formatted(meta.correlationId()));


			// A failure in either getBaseLineStateValues or toDTO is caught below and sent as an
			// exception reply.
			var baseLineStateValuesDTO = context.getBaseLineStateValues().toDTO();


			responseJSON = jsonb.toJson(baseLineStateValuesDTO);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getBaseLineStateValues");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();

	}


	/**
	 * Parses a JSON array of reference PIDs, fetches each one's essential attributes keyed by
	 * ShortAttribute, and replies with the same nesting but string keys.
	 */
	@Override
	public Response getEssentialRefAttributesByADK(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getEssentialRefAttributesByADK".formatted(meta.correlationId()));

		
			// The anonymous ArrayList<String> subclass exposes ArrayList<String> as a
			// parameterized type, so Jsonb builds a list of strings. For example, ["A","B"]
			// becomes a two-element list.
			List<String> refPIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			Map<String, Map<ShortAttribute, String>> essentialRefAttributesByADK = CreateMBOMUtil.getEssentialRefAttributesByADK(context, refPIDs);

			//translate shortAttribut key to string
			Map<String, Map<String, String>> result = essentialRefAttributesByADK.entrySet().stream().map(e -> 
			Map.entry(e.getKey(), 
					e.getValue().entrySet().stream().collect(Collectors.toMap(a -> a.getKey().name(), a -> a.getValue(), JavaUtils::mergeTakeReplacement, HashMap::new))))
			.collect(Collectors.toMap(a -> a.getKey(), a -> a.getValue(), JavaUtils::mergeTakeReplacement, HashMap::new));



			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getEssentialRefAttributesByADK");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();

	}



	/**
	 * Parses a JSON array of reference PIDs and replies with the PID-to-string map that
	 * CreateMBOMUtil.getRefIDFromPIDs returns.
	 */
	@Override
	public Response getRefIDFromPIDs(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getRefIDFromPIDs".formatted(meta.correlationId()));
			

			List<String> refPIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			Map<String, String> result = CreateMBOMUtil.getRefIDFromPIDs(context, refPIDs);



			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getRefIDFromPIDs");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}


	/**
	 * Parses a JSON array of product reference PIDs and replies with the raw map from the bulk
	 * child-instance lookup.
	 */
	@Override
	public Response getChildInstPIDs(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getChildInstPIDs".formatted(meta.correlationId()));
			

			List<String> prdRefPIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			Map result = CreateMBOMUtil.getChildInstPIDs_bulk(context, prdRefPIDs);



			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getChildInstPIDs");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}



	/**
	 * Parses a JSON array of reference PIDs and replies with their bulk attributes.
	 */
	@Override
	public Response getRefAttributes(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getRefAttributes".formatted(meta.correlationId()));
			

			List<String> refPIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			var result = CreateMBOMUtil.getRefAttributes_bulk(context, refPIDs);



			// The bulk lookup returns an Optional; when it is empty, an empty immutable map is
			// serialized, so the reply is {} rather than an exception.
			responseJSON = jsonb.toJson(result.orElseGet(Map::of));
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getRefAttributes");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}


	/**
	 * Loads server preferences from the context before querying, because
	 * CreateMBOMUtil.getEngMadeFrom takes them alongside the PID list.
	 */
	@Override
	public Response getEngMadeFrom(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getEngMadeFrom".formatted(meta.correlationId()));
			
			List<String> prdRefIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());

			// Uses a fresh getJsonb() call rather than the local jsonb, though both come from the
			// same service.
			final var serverPreferences = ServerPreferences.getServerPreferences(context, getJsonb());

			var engRefs = CreateMBOMUtil.getEngMadeFrom(
					context, 
					serverPreferences,
					prdRefIDs);


			responseJSON = jsonb.toJson(engRefs);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getEngMadeFrom");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}


	/**
	 * Takes no payload; it loads server preferences with the handler's Jsonb and replies with them
	 * serialized.
	 */
	@Override
	public Response getDMServerPreferences(WebServiceContext context) {
		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getDMServerPreferences".formatted(meta.correlationId()));


			var serverPreferences = ServerPreferences.getServerPreferences(context, jsonb);


			responseJSON = jsonb.toJson(serverPreferences);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getDMServerPreferences");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}



	/**
	 * Parses a JSON array of reference PIDs and replies with the PID-to-Boolean map from
	 * CreateMBOMUtil.isLeaf_bulk.
	 */
	@Override
	public Response isLeafFromRefPIDs(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started isLeafFromRefPIDs".formatted(meta.correlationId()));
			

			List<String> refPIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			Map<String, Boolean> result = CreateMBOMUtil.isLeaf_bulk(context, refPIDs);



			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in isLeafFromRefPIDs");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}

	/**
	 * Converts the payload's default proposals to action proposals, computes proposals with
	 * openness through a new OpennessProposalsComputer, and converts the result back to DTO form
	 * before replying.
	 */
	@Override
	public Response computeActionsWithOpenness(WebServiceContext context, String payload) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started computeActionsWithOpenness".formatted(meta.correlationId()));
			


			ActionsOpennessComputeInput actionsOpennessComputeInput = jsonb.fromJson(payload, ActionsOpennessComputeInput.class);

			// The computer works on action proposals, not their DTO form, so this conversion must
			// happen before the call.
			Map defaultActions = CreateMBOMUtil.dtoToActionProposals(actionsOpennessComputeInput.defaultProposals);


			// A new computer is built per request, so no state carries over between calls.
			Map resultMap = new OpennessProposalsComputer().computeProposalsWithOpenness(
					context,					
					actionsOpennessComputeInput.prdRefPID, 
					actionsOpennessComputeInput.mfgRefPID, 
					defaultActions,
					actionsOpennessComputeInput.childrenOccurencesDetails,
					actionsOpennessComputeInput.phantomAttributesFromXML, 
					actionsOpennessComputeInput.createMode, 
					actionsOpennessComputeInput.scopeCreation,
					actionsOpennessComputeInput.topRootMfgItemPID,
					actionsOpennessComputeInput.engConfigFilter);



			// The reverse conversion makes the reply match the DTO shape the request used.
			responseJSON = jsonb.toJson(CreateMBOMUtil.actionProposalsToDTO(resultMap));
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in computeActionsWithOpenness");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContext(context.getLogContext(), context);
		}

		return Response.ok().build();

	}


	/**
	 * Parses a JSON array of product reference PIDs and replies with the raw map from
	 * CreateMBOMUtil.analyzeMfgTypes.
	 */
	@Override
	public Response getMfgTypeBelonging(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getMfgTypeBelonging".formatted(meta.correlationId()));
			

			List<String> prdRefPIDs = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			Map result = CreateMBOMUtil.analyzeMfgTypes(context, prdRefPIDs);



			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getMfgTypeBelonging");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}


	/**
	 * Parses the payload as a list of link strings and replies with the serialized aggregated
	 * statuses.
	 */
	@Override
	public Response getAggMfgItemWorkUnderStatuses(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getAggMfgItemWorkUnderStatuses".formatted(meta.correlationId()));
			

			List<String> prdMfgLinks = jsonb.fromJson(strPayLoad, new ArrayList<String>() {}.getClass().getGenericSuperclass());


			var result = CreateMBOMUtil.getAggMfgItemWorkUnderStatuses(context, prdMfgLinks);



			responseJSON = jsonb.toJson(result);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getAggMfgItemWorkUnderStatuses");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}


	/**
	 * Creates references from instantiation actions and replies with the updated actions, a
	 * children map, an occurrence-path-to-PID map and the updated virtual-ID map. Each step feeds
	 * the next, so their order must be kept.
	 */
	@Override
	public Response createReferencesFromActions(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started createReferencesFromActions".formatted(meta.correlationId()));

			CreateRefsInputDTO createRefsInputDTO = jsonb.fromJson(strPayLoad, CreateRefsInputDTO.class);
			
			Map instantiationActionsMapDTO = createRefsInputDTO.instantiationActionsMap;
			Map virtualIDToMBOMRefMap = createRefsInputDTO.virtualIDToMBOMRefMap;
			String mfgItemPrefix = createRefsInputDTO.mfgItemPrefix;
			
			// The incoming actions are DTOs; they are converted to action objects first, and the
			// map is then reordered by the product tree order.
			Map instantiationActionsMap =  CreateMBOMBaseUtils.dtoToMfgInstantiationActions(instantiationActionsMapDTO);
			instantiationActionsMap = CreateMBOMUtil.sortMapByTreeOrderOfPrd(context, instantiationActionsMap);
			
			RefCreateInstActionProcessor refCreateInstActionProcessor = new RefCreateInstActionProcessor();

			// The processor receives the sorted map, so references are created in tree order. It
			// returns updated actions together with an updated virtual-ID map.
			UpdatedMfgInstActionsWithVirtualIDMap updatedRefsResult = refCreateInstActionProcessor.createRefs(context, instantiationActionsMap, virtualIDToMBOMRefMap, mfgItemPrefix); 

			Map camelCaseUpdatedMfgInstantiationActionsMap = updatedRefsResult.updatedMfgInstActions();
			Map camelCaseUpdatedVirtualIDToMBOMRefMap = updatedRefsResult.virtualIDToMBOMRefMap();
			
			
			Map updatedRefsActionsDTOMap = CreateMBOMBaseUtils.instantiationActionsToDTO(camelCaseUpdatedMfgInstantiationActionsMap);

			// Built from the updated actions, not the input, so it must follow createRefs; the
			// path map below in turn needs this children map.
			Map childrenMap = CreateMBOMUtil.getChildrenMap(context, camelCaseUpdatedMfgInstantiationActionsMap);
			
			Map prdOccPathToRefPIDMap = CreateMBOMUtil.getPrdOccPathToRefPIDMapFromChildrenMap(context, childrenMap);

			// Bundles the updated actions as DTOs, the children map, the path map and the updated
			// virtual-ID map into one reply object.
			CreateRefsOutputDTO createRefsOutputDTO = new CreateRefsOutputDTO(updatedRefsActionsDTOMap, childrenMap, prdOccPathToRefPIDMap, camelCaseUpdatedVirtualIDToMBOMRefMap);

			responseJSON = jsonb.toJson(createRefsOutputDTO);


		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in createReferencesFromActions");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContext(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}


	/**
	 * Stores the link-authoring XML, converts and tree-sorts the instantiation actions, creates
	 * the implementing items and links, and replies with the created instances plus the occurrence
	 * paths that failed.
	 */
	@Override
	public Response createImplementingMfgItemsAndLinks(WebServiceContext context, String strPayLoad) {

		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started createImplementingMfgItemsAndLinks".formatted(meta.correlationId()));

			final CreateInstancesAndLinksFromActionsInput req = jsonb.fromJson(strPayLoad, CreateInstancesAndLinksFromActionsInput.class);
			
			//store xmlLinkAuthoringConfig in custom data
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context,
					Collections.singletonMap("xmlLinkAuthoringConfig", req.xmlLinkAuthoringConfig),
					"xmlLinkAuthoringConfig",
					"MfgItems",
					"DELWebMfgAssetsLinkAuthoring.xml");
			
			
			Map instantiationActionsMapDTO = req.instantiationActionsMap;
			boolean oneDelmiaAggregationMode = req.oneDelmiaAggregationMode;
			String mfgItemPrefix = req.mfgItemPrefix;
			
			
			// Converted and sorted the same way as in createReferencesFromActions before
			// processing.
			Map instantiationActionsMap = CreateMBOMBaseUtils.dtoToMfgInstantiationActions(instantiationActionsMapDTO);
			
			instantiationActionsMap = CreateMBOMUtil.sortMapByTreeOrderOfPrd(context, instantiationActionsMap);
			

			CreateInstsAndLinksProcessor instProc = new CreateInstsAndLinksProcessor();


			// The fourth argument is always false from this handler; the aggregation mode and item
			// prefix come from the payload.
			CreateMBOMResultContainer resultContainer = instProc.createImplementingMfgItemsAndLinks(
					context,  
					instantiationActionsMap,
					oneDelmiaAggregationMode, 
					false,
					mfgItemPrefix);

			Map createdInstances = CreateMBOMUtil.getResponseFromResultContainer(context, resultContainer);
			// Per-occurrence failures are returned inside a normal reply, so a partial failure
			// still produces a JSON response rather than an exception message.
			List<String> failedPrdInstances = resultContainer.getFailedPrdOccPathStrs();

			CreateInstsAndLinksOutputDTO createInstsAndLinksOutputDTO = new CreateInstsAndLinksOutputDTO(createdInstances,failedPrdInstances);

			responseJSON = jsonb.toJson(createInstsAndLinksOutputDTO);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in createImplementingMfgItemsAndLinks");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContext(context.getLogContext(), context);
		}

		return Response.ok().build();
		
	}

	/**
	 * Parses NLS keys and languages and replies with the nested string map that
	 * CreateMBOMUtil.getNotifMessages returns for them.
	 */
	@Override
	public Response getNotifMessages4CreateMBOM(WebServiceContext context, String strPayLoad) {


		final ReplyMessageMeta<ReplyTo> meta = readReplyHeaders(context.getHttpRequest());

		Jsonb jsonb = getJsonb();

		String responseJSON = null;
		Throwable t = null;

		try{
			context.getLogContext().println("CorrelationId: %s. Started getNotifMessages4CreateMBOM".formatted(meta.correlationId()));


			NotifMessagesInput notifMessagesInput= jsonb.fromJson(strPayLoad, NotifMessagesInput.class);

			Map<String, Map<String, String>> resultMap = CreateMBOMUtil.getNotifMessages(context, notifMessagesInput.nlsKeys, notifMessagesInput.languages);


			responseJSON = jsonb.toJson(resultMap);
		}
		catch(Throwable altT){
			t = altT;
			ExceptionUtil.printException(altT, context.getLogContext(), "Exception in getNotifMessages4CreateMBOM");
		}
		finally{
			sendMessageViaJMS(meta, responseJSON, t);
			closeLogAndContextLWC(context.getLogContext(), context);
		}

		return Response.ok().build();

	}
}
