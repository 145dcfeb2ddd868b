package com.lanvebex.restWebServicesBase.helpers;

/**
 * Ids a caller sends with a request (X-Correlation-Id and requestId headers), echoed in logs and
 * replies so the caller can match them to its call.
 *
 * @param correlationId the X-Correlation-Id header
 * @param requestId     the requestId header
 */
public record WebServiceRequestIds(String correlationId, String requestId) {
}
