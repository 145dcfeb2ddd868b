/*
 * Replaces a list of instances with a chosen alternate part and builds one JSON response
 * describing the outcome. replaceByAlternateWithTransaction handles each instance in its own
 * transaction and records an AltSubReplaceStatus instead of throwing, so one failure does not stop
 * the others. The successful statuses are folded into an UpdatesContainer. Its new instances drive
 * both the attribute lookup and the connection lookup for the response. Every recorded status,
 * successful or not, goes into the per-instance result report.
 */
package com.lanvebex.pprRestServices.MfgItem.AltSub;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgItem.ServerResponseMapContainer;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRMessageUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;

import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class MfgAltSub {
	
	private WebServiceContext webServiceContext;
	/**
	 * Built from the constructor's context and reused for every title lookup in one call.
	 */
	private CustomCache _customCache;

	public MfgAltSub(WebServiceContext webServiceContext) {
		this.webServiceContext = webServiceContext;
		_customCache = new CustomCache(webServiceContext);
	}
	
	/**
	 * Returns HTTP 200 with the JSON map even when some or all replacements fail; failures show
	 * only in resultReport. If the alternate id resolves to null, no instance is processed, and
	 * every list and the report come back empty.
	 */
	public Response replaceMultipleByAlternate(
		WebServiceContext serviceContext,
		List<String> instancePids,
		String alternateId
	) throws Exception {
		final List<INavBusConnection> mfgItemInstances = NavBusUtil.getListOfNavBusConnectionsFromPIDs(serviceContext, instancePids);
		final INavBusObject alternatePart = NavBusUtil.getNavBusObjectFromPID(serviceContext, alternateId);
		
		// Keyed by old instance PID. If the same PID is given twice, each copy is processed, but
		// only the last status is kept.
		final Map<String, AltSubReplaceStatus> resultsMap = new HashMap<>();

		if (alternatePart != null) {
			for (INavBusConnection mfgItemInstance : mfgItemInstances) {
				final AltSubReplaceStatus status = replaceByAlternateWithTransaction(serviceContext, mfgItemInstance, alternatePart);
				final String oldInstanceId = NavBusUtil.getPIDFromNavBus(mfgItemInstance);
				resultsMap.put(oldInstanceId, status);
			}
		}

		// Each successful status becomes a one-entry container, and reduce concatenates them
		// starting from an empty one. For two successes the result holds both new connections and
		// both deleted ids, in the map's iteration order. With no successes it is the empty
		// identity.
		final UpdatesContainer combinedChanges =
			resultsMap.values().stream()
			.filter((status) -> status.isSuccessful())
			.map((status) -> {
				return new UpdatesContainer(this)
					.addNewInstanceNavBus(status.getDuplicatedInstanceNavBus())
					.addDeletedInstanceId(status.getDeletedInstanceId());
			})
			.reduce(
				new UpdatesContainer(this),
				(container1, container2) -> {
					return container1.combine(container2);
				}
			);

		final List<INavBusConnection> newInstancesList = combinedChanges.getNewInstanceNavBusList();
		// Connections are fetched only for the new instances, so failed attempts contribute
		// nothing here.
		final List<Object> connections = getConnectionsOfInstancesAndTheirReferences(serviceContext, newInstancesList);

		final Map<String, Object> serverResponseMap =
			ServerResponseMapContainer
			.empty()
			.addInstsAndRefs(newInstancesList, serviceContext)
			.addConnectionsList(connections)
			.addDeletedInstsList(combinedChanges.getDeletedInstanceIdList())
			.getResponseMap();

		// For an attempt that did not succeed, the report entry has status Fail and a null
		// replacementInstanceId and successMessage.
		Map<String, Object> resultReportMap =
			resultsMap.entrySet().stream()
				.collect(
					Collectors.toMap(
						Map.Entry::getKey,
						entry -> {
							final AltSubReplaceStatus status = entry.getValue();
							final Map<String, Object> replaceStatusMap = new HashMap<String, Object>();
							replaceStatusMap.put("status", status.isSuccessful() ? "Success" : "Fail");
							replaceStatusMap.put("successMessage", status.getSuccessMessage());
							replaceStatusMap.put("errorMessage", status.getErrorMessage());
							replaceStatusMap.put("oldInstanceId", status.getOldInstanceId());
							replaceStatusMap.put("replacementInstanceId", status.getDuplicatedInstanceId());
							return replaceStatusMap;
						}
					)
				);
		serverResponseMap.put("resultReport", resultReportMap);


		return Response.ok(JsonUtil.convertToJsonString(serverResponseMap)).build();
	}

	/**
	 * Runs one replacement inside a transaction and turns every outcome into a status. The
	 * transaction is committed after both the writable and the read-only branch. It is aborted
	 * only when something throws, and then the exception's message is stored as the error.
	 */
	private AltSubReplaceStatus replaceByAlternateWithTransaction(
		WebServiceContext webServiceContext, INavBusConnection instance, INavBusObject alternatePart
	) {
		final String instanceId = NavBusUtil.getPIDFromNavBus(instance);
		final AltSubReplaceStatus status = AltSubReplaceStatus.of(instanceId);

		try {
			AuthenticateUtilLWC.startTransactionIfInactive(webServiceContext, true);

			// Writability is checked on the from end of the instance; the replace is attempted
			// only when that check passes.
			if (isParentRefWritable(instance)) {
				final String instFromId = NavBusUtil.getPIDFromNavBus(instance.getTo());
				final String instFromTitle = _customCache.getRefTitleWithRevision(instFromId);

				final INavBusConnection newInstance = replaceByAlternate(webServiceContext, instance, alternatePart);

				// A null result leaves the status failed with no message, yet the transaction is
				// still committed.
				if (newInstance != null) {
					final String newInstanceToId = NavBusUtil.getPIDFromNavBus(newInstance.getTo());
					final String newInstanceToTitle = _customCache.getRefTitleWithRevision(newInstanceToId);

					final String message =
						PPRMessageUtil.getMessage(
							webServiceContext.getContext(),
							"ReplaceOperationSuccess",
							new String[] { instFromTitle, newInstanceToTitle }
						);

					// The old instance id is reported as the deleted object alongside the new
					// instance.
					final String oldInstanceId = instanceId;
					status.replaceSucceeded()
						.addNewInstanceId(NavBusUtil.getPIDFromNavBus(newInstance))
						.addNewInstanceNavBus(newInstance)
						.addDeletedInstanceId(oldInstanceId)
						.addSuccessMessage(message);
				}
			} else {
				final String instFromId = NavBusUtil.getPIDFromNavBus(instance.getFrom());
				final String instFromTitle = _customCache.getRefTitleWithRevision(instFromId);

				final String message =
					PPRMessageUtil.getMessage(
						webServiceContext.getContext(),
						"ReplaceMfgItemParentIsReadOnly",
						new String[] { instFromTitle }
					);

				status.replaceFailed().addErrorMessage(message);
			}

			AuthenticateUtilLWC.commitContext(webServiceContext);
		} catch(Exception ex) {
			final String message = ExceptionUtil.getExceptionMsg(webServiceContext, ex);
			status.replaceFailed().addErrorMessage(message);
			AuthenticateUtilLWC.abortContext(webServiceContext);
		}

		return status;
	}

	private INavBusConnection replaceByAlternate(
		WebServiceContext webServiceContext, INavBusConnection instance, INavBusObject alternatePart
	) throws CommonWebException {
		return InstanceAuthUtilLWC.replaceReferenceForInstanceWithoutScopeChecks(webServiceContext, instance, alternatePart);
	}

	private boolean isParentRefWritable(INavBusConnection instance) throws Exception {
		final String fromPid = NavBusUtil.getPIDFromNavBus(instance.getFrom());
		return ReferenceAuthUtilLWC.checkIfWritable(webServiceContext, fromPid);
	}

	/**
	 * Builds two id lists for the bulk link lookup: the PIDs of the new instances themselves, and
	 * the distinct PIDs of their to ends. Two new instances pointing at the same part therefore
	 * yield one object id.
	 */
	private List<Object> getConnectionsOfInstancesAndTheirReferences(WebServiceContext serviceContext, List<INavBusConnection> newInstancesList) throws Exception {
		final List<String> synchronousIds = (
			newInstancesList.stream()
			.map(NavBusUtil::getPIDFromNavBus).collect(Collectors.toCollection(ArrayList::new))
		);

		final List<String> objectIds = (
			newInstancesList.stream()
			.map(INavBusConnection::getTo)
			.map(NavBusUtil::getPIDFromNavBus)
			.distinct()
			.collect(Collectors.toCollection(ArrayList::new))
		);

		return
			RelationNavUtilLWC.getLinksInternal_Bulk(
				serviceContext, objectIds, synchronousIds, null, Collections.emptyList(), false
			);
	}

}
