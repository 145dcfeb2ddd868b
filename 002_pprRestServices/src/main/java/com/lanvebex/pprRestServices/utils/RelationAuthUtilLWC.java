package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAuthoringServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxAuthItf;
import com.lanvebex.platform.model.mbom.services.MBOMDataMaterializationCnxProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

/**
 * Link-authoring helpers for the LWC web services: scope, partial scope, resulting product,
 * manufacturing responsibility and substitute links. The public Response methods validate PIDs,
 * build a result report, commit, and always close the session.
 */
public class RelationAuthUtilLWC extends RelationAuthUtilBase {

    // Attribute used in error messages
    private static final String attrRefVName = "PLMEntity.V_Name";

    // List of input PIDs
    private static final String PROCESSID = "processID";
    private static final String PROCESSINSTID = "processInstID";
    private static final String PRODUCTID = "productID";
    private static final String ORGID = "orgID";
    private static final String SYSOPID = "sysopID";

    // List of navigation paths
    private static final String FROMDOTPID = "from.PID";
    private static final String TODOTPID = "to.PID";

    // error handling
    private static final String HISTOLINKND = "The historization link cannot be deleted";

    // ============================================== Debugging
    // ==========================================
    protected static void logDebug(LogContext ctx, String mess) {
        // Every debug line gets this class prefix so these messages can be filtered out of a
        // shared log.
        ctx.println("-- RelationAuthUtilLWC -- : " + mess, XLogger.Level.DEBUG);
    }

    // ============================================================================================================
    // LWC METHODS >>
    // ============================================================================================================

    /**
     * Creates a link between a provided input process and a provided input product from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param processPid
     *            the PID of the process instance
     * @param productPid
     *            the PID of the product
     * @param resultReport
     *            the result report which contains the list of Connections that will be used to add any new Connections
     * @throws Exception
     *             due to a BO instantiation problem or to a row extraction problem
     */
    public static void createProcessProductScopeInternal(WebServiceContext ctx,
            String processPid,
            String productPid,
            Map<String, Object> resultReport) throws Exception {

        ctx.getLogContext().println("Entering createProcessProductScopeInternal");
        createLinkNExtractResultReport(ctx, processPid, productPid, RelationAuthBLUtil.Link.ProductImplementLink, resultReport);

    }

    /**
     * Creates a partial scope link between a provided input process and a provided input product from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param processPid
     *            the PID of the process instance
     * @param productPid
     *            the PID of the product
     * @param resultReport
     *            the result report which contains the list of Connections that will be used to add any new Connections
     * @throws Exception
     *             due to a BO instantiation problem or to a row extraction problem
     */
    public static void createPartialProcessProductScopeInternal(WebServiceContext ctx,
            String processPid,
            String productPid,
            Map<String, Object> resultReport) throws Exception {

        ctx.getLogContext().println("Entering createPartialProcessProductScopeInternal");
        createLinkNExtractResultReport(ctx, processPid, productPid, RelationAuthBLUtil.Link.PartialProductImplementLink, resultReport);

    }

