/*
 * Application-scoped CDI service that exposes two long-running manufacturing computations as
 * asynchronous 202 operations. Each method builds a BackgroundThreadProcessor from the injected
 * executor, data source, JMS connection factory and Jsonb. It hands the processor a supplier that
 * parses the request body and runs the computation, then returns the processor's 202 response.
 * Because parsing happens inside the supplier, a malformed body is stored as an exception entry
 * under the response id rather than failing the HTTP call.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionsOpennessComputeInput;

import jakarta.annotation.Resource;
import jakarta.enterprise.concurrent.ManagedExecutorService;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.jms.ConnectionFactory;
import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.sql.DataSource;

@ApplicationScoped
public class DELPPRProto202Service {
	
	@Inject
	private IJsonbService jsonbService;
	
	@Resource
	private ManagedExecutorService _mngExecutorService;
	
	@Resource
	private ConnectionFactory connectionFactory;
	
	/**
	 * Named container resource; the response rows written by BackgroundThreadProcessor go to this
	 * data source.
	 */
	@Resource(name = "jdbc_embeddedDB")
	private DataSource dataSource;
	
	private Jsonb getJsonb() {
		return jsonbService.getJsonb();
	}

	
	public static class ExpandReqDetails {
		public String prdRefId;
		public String cfgFilter;
		public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
	}
	
	public static class ResponseIdDto {
		public String responseId;
	}
	
	public static class ExceptionDetailsDto {
		public String errorMessage;
		public String stackTrace;
	}
	
	// {
	// 		"prdRefId" : "XXX",
	// 		"cfgFilter" : "some filter",
	//		"phantomAttributesFromXML" : { ... }
	// }
	public Response expandTillNonPhantomChild202(WebServiceContext wsCtx, String bodyJSON) {
		// jsonb and wsCtx are captured by the supplier and used later on the executor thread,
		// after this method has already returned.
		Jsonb jsonb = getJsonb();
		HttpServletRequest currHTTPRequest = wsCtx.getHttpRequest();
		Response returnObj = BackgroundThreadProcessor
				.createProcessor(_mngExecutorService, dataSource, connectionFactory, jsonb).supplyDeferred(() -> {
					ExpandReqDetails expandReqDetails = jsonb.fromJson(bodyJSON, ExpandReqDetails.class);
					// A missing cfgFilter becomes an empty string before the call, so a body
					// without "cfgFilter" is expanded with filter "".
					String cfgFilterOrNull = expandReqDetails.cfgFilter != null ? expandReqDetails.cfgFilter : "";
					String responseJSON = jsonb.toJson(CreateMBOMUtil
							.expandTillNonPhantom(wsCtx, expandReqDetails.prdRefId,
									cfgFilterOrNull, expandReqDetails.phantomAttributesFromXML));
					return responseJSON;
				}).getAcceptedOrRejectedResponse(currHTTPRequest);
		return returnObj;
	}
	
	public Response computeActionsWithOpenness(WebServiceContext wsCtx, String bodyJSON) {
		Jsonb jsonb = getJsonb();
		HttpServletRequest currHTTPRequest = wsCtx.getHttpRequest();
		Response returnObj = BackgroundThreadProcessor
				.createProcessor(_mngExecutorService, dataSource, connectionFactory, jsonb).supplyDeferred(() -> {
					ActionsOpennessComputeInput inputObj = jsonb.fromJson(bodyJSON, ActionsOpennessComputeInput.class);
					
					// Proposal DTOs are turned into a raw Map for OpennessProposalsComputer, and
					// its result is turned back into DTOs by actionProposalsToDTO before
					// serialising.
					Map defaultProposals = CreateMBOMUtil.dtoToActionProposals(inputObj.defaultProposals);
					
					String responseJSON = jsonb.toJson(CreateMBOMUtil.actionProposalsToDTO(
							new OpennessProposalsComputer().computeProposalsWithOpenness(
							wsCtx, inputObj.prdRefPID, inputObj.mfgRefPID, defaultProposals,
							inputObj.childrenOccurencesDetails, inputObj.phantomAttributesFromXML, inputObj.createMode, inputObj.scopeCreation,
							inputObj.topRootMfgItemPID, inputObj.engConfigFilter)));
					return responseJSON;
				}).getAcceptedOrRejectedResponse(currHTTPRequest);
		return returnObj;
	}
	
	/**
	 * Captures the localized message and the printed stack trace into one DTO; the IOException
	 * branch only covers closing the writers.
	 */
	private ExceptionDetailsDto getExceptionDetailsDto(Throwable t) {
		ExceptionDetailsDto returnObj = new ExceptionDetailsDto();
		returnObj.errorMessage = t.getLocalizedMessage();
		
		try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
			t.printStackTrace(pw);
			returnObj.stackTrace = sw.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnObj;
	}
}
