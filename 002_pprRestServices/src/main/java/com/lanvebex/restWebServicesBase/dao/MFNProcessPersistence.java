package com.lanvebex.restWebServicesBase.dao;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.time.LocalDateTime;

/**
 * One stored record of an asynchronous job, as read back from the store: its application columns
 * as stored text, and the row's system data in {@link Meta}.
 *
 * @param correlationId  the caller's correlation id of the job
 * @param operation      the {@link AsyncOperation} name
 * @param owner          the user who owns the job
 * @param mfgId          the manufacturing item the job works on
 * @param userData       free data of the caller
 * @param status         the {@link JobStatus} name
 * @param payload        the request of the job
 * @param created        creation time, epoch milliseconds as text
 * @param lastmodifiedat last modification time, epoch milliseconds as text
 * @param meta           the row's system data
 */
public record MFNProcessPersistence(String correlationId, String operation, String owner, String mfgId, String userData,
		String status, String payload, String created, String lastmodifiedat, Meta meta) {

	/**
	 * System data of the stored row. The dates are written as their ISO text in JSON.
	 *
	 * @param rowuuid    the row id, which is the job id
	 * @param tenant     the tenant of the row
	 * @param originated when the row was created
	 * @param modified   when the row was last modified
	 */
	public record Meta(String rowuuid, String tenant,
			@JsonSerialize(using = ToStringSerializer.class) LocalDateTime originated,
			@JsonSerialize(using = ToStringSerializer.class) LocalDateTime modified) {
	}
}
