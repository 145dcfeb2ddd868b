/*
 * Runs a caller-supplied JSON-producing task on a managed executor and answers the HTTP caller at
 * once with 202 and a response id. supplyDeferred stores the task. getAcceptedOrRejectedResponse
 * reads the reply headers, inserts a processing row to get the id, builds the 202 body and then
 * schedules the task. The background task writes either the result JSON or an exception record
 * under that id. It then reads back the row's status and publishes a done message with the id and
 * status via JMS, using the request's replyTo header.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.restWebServicesBase.dto.createMBOM.DoneMessage;
import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.jmsHelper.JMSReplyPublisher;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;

import jakarta.enterprise.concurrent.ManagedExecutorService;
import jakarta.jms.ConnectionFactory;
import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.sql.DataSource;

/** Accepts a Supplier and runs it in background thread, stores the result in DB and publishes a done message onto JMS
 * The user of this helper class can only call {@link #getAcceptedOrRejectedResponse(HttpServletRequest)} method only once
 */
public final class BackgroundThreadProcessor {
	private final ManagedExecutorService mngExecutorService;
	private final Jsonb jsonb;
	private final DataSource dataSource;
	private final Response3dSpaceRepository response3dSpaceRepo;
	private final JMSReplyPublisher jmsReplyPublisher;
	/**
	 * Set by supplyDeferred and read only on the background thread; if it is unset when the task
	 * runs, get() throws there and that failure is stored as an exception entry.
	 */
	private Supplier<String> responseJSONSupplier;
	
	private BackgroundThreadProcessor(ManagedExecutorService mngExecutorService,
			DataSource dataSource, ConnectionFactory factory, Jsonb jsonb) {
		super();
		this.mngExecutorService = mngExecutorService;
		this.dataSource = dataSource;
		this.jsonb = jsonb;
		this.response3dSpaceRepo = new Response3dSpaceRepository(dataSource);
		this.jmsReplyPublisher = new JMSReplyPublisher(factory);
	}
	
	public static BackgroundThreadProcessor createProcessor(ManagedExecutorService mngExecutorService,
			DataSource dataSource, ConnectionFactory factory, Jsonb jsonb) {
		BackgroundThreadProcessor returnObj = new BackgroundThreadProcessor(mngExecutorService, dataSource, factory, jsonb);
		return returnObj;
	}

	public BackgroundThreadProcessor supplyDeferred(Supplier<String> responseJSONSupplier) {
		this.responseJSONSupplier = responseJSONSupplier;
		return this;
	}
	
	public Response getAcceptedOrRejectedResponse(HttpServletRequest currHTTPRequest) {
		// Headers are read here on the request thread, before scheduling, because the background
		// task only receives the extracted meta and never the request itself.
		ReplyMessageMeta<ReplyTo> meta = readHeaders(currHTTPRequest);
		// The row is inserted before anything is scheduled so the id exists when the task writes
		// to it; an empty Optional aborts with a RuntimeException and nothing runs in the
		// background.
		long responseId = addProcessingEntryInDB(dataSource).orElseThrow(
				()->new RuntimeException("Couldn't add entry to ResponseTable"));

		Response returnObj = create202Response(createAcceptedResponseJSON(responseId));
		// The returned future is discarded, so a failure raised in the finally block only
		// completes that future exceptionally and no done message is sent.
		scheduleAction(meta, responseId);
		return returnObj;
	}

	private CompletableFuture<Void> scheduleAction(ReplyMessageMeta<ReplyTo> meta, long responseId) {
		CompletableFuture<Void> returnValFuture = CompletableFuture.runAsync(()->{
			try {
				// Any Throwable from the supplier, including JSON parsing errors raised inside it,
				// is caught and stored instead of reaching the HTTP caller, which already has its
				// 202.
				String responseJSON = responseJSONSupplier.get();
				addResponseJSONToDB(responseId, responseJSON);
			} catch (Throwable t) {
				addExceptionStackTraceToDB(responseId, t);
			} finally {
				// The status is re-read from the DB rather than inferred here, so the done message
				// carries whatever the repository recorded for the success or exception write.
				String status = response3dSpaceRepo.getStatusHavingId(responseId)
								.orElseThrow(()-> new RuntimeException("Couldn't retrieve status"));
				String doneMessageJSON = createDoneMessageJSON(responseId, status);
				notifyMFN(meta, doneMessageJSON);
			}
			
		}, this.mngExecutorService);
		return returnValFuture;
	}

	private ReplyMessageMeta<ReplyTo> readHeaders(HttpServletRequest currHTTPRequest) {
		String replyToHeader = currHTTPRequest.getHeader("replyTo");
		String correlationId = currHTTPRequest.getHeader("X-Correlation-Id");
		String requestId = currHTTPRequest.getHeader("requestId");
		
		ReplyMessageMeta<ReplyTo> returnObj = new ReplyMessageMeta<>(correlationId, requestId,
				ReplyTo.queue(replyToHeader));
		return returnObj;
	}
	
	private Response create202Response(String responseJSON) {
		Response returnVal = Response.status(202).entity(responseJSON).build();
		return returnVal;
	}
	
	private Optional<Long> addProcessingEntryInDB(DataSource dataSource2) {
		return this.response3dSpaceRepo.addProcessingEntry();
	}
	
	private void addResponseJSONToDB(long responseId, String responseJSON) {
		this.response3dSpaceRepo.addResponse(responseId, responseJSON);
	}
	
	private void addExceptionStackTraceToDB(long responseId, Throwable t) {
		ExceptionDetailsDto exceptionDetailsDto = getExceptionDetailsDto(t);
		String exceptionJSON = this.jsonb.toJson(exceptionDetailsDto);
		this.response3dSpaceRepo.addExceptionResponse(responseId, exceptionJSON);
	}
	
	private String createDoneMessageJSON(long responseId, String status) {
		DoneMessage done = new DoneMessage(responseId, status);
		String doneMessageJSON = this.jsonb.toJson(done);
		return doneMessageJSON;
	}
	
	private void notifyMFN(ReplyMessageMeta<ReplyTo> meta, String doneMessageJSON) {
		this.jmsReplyPublisher.notifyViaJMS(meta, doneMessageJSON);
	}
	
	private ExceptionDetailsDto getExceptionDetailsDto(Throwable t) {
		ExceptionDetailsDto returnObj = new ExceptionDetailsDto();
		// Example: for new RuntimeException("x") errorMessage is "x" and stackTrace starts with
		// "java.lang.RuntimeException: x" followed by the stack frames.
		returnObj.errorMessage = t.getLocalizedMessage();
		
		try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
			t.printStackTrace(pw);
			returnObj.stackTrace = sw.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	private String createAcceptedResponseJSON(long responseId) {
		ResponseIdDto responseIdDto = new ResponseIdDto();
		// The id is sent as a string, so id 42 serialises as {"responseId":"42"}.
		responseIdDto.responseId = Long.toString(responseId);
		String returnVal = this.jsonb.toJson(responseIdDto);
		return returnVal;
	}
	
	public static class ResponseIdDto {
		public String responseId;
	}
	
	public static class ExceptionDetailsDto {
		public String errorMessage;
		public String stackTrace;
	}
}
