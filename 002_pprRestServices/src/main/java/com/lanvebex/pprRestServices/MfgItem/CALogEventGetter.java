/*
 * Loads the change-log rows recorded for one change action and turns each into a CALogEvent. It
 * runs a single MQL flat-table query against the ChangeLog view, using the Context taken from the
 * web-service wrapper. It wraps the JSON text result in an object so javax.json can parse it, then
 * reads each row's selectdata object column by column. The static key strings name the JSON keys
 * read from each row and must match the column names that the query's select returns. The list
 * keeps the row order the query returns.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.WebServiceContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

class CALogEventGetter
{
    /**
     * These are JSON keys under each row's selectdata. A key missing from the row makes getString
     * throw, so renaming a view column requires changing the matching string here.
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
    /**
     * Passed to the constructor in the CAorder position; the same column is also the query's
     * second sort key.
     */
    private static String userFactOrderCol = "column[order]";
    private static String transactionCEStampCol = "column[CompCES]";

    private static String modifiedDateCol = "column[modificationDate]";
    private static String modifiedCol = "column[modified]";
    private static String originatedcol = "column[originated]";
    private static String operationcol = "column[operation]";
    private static String operationDatacol = "column[operationData]";

    /**
     * Returns an empty list when no row matches; any query failure is thrown to the caller.
     */
    static LinkedList<CALogEvent> getCALogEvents(WebServiceContext jsContext, String actionID) throws Exception
    {
        Context context = jsContext.getContext();
        String strResults = null;

        try
        {
            // The where clause compares the action column with the actionID text as given. The
            // placeholders $1 to $8 are filled from argList by position, so the adds below must
            // keep this exact sequence.
            String whereClause = "column[ActionPhysicalId]==" + actionID;
            StringBuilder escapedSplitString = new StringBuilder("query flattablerow $1 $2 where '$3' $4 '$5 $6' select $7 $8");
            List<String> argList = new ArrayList<String>();

            argList.add("ChangeLog");
            argList.add("view");
            argList.add(whereClause);
            // Rows are sorted by modified and then by order, and the list below keeps that
            // sequence.
            argList.add("orderby");
            argList.add("column[modified]");
            argList.add("column[order]");
            // Selects every column and asks for JSON output, which the parsing below depends on.
            argList.add("*");
            argList.add("json");

            MQLCommand mqlCmd = new MQLCommand();
            boolean flag = mqlCmd.executeCommand(context, escapedSplitString.toString(), argList);
            String strError = mqlCmd.getError();
            // The call counts as failed if it returns false, or if it leaves any non-empty error
            // text even after returning true.
            if (!flag || strError != null && strError.length() != 0)
            {
                throw new MatrixException(mqlCmd.getError());
            }
            strResults = mqlCmd.getResult();
        }
        catch (Exception e)
        {
            // The stack trace is printed and the same exception is rethrown, so callers still see
            // its original type and message.
            e.printStackTrace();
            throw e;
        }
        // The raw result is a bare JSON array. Wrapping it as the value of a kernelReturn key lets
        // readObject parse it, and the array is unpacked again two lines below.
        String retJSON = "{\"kernelReturn\":" + strResults + "}";
        JsonReader jsonReader = Json.createReader(new StringReader(retJSON));
        JsonObject tableObj = jsonReader.readObject();
        jsonReader.close();
        JsonArray resultData = tableObj.getJsonArray("kernelReturn");

        LinkedList<CALogEvent> caEvents = new LinkedList<CALogEvent>();
        JsonObject inspectJSObjs = null;
        for(int i=0; i<resultData.size(); i++) {
            inspectJSObjs = resultData.getJsonObject(i).getJsonObject("selectdata");
            // Rows whose action column is not exactly equal to actionID are skipped, so only exact
            // string matches reach the list, whatever the query's comparison let through.
            if (!actionID.equals(inspectJSObjs.getString(actionIdcol))) continue;
            // Arguments must follow the constructor's parameter order. Each getString throws if
            // its key is missing or its value is not a JSON string, and that aborts the whole
            // load.
            caEvents.add(new CALogEvent(inspectJSObjs.getString(rowIdcol), inspectJSObjs.getString(masterRowIdcol),
                                        inspectJSObjs.getString(actionIdcol), inspectJSObjs.getString(userFactNamecol),
                                        inspectJSObjs.getString(targetPhysicalIdcol), inspectJSObjs.getString(targetLogicalIdcol), inspectJSObjs.getString(targetMajorIdcol), inspectJSObjs.getString(targetTypecol),
                                        inspectJSObjs.getString(ownerPhysicalIdcol), inspectJSObjs.getString(ownerLogicalIdcol), inspectJSObjs.getString(ownerMajorIdcol), inspectJSObjs.getString(ownerTypecol),
                                        inspectJSObjs.getString(instanceOfPhysicalIdcol), inspectJSObjs.getString(instanceOfLogicalIdcol), inspectJSObjs.getString(instanceOfMajorIdcol), inspectJSObjs.getString(instanceOfTypecol),
                                        inspectJSObjs.getString(derivedFromPhysicalIdcol), inspectJSObjs.getString(derivedFromLogicalIdcol), inspectJSObjs.getString(derivedFromMajorIdcol), inspectJSObjs.getString(derivedFromTypecol),
                                        inspectJSObjs.getString(operationcol), inspectJSObjs.getString(operationDatacol), inspectJSObjs.getString(targetKindOfCol),
                                        inspectJSObjs.getString(ownerKindOfCol), inspectJSObjs.getString(instanceOfKindOfCol), inspectJSObjs.getString(derivedFromKindOfCol),
                                        inspectJSObjs.getString(userFactOrderCol), inspectJSObjs.getString(transactionCEStampCol),
                                        inspectJSObjs.getString(modifiedDateCol), inspectJSObjs.getString(modifiedCol), inspectJSObjs.getString(originatedcol))); 
        }
        return caEvents;
    }
}
