/* Stand-in for the PLM platform: the parameters handed to the business logic of a creation. */
package com.lanvebex.platform.model.itf.kwe;

public interface IBLParameters {
	void setOperationIdAndDetailForInit(String operationId, String detail);
}
