/*
 * Holds one row of a change-action log as a plain value object that CALogEventGetter builds from
 * one JSON row of a flat-table query. Every string field starts as an empty string, and the
 * constructor then overwrites each log-column field with whatever the caller passes, including
 * null. After that the object is read through package-private getters. The only state that can
 * change later is an optional list of related events and a name for that relation, which callers
 * attach after construction.
 */
package com.lanvebex.pprRestServices.MfgItem;

import java.util.List;

class CALogEvent
{
    /**
     * Row identity and the change action the row belongs to, copied from the rowuuid, mrowuuid,
     * ActionPhysicalId and userfactName columns.
     */
    private String rowId = "";
    private String masterRowId = "";
    private String actionId = "";
    private String userFactName = "";

    /**
     * Each of the four referenced objects (target, owner, instance-of, derived-from) is described
     * by the same group of four values: physical id, logical id, major id and type name.
     */
    private String targetPhysicalId = "";
    private String targetLogicalId = "";
    private String targetMajorId = "";
    private String targetType = "";

    private String ownerPhysicalId = "";
    private String ownerLogicalId = "";
    private String ownerMajorId = "";
    private String ownerType = "";

    private String instanceOfPhysicalId = "";
    private String instanceOfLogicalId = "";
    private String instanceOfMajorId = "";
    private String instanceOfType = "";

    private String derivedFromPhysicalId = "";
    private String derivedFromLogicalId = "";
    private String derivedFromMajorId = "";
    private String derivedFromType = "";

    /**
     * Kind-of type names for the same four objects, filled from the TypeKindOf columns.
     */
    private String targetKindOf = "";
    private String ownerKindOf = "";
    private String instanceOfKindOf = "";
    private String derivedFromKindOf = "";
    /**
     * Filled from the CompCES column.
     */
    private String transactionCEStamp = "";

    /**
     * Date values are kept as the strings the query returned and are never parsed here.
     */
    private String modifiedDate = "";
    private String modified = "";
    private String originated = "";
    private String operation = "";
    private String operationData = "";

    /**
     * Null rather than empty until setRelatedEvents is called, so callers must check for null
     * before iterating.
     */
    private List<CALogEvent> relatedEvents = null;
    private String relatedEventName = "";
    
    /**
     * Every argument is a positional string, so a caller must pass them in exactly this order. The
     * getter passes operation and operationData before the four kind-of values, which matches this
     * list. No value is trimmed or validated, so a null argument replaces the empty-string
     * default.
     */
    CALogEvent(String rowid, String masterRow, String change_action_id,
               String user_fact_name,
               String target_physical_id, String target_logical_id, String target_major_id, String target_type,
               String owner_physical_id, String owner_logical_id, String owner_major_id, String owner_type,
               String instanceOf_physical_id, String instanceOf_logical_id, String instanceOf_major_id,
               String instanceOf_type,
               String derivedFrom_physical_id, String derivedFrom_logical_id, String derivedFrom_major_id,
               String derivedFrom_type, String operation, String operationData,

               String target_kindof, String owner_kindof, String instanceOf_kindof, String derivedFrom_kindof,
               String CAorder, String CECStamp, String modifiedDate, String modified, String originated)
    {
        this.rowId = rowid;
        this.masterRowId = masterRow;
        this.actionId = change_action_id;
        this.userFactName = user_fact_name;
        this.targetPhysicalId = target_physical_id;
        this.targetLogicalId = target_logical_id;
        this.targetMajorId = target_major_id;
        this.targetType = target_type;
        this.ownerPhysicalId = owner_physical_id;
        this.ownerLogicalId = owner_logical_id;
        this.ownerMajorId = owner_major_id;
        this.ownerType = owner_type;
        this.instanceOfPhysicalId = instanceOf_physical_id;
        this.instanceOfLogicalId = instanceOf_logical_id;
        this.instanceOfMajorId = instanceOf_major_id;
        this.instanceOfType = instanceOf_type;
        this.derivedFromPhysicalId = derivedFrom_physical_id;
        this.derivedFromLogicalId = derivedFrom_logical_id;
        this.derivedFromMajorId = derivedFrom_major_id;
        this.derivedFromType = derivedFrom_type;
        this.operation = operation;
        this.operationData = operationData;

        this.targetKindOf = target_kindof;
        this.ownerKindOf = owner_kindof;
        this.instanceOfKindOf = instanceOf_kindof;
        this.derivedFromKindOf = derivedFrom_kindof;
        this.transactionCEStamp = CECStamp;
        this.modifiedDate = modifiedDate;
        this.modified = modified;
        this.originated = originated;
    }

    String getRowId()
    {
        return this.rowId;
    }

    String getActionId()
    {
        return this.actionId;
    }

    String getUserFactName()
    {
        return this.userFactName;
    }

    String getTargetPhysicalId()
    {
        return this.targetPhysicalId;
    }

    String getTargetLogicalId()
    {
        return this.targetLogicalId;
    }

    String getTargetMajorId()
    {
        return this.targetMajorId;
    }

    String getTargetType()
    {
        return this.targetType;
    }

    String getOwnerPhysicalId()
    {
        return this.ownerPhysicalId;
    }

    String getInstanceOfPhysicalId()
    {
        return this.instanceOfPhysicalId;
    }

    String getInstanceOfLogicalId()
    {
        return this.instanceOfLogicalId;
    }

    String getDerivedFromPhysicalId()
    {
        return this.derivedFromPhysicalId;
    }

    String getOperation()
    {
        return this.operation;
    }

    String getTargetKindOf()
    {
        return this.targetKindOf;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference are seen by
     * this event.
     */
    List<CALogEvent> getRelatedEvents()
    {
        return this.relatedEvents;
    }

    String getRelatedEventName()
    {
        return this.relatedEventName;
    }

    /**
     * Keeps the caller's list by reference; passing null restores the unset state.
     */
    void setRelatedEvents(List<CALogEvent> relatedEvents)
    {
        this.relatedEvents = relatedEvents;
    }

    void setRelatedEventName(String relatedEventName)
    {
        this.relatedEventName = relatedEventName;
    }
}
