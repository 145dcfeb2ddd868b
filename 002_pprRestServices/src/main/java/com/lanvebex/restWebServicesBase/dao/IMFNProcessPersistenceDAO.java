package com.lanvebex.restWebServicesBase.dao;

import java.util.List;
import java.util.Optional;

/**
 * Storage of asynchronous job records.
 *
 * @param <T> type of the job id the store assigns
 */
public interface IMFNProcessPersistenceDAO<T> {

	/**
	 * Stores a new record.
	 *
	 * @return the job id of the new record, empty when it could not be stored
	 */
	Optional<T> save(String correlationId, AsyncOperation operation, String owner, String mfgId, String userData, JobStatus status, String payload);

	/**
	 * @return the stored status name of the job, empty when no record has that id
	 */
	Optional<String> getStatus(T jobId);

	List<MFNProcessPersistence> getAllHavingCorrelationId(String correlationId);

	List<MFNProcessPersistence> getAllHavingMfgId(String mfgId);

	/**
	 * @return the records of the current user
	 */
	List<MFNProcessPersistence> getAll();

	/**
	 * jobId is the id save returned, which is also the record's Meta.rowuuid.
	 */
	void updateStatus(T jobId, JobStatus status);

	/**
	 * Marks the still active record of the job as modified now.
	 */
	void updateLastModifiedAt(String correlationId);
}
