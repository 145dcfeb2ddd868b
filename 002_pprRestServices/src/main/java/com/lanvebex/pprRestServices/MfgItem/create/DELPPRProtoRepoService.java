/*
 * Reads and writes asynchronous job records through MFNProcessPersistence3dSpaceRepo. It saves a
 * record parsed from a RepoSaveInput, lists records by manufacturing id, by correlation id or all
 * of them, and touches a record's last-modified time. Each method builds its own repo from the
 * request context, so no repo state is shared between calls. List results are serialized with the
 * Jackson mapper, and a serialization failure is printed and turned into a 500. getAll first runs
 * markPendingRecordsAsFailed, which picks one representative per correlation id and saves a FAILED
 * record for each representative still CREATED or IN_PROGRESS whose last modification is more than
 * 30 minutes from the current time.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJacksonService;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.dao.AsyncOperation;
import com.lanvebex.restWebServicesBase.dao.IMFNProcessPersistenceDAO;
import com.lanvebex.restWebServicesBase.dao.JobStatus;
import com.lanvebex.restWebServicesBase.dao.MFNProcessPersistence;
import com.lanvebex.restWebServicesBase.dto.createMBOM.RepoSaveInput;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.json.bind.Jsonb;
import jakarta.ws.rs.core.Response;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DELPPRProtoRepoService {
    private final IJsonbService jsonbService;
    private final IJacksonService jacksonService;

    public DELPPRProtoRepoService(IJsonbService jsonbService, IJacksonService jacksonService) {
        this.jsonbService = jsonbService;
        this.jacksonService = jacksonService;
    }

    private Jsonb getJsonb() {
        return jsonbService.getJsonb();
    }

    public ObjectMapper getJacksonObjectMapper(){
        return jacksonService.getJacksonObjectMapper();
    }
    /**
     * The request body is bound with JSON-B while list responses use Jackson. A present Optional
     * from save becomes a 200 carrying the saved value, and an empty one becomes a 500 with the
     * reason "Flat row creation failed".
     */
    public Response repoSave(WebServiceContext context, String requestStr) {
        IMFNProcessPersistenceDAO<String> mFNProcessPersistence3dSpaceRepo = new MFNProcessPersistence3dSpaceRepo(context);
        RepoSaveInput repoSaveInput = getJsonb().fromJson(requestStr, RepoSaveInput.class);
        return mFNProcessPersistence3dSpaceRepo.save(repoSaveInput.correlationId,
                        repoSaveInput.operation,
                        repoSaveInput.owner,
                        repoSaveInput.mfgId,
                        repoSaveInput.userData,
                        repoSaveInput.status,
                        repoSaveInput.cmReqDTO4Storage)
                .map(saved -> Response.ok(saved).build())
                .orElseGet(() -> Response.status(500, "Flat row creation failed").build());
    }

    public Response repoGetAllHavingMfgId(WebServiceContext context, String mfgId) {
        IMFNProcessPersistenceDAO mFNProcessPersistence3dSpaceRepo = new MFNProcessPersistence3dSpaceRepo(context);
        List<MFNProcessPersistence> allHavingMfgId = mFNProcessPersistence3dSpaceRepo.getAllHavingMfgId(mfgId);
        ObjectMapper objectMapper = getJacksonObjectMapper();
        String allHavingMfgIdStr = null;
        // If writeValueAsString throws, the string stays null and the check below returns a 500
        // instead of an empty 200.
        try {
            allHavingMfgIdStr = objectMapper.writeValueAsString(allHavingMfgId);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        if (allHavingMfgIdStr != null) {
            return Response.ok(allHavingMfgIdStr).build();
        }
        return Response.serverError().build();
    }

    public Response repoGetAllHavingCorrelationId(WebServiceContext context, String correlationId) {
        IMFNProcessPersistenceDAO mFNProcessPersistence3dSpaceRepo = new MFNProcessPersistence3dSpaceRepo(context);
        List<MFNProcessPersistence> allHavingCorrId = mFNProcessPersistence3dSpaceRepo.getAllHavingCorrelationId(correlationId);
        ObjectMapper objectMapper = getJacksonObjectMapper();
        String allHavingCorrIdStr = null;
        try {
            allHavingCorrIdStr = objectMapper.writeValueAsString(allHavingCorrId);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        if (allHavingCorrIdStr != null) {
            return Response.ok(allHavingCorrIdStr).build();
        }
        return Response.serverError().build();
    }

    public Response getAll(WebServiceContext context) {
        // Stale pending jobs are marked before reading, so the list returned here already contains
        // the FAILED rows written by that step.
        markPendingRecordsAsFailed(context);
        IMFNProcessPersistenceDAO mFNProcessPersistence3dSpaceRepo = new MFNProcessPersistence3dSpaceRepo(context);
        List<MFNProcessPersistence> allHavingCorrId = mFNProcessPersistence3dSpaceRepo.getAll();
        ObjectMapper objectMapper = getJacksonObjectMapper();
        String allHavingCorrIdStr = null;
        try {
            allHavingCorrIdStr = objectMapper.writeValueAsString(allHavingCorrId);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        if (allHavingCorrIdStr != null) {
            return Response.ok(allHavingCorrIdStr).build();
        }
        return Response.serverError().build();
    }

    /**
     * Any exception from the update is printed and swallowed, and the response is 200 whether or
     * not the timestamp changed.
     */
    public Response updateLastModifiedAt(WebServiceContext context, String correlationId) {
        IMFNProcessPersistenceDAO mFNProcessPersistence3dSpaceRepo = new MFNProcessPersistence3dSpaceRepo(context);
        try {
            mFNProcessPersistence3dSpaceRepo.updateLastModifiedAt(correlationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Response.ok().build();
    }

    private void markPendingRecordsAsFailed(WebServiceContext context) {
        // A record counts as stale only if its status is CREATED or IN_PROGRESS, compared
        // case-insensitively, and its timestamp is more than 30 whole minutes away from now.
        Predicate<MFNProcessPersistence> predicate = record -> {
            String status = record.status();
            if (status.equalsIgnoreCase(JobStatus.CREATED.toString()) || status.equalsIgnoreCase(JobStatus.IN_PROGRESS.toString())) {
                long lastModifiedTime;
                try {
                    // lastmodifiedat is parsed as epoch milliseconds. A value that cannot be
                    // parsed makes the record not stale instead of aborting the whole scan.
                    lastModifiedTime = Long.parseLong(record.lastmodifiedat());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
                Instant lastModifiedInstant = Instant.ofEpochMilli(lastModifiedTime);
                // The duration from now to a past timestamp is negative, and abs turns it into a
                // distance, so a time 31 minutes in the past qualifies. toMinutes truncates, so 30
                // minutes 59 seconds gives 30 and is not marked.
                Duration duration = Duration.between(Instant.now(), lastModifiedInstant);
                long diffFromSystemTimeMinutes = Math.abs(duration.toMinutes());
                if (diffFromSystemTimeMinutes > 30) {
                    return true;
                }
            }
            return false;
        };
        IMFNProcessPersistenceDAO mFNProcessPersistence3dSpaceRepo = new MFNProcessPersistence3dSpaceRepo(context);
        List<MFNProcessPersistence> all = mFNProcessPersistence3dSpaceRepo.getAll();
        try {
            // Grouping by correlation id lets a job with several rows, for example CREATED and
            // then COMPLETED, be judged by its most advanced row rather than row by row.
            Map<String, List<MFNProcessPersistence>> corrIdToStorageBeanList = all.stream().collect(Collectors.groupingBy(MFNProcessPersistence::correlationId));
            // Each group is reduced to one representative, and only those representatives are
            // tested. An IllegalStateException from a group with no recognised status reaches the
            // catch below and skips marking for every group in this call.
            List<MFNProcessPersistence> failedRecords = corrIdToStorageBeanList.values().stream().map(this::processRecordsHavingSameCorrelationId).toList().stream().filter(predicate).toList();
            // Each stale representative is saved again with status FAILED and operation
            // MBOMCreate, reusing its correlation id, owner, mfgId, userData and payload.
            failedRecords.forEach(r -> mFNProcessPersistence3dSpaceRepo.save(
                    r.correlationId(),
                    AsyncOperation.MBOMCreate,
                    r.owner(),
                    r.mfgId(),
                    r.userData(),
                    JobStatus.FAILED,
                    r.payload()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MFNProcessPersistence processRecordsHavingSameCorrelationId(List<MFNProcessPersistence> records) {
        // Statuses are trimmed and upper-cased before matching enum names, so " in_progress " is
        // counted as IN_PROGRESS. A status that matches no JobStatus name is dropped here, so
        // valueOf below cannot fail.
        Set<String> validStatuses = Arrays.stream(JobStatus.values()).map(Enum::name).collect(Collectors.toUnmodifiableSet());
        Map<JobStatus, List<MFNProcessPersistence>> statusToRecords = records.stream()
                .filter(r -> validStatuses.contains(r.status().trim().toUpperCase()))
                .collect(Collectors.groupingBy(r -> JobStatus.valueOf(r.status().trim().toUpperCase())));

        // Precedence is COMPLETED, then FAILED, IN_PROGRESS and CREATED, and the first matching
        // record in group order is returned. For a group of CREATED plus COMPLETED rows the
        // COMPLETED one wins, so that job is never marked failed.
        if (statusToRecords.containsKey(JobStatus.COMPLETED)) {
            return statusToRecords.get(JobStatus.COMPLETED).get(0);
        } else if (statusToRecords.containsKey(JobStatus.FAILED)) {
            return statusToRecords.get(JobStatus.FAILED).get(0);
        } else if (statusToRecords.containsKey(JobStatus.IN_PROGRESS)) {
            return statusToRecords.get(JobStatus.IN_PROGRESS).get(0);
        } else if (statusToRecords.containsKey(JobStatus.CREATED)) {
            return statusToRecords.get(JobStatus.CREATED).get(0);
        }
        // This is reached when no record in the group has one of the four statuses checked above.
        throw new IllegalStateException("Record not in expected state");
    }
}
