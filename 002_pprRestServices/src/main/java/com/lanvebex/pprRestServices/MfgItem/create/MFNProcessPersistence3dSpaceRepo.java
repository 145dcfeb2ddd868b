/*
 * Stores asynchronous manufacturing-item job records as rows of one master flat table and reads
 * them back. save inserts a row and returns its generated rowuuid, which getStatus and
 * updateStatus then use as the job id. The read methods filter by correlation id, by mfg id, or by
 * the current user as owner, and map each row to an MFNProcessPersistence whose Meta holds the row
 * uuid, tenant and parsed originated/modified times. Writes run in a transaction on the shared
 * WebServiceContext, committed on success and aborted on a caught exception. Caught exceptions are
 * printed and become empty results or no-ops rather than being rethrown.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.dao.AsyncOperation;
import com.lanvebex.restWebServicesBase.dao.IMFNProcessPersistenceDAO;
import com.lanvebex.restWebServicesBase.dao.JobStatus;
import com.lanvebex.restWebServicesBase.dao.MFNProcessPersistence;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import matrix.db.FlatTableRow;
import matrix.db.FlatTableRowParams;
import matrix.db.FlatTableRowQueryIterator;
import matrix.db.FlatTableRowQueryParams;
import matrix.db.FlatTableRowWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The DAO is parameterised with String because the row ids it returns and accepts are rowuuid
 * strings.
 */
public class MFNProcessPersistence3dSpaceRepo implements IMFNProcessPersistenceDAO<String> {
    /**
     * Supplies the database context for every query and write, and is the handle whose transaction
     * is started, committed or aborted.
     */
    private final WebServiceContext webServiceContext;
    /**
     * Used as the type name when creating or modifying rows and as the table name when querying,
     * so every method works on the same table.
     */
    private static final String MFN_PROCESS_PERSISTENCE = "DELMFNProcessPersistence";

    public MFNProcessPersistence3dSpaceRepo(WebServiceContext webServiceContext) {
        this.webServiceContext = webServiceContext;
    }

    /**
     * Each constant's dbName is used in two ways: as the bare column name for addColumn, and
     * wrapped as "column[name]" in select and where expressions.
     */
    private enum Column {
        CORRELATION_ID("correlationid"), OPERATION("operation"), OWNER("owner"), MFG_ID("mfgid"),
        USER_DATA("userdata"), STATUS("status"), PAYLOAD("payload"), CREATED("created"),
        LASTMODIFIEDAT("lastmodifiedat");

        private final String dbName;

        Column(String dbName) {
            this.dbName = dbName;
        }

        /**
         * Read results are keyed by the exact select string, so lookups must rebuild "column[" +
         * dbName + "]" the same way the select list did.
         */
        public String dbName() {
            return dbName;
        }
    }


    @Override
    public Optional<String> save(String correlationId, AsyncOperation operation, String owner, String mfgId, String userData, JobStatus status, String payload) {
        // Stays null if anything before the assignment throws, which makes the method return an
        // empty Optional.
        String rowId = null;
        try {
            // Opens a transaction only if none is active, so a call made inside an existing
            // transaction joins it.
            AuthenticateUtilLWC.startTransactionIfInactive(webServiceContext, true);
            // Creation and last-modified times are stored as decimal epoch-millisecond strings,
            // for example 1500 ms after the epoch becomes "1500". The same value is written to
            // both columns, so a new row starts with equal timestamps.
            String now = Long.toString(Instant.now().toEpochMilli());
            // Enum values are stored by name(). The create call asks for "rowuuid" as its only
            // select, and that generated id is what the caller gets back.
            rowId = FlatTableRowParams.getParams()
                    .setFlatTableTypeName(MFN_PROCESS_PERSISTENCE)
                    .setTableKind(FlatTableRow.TableKind.MASTERKIND)
                    .addColumn(Column.CORRELATION_ID.dbName(), correlationId)
                    .addColumn(Column.OPERATION.dbName(), operation.name())
                    .addColumn(Column.OWNER.dbName(), owner)
                    .addColumn(Column.MFG_ID.dbName(), mfgId)
                    .addColumn(Column.USER_DATA.dbName(), userData)
                    .addColumn(Column.STATUS.dbName(), status.name())
                    .addColumn(Column.PAYLOAD.dbName(), payload)
                    .addColumn(Column.CREATED.dbName(), now)
                    .addColumn(Column.LASTMODIFIEDAT.dbName(), now)
                    .create(webServiceContext.getContext(), StringList.create(new String[]{"rowuuid"}))
                    .getSelectData("rowuuid");
            // Commits only after the row and its rowuuid were obtained. A failure anywhere above
            // skips this and goes to the abort.
            AuthenticateUtilLWC.commitContext(webServiceContext);
        } catch (Exception e) {
            // Any exception, including one from commit, rolls back the transaction before the
            // error is printed.
            AuthenticateUtilLWC.abortContext(webServiceContext);
            e.printStackTrace();
        }
        // Empty when the insert failed or no rowuuid was returned.
        return Optional.ofNullable(rowId);
    }

