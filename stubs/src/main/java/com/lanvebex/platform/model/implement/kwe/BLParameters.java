/* Stand-in for the PLM platform: the parameters handed to the business logic of a creation. */
package com.lanvebex.platform.model.implement.kwe;

import com.lanvebex.platform.model.itf.kwe.IBLParameters;

import matrix.db.Context;

public class BLParameters implements IBLParameters {
	private final Context context;
	private String operationId;
	private String detail;

	public BLParameters(Context context) {
		this.context = context;
	}

	@Override
	public void setOperationIdAndDetailForInit(String operationId, String detail) {
		this.operationId = operationId;
		this.detail = detail;
	}
}
