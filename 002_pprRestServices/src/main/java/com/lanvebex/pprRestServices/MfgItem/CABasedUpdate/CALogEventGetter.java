/*
 * Fetches every CALog row whose ActionPhysicalId column equals a given CA physical id and turns
 * each row into a CALogEvent. One MQL "query flattablerow" call reads the ChangeLog view, sorted
 * by the modified column and then the order column, with all columns selected as JSON. The result
 * text is wrapped in a JSON object and parsed. Each array element's "selectdata" object is logged
 * and then read through the column-key constants below. Any failure while running the MQL command
 * is rethrown as MBOMUpdateException with a localized message. Parsing or key-lookup errors are
 * not wrapped this way.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

class CALogEventGetter {

    /**
     * These keys must match the "selectdata" JSON keys exactly. JsonObject.getString throws
     * NullPointerException when a key is absent, and ClassCastException when the value is not a
     * JSON string.
     */
    private static String rowIdcol = "column[rowuuid]";
    private static String masterRowIdcol = "column[mrowuuid]";
    private static String actionIdcol = "column[ActionPhysicalId]";

    private static String userFactNamecol = "column[userfactName]";

    private static String targetPhysicalIdcol = "column[TargetPhysicalId]";
    private static String targetLogicalIdcol = "column[TargetLogicalId]";
    private static String targetMajorIdcol = "column[TargetMajorId]";
    private static String targetTypecol = "column[TargetType]";

    private static String ownerPhysicalIdcol = "column[OwnerPhysicalId]";
    private static String ownerLogicalIdcol = "column[OwnerLogicalId]";
    private static String ownerMajorIdcol = "column[OwnerMajorId]";
    private static String ownerTypecol = "column[OwnerType]";

    private static String instanceOfPhysicalIdcol = "column[InstanceOfPhysicalId]";
    private static String instanceOfLogicalIdcol = "column[InstanceOfLogicalId]";
    private static String instanceOfMajorIdcol = "column[InstanceOfMajorId]";
    private static String instanceOfTypecol = "column[InstanceOfType]";

    private static String derivedFromPhysicalIdcol = "column[DerivedFromPhysicalId]";
    private static String derivedFromLogicalIdcol = "column[DerivedFromLogicalId]";
    private static String derivedFromMajorIdcol = "column[DerivedFromMajorId]";
    private static String derivedFromTypecol = "column[DerivedFromType]";

    private static String targetKindOfCol = "column[TargetTypeKindOf]";
    private static String ownerKindOfCol = "column[OwnerTypeKindOf]";
    private static String instanceOfKindOfCol = "column[InstanceOfTypeKindOf]";
    private static String derivedFromKindOfCol = "column[DerivedFromTypeKindOf]";

    private static String userFactOrderCol = "column[order]";

    private static String transactionCEStampCol = "column[CompCES]";

    private static String modifiedDateCol = "column[modificationDate]";
    private static String modifiedCol = "column[modified]";
    private static String originatedcol = "column[originated]";

    private static String operationcol = "column[operation]";
    private static String operationDatacol = "column[operationData]";

    // ---------------------------------------------------------------------------------------------------
    // This method fetch all CALog logs for the passed in Action and creates
    // CALogEvent objects to return as a list
    // ---------------------------------------------------------------------------------------------------

    static LinkedList<CALogEvent> getCALogEvents(WebServiceContext webServiceCtx, String caPID) throws Exception {

        Context context = webServiceCtx.getContext();

        // Declared outside the try block so the result can be used after it. Every failure path
        // inside the try throws, so parsing never sees null.
        String sResult = null;
        try {

            // Example: caPID "X1" gives the clause column[ActionPhysicalId]==X1. That clause is
            // placed as $3 inside single quotes in the command.
            String sWhere = "column[ActionPhysicalId]==" + caPID;

            StringBuilder strbMQL = new StringBuilder();

            List<String> args = new ArrayList<String>();
            // The placeholders are filled from args by position. The command expands to: query
            // flattablerow ChangeLog view where '<sWhere>' orderby 'column[modified]
            // column[order]' select * json. Adding or reordering args shifts every placeholder
            // after the change.
            strbMQL.append("query flattablerow $1 $2 where '$3' $4 '$5 $6'").append(" select $7 $8");

            args.add("ChangeLog");
            args.add("view");
            args.add(sWhere);
            args.add("orderby");
            // Two sort keys inside one quoted $5 $6 group. Rows come back ordered by modified and
            // then by order, and the list below keeps that order.
            args.add("column[modified]");
            args.add("column[order]");

            args.add("*");
            args.add("json");

            MQLCommand mqlCommand = new MQLCommand();
            boolean status = mqlCommand.executeCommand(context, strbMQL.toString(), args);
            // A false status and a non-empty error text are both treated as failure. The
            // MatrixException thrown here is caught by the catch below and wrapped.
            if (!status || (mqlCommand.getError() != null && mqlCommand.getError().length() != 0)) {
                throw new MatrixException(mqlCommand.getError());
            }

            sResult = mqlCommand.getResult();
        } catch (Exception e) {
            // Wraps every exception raised in the try, including the MatrixException above. The
            // localized message is attached and the original exception is kept as the cause.
            throw new MBOMUpdateException(
                    CommonUtils.getNLSMessage(webServiceCtx, "PushModeMBOMUpdate_GetCAEventsMQLFail"), e);
        }

        // The MQL output is a JSON array, so it is made the value of "kernelReturn" to let
        // readObject parse it as an object. An empty result gives {"kernelReturn":}, which
        // readObject rejects with a parsing exception that is not MBOMUpdateException.
        String jsonString = "{" + "\"kernelReturn\":" + sResult + "}";

        JsonReader jsonReader = Json.createReader(new StringReader(jsonString));
        JsonObject jsonObject = jsonReader.readObject();
        jsonReader.close();

        // getJsonArray throws ClassCastException if the wrapped value is not an array. With zero
        // rows, the array is empty, the loop below never runs and an empty list is returned.
        JsonArray returncALogEvents = jsonObject.getJsonArray("kernelReturn");

        webServiceCtx.getLogContext().println(String.format(
                "The CA-%s has %d CALog events, as listed below:", caPID, returncALogEvents.size()));

        LinkedList<CALogEvent> calogEvents = new LinkedList<>();

        for (int i = 0; i < returncALogEvents.size(); i++) {
            JsonObject jsonObjCALog = returncALogEvents.getJsonObject(i);
            // Each array element keeps its columns under "selectdata". That inner object is what
            // the column keys are read from.
            JsonObject jsOCALog = jsonObjCALog.getJsonObject("selectdata");
            // The row number is 1-based and zero-padded to four digits. For example, i = 0 is
            // logged as "CALogEvent-0001".
            webServiceCtx.getLogContext().println(String.format("\t CALogEvent-%04d: %s", i + 1, jsOCALog.toString()));

            // The arguments follow the CALogEvent constructor order, not the order of the
            // constants above. In particular, operation and operationData precede the four KindOf
            // columns.
            CALogEvent calog = new CALogEvent(

                    jsOCALog.getString(rowIdcol), jsOCALog.getString(masterRowIdcol), jsOCALog.getString(actionIdcol),

                    jsOCALog.getString(userFactNamecol),

                    jsOCALog.getString(targetPhysicalIdcol), jsOCALog.getString(targetLogicalIdcol),
                    jsOCALog.getString(targetMajorIdcol), jsOCALog.getString(targetTypecol),

                    jsOCALog.getString(ownerPhysicalIdcol), jsOCALog.getString(ownerLogicalIdcol),
                    jsOCALog.getString(ownerMajorIdcol), jsOCALog.getString(ownerTypecol),

                    jsOCALog.getString(instanceOfPhysicalIdcol), jsOCALog.getString(instanceOfLogicalIdcol),
                    jsOCALog.getString(instanceOfMajorIdcol), jsOCALog.getString(instanceOfTypecol),

                    jsOCALog.getString(derivedFromPhysicalIdcol), jsOCALog.getString(derivedFromLogicalIdcol),
                    jsOCALog.getString(derivedFromMajorIdcol), jsOCALog.getString(derivedFromTypecol),

                    jsOCALog.getString(operationcol), jsOCALog.getString(operationDatacol),

                    jsOCALog.getString(targetKindOfCol), jsOCALog.getString(ownerKindOfCol),
                    jsOCALog.getString(instanceOfKindOfCol), jsOCALog.getString(derivedFromKindOfCol),

                    jsOCALog.getString(userFactOrderCol), jsOCALog.getString(transactionCEStampCol),

                    jsOCALog.getString(modifiedDateCol), jsOCALog.getString(modifiedCol),
                    jsOCALog.getString(originatedcol));

            calogEvents.add(calog);
        }

        return calogEvents;
    }

}