    /**
     * Creates a partial scope link between a provided input header operation and the processes linked to a provided input Workplan system
     * through a ProcessImplementLink connection.
     *
     * @param ctx
     *            the web service context
     * @param headerOperation
     *            the header operation
     * @param workPlanSystem
     *            the workplan system
     * @param resultReport
     *            the result report which contains the list of Connections that will be used to add any new Connections
     * @throws Exception
     */
    public static void createScopeOnHOPIfNeeded(WebServiceContext ctx, INavBusObject headerOperation, INavBusObject workPlanSystem,
            Map<String, Object> resultReport) throws Exception {
        // Only a header operation paired with a workplan system is handled. Any other type
        // combination is silently ignored.
        if (TypesUtil.isHeaderOperationReferenceType(ctx, headerOperation) && TypesUtil.isWorkPlanSystemReferenceType(ctx, workPlanSystem)) {
            List<String> typeLinks = Arrays.asList("ProcessImplementLink");
            List<Map<String, Object>> sysConnections = RelationNavUtilLWC.getSystemConnections(ctx, Arrays.asList(workPlanSystem), null,
                    typeLinks);

            // When the workplan system has no ProcessImplementLink connections, nothing is created
            // and the report is left untouched.
            if (!sysConnections.isEmpty()) {

                List<String> processPidList = new ArrayList<String>();
                List<String> hopPidList = new ArrayList<String>();
                String hopPid = NavBusUtil.getPIDFromNavBus(headerOperation);

                for (Map<String, Object> sysConnection : sysConnections) {
                    // Each system connection keeps its target business object under "$NAVBUS$"
                    // inside the "to.attributesValue" map.
                    INavBusObject processInst = (INavBusObject) ((Map<String, Object>) sysConnection.get("to.attributesValue")).get("$NAVBUS$");
                    String processPid = NavBusUtil.getPIDFromNavBus(processInst);
                    processPidList.add(processPid);
                    // The header operation PID is added once per process, so both lists stay
                    // parallel. For example, three ProcessImplementLink connections give two lists
                    // of size 3, with index i pairing the header operation with process i.
                    hopPidList.add(hopPid);
                }
                // This replaces any "connections" list already in the report with a fresh empty
                // one. The returned report then holds only the partial scope links created below.
                resultReport.put("connections", new ArrayList<Map<String, Object>>());
                createHOPMfgItemPartialScopeInternal(ctx, hopPidList, processPidList, resultReport);

            }
        }
    }

