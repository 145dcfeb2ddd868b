package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.dao.AsyncOperation;
import com.lanvebex.restWebServicesBase.dao.JobStatus;

/**
 * Payload of one row saved in the process persistence repository.
 */
public class RepoSaveInput {
	public String correlationId;
	public AsyncOperation operation;
	public String owner;
	public String mfgId;
	public String userData;
	public JobStatus status;
	/**
	 * Request data kept as text with the row.
	 */
	public String cmReqDTO4Storage;
}
