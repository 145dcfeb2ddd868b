package com.lanvebex.restWebServicesBase.dao;

/**
 * Kind of asynchronous job, stored by its name.
 */
public enum AsyncOperation {
	/**
	 * Stored by name: renaming a constant breaks the match with records already stored.
	 */
	MBOMCreate
}