    private static void createLinkNExtractResultReport(WebServiceContext ctx,
            String processPid,
            String productPid,
            RelationAuthBLUtil.Link whichLink,
            Map<String, Object> resultReport) throws Exception {

        LogContext logCxt = ctx.getLogContext();
        logCxt.println("Entering createLinkNExtractResultReport");

        // Getting process and product
        INavBusObject processInst = NavBusUtil.getNavBusObjectFromPID(ctx, processPid);
        INavBusObject product = NavBusUtil.getNavBusObjectFromPID(ctx, productPid);

        // Variables initialization
        ScopeLinkOutputInfo result = null;
        String strIL = null;
        String newLinkTypeName = null;

        // Link the process with the product
        IMBOMAuthoringServices authorService_mfg = MBOMServicesProvider.getAuthoringServices();

        // If whichLink is neither scope kind, result stays null. The code then takes the failure
        // branch with status "failed", a null errorKey and a null link label.
        if (whichLink.equals(RelationAuthBLUtil.Link.PartialProductImplementLink)) {

            // Create partial product implement link
            result = authorService_mfg.createPartialScopeLink(ctx.getContext(), processInst, product);
            strIL = "Partial Scope";
            // The composite connection PID is "<link type>|<process PID>|<product PID>", for
            // example "PartialProductImplementLink|P1|Q1". The response Location URI is built from
            // it.
            newLinkTypeName = "PartialProductImplementLink|" + processPid + "|" + productPid;

        }
        else if (whichLink.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {

            // Create product implement link
            result = authorService_mfg.createScopeLink(ctx.getContext(), processInst, product);
            strIL = "Scope";
            newLinkTypeName = "ProductImplementLink|" + processPid + "|" + productPid;

        }

        // Check on creation status
        if (result != null && result.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {

            logCxt.println(strIL + " link creation between mfgItem " + processPid + "product " + productPid + " succeded");

            // Business-logic update actions run only when an opening is defined for this link and
            // event. They run before the connection record is built, so their changes are in the
            // report first.
            if (RelationAuthBLUtil.hasOpening(ctx, whichLink, RelationAuthBLUtil.LinkEvent.Create)) {
                RelationAuthBLUtil bl = new RelationAuthBLUtil(ctx, whichLink, RelationAuthBLUtil.LinkEvent.Create, productPid, null, processPid, null);
                List<Map<String, String>> blResult = bl.computeUpdateActions();
                executeUpdateActions(ctx, blResult, resultReport);
            }

            // create dynamic results
            if (resultReport != null) {

                Map<String, Object> connection = new HashMap<String, Object>();
                connection.put("PID", newLinkTypeName);

                // fill the "to" part of the result record
                Map<String, Object> toRecord = AttributesUtilLWC.getAttributesByINavBus(ctx, product, "to");
                connection.putAll(toRecord);

                // check for copy EIN from ProductCombobox
                boolean isCopyEINFromProduct = ServerPreferences.isCopyEINFromProduct(ctx);
                // When the preference is on, the product's part number is copied onto the process.
                // This happens before the "from" record is read below, so that record is taken
                // after the write.
                if (isCopyEINFromProduct) {
                    logCxt.println("CopyEINFromProductCombobox: " + isCopyEINFromProduct);
                    Map<String, Object> toCommonAttValMap = (Map<String, Object>) toRecord.get("to.attributesValue");
                    // A product without EnterpriseExtension.V_PartNumber leaves the process part
                    // number unchanged.
                    if (toCommonAttValMap.containsKey("EnterpriseExtension.V_PartNumber")) {
                        String value = (String) toCommonAttValMap.get("EnterpriseExtension.V_PartNumber");
                        AttributesUtilLWC.setPartNumbers(ctx, processPid, value);
                    }
                }

                // fill the "from" part of the result record
                Map<String, Object> fromRecord = AttributesUtilLWC.getAttributesByINavBus(ctx, processInst, "from");
                connection.putAll(fromRecord);

                // Add the "from" attribute values to the result report
                if (isCopyEINFromProduct) {
                    // The process attribute values are also merged into the report's
                    // instance/reference values, but only when the part number copy is enabled.
                    Map<String, Object> fromAttVal = (Map<String, Object>) fromRecord.get("from.attributesValue");
                    CommonUtils.addOrUpdateInstOrRefAttValues_FromAttMap(ctx, fromAttVal, resultReport);
                }
                // Add the newly created connection to the result report
                if (resultReport.containsKey("connections")) {
                    ((ArrayList<Map<String, Object>>) resultReport.get("connections")).add(connection);
                }
                else {
                    logDebug(ctx.getLogContext(), "Result report provided to createLinkNExtractResultReport doesn't contain connections list");
                }

            }

        }
        else {
            // A null result is reported as "failed", so the switch falls through to the generic
            // creation-error key.
            ScopeLinkOutputInfo.errorStatus status = ScopeLinkOutputInfo.errorStatus.failed;
            if (result != null) {
                status = result.getErrorStatusValue();
            }

            logCxt.println(strIL + " link creation of mfgItem " + processPid + " failed with errorStatus: " + status);
            String errorKey = null;
            String attrName = null;
            String errorMessage = null;
            switch (status) {
            case failedInBL:
                if (whichLink.equals(RelationAuthBLUtil.Link.PartialProductImplementLink)) {
                    errorKey = "createPartialScopeLinkErrorBLFailure";
                }
                else if (whichLink.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {
                    errorKey = "createScopeLinkErrorBLFailure";
                }
                break;
            case incompatibleExistingIL:
                if (whichLink.equals(RelationAuthBLUtil.Link.PartialProductImplementLink)) {
                    errorKey = "createPartialScopeLinkErrorIncompatibleExistingIL";
                }
                else if (whichLink.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {
                    errorKey = "createScopeLinkErrorIncompatibleExistingIL";
                }
                attrName = attrRefVName;
                break;
            case invalidArg:
                errorKey = "invalidArg";
                // result is non-null here, because a null result was mapped to "failed" above.
                errorMessage = result.getMessageFromBL();
                break;
            case SLAlreadyExistingBroken:
                errorKey = "SLAlreadyExistingBroken";
                break;
            case SLAlreadyExistingSolved:
                errorKey = "SLAlreadyExistingSolved";
                break;
            case notAuthorizedByBL:
                if (whichLink.equals(RelationAuthBLUtil.Link.PartialProductImplementLink)) {
                    errorKey = "createPartialScopeLinkErrorNotAuthorizedByBL";
                }
                else if (whichLink.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {
                    errorKey = "createScopeLinkErrorNotAuthorizedByBL";
                }
                errorMessage = result.getMessageFromBL();
                break;
            case patternNOTAuthorized:
                errorKey = "createScopeLinkErrorPatternNOTAuthorized";
                break;
            default:
                if (whichLink.equals(RelationAuthBLUtil.Link.PartialProductImplementLink)) {
                    errorKey = "createPartialScopeLinkError";
                }
                else if (whichLink.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {
                    errorKey = "createScopeLinkError";
                }
                break;
            }
            // A refusal by business logic returns the BL's own message. Every other status is
            // reported through a message key, with the process as context. attrName is set only
            // for incompatibleExistingIL.
            if (status == ScopeLinkOutputInfo.errorStatus.notAuthorizedByBL) {

                ExceptionUtil.ThrowWebApplicationExceptionFromBL(ctx, errorMessage);
            }
            else {
                ExceptionUtil.ThrowWebApplicationException(ctx, errorKey, processInst, attrName);
            }

        }
    }

    /**
     * Creates a resulting product link between a provided input process and a provided input product from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param processPid
     *            the PID of the process instance
     * @param productPid
     *            the PID of the product
     * @param resultReport
     *            the result report which contains the list of Connections that will be used to add any new Connections
     * @throws Exception
     *             due to a BO instantiation problem or to a row extraction problem
     */
    public static void createResultingProductLinkInternal(WebServiceContext ctx,
            String processPid,
            String productPid,
            Map<String, Object> resultReport) throws Exception {
        LogContext logCxt = ctx.getLogContext();

        // No optional attributes are passed when the data materialization link is created.
        Hashtable<String, Object> optionalAttributes = new Hashtable<String, Object>();

        // Getting process and product
        INavBusObject processInst = NavBusUtil.getNavBusObjectFromPID(ctx, processPid);
        INavBusObject product = NavBusUtil.getNavBusObjectFromPID(ctx, productPid);
        IMBOMDataMaterializationCnxAuthItf iresultingProductCreation = MBOMDataMaterializationCnxProvider.getMBOMDataMaterializationCnxAuthItf();
        LinkOutputAndErrorInfo errorStatus = iresultingProductCreation.createDataMaterializationLink(ctx.getContext(), processInst, product,
                optionalAttributes);

        if (errorStatus != null && errorStatus.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded)) {
            logCxt.println("Scope link creation between mfgItem " + processPid + "product " + productPid + " succeded");

            INavBusObject link = errorStatus.getConnection();

            // The usage is "EIN" unless the product's type belongs to Drawing, in which case it is
            // "2D". The same value is written into the report as V_usage.
            String usage = "EIN";
            if (TypesUtil.isGivenTypeBelongingToTargetType(ctx, NavBusUtil.getTypeFromNavBus(product), "Drawing")) {
                usage = "2D";
            }
            // A link whose usage cannot be set is rejected with HTTP 500, so the transaction is
            // never committed by the caller.
            boolean isOverloadefSet = iresultingProductCreation.setOverload(ctx.getContext(), link, usage);
            if (false == isOverloadefSet) {
                logCxt.println("createResultingProductConnection creation of mfgItem " + processPid + " Failed due to unable to set EIN");
                ExceptionUtil.ThrowWebApplicationException(ctx, 500, "The new link cannot be created due to unable to set EIN on link");
            }

            // The business-logic hook runs only after the overload is set, using the
            // DataMaterialization link kind.
            if (RelationAuthBLUtil.hasOpening(ctx, RelationAuthBLUtil.Link.DataMaterialization, RelationAuthBLUtil.LinkEvent.Create)) {
                RelationAuthBLUtil bl = new RelationAuthBLUtil(ctx, RelationAuthBLUtil.Link.DataMaterialization, RelationAuthBLUtil.LinkEvent.Create,
                        productPid, null, processPid, null);
                List<Map<String, String>> blResult = bl.computeUpdateActions();
                executeUpdateActions(ctx, blResult, resultReport);
            }

            // create dynamic results
            if (resultReport != null) {

                Map<String, Object> connection = new HashMap<String, Object>();
                // Unlike scope links, the record also carries the real link PID under
                // PLM_ExternalID, next to the composite PID.
                connection.put("PID", "ResultingProductLink|" + processPid + "|" + productPid);
                connection.put("V_usage", usage);
                connection.put("PLM_ExternalID", NavBusUtil.getPIDFromNavBus(link));

                // fill the "to" part of the result record
                Map<String, Object> toRecord = AttributesUtilLWC.getAttributesByINavBus(ctx, product, "to");
                connection.putAll(toRecord);

                // check for copy EIN from ProductCombobox
                boolean isCopyEINFromProduct = ServerPreferences.isCopyEINFromProduct(ctx);
                if (isCopyEINFromProduct) {
                    Map<String, Object> toCommonAttValMap = (Map<String, Object>) toRecord.get("to.attributesValue");
                    if (toCommonAttValMap.containsKey("EnterpriseExtension.V_PartNumber")) {
                        String value = (String) toCommonAttValMap.get("EnterpriseExtension.V_PartNumber");
                        AttributesUtilLWC.setPartNumbers(ctx, processPid, value);
                    }
                }
                // fill the "from" part of the result record
                Map<String, Object> fromRecord = AttributesUtilLWC.getAttributesByINavBus(ctx, processInst, "from");
                connection.putAll(fromRecord);
                // Add the "from" attribute values to the result report
                if (isCopyEINFromProduct) {
                    Map<String, Object> fromAttVal = (Map<String, Object>) fromRecord.get("from.attributesValue");
                    CommonUtils.addOrUpdateInstOrRefAttValues_FromAttMap(ctx, fromAttVal, resultReport);
                }
                // Add the newly created connection to the result report
                if (resultReport.containsKey("connections")) {
                    ((ArrayList<Map<String, Object>>) resultReport.get("connections")).add(connection);
                }
                else {
                    logDebug(ctx.getLogContext(), "Result report provided to createProcessProductScopeInternal doesn't contain connections list");
                }

            }

        }
        else {
            logCxt.println("Resulting product link creation of mfgItem " + processPid + " Failed with error status: " + errorStatus.getStatusValue()
                    .toString());
            ExceptionUtil.ThrowWebApplicationException(ctx, 500, "The new link cannot be created");

            if (errorStatus != null && errorStatus.getStatusValue() == LinkOutputAndErrorInfo.status.notAuthorizedByBL) {

                String errorMessage = errorStatus.getMessageFromBL();
                logCxt.println(
                        "Resulting product link creation of mfgItem " + processPid + " failed due to Resulting product link creation check BL");
                ExceptionUtil.ThrowWebApplicationExceptionFromBL(ctx, errorMessage);
            }
            else {
                logCxt.println(
                        "Resulting product link creation of mfgItem " + processPid + " failed with error status: " + errorStatus.getStatusValue()
                                .toString());
                ExceptionUtil.ThrowWebApplicationException(ctx, "RPLinkCreationFailed");

            }

        }

    }

    // ============================================================================================================
    // Services >>
    // ============================================================================================================

    /**
     * Creates a scope link between a Process Instance and a Product.
     *
     * @param ctx
     *            The web service context (contains the matrix context with the credentials of the connected user).
     * @param processID
     *            the logical identifier of the input process.
     * @param productID
     *            the logical identifier of the input product.
     * @return The Response containing the report of the operation result: connection created,the updated references, and the report of related objects creation, if needed. Or an error message.
     * @throws WebApplicationException
     *             In case of an invalid input or connection creation issue
     */

    public static Response createProcessProductScope(WebServiceContext ctx, String processID, String productID) throws WebApplicationException {

        ctx.getLogContext().println("Entering createProcessProductScope (LWC) ...");

        // Variables initialization
        Response response = null;
        Map<String, Object> resultReport = null;

        // Check that PIDs are well formatted/not null
        ExceptionUtil.checkInputPID(ctx, PROCESSID, processID);
        // PID checks run outside the try block. A rejection is therefore thrown to the caller
        // directly, and no session close runs for it.
        ExceptionUtil.checkInputPID(ctx, PRODUCTID, productID);

        try {
            // Create result report
            resultReport = createResultReport();

            // Create link (business logic)
            createProcessProductScopeInternal(ctx, processID, productID, resultReport);

            // The commit happens only after the link and the whole report were built. Any
            // exception before this point skips the commit.
            AuthenticateUtilLWC.commitContext(ctx);

            // Creates the response (201 / JSON result report)
            ArrayList<Map<String, Object>> connectionsList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            // The Location URI is the PID of the last connection in the report, so the internal
            // call must have appended at least one. An empty or absent list throws here, before
            // the response is built, and the generic catch below handles it.
            response = Response.created(ctx.getURI(((String) connectionsList.get(connectionsList.size() - 1).get("PID"))))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        }
        catch (WebApplicationException bex) {
            // Web application errors are logged and their own response, with its status and body,
            // is returned as is.
            ctx.getLogContext().println(ExceptionUtil.getStackTrace(bex));
            response = bex.getResponse();

        }
        catch (Exception ex) {
            // Any other exception is converted into an error response. The finally block still
            // closes the session before it returns.
            return ExceptionUtil.printException(ex, ctx.getLogContext());

        }
        finally {
            // The session is closed on every path: success, web error, or any other exception.
            AuthenticateUtilLWC.closeSession(ctx);
        }

        return response;
    }

    /**
     * Creates a Resulting Product link between a Process and a Product.
     *
     * @param ctx
     *            The web service context (contains the matrix context with the credentials of the connected user).
     * @param processID
     *            the PID of the process instance.
     * @param productID
     *            the PID of the product.
     * @return The Response containing the report of the operation result: connection created,the updated references, and the report of related objects creation, if needed. Or an error message.
     * @throws WebApplicationException
     *             In case of an invalid input or connection creation issue
     */

    public static Response createProcessResultingProduct(WebServiceContext ctx, String processID, String productID) throws WebApplicationException {

        ctx.getLogContext().println("Entering createProcessResultingProduct (LWC) ...");

        // Variables initializations
        Response response = null;
        Map<String, Object> resultReport = null;

        // Checks input PIDs
        ExceptionUtil.checkInputPID(ctx, PROCESSID, processID);
        ExceptionUtil.checkInputPID(ctx, PRODUCTID, productID);

        try {
            // Initialize the data model for result report
            resultReport = createResultReport();

            // Create link (business logic)
            createResultingProductLinkInternal(ctx, processID, productID, resultReport);

            // Commits the context
            AuthenticateUtilLWC.commitContext(ctx);

            // Returns current resource URI along with report (if any)
            ArrayList<Map<String, Object>> connectionsList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            // Same rule as the scope service: the Location comes from the last connection appended
            // to the report.
            response = Response.created(ctx.getURI(((String) connectionsList.get(connectionsList.size() - 1).get("PID"))))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();

        }
        catch (WebApplicationException wax) {
            ctx.getLogContext().println(ExceptionUtil.getStackTrace(wax));
            response = wax.getResponse();

        }
        catch (Exception ex) {
            return ExceptionUtil.printException(ex, ctx.getLogContext());

        }
        finally {
            AuthenticateUtilLWC.closeSession(ctx);
        }

        return response;

    }

    /**
     * Creates a resulting product link between a provided input process and a provided input product from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param processID
     *            identifier of the process instance
     * @param productID
     *            identifier of the product
     *
     * @throws WebApplicationException
     *             In case of an invalid input or connection creation issue
     *
     */

    public static Response createProcessProductResultingProductLink(WebServiceContext ctx, String processID, String productID)
            throws WebApplicationException {

        ctx.getLogContext().println("Entering createProcessProductResultingProductLink (LWC) ...");

        // Variables initialization
        Response response = null;
        Map<String, Object> resultReport = null;

        // Check that PIDs are well formatted/not null
        ExceptionUtil.checkInputPID(ctx, PROCESSID, processID);
        ExceptionUtil.checkInputPID(ctx, PRODUCTID, productID);

        try {
            // Initialize the data model for result report
            resultReport = createResultReport();

            // Create link (business logic)
            createResultingProductLinkInternal(ctx, processID, productID, resultReport);

            AuthenticateUtilLWC.commitContext(ctx);

            // Creates the response (201 / JSON result report)
            ArrayList<Map<String, Object>> connectionsList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            response = Response.created(ctx.getURI(((String) connectionsList.get(connectionsList.size() - 1).get("PID"))))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        }
        catch (WebApplicationException e1) {
            ctx.getLogContext().println(ExceptionUtil.getStackTrace(e1));
            response = e1.getResponse();
        }
        catch (Exception e2) {
            return ExceptionUtil.printException(e2, ctx.getLogContext());
        }
        finally {
            AuthenticateUtilLWC.closeSession(ctx);
        }

        return response;

    }

    // ============================== Provide result report (Json) after the creation of a connection

    /**
     * Extracts result connection attributes and add them to the result report given as input.
     *
     * @param ctx
     *            the web service context
     * @param processPID
     *            the PID of the process instance
     * @param productPID
     *            the PID of the product
     * @param resultReport
     *            the result report which contains the list of Connections that will be used to add any new Connections
     * @throws Exception
     */
    public static void getConnectionAttributesForScopeLink(WebServiceContext ctx,
            String processPID,
            String productPID,
            Map<String, Object> resultReport) throws Exception {

        // Getting process and product
        INavBusObject processInst = NavBusUtil.getNavBusObjectFromPID(ctx, processPID);
        INavBusObject product = NavBusUtil.getNavBusObjectFromPID(ctx, productPID);

        // The data goes into the report's top level, not into a "connections" list. The PID uses
        // the ProductImplementLink composite format.
        resultReport.put("PID", "ProductImplementLink|" + processPID + "|" + productPID);
        Map<String, Object> fromRecord = AttributesUtilLWC.getAttributesByINavBus(ctx, processInst, "from");
        resultReport.putAll(fromRecord);
        Map<String, Object> toRecord = AttributesUtilLWC.getAttributesByINavBus(ctx, product, "to");
        resultReport.putAll(toRecord);

    }

    /**
     * Creates an manufacturing responsibility link between a provided input Manufacturing item and a provided input Organization from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param processID
     *            identifier of the process instance
     * @param organizationID
     *            identifier of the organization
     * @throws WebApplicationException
     *             In case of an invalid input or connection creation issue
     *
     */
    public static Response createMfgResponsibilityForProcess(WebServiceContext ctx,
            String processID,
            String organizationID) throws WebApplicationException {
        ctx.getLogContext().println("Entering createMfgResponsibilityForProcess (LWC) ...");

        // variable initialization
        Response response = null;
        Map<String, Object> resultReport = null;

        // Check that PIDs are well formatted/not null
        ExceptionUtil.checkInputPID(ctx, PROCESSID, processID);
        ExceptionUtil.checkInputPID(ctx, ORGID, organizationID);

        try {
            // Initialize the data model for result report
            resultReport = createResultReport();

            // Create link (business logic)
            createMfgResponsibilityForProcessBulkInternal(ctx, Arrays.asList(processID), Arrays.asList(organizationID), resultReport);

            AuthenticateUtilLWC.commitContext(ctx);

            // Creates the response (201 / JSON result report)
            ArrayList<Map<String, Object>> connectionsList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            response = Response.created(ctx.getURI(((String) connectionsList.get(connectionsList.size() - 1).get("PID"))))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        }
        catch (WebApplicationException bex) {
            ctx.getLogContext().println(ExceptionUtil.getStackTrace(bex));
            response = bex.getResponse();
        }
        catch (Exception ex) {
            return ExceptionUtil.printException(ex, ctx.getLogContext());
        }
        finally {
            AuthenticateUtilLWC.closeSession(ctx);
        }

        return response;
    }

    /**
     * Creates an manufacturing responsibility link between a provided input System Instance and a provided input Organization from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param systemOperationID
     *            identifier of the system operation instance
     * @param organizationID
     *            identifier of the organization
     * @throws WebApplicationException
     *             In case of an invalid input or connection creation issue
     *
     */
    public static Response createMfgResponsibilityForSystem(WebServiceContext ctx,
            String systemOperationID,
            String organizationID) throws WebApplicationException {
        ctx.getLogContext().println("Entering createMfgResponsibilityForProcess (LWC) ...");

        // variable initialization
        Response response = null;
        Map<String, Object> resultReport = null;

        // Check that PIDs are well formatted/not null
        ExceptionUtil.checkInputPID(ctx, SYSOPID, systemOperationID);
        ExceptionUtil.checkInputPID(ctx, ORGID, organizationID);

        try {
            // Initialize the data model for result report
            resultReport = createResultReport();
            // Same bulk reuse as for processes, with the system operation as the source.
            createMfgResponsibilityForSystemBulkInternal(ctx, Arrays.asList(systemOperationID), Arrays.asList(organizationID), resultReport);
            AuthenticateUtilLWC.commitContext(ctx);
            // Creates the response (201 / JSON result report)
            ArrayList<Map<String, Object>> connectionsList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            response = Response.created(ctx.getURI(((String) connectionsList.get(connectionsList.size() - 1).get("PID"))))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        }
        catch (WebApplicationException bex) {
            ctx.getLogContext().println(ExceptionUtil.getStackTrace(bex));
            response = bex.getResponse();
        }
        catch (Exception ex) {
            return ExceptionUtil.printException(ex, ctx.getLogContext());
        }
        finally {
            AuthenticateUtilLWC.closeSession(ctx);
        }

        return response;
    }

    /**
     * Creates an manufacturing substitute link between a provided input Manufacturing Item PID and a provided input MBOM Item PID from the connected user's workspace.
     *
     * @param ctx
     *            the web service context
     * @param processInstID
     *            identifier of the mfg Item instance
     * @param manufacturingItemID
     *            identifier of the manufacturing item
     * @throws WebApplicationException
     *             In case of an invalid input or connection creation issue
     *
     */
    public static Response createMfgSubstituteForProcess(WebServiceContext ctx,
            String processInstID,
            String manufacturingItemID) throws WebApplicationException {
        ctx.getLogContext().println("Entering createMfgSubstituteForProcess (LWC) ...");

        // variable initialization
        Response response = null;
        Map<String, Object> resultReport = null;

        // Check that PIDs are well formatted/not null
        ExceptionUtil.checkInputPID(ctx, PROCESSINSTID, processInstID);
        // The manufacturing item PID is validated under the processID label, which is the name
        // shown in any error for it.
        ExceptionUtil.checkInputPID(ctx, PROCESSID, manufacturingItemID);

        try {
            // Initialize the data model for result report
            resultReport = createResultReport();
            // The instance and item lists are parallel, one element each.
            createMBOMSubstituteForProcessBulkInternal(ctx, Arrays.asList(processInstID), Arrays.asList(manufacturingItemID), resultReport);
            AuthenticateUtilLWC.commitContext(ctx);
            // Creates the response (201 / JSON result report)
            ArrayList<Map<String, Object>> connectionsList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            response = Response.created(ctx.getURI(((String) connectionsList.get(connectionsList.size() - 1).get("PID"))))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        }
        catch (WebApplicationException bex) {
            ctx.getLogContext().println(ExceptionUtil.getStackTrace(bex));
            response = bex.getResponse();
        }
        catch (Exception ex) {
            return ExceptionUtil.printException(ex, ctx.getLogContext());
        }
        finally {
            AuthenticateUtilLWC.closeSession(ctx);
        }

        return response;
    }
}
