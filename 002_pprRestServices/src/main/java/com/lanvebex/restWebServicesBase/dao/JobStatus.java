package com.lanvebex.restWebServicesBase.dao;

/**
 * State of an asynchronous job, stored by its name.
 */
public enum JobStatus {
	/**
	 * Stored by name: renaming a constant breaks the match with records already stored.
	 */
	CREATED, IN_PROGRESS, COMPLETED, FAILED
}