    /**
     * @param jobId
     * @return Returns {@code Optional<String>} , object will be empty in case the provided jobId does not match an record
     */
    @Override
    public Optional<String> getStatus(String jobId) {
        // A job id containing a single quote is answered with empty and never reaches the quoted
        // where expression.
        if (!isQuotable(jobId)) {
            return Optional.empty();
        }
        // Matches on the row's own rowuuid and selects only the status column, with a page size of
        // one because at most the first match is read.
        try (FlatTableRowQueryIterator exec = FlatTableRowQueryParams.getParams()
                .setFlatTableName(MFN_PROCESS_PERSISTENCE)
                .setTableScope(FlatTableRow.TableScope.MASTERSCOPE)
                .setPageSize((short) 1)
                .setSelectStatements(new String[]{"column[%s]".formatted(Column.STATUS.dbName())})
                .setWhereExpression("rowuuid == '%s'".formatted(jobId))
                .exec(webServiceContext.getContext())) {
            // Gives the status string of the first matching row, or empty when no row matches. A
            // MatrixException is printed and also ends in empty.
            return exec.stream()
                    .map(e -> e.getSelectData("column[%s]".formatted(Column.STATUS.dbName())))
                    .findFirst();
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * True for null or for any string without a single quote. For example "abc" passes and
     * "o'neil" fails. Callers treat false as "no rows".
     */
    private static boolean isQuotable(String value) {
        return value == null || value.indexOf('\'') < 0;
    }

    /**
     * Returns every row whose given column equals value, fully mapped. The result is empty when
     * value contains a quote, when no row matches, or when the query throws a MatrixException.
     */
    private List<MFNProcessPersistence> getAllHaving(Column column, String value) {
        if (!isQuotable(value)) {
            return Collections.emptyList();
        }
        // Selects the system fields rowuuid, originated and modified plus the tenant column and
        // all enum columns. The where clause compares one column to the quoted value.
        try (FlatTableRowQueryIterator memqlRows = FlatTableRowQueryParams.getParams()
                .setFlatTableName(MFN_PROCESS_PERSISTENCE)
                .setTableScope(FlatTableRow.TableScope.MASTERSCOPE)
                .setSelectStatements(List.of(new String[]{
                        "rowuuid",
                        "column[%s]".formatted("tenant"),
                        "originated",
                        "modified",
                        "column[%s]".formatted(Column.CORRELATION_ID.dbName()),
                        "column[%s]".formatted(Column.OPERATION.dbName()),
                        "column[%s]".formatted(Column.OWNER.dbName()),
                        "column[%s]".formatted(Column.MFG_ID.dbName()),
                        "column[%s]".formatted(Column.USER_DATA.dbName()),
                        "column[%s]".formatted(Column.STATUS.dbName()),
                        "column[%s]".formatted(Column.PAYLOAD.dbName()),
                        "column[%s]".formatted(Column.LASTMODIFIEDAT.dbName()),
                        "column[%s]".formatted(Column.CREATED.dbName())
                })).setWhereExpression("column[%s] == '%s'".formatted(column.dbName(), value))
                .exec(webServiceContext.getContext())
        ) {
            // Parses originated and modified as month/day/year with a 12-hour clock and an AM/PM
            // marker. Single-letter fields accept values without leading zeros.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("M/d/y h:m:s a");

            return memqlRows.stream()
                    .map(flatTableRowWithSelect -> {
                                final Map<String, Object> selectData = flatTableRowWithSelect.getSelectData();
                                // originated and modified come back as formatted text, not epoch
                                // millis, which is why they are parsed here rather than read like
                                // the created column.
                                final String originated = (String) selectData.get("originated");
                                final String modified = (String) selectData.get("modified");
                                // Meta carries the row's identity and database timestamps. Its
                                // rowuuid is what updateLastModifiedAt later targets.
                                MFNProcessPersistence.Meta meta = new MFNProcessPersistence.Meta((String) selectData.get("rowuuid"),
                                        (String) selectData.get("column[tenant]"),
                                        LocalDateTime.parse(originated, formatter),
                                        LocalDateTime.parse(modified, formatter)
                                );
                                // Argument order must follow the record's constructor: correlation
                                // id, operation, owner, mfg id, user data, status, payload,
                                // created, last-modified, then meta. created and last-modified
                                // stay as the stored millisecond strings.
                                return new MFNProcessPersistence(
                                        ((String) selectData.get("column[%s]".formatted(Column.CORRELATION_ID.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.OPERATION.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.OWNER.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.MFG_ID.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.USER_DATA.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.STATUS.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.PAYLOAD.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.CREATED.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.LASTMODIFIEDAT.dbName()))), meta);
                            }
                    ).toList();
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Used by updateLastModifiedAt to find every row of one correlation before choosing which to
     * touch.
     */
    @Override
    public List<MFNProcessPersistence> getAllHavingCorrelationId(String correlationId) {
        return getAllHaving(Column.CORRELATION_ID, correlationId);
    }

    /**
     * Same lookup as the correlation variant, but keyed on the mfg id column.
     */
    @Override
    public List<MFNProcessPersistence> getAllHavingMfgId(String mfgId) {
        return getAllHaving(Column.MFG_ID, mfgId);
    }

    /**
     * Returns the rows owned by the user of the current context, mapped the same way as
     * getAllHaving.
     */
    @Override
    public List<MFNProcessPersistence> getAll() {
        // The owner column is written by save from its owner argument. Rows appear here only if
        // that value equals this user name.
        final String currentUser = webServiceContext.getContext().getUser();
        try (
                FlatTableRowQueryIterator memqlRows = FlatTableRowQueryParams.getParams()
                        .setFlatTableName(MFN_PROCESS_PERSISTENCE)
                        .setTableScope(FlatTableRow.TableScope.MASTERSCOPE)
                        .setSelectStatements(List.of(new String[]{
                                "rowuuid",
                                "column[%s]".formatted("tenant"),
                                "originated",
                                "modified",
                                "column[%s]".formatted(Column.CORRELATION_ID.dbName()),
                                "column[%s]".formatted(Column.OPERATION.dbName()),
                                "column[%s]".formatted(Column.OWNER.dbName()),
                                "column[%s]".formatted(Column.MFG_ID.dbName()),
                                "column[%s]".formatted(Column.USER_DATA.dbName()),
                                "column[%s]".formatted(Column.STATUS.dbName()),
                                "column[%s]".formatted(Column.PAYLOAD.dbName()),
                                "column[%s]".formatted(Column.CREATED.dbName()),
                                "column[%s]".formatted(Column.LASTMODIFIEDAT.dbName())
                        })).setWhereExpression("column[%s] == '%s'".formatted(Column.OWNER.dbName(), currentUser))
                        .exec(webServiceContext.getContext())){
            // Same pattern as in getAllHaving. The originated and modified text must match it, or
            // parsing fails.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("M/d/y h:m:s a");

            // Each row is mapped independently. Because values are looked up by select key, the
            // order of the select list does not matter.
            return memqlRows.stream()
                    .map(flatTableRowWithSelect -> {
                                final Map<String, Object> selectData = flatTableRowWithSelect.getSelectData();
                                final String originated = (String) selectData.get("originated");
                                final String modified = (String) selectData.get("modified");
                                MFNProcessPersistence.Meta meta = new MFNProcessPersistence.Meta((String) selectData.get("rowuuid"),
                                        (String) selectData.get("column[tenant]"),
                                        LocalDateTime.parse(originated, formatter),
                                        LocalDateTime.parse(modified, formatter)
                                );
                                return new MFNProcessPersistence(
                                        ((String) selectData.get("column[%s]".formatted(Column.CORRELATION_ID.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.OPERATION.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.OWNER.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.MFG_ID.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.USER_DATA.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.STATUS.dbName()))),
                                        (String) selectData.get("column[%s]".formatted(Column.PAYLOAD.dbName())),
                                        ((String) selectData.get("column[%s]".formatted(Column.CREATED.dbName()))),
                                        ((String) selectData.get("column[%s]".formatted(Column.LASTMODIFIEDAT.dbName()))), meta);
                            }
                    ).toList();
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Sets only the status column of the row identified by rowuuid, leaving the other columns,
     * including lastmodifiedat, unchanged.
     */
    @Override
    public void updateStatus(String rowuuid, JobStatus status) {
        try {
            // Joins an active transaction or starts one, mirroring save.
            AuthenticateUtilLWC.startTransactionIfInactive(webServiceContext, true);
            // A rowuuid with no matching row makes modify throw, which leads to the abort below.
            FlatTableRowParams.getParams()
                    .setFlatTableTypeName(MFN_PROCESS_PERSISTENCE)
                    .setTableKind(FlatTableRow.TableKind.MASTERKIND)
                    .setRowuuid(rowuuid)
                    .addColumn(Column.STATUS.dbName(), status.name())
                    .modify(webServiceContext.getContext(), StringList.create(new String[]{"rowuuid"}))
                    .getSelectData("rowuuid");
            // Reached only if modify returned. Otherwise the transaction is aborted and the error
            // printed, and the caller sees no exception.
            AuthenticateUtilLWC.commitContext(webServiceContext);
        } catch (Exception e) {
            AuthenticateUtilLWC.abortContext(webServiceContext);
            e.printStackTrace();
        }
    }

    /**
     * Refreshes lastmodifiedat on one still-active row of a correlation. Nothing is written if any
     * row of that correlation has already completed or failed.
     */
    @Override
    public void updateLastModifiedAt(String correlationId) {
        // A correlation id containing a quote yields an empty list here, so nothing is updated for
        // it.
        List<MFNProcessPersistence> activeProcessPersistence = getAllHavingCorrelationId(correlationId);
        // Statuses are compared case-insensitively. For example, rows in states CREATED and FAILED
        // stop the whole update because of the FAILED row.
        if (!activeProcessPersistence.stream().anyMatch(e -> e.status().equalsIgnoreCase(JobStatus.COMPLETED.toString()) || e.status().equalsIgnoreCase(JobStatus.FAILED.toString()))) {
            String activeRowuuid = "";
            // Keeps only IN_PROGRESS and CREATED rows and groups them by upper-cased status, so
            // the keys can be matched against the enum names below.
            Map<String, List<MFNProcessPersistence>> groupByStatus = activeProcessPersistence.stream().filter(e -> (e.status().equalsIgnoreCase(JobStatus.IN_PROGRESS.toString()) | e.status().equalsIgnoreCase(JobStatus.CREATED.toString()))).collect(Collectors.groupingBy(e -> e.status().toUpperCase()));
            // IN_PROGRESS wins over CREATED. For example, with one CREATED row and two IN_PROGRESS
            // rows, the first IN_PROGRESS row in query order is chosen.
            if (groupByStatus.containsKey(JobStatus.IN_PROGRESS.name())) {
                MFNProcessPersistence candidate = groupByStatus.get(JobStatus.IN_PROGRESS.name()).get(0);
                activeRowuuid = candidate.meta().rowuuid();
            } else if (groupByStatus.containsKey(JobStatus.CREATED.name())) {
                MFNProcessPersistence candidate = groupByStatus.get(JobStatus.CREATED.name()).get(0);
                activeRowuuid = candidate.meta().rowuuid();
            }

            // Blank means no row was chosen, either because the list was empty or because every
            // remaining status was something other than IN_PROGRESS or CREATED.
            if (!activeRowuuid.isBlank()) {
                try {
                    // Uses the same epoch-millisecond string format that save writes, so the
                    // created and lastmodifiedat columns stay comparable.
                    String now = Long.toString(Instant.now().toEpochMilli());
                    AuthenticateUtilLWC.startTransactionIfInactive(webServiceContext, true);
                    // Writes only the lastmodifiedat column of the chosen row and selects its
                    // rowuuid.
                    FlatTableRowWithSelect updatedRow = FlatTableRowParams.getParams()
                            .setFlatTableTypeName(MFN_PROCESS_PERSISTENCE)
                            .setTableKind(FlatTableRow.TableKind.MASTERKIND)
                            .setRowuuid(activeRowuuid)
                            .addColumn(Column.LASTMODIFIEDAT.dbName(), now)
                            .modify(webServiceContext.getContext(), StringList.create(new String[]{"rowuuid"}));
                    // Commits on success. Any exception thrown by modify or the commit leads to
                    // the abort below instead.
                    AuthenticateUtilLWC.commitContext(webServiceContext);
                    updatedRow.getSelectData("rowuuid");
                } catch (Exception e) {
                    AuthenticateUtilLWC.abortContext(webServiceContext);
                    e.printStackTrace();
                }
            }
        }
    }
}
