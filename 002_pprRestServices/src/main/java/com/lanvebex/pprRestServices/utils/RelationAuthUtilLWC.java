package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAuthoringServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxAuthItf;
import com.lanvebex.platform.model.mbom.services.MBOMDataMaterializationCnxProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;
import matrix.db.Context;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.mbom.services.MBOMCapableResourceProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkAuthoring;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProductFlowLinkMngtProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;
import java.net.URI;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscAuthItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessResponsibilityAuthAndNavItf;
import com.lanvebex.vplm.ProcessManagementItf.services.ProcessServicesProvider;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.lanvebex.platform.model.mbom.itf.IMBOMAlternateRelAuthNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMAlternateRelProvider;
import com.lanvebex.platform.model.mbom.services.MBOMHistorizationLinkProvider;
import com.lanvebex.platform.model.resource.services.VPLMGenericAndAssetResourceServicesProvider;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.services.ProcessHistorizationLinkProvider;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxAuthItf;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services.ProcessMBOMOrProductProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointAuthProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointOutputInfo;
import matrix.util.MatrixException;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointNavProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointSymbolicLinkImpactDiagnosis;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IScopeAtMultiUsagePointAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.services.links.LinkImpactDiagnosis;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProductFlowLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import matrix.db.BusinessObject;
import com.lanvebex.platform.model.CommonWebException;
import java.util.TreeMap;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkAuthoringItf;
import com.lanvebex.vplm.ProcessHowToCnx.services.ProcessHowToCnxProvider;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscAuthItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscNavItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.services.PreAssignedRscProvider;

/**
 * Link-authoring helpers for the LWC web services: scope, partial scope, resulting product,
 * manufacturing responsibility and substitute links. The public Response methods validate PIDs,
 * build a result report, commit, and always close the session.
 *
 * A collection of utility services used for relationship authoring in the REST services.
 *
 *
 * Util class around relationship authoring service (in LWC context)
 *
 *
 * Link create/delete helpers for the LWC client. Each checker turns a LinkOutputAndErrorInfo
 * status into a logged message or a thrown WebApplicationException, so a caller that returns
 * normally has a usable result.
 *
 * 
 * Helper class for authoring utility for relations for LWC service support.
 * Contains update operations that can be called internally.
 *
 * <b>Description</b> :
 * <dl>
 * <dt>  </dt>
 * <dd> Homogeneous connections authoring util methods
 * </dd>
 * </dl>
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
                Map<String, Object> blResult = bl.computeUpdateActions();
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
                Map<String, Object> blResult = bl.computeUpdateActions();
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

	/**
	 * Creates product implement links between process paths and product paths paired by index.
	 * Each inner list is a PID path whose last element is the concrete object, so no inner list
	 * may be empty.
	 */
	public static void createProcessProductImplementLinksBulkInternal(WebServiceContext context, List<List<String>> listOfPIDsFrom, List<List<String>> listOfPIDsTo, Map<String, Object> updateState) throws Exception {
		List<List<INavBusConnection>> listOfListOfNavBusConnectionsTo = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, listOfPIDsTo);
		IMBOMAuthoringServices mbomauthservices = MBOMServicesProvider.getAuthoringServices();
		List<String> listOfPIDsToFinalConcrete = new ArrayList<String>(listOfPIDsFrom.size());
		for (List<String> plCandi : listOfPIDsFrom) {
			// Only the last PID of each source path is kept; it is the concrete element used as
			// the link source in the result and in authorization.
			listOfPIDsToFinalConcrete.add(plCandi.get(plCandi.size() - 1));
		}
		List<List<INavBusConnection>> listOfListOfNavBusPLPOC = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, listOfPIDsFrom);

		List<INavBusConnection> listOfNavBusTuplesFinal = new ArrayList<INavBusConnection>(listOfListOfNavBusPLPOC.size());
		for (List<INavBusConnection> listOfNavBusIOFinal : listOfListOfNavBusPLPOC) {
			// The last connection of each path is paired with the PID above by index, so both
			// lists must stay aligned with listOfPIDsFrom.
			listOfNavBusTuplesFinal.add( listOfNavBusIOFinal.get(listOfNavBusIOFinal.size()-1) );
		}
		// The service returns a raw list, which is cast to the element type; the results are then
		// checked in turn and the first failing link throws.
		List<LinkOutputAndErrorInfo> listOfTupleCreated = (List<LinkOutputAndErrorInfo>) (List) mbomauthservices.createMBOMImplementLinks(context.getContext(), listOfListOfNavBusPLPOC, listOfListOfNavBusConnectionsTo);
		for (LinkOutputAndErrorInfo itemLinkOutputCur : listOfTupleCreated) {
			checkLinkOutputAndErrorInfoForLinkCreation(context, itemLinkOutputCur, false);
		}

		List<Map<String, Object>> listOfLinksCreated = new ArrayList<Map<String, Object>>();
		// Results are appended to a "connections" list already in updateState when one exists, so
		// bulk callers can collect all links in one report; with a null updateState the list is
		// local and discarded.
		if (updateState != null) {
			if (updateState.containsKey("connections")) {
				listOfLinksCreated = (ArrayList<Map<String, Object>>) updateState.get("connections");
			} else {
				updateState.put("connections", listOfLinksCreated);
			}
		}

		// Build resultset list
		for (int itemIndex = 0; itemIndex < listOfPIDsToFinalConcrete.size(); itemIndex++) {
			String pidCur = listOfPIDsToFinalConcrete.get(itemIndex);
			INavBusConnection navbusPRCCur = listOfNavBusTuplesFinal.get(itemIndex);
			List<String> plConcreteCur = listOfPIDsTo.get(itemIndex);
			List<INavBusConnection> listOfNavBusPlCandi = listOfListOfNavBusConnectionsTo.get(itemIndex);

			// The authorization rules run only when an opening is defined for creating this link
			// type; the result entry is added either way.
			if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create)) {
				String fromPidToSearch = pidCur;
				String fromObjPIDSearch = NavBusUtil.getPIDFromNavBus(navbusPRCCur.getTo()); 

				String toPidToSearch = plConcreteCur.get(plConcreteCur.size()-1);
				String toObjPIDSearch = NavBusUtil.getPIDFromNavBus(listOfNavBusPlCandi.get(listOfNavBusPlCandi.size()-1).getTo()); 

				RelationAuthBLUtil linkAuth = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create, toObjPIDSearch, toPidToSearch, fromObjPIDSearch, fromPidToSearch);
				Map<String, Object> linkUpdateActions = linkAuth.computeUpdateActions();
				RelationAuthUtilLWC.executeUpdateActions(context, linkUpdateActions, updateState);
			} 

			HashMap<String, Object> updateStateForCurrentLink = new HashMap<>();
			getConnectionAttributesForImplementLink(context, pidCur, plConcreteCur, updateStateForCurrentLink);
			listOfLinksCreated.add(updateStateForCurrentLink);
		}
	}

	public static Response createProcessProductImplement(WebServiceContext context, String processPID, String[] productPIDs) throws WebApplicationException {
		String methodName = "createProcessProductImplement (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		String URISuffix = null;
		ExceptionUtil.checkInputPID (context, "processID", processPID);
		ExceptionUtil.checkInputPID (context, "productID", productPIDs);

		Map<String, Object> updateState = createResultReport();

		try {
			createProcessProductImplementInternal(context, processPID, productPIDs, updateState);
			AuthenticateUtilLWC.commitContext(context);
			ArrayList<Map<String, Object>> attDataBTN = (ArrayList<Map<String, Object>>)updateState.get("connections");
			// The Location header points to the PID of the last link reported, so an empty
			// connection list throws IndexOutOfBoundsException and is answered through the generic
			// exception handler.
			Response resp = Response.created(context.getURI((String) attDataBTN.get(attDataBTN.size()-1).get("PID")))
					.entity(JsonUtil.convertToJsonString(updateState)).build();
			return resp;
		} catch (WebApplicationException serviceException) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(serviceException));
			return serviceException.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			// The session is closed on every path, including after a failure response, so the
			// commit above must happen inside the try block.
			AuthenticateUtilLWC.closeSession(context);
		}
	}

	/**
	 * Wraps one process and its product path into single-entry batches, so the bulk method creates
	 * exactly one link.
	 */
	public static void createProcessProductImplementInternal(WebServiceContext context, String processPIDDecoded, String[] productPIDsDecoded, Map<String, Object> updateState) throws Exception{
		List<String> listOfTupleDomain = new ArrayList<String>(1);
		listOfTupleDomain.add(processPIDDecoded);
		List<List<String>> listOfTuplesFrom  = new ArrayList<List<String>>(1);
		List<String> listOfTupleRange = Arrays.asList(productPIDsDecoded);
		listOfTuplesFrom.add(listOfTupleRange);
		createProcessProductImplementLinksBulkInternal(context, Arrays.asList(listOfTupleDomain), listOfTuplesFrom, updateState);
	}

	private static void getConnectionAttributesForImplementLink(WebServiceContext context, String fromObjPID, List<String> listConcreteFrom, Map<String, Object> connectionAttributes) throws Exception {
		
		// The target PID list is written as JSON
		String PIDForLPC = JsonUtil.convertToJsonString(listConcreteFrom);
		// Make a proper PID from the link type, the source PID and the target PIDs
		PIDForLPC = "ProductImplementLinkOcc|" + fromObjPID + "|" + PIDForLPC;
		
		// A null map is replaced by a local one, so the caller never sees the values written
		// below.
		if (connectionAttributes == null) {
			connectionAttributes = new HashMap<String, Object>();
		}

		connectionAttributes.put("PID", PIDForLPC);
		connectionAttributes.put("from.PID", fromObjPID);
		connectionAttributes.put("to.PID", listConcreteFrom);

		INavBusConnection navbusLPC = NavBusUtil.getNavBusConnectionFromPID(context, fromObjPID);
		// Add attributes to result map
		connectionAttributes.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navbusLPC, "from"));
		// The "to" attributes are read from the last PID of the target path only.
		INavBusConnection navbusLPClastConnection = NavBusUtil.getNavBusConnectionFromPID(context, listConcreteFrom.get(listConcreteFrom.size()-1));
		// Add attributes to result map
		connectionAttributes.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navbusLPClastConnection, "to"));
		
	}

	/**
	 * Inserts an object as a predecessor
	 * @param context
	 * @param businessObjectFrom
	 * @param predecessor
	 * @return the created connection, or null when the insertion did not succeed
	 */
	public static INavBusConnection insertInstallAsPredecessors(WebServiceContext context,
			INavBusObject businessObjectFrom,INavBusObject predecessor)  {
		String methodName = "insertInstallAsPredecessors (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		INavBusConnection navBusObject =null;
		try {

			List<INavBusObject> predecessors = new ArrayList<>();
			predecessors.add(predecessor);
			IMBOMAuthoringServices authoringServices = MBOMServicesProvider.getAuthoringServices();
			List<LinkOutputAndErrorInfo> navBusObjectsLinks = authoringServices.insertMBOMPredecessors(context.getContext(), businessObjectFrom, predecessors ,null);
			if(!navBusObjectsLinks.isEmpty()) {
				LinkOutputAndErrorInfo linkInfo = navBusObjectsLinks.get(0);
				// Only the status named "succeeded" yields a connection, and only the first
				// predecessor of the first result is returned. Any exception is printed and turns
				// into a null return.
				if(linkInfo.getStatusValue().name().equals("succeeded")) {
					navBusObject = (INavBusConnection) linkInfo.getPredecessor().get(0);  
				}
			} 
		} catch (Exception e) { 
			e.printStackTrace();

		}
		return navBusObject;
	}



	/**
	 * Creates an explicit DR link by inserting a connection as a predecessor
	 * @param context
	 * @param businessObject
	 * @param resource
	 * @return the created connection, or null when the insertion did not succeed
	 */
	public static INavBusConnection createExplicitDRLink(WebServiceContext context,
			INavBusConnection businessObject,INavBusConnection resource)  {
		String methodName = "createExplicitDRLink (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		INavBusConnection navBusObject =null;
		try {

			List<INavBusConnection> predecessors = new ArrayList<>();
			predecessors.add(resource);
			IMBOMAuthoringServices authoringServices = MBOMServicesProvider.getAuthoringServices();
			List<LinkOutputAndErrorInfo> navBusObjectsLinks = authoringServices.insertMBOMPredecessors(context.getContext(), businessObject, predecessors ,null);
			if(!navBusObjectsLinks.isEmpty()) {
				LinkOutputAndErrorInfo linkInfo = navBusObjectsLinks.get(0);
				if(linkInfo.getStatusValue().name().equals("succeeded")) {
					navBusObject = (INavBusConnection) linkInfo.getPredecessor().get(0);  
				}
			} 
		} catch (Exception e) { 
			e.printStackTrace();

		}
		return navBusObject;
	}

	/**
	 * Deletes an Explicit DR Link.
	 *
	 * @param context         the context
	 * @param explicitDRLink  the explicit DR link
	 * @throws Exception
	 */
	public static void deleteExplicitDRLink(WebServiceContext context, INavBusConnection explicitDRLink) throws Exception 
	{
		String methodName = "deleteExplicitDRLink (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");

		List<Oxid> tuplePredecessors = MBOMServicesProvider.getNavigationServices().getPredecessors(context.getContext(), NavBusUtil.getOxid(explicitDRLink));
		// Only a link with a predecessor is deleted
		if (!tuplePredecessors.isEmpty() && tuplePredecessors.size() != 0) {
			INavBusConnection navBusTupleParent = NavBusUtil.getNavBusConnectionFromOxid(context, tuplePredecessors.get(0));
			MBOMServicesProvider.getAuthoringServices().DeleteExplicitDRBetweenSucessorAndPredecessor(context.getContext(), explicitDRLink, navBusTupleParent);
		}
		context.getLogContext().println("Leaving "+ methodName + " ... Explicit DR Link deleted Succesfully");
	}

	public static Response createOperationProcessImplement(WebServiceContext context, String[] processPIDs, String[] operationPIDs, Map<String, Object> updateStateData) throws WebApplicationException {
		String methodName = "createOperationProcessImplement (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		String URISuffix = null;

		String roleOnImplLink = null;
		String rootIdAttr = null;

		try {
			Map<String, Object> updateState = createResultReport();
			if(updateStateData != null) {
				if (updateStateData.containsKey("roleOnImplementLink")) {
					roleOnImplLink = (String) updateStateData.get("roleOnImplementLink");
				}
				// The rootIdAttr value passed on comes from the "roleootb" key of the request
				// data.
				if (updateStateData.containsKey("roleootb")) {
					rootIdAttr = (String) updateStateData.get("roleootb");
				}
			}
			// The process PIDs are passed as the concrete source path and the operation PIDs as
			// the target path.
			createOperationProcessImplementInternal(context, Arrays.asList(processPIDs), Arrays.asList(operationPIDs), roleOnImplLink, rootIdAttr, null,null, updateState);
			AuthenticateUtilLWC.commitContext(context);
			ArrayList<Map<String, Object>> attDataBTN = (ArrayList<Map<String, Object>>)updateState.get("connections");
			Response resp = Response.created(context.getURI((String) attDataBTN.get(attDataBTN.size()-1).get("PID")))
					.entity(JsonUtil.convertToJsonString(updateState)).build();
			return resp;
		} catch (WebApplicationException serviceException) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(serviceException));
			return serviceException.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	}
	
	/**
	 * Builds single-entry lists so the bulk method handles exactly one link. Null role, quantity
	 * or unit entries skip those updates there.
	 */
	public static void createOperationProcessImplementInternal(WebServiceContext context, List<String> listConcreteFrom, List<String> processPIDs, String roleOnImplLink, String rootIdAttr, Double numConsumedPart, String UoMOnImplLink, Map<String, Object> updateState) throws Exception {
		List<List<String>> listOfTuplesFrom = new ArrayList<List<String>> (1);
		listOfTuplesFrom.add(listConcreteFrom);
		List<List<String>> listOfTuplesTo = new ArrayList<List<String>> (1);
		listOfTuplesTo.add(processPIDs);
		List<String> rolesOnLink = new ArrayList<String> (1);
		rolesOnLink.add(roleOnImplLink);
		List<String> roles = new ArrayList<String> (1);
		roles.add(rootIdAttr);
		List<Double> quantities = new ArrayList<Double> (1);
		quantities.add(numConsumedPart);
		List<String> unitsOfMeasure = new ArrayList<String> (1);
		unitsOfMeasure.add(UoMOnImplLink);
		createOperationProcessImplementLinksBulkInternal(context, listOfTuplesFrom, listOfTuplesTo, rolesOnLink, roles, quantities, unitsOfMeasure, updateState);
	}
	
	public static void createOperationProcessImplementLinksBulkInternal(WebServiceContext context, List<List<String>> listOfConcreteInputs, List<List<String>> listOfProcessPIDs, List<String> listOfRolesOnLink, List<String> listOfRoles, List<Double> listOfQuantities, List<String> listOfUoM, Map<String, Object> updateState) throws Exception {
		List<String> listOfBIHO = new ArrayList<String> ();
		List<List<INavBusConnection>> listOfBONavBusHead = new ArrayList<List<INavBusConnection>> ();
		List<List<INavBusConnection>> listOfBONavBusOperation = new ArrayList<List<INavBusConnection>> ();
		List<List<String>> composeList = new ArrayList<List<String>> ();
		List<List<INavBusConnection>> composeListNavBus = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, listOfProcessPIDs);
		IDelImplementLinkAuthoringItf implLink = DelImplLinkProvider.getDelImplLinkAuthItf();
		
		List<LinkOutputAndErrorInfo> listOfImplementLinkInput = new ArrayList<LinkOutputAndErrorInfo>();
		
		//Split the concretes
		for (int i=0; i<composeListNavBus.size(); ++i) {
			List<String> fromConcrete = listOfConcreteInputs.get(i);
			List<INavBusConnection> navBusList = composeListNavBus.get(i);
			// A single business object PID is a header operation
			if (fromConcrete.size() == 1 && NavBusUtil.getKindFromPID(context, fromConcrete.get(0)) == BaseKind.businessobject){
				listOfBIHO.add(fromConcrete.get(0));
				listOfBONavBusHead.add(navBusList);
			}
			else {
				composeList.add(fromConcrete);
				listOfBONavBusOperation.add(navBusList);
			}
		}
		
		List<List<INavBusConnection>> listOfReps = new ArrayList<List<INavBusConnection>> ();
		// The size check keeps the input paths and their target paths paired one to one, as the
		// creation call consumes them pairwise.
		if (composeList.size() > 0 && listOfBONavBusOperation.size() == composeList.size()) {
			listOfReps = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, composeList);
			listOfImplementLinkInput.addAll(implLink.createImplementLinks(context.getContext(), listOfReps, listOfBONavBusOperation));
		}
		//Create what needs to be created
		List<INavBusObject> listOfReps2 = new ArrayList<> ();
		if (listOfBIHO.size() > 0 && listOfBONavBusHead.size() == listOfBIHO.size()) {
			listOfReps2 = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, listOfBIHO);
			listOfImplementLinkInput.addAll(implLink.createImplementLinksOnHeaderOperations(context.getContext(), listOfReps2, listOfBONavBusHead));
		}
		
		// Creation results are checked before any role, quantity or result data is written, so a
		// failed link stops the whole batch before later updates run.
		for (LinkOutputAndErrorInfo itemLinkOutputAndErrorInfo : listOfImplementLinkInput)
			checkLinkOutputAndErrorInfoForLinkCreation(context, itemLinkOutputAndErrorInfo, true);
		
		if (listOfRolesOnLink != null && listOfRoles != null) {
			Context c = context.getContext();
			// Roles and quantities are indexed by the merged result position, not by input
			// position, and a list shorter than the results throws IndexOutOfBoundsException.
			for (int itemIndex = 0; itemIndex < listOfImplementLinkInput.size(); itemIndex++) {
				INavBusObject navBIO = listOfImplementLinkInput.get(itemIndex).getConnection();
				String roleAttr = listOfRolesOnLink.get(itemIndex);
				String roleOnLink = listOfRoles.get(itemIndex);
				// Both role values must be non-empty; otherwise the link keeps its current role.
				if (roleAttr != null && !roleAttr.isEmpty() && roleOnLink != null && !roleOnLink.isEmpty()) {
					EntityAuthUtilLWC.updateRoleOnImplementLinkInternal(c, navBIO, roleAttr, roleOnLink);
				}
			}
		}
		
		if (listOfUoM != null && listOfQuantities != null) {
			Context c = context.getContext();
			for (int itemIndex = 0; itemIndex < listOfImplementLinkInput.size(); itemIndex++) {
				INavBusObject navBIO = listOfImplementLinkInput.get(itemIndex).getConnection();
				Double consumedPart = listOfQuantities.get(itemIndex);
				String UoMOnImplLink = listOfUoM.get(itemIndex);
				// A quantity is written only when a unit is given too; a null or empty unit leaves
				// the quantity unset even if a value is present.
				if (UoMOnImplLink != null && !UoMOnImplLink.isEmpty() && consumedPart != null) {
					EntityAuthUtilLWC.updateQuantityOnImplementLinkInternal(c, navBIO, UoMOnImplLink, consumedPart);
				}
			}
		}
		
		// This list must already be in updateState, as createResultReport is expected to provide
		// it; unlike the product variant, nothing is created here when it is missing.
		List<Map<String, Object>> listOfLinksCreated = (ArrayList<Map<String, Object>>) updateState.get("connections");
		
		//creation in listOfImplementLinkInput will be merge list so we need to build back the origin.
		for (int itemIndex=0; itemIndex<listOfConcreteInputs.size(); ++itemIndex) {
			
			// An input counts as a header operation exactly when it was not placed in composeList
			// during the split above, so the two tests must stay consistent.
			Boolean isDirectBO = !composeList.contains(listOfConcreteInputs.get(itemIndex));
			// Inputs that were split into composeList are found again by list equality, header
			// ones by their single PID, so two equal inputs resolve to the first match and share
			// its result and authorization data.
			int indexPC = isDirectBO ? listOfBIHO.indexOf(listOfConcreteInputs.get(itemIndex).get(0)) : composeList.indexOf(listOfConcreteInputs.get(itemIndex));
			List<INavBusConnection> listOfNavBusPOC = isDirectBO ? null : listOfReps.get(indexPC);
			INavBusObject navbusHead = isDirectBO ? listOfReps2.get(indexPC) : null;
			List<INavBusConnection> listOfNavBusIC = composeListNavBus.get(itemIndex);
			
			
			// Build resultset list
			INavBusObject navBIO = listOfImplementLinkInput.get(itemIndex).getConnection();
			List<String> listOfPcInput = listOfConcreteInputs.get(itemIndex);
			List<String> listOfPcProcess = listOfProcessPIDs.get(itemIndex);

			if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create)) {  
				String fromObjPIDSearch = listOfPcInput.get(listOfPcInput.size()-1);
				INavBusConnection navbusPOC = listOfNavBusPOC != null ? listOfNavBusPOC.get(listOfNavBusPOC.size()-1) : null;
				// The target PID comes from the last connection of the occurrence path, or from
				// the header object when there is no path, and stays null when neither exists.
				String pidToSearchTo = navbusPOC != null ? NavBusUtil.getPIDFromNavBus(navbusPOC.getTo()) : navbusHead != null ? NavBusUtil.getPIDFromNavBus(navbusHead) : null;	
				String pidFromSearchTo = listOfPcProcess.get(listOfPcProcess.size()-1);
				String FirstPidToSearchFrom = NavBusUtil.getPIDFromNavBus(listOfNavBusIC.get(listOfNavBusIC.size()-1).getTo());	
				
				RelationAuthBLUtil linkAuth = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create, FirstPidToSearchFrom, pidFromSearchTo, pidToSearchTo, fromObjPIDSearch);
				Map<String, Object> linkUpdateActions = linkAuth.computeUpdateActions();
				RelationAuthUtilLWC.executeUpdateActions(context, linkUpdateActions, updateState);
			} 

			Map<String, Object> updateStateForCurrentLink = AttributesUtilLWC.getAttributesByINavBus(context, navBIO, null);
			Map<String, Object> attr2 = null;
			// Internal and public REST callers get the attribute map under different keys, and the
			// link type is added to whichever map was returned.
			if ( (String) context.getCustomData("publicRESTservice") == null ) {
				attr2 = (Map<String, Object>) updateStateForCurrentLink.get("attributesValue");
			} else {
				attr2 = (Map<String, Object>) updateStateForCurrentLink.get("attributes");
			}
			
			attr2.put("type", "ProcessImplementLinkOcc");
			INavBusObject from = null;
			INavBusConnection navBusObj = listOfNavBusIC.get(listOfNavBusIC.size()-1);
			
			Map<String, Object> attributesByINavBus;
			
			if (!isDirectBO) {
				attributesByINavBus = AttributesUtilLWC.getAttributesByINavBus(context, listOfNavBusPOC.get(listOfNavBusPOC.size()-1), "from");
			}else {
				attributesByINavBus = AttributesUtilLWC.getAttributesByINavBus(context, navbusHead, "from");
			}
			
			updateStateForCurrentLink.putAll(attributesByINavBus);
			attributesByINavBus = AttributesUtilLWC.getAttributesByINavBus(context, navBusObj, "to");
			updateStateForCurrentLink.putAll(attributesByINavBus);
			updateStateForCurrentLink.put("PID", NavBusUtil.getPIDFromNavBus(navBIO)); 
			updateStateForCurrentLink.put("from.PID", listOfConcreteInputs.get(itemIndex));
			updateStateForCurrentLink.put("to.PID", listOfProcessPIDs.get(itemIndex));
			
			listOfLinksCreated.add(updateStateForCurrentLink);
		}
	}

	public static Response createTimeConstraintForOperations(WebServiceContext context, String operationIDFrom, String operationIDTo, int timeTo, boolean timeConstraint) {
		String methodName = "createTimeConstraint (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		String URISuffix = null;

		ExceptionUtil.checkInputPID (context, "operationIDFrom", operationIDFrom);
		ExceptionUtil.checkInputPID (context, "operationIDTo", operationIDTo);

		try {
			// Comma-separated IDs are split into one path each for the source and the target
			// operation.
			List<String> operationIDFromList = Arrays.asList(operationIDFrom.split(","));
			List<String> operationIDToList = Arrays.asList(operationIDTo.split(","));
			Map<String, Object> updateState = createResultReport();
			createTimeConstraintForOperationsInternal(context, operationIDFromList, operationIDToList, timeTo, timeConstraint, updateState);
			AuthenticateUtilLWC.commitContext(context);
			ArrayList<Map<String, Object>> attDataBTN = (ArrayList<Map<String, Object>>)updateState.get("connections");
			Response resp = Response.created(context.getURI((String) attDataBTN.get(attDataBTN.size()-1).get("PID")))
					.entity(JsonUtil.convertToJsonString(updateState)).build();
			return resp;
		} catch (WebApplicationException serviceException) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(serviceException));
			return serviceException.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	}


	public static void createTimeConstraintForOperationsInternal(WebServiceContext context, List<String> operationIDFrom, List<String> operationIDTo, int timeTo, boolean timeConstraint, Map<String, Object> updateState) throws WebApplicationException, Exception {
		List<List<String>> operationIDFromList = new ArrayList<List<String>> (1);
		operationIDFromList.add(operationIDFrom);
		List<List<String>> operationIDToList = new ArrayList<List<String>> (1);
		operationIDToList.add(operationIDTo);
		createTimeConstraintsForOperationsBulkInternal(context, operationIDFromList, operationIDToList, timeTo, timeConstraint, updateState);
	}

	/**
	 * Creates one time constraint per pair, where pair i links the path operationIDFroms.get(i) to
	 * operationIDTos.get(i), and appends one entry per created link to the "connections" list in
	 * results. Each inner list is a path of PIDs whose last element names the operation instance,
	 * so the outer lists must be index-aligned and every inner list non-empty.
	 */
	public static void createTimeConstraintsForOperationsBulkInternal(WebServiceContext wsCxt, List<List<String>> operationIDFroms, List<List<String>> operationIDTos, int dependencyType, boolean materialNeed, Map<String, Object> results)
			throws WebApplicationException, Exception {
		LogContext logCxt = wsCxt.getLogContext();

		logCxt.println("Entering createTimeConstraintsForOperationsBulkInternal ...");

		List<List<INavBusConnection>> froms = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, operationIDFroms);
		List<List<INavBusConnection>> tos = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, operationIDTos);

		IVPLMTimeConstraintLinkAuthoring timeConstraintCnxMgt = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf();

		// Empty attribute set
		@SuppressWarnings("deprecation")
		Hashtable<String, Object> noAttrToSet = new Hashtable<>();
		List<Hashtable<String, Object>> noAttrsToSet = new ArrayList<>();
		noAttrsToSet.add(noAttrToSet);

		//Prepare the set of attribute value
		List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>> attrsToSet = new ArrayList<>();
		IKweValueFactory kweValueFactory = KweInterfacesServices.getKweValueFactory();
		String dependencyAtt = AttributesUtilLWC.getDependencyTypeValueForTimeConstaraints(dependencyType);
		IKweValue kweValue = kweValueFactory.createString(wsCxt.getContext(), dependencyAtt);
		
		//Prepare the time constraint attributes
		@SuppressWarnings("deprecation")
		Hashtable<IPLMDictionaryPublicAttributeItf, Object> att = new Hashtable<>();
		IPLMDictionaryPublicFactory dicoFactory =new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dicoItf = dicoFactory.getDictionary();
		
		IPLMDictionaryPublicClassItf timeCntrClassItf = dicoItf.getClass(wsCxt.getContext(), "DELLmiTimeConstraintCnx");
		IPLMDictionaryPublicAttributeItf materialNeedAttrItf = timeCntrClassItf.getAttribute(wsCxt.getContext(), "V_MaterialNeed");

		List<IPLMDictionaryPublicInterfaceItf> dics = new ArrayList<>();
		att.put(materialNeedAttrItf, materialNeed);
		att.put(timeCntrClassItf.getAttribute(wsCxt.getContext(), "V_DependencyType"), kweValue);
		// Every pair gets the same att table rather than a copy, so every link is created with the
		// same material-need and dependency-type values. Changing att later in this method would
		// change it for all of them.
		for (int ii = 0; ii < operationIDFroms.size(); ii++) {
			attrsToSet.add(att);
		}
		// Add the quantity distribution interface once, if a header operation instance has a defined "V_DistributionRule"
		boolean bool = false;
		for(List<INavBusConnection> from: froms) {
			// The last connection of each from path is the operation instance itself. An empty
			// path would throw here before any link is created.
			INavBusConnection inb = from.get(from.size() - 1);
			if (TypesUtil.isHeaderOperationInstance(wsCxt, inb)) {
				String rule = AttributesUtilLWC.getSingleAttributeByINavBusAsStr(wsCxt, inb, "DELLmiHeaderOperationInstance.V_DistributionRule");
				// The distribution interface is added to dics at most once, even when several
				// header operations define a rule. dics applies to the whole bulk call, not to one
				// pair, so one qualifying header puts the interface on every link in the batch.
				if(bool == false && !rule.equals("NotDefined")) {
					IPLMDictionaryPublicInterfaceItf distributionItf = dicoItf.getInterface(wsCxt.getContext(), "DELLmiTimeConstraintQuantityDistribution");
					dics.add(distributionItf);
					bool = true;
				}
			}
		}

		// The returned list is read by index below and matched to froms.get(ii) and tos.get(ii),
		// so it must keep the input order.
		List<LinkOutputAndErrorInfo> errorFlagAndConnections = timeConstraintCnxMgt.createTimeConstraintLinks(wsCxt.getContext(), froms, tos, dics, attrsToSet, false);

		if (errorFlagAndConnections != null) {
			for ( LinkOutputAndErrorInfo link : errorFlagAndConnections) {
				// Each entry is checked before any result is reported. A failing link is reported
				// through this check, so the report loop only sees the outcome of a batch that
				// passed it.
				checkLinkOutputAndErrorInfoForLinkCreation(wsCxt, link, true);
			}
		}
		
		// The "connections" list must already be in results, as createResultReport sets it up.
		// Entries are appended, so a caller can gather several bulk calls into one report.
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");
		//Build Authorized graph and create links if necessary
		for (int ii = 0; ii < errorFlagAndConnections.size(); ii++) {
			INavBusObject connection = errorFlagAndConnections.get(ii).getConnection();
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,connection,null);
			List<INavBusConnection> froms1 = froms.get(ii);
			INavBusConnection from = froms1.get(froms1.size() - 1);
			List<INavBusConnection> tos1 = tos.get(ii);
			INavBusConnection to = tos1.get(tos1.size() - 1);

			//Compute and execute Update Action
			if (RelationAuthBLUtil.hasOpening(wsCxt, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Create)) {
				String fromParent7ID = NavBusUtil.getPIDFromNavBus(from);
				// getTo() of the instance connection gives its parent reference. The
				// business-logic hook receives both the instance PID and that reference PID for
				// each end.
				String fromParent6ID = NavBusUtil.getPIDFromNavBus(from.getTo());
				String toParent7ID = NavBusUtil.getPIDFromNavBus(to);
				String toParent6ID = NavBusUtil.getPIDFromNavBus(to.getTo());

				// The target end is passed before the source end, each as the reference ID
				// followed by the instance ID.
				RelationAuthBLUtil relAuthBLUtil = new RelationAuthBLUtil(wsCxt, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Create, toParent6ID, toParent7ID, fromParent6ID, fromParent7ID);
				Map<String, Object> updateActions = relAuthBLUtil.computeUpdateActions();
				executeUpdateActions(wsCxt, updateActions, results);
			}

			// get the attributes corresponding to the relationship
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from, "from"));
			// The "from" and "to" prefixes keep the end attributes from overwriting the link's own
			// attributes in the same map.
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, to, "to"));
			List<String> operationIDFrom = operationIDFroms.get(ii);
			List<String> operationIDTo = operationIDTos.get(ii);

			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(connection));
			// from.PID and to.PID hold the whole input path lists, not just the last ID, so the
			// client gets back the paths it sent.
			linkProperties.put("from.PID", operationIDFrom);
			linkProperties.put("to.PID", operationIDTo);
			result.add(linkProperties);
		}
		logCxt.println("Leaving createTimeConstraintsForOperationsBulkInternal ...");

	}

	/**
	 * Each argument is a comma-separated PID path, for example "A,B" becomes the path [A, B]. The
	 * two paths form a single product flow.
	 */
	public static Response createProductFlowForSystems(WebServiceContext wsCxt, String systemIDFrom, String systemIDTo) {
		// Log the entry in method (for debug)
		wsCxt.getLogContext().println("Entering createProductFlowForSystems (LWC) ...");

		Map<String, Object> resultMap = null;
		
		// Validate input parameters
		ExceptionUtil.checkInputPID(wsCxt, "systemIDFrom", systemIDFrom);
		ExceptionUtil.checkInputPID(wsCxt, "systemIDTo", systemIDTo);

		try {

			List<String> systemListFrom = Arrays.asList(systemIDFrom.split(","));
			List<String> systemListTo = Arrays.asList(systemIDTo.split(","));
			// Create a reporting object
			resultMap = createResultReport();

			createProductFlowForSystemsBulkInternal(wsCxt, systemListFrom, systemListTo, resultMap);

			// Commit the transaction
			AuthenticateUtilLWC.commitContext(wsCxt);

			// Report success and the updated attribute values
			@SuppressWarnings("unchanged")
			List<Map<String, Object>> targetSystemList = (ArrayList<Map<String, Object>>) resultMap
					.get("connections");
			// The Location URI points at the last connection in the report, which is the link this
			// call just created.
			URI resourceURI = wsCxt
					.getURI((String) (targetSystemList.get(targetSystemList.size() - 1)).get("PID"));

			return Response
					.created(resourceURI)
					.entity(JsonUtil.convertToJsonString(resultMap)).build();

		} catch (WebApplicationException e) {
			// Handle a WebApplicationException thrown deliberately inside the try block (to abort the transaction)
			wsCxt.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		} catch (Exception exception) {
			// Handle any exceptions thrown inside the try block
			return ExceptionUtil.printException(exception, wsCxt.getLogContext());
		} finally {
			// The session is closed on success and on every error path, after the commit or after
			// the error response is built.
			AuthenticateUtilLWC.closeSession(wsCxt);
		}

	}

	/**
	 * Wraps the two paths as a batch of one pair so that the bulk routine does all the work.
	 */
	public static void createProductFlowForSystemsBulkInternal(WebServiceContext wsCxt, List<String> systemIDFrom,
			List<String> systemIDTo, Map<String, Object> results) throws WebApplicationException, Exception {
		@SuppressWarnings("unchanged")
		List<List<String>> systemListFroms = new ArrayList<List<String>>(1);
		systemListFroms.add(systemIDFrom);
		@SuppressWarnings("unchanged")
		List<List<String>> systemListtos = new ArrayList<List<String>>(1);
		systemListtos.add(systemIDTo);

		createProductFlowsForSystemsBulkInternal(wsCxt, systemListFroms, systemListtos, results);
		return;

	}

	/**
	 * Same pattern as the time-constraint bulk routine. Pair i links path systemIDFroms.get(i) to
	 * path systemsIDTos.get(i), the last element of each path is the system instance, and results
	 * are matched to inputs by index.
	 */
	public static void createProductFlowsForSystemsBulkInternal(WebServiceContext wsCxt,
			List<List<String>> systemIDFroms, List<List<String>> systemsIDTos, Map<String, Object> results)
			throws WebApplicationException, Exception {
		LogContext logCxt = wsCxt.getLogContext();

		logCxt.println("Entering createProductFlowsForSystemsBulkInternal ...");

		List<List<INavBusConnection>> froms = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, systemIDFroms);
		List<List<INavBusConnection>> tos = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(wsCxt, systemsIDTos);

		List<LinkOutputAndErrorInfo> errorFlagAndConnections = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf()
				.createProductFlow(wsCxt.getContext(), froms, tos);


		if (errorFlagAndConnections != null) {
			for ( LinkOutputAndErrorInfo link : errorFlagAndConnections) {
				checkLinkOutputAndErrorInfoForLinkCreation(wsCxt, link, true);
			}
		}
		
		@SuppressWarnings("unchanged")
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");
		//Build Authorized graph and create links if needed
		for (int ii = 0; ii < errorFlagAndConnections.size(); ii++) {
			INavBusObject connection = errorFlagAndConnections.get(ii).getConnection();
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,connection,null);
			List<INavBusConnection> froms1 = froms.get(ii);
			INavBusConnection from = froms1.get(froms1.size() - 1);
			List<INavBusConnection> tos1 = tos.get(ii);
			INavBusConnection to = tos1.get(tos1.size() - 1);

			//Compute and execute Update Action
			if (RelationAuthBLUtil.hasOpening(wsCxt, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Create)) {
				String fromParent7ID = NavBusUtil.getPIDFromNavBus(from);
				String fromParent6ID = NavBusUtil.getPIDFromNavBus(from.getTo());
				String toParent7ID = NavBusUtil.getPIDFromNavBus(to);
				String toParent6ID = NavBusUtil.getPIDFromNavBus(to.getTo());

				RelationAuthBLUtil relAuthBLUtil = new RelationAuthBLUtil(wsCxt, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Create, toParent6ID, toParent7ID, fromParent6ID, fromParent7ID);
				Map<String, Object> updateActions = relAuthBLUtil.computeUpdateActions();
				executeUpdateActions(wsCxt, updateActions, results);
			}

			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from, "from"));
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, to, "to"));
			List<String> operationIDFrom = systemIDFroms.get(ii);
			List<String> operationIDTo = systemsIDTos.get(ii);
			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(connection));
			linkProperties.put("from.PID", operationIDFrom);
			linkProperties.put("to.PID", operationIDTo);
			result.add(linkProperties);
		}
		logCxt.println("Leaving createProductFlowsForSystemsBulkInternal ...");

	}

	/**
	 * Each element of createDetails must be a map with "idFrom", a list of PIDs forming a path,
	 * and "idTo", a single PID. Element i becomes pair i of the bulk call.
	 */
	public static Response createResourceDetail(WebServiceContext wsCxt, List<Object> createDetails) {
		wsCxt.getLogContext().println("Entering createResourceDetailForStepOperations (LWC) ...");

		Map<String, Object> resultMap = null;
		@SuppressWarnings("unchanged")
		List<List<String>> idFroms = new ArrayList<List<String>>();
		@SuppressWarnings("unchanged")
		List<String> idTos = new ArrayList<String>();
		for (Object obj : createDetails) {
			@SuppressWarnings("unchanged")
			List<String> idFrom = (List<String>) ((Map<String, Object>) obj).get("idFrom");
			// This uses toString, so a non-string idTo value is accepted in its string form.
			String idTo = ((Map<String, Object>) obj).get("idTo").toString();
			idFroms.add(idFrom);
			idTos.add(idTo);
		}

		try {
			// Create a reporting object
			resultMap = createResultReport();

			createResourceDetailsBulkInternal(wsCxt, idFroms, idTos, resultMap);

			// Commit the transaction
			AuthenticateUtilLWC.commitContext(wsCxt);

			// Report success and the updated attribute values
			@SuppressWarnings({ "unchanged", })
			List<Map<String, Object>> targetSystemList = (ArrayList<Map<String, Object>>) resultMap
					.get("connections");
			URI resourceURI = wsCxt
					.getURI((String) (targetSystemList.get(targetSystemList.size() - 1)).get("PID"));

			return Response
					.created(resourceURI)
					.entity(JsonUtil.convertToJsonString(resultMap)).build();

		} catch (WebApplicationException e) {
			// Handle a WebApplicationException thrown deliberately inside the try block (to abort the transaction)
			wsCxt.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		} catch (Exception exception) {
			// Handle any exceptions thrown inside the try block
			return ExceptionUtil.printException(exception, wsCxt.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(wsCxt);
		}
	}

	/**
	 * Each idFroms entry is resolved as a path of navigation objects, while each idTos entry is a
	 * single object. The creation call returns one detail per pair, in input order.
	 */
	public static void createResourceDetailsBulkInternal(WebServiceContext wsCxt, List<List<String>> idFroms, List<String> idTos,
			Map<String, Object> results) throws WebApplicationException, Exception {

		LogContext logCxt = wsCxt.getLogContext();

		logCxt.println("Entering createResourceDetailsBulkInternal ...");

		// Now map the IDs to INavBusObjects
		List<INavBusObject> tos = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCxt, idTos);
		List<List<INavBus>> froms = new ArrayList<>();
		for (List<String> idFrom : idFroms) {
			List<INavBus> from = NavBusUtil.getListOfNavBusFromRIRPath(wsCxt, idFrom);
			froms.add(from);
		}

		List<INavBus> res = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningAuthItf()
				.CreateCapableRscDetail(wsCxt.getContext(), tos, froms);
		// Report the generated connections
		@SuppressWarnings("unchanged")
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");

		// res is read by index against froms, tos, idFroms and idTos, so it must have the same
		// length and order as the inputs.
		for (int ii = 0; ii < res.size(); ii++) {
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,res.get(ii), null);
			List<INavBus> from = froms.get(ii);
			// The last element of the resolved path is the object reported as the "from" end.
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from.get(from.size() - 1), "from"));
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt,tos.get(ii),"to"));
			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(res.get(ii)));
			linkProperties.put("from.PID", idFroms.get(ii));
			linkProperties.put("to.PID", idTos.get(ii));
			result.add(linkProperties);
		}

		logCxt.println("Leaving createResourceDetailsBulkInternal ...");

	}
	
	/**
	 * title is validated as the process ID and title2 as the resource ID. The report names follow
	 * these checks, not the parameter names.
	 */
	public static Response createCapableResourceForProcess(WebServiceContext wsCxt, String title, String title2) {

		// Log the entry in the method (for debug)
		wsCxt.getLogContext().println("Entering createCapableResourceForProcess (LWC) ...");
		Map<String, Object> resultMap = null;
		// Validate input parameters
		ExceptionUtil.checkInputPID(wsCxt, "processID", title);
		ExceptionUtil.checkInputPID(wsCxt, "resourceID", title2);

		try {
			// Create a reporting object
			resultMap = createResultReport();

			// Create the capable resource links and fill the result report
			createCapableResourceForProcessInternal(wsCxt, title, title2, resultMap);

			// Commit the transaction
			AuthenticateUtilLWC.commitContext(wsCxt);

			// Report success and build the response to return
			@SuppressWarnings("unchanged")
			List<Map<String, Object>> targetCapableResourceList = (ArrayList<Map<String, Object>>) resultMap
					.get("connections");
			URI resourceURI = wsCxt.getURI(targetCapableResourceList
					.get(targetCapableResourceList.size() - 1).get("PID").toString());
			return Response
					.created(resourceURI)
					.entity(JsonUtil.convertToJsonString(resultMap)).build();

		} catch (WebApplicationException e) {
			// Handle a WebApplicationException thrown deliberately inside the try block (to abort the transaction)
			wsCxt.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		} catch (Exception exception) {
			// Handle any exceptions thrown inside the try block
			return ExceptionUtil.printException(exception, wsCxt.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(wsCxt);
		}

	}

	/**
	 * Wraps the single process and resource IDs as one-element lists for the bulk routine.
	 */
	public static void createCapableResourceForProcessInternal(WebServiceContext wsCxt, String title,String title2,
			Map<String, Object> results) throws WebApplicationException, Exception {
		@SuppressWarnings("unchanged")
		List<String> pids = new ArrayList<String>(1);
		pids.add(title);
		@SuppressWarnings("unchanged")
		List<String> pids2 = new ArrayList<String>(1);
		pids2.add(title2);

		createCapableResourceForProcessBulkInternal(wsCxt, pids, pids2, results);

	}

	/**
	 * title and title2 are parallel lists of process and resource PIDs. Link i joins title.get(i)
	 * to title2.get(i).
	 */
	public static void createCapableResourceForProcessBulkInternal(WebServiceContext wsCxt, List<String> title,List<String>title2,
			Map<String, Object> results) throws WebApplicationException, Exception {
		// Get the processes and resources for these IDs
		List<INavBusObject> sourceRep = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCxt, title);
		List<INavBusObject> targetRep = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCxt, title2);

		
		//Prepare empty props
		@SuppressWarnings("deprecation")
		Hashtable<String, Object> noAttrToSet = new Hashtable<String, Object>();
		List<Hashtable<String, Object>> noAttrsToSet = new ArrayList<Hashtable<String, Object>>();
		// One empty attribute table is added per source, all sharing the same instance, so the
		// attribute list has the same length as the inputs.
		for (int ii = 0; ii < title.size(); ii++) {
			noAttrsToSet.add(noAttrToSet);
		}
		
		// Prepare result
		List<INavBusObject> links = new ArrayList<>();

		// links is passed in empty. The created connections are read from the returned list
		// instead.
		List<LinkOutputAndErrorInfo> errorFlagAndConnections = MBOMCapableResourceProvider.getMBOMCapableResourceAuthItf()
				.createMBOMPrimaryCapableResourceLink(wsCxt.getContext(), sourceRep , targetRep,links, noAttrsToSet,null);

		// Unlike the other bulk routines, there is no null guard here, so the provider is expected
		// to always return a list.
		for ( LinkOutputAndErrorInfo link : errorFlagAndConnections) {
			checkLinkOutputAndErrorInfoForLinkCreation(wsCxt, link, true);
		}
		@SuppressWarnings("unchanged")
		ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) results.get("connections");
		// Build the map for the result
		for (int ii = 0; ii < errorFlagAndConnections.size(); ii++) {
			INavBusObject connection = errorFlagAndConnections.get(ii).getConnection();
			Map<String, Object> linkProperties = AttributesUtilLWC.getAttributesByINavBus(wsCxt,connection,null);
			String operationIDFrom = title.get(ii);
			String operationIDTo = title2.get(ii);
			INavBusObject from = sourceRep.get(ii);
			INavBusObject to = targetRep.get(ii);

			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt, from , "from"));
			linkProperties.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCxt,to ,
					"to"));
			linkProperties.put("PID",  NavBusUtil.getPIDFromNavBus(connection));
			linkProperties.put("from.PID", operationIDFrom);
			linkProperties.put("to.PID", operationIDTo);

			result.add(linkProperties);
			
			// Here the update actions run after the link is added to the report, so the entries
			// added by executeUpdateActions come after it in results. This hook gets plain PIDs
			// with null instance IDs, in target-then-source order.
			if (RelationAuthBLUtil.hasOpening(wsCxt, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create)) {
				RelationAuthBLUtil relationAuthBLUtil = new RelationAuthBLUtil(wsCxt, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create, operationIDTo, null, operationIDFrom, null);
				Map<String, Object> updateActions = relationAuthBLUtil.computeUpdateActions();
				executeUpdateActions(wsCxt, updateActions, results);
			}
		}
	}

    /**
     * Creates one primary capable-resource link from a system to a resource, optionally
     * instantiating the resource under an area and setting resource usage, then commits and
     * answers 201 with the link URI. Synchronized on the class, so concurrent primary-link
     * creations are serialized.
     */
    public static synchronized Response createPrimaryCapableResourceLink(final WebServiceContext context, final String inSystemPID,
            final String inResourcePID, Map<String, Object> options) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering createCapableResourceForSystem (LWC) ...");

        Response response = null;
        // VPLMId cannot be null
        String areaId = null;
        String scPID = null;
        String operationRIRPath = null;

        // Options may be null; every option is optional and left null when absent.
        if (options != null && options.containsKey("resourceAreaID")) {
            areaId = (String) options.get("resourceAreaID");
        }
        if (options != null && options.containsKey("rscInstPID")) {
            scPID = (String) options.get("rscInstPID");
        }
        if (options != null && options.containsKey("operationRIRPath")) {
            operationRIRPath = (String) options.get("operationRIRPath");
        }

        // Input checks run outside the try, so a rejection here skips the session-closing finally
        // block.
        ExceptionUtil.checkInputPID(context, "systemID", inSystemPID);
        ExceptionUtil.checkInputPID(context, "resourceID", inResourcePID);

        try {

            Map<String, Object> mapResult = createResultReport();

            createPrimaryCapableResourceLinkInternal(context, inSystemPID, inResourcePID, mapResult);

            ArrayList<Map<String, Object>> connections = (ArrayList) mapResult.get("connections");

            // The service call appended this link last to "connections", so the final entry is the
            // one just created; an empty list would throw here and surface as an error response.
            Map<String, Object> mapInfo = connections.get(connections.size() - 1);
            Map<String, Object> attributesValue = (Map<String, Object>) mapInfo.get("attributesValue");
            String newCnxPID = attributesValue.get("PID").toString();
            if (areaId != null) {
                InstanceAuthUtilLWC.createInstanceUnderResourceArea(context, areaId, inResourcePID, mapResult);
                ArrayList<Map<String, Object>> instances = (ArrayList) mapResult.get("instancesAndReferences");
                // Resource usage is only set when a resource area was given and either an instance
                // now exists or an explicit rscInstPID was passed.
                if (instances.size() > 0 || scPID != null) {
                    if (operationRIRPath != null) {
                        // Set Reference as Resource Usage
                        if (scPID == null) {
                            Map<String, Object> mapInstanceInfo = instances.get(instances.size() - 1);
                            Map<String, Object> attributesValueInstance = (Map<String, Object>) mapInstanceInfo.get("attributesValue");
                            scPID = attributesValueInstance.get("PID").toString();
                        }
                        // The returned map is keyed by the link PID, so the lookup by newCnxPID
                        // picks the reference PID passed in.
                        Map<String, Object> mapResourceUsage = setResourceUsageInternal(context, scPID, operationRIRPath, newCnxPID);
                        if (mapResourceUsage!=null && mapResourceUsage.size()>0)
                            attributesValue.put("ResourceUsage", (String) mapResourceUsage.get(newCnxPID));
                    }
                }
            }

            List<INavBusObject> capableRscLinks = RelationNavUtilLWC.getCapableRscLinkNavBusObjectForSystemOrOperation(context,
                    NavBusUtil.getNavBusObjectFromPID(context, inSystemPID));

            // we can set capable as preferred for process if there is only one capable for
            // the process
            if (capableRscLinks.size() == 1) {
                ICapableAllocatedRscAuthItf capableAndAllocatedResourceAuthItf = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf();
                INavBusObject capableNavBus = NavBusUtil.getNavBusObjectFromPID(context, newCnxPID);
                capableAndAllocatedResourceAuthItf.setPreferredForProcessCanUseCnx(context.getContext(), capableNavBus);
                attributesValue.put("DELAsmProcessCanUseCnx.V_IsPreferred", "TRUE");
            }

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            // Commit happens before the response is built, so a failure in JSON conversion after
            // commit still returns an error although the link is persisted.
            response = Response.created(context.getURI(newCnxPID)).entity(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();

        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            // The session is closed on every path, including after input or service errors, so
            // callers must not reuse the context afterwards.
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    /**
     * Public entry that sets resource usage on one capable-resource link, commits and returns the
     * ref-to-link map under "ResourceUsage".
     */
    public static Response setResourceUsage(final WebServiceContext context, final String ref_id, final String reference_path, final String primaryLinkPID) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering set ResourceUsage (LWC)...");
        logContext.println("idFrom: " + reference_path);
        logContext.println("idTo: " + primaryLinkPID);

        Response response = null;
        Map<String, Object> mapResult = createResultReport();

        try {
            Map<String, Object> mapResourceUsage = setResourceUsageInternal(context, ref_id, reference_path, primaryLinkPID);
            mapResult.put("ResourceUsage", mapResourceUsage);

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            response = Response.ok(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();

        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }

        return response;
    }

    /**
     * Sets resource usage for one reference on one link without committing, so callers can combine
     * it with other changes in one transaction. Returns a map from the link PID to ref_id; any
     * non-succeeded status aborts with a 500.
     */
    public static Map<String, Object> setResourceUsageInternal(final WebServiceContext context, final String ref_id, final String reference_path,
            final String primaryLinkPID) throws Exception {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering set ResourceUsage Internal(LWC)...");
        Map<String, Object> mapPrimaryCnx = new HashMap<>();
        List<String> listSystemPID = new ArrayList<>(1);
        listSystemPID.add(ref_id);
        List<INavBusConnection> listofNavBusCnx = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, listSystemPID);
        // reference_path is a comma-separated PID path; "a,b,c" becomes [a, b, c] and its last
        // element c is the leaf.
        List<String> listRIRPath = Arrays.asList(reference_path.split(","));
        // Resolves the leaf only for its side effect; an unknown PID fails here before the
        // positioning call.
        NavBusUtil.getNavBusObjectFromPID(context, listRIRPath.get(listRIRPath.size() - 1));
        List<List<String>> listofRirPath = new ArrayList<>(1);
        listofRirPath.add(listRIRPath);

        List<String> listPrimaryRscLinkPID = new ArrayList<>(1);
        listPrimaryRscLinkPID.add(primaryLinkPID);
        List<INavBusObject> listofPrimaryLinks = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, listPrimaryRscLinkPID);

        List<List<INavBusObject>> listOfRIRPath = new ArrayList<>();

        for (List<String> rirPath : listofRirPath) {
            List<INavBusObject> listBusObj = (List) NavBusUtil.getListOfNavBusFromRIRPath(context, rirPath);
            listOfRIRPath.add(listBusObj);
        }

        List<LinkOutputAndErrorInfo> listLinkError = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningAuthItf()
                .SetRscUsageOnCapableRscLink(context.getContext(), listofNavBusCnx, listofPrimaryLinks, listOfRIRPath);
        for (LinkOutputAndErrorInfo error : listLinkError) {
            if (!error.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
                ExceptionUtil.ThrowWebApplicationException(context, 500, "set ResourceUsage Failed, status is " + error.getStatusValue());
        }
        // Lists are index-aligned, one element each, so the map holds exactly one entry.
        for (int i = 0; i < listPrimaryRscLinkPID.size(); i++) {
            mapPrimaryCnx.put(listPrimaryRscLinkPID.get(i), listSystemPID.get(i));
        }
        logContext.println("Leaving set ResourceUsage Internal(LWC)...");

        return mapPrimaryCnx;
    }

    /**
     * Marks an existing capable-resource link as preferred for its process and commits.
     */
    public static Response setPreferred(final WebServiceContext context, final String inConnectionPID) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering set Preferred for CapableResourceLink (LWC) ...");

        Response response = null;
        // VPLMId cannot be null
        ExceptionUtil.checkInputPID(context, "Capable Resource linkPID", inConnectionPID);
        // Arguments OK, do the job
        try {
            Map<String, Object> mapResult = new HashMap<>();
            INavBusObject navBusObject = NavBusUtil.getNavBusObjectFromPID(context, inConnectionPID);
            ICapableAllocatedRscAuthItf capableAndAllocatedResourceAuthItf = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf();
            capableAndAllocatedResourceAuthItf.setPreferredForProcessCanUseCnx(context.getContext(), navBusObject);
            mapResult.put("preferred", inConnectionPID);

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            response = Response.ok(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();
        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    // primary link
    public static void createPrimaryCapableResourceLinkInternal(final WebServiceContext context, final String inSystemPID, final String inResourcePID,
            Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<String> inSystemlist = new ArrayList<>(1);
        inSystemlist.add(inSystemPID);
        List<String> inResourcelist = new ArrayList<>(1);
        inResourcelist.add(inResourcePID);
        createPrimaryCapableResourceLinkBulkInternal(context, inSystemlist, inResourcelist, referenceMap);
    }

    // primary link - BULK
    public static void createPrimaryCapableResourceLinkBulkInternal(final WebServiceContext context, final List<String> inSystemlist,
            final List<String> inResourcelist, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<INavBusObject> inSystem = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inSystemlist);
        List<INavBusObject> inResourceTemp = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inResourcelist);

        List<List<INavBusObject>> inResource = new ArrayList<>(inResourceTemp.size());
        // Convert array of arguments for NavBus format
        for (INavBusObject it : inResourceTemp) {
            List<INavBusObject> tempList = new ArrayList<>(1);
            tempList.add(it);
            inResource.add(tempList);
        }

        Hashtable<Object, Object> inputAttributes = new Hashtable<>();
        List<Object> paramsArray = new ArrayList<>();
        // One attribute table per system; every entry shares the same empty Hashtable.
        for (int i = 0; i < inSystemlist.size(); i++)
            paramsArray.add(inputAttributes);

        ArrayList<Object> params = new ArrayList<>();
        List<LinkOutputAndErrorInfo> outResult = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf().createPrimaryCapableResourceLink(context.getContext(),
                inSystem, inResource, params, paramsArray, null);
        // All link results are checked before any are reported, so one failure aborts the whole
        // batch.
        for (LinkOutputAndErrorInfo linkInfo : outResult) {
            checkLinkOutputAndErrorInfoForLinkCreation(context, linkInfo, true);
        }

        // Create reference map
        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        // outResult is assumed to follow input order; entry i is paired with system i and resource
        // i.
        for (int i = 0; i < outResult.size(); i++) {
            INavBusObject cnx = outResult.get(i).getConnection();
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, cnx, null);
            String fromPID = inSystemlist.get(i);
            String toPID = inResourcelist.get(i);
            INavBusObject navFromCnx = inSystem.get(i);
            INavBusObject navToCnx = inResource.get(i).get(0);
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navFromCnx, "from"));
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navToCnx, "to"));
            tempMap.put("PID", NavBusUtil.getPIDFromNavBus(cnx));
            tempMap.put("from.PID", fromPID);
            tempMap.put("to.PID", toPID);
            connections.add(tempMap);
            // Business-logic update actions run only when an opening is defined for this link type
            // and event; their output is merged into the same referenceMap.
            if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create)) {
                RelationAuthBLUtil rab = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create, toPID, null,
                        fromPID, null);
                executeUpdateActions(context, rab.computeUpdateActions(), referenceMap);
            }
        }
    }

    /**
     * Creates a secondary capable link from an operation to a resource, attached to the primary
     * link given in options. primaryResourceLinkPID is mandatory despite being an option, since
     * its PID check rejects null.
     */
    public static Response createSecondaryCapableResourceLink(WebServiceContext context, String inOperationPID, String inResourcePID, Map<String, Object> options) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering createSecondaryCapableResourceLinkForOperation (LWC) ...");

        Response response = null;
        // VPLMId cannot be null
        String areaId = null;
        String primaryResLinkPID = null;
        String operationRIRPath = null;

        if (options != null && options.containsKey("primaryResourceLinkPID")) {
            primaryResLinkPID = (String) options.get("primaryResourceLinkPID");
        }
        if (options != null && options.containsKey("resourceAreaID")) {
            areaId = (String) options.get("resourceAreaID");
        }
        if (options != null && options.containsKey("operationRIRPath")) {
            operationRIRPath = (String) options.get("operationRIRPath");
        }

        ExceptionUtil.checkInputPID(context, "operationID", inOperationPID);
        ExceptionUtil.checkInputPID(context, "resourceID", inResourcePID);
        ExceptionUtil.checkInputPID(context, "primaryResLinkPID", primaryResLinkPID);

        // Arguments OK, do the job
        try {

            Map<String, Object> mapResult = createResultReport();

            createSecondaryCapableResourceLinkInternal(context, inOperationPID, inResourcePID, primaryResLinkPID, mapResult);

            ArrayList<Map<String, Object>> connections = (ArrayList) mapResult.get("connections");
            Map<String, Object> mapCnxInfo = connections.get(connections.size() - 1);
            Map<String, Object> cnxAttributesValue = (Map<String, Object>) mapCnxInfo.get("attributesValue");
            String secondCnxPID = cnxAttributesValue.get("PID").toString();

            // Resource usage needs both the area and the operation path; with either missing only
            // the link is created.
            if (areaId != null && operationRIRPath != null) {
                // The resource reference is inserted under the area and its instance PID becomes
                // the usage reference.
                INavBusConnection refBus = InstanceAuthUtilLWC.insertExistingRefInternal(context, areaId, inResourcePID, null, true);
                List<Map<String, Object>> instances = (List) mapResult.get("instancesAndReferences");

                Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, refBus, null);
                Map<String, Object> refAttributeValue = (Map<String, Object>) tempMap.get("attributesValue");
                String refPID = refAttributeValue.get("PID").toString();
                // setResourceUsage has to be done in Internal mode
                setResourceUsageInternal(context, refPID, operationRIRPath, secondCnxPID);
                cnxAttributesValue.put("ResourceUsage", refPID);
                instances.add(tempMap);
            }

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            response = Response.created(context.getURI(secondCnxPID)).entity(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();
        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    public static void createSecondaryCapableResourceLinkInternal(final WebServiceContext context, final String inOperationPID, final String inResourcePID,
            final String primaryResLinkPID, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<String> inOperationPIDList = new ArrayList<>(1);
        inOperationPIDList.add(inOperationPID);
        List<String> inResourcePIDList = new ArrayList<>(1);
        inResourcePIDList.add(inResourcePID);
        List<String> primaryResCnxPIDList = new ArrayList<>(1);
        primaryResCnxPIDList.add(primaryResLinkPID);
        createSecondaryCapableResourceLinkBulkInternal(context, inOperationPIDList, inResourcePIDList, primaryResCnxPIDList, referenceMap);

    }

    /**
     * Same pairing rules as the primary bulk variant, with all three lists index-aligned; the
     * reported "from" side is the primary link, not the operation.
     */
    public static void createSecondaryCapableResourceLinkBulkInternal(final WebServiceContext context, final List<String> inOperationPIDList,
            final List<String> inResourcePIDList, final List<String> primaryResCnxPIDList, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<INavBusObject> inOperation = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inOperationPIDList);
        List<INavBusObject> inResourceTemp = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inResourcePIDList);
        List<INavBusObject> primaryResCnx = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, primaryResCnxPIDList);
        // Convert array of arguments for NavBus format
        List<List<INavBusObject>> inResources = new ArrayList<>(inResourceTemp.size());
        for (INavBusObject it : inResourceTemp) {
            List<INavBusObject> tempList = new ArrayList<>(1);
            tempList.add(it);
            inResources.add(tempList);
        }
        Hashtable<Object, Object> inputAttributes = new Hashtable<>();
        List<Object> paramsArray = new ArrayList<>();
        for (int i = 0; i < inOperationPIDList.size(); i++)
            paramsArray.add(inputAttributes);

        ArrayList<Object> params = new ArrayList<>();

        List<LinkOutputAndErrorInfo> outResult = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf().createSecondaryCapableResourceLink(context.getContext(),
                inOperation, inResources, params, paramsArray, primaryResCnx, null);
        for (LinkOutputAndErrorInfo linkInfo : outResult) {
            checkLinkOutputAndErrorInfoForLinkCreation(context, linkInfo, true);
        }
        // Create reference map
        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        for (int i = 0; i < outResult.size(); i++) {
            INavBusObject cnx = outResult.get(i).getConnection();
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, cnx, null);
            String toPID = inResourcePIDList.get(i);
            String fromPID = primaryResCnxPIDList.get(i);
            INavBusObject navFromCnx = primaryResCnx.get(i);
            INavBusObject navToCnx = inResources.get(i).get(0);
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navFromCnx, "from"));
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navToCnx, "to"));
            tempMap.put("PID", NavBusUtil.getPIDFromNavBus(cnx));
            tempMap.put("from.PID", fromPID);
            tempMap.put("to.PID", toPID);

            connections.add(tempMap);
        }
    }



    /**
     * Creates the capable-resource structure for a work plan system and returns 201 with the
     * structure link's composite PID.
     */
    public static Response createCapableRscStructureForWorkPlanSystem(WebServiceContext context, String systemID) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering createCapableRscStructureForWorkPlanSystem (LWC) ...");
        Response response = null;

        ExceptionUtil.checkInputPID(context, "systemID", systemID);

        try {

            Map<String, Object> mapResult = createResultReport();

            // Committed before the result is read, so an empty result list would fail after the
            // data is already saved.
            createCapableRscStructureForWorkPlanSystemInternal(context, systemID, mapResult);
            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            ArrayList<Map<String, Object>> connections = (ArrayList) mapResult.get("connections");
            Map<String, String> mapInfo = (Map<String, String>) (Map) connections.get(connections.size() - 1);
            String cnxPID = mapInfo.get("PID");

            response = Response.created(context.getURI(cnxPID)).entity(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();
        } catch (Exception exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    public static void createCapableRscStructureForWorkPlanSystemInternal(final WebServiceContext context, final String systemID, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<String> systemIDList = new ArrayList<>(1);
        systemIDList.add(systemID);

        createCapableRscStructureForWorkPlanSystemBulkInternal(context, systemIDList, referenceMap);
    }

    /**
     * Creates the organizational resource for each system; output is assumed to follow input
     * order.
     */
    public static void createCapableRscStructureForWorkPlanSystemBulkInternal(final WebServiceContext context, final List<String> inSystemlist,
            Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<INavBusObject> inSystem = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inSystemlist);

        List<INavBusObject> outList = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningAuthItf()
                .CreateOrgRscForRscPositioning(context.getContext(), inSystem);
        // Create reference map
        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        for (int i = 0; i < outList.size(); i++) {
            INavBusObject org = outList.get(i);
            INavBusObject proc = inSystem.get(i);
            String procPID = NavBusUtil.getPIDFromNavBus(proc);
            String orgPID = NavBusUtil.getPIDFromNavBus(org);
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, proc, "from");
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, org, "to"));
            // This PID is composed as "CapableResourcesStructureLink|<system PID>|<org PID>"
            // rather than read from a stored connection.
            tempMap.put("PID", "CapableResourcesStructureLink|" + procPID + "|" + orgPID);
            tempMap.put("from.PID", procPID);
            tempMap.put("to.PID", orgPID);
            connections.add(tempMap);
        }
    }

    // RelationAuthUtilLWC - DELMfgResponsibilityCnx
    public static void createMfgResponsibilityForProcessBulkInternal(final WebServiceContext context, final List<String> from, final List<String> to,
            Map<String, Object> referenceMap) throws WebApplicationException, Exception {
        List<INavBusObject> inFromObject = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, from);
        List<INavBusObject> inToObject = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, to);

        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        // Create the link
        Hashtable<Object, Object> attrs = new Hashtable<>(0);

        // Set responsabilty for process
        IMBOMResponsibilityAuthAndNavItf responsibilityServices = MBOMServicesProvider.getMBOMResponsibilityServices();

        for (int i = 0; i < inFromObject.size(); i++) {
            INavBusObject fromObject = inFromObject.get(i);
            INavBusObject toObject = inToObject.get(i);

            LinkOutputAndErrorInfo linkOutputAndError = responsibilityServices.createMfgResponsibilityCnx(context.getContext(), fromObject, toObject, attrs);

            checkLinkOutputAndErrorInfoForLinkCreation(context, linkOutputAndError, true);

            INavBusObject cnx = linkOutputAndError.getConnection();
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, cnx, null);
            String fromPID = from.get(i);
            String toPID = to.get(i);
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, fromObject, "from"));
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, toObject, "to"));
            tempMap.put("PID", NavBusUtil.getPIDFromNavBus(cnx));
            tempMap.put("from.PID", fromPID);
            tempMap.put("to.PID", toPID);
            connections.add(tempMap);
            if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Create)) {
                RelationAuthBLUtil rab = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Create, toPID, null,
                        fromPID, null);
                executeUpdateActions(context, rab.computeUpdateActions(), referenceMap);
            }
        }

    }

	public static void createMfgResponsibilityForSystemBulkInternal(WebServiceContext context, List<String> fromPids, List<String> toPids,
			Map<String, Object> jsonConnectionsList) throws WebApplicationException, Exception {
		List fromNavBusIds = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, fromPids);
		List toNavBusIds = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, toPids);
		ArrayList connections = (ArrayList) jsonConnectionsList.get("connections");

		Hashtable linkCreationProperties = new Hashtable(0);

		IProcessResponsibilityAuthAndNavItf delipmProcessPlanResInt = ProcessServicesProvider.getProcessResponsibilityInterface();

		// fromPids and toPids are paired by index, so toPids must be at least as long as fromPids.
		// Each link is checked right after it is created, so a failure stops the loop, and links
		// already created in earlier iterations remain.
		for (int i = 0; i < fromNavBusIds.size(); i++) {

			INavBusObject from = (INavBusObject) fromNavBusIds.get(i);
			INavBusObject to = (INavBusObject) toNavBusIds.get(i);

			LinkOutputAndErrorInfo linkInfo = delipmProcessPlanResInt.createMfgResponsibilityCnx(context.getContext(), from, to, linkCreationProperties);

			checkLinkOutputAndErrorInfoForLinkCreation(context, linkInfo, true);

			INavBusObject connection = linkInfo.getConnection();
			Map attributesMap = AttributesUtilLWC.getAttributesByINavBus(context, connection, null);
			String fromPID = fromPids.get(i);
			String toPID = toPids.get(i);

			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, from, "from"));
			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, to, "to"));

			attributesMap.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			attributesMap.put("from.PID", fromPID);
			attributesMap.put("to.PID", toPID);

			connections.add(attributesMap);

			// Update actions are computed per created link and are merged into the same
			// jsonConnectionsList.
			boolean isUpdateActionNeeded = RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx,
					RelationAuthBLUtil.LinkEvent.Create);
			if (isUpdateActionNeeded) {
				RelationAuthBLUtil updateActionsUtilLWC = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx,
						RelationAuthBLUtil.LinkEvent.Create, toPID, null, fromPID, null);
				Map<String, Object> updateActionsResults = updateActionsUtilLWC.computeUpdateActions();
				executeUpdateActions(context, updateActionsResults, jsonConnectionsList);
			}
		}
	}

	public static void createMBOMSubstituteForProcessBulkInternal(WebServiceContext context, List<String> fromPids, List<String> toPids,
			Map<String, Object> jsonMapListAdded) throws WebApplicationException, Exception {
		// From params
		List fromNavBusConnections = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, fromPids);
		// To params
		List toNavBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, toPids);

		Hashtable creationParameters = new Hashtable();

		List currentProperties = new ArrayList();

		// Every link receives the same shared, empty Hashtable as its creation parameters.
		for (int i = 0; i < fromPids.size(); i++) {
			currentProperties.add(creationParameters);
		}
		// Link OutputInfo
		List outputInfo = new ArrayList();

		List errorAndLinkInfoList = MBOMServicesProvider.getMBOMSubstitutesAuthItf().createSubstitueLinks(context.getContext(),
				fromNavBusConnections, toNavBusObjects, currentProperties, outputInfo);

		// All results are checked before any are reported, so a single failure aborts the method
		// before any entry is added to the JSON.
		Iterator errorAndLinksInfoIter = errorAndLinkInfoList.iterator();
		while (errorAndLinksInfoIter.hasNext()) {
			LinkOutputAndErrorInfo linkAndErrorInfo = (LinkOutputAndErrorInfo) errorAndLinksInfoIter.next();
			checkLinkOutputAndErrorInfoForLinkCreation(context, linkAndErrorInfo, true);
		}

		ArrayList connections = (ArrayList) jsonMapListAdded.get("connections");

		// Retrieve output link and populate jsonMapListAdded
		for (int i = 0; i < errorAndLinkInfoList.size(); i++) {

			LinkOutputAndErrorInfo linkOutputInfo = (LinkOutputAndErrorInfo) errorAndLinkInfoList.get(i);

			INavBusObject connection = linkOutputInfo.getConnection();

			Map attributesMap = AttributesUtilLWC.getAttributesByINavBus(context, connection, null);

			// The result at index i is assumed to correspond to the input pair at index i.
			INavBusConnection from = (INavBusConnection) fromNavBusConnections.get(i);
			String fromPID = NavBusUtil.getPIDFromNavBus(from);

			INavBusObject to = (INavBusObject) toNavBusObjects.get(i);
			String toPID = NavBusUtil.getPIDFromNavBus(to);

			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, from, "from"));
			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, to, "to"));

			attributesMap.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			attributesMap.put("from.PID", fromPID);
			attributesMap.put("to.PID", toPID);

			connections.add(attributesMap);

			boolean isUpdateActionNeeded = RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx,
					RelationAuthBLUtil.LinkEvent.Create);
			if (isUpdateActionNeeded) {
				RelationAuthBLUtil updateActionsUtilLWC = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx,
						RelationAuthBLUtil.LinkEvent.Create, null, fromPID, toPID, null);
				Map<String, Object> updateActionsResults = updateActionsUtilLWC.computeUpdateActions();
				executeUpdateActions(context, updateActionsResults, jsonMapListAdded);
			}

		}
	}

	public static Response switchScope(WebServiceContext context, List<String> systemInstanceIds, List<String> systemFunctionIds,
			List<String> implementLinkIds, String linkType, boolean isSwitchRefToInst) {
		context.getLogContext().println("Entering switchScope (LWC) ...");

		// linkType is dereferenced here, so a null linkType raises a NullPointerException. That
		// exception is reported through the generic exception handler path.
		if (systemInstanceIds == null || systemInstanceIds.isEmpty() || systemFunctionIds == null || systemFunctionIds.isEmpty()
				|| implementLinkIds == null || implementLinkIds.isEmpty() || linkType.equals(""))
			ExceptionUtil.ThrowWebApplicationException(context, "Input for switchScope API is invalid");

		Response rp = null;
		try {
			List fromNavBusObjectsList = new ArrayList();
			List toNavBusObjectsList = new ArrayList();
			List linksToRemove = new ArrayList();
			List fromNavBusConnectionsList = new ArrayList();
			List toNavBusConnectionsList = new ArrayList();
			String systemFctIdToKeep = "";

			List scopeObjToSwitch = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, systemInstanceIds);
			List pointedObjectsList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, systemFunctionIds);

			// Exactly one side of the reconnection gets the implement-link connections, and the
			// other side gets a single null entry. Which side is which depends on the switch
			// direction.
			if (isSwitchRefToInst) {
				toNavBusConnectionsList.add(null);
				fromNavBusConnectionsList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, implementLinkIds);
				// The third segment of the returned PID is the first system function id in one
				// direction and the first implement link id in the other.
				systemFctIdToKeep = systemFunctionIds.get(0);
			} else {
				toNavBusConnectionsList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, implementLinkIds);
				fromNavBusConnectionsList.add(null);
				systemFctIdToKeep = implementLinkIds.get(0);
			}

			if (linkType.equals("ProcessImplementLink")) {
				IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
				IPLMDictionaryPublicClassItf linkClass = dictionaryFactory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");

				ICommonImplementLinkNavigationItf implLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
				List implementlinkList = implLinkNavigationItf.getImplLinksFromImplementingReference(context.getContext(), linkClass,
						scopeObjToSwitch);

				if (!implementlinkList.isEmpty()) {
					// Only the first inner list is examined. A single link is taken as-is, without
					// any type check. An empty inner list leaves fromNavBusObjectsList empty.
					if (((List) implementlinkList.get(0)).size() == 1) {
						fromNavBusObjectsList = (List) implementlinkList.get(0);
					} else if (((List) implementlinkList.get(0)).size() > 1) {
						boolean[] linkProperties = { false, false, false };

						List useCaseImplementedList = implLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(),
								(List) implementlinkList.get(0), linkProperties);

						for (int i = 0; i < useCaseImplementedList.size(); i++) {
							INavBusObject refImplClickedObject = null;
							// When the first pointed path has more than one element, the last
							// element is used as the clicked object. Otherwise the only element is
							// used.
							if (((List) ((LinkRelationInformation) useCaseImplementedList.get(i)).getPointedObjects().get(0)).size() > 1) {
								int lastIndex = ((List) ((LinkRelationInformation) useCaseImplementedList.get(i)).getPointedObjects().get(0))
										.size() - 1;
								refImplClickedObject = (INavBusObject) ((List) ((LinkRelationInformation) useCaseImplementedList.get(i))
										.getPointedObjects().get(0)).get(lastIndex);
							} else
								refImplClickedObject = (INavBusObject) ((List) ((LinkRelationInformation) useCaseImplementedList.get(i))
										.getPointedObjects().get(0)).get(0);
							if (TypesUtil.isInstallationType(context,
									NavBusUtil.getTypeFromNavBus(refImplClickedObject))
									|| TypesUtil.isTransformType(context,
											NavBusUtil.getTypeFromNavBus(refImplClickedObject))) {
								// Only links whose last pointed object is an installation or
								// transform type, and equals the first system function, are
								// reconnected. If none match, fromNavBusObjectsList stays empty.
								if (refImplClickedObject.equals((INavBus) pointedObjectsList.get(0))) {
									// Index i of useCaseImplementedList is assumed to line up with
									// index i of the first inner list of implementlinkList.
									fromNavBusObjectsList.add((INavBusObject) ((List) implementlinkList.get(0)).get(i));
								}
							}
						}
					}
				}
			} else
				fromNavBusObjectsList = scopeObjToSwitch;

			List outputInfo = DelImplLinkProvider.getDelImplLinkAuthItf().reconnectScopeLinks(context.getContext(), fromNavBusObjectsList,
					pointedObjectsList, toNavBusConnectionsList, fromNavBusConnectionsList);

			// The response is only built when exactly one output is returned. Any other count
			// returns null without committing.
			if (outputInfo.size() == 1) {

				ScopeLinkOutputInfo linkOutputInfo = (ScopeLinkOutputInfo) outputInfo.get(0);

				if (linkOutputInfo == null || linkOutputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
					ExceptionUtil.ThrowWebApplicationException(context, 500,
							"reconnecting the scope from ref-ref to ref-inst and inversely failed.");
				} else {

					AuthenticateUtilLWC.commitContext(context);

					Map report = createResultReport();

					if (report != null) {
						Map attList = new HashMap();
						// The composite PID has the form linkType|firstSystemInstanceId|idToKeep,
						// for example "ProcessImplementLink|S1|F1".
						String urlID = linkType + "|" + systemInstanceIds.get(0);
						urlID = urlID + "|" + systemFctIdToKeep;
						attList.put("PID", urlID);

						attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, (INavBus) scopeObjToSwitch.get(0), "from"));
						attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, (INavBus) pointedObjectsList.get(0), "to"));

						if (report.containsKey("connections")) {
							ArrayList connections = (ArrayList) report.get("connections");
							connections.add(attList);
							// The Location URI and the added entry both use the composite PID, not
							// a real connection PID.
							rp = Response.created(context.getURI(attList.get("PID").toString())).entity(JsonUtil.convertToJsonString(report))
									.build();
						} else {
							logDebug(context.getLogContext(),
									"Result report provided to switchScope doesn't contain connections list");
						}
					}
				}
			}
		} catch (WebApplicationException wae) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
			return wae.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			// The session is closed on every exit path, including error paths, after the commit on
			// success.
			AuthenticateUtilLWC.closeSession(context);
		}
		return rp;
	}

	public static Response createSystemProcessScope(WebServiceContext context, String systemPid, String processPid, boolean commitReconnect) {
		context.getLogContext().println("Entering createSystemProcessScope (LWC) ...");
		Response response = null;
		ExceptionUtil.checkInputPID(context, "systemID", systemPid);
		ExceptionUtil.checkInputPID(context, "processID", processPid);

		try {
			Map result = createResultReport();
			// commitReconnect is passed through to createScopeLink, and it also controls whether
			// this method commits and whether it closes the session.
			createSystemProcessScopeInternal(context, systemPid, processPid, true, result);

			if (commitReconnect)
				AuthenticateUtilLWC.commitContext(context);

			ArrayList connectionsList = (ArrayList) result.get("connections");
			// The Location header uses the PID of the last connection added. The internal call
			// always appends its scope entry, plus any impacted occurrences, when "connections"
			// exists in the report.
			String implKey = ((Map) connectionsList.get(connectionsList.size() - 1)).get("PID").toString();
			URI newLocation = context.getURI(implKey);
			response = Response.created(newLocation).entity(JsonUtil.convertToJsonString(result)).build();

		} catch (WebApplicationException wae) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
			return wae.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			if (commitReconnect)
				AuthenticateUtilLWC.closeSession(context);
		}
		return response;
	}

	public static void createSystemProcessScopeInternal(WebServiceContext context, String systemPid, String processPid, boolean commitReconnect,
			Map<String, Object> jsonMapListAdded) throws Exception {
		INavBusObject systemNav = NavBusUtil.getNavBusObjectFromPID(context, systemPid);
		INavBusObject processNav = NavBusUtil.getNavBusObjectFromPID(context, processPid);

		ScopeLinkOutputInfo outputInfo = DelImplLinkProvider.getDelImplLinkAuthItf().createScopeLink(context.getContext(), systemNav, processNav,
				commitReconnect);

		// A null output is treated the same as a failed status, and both throw an HTTP 500 error.
		if (outputInfo == null || outputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
			ExceptionUtil.ThrowWebApplicationException(context, 500, "The new link cannot be created");

		} else {
			if (jsonMapListAdded != null) {
				Map attList = new HashMap();
				// The PID has the composite form ProcessImplementLink|systemPid|processPid rather
				// than being a stored connection id.
				String urlID = "ProcessImplementLink|" + systemPid;
				urlID = urlID + "|" + processPid;
				attList.put("PID", urlID);

				attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, systemNav, "from"));
				attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, processNav, "to"));

				if (jsonMapListAdded.containsKey("connections")) {
					ArrayList connections = (ArrayList) jsonMapListAdded.get("connections");
					connections.add(attList);
					// Impacted implemented-link occurrences are appended after the scope entry in
					// the same list.
					RelationNavUtilLWC.getImpactedImplementedLinkOcc(context, outputInfo, connections);
				} else {
					logDebug(context.getLogContext(),
							"Result report provided to createSystemProcessScopeInternal doesn't contain connections list");
				}

			}
		}
	}

	public static Response createHOPMfgItemPartialScope(WebServiceContext context, List<Map<String, String>> listOfPIDsMapsToLink,
			List<List<String>> pidOfConnectionsToMove) {
		context.getLogContext().println("Entering createHOPMfgItemPartialScope (LWC) ...");
		Response outputResp = null;
		List fromIds = new ArrayList();
		List toIds = new ArrayList();
		try {

			// A null list is rejected. An empty list gets past this check and fails later when the
			// last connection is read.
			if (listOfPIDsMapsToLink == null) {
				ExceptionUtil.ThrowWebApplicationException(context, 500, "connection data is empty");
			}
			for (Map mapData : listOfPIDsMapsToLink) {
				// A missing "IDFrom" or "IDTo" key yields a null PID at the same index in the
				// list.
				fromIds.add((String) mapData.get("IDFrom"));
				toIds.add((String) mapData.get("IDTo"));
			}

			Map result = createResultReport();
			createHOPMfgItemPartialScopeInternal(context, fromIds, toIds, result);

			// Links are moved only after the partial-scope links exist, because the move takes its
			// source process from the first created connection.
			if (pidOfConnectionsToMove != null && pidOfConnectionsToMove.size() > 0) {
				moveImplementLinkToHOPMfgItemPartialScoped(context, pidOfConnectionsToMove, (ArrayList) result.get("connections"), result);
			}

			// Both the creation and the move are committed together, only after both have
			// succeeded.
			AuthenticateUtilLWC.commitContext(context);

			ArrayList connectionsList = (ArrayList) result.get("connections");
			String implKey = ((Map) connectionsList.get(connectionsList.size() - 1)).get("PID").toString();
			URI newLocation = context.getURI(implKey);
			outputResp = Response.created(newLocation).entity(JsonUtil.convertToJsonString(result)).build();
		} catch (WebApplicationException wae) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
			return wae.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return outputResp;
	}

	private static void moveImplementLinkToHOPMfgItemPartialScoped(WebServiceContext context, List<List<String>> refPIDsInstancePIDs,
			ArrayList<Map<String, Object>> connectionsList, Map<String, Object> resultReport) throws Exception {

		List<List<INavBusConnection>> refInstPairs = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, refPIDsInstancePIDs);
		IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = dictionaryFactory.getDictionary().getClass(context.getContext(),
				"MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		List<List<INavBusObject>> implemetsImpactedByClone = implLinkNavigationItf
				.getImplLinksFromPathsOfInstancesImplementing(context.getContext(), linkClass, refInstPairs);

		List<INavBusObject> impactedImplLinks = new ArrayList<>();
		for (List<INavBusObject> l : implemetsImpactedByClone) {
			if (l != null && !l.isEmpty()) {
				impactedImplLinks.addAll(l);
			}

		}
		// When no implement links are impacted, nothing is cloned or deleted, and the report is
		// left unchanged.
		if (impactedImplLinks.isEmpty())
			return;

		boolean[] linkProperties = { true, false, false };
		List<LinkRelationInformation> linkRelationInfoList = implLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(),
				impactedImplLinks, linkProperties);

		// Prepare data for ProcessImplementLink clone
		Set<List<String>> implementingItemsIds = new HashSet<>();
		List<INavBusObject> implementingInstances = new ArrayList<>(); // Implementing
		List<List<INavBusConnection>> implementedFunctions = new ArrayList<>(); // Implemented
		for (int i = 0; i < linkRelationInfoList.size(); i++) {
			LinkRelationInformation linkRelationInfo = linkRelationInfoList.get(i);
			if (linkRelationInfo == null)
				continue;
			if ((boolean) linkRelationInfo.getStatusIsSolved().get(0)) {
				List<List<INavBusObject>> pointedObject = linkRelationInfo.getPointedObjects();
				if (pointedObject != null && pointedObject.size() == 1) {
					List<String> pids = NavBusUtil.getPIDsFromListOfNavBus(pointedObject.get(0));
					// The key is the whole list of pointed PIDs, so two impacted links that point
					// along the same path are cloned only once. Links whose info is null,
					// unsolved, or has more than one pointed path are dropped without any error.
					if (!implementingItemsIds.contains(pids)) { // Avoid duplicate clone
						implementingItemsIds.add(pids);
						// Index i runs over linkRelationInfoList but picks from impactedImplLinks.
						// This assumes both lists are in the same order and the same length.
						implementingInstances.add(impactedImplLinks.get(i));
						implementedFunctions.add(NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, pids));
					}
				}
			}
		}
		// The source of every cloned link is the "from" object of the first entry in
		// connectionsList, so the caller must have added at least one connection before this runs.
		// Every clone then shares that single process as its source.
		Map fromKey = (Map) connectionsList.get(0).get("from.attributesValue");
		List<INavBusObject> implFrom = new ArrayList<>(Collections.nCopies(implementedFunctions.size(),
				NavBusUtil.getNavBusObjectFromPID(context, (String) fromKey.get("PID"))));
		// Clone implement links
		List<LinkOutputAndErrorInfo> cloneImplLinks = DelImplLinkProvider.getDelImplLinkAuthItf()
				.createImplementLinksOnHeaderOperationsWithClone(context.getContext(), implFrom, implementedFunctions, implementingInstances);

		// Check error
		for (LinkOutputAndErrorInfo createOutputAndErrorInfo : cloneImplLinks) {
			checkLinkOutputAndErrorInfoForLinkCreation(context, createOutputAndErrorInfo, true);
		}

		ArrayList connections = (ArrayList) resultReport.get("connections");
		// implFrom, implementedFunctions and cloneImplLinks are read by the same index. This
		// assumes the clone service returns one result per input, in input order.
		for (int i = 0; i < implementingInstances.size(); i++) {
			INavBusObject fromProcess = implFrom.get(i);
			List<INavBusConnection> toOperation = implementedFunctions.get(i);
			LinkOutputAndErrorInfo cloneImpl = cloneImplLinks.get(i);

			INavBusObject connection = cloneImpl.getConnection();
			List<String> linkdeProcessPIDs = NavBusUtil.getPIDsFromListOfNavBus(Arrays.asList(fromProcess));
			List<String> linkedFunctionsPIDs = NavBusUtil.getPIDsFromListOfNavBus(toOperation);

			Map attList = AttributesUtilLWC.getAttributesByINavBus(context, connection, null);
			Map attributesValueObj;
			// The map is chosen by the "publicRESTservice" custom data. The public service exposes
			// "attributes", the other path exposes "attributesValue". The returned type is then
			// forced to "ProcessImplementLinkOcc" in whichever map is used.
			if (((String) context.getCustomData("publicRESTservice")) == null)
				attributesValueObj = (Map) attList.get("attributesValue");
			else
				attributesValueObj = (Map) attList.get("attributes");

			attributesValueObj.put("type", "ProcessImplementLinkOcc");

			attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, fromProcess, "from"));
			// The "to" side is described by the last connection in the path, so for a path such as
			// [A, B, C] the attributes come from C.
			attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, toOperation.get(toOperation.size()-1), "to"));

			attList.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			attList.put("from.PID", linkdeProcessPIDs);
			attList.put("to.PID", linkedFunctionsPIDs);

			connections.add(attList);
		}

		// delete implement from ref-ref to ref-inst

		List<String> pids = NavBusUtil.getPIDsFromListOfNavBus(impactedImplLinks);

		// The original links are deleted only after every clone has passed its error check. A
		// clone failure throws first, so nothing is deleted in that case.
		ArrayList deletedConnectionsList = new ArrayList();
		deleteImplementConnectionsByPID(context, pids, deletedConnectionsList);
		// New deletions are appended to an existing "deletedConnections" list rather than
		// replacing it.
		if (resultReport.containsKey("deletedConnections")) {
			((List) resultReport.get("deletedConnections")).addAll(deletedConnectionsList);
		} else {
			resultReport.put("deletedConnections", deletedConnectionsList);
		}

	}

	public static void createHOPMfgItemPartialScopeInternal(WebServiceContext context, List<String> implementingPIDs, List<String> implementedPIDs, Map<String, Object> resultReport) throws Exception {
		List<INavBusObject> implementingNavObjs = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, implementingPIDs);
		List<INavBusObject> implementedNavObjs = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, implementedPIDs);
		
		List<Map<String, Object>> representations = new ArrayList<Map<String, Object>>();
		// The service takes one representation per implementing object, so the list is padded with
		// nulls to the same size as implementingPIDs; the implementing and implemented PID lists
		// are expected to be index-aligned and of equal length.
		for (int i = 0; i < implementingPIDs.size(); i++) {
			representations.add(null);
		}
		List<ScopeLinkOutputInfo> scopeLinkOutputInfos = DelImplLinkProvider.getDelImplLinkAuthItf().createPartialScopeLinks(context.getContext(), implementingNavObjs, implementedNavObjs, representations, true);
        // resultReport must already contain a "connections" list; this method does not check for
        // it, unlike the other internal methods.
        ArrayList<Map<String, Object>> connectionList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
		
		// Output infos are matched to inputs by index, so the i-th result describes the link
		// between implementingPIDs[i] and implementedPIDs[i]. Any null or non-ok entry aborts the
		// whole request with a 500, even if earlier links in the batch succeeded.
		for (int i = 0; i < scopeLinkOutputInfos.size(); i++) {
			ScopeLinkOutputInfo outputInfo = scopeLinkOutputInfos.get(i);
			if (outputInfo == null || outputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The new link cannot be created");
			} else {
				Map<String, Object> connection = new HashMap<String, Object>();
				// The connection PID is a composite key of the form
				// "PartialProcessImplementLink|<implementing>|<implemented>", for example
				// "PartialProcessImplementLink|A|B".
				connection.put("PID", "PartialProcessImplementLink|" + implementingPIDs.get(i) + "|" + implementedPIDs.get(i));
				connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingNavObjs.get(i), "from"));
				connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementedNavObjs.get(i), "to"));
				connectionList.add(connection);
				// Links impacted by the new scope are appended to the same connection list, so the
				// report can hold more entries than there are input pairs.
				RelationNavUtilLWC.getImpactedImplementedLinkOcc(context, outputInfo, connectionList);
			}
		}
	}
	public static void reconnectHOPMfgItemPartialScopeInternal(WebServiceContext context, String implementingPID,String oldImplementedPID, String newImplementedPID, Map<String, Object> resultReport) throws Exception {
		context.getLogContext().println("Entering reconnectHOPMfgItemPartialScopeInternal (LWC) ...");
		// All three PIDs are required; an empty string is rejected the same way as null.
		if (implementingPID == null 
		|| implementingPID.isEmpty() 
		|| oldImplementedPID == null 
		|| oldImplementedPID.isEmpty() 
		|| newImplementedPID== null 
		|| newImplementedPID.isEmpty()) {
			ExceptionUtil.ThrowWebApplicationException(context, "Input for reconnectHOPMfgItemPartialScopeInternal API is invalid");
		}
		
		INavBusObject implementingNavObjs = NavBusUtil.getNavBusObjectFromPID(context, implementingPID);
		INavBusObject implementedNavObjs = NavBusUtil.getNavBusObjectFromPID(context, newImplementedPID);
		List<INavBusObject> implementingNavObjList = new ArrayList<INavBusObject>();
		implementingNavObjList.add(implementingNavObjs);		

		// The reconnect service takes nested lists, one inner list per implementing object; only
		// one implementing object with one old and one new target is passed here.
		List<List<String>> oldImplementedPIDlist = new ArrayList<>();
		oldImplementedPIDlist.add(Arrays.asList(oldImplementedPID));

		List<List<INavBus>> newImplementedNavObjList = new ArrayList<>();
		newImplementedNavObjList.add(Arrays.asList(implementedNavObjs));

		List<ScopeLinkOutputInfo> outputInfos  = DelImplLinkProvider.getDelImplLinkAuthItf().reconnectPartialScopeTargets (context.getContext(),
		implementingNavObjList, oldImplementedPIDlist, newImplementedNavObjList);
		// A single implementing object was passed, so only the first output is relevant.
		ScopeLinkOutputInfo output = outputInfos.get(0);
		if(null != output){
			if (output.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {
				if(null != resultReport && resultReport.containsKey("connections"))
				{ // Create
					ArrayList<Map<String, Object>> connectionList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
					Map<String, Object> connection = new HashMap<String, Object>();
					// The new link is reported under the new implemented PID, and the old
					// composite key is reported as deleted, so the client can swap the entries.
					connection.put("PID", "PartialProcessImplementLink|" + implementingPID + "|" + newImplementedPID);
					connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingNavObjs, "from"));
					connection.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementedNavObjs, "to"));
					connectionList.add(connection);
				}
				if(null != resultReport && resultReport.containsKey("deletedConnections"))
				{ // Delete
					List<String> deletedConnections = (List<String>) resultReport.get("deletedConnections");
					deletedConnections.add("PartialProcessImplementLink|" + implementingPID + "|" + oldImplementedPID);
				}
			} else {
				ExceptionUtil.ThrowWebApplicationException(context, output.getErrorStatusValue().toString());
			}
		}else{
			ExceptionUtil.ThrowWebApplicationException(context, "reconnecting HOP-MfgItem PartialScope failed");
		}

	}

    public static Response createSystemOutput(
            WebServiceContext context,
            String systemID,
			String processID) {
        context.getLogContext().println("Entering createSystemOutput (LWC) ...");
        Response response = null;
        
		ExceptionUtil.checkInputPID(context, "systemID",systemID);
		ExceptionUtil.checkInputPID(context, "processID",processID);
		
		try {
			Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
			RelationAuthUtilLWC.createSystemOutputInternal(
					context,
					systemID,
					processID, 
					resultReport);
			// The commit happens only after the internal method returns without throwing, so a
			// failed validation leaves nothing committed; the session is closed in every case.
			AuthenticateUtilLWC.commitContext(context);

            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            // The Location header takes the PID of the last connection added; connections are
            // appended in creation order, so the last entry is the link just made here. An empty
            // list would throw here and fall into the generic exception handler.
            return Response.created(
                    context.getURI(
                            (String) ((Map<String, Object>) connections.get(connections.size() - 1).get("attributesValue")).get("PID")))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        } catch (WebApplicationException wae) {
            context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
            response = wae.getResponse();
        } catch (Exception ex) {
            response = ExceptionUtil.printException(ex,context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;

    }

	public static void createSystemOutputInternal(
			WebServiceContext context,
			String systemID,
			String processID,
			Map<String, Object> resultReport) throws WebApplicationException, Exception {
		INavBusObject processObj = NavBusUtil.getNavBusObjectFromPID(context, processID);
		String processType = NavBusUtil.getTypeFromNavBus(processObj);
		// A Provide process cannot be the target of a system output; this is checked before the
		// system object is resolved.
		if (TypesUtil.isProvideType(context, processType)) {
			ExceptionUtil.ThrowWebApplicationException(context, PPRRestServiceConstants.BADREQUEST, "Provide is not allowed as output target");
		}
		INavBusObject systemObj = NavBusUtil.getNavBusObjectFromPID(context, systemID);
		
        IProcessMBOMOrProductOutputCnxAuthItf processProductOutputCnxAuthItf = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxAuthItf();
	    
		// The orientation table is passed empty.
		Hashtable<String, Object> orientation = new Hashtable<>(); 
		INavBusObject outputPort = null;
		// An output port is only needed when the source is a system reference; for other types
		// outputPort stays null when passed to the link creation.
		if(TypesUtil.isSystemReferenceType(context, NavBusUtil.getTypeFromNavBus(systemObj))) {
			List<INavBusObject> outputPorts = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxNavItf().getOutputPortList(context.getContext(), systemObj);
			// An existing port is reused (the first one if several exist), so repeated calls do
			// not add more ports to the system.
			if (outputPorts == null || outputPorts.isEmpty()) {
				outputPort = processProductOutputCnxAuthItf.createOutputPort(context.getContext(), systemObj);
			} else {// getting only first ouput port if exists
				outputPort = outputPorts.get(0);
			}
		}
		LinkOutputAndErrorInfo outputInfo = 
				processProductOutputCnxAuthItf.createOutputCnxToMBOM(
						context.getContext(),
						systemObj,
						processObj, 
						outputPort, 
						orientation);
	    
	    RelationAuthUtilLWC.checkLinkOutputAndErrorInfoForLinkCreation(context, outputInfo, true);
	    
	    if(resultReport != null && resultReport.containsKey("connections")) {
            ArrayList<Map<String, Object>> connectionList = (ArrayList<Map<String, Object>>) resultReport.get("connections");
	    	Map<String, Object> connectionObj = new HashMap<String, Object>();
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, outputInfo.getConnection(), null));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, systemObj, "from"));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, processObj, "to"));
			connectionList.add(connectionObj);
	    }
	}

    public static Response createAlternateProcess(
            WebServiceContext context,
            String operationIDFrom,
			String operationIDTo) {
        context.getLogContext().println("Entering createAlternateProcess (LWC) ...");
        Response response = null;
        
		ExceptionUtil.checkInputPID(context, "operationIDFrom",operationIDFrom);
		ExceptionUtil.checkInputPID(context, "operationIDTo",operationIDTo);
		
		try {
			Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
			RelationAuthUtilLWC.createAlternateProcessInternal(
					context,
					operationIDFrom,
					operationIDTo, 
					resultReport);
			AuthenticateUtilLWC.commitContext(context);

            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
            return Response.created(
                    context.getURI(
                            (String) ((Map<String, Object>) connections.get(connections.size() - 1).get("attributesValue")).get("PID")))
                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
        } catch (WebApplicationException wae) {
            context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
            response = wae.getResponse();
		} catch (MatrixException e) {
			response = ExceptionUtil.handleErrorCodeExceptionForClient(
					e.toString(),
					ExceptionUtilBase.eErrorType.GenericError, 
					500, 
					context);
        } catch (Exception ex) {
            response = ExceptionUtil.printException(ex,context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

	public static void createAlternateProcessInternal(WebServiceContext context, String operationIDFrom, String operationIDTo, Map<String, Object> resultReport) throws WebApplicationException, Exception {
		// The single-pair call goes through the bulk path with lists of size one.
		List<String>  pidFromList = new ArrayList<>(1);
		pidFromList.add(operationIDFrom);

		List<String>  pidToList = new ArrayList<>(1);
		pidToList.add(operationIDTo);
		createAlternateProcessBulkInternal(context, pidFromList, pidToList, resultReport);
	}

	public static void createAlternateProcessBulkInternal(WebServiceContext context, List<String> operationIDFromList, List<String> operationIDToList, Map<String, Object> resultReport) throws WebApplicationException, Exception {
		context.println("Entering createAlternateProcessBulkInternal (LWC) ...");
		List<INavBusObject> operationFromList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, operationIDFromList);
		List<INavBusObject> operationToList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, operationIDToList);
		IMBOMAlternateRelAuthNavItf alternateRelAuthItf = MBOMAlternateRelProvider.getAlternateRelAuthNavItf();

		List<Map<String,List>> listOfTablesofList = new ArrayList<>();
		List<Map<String, Object>> attrMapList = new ArrayList<>();
		// The same empty attribute map instance is shared by every entry, one per pair; a change
		// to it would affect all entries.
		Map<String, Object> attrMap = new HashMap<String, Object>();
		for (int i = 0; i < operationIDFromList.size(); i++) {
			attrMapList.add(attrMap);
		}
		List<LinkOutputAndErrorInfo> outputInfos = alternateRelAuthItf.createMfgProcessAlternateRelationship(context.getContext(), 
				operationFromList, operationToList, listOfTablesofList, attrMapList);

		// Every output is checked before any connection is reported, so one failure aborts the
		// whole batch.
		for (LinkOutputAndErrorInfo outputInfo : outputInfos) {
			context.println("outputInfo="+outputInfo);
			checkLinkOutputAndErrorInfoForLinkCreation(context, outputInfo, false);
		}
		if(resultReport != null && resultReport.containsKey("connections")) {
            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
			// Results are matched to the from and to lists by index, assuming the service returns
			// one output per input pair in order.
			for (int i = 0; i < outputInfos.size(); i++) {
                Map<String, Object> connectionObj = AttributesUtilLWC.getAttributesByINavBus(context, outputInfos.get(i).getRelationship(), null);
                connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, operationFromList.get(i), "from"));
                connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, operationToList.get(i), "to"));
                connections.add(connectionObj);
            }
		}
		context.println("Leaving createAlternateProcessBulkInternal (LWC) ...");
	}
     
    public static Response createHistorizationLink(
	WebServiceContext context,
	String systemID,
	String operationID) {
     	LogContext logContext = context.getLogContext();
		logContext.println("Entering createHistorizationLink (LWC) ...");
		Response response = null;
      
	 	ExceptionUtil.checkInputPID(context, "systemID",systemID);
	 	ExceptionUtil.checkInputPID(context, "processID",operationID);
	 	
	 	try {
			Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
			RelationAuthUtilLWC.createHistorizationLinkInternal(
					context,
					systemID,
					operationID, 
					resultReport);
	 		AuthenticateUtilLWC.commitContext(context);
	        ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
	        return Response.created(
	                context.getURI(
	                        (String) ((Map<String, Object>) connections.get(connections.size() - 1).get("attributesValue")).get("PID")))
	                .entity(JsonUtil.convertToJsonString(resultReport)).build();
	    } catch (WebApplicationException wae) {
	        logContext.println(ExceptionUtil.getStackTrace(wae));
	        response = wae.getResponse();
		} catch (Exception ex) {
			logContext.println(ExceptionUtil.getStackTrace(ex));
	        response = ExceptionUtil.printException(ex,context.getLogContext());
	    } finally {
	        AuthenticateUtilLWC.closeSession(context);
	    }
	    return response;
    }
  
	public static void createHistorizationLinkInternal(WebServiceContext context, String systemID, String operationID, Map<String, Object> resultReport)
			throws WebApplicationException, Exception {
		INavBusObject systemObj = NavBusUtil.getNavBusObjectFromPID(context, systemID);
		INavBusObject processObj = NavBusUtil.getNavBusObjectFromPID(context, operationID);

		ScopeLinkOutputInfo scopeLinkOutputInfo = null;
		String sourceType = NavBusUtil.getTypeFromNavBus(systemObj);
		// The service used depends on the source type: process references, system or operation
		// references, or otherwise a generic/asset resource association. In that last case the
		// roles are swapped: the operation is the "from" and the system the "to".
		if (TypesUtil.isProcessReferenceType(context, sourceType)) {
			scopeLinkOutputInfo = MBOMHistorizationLinkProvider.getMBOMHistorizationLinkAuthItf().createHistorizationLink(context.getContext(), systemObj, processObj);
		} else if (TypesUtil.isSystemReferenceType(context, sourceType)
				|| TypesUtil.isOperationReferenceType(context, sourceType)) {
			scopeLinkOutputInfo = ProcessHistorizationLinkProvider.getProcessHistorizationLinkAuthItf().createHistorizationLink(context.getContext(), systemObj, processObj);
		} else {
			List<INavBusObject> fromList = new ArrayList<INavBusObject>();
			fromList.add(processObj);
			List<List<INavBusObject>> subToList = new ArrayList<>();
			List<INavBusObject> toList = new ArrayList<INavBusObject>();
			toList.add(systemObj);
			subToList.add(toList);
			List<List<ScopeLinkOutputInfo>> scopeLinkOutputInfos = VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory().associateAssetResourceToGenericResource(context.getContext(), fromList, subToList);
			// only the first output of the first entry is used
			if (scopeLinkOutputInfos != null && scopeLinkOutputInfos.size() > 0 && scopeLinkOutputInfos.get(0) != null
					&& scopeLinkOutputInfos.get(0).size() > 0) {
				scopeLinkOutputInfo = scopeLinkOutputInfos.get(0).get(0);
			}
		}
		
		// If the association branch returned no output, scopeLinkOutputInfo is still null here.
		if (scopeLinkOutputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
			// Both existing-link statuses, whether solved or broken, are reported as
			// "LinkAlreadyExists" and not as a 500.
			if (scopeLinkOutputInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingSolved
					|| scopeLinkOutputInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingBroken) {
				ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
			} else {
				ExceptionUtil.ThrowWebApplicationException(context, 500,
						"The link cannot be created, status is " + scopeLinkOutputInfo.getErrorStatusValue());
			}
		}
		
		if(resultReport != null && resultReport.containsKey("connections")) {
	        Map<String, Object> connectionObj = new HashMap<String, Object>();
            List<Map<String, Object>> connectionList = (List<Map<String, Object>>) resultReport.get("connections");
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, scopeLinkOutputInfo.getConnection(), null));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, systemObj, "from"));
			connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, processObj, "to"));
	        connectionList.add(connectionObj);
		}
	}
	
	
	
	
	 public static Response createUsagePoints(
	            WebServiceContext context,
	            Map<String, String> implementationIDs,
				List<List<String>> connectionsIDList) {
	        context.getLogContext().println("Entering createUsagePoints (LWC) ...");
	        Response response = null;
	        
	        // Here connectionsIDList must be non-empty, but implementationIDs may be empty;
	        // missing "IDFrom" or "IDTo" keys only surface later.
	        if (implementationIDs == null || connectionsIDList == null || connectionsIDList.isEmpty()) {
	        	ExceptionUtil.ThrowWebApplicationException(context, "Input for createUsagePoints API is invalid");
	        }
	        
			try {
				Map<String, Object> resultReport = RelationAuthUtilLWC.createResultReport();
				RelationAuthUtilLWC.createUsagePointsInternal(
						context,
						implementationIDs,
						connectionsIDList, 
						resultReport);
				AuthenticateUtilLWC.commitContext(context);

	            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
	            // Here the PID is read directly from the connection entry, not from a nested
	            // "attributesValue" map, because createUsagePointsInternal puts "PID" at the top
	            // level of each connection.
	            return Response.created(
	                    context.getURI(
	                            (connections.get(connections.size() - 1).get("PID")).toString()))
	                    .entity(JsonUtil.convertToJsonString(resultReport)).build();
	        } catch (WebApplicationException wae) {
	            context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
	            response = wae.getResponse();
	        } catch (Exception ex) {
	            response = ExceptionUtil.printException(ex,context.getLogContext());
	        } finally {
	            AuthenticateUtilLWC.closeSession(context);
	        }
	        return response;
	    }
	
		public static void createUsagePointsInternal(
				WebServiceContext context,
				Map<String, String> implementationIDs,
				List<List<String>> connectionsIDList,
				Map<String, Object> resultReport) throws WebApplicationException, Exception {
			context.getLogContext().println("Entering createUsagePointsInternal ...");
			List<INavBusObject> implementingFrom = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, Arrays.asList(implementationIDs.get("IDFrom")));
			List<INavBusObject> implementingTo = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, Arrays.asList(implementationIDs.get("IDTo")));
			// The scope link between the implementing and implemented objects must already exist;
			// usage points are set on that link.
			INavBusObject implementationFromTo = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(context, implementationIDs.get("IDFrom"), implementationIDs.get("IDTo"));
			List usagePoints = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, connectionsIDList);
			
			if (implementationFromTo == null 
					|| usagePoints == null 
					|| usagePoints.isEmpty()) {
				ExceptionUtil.ThrowWebApplicationException(context, "NavBus value for createUsagePointsInternal API is invalid");
			}
			
			List<UsagePointOutputInfo> usagePointConnectionList = ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf().setUsagePointTargets(context.getContext(),implementationFromTo,usagePoints);
			if(usagePointConnectionList == null || usagePointConnectionList.isEmpty()){
				ExceptionUtil.ThrowWebApplicationException(context, 500, "Setting usage points failed");
			}else{
				if(resultReport != null && resultReport.containsKey("connections")) {
		            ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) resultReport.get("connections");
		            // connectionsList grows across iterations, so each reported connection carries
		            // the usage point PIDs of all successful outputs so far, not just its own.
		            List connectionsList = new ArrayList<>();
					for (int i = 0; i < usagePointConnectionList.size(); i++) {
						UsagePointOutputInfo outputInfo = usagePointConnectionList.get(i);
						if(outputInfo == null){
							ExceptionUtil.ThrowWebApplicationException(context, 500, "The usage point link cannot be created");
						} else {
							// Outputs whose status is not createOK are skipped silently, while a
							// null output fails the request.
							if(outputInfo.getErrorStatus() == UsagePointOutputInfo.errorStatus.createOK){
							    connectionsList.add(outputInfo.getTargetPathOfInstance());
							    Map<String, Object> connectionObj = new HashMap<String, Object>();
							    // Unlike the partial scope links, the key here uses the
							    // "ProcessImplementLink" prefix; every entry repeats the same
							    // From/To pair.
							    connectionObj.put("PID",("ProcessImplementLink|" + implementationIDs.get("IDFrom") + "|" + implementationIDs.get("IDTo")));
							    connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingFrom.get(0), "from"));
							    connectionObj.putAll(AttributesUtilLWC.getAttributesByINavBus(context, implementingTo.get(0), "to"));
							    List<String> usagePointList = NavBusUtil.getPIDsFromListOfListOfNavBusConnections(connectionsList);
							    if (usagePointList != null && !usagePointList.isEmpty())
							    	connectionObj.put("usagePoint", usagePointList);
							    connections.add(connectionObj);
							} // else the Usage Point creation is wrong and we do nothing
						}
					}
			    }
			    else {
			    	// With no "connections" list, the usage points are still set; only the
			    	// reporting is skipped.
			    	logDebug(context.getLogContext(), "Result report provided to createUsagePointsInternal doesn't contain connections list");
			    }
				
			}
		}
	/**
	 * Removes usage points from the implement link identified by implLinkId and returns a report
	 * listing the implement links deleted as a side effect.
	 */
	public static Response deleteUsagePoint(WebServiceContext webServiceContext,
			String implLinkId, List<List<String>> usagePointsPids) {
		webServiceContext.getLogContext().println("Entering deleteUsagePoint (LWC) ..."); 
		
		// Validation runs before the try block, so a WebApplicationException thrown here is not
		// turned into a response and closeSession in the finally block is not reached.
		if (implLinkId == null 
				|| implLinkId.isEmpty()
				|| usagePointsPids == null 
				|| usagePointsPids.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Input for deleteUsagePoint API is invalid");
		Response returnedResponse = null;
		
		try {
			Map<String, Object> resultReport = createResultReport();
			List<String> deleteImpactedILsPIDs = new ArrayList<String>();
			// The same list instance is filled by deleteUsagePointInternalBulk, so it must be put
			// in the report before that call.
			resultReport.put("deletedConnections", deleteImpactedILsPIDs);
			
			deleteUsagePointInternalBulk(webServiceContext, implLinkId, usagePointsPids, resultReport);
			// Commit only after all unsets succeed; any exception skips it and the session is
			// still closed in finally.
			AuthenticateUtilLWC.commitContext(webServiceContext);
			
			returnedResponse = Response.ok(JsonUtil.convertToJsonString(resultReport)).build();
		} catch (WebApplicationException wax) {
			webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(wax));
			returnedResponse = wax.getResponse();
		} catch (Exception e) {
			returnedResponse = ExceptionUtil.printException(e, webServiceContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		return returnedResponse;
	}
	
	public static void deleteUsagePointInternalBulk(WebServiceContext webServiceContext,
			String implLinkId, List<List<String>> usagePointsPids,
			Map<String, Object> resultReport) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering deleteUsagePointInternalBulk ..."); 
		// Reuses the caller's "deletedConnections" list when present so impacted link PIDs land in
		// the report that is serialized; otherwise a new list is registered in the report.
		List<String> deleteImpactedILsPIDs = new ArrayList<String>();
		
		// adds impacted IL PIDs to the IL list
		if (resultReport.containsKey("deletedConnections"))
			deleteImpactedILsPIDs = (List<String>)resultReport.get("deletedConnections");
		else
			resultReport.put("deletedConnections", deleteImpactedILsPIDs);
		
		// implLinkId is read as "<prefix>|<implementingPID>|<implementedPID>": the part before the
		// first '|' is dropped, the next segment is the implementing PID and the rest is the
		// implemented PID. Example: "x|A|B" gives "A" and "B". An id with only one '|' makes
		// indexOf return -1 below and substring throws StringIndexOutOfBoundsException.
		String implLinkPIDs = implLinkId.substring(implLinkId.indexOf('|') + 1);
		String implementingPID = implLinkPIDs.substring(0, implLinkPIDs.indexOf('|'));
		String implementedPID = implLinkPIDs.substring(implLinkPIDs.indexOf('|') + 1);
		
		INavBusObject scopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(
				webServiceContext, implementingPID, implementedPID);
		List<List<INavBusConnection>> usagePointsConnections = NavBusUtil.
				getListOfListOfNavBusConnectionsFromPIDs(webServiceContext, usagePointsPids);
		
		if (scopeConnection == null
				|| usagePointsConnections == null
				|| usagePointsConnections.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "NavBus value for deleteUsagePointInternalBulk API is invalid");
		
		// usagePointsPids is passed as null so deleteUsagePointLink always takes the
		// connection-based unset path.
		deleteUsagePointLink(webServiceContext, scopeConnection, usagePointsConnections, null, deleteImpactedILsPIDs);
	}
	
	public static void deleteUsagePointLink(WebServiceContext webServiceContext,
			INavBusObject scopeConnection,
			List<List<INavBusConnection>> usagePointsConnections,
			List<List<String>> usagePointsPids,
			List<String> deleteImpactedILsPIDs) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering deleteUsagePointLink (LWC) ...");
		
		IScopeAtMultiUsagePointAuthItf scopeAtMultiUsagePointServiceAuthItf = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf();
		List<UsagePointOutputInfo> unsetUsagePointTargetListOK = new ArrayList<UsagePointOutputInfo>();
		
		// The physical-ID variant is used only when PIDs are given and connections are not; in
		// every other case the connection list is passed, even if it is null.
		if (usagePointsPids != null
				&& usagePointsConnections == null) {
			unsetUsagePointTargetListOK = scopeAtMultiUsagePointServiceAuthItf.unsetUsagePointTargetsWithPhysicalIDs(
					webServiceContext.getContext(), scopeConnection, usagePointsPids);
			
		} else {
			unsetUsagePointTargetListOK = scopeAtMultiUsagePointServiceAuthItf.unsetUsagePointTargets(
					webServiceContext.getContext(), scopeConnection, usagePointsConnections);
		}
		
		if (unsetUsagePointTargetListOK != null 
				&& !unsetUsagePointTargetListOK.isEmpty()) {
			// Only the first output entry decides success for the whole bulk call; statuses of
			// further entries are not read.
			UsagePointOutputInfo removeUsagePoint = unsetUsagePointTargetListOK.get(0);
			
			if (removeUsagePoint.getErrorStatus() == UsagePointOutputInfo.errorStatus.deleteOKNoILImpacts
					|| removeUsagePoint.getErrorStatus() == UsagePointOutputInfo.errorStatus.deleteOKWithILImpacts) {
				
				if (removeUsagePoint.getErrorStatus() == UsagePointOutputInfo.errorStatus.deleteOKWithILImpacts) {
					List<UsagePointSymbolicLinkImpactDiagnosis> listOfILImpacts = removeUsagePoint.getImpactDiagnosisList();
					
					// deleted impacted ILs
					if (listOfILImpacts != null
							&& !listOfILImpacts.isEmpty()) {
						for (int cptIdxIL = 0; cptIdxIL < listOfILImpacts.size(); cptIdxIL++) {
							
							UsagePointSymbolicLinkImpactDiagnosis iLImpact = listOfILImpacts.get(cptIdxIL);
							// Only impacts with status deleted are reported in deletedConnections;
							// other impact statuses are ignored.
							if (iLImpact.getImpactStatusValue().equals(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.deleted)) {
								deleteImpactedILsPIDs.add(NavBusUtil.getPIDFromNavBus(
										iLImpact.getImpactedILInfo().getConnection()));
							}
						}
					}
				}
				
			} else {
				ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The usage point link cannot be deleted");
			}
		} else {
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "Removing usage point failed");
		}
		
	}

	/**
	 * Reroutes usage points to new targets. A non-OK status of a returned entry is only logged;
	 * only a null entry raises an error.
	 */
	public static void rerouteUsagePointLink(WebServiceContext webServiceContext,
			INavBusObject newScopeConnection,
			INavBusObject scopeConnection,
			List<List<INavBusConnection>> usagePointsConnections,
			List<List<String>> usagePointsPids,
			List<List<String>> newTargetPids) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering rerouteUsagePointLink (LWC) ...");
		
		IScopeAtMultiUsagePointAuthItf scopeAtMultiUsagePointServiceAuthItf = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf();
		List<UsagePointOutputInfo> rerouteUsagePointList = new ArrayList<UsagePointOutputInfo>();
		List<List<INavBusConnection>> newTargetConnections = NavBusUtil.
				getListOfListOfNavBusConnectionsFromPIDs(webServiceContext, newTargetPids);
		
		// Without resolved new targets no reroute is attempted and a 500 error is raised.
		if (newTargetConnections != null
				&& !newTargetConnections.isEmpty()) {
			if (usagePointsPids != null
					&& usagePointsConnections == null) {
				rerouteUsagePointList = scopeAtMultiUsagePointServiceAuthItf.rerouteUsagePointsWithPhysicalIDs(
						webServiceContext.getContext(), scopeConnection, usagePointsPids, newScopeConnection, newTargetConnections);
			} else {
				rerouteUsagePointList = scopeAtMultiUsagePointServiceAuthItf.rerouteUsagePoints(
						webServiceContext.getContext(), scopeConnection, usagePointsConnections, newScopeConnection, newTargetConnections);
			}
		} else {
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The new target path instance cannot be found");
		}
		
		if (rerouteUsagePointList != null
				&& !rerouteUsagePointList.isEmpty()) {
			for (int cptIdxUP = 0; cptIdxUP < rerouteUsagePointList.size(); cptIdxUP++) {
				UsagePointOutputInfo rerouteInfo = rerouteUsagePointList.get(cptIdxUP);
				
				if (rerouteInfo != null) {
					if (rerouteInfo.getErrorStatus() == UsagePointOutputInfo.errorStatus.rerouteOK) {
						webServiceContext.getLogContext().println("reroute of usage points from "
								+ NavBusUtil.getPIDFromNavBus(rerouteInfo.getScopeConnection()) + " scope succeded");
					} else {
						webServiceContext.getLogContext().println("reroute of usage points from "
								+ NavBusUtil.getPIDFromNavBus(rerouteInfo.getScopeConnection()) + " scope failed");
					}
				} else {
					ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The usage point link cannot be rerouted");
				}
			}
		}
	}

	/**
	 * Assigns the implement link to the given usage points and answers 201 Created with the URI of
	 * the last connection added to the report.
	 */
	public static Response assignImplementLinkToUsagePoints(WebServiceContext webServiceContext,
				String implLinkId, Map<String, String> implLinkInput, List<List<String>> usagePointsPids) {
		webServiceContext.getLogContext().println("Entering assignImplementLinkToUsagePoints (LWC) ..."); 
		
		if (implLinkId == null
				|| implLinkId.isEmpty()
				|| implLinkInput == null
				|| usagePointsPids == null
				|| usagePointsPids.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Input for assignImplementLinkToUsagePoints API is invalid");
		Response returnedResponse = null;
		
		try {
			// Assign IL to UP
			Map<String, Object> resultReport = createResultReport();
			assignImplementLinkToUsagePointsInternal(webServiceContext, implLinkId, implLinkInput, usagePointsPids, resultReport);
			
			AuthenticateUtilLWC.commitContext(webServiceContext);
			
			// Assumes the internal call appended at least one entry to "connections"; if the
			// report lacks that key or it stays empty, the cast or get fails and printException
			// builds the response.
			ArrayList<Map<String, Object>> connectionsArray = 
				(ArrayList<Map<String, Object>>) resultReport.get("connections");
			
			// Prepare new URI
			URI connection = webServiceContext.getURI((String)((Map<String, Object>)
					connectionsArray.get(connectionsArray.size() - 1).get("attributesValue")).get("PID"));
			
			returnedResponse = Response.created(connection).
				entity(JsonUtil.convertToJsonString(resultReport)).
				build();
		} catch (WebApplicationException wax) {
			webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(wax));
			returnedResponse = wax.getResponse();
		} catch (Exception e) {
			returnedResponse = ExceptionUtil.printException(e, webServiceContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		return returnedResponse;
	}
	
	/**
	 * Assigns the link, unassigns usage points that differ from the first requested path, then
	 * appends the link with its from/to data to resultReport's "connections" list if that list
	 * exists.
	 */
	public static void assignImplementLinkToUsagePointsInternal(WebServiceContext webServiceContext,
			String implLinkId, Map<String, String> implLinkInput, List<List<String>> usagePointsPids,
			Map<String, Object> resultReport) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering assignImplementLinkToUsagePointsInternal ..."); 
		
		// Get implementing and implemented object from input IDs
		String implementingInput = implLinkInput.get("IDFrom");
		String implementedInput = implLinkInput.get("IDTo");
		
		INavBusObject scopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(
				webServiceContext, implementingInput, implementedInput);
		INavBusObject connection = NavBusUtil.getNavBusObjectFromPID(webServiceContext, implLinkId);
		List<List<INavBusConnection>> usagePointsConnections = NavBusUtil.
			getListOfListOfNavBusConnectionsFromPIDs(webServiceContext, usagePointsPids);
		
		if (connection == null
				|| scopeConnection == null
				|| usagePointsConnections == null
				|| usagePointsConnections.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "NavBus value for assignImplementLinkToUsagePointsInternal API is invalid");
		
		IScopeAtMultiUsagePointAuthItf scopeAtMultiUsagePointServiceAuthItf = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf();
		
		// Assignment happens before the existing usage points are read, so the list below already
		// contains the new assignment; the equality check in the loop keeps it from being
		// unassigned.
		scopeAtMultiUsagePointServiceAuthItf.assignImplementLinkToManyUsagePoints(
				webServiceContext.getContext(), connection, scopeConnection, usagePointsConnections);
		
		// Get UP links
		List<List<UsagePointLinkInfo>> listOfIORs = 
			ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().
			getUsagePointsFromImplementLinks(webServiceContext.getContext(), Arrays.asList(connection));
		
		if (listOfIORs == null
				|| listOfIORs.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Getting Usage Points from Implement Link getUsagePointsFromImplementLinks API is invalid");
		
		List<UsagePointLinkInfo> pointedObjects = listOfIORs.get(0);
				
		for (UsagePointLinkInfo pointedObject : pointedObjects) {
			List<INavBusObject> navBusObjectList = pointedObject.getPointedObjects();

			List<String> usagePointPids = NavBusUtil.getPIDsFromListOfNavBus(navBusObjectList);

			// Compares the PID path of each existing usage point with only the first requested
			// path; any other assigned usage point, including later entries of usagePointsPids, is
			// unassigned from this link.
			if (!usagePointPids.equals(usagePointsPids.get(0))) {
				// Unassign the older UP
				List<INavBusConnection> listOfUsagePointToUnassign = 
					NavBusUtil.getListOfNavBusConnectionsFromPIDs(
						webServiceContext, usagePointPids);

				// Passed as true here, unlike unassignImplementLinkFromUsagePointsInternal which
				// passes false and relies on the caller's commitContext.
				boolean isCommitForUnassignAPIs = true;

				List<UsagePointSymbolicLinkImpactDiagnosis> listOfUnassignUP = scopeAtMultiUsagePointServiceAuthItf.
					unassignManyImplementLinksFromUsagePoint(webServiceContext.getContext(), scopeConnection,
							listOfUsagePointToUnassign, Arrays.asList(connection), isCommitForUnassignAPIs);

				// Only the first diagnosis is checked; listOfUnassignUP must be non-empty or
				// get(0) throws.
				UsagePointSymbolicLinkImpactDiagnosis unassignUP = listOfUnassignUP.get(0);

				if (!unassignUP.getImpactStatusValue().equals(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.unassigned))
					ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Cannot unassigne the previous usage point");
			}
		}
		
		// Prepare for IORS for new usage point
		boolean isWithOr = false;
		boolean isWithAnd = false;
		boolean isFilterAttachedOnFeat = false;
		// Order matters: the navigation API reads the flags positionally as {or, and,
		// filterAttachedOnFeat}.
		boolean[] navigationOptions = new boolean[] {isWithOr, isWithAnd, isFilterAttachedOnFeat};
		
		// Navigate for IORs
		ICommonImplementLinkNavigationItf commonImplementLinkServiceNavItf = 
				CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		List<LinkRelationInformation> implementingList = 
				commonImplementLinkServiceNavItf.getImplementingFromListOfLinks(webServiceContext.getContext(), Arrays.asList(connection), 
						navigationOptions);
		List<LinkRelationInformation> implementedList =
				commonImplementLinkServiceNavItf.getImplementedFromListOfLinks(webServiceContext.getContext(), Arrays.asList(connection), 
						navigationOptions);
		
		// Prepare return objects
		LinkRelationInformation implementingLinkRelationList = implementingList.get(0);
		LinkRelationInformation implementedLinkRelationList = implementedList.get(0);
		List<List<INavBusObject>> implementingObjectsList = implementingLinkRelationList.getPointedObjects();
		List<List<INavBusObject>> implementedObjectsList = implementedLinkRelationList.getPointedObjects();
		List<INavBusObject> implementingObjectList = implementingObjectsList.get(0);
		List<INavBusObject> implementedObjectList = implementedObjectsList.get(0);

		if (resultReport != null && resultReport.containsKey("connections")) {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> connectionsArray = (ArrayList<Map<String, Object>>) resultReport.get("connections");

			Map<String, Object> newImplementLink = new HashMap<String, Object>();
			newImplementLink.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			newImplementLink.put("from.PID", NavBusUtil.getPIDsFromListOfNavBus(implementingObjectList));
			newImplementLink.put("to.PID", NavBusUtil.getPIDsFromListOfNavBus(implementedObjectList));
			
			newImplementLink.putAll(AttributesUtilLWC.
					getAttributesByINavBus(webServiceContext, connection, null));

			// The last object of the path is the leaf whose attributes are reported with the
			// "from" prefix; the same applies to "to" below.
			INavBus from = implementingObjectList.get(implementingObjectList.size() - 1);
			newImplementLink.putAll(AttributesUtilLWC.
					getAttributesByINavBus(webServiceContext, from, "from"));

			INavBus to = implementedObjectList.get(implementedObjectList.size() - 1);
			newImplementLink.putAll(AttributesUtilLWC.
					getAttributesByINavBus(webServiceContext, to, "to"));
			
			newImplementLink.put("usagePoint", usagePointsPids);

			connectionsArray.add(newImplementLink);
		} else {
			logDebug(webServiceContext.getLogContext(), "Result report provided to assignImplementLinkToUsagePointsInternal doesn't contain connections list");
		}
	}

	/**
	 * Removes the assignment of an implement link from a usage point and reports
	 * isAssignmentRemoved.
	 */
	public static Response unassignImplementLinkFromUsagePoints(WebServiceContext webServiceContext,
			String implLinkId, String usagePointPid) {
		webServiceContext.getLogContext().println("Entering unassignImplementLinkFromUsagePoints (LWC) ..."); 
		
		if (implLinkId == null 
				|| implLinkId.isEmpty()
				|| usagePointPid == null
				|| usagePointPid.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Input for unassignImplementLinkFromUsagePoints API is invalid");
		Response returnedResponse = null;
		
		try {
			// Unassign IL from UP
			Map<String, Object> resultReport = createResultReport();
			boolean isAssignmentRemoved = unassignImplementLinkFromUsagePointsInternal(webServiceContext, 
					implLinkId, usagePointPid);
			
			resultReport.put("isAssignmentRemoved", isAssignmentRemoved);
			AuthenticateUtilLWC.commitContext(webServiceContext);
			
			returnedResponse = Response.ok().
				entity(JsonUtil.convertToJsonString(resultReport)).
				build();
		} catch (WebApplicationException wax) {
			webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(wax));
			returnedResponse = wax.getResponse();
		} catch (Exception e) {
			returnedResponse = ExceptionUtil.printException(e, webServiceContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		
		return returnedResponse;
	}
	
	/**
	 * Unassigns every usage point found for the object resolved from usagePointPid; returns true
	 * only when no exception was raised, so false is never returned.
	 */
	public static boolean unassignImplementLinkFromUsagePointsInternal(WebServiceContext webServiceContext,
			String implLinkId, String usagePointPid) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering unassignImplementLinkFromUsagePointsInternal ..."); 
		
		// Same "<prefix>|<implementingPID>|<implementedPID>" split as in
		// deleteUsagePointInternalBulk; both places must change together if the id format changes.
		String implLinkPIDs = implLinkId.substring(implLinkId.indexOf('|') + 1);
		String implementingPID = implLinkPIDs.substring(0, implLinkPIDs.indexOf('|'));
		String implementedPID = implLinkPIDs.substring(implLinkPIDs.indexOf('|') + 1);
		
		INavBusObject scopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(
				webServiceContext, implementingPID, implementedPID);
		// The object navigated for usage points is resolved from usagePointPid, not from
		// implLinkId; implLinkId only supplies the scope.
		INavBusObject connection = NavBusUtil.getNavBusObjectFromPID(webServiceContext, usagePointPid);
		
		if (connection == null
				|| scopeConnection == null)
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "NavBus link value for unassignImplementLinkFromUsagePointsInternal API is invalid");
		
		// Get UP links
		List<List<UsagePointLinkInfo>> listOfIORs = 
			ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().
			getUsagePointsFromImplementLinks(webServiceContext.getContext(), Arrays.asList(connection));
		
		if (listOfIORs == null
				|| listOfIORs.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Getting Usage Points from Implement Link getUsagePointsFromImplementLinks API is invalid");
		
		List<UsagePointLinkInfo> pointedObjects = listOfIORs.get(0);
		
		for (UsagePointLinkInfo pointedObject : pointedObjects) {
			List<INavBusObject> navBusObjectList = pointedObject.getPointedObjects();
			List<INavBusConnection> listOfUsagePointToUnassign = 
					NavBusUtil.getListOfNavBusConnectionsFromPIDs(
							webServiceContext, NavBusUtil.getPIDsFromListOfNavBus(navBusObjectList));

			// No commit inside the API; the wrapping unassignImplementLinkFromUsagePoints commits
			// once after all unassignments.
			boolean isCommitForUnassignAPIs = false;
			
			List<UsagePointSymbolicLinkImpactDiagnosis> listOfUnassignUP = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf().
				unassignManyImplementLinksFromUsagePoint(webServiceContext.getContext(), scopeConnection,
						listOfUsagePointToUnassign, Arrays.asList(connection), isCommitForUnassignAPIs);
			
			UsagePointSymbolicLinkImpactDiagnosis unassignUP = listOfUnassignUP.get(0);
			
			if (!unassignUP.getImpactStatusValue().equals(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.unassigned)) 
				ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Cannot unassigne usage point to implement link");
		}
		return true;
	}
	/**
	 * check the linkOutputAndErrorInfo status, errStatus should be succeeded AND info should not be null
	 * throws LWC specific exceptions unless called from the public REST service.
	 * @param context
	 * @param info
	 * @param check_connection	also require a returned connection
	 * @throws WebApplicationException
	 */
	private static void checkLinkOutputAndErrorInfoForLinkCreation( WebServiceContext context, LinkOutputAndErrorInfo info,
			boolean check_connection) throws WebApplicationException, Exception
	{
      // Precondition: context must carry a log context. A null info is reported as a 500 before
      // any status is read.
      LogContext logContext = context.getLogContext();
      if (info == null)
      {
    	  ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be created, no information returned");
          // Reached only if ThrowWebApplicationException returns without throwing. This return
          // keeps the status reads below from running on a null info.
          return;
      }
      
      String message = null;
      // Any status other than succeeded fails the check. An extra status such as
      // ILAlreadyExistingSolved still needs its own branch below to get its own error key.
      if (!info.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
      {
          message = "The new link cannot be created, errStatus returned: " + info.getStatusValue().name().toString();
      }
      else if (check_connection)
      {
          // With check_connection set, a succeeded status without a connection still counts as a
          // failure.
          if(info.getConnection()==null)
          {
              message = "The new link cannot be created, no connection returned";
          }
      }
      
	  if (message != null)
      {
		  logContext.println("The link creation failed");
   	      context.getLogContext().println(message);
		  // The branch depends on whether the "publicRESTservice" custom data is absent. When
		  // absent, LWC error keys are thrown; when present, generic messages are thrown.
		  if( (String) context.getCustomData("publicRESTservice") == null)
		  {
   	          //LWC specific
			  if(info.getStatusValue() == LinkOutputAndErrorInfo.status.ILAlreadyExistingSolved)
 			  {
				  // Both the solved and the broken already-existing statuses map to the same
				  // "LinkAlreadyExists" key, so the client cannot tell them apart.
				  ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
 			  }
 			  else if (info.getStatusValue() == LinkOutputAndErrorInfo.status.ILAlreadyExistingBroken)
 			  {
 				  ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
 			  }
   	          else if (info.getStatusValue() == LinkOutputAndErrorInfo.status.multiExistingScopes)
   	          {
   		          ExceptionUtil.ThrowWebApplicationException(context, "ImplLinkUnderMultipleScopes");
   	          }
		      else
		      {
				  ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be created, status is " + info.getStatusValue());
		      }
		  }
		  else
		  {
			  //RP specific
			  if (info.getStatusValue().equals(LinkOutputAndErrorInfo.status.patternNOTAuthorized))
              {
					// Report why the pattern is not authorized: the parents differ, or the sequencing mode is not Advanced
					
					List<INavBus> implementedList = info.getImplementedInstancePath(); 
					// The two instance paths are read here only to name the parents. Every element
					// is cast to INavBusConnection, so a path element that is not a connection
					// fails with ClassCastException.
					List<INavBus> implementingList = info.getImplementingInstance();
					List<INavBusConnection> implementedConnectionList = new ArrayList<INavBusConnection>();
					List<INavBusConnection> implementingConnectionList = new ArrayList<INavBusConnection>();
					for (INavBus nav : implementedList)
					{
					   implementedConnectionList.add((INavBusConnection) nav);
					}
					
					for (INavBus nav : implementingList)
					{
						implementingConnectionList.add((INavBusConnection) nav);
					}
					          
			        // Only the first element of each path is used, as the connection whose "from"
			        // end is the parent. An empty path throws IndexOutOfBoundsException here
			        // instead of producing the 401 below.
			        INavBusObject implementingParent = implementingConnectionList.get(0).getFrom();
			        INavBusObject implementedParent = implementedConnectionList.get(0).getFrom();
			        
			        String implementingPidValue = NavBusUtil.getPIDFromNavBus(implementingParent);
			        String implementedPidValue = NavBusUtil.getPIDFromNavBus(implementedParent);
			        
			        String errorMessage = "";
			        // Equal parent PIDs are taken to mean the cause is the sequencing mode. No
			        // other cause is considered.
			        if(!implementedPidValue.equals(implementingPidValue)) {
			        	errorMessage = "Parent of constraining: "+implementedPidValue+" is not equal to parent of constrained: "+implementingPidValue;
			        }
			        else {
			        	errorMessage = "Sequencing mode should be set to Advanced";
			        }
			        
			        
			        // This sends a 401 whose body is hand-built JSON, for example
			        // {"failed":"patternNOTAuthorized Sequencing mode should be set to Advanced"}.
			        // The message is not escaped, so a PID containing a quote produces invalid
			        // JSON.
			        jakarta.ws.rs.core.Response response = jakarta.ws.rs.core.Response.status(401).entity("{\"failed\":\""+ info.getStatusValue().name().toString() + " " + errorMessage +"\"}").build();
			        throw new WebApplicationException(response);
             }
             else 
			 {
				ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be created");
			 }
      	  }  
      }
      else
      {
          logContext.println("The link creation successeeded");
      }
      // Logged on the success path, and on the failure path only if the throw helpers return.
      logContext.println(" >>Leaving checkLinkOutputAndErrorInfoForLinkCreation");
	}

	/**
	 * check the linkOutputAndErrorInfo status, error status should be succeeded
	 * @param context
	 * @param info
	 * @throws WebApplicationException
	 */
	private static void checkLinkOutputAndErrorInfoForLinkDeletion(WebServiceContext context, LinkOutputAndErrorInfo info) throws WebApplicationException 
	{
	  	// Any non-succeeded status becomes a generic 500. The status value is not included in the
	  	// message.
	  	if(info.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded)
	  	{
			ExceptionUtil.ThrowWebApplicationException(context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "The link cannot be deleted");
	  	}
	}

	/**
      * check the linkOutputAndErrorInfo status, status should be succeeded
      * @param context
      * @param pid
      * @param info
      * @return true if the implement link was deleted
      */
     private static boolean checkLinkOutputAndErrorInfoForImplLinkDeletion(WebServiceContext context, String pid, LinkOutputAndErrorInfo info) 
     {
         // Returns true only on succeeded. noIL is logged and returns false, so a missing link
         // does not fail a bulk deletion.
         boolean bDeleted = false;
         if (info.getStatusValue() == LinkOutputAndErrorInfo.status.noIL)
         {
        	 context.getLogContext().println("Implement link doesn't exist on " + pid + " to delete!");
         }
         else if (info.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded)
         {
             // Every other status throws a 500 whose message names the PID and the status.
             ExceptionUtil.ThrowWebApplicationException(
            		 context, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                     "Implement link on " + pid + " cannot be deleted, errStatus returned: " + info.getStatusValue().name().toString()); 
         }
         else
         {
        	 context.getLogContext().println("Implement link on " + pid + " is deleted");
             bDeleted = true;
         }
         return bDeleted;
    }

	
	
	  /**
	 * 1. Delete the link between a manufacturing process pid and its resulting product
	 * 2. Compute data materialization consequence deletion
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteProcessResultingProductInternal( WebServiceContext context,
													                 String pid,
													                 Map<String, Object> resultReport,
		                                                             List<String> ressourcesImpactOnDMCons,
    	                                                             List<String> failedIs) throws Exception
	{      
      // Removes the resulting-product data-materialization connection of pid. On success it
      // appends the removed IDs to both ressourcesImpactOnDMCons and
      // resultReport["deletedConnections"].
      LogContext logContext = context.getLogContext();

      IMBOMDataMaterializationCnxAuthItf dmConn_AuthItf = MBOMDataMaterializationCnxProvider.getMBOMDataMaterializationCnxAuthItf();
     
      //Extract list of deleted connections to update present result report or create new one
	  List<String> mydeletedConnections=new ArrayList<String>();
	  // The "deletedConnections" list is reused when it already exists, so IDs build up across
	  // several calls sharing one report. Otherwise an empty list is added to the report.
	  if (resultReport.containsKey("deletedConnections")) {
	       mydeletedConnections = (List<String>)resultReport.get("deletedConnections");
	  } else { 
	       resultReport.put("deletedConnections", mydeletedConnections);
	  }
	  
      
      // The lookup takes a one-element source list, so the result is read below at [0][0].
      INavBusObject bo = NavBusUtil.getNavBusObjectFromPID(context, pid);
      
      
      // Get DataMaterializationCnx from sourceObject
      List<INavBusObject>  sourceObjects = new ArrayList<INavBusObject>();
      sourceObjects.add(bo);
      // Assumes at least one connection is returned for the first source. If there is none, get(0)
      // throws before any status is checked.
      List<List<INavBusObject>> dmConns = MBOMDataMaterializationCnxProvider.getMBOMDataMaterializationCnxNavItf().getDataMaterializationCnxfromSourceRef(context.getContext(), sourceObjects);
      
      
      // Remove DataMaterializationCnx
      INavBusObject dmCnx = dmConns.get(0).get(0);
      
      LinkOutputAndErrorInfo  errInfo = dmConn_AuthItf.removeDataMaterializationCnx(context.getContext(), dmCnx);
      
      // The "ResultingProduct|" prefix followed by the connection PID is the ID reported as
      // deleted.
      String pidOfDMCnx = "ResultingProduct|" + NavBusUtil.getPIDFromNavBus(dmCnx);

      if (errInfo.getStatusValue() == LinkOutputAndErrorInfo.status.succeeded)
      {
             logContext.println ("Scope link deletion of mfgItem " + pid + " succeeded");
             ressourcesImpactOnDMCons.add(pidOfDMCnx);
             
    	     // The whole caller-supplied list is logged and appended, including any entries the
    	     // caller added before this call.
    	     logListOfILs (context, "\nSuccessfully deleted below implement links of the scope link of Ref: " + pid, ressourcesImpactOnDMCons);
    	     mydeletedConnections.addAll(ressourcesImpactOnDMCons);
    	     
    	     // EIN cleanup on the product runs only after a successful removal.
    	     deleteEINFromProduct(context, pid, bo, resultReport);
             
      }
      else if (errInfo.getStatusValue() == LinkOutputAndErrorInfo.status.noExistingScope)
      {
            // A missing resulting-product link is only logged, and the method returns normally.
            logContext.println ("No Resulting Product link exist on mfgItem " + pid + " to delete!");
      }
      else
      {
           // Check if LinkOutputAndErrorInfo returns a valid "messageFromBL"
           // If so, extract and provide it to client

           if(errInfo != null && errInfo.getStatusValue() == LinkOutputAndErrorInfo.status.notAuthorizedByBL)
           {
		      String strBLMsg = errInfo.getMessageFromBL();
        
  	          logContext.println ("Resulting Product link deletion of mfgItem " + pid + " failed due to Resulting Product link deletion check BL");
  	          logContext.println ("BL error message: " + strBLMsg);
        
  	          // A business-logic rejection passes the BL message on to the client. Any other
  	          // failure uses the "RPLinkDeletionFailed" key.
  	          ExceptionUtil.ThrowWebApplicationExceptionFromBL(context, strBLMsg) ;
      
           }
           else
           {
    	          logContext.println ("Resulting Product link deletion of mfgItem " + pid + " failed with error status: " + errInfo.getStatusValue());
    	          ExceptionUtil.ThrowWebApplicationException(context, "RPLinkDeletionFailed");
           }
      }
     
	}


	
	/**
	 * 1. Delete the link between a manufacturing process pid and its scoped product
	 * 2. Compute update and creates actions
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteProcessProductScopeInternal(WebServiceContext context, String pid, Map<String, Object> resultReport)
                                                               throws Exception
	{
	    // Deletes the full scope (ProductImplementLink) of a process.
	    context.getLogContext().println("Entering RelationAuthUtilLWC.deleteProcessProductScopeInternal for process PID: " + pid);
	    deleteLinkNExtractResultReport(context, pid, RelationAuthBLUtil.Link.ProductImplementLink, resultReport);
	}

	
	
	/**
	 * 1. Delete the link between a manufacturing process pid and its scoped partial product
	 * 2. Compute update and creates actions
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteProcessProductPartialScopeInternal(WebServiceContext context, String pid, Map<String, Object> resultReport)
                                                               throws Exception
	{
	    // Deletes the partial scope (PartialProductImplementLink) of a process.
	    context.getLogContext().println("Entering RelationAuthUtilLWC.deleteProcessProductPartialScopeInternal for process PID: " + pid);
	    deleteLinkNExtractResultReport(context, pid, RelationAuthBLUtil.Link.PartialProductImplementLink, resultReport);
	}
	

	/**
	 * 1. Delete the link between a manufacturing process pid and either its scoped partial product or its implemented product
	 * 2. Compute update and creates actions
	 * @param context					JAVA context
	 * @param pid						Object.PID
	 * @param link						Link type
	 * @param resultReport				Map to update
	 * @throws WebApplicationException
	 */
	public static void deleteLinkNExtractResultReport(WebServiceContext context, String pid, RelationAuthBLUtil.Link link,
	                                                                                        Map<String, Object> resultReport) throws Exception
	{
	
                                                                                
	   LogContext logContext = context.getLogContext();
	   logContext.println("Entering RelationAuthUtilLWC.deleteLinkNExtractResultReport");
		  
	   // Implement-link occurrence IDs sorted by their impact status. deleted entries go to
	   // ressourcesImpactOnDMCons, all others to failedIs. Only the deleted ones are added to the
	   // report.
	   List<String> ressourcesImpactOnDMCons = new ArrayList<String>();
	   List<String> failedIs = new ArrayList<String>();
		  
	   String strLabel = null;
       ScopeLinkOutputInfo outInfo = null;

       //Extract list of deleted connections to update present result report or create new one
	   List<String> mydeletedConnections=new ArrayList<String>();
	   if (resultReport.containsKey("deletedConnections")) {
		   mydeletedConnections = (List<String>)resultReport.get("deletedConnections");
	   } else { 
		   resultReport.put("deletedConnections", mydeletedConnections);
	   }
	        
	        
       // The product PID must be read before the link is deleted. Once the scope is gone, the
       // product can no longer be found from the process.
       INavBusObject processObj = NavBusUtil.getNavBusObjectFromPID(context, pid);
       
       // Extract PID of associated product from process PID
       String strProductPIDGivenProcess = getProductPIDGivenProcess(context, processObj, link);
	        
       
       // Get IMBOMAuthoringServices
       IMBOMAuthoringServices authItf_MBOM = MBOMServicesProvider.getAuthoringServices();
       
       // Remove either partial scope or scope as per the input param link
       if (link.equals(RelationAuthBLUtil.Link.PartialProductImplementLink))
       {
          // Only PartialProductImplementLink and ProductImplementLink are handled. For any other
          // link, outInfo stays null and the status read below throws NullPointerException.
          outInfo = authItf_MBOM.deletePartialScopeLink(context.getContext(), processObj);
          strLabel = "Partial Scope";
       }
       else if (link.equals(RelationAuthBLUtil.Link.ProductImplementLink))
       {
          outInfo = authItf_MBOM.deleteScopeLink(context.getContext(), processObj);
          strLabel = "Scope";
       }       
       
       // noExistingScope is not an error. It is logged and nothing is added to the report.
       if (outInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.noExistingScope) {
            logContext.println ("No " + strLabel + " link exist on mfgItem " + pid + " to delete!");
        } else if (outInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {
            logContext.println (strLabel + " link deletion of mfgItem " + pid + " succeeded");
            
            //Compute update actions (on link creation/deletion)
            if (RelationAuthBLUtil.hasOpening(context, link, RelationAuthBLUtil.LinkEvent.Delete))
            {
                // Process-level update actions run only when an opening exists for this link and
                // delete event. In that case strProductPIDGivenProcess was also computed, and it
                // may still be null if no product was found.
                RelationAuthBLUtil util = new RelationAuthBLUtil(context, link, RelationAuthBLUtil.LinkEvent.Delete,
                                                                 strProductPIDGivenProcess, 
                                                                 null,
                                                                 pid,  // ProcessObj
                                                                 null);
                // Go to update action computation
                executeUpdateActions(context, util.computeUpdateActions(), resultReport);
            }

            // EIN cleanup runs after the update actions and before the per-occurrence impacts are
            // processed.
            deleteEINFromProduct(context, pid, processObj, resultReport);
            
            List<LinkImpactDiagnosis> impactList=outInfo.getImpactDiagnosisList();  
            for (int ii=0; ii < impactList.size();ii++){
                LinkImpactDiagnosis curImpactDiagnostic=impactList.get(ii);
                LinkImpactDiagnosis.impactStatus status=curImpactDiagnostic.getImpactStatusValue();

                List<INavBus> implementingInstancePathObj=curImpactDiagnostic.getImplementingInstancePath();
                // Only the first element of the implementing path is used. It serves both as part
                // of the occurrence ID and as the process-side parent connection.
                String implementingInstancePath = NavBusUtil.getPIDFromNavBus(implementingInstancePathObj.get(0));
                List<INavBus> implementedInstancePathObj=curImpactDiagnostic.getImplementedInstancePath();
                // A null path element leaves a null slot in the array, which is serialized as a
                // JSON null in the ID.
                String[] implementedInstancesPids = new String[implementedInstancePathObj.size()];
                for(int c=0; c < implementedInstancePathObj.size();c++){
                	if(implementedInstancePathObj.get(c)!=null){
                		implementedInstancesPids[c] = NavBusUtil.getPIDFromNavBus(implementedInstancePathObj.get(c));
                	}
                }
                // Example occurrence ID: with implementing PID A and implemented path [B, C], the
                // ID is ProductImplementLinkOcc|A|["B","C"].
                String pidOfIO = "ProductImplementLinkOcc|" + implementingInstancePath + "|" + JsonUtil.convertToJsonString(Arrays.asList(implementedInstancesPids));
           
                if (status==LinkImpactDiagnosis.impactStatus.deleted) {
                    ressourcesImpactOnDMCons.add(pidOfIO);
                    if(RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete)) {
                        // Compute update actions (on IO link creation/deletion)
                        String mfgItemParentPID = implementingInstancePath;
                        INavBusConnection mfgItemParentConn = NavBusUtil.getNavBusConnectionFromPID(context, mfgItemParentPID);
                        INavBusObject mfgItemParentObj = mfgItemParentConn.getTo();
                        String mfgItemParentTargetPID = NavBusUtil.getPIDFromNavBus(mfgItemParentObj);
                            
                        // The last element of the implemented path is taken as the product-side
                        // parent connection. An empty path throws here.
                        String prodParentPID = implementedInstancesPids[implementedInstancesPids.length - 1];
                        INavBusConnection prodParentConn = NavBusUtil.getNavBusConnectionFromPID(context, prodParentPID);
                        INavBusObject prodParentObj = prodParentConn.getTo();
                        String prodParentTargetPID = NavBusUtil.getPIDFromNavBus(prodParentObj);
                            
                        RelationAuthBLUtil util = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete,
                                prodParentTargetPID, prodParentPID, mfgItemParentTargetPID, mfgItemParentPID);
                            
                        // Go to update action computation
                        executeUpdateActions(context, util.computeUpdateActions(), resultReport);
                    }          
                }
                else {
                    failedIs.add(pidOfIO);
                }
            }
            // The deleted occurrences are logged and reported. The failed ones are only logged and
            // do not make the call fail.
            logListOfILs (context, "\nSuccessfully deleted below implement links of the " + strLabel + " link of Ref: " + pid, ressourcesImpactOnDMCons);
            mydeletedConnections.addAll(ressourcesImpactOnDMCons);
	        logListOfILs (context, "\nFailed to delete below implement links of the " + strLabel + " link of Ref: " + pid, failedIs);
        } else {
               // Check if ScopeLinkOutputInfo returns a valid "messageFromBL"
               // If so, extract and provide it to client
               if(outInfo != null &&
                   outInfo.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.notAuthorizedByBL) {
                       // A business-logic rejection throws with the BL message. Any other status
                       // throws "ScopeLinkDeletionFailed".
                       String strBLMsg = outInfo.getMessageFromBL();
    	               logContext.println (strLabel + " link deletion of mfgItem " + pid + " failed due to Scope link deletion check BL");
    	               logContext.println ("BL error message: " + strBLMsg);
    	               ExceptionUtil.ThrowWebApplicationExceptionFromBL(context, strBLMsg) ;
               }
               else {
    	               logContext.println (strLabel + " link deletion of mfgItem " + pid + " failed with error status: " + outInfo.getErrorStatusValue());
    	               ExceptionUtil.ThrowWebApplicationException(context, "ScopeLinkDeletionFailed");
               }
        }
	}
	
	
	/**
	 * Returns the PID of the first product pointed to by the process's scope or partial scope.
	 * Returns null when no opening exists, the link type is not handled, or nothing was returned.
	 */
	private static String getProductPIDGivenProcess(WebServiceContext context, INavBusObject processObj,
	                                                                RelationAuthBLUtil.Link link) throws Exception
	{
	   LogContext logContext = context.getLogContext();
       logContext.println("Entering RelationAuthUtilLWC.getProductPIDGivenProcess");
    

       
       String strProductPID = null;
       
       // The product PID is only needed for the update actions, which are computed only when an opening exists
       if (RelationAuthBLUtil.hasOpening(context, link, RelationAuthBLUtil.LinkEvent.Delete))
       {
          // Get IMBOMNavigationServices
           
          IMBOMNavigationServices navigationServices = MBOMServicesProvider.getNavigationServices();
          // A one-element list, so only index 0 of each result list is read.
          List<INavBusObject> mfgInstances = Collections.singletonList(processObj);
          
          // This flag array is passed unchanged to the navigation service. Its meaning is defined
          // by that service.
          boolean bLinkStatus[] = {true, false, false};
    
          LinkRelationInformation linkRelationInformation = null;
          if (link.equals(RelationAuthBLUtil.Link.PartialProductImplementLink))
          {
                linkRelationInformation =
                           navigationServices.getPartialScopedReferencesFromList(context.getContext(), mfgInstances, bLinkStatus).get(0);
          }
          else if (link.equals(RelationAuthBLUtil.Link.ProductImplementLink))
          {
               linkRelationInformation =
                           navigationServices.getScopedReferencesFromList(context.getContext(), mfgInstances, bLinkStatus).get(0);
          }
           
          if (linkRelationInformation != null)
          {
              // Assumes at least one pointed object exists. An empty list throws
              // IndexOutOfBoundsException.
              List<INavBusObject> lstProducts= linkRelationInformation.<INavBusObject>getPointedObjects().get(0);
              INavBusObject product = lstProducts.get(0);    
              strProductPID = NavBusUtil.getPIDFromNavBus(product);
          }
       }
       
       
       if (strProductPID != null)
       {
           // The log text names deleteLinkNExtractResultReport, the only caller shown.
           logContext.println ("RelationAuthUtilLWC.deleteLinkNExtractResultReport for product PID: " + strProductPID);
       }
       else
       {
           logContext.println ("RelationAuthUtilLWC.deleteLinkNExtractResultReport NO product PID found");
       }

       return strProductPID;
	}
	
	
	/**
	 * 1. Bulk deletion of implement links
	 * 2. Potential update actions
	 * @param context					JAVA context
	 * @param constrainedPidList		Objects.PID (PPR)
	 * @param constrainingPidListList	Objects.PID (Occurrence)
	 * @param resultReport				Map to update
	 * @throws Exception
	 */
	public static void deleteProcessProductImplementLinksBulkInternal(WebServiceContext context,
														            	   List<String> constrainedPidList,
														            	   List<List<String>> constrainingPidListList,
														            	   Map<String, Object> resultReport)
										                                   throws Exception
	{
	    // When there is no report, or the report has no "deletedConnections" list, deletions are
	    // not recorded, but update actions still run.
	    List<String> mydeletedConnections=null;
		if (resultReport!=null) {
			if (resultReport.containsKey("deletedConnections")) {
				mydeletedConnections = (List<String>)resultReport.get("deletedConnections");
			}
		}
		// The three lists are matched by index. lstOut[i] is assumed to belong to
		// constrainedPidList[i] and constrainingPidListList[i], so all three must have the same
		// length and order.
		List<INavBusConnection> lstImplLks = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, constrainedPidList);

        IMBOMAuthoringServices authItf_MBOM = MBOMServicesProvider.getAuthoringServices();
		List<LinkOutputAndErrorInfo> lstOut = authItf_MBOM.deleteImplementLinks(context.getContext(), lstImplLks);
		
		for (int ii = 0; ii < lstOut.size(); ii++)
		{
		   String currPid = constrainedPidList.get(ii);
		   List<String> currConstrainingPidList = constrainingPidListList.get(ii);

		   LinkOutputAndErrorInfo outInfo = lstOut.get(ii);
		   // A status other than noIL or succeeded throws, which stops the loop partway through.
		   // Earlier items stay deleted.
		   boolean bDeleted = checkLinkOutputAndErrorInfoForImplLinkDeletion(context, currPid, outInfo);
		   
		   if (bDeleted && mydeletedConnections!=null)
		   {
			    // Builds the same ID format as deleteLinkNExtractResultReport, using the caller's
			    // constraining PIDs, for example ProductImplementLinkOcc|P|["O1","O2"].
			    String occLinkId = "ProductImplementLinkOcc|" + currPid + "|" + JsonUtil.convertToJsonString(Arrays.asList(currConstrainingPidList.toArray()));
			    mydeletedConnections.add(occLinkId);
	       }
		   
		   //Compute update actions (on IO link creation/deletion)
           if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete))
           {
               // Update actions run even when the link was not deleted (noIL). They are skipped
               // only when the lengths below differ.
               List<INavBus> lstImplementedInstance = outInfo.getImplementedInstancePath(); 
               
               int nImplementedInstanceSize = lstImplementedInstance.size();
               String[] implementedInstancesPids = new String[nImplementedInstanceSize];
               for(int c = 0; c < nImplementedInstanceSize ;c++)
               {
                   if(lstImplementedInstance.get(c) != null)
                   {
                        implementedInstancesPids[c] = NavBusUtil.getPIDFromNavBus(lstImplementedInstance.get(c));
                   }
               }

               // Requires the returned implemented path to have as many entries as the caller's
               // constraining list. Otherwise no update action is computed for this item.
               if (currConstrainingPidList.size() == implementedInstancesPids.length)
               {
                   String mfgItemParentPID = currPid;
                   INavBusConnection mfgItemParentConn = NavBusUtil.getNavBusConnectionFromPID(context, mfgItemParentPID);
                   INavBusObject mfgItemParentObj = mfgItemParentConn.getTo();
                   String mfgItemParentTargetPID = NavBusUtil.getPIDFromNavBus(mfgItemParentObj);
                           
                   String prodParentPID = implementedInstancesPids[implementedInstancesPids.length - 1];
                   INavBusConnection prodParentConn = NavBusUtil.getNavBusConnectionFromPID(context, prodParentPID);
                   INavBusObject prodParentObj = prodParentConn.getTo();
                   String prodParentTargetPID = NavBusUtil.getPIDFromNavBus(prodParentObj);
                           
                   RelationAuthBLUtil util = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete,
                           prodParentTargetPID, prodParentPID, mfgItemParentTargetPID, mfgItemParentPID);
                           
                   // Go to update action computation
                   executeUpdateActions(context, util.computeUpdateActions(), resultReport);
               }
           }
		}
	}


	/**
	 * log the list of links
	 * @param context
	 * @param msg
	 * @param list
	 */
    private static void logListOfILs (WebServiceContext context, String msg, List<String> list)
    {
        LogContext logContext = context.getLogContext();

        // An empty list logs nothing, not even the header line. Entries are numbered starting at
        // 1.
        if (!list.isEmpty())
        {
            logContext.println (msg);
            
            for (int ii = 0; ii < list.size(); ii++) 
            {     
                logContext.println ("\t" + (ii+1) + ": " + list.get(ii));
            }
	}
	}
    
	/**
	 * REST entry point. Deletes a link, commits, and returns the JSON result report. Every error
	 * becomes the returned Response instead of being thrown.
	 */
	public static Response deleteLink(WebServiceContext context, String pid)
        {
                context.getLogContext().println("Entering deleteLink (LWC) ...");
                Response response = null;
                String result = null;

                context.getLogContext().println(">>>>> PID: " + pid);

                try
                {
                	Map<String, Object> resultReport=createResultReport(); //Result report which gathers deletions and updates
                	// The report always starts with an empty "deletedConnections" list, so the
                	// helpers above add to it instead of creating it.
                	resultReport.put("deletedConnections", new ArrayList<String>());
                	
                	deleteLinkInternal(context, pid, resultReport);
                	
                	// The commit comes only after deleteLinkInternal returns normally. If anything
                	// throws, the commit is skipped.
                	AuthenticateUtilLWC.commitContext(context);

                	result=JsonUtil.convertToJsonString(resultReport);
                    response = Response.ok(result).build();

                }
                catch (WebApplicationException e)
                {
                    context.getLogContext().println(ExceptionUtil.getStackTrace(e));
                    // A WebApplicationException already carries the status and body meant for the
                    // client, so its response is returned as it is.
                    response = e.getResponse();
                }
                catch (Exception e)
                {
                    response = ExceptionUtil.printException(e, context.getLogContext());
                }
                finally
                {
                    // The session is closed on every path, including after a commit or an
                    // exception.
                    AuthenticateUtilLWC.closeSession(context);
                }

                return response;
         }


    /**
     * Delete the Link identified by Pid.
     * 
     * @param wsContext
     *            webservice context.
     * 
     * @param pid
     *            the pid of the connection to delete.
     * @param linkDataReturn
     *            data returned to the caller; the PIDs of the deleted
     *            connections are gathered under "deletedConnections".
     * @return linkDataReturn
     * @throws Exception
     * @throws WebApplicationException
     */
	
	
    public static Map<String, Object> deleteLinkInternal(WebServiceContext wsContext, String pid,
            Map<String, Object> linkDataReturn)
            			throws WebApplicationException, Exception {
        
    	List<String> actuallyDeletedLinksPIDs = new ArrayList<String>();
        Context context = wsContext.getContext();

        LogContext log = wsContext.getLogContext();
        log.println("Entering RelationAuthUtilLWC.deleteLinkInternal, (pid): " + pid);

        // in case of re-entrante last deleted links
    	if(linkDataReturn.containsKey("deletedConnections")){
    		// The list already stored under "deletedConnections" is reused, so a nested call made
    		// by the business-logic update actions appends to the same list the caller will read
    		// back.
    		actuallyDeletedLinksPIDs = (List) linkDataReturn.get("deletedConnections");
    	}else {
			// The new list is stored before any deletion runs, so the entry exists even if a later
			// step throws, and every add below writes into the map's list directly.
			linkDataReturn.put("deletedConnections",  actuallyDeletedLinksPIDs);
		}

        // A PID with no '|' names a stored connection; a PID containing '|' is a built key of the
        // form type|instancePID|paths handled in the last branch.
        if (!pid.contains("|")) {
            // Standard connection;
            log.println("RelationAuthUtilLWC.deleteLinkInternal Real PID");

            INavBusObject connectionNavBusObj = null;
            // A failed lookup is only logged; a null result is taken to mean the connection has no
            // business object and is handled as an alternate relationship below.
            try {
            	connectionNavBusObj = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
            } catch (Exception e) {
                log.println("Exception cougth in deleteLinkInternal (NavBusUtil.getNavBusObjectFromPID)");

            }

            // Only the MfgProcessAlternate relationship is deleted here, and only through its
            // connection form, because no business object could be resolved for the PID.
            if (connectionNavBusObj == null) {
                // if there is no BusObject associated to the link, this link is of type
                // "MfgProcessAlternate"
                String connectionType = "MfgProcessAlternate";
                log.println(">>>>> connectionType: " + connectionType);

                INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(wsContext, pid);
                LinkOutputAndErrorInfo outputInfo = MBOMAlternateRelProvider.getAlternateRelAuthNavItf()
                        .deleteMfgProcessAlternateRelationship(context, navBusConnection);
                checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, outputInfo);
                
                // Each branch adds the PID only after the deletion output has been checked, so a
                // failing deletion never reports the link as deleted.
                actuallyDeletedLinksPIDs.add(pid);
            	

            } else {
            	
                // Standard Business Connection Object
                String connectionType = NavBusUtil.getTypeFromNavBus(connectionNavBusObj);

                log.println(">>>>> connectionType: " + connectionType);
                if (connectionType.equals("DELAsmProcessCanUseCnx")) {
                    LinkOutputAndErrorInfo outputInfo = null;
                    String systemSourcePID = null;
                    String resourcePID = null;
                    List<List<INavBusObject>> resourceList = null;

                    // The source is read before anything is deleted, because the source type
                    // decides which service deletes the link and the link is gone afterwards.
                    INavBusObject navBus = getSourceFromCapableResourceConnection(wsContext, connectionNavBusObj);

                    // The pointed resource is read now, while the link still exists; it is needed
                    // later to build the business-logic update for the deletion.
                    if (RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx,
                            RelationAuthBLUtil.LinkEvent.Delete)) {
 
                        // All three flags false asks the navigation service for references only,
                        // with no extra occurrence information.
                        boolean[] whatInformation = { false, false, false };
                        List<INavBusObject> cnxList = new ArrayList<INavBusObject>(1);
                        cnxList.add(connectionNavBusObj);
                        List<LinkRelationInformation> responseList = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf().getResourceRefORPathofInstList(context,
                                cnxList, whatInformation);
                        LinkRelationInformation linkRelationInformationObj = responseList.get(0);
                        resourceList = linkRelationInformationObj.getPointedObjects();
                        // The first pointed entry with exactly one element is taken as the system
                        // source; entries with longer paths are skipped, and the PID stays null if
                        // none matches.
                        for (List<INavBusObject> resourceList1 : resourceList) {
                            if (resourceList1 != null && resourceList1.size() == 1) {
                                systemSourcePID = NavBusUtil.getPIDFromNavBus(resourceList1.get(0));
                                break;
                            }
                        }
                        resourcePID = NavBusUtil.getPIDFromNavBus(navBus);
                    }

                    // Secondary capable resource links hanging on the deleted link, if any.
                    List<List<INavBusObject>> navBusObjectListList = null;
                    Map<String, Object> attrsValuesMap = null;
                    String instanceSourceType = null;
                    instanceSourceType = NavBusUtil.getTypeFromNavBus(navBus);

                    // The whole delete, preferred-link reassignment, business-logic update and
                    // commit run under a class-wide lock, so two requests in this JVM never
                    // interleave these steps.
                    synchronized (RelationAuthUtilLWC.class) {
                        if (TypesUtil.isProcessReferenceType(wsContext, instanceSourceType)) {
                        	outputInfo = MBOMCapableResourceProvider.getMBOMCapableResourceAuthItf()
                                    .deleteCapableResourceLink(context, connectionNavBusObj);
                        } else if (TypesUtil.isSystemReferenceType(wsContext, instanceSourceType)
                                || TypesUtil.isOperationReferenceType(wsContext, instanceSourceType)) {
                            // Secondary capable resource links are listed and the attributes read
                            // before deletion, because both the PIDs and the V_IsPreferred value
                            // are needed after the link is removed.
                            navBusObjectListList = CapableAllocatedProvider
                                    .getCapableAndAllocatedResourceNavigationItf()
                                    .getSecondaryCapableResLinkList(context,
                                            Arrays.asList(connectionNavBusObj));
                            attrsValuesMap = AttributesUtilLWC.getAttributesByINavBus(wsContext,
                                    connectionNavBusObj, null);
                            outputInfo = CapableAllocatedProvider
                                    .getCapableAndAllocatedResourceAuthItf()
                                    .deleteCapableOrAllocatedResourceLink(context, connectionNavBusObj);
                        } else {
                            log.println("Unknown source type " + instanceSourceType 
                                            + " for capable resource link");
                            // An unknown source type stops the request here, before any deletion
                            // service is called.
                            ExceptionUtil.ThrowWebApplicationException(wsContext, 500,
                                    "Unknown source type " + instanceSourceType 
                                            + " for capable resource link");
                        }
                        checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, outputInfo);
                        
                        actuallyDeletedLinksPIDs.add(pid);

                        if (navBusObjectListList != null && !navBusObjectListList.isEmpty()) {
                            List<INavBusObject> secondaryLinks = navBusObjectListList.get(0);
                            if (secondaryLinks != null && !secondaryLinks.isEmpty()) {
                                // The secondary capable resource links are reported as deleted too.
                                actuallyDeletedLinksPIDs.addAll(NavBusUtil.getPIDsFromListOfNavBus(secondaryLinks));
                                
                            }
                        }

                        // When the opening check is off, the resource PID was not read above and
                        // is filled in here from the same source object.
                        if (resourcePID == null) {
                            resourcePID = NavBusUtil.getPIDFromNavBus(navBus);
                        }

                        INavBusObject primaryResourceNavBus = NavBusUtil
                                .getNavBusObjectFromPID(wsContext, resourcePID);
                        
                        // Preferred-link reassignment applies only when the source is an operation
                        // or system reference, matching the branch that captured the attributes.
                        if (TypesUtil.isOperationReferenceType(wsContext, primaryResourceNavBus) ||
                                TypesUtil.isSystemReferenceType(wsContext, primaryResourceNavBus)) {
                            String isPreferred = null;
                            if (attrsValuesMap != null)
                                isPreferred = (String) ((Map) attrsValuesMap.get("attributesValue"))
                                        .get("DELAsmProcessCanUseCnx.V_IsPreferred");

                            // attrsValuesMap is only filled for system or operation sources, so
                            // for a process source isPreferred stays null and no reassignment
                            // happens.
                            if (isPreferred != null && isPreferred.equals("TRUE")) {
                                // The deleted link was the preferred one: the first remaining
                                // capable resource link becomes the preferred one.
                                List<INavBusObject> secondaryCandidateRscLinkNavBusObjectList = RelationNavUtilLWC
                                        .getCapableRscLinkNavBusObjectForSystemOrOperation(wsContext,
                                                primaryResourceNavBus);
                                log.println("Primary Capable Rsc Link Count:"
                                        + secondaryCandidateRscLinkNavBusObjectList.size());
                                // When no capable resource link remains, no link is made preferred
                                // and "preferred" is not added to the returned data.
                                if (!secondaryCandidateRscLinkNavBusObjectList.isEmpty()) {
                                    CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf()
                                            .setPreferredForProcessCanUseCnx(wsContext.getContext(),
                                                    secondaryCandidateRscLinkNavBusObjectList.get(0));
                                    // The PID of the newly preferred link is returned under
                                    // "preferred" so the caller can refresh that link.
                                    linkDataReturn.put("preferred", 
                                           NavBusUtil.getPIDFromNavBus(
                                     secondaryCandidateRscLinkNavBusObjectList.get(0)));
                                }
                            }
                        }


                        if (RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx,
                                RelationAuthBLUtil.LinkEvent.Delete)) {
                            // Both PIDs are needed to compute the update actions; if either could
                            // not be read while the link existed, the request fails with 500 even
                            // though the link has already been deleted.
                            if (resourcePID != null && systemSourcePID != null) {
                                RelationAuthBLUtil util = new RelationAuthBLUtil(wsContext,
                                        RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx,
                                        RelationAuthBLUtil.LinkEvent.Delete, systemSourcePID, null,
                                        resourcePID, null);
                                Map<String, Object> updateList = util.computeUpdateActions();
                                executeUpdateActions(wsContext, updateList, linkDataReturn);
                            } else {
                                log.println(
                                        "Unable to retrieve resource for capable resource link");
                                ExceptionUtil.ThrowWebApplicationException(wsContext, 500,
                                        "Unable to retrieve resource for capable resource link");
                            }
                        }

                        // The transaction is committed inside the lock, so the deletion and the
                        // business-logic updates become visible together.
                        AuthenticateUtil.commitContext(wsContext);
                    }
                    // After the commit, a new transaction is started if none is active, so later
                    // work in this request still runs inside a transaction.
                    if (!wsContext.getContext().isTransactionActive())
                        wsContext.getContext().start(true);
                } else if (connectionType.equals("SecondaryCandidateResourceLink")) {

                    LinkOutputAndErrorInfo navBusObjectList = CapableAllocatedProvider
                            .getCapableAndAllocatedResourceAuthItf()
                            .deleteCapableOrAllocatedResourceLink(context, connectionNavBusObj);

                    checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, navBusObjectList);
                    
                    actuallyDeletedLinksPIDs.add(pid);
                    
                }  else if (connectionType.equals("HistorizationLinkRefRef")) {
                    IMBOMHistorizationLinkNavItf mbomHistorizationNav = MBOMHistorizationLinkProvider
                            .getMBOMHistorizationLinknavItf();
                    // Only the first information flag is set for the historization source and
                    // target queries.
                    boolean[] whatInformation = { true, false, false };

                    List<INavBusObject> listOfConnection = Arrays.asList(connectionNavBusObj);
                    List<LinkRelationInformation> listOfSourcesrelationInformation = mbomHistorizationNav
                            .getSourceReferencesFromListOfHistorizationLinks(context, listOfConnection,
                                    whatInformation);
                    List<LinkRelationInformation> listOfTargetsrelationInformation = mbomHistorizationNav
                            .getTargetReferencesFromListOfHistorizationLinks(context, listOfConnection,
                                    whatInformation);

                    String sourceType = null;

                    List listOfSources = NavBusUtil
                            .getLinkedObjects(listOfSourcesrelationInformation);
                    // The historization link is expected to join exactly one source and one
                    // target; only the first of each is used.
                    INavBusObject source = (INavBusObject) listOfSources.get(0);

                    List listOfTargets = NavBusUtil.getLinkedObjects(listOfTargetsrelationInformation);
                    INavBusObject target = (INavBusObject) listOfTargets.get(0);

                    sourceType = NavBusUtil.getTypeFromNavBus(source);
                    // The source type picks the service: process references use the MBOM
                    // historization service, system or operation references use the process
                    // historization service, and anything else is handled as a generic/asset
                    // resource association.
                    if (TypesUtil.isProcessReferenceType(wsContext, sourceType)) {
                        IMBOMHistorizationLinkAuthItf auth = MBOMHistorizationLinkProvider
                                .getMBOMHistorizationLinkAuthItf();
                        log.println(
                                "RelationAuthUtilLWC.deleteLinkInternal =>"
                                        + " IMBOMHistorizationLinkAuthItf.deleteHistorizationLink MBOM");
                        ScopeLinkOutputInfo result = auth.deleteHistorizationLink(context, source, target);
                        if (result == null || result
                                .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                            ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                                    "The historization link cannot be deleted");
                        }
                    } else if (TypesUtil.isSystemReferenceType(wsContext, sourceType)
                            || TypesUtil.isOperationReferenceType(wsContext, sourceType)) {
                        log.println("RelationAuthUtilLWC.deleteLinkInternal" +
                                " => IMBOMHistorizationLinkAuthItf.deleteHistorizationLink " +
                                "ROUTING");
                        ScopeLinkOutputInfo result = ProcessHistorizationLinkProvider
                                .getProcessHistorizationLinkAuthItf()
                                .deleteHistorizationLink(context, source, target);
                        if (result == null || result
                                .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                            ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                                    "The historization link cannot be deleted");
                        }
                    } else {
                        log.println(
                                "RelationAuthUtilLWC.deleteLinkInternal =>"
                                        + " IMBOMHistorizationLinkAuthItf.deleteHistorizationLink RESOURCE");

                        // For resources the call takes the target as the generic resource and the
                        // source as its single asset resource, one inner list per target.
                        List<List<INavBusObject>> listOfListOfAssetResources = Arrays
                                .asList(Arrays.asList(source));
                        List<List<ScopeLinkOutputInfo>> listOfResultBySourceBySource = VPLMGenericAndAssetResourceServicesProvider
                                .getGenericAndAssetResourceAuthoringFactory()
                                .dissociateAssetResourceFromGenericResource(context, Arrays.asList(target),
                                        listOfListOfAssetResources);
                        // A null or empty result is treated as a failure, so an unreported outcome
                        // never counts as a deletion.
                        if (listOfResultBySourceBySource != null
                                && !listOfResultBySourceBySource.isEmpty()) {
                            ScopeLinkOutputInfo outputInfo = listOfResultBySourceBySource
                                    .get(0).get(0);
                            if (outputInfo == null
                                    || outputInfo
                                            .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                                ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                                        "The historization link cannot be deleted");
                            }
                        } else {
                            ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                                    "The historization link cannot be deleted");
                        }
                    }
                    actuallyDeletedLinksPIDs.add(pid);

                } else if (connectionType.equals("DELLmiProductionSystemOutputCnxToMBOM")) {
                    LinkOutputAndErrorInfo outputInfo = ProcessMBOMOrProductProvider
                                .getProcessMBOMOrProductOutputCnxAuthItf()
                                .removeOutputCnxToMBOM(context, connectionNavBusObj);
                    checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, outputInfo);
                    
                    actuallyDeletedLinksPIDs.add(pid);
                    

                } else if (connectionType.equals("PLMReqSpecifyHowToCnx")) {
                	log.println("Entered Requirement Link deletion block");
                	IMBOMHowToCnxAuthItf mbomHowToCnxAuthService  = MBOMServicesProvider.getMBOMHowToCnxAuthItf();
                	ArrayList<INavBusObject> connectionObjects = new ArrayList<INavBusObject>();
                	connectionObjects.add(connectionNavBusObj);
					// One connection is passed, so only the first output entry is read.
					ScopeLinkOutputInfo outputInfo = (ScopeLinkOutputInfo) mbomHowToCnxAuthService.deleteGlobalHowToOrHowToLinks(context,
							connectionObjects).get(0);
					// On failure the message from the business logic is passed to the localized
					// error "RequirementLinkDeletionFailed".
					if(outputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok){
						ExceptionUtil.ThrowWebApplicationException(wsContext, "RequirementLinkDeletionFailed",
                                new String[] { outputInfo.getMessageFromBL() });
					}
					log.println("The Requirement link with PID" + pid + "has been deleted");
					actuallyDeletedLinksPIDs.add(pid);
                	
                } else if (connectionType.equals("MfgProductionPlanning")) {
                    // Only the first information flag is set when reading implementing and
                    // implemented sides of the implement link.
                    boolean[] whatInformationNeeded = {true, false, false};
                    List<INavBusObject> listOfInputConnections = Arrays.asList(connectionNavBusObj);
                    ICommonImplementLinkNavigationItf navigationService =
                            CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
                    List<LinkRelationInformation> implementingInfo =
                            navigationService.getImplementingFromListOfLinks(wsContext.getContext(),
                            listOfInputConnections, whatInformationNeeded);
                    List<LinkRelationInformation> implementedInfo =
                            navigationService.getImplementedFromListOfLinks(wsContext.getContext(),
                                    listOfInputConnections, whatInformationNeeded);
                    LinkRelationInformation implementing = implementingInfo.get(0);
                    LinkRelationInformation implemented = implementedInfo.get(0);
                    List<List<INavBusObject>> listOfImplementings = implementing.getPointedObjects();
                    List<List<INavBusObject>> listOfImplementeds = implemented.getPointedObjects();
                    List<INavBusObject> firstListOfImplementings = listOfImplementings.get(0);
                    List<INavBusObject> firstListOfImplementeds = listOfImplementeds.get(0);
                    // Get the last object of the implementing instance list
                    List<String> implementingInstancePIDs = NavBusUtil.getPIDsFromListOfNavBus(firstListOfImplementings);
                    // Get last instance type:
                    BaseKind implementingType = NavBusUtil.getKindFromPID(
                            wsContext, implementingInstancePIDs.get(
                            implementingInstancePIDs.size() -1 ));
                    List<INavBusConnection> inputImplementingConnectionInstances = new ArrayList<INavBusConnection>();
                    List<List<INavBusConnection>> implementingConnectionInstances = new ArrayList<List<INavBusConnection>>();
                    List<INavBusObject> implementingObjectInstances = new ArrayList<INavBusObject>();
                    // Only one of the two implementing lists is filled; the other stays empty, so
                    // both can later be merged without duplicates.
                    if (implementingType == BaseKind.connection) {
                        inputImplementingConnectionInstances =
                                NavBusUtil.getListOfNavBusConnectionsFromPIDs(wsContext, implementingInstancePIDs);
                        implementingConnectionInstances = new ArrayList<List<INavBusConnection>>();
                        implementingConnectionInstances.add(inputImplementingConnectionInstances);
                    } else {
                        implementingObjectInstances = NavBusUtil
                                .getListOfNavBusObjectsFromPIDs(wsContext, implementingInstancePIDs);
                    }
                    List<INavBusConnection> firstImplementedInstances = new ArrayList<INavBusConnection>();
                    List<String> implementedInstancePIDs = NavBusUtil.getPIDsFromListOfNavBus(firstListOfImplementeds);
                    firstImplementedInstances =
                            NavBusUtil.getListOfNavBusConnectionsFromPIDs(wsContext, implementedInstancePIDs);
                    List<List<INavBusConnection>> implementedConnectionInstances = new ArrayList<List<INavBusConnection>>();
                    implementedConnectionInstances.add(firstImplementedInstances);
                    // Then we delete this implement link occurence
                    IDelImplementLinkAuthoringItf delService =
                            DelImplLinkProvider.getDelImplLinkAuthItf();
                    List<String> implementedTypes = new ArrayList<String>();
                    List<LinkOutputAndErrorInfo> outputInfoList = new ArrayList<LinkOutputAndErrorInfo>();
                    if (implementingType == BaseKind.connection) {
                        outputInfoList = delService.deleteImplementLinks(wsContext.getContext(),
                                implementingConnectionInstances, implementedConnectionInstances);
                    } else {
                        outputInfoList = delService.deleteImplementLinksOnHeaderOperations(wsContext.getContext(),
                                implementingObjectInstances, implementedConnectionInstances);
                    }
                    log.println("delete ProcessImplementLinkOcc : outputInfoList size=" + outputInfoList.size());
                    log.println("delete ProcessImplementLinkOcc : outputInfoList=" + outputInfoList);

                    // Any output entry that did not succeed fails the request with 500, before the
                    // PID is reported as deleted.
                    for (LinkOutputAndErrorInfo info : outputInfoList) {
                        if (info.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded) {
                            ExceptionUtil.ThrowWebApplicationException(
                                wsContext, 500, "implement link delete failed");
                        }
                    }
                    
                    actuallyDeletedLinksPIDs.add(pid);
                    
                    // Run the business logic for the deleted implement link occurrence.
                    List<INavBus> firstListOfImplementingsAndConnections = new ArrayList<INavBus>();
                    firstListOfImplementingsAndConnections.addAll(inputImplementingConnectionInstances);
                    firstListOfImplementingsAndConnections.addAll(implementingObjectInstances);
                    blForProcessImplementLinkOcc(wsContext, firstListOfImplementingsAndConnections, firstImplementedInstances,linkDataReturn);
                } else if (connectionType.equals("DELLmiTimeConstraintCnx")) {
                	INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                	List<INavBusObject> busObjectList =  new ArrayList<INavBusObject>(1);
                	busObjectList.add(busObject);
                	
                	String[] peIDofConstrainingTasks = null;
            		String[] peIDofConstrainedTasks = null;
            		// The constraining and constrained task paths are read before deletion,
            		// because they cannot be navigated once the connection is removed.
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			// Both flags false asks for the occurrence path as PIDs only.
            			boolean[] getPointedOccurence = {false,false};
                        IVPLMTimeConstraintLinkNav timeConstraintLinkNav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
            			List<LinkRelationInformation> constrainingTasks = timeConstraintLinkNav.getConstrainingFromListOfConnection(context, busObjectList, getPointedOccurence);
            			@SuppressWarnings("unchecked")
						List<List<String>> resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainingTasks.get(0)); // Only one result
            			List<String> resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainingTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainingTasks[i] = resourceRefORPathofInstance.get(i);
            			}
                		
            			List<LinkRelationInformation> constrainedTasks = timeConstraintLinkNav.getConstrainedFromListOfConnection(context, busObjectList, getPointedOccurence);
            			resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainedTasks.get(0)); // Only one result
            			resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainedTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainedTasks[i] = resourceRefORPathofInstance.get(i);
            			}
            			
            		}
            		

                    List<LinkOutputAndErrorInfo> AddTimeConstraintOutputInfoList = IVPLMTimeConstraintLinkProvider
                            .getTimeConstraintLinkAuthoringItf().deleteTimeConstraints(context, busObjectList);
                    
                    // Every output entry is checked, so one failed deletion in the list fails the
                    // whole request.
                    for (LinkOutputAndErrorInfo info : AddTimeConstraintOutputInfoList) {
                    	checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, info);
                    }
                    
            		actuallyDeletedLinksPIDs.add(pid);
                	
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			// The arrays are only filled when the opening was active at read time; if
            			// the opening check differs now, no update runs.
            			if( peIDofConstrainingTasks != null && peIDofConstrainedTasks != null ){
            				
            				
                			// The last element of each path is the connection whose target object
                			// is the task used by the business logic.
                			String externalIDofSourceConstrainingTask = peIDofConstrainingTasks[peIDofConstrainingTasks.length - 1]; 
                			INavBusConnection sourceConstraintLink = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainingTask);
                			INavBusObject sourceConstTaskNavBusObj = sourceConstraintLink.getTo();
                    		String sourceConstTaskPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskNavBusObj);
                    		
                    		String externalIDofSourceConstrainedTask = peIDofConstrainedTasks[peIDofConstrainedTasks.length - 1];
                			INavBusConnection sourceConstraintTo = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainedTask);
                			INavBusObject sourceConstTaskTo = sourceConstraintTo.getTo();
                			String sourceConstToPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskTo);
                			
                			// The constrained side is passed as the first pair and the
                			// constraining side as the second pair.
                			RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext,
                                    RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete, sourceConstToPID,
                                    externalIDofSourceConstrainedTask, sourceConstTaskPID,
                                    externalIDofSourceConstrainingTask);
                			
                			Map<String, Object> updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);
                			
            				
            			}
            		}
            		
                	
                } else if (connectionType.equals("DELLmiMaterialPathCnxCust")) {
                	INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                	List<INavBusObject> busObjectList =  new ArrayList<INavBusObject>(1);
                	busObjectList.add(busObject);
                	
                	String[] peIDofConstrainingTasks = null;
            		String[] peIDofConstrainedTasks = null;
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			boolean[] getPointedOccurence = {false,false};
                        IVPLMProductFlowLinkMngt ProductFlowLinkMngt = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf();
            			List<LinkRelationInformation> constrainingTasks = ProductFlowLinkMngt.getConstrainingFromListOfConnection(context, busObjectList, getPointedOccurence);
            			@SuppressWarnings("unchecked")
						List<List<String>> resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainingTasks.get(0)); // Only one result
            			List<String> resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainingTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainingTasks[i] = resourceRefORPathofInstance.get(i);
            			}
                		
                		List<LinkRelationInformation> constrainedTasks = ProductFlowLinkMngt.getConstrainedFromListOfConnection(context, busObjectList, getPointedOccurence);
            			resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainedTasks.get(0)); // Only one result
            			resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainedTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainedTasks[i] = resourceRefORPathofInstance.get(i);
            			}
            			
            		}
            		

            		// This link type is removed directly through the business object rather than
            		// through a link service, so no output status is checked.
            		BusinessObject busObj =new BusinessObject(pid);
            		busObj.remove(context);
            		
            		actuallyDeletedLinksPIDs.add(pid);
                	
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			if( peIDofConstrainingTasks != null && peIDofConstrainedTasks != null ){
            				
            				
                			String externalIDofSourceConstrainingTask = peIDofConstrainingTasks[peIDofConstrainingTasks.length - 1]; 
                			INavBusConnection sourceConstraintLink = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainingTask);
                			INavBusObject sourceConstTaskNavBusObj = sourceConstraintLink.getTo();
                    		String sourceConstTaskPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskNavBusObj);
                    		
                    		String externalIDofSourceConstrainedTask = peIDofConstrainedTasks[peIDofConstrainedTasks.length - 1];
                			INavBusConnection sourceConstraintTo = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainedTask);
                			INavBusObject sourceConstTaskTo = sourceConstraintTo.getTo();
                			String sourceConstToPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskTo);
                			
                			// The update actions are computed with the time-constraint link kind,
                			// even though the opening checked above is the material-path one.
                			RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext,
                                    RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete, sourceConstToPID,
                                    externalIDofSourceConstrainedTask, sourceConstTaskPID,
                                    externalIDofSourceConstrainingTask);
                			
                			Map<String, Object> updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);
                			
            				
            			}
            		}
            		
                	
                } else if (connectionType.equals("DELMfgResponsibilityCnx")) {
                    INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                    List<INavBusObject> busObjectList = new ArrayList<INavBusObject>(1);
                    busObjectList.add(busObject);

                    String instanceSourcePID = null;
                    String resourcePID = null;
                    boolean[] getPointedOccurence = {false,false};
                    IMBOMResponsibilityAuthAndNavItf responsibilityServices  = MBOMServicesProvider.getMBOMResponsibilityServices();
                    if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                    	
                        // The responsibility source and target are read before removal, since they
                        // cannot be navigated once the connection is gone.
                        INavBus sourceTypeBusObject = (INavBus) responsibilityServices.getSourcesFromResponsibilityCnxs(context, busObjectList).get(0);
                        instanceSourcePID = NavBusUtil.getPIDFromNavBus(sourceTypeBusObject);
                        LinkRelationInformation targetsFromResponsibilityCnx = (LinkRelationInformation) responsibilityServices.getTargetsFromResponsibilityCnxs(context, busObjectList, getPointedOccurence).get(0);
                        List<List<INavBusObject>> pointedObjects = targetsFromResponsibilityCnx.getPointedObjects();
                        // The first pointed entry with exactly one element is taken as the
                        // resource; if none matches, resourcePID stays null and no business-logic
                        // update runs.
                        for (List<INavBusObject> resourceRefORPathofInstance : pointedObjects) {
                            if (resourceRefORPathofInstance != null && resourceRefORPathofInstance.size() == 1) {
                                resourcePID = NavBusUtil.getPIDFromNavBus(resourceRefORPathofInstance.get(0));
                                break;
                            }
                        }
                    }

                    LinkOutputAndErrorInfo removeMfgResponsibilityCnxObj = responsibilityServices.removeMfgResponsibilityCnx(context, busObject);
                    
                    checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, removeMfgResponsibilityCnxObj);
                    
            		actuallyDeletedLinksPIDs.add(pid);
                    if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                    	
                        // A missing source or resource silently skips the update, unlike the
                        // capable resource branch which fails the request.
                        if( resourcePID != null && instanceSourcePID != null  ){

                            RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext , RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Delete, resourcePID ,null, instanceSourcePID, null);
                            Map<String, Object> updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);

                        }

                    }

                } else if (connectionType.equals("DELFmiMfgSubstituteCnx")) {
                	INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                	List<INavBusObject> busObjectList =  new ArrayList<INavBusObject>(1);
                	busObjectList.add(busObject);
                	String instanceSourcePID = null;
                	String instanceTargetPID = null;
                	IMBOMSubstitutesAuthItf substituteAuthService = MBOMServicesProvider.getMBOMSubstitutesAuthItf();
                    IMBOMSubstitutesNavItf substituteNavServices = MBOMServicesProvider.getSubstituteNavServices();
                	if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                		
                		boolean[] whatInformation = { false, false};
                		List<LinkRelationInformation> sourceTypeBusObject = substituteNavServices.getSubstituteSourceFromListOfLinks(context,  busObjectList, whatInformation);
                		List<List<INavBusObject>> pointedObjects = sourceTypeBusObject.get(0).getPointedObjects();
                        
                		// The first single-element pointed entry on each side gives the substitute
                		// source and target PIDs.
                		for (List<INavBusObject> resourceRefORPathofInstance : pointedObjects) {
                            if (resourceRefORPathofInstance != null && resourceRefORPathofInstance.size() == 1) {
                            	instanceSourcePID = NavBusUtil.getPIDFromNavBus(resourceRefORPathofInstance.get(0));
                                break;
                            }
                        }
                		List<LinkRelationInformation> targetTypeBusObject = substituteNavServices.getSubstituteTargetFromListOfLinks(context,  busObjectList, whatInformation);
                		List<List<INavBusObject>> pointedObjectsForTargets = targetTypeBusObject.get(0).getPointedObjects();
                		for (List<INavBusObject> resourceRefORPathofInstance : pointedObjectsForTargets) {
                            if (resourceRefORPathofInstance != null && resourceRefORPathofInstance.size() == 1) {
                            	instanceTargetPID = NavBusUtil.getPIDFromNavBus(resourceRefORPathofInstance.get(0));
                            	break;
                            }
                        }
                		
                		
                		
                	}
                	
                	
                	
                	// One link is passed, so only the first output entry is checked.
                	LinkOutputAndErrorInfo removeSubstituteCnxObj = (LinkOutputAndErrorInfo) substituteAuthService.deleteSubstitueLinks(context, busObjectList).get(0);
                	checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, removeSubstituteCnxObj);
                    
            		actuallyDeletedLinksPIDs.add(pid);
                    if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                    	
                    	if( instanceSourcePID != null && instanceTargetPID != null  ){

                            // Source and target go in the second and third positions; the first
                            // and fourth stay null for this link kind.
                            RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext , RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx, RelationAuthBLUtil.LinkEvent.Delete, null ,instanceSourcePID, instanceTargetPID, null);
                            Map<String, Object> updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);

                        }
                    }
                }
                else {
                    ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                            "Can't delete connection type " + connectionType);
                }

            }

        } else {
            // Built PID: type|instancePID|paths
            log.println("RelationAuthUtilLWC.deleteLinkInternal Fake PID");

            // The built PID is split at its first two '|' characters; the remainder, which may
            // itself contain '|', is kept whole as the paths part.
            String type = pid.substring(0, pid.indexOf('|'));
            log.println(">>>>> connectionType: " + type);

            String piecePID = pid.substring(pid.indexOf('|') + 1);
            String instancePID = piecePID.substring(0, piecePID.indexOf('|'));
            String pathToDecode = piecePID.substring(piecePID.indexOf('|') + 1);
            // The paths part is used as it stands, with no decoding.
            String decodedPaths = pathToDecode;

            String systemInstance = null;
            if (type.equals("ProcessImplementLink")
                    || type.equals("PartialProcessImplementLink")) {
                String fromInstancePID = null;
                Map<String, String> additionalParams = new HashMap<String, String>();

              //Support of Fake PIDs in which an associated type is specified
			    INavBus navBusElement = NavBusUtil.getNavBusFromPID(wsContext, decodedPaths);
    		    String navBusType = null;
    		
    		
    		    if(navBusElement != null){
    			    navBusType = NavBusUtil.getTypeFromNavBus(navBusElement);

    		    }
			     // When the paths part is a DELFmiFunctionIdentifiedInstance, it is kept as the
			     // system instance and the implemented side is the PID it points to; otherwise the
			     // paths part is the implemented instance itself.
			     if(navBusType != null && navBusType.equals("DELFmiFunctionIdentifiedInstance")){
    			     systemInstance = decodedPaths;
    			     fromInstancePID = NavBusUtil.getToPIDFromInstancePID(wsContext, decodedPaths);
    		     }else{
    			     fromInstancePID = decodedPaths;
    		     }
            	additionalParams.put("Implementing", instancePID);
                additionalParams.put("Implemented", fromInstancePID);
                additionalParams.put("instancePID",systemInstance);
                additionalParams.put("ScopeLinkType",type);

                Map<String, Object> additionalReturnData = new HashMap<String, Object>();

                boolean isSuccess = deleteScopeLink(wsContext, additionalParams, linkDataReturn,
                        additionalReturnData);
                // A failed scope-link deletion stops the request with 500 before any PID is
                // reported.
                if (!isSuccess) {
                    ExceptionUtil.ThrowWebApplicationException(wsContext, 500,
                            "The scope link cannot be deleted");
                }
                ScopeLinkOutputInfo scopeLinkOutputInfo = (ScopeLinkOutputInfo) additionalReturnData
                        .get("DeletedLinkInfo");
                List<LinkImpactDiagnosis> diagnosisList = scopeLinkOutputInfo.getImpactDiagnosisList();
                // Only implement links the diagnosis marks as deleted are reported, and the
                // business logic runs once for each of them.
                for (LinkImpactDiagnosis diagnosis : diagnosisList) {
                    if (diagnosis.getImpactStatusValue().equals(LinkImpactDiagnosis.impactStatus.deleted)) {
                    	actuallyDeletedLinksPIDs.add(NavBusUtil.getPIDFromNavBus(
                                diagnosis.getImpactedILInfo().getConnection()));
                        
        				List<INavBus> impactedlinkserverInstanceList = diagnosis.getImplementingInstancePath();
        				List<INavBus> impactedlinkclientInstanceList = diagnosis.getImplementedInstancePath();
        				List<INavBus> inputImplementingInstances = new ArrayList<INavBus>(); 
                        List<INavBusConnection> firstImplementedInstances = new ArrayList<INavBusConnection>();
                        for( INavBus implementingInstance : impactedlinkserverInstanceList){
                        	inputImplementingInstances.add(implementingInstance);
                        }
                        for( INavBus implementedInstance : impactedlinkclientInstanceList){
                        	// Every implemented path element is cast to a connection, so the
                        	// diagnosis must return connections on the implemented side.
                        	firstImplementedInstances.add((INavBusConnection) implementedInstance);
                        }
                        blForProcessImplementLinkOcc(wsContext, inputImplementingInstances, firstImplementedInstances,linkDataReturn);
                    }
                }
                

            } else if (type.equals("ProductImplementLink")) {
            	log.println(">>>>> RelationAuthUtilLWC.deleteLinkInternal:ProductImplementLink");
                // The whole built PID is reported as deleted, not the instance PID the deletion
                // used.
                deleteProcessProductScopeInternal(wsContext, instancePID,
                		linkDataReturn);
                actuallyDeletedLinksPIDs.add(pid);

            } else if (type.equals("ProductImplementLinkOcc")) {
                // The paths part is read as a JSON list of path strings; it becomes the single
                // path list for the single instance PID.
                List decodedPathsList = JsonUtil.jsonToList(decodedPaths);

                List<String> pidPIECEList = Arrays.asList(instancePID);

                List<List<String>> pathsLists = new ArrayList<List<String>>();
                List<String> paths = new ArrayList<String>();
                for (int i = 0; i < decodedPathsList.size(); i++) {
                    paths.add((String) decodedPathsList.get(i));
                }
                pathsLists.add(paths);

                // The bulk deletion receives the return map and no PID is added here.
                deleteProcessProductImplementLinksBulkInternal(wsContext,
                        pidPIECEList, pathsLists, linkDataReturn);

            } else if (type.equals("HistorizationLinkRefRef")) {
                INavBusObject historizationLinkNavBusObject = null;

                // In a built historization PID the instance part is the source and the paths part
                // is the target.
                INavBusObject sourceNavBus = NavBusUtil.getNavBusObjectFromPID(wsContext,
                        instancePID);
                INavBusObject targetNavBus = NavBusUtil.getNavBusObjectFromPID(wsContext,
                        decodedPaths);

                String sourceType = NavBusUtil.getTypeFromNavBus(sourceNavBus);
                if (TypesUtil.isProcessReferenceType(wsContext, sourceType)) {
                    IMBOMHistorizationLinkAuthItf auth = MBOMHistorizationLinkProvider
                            .getMBOMHistorizationLinkAuthItf();
                    log.println(
                            "RelationAuthUtilLWC.deleteLinkInternal =>"
                                    + " IMBOMHistorizationLinkAuthItf.deleteHistorizationLink");
                    ScopeLinkOutputInfo result = auth.deleteHistorizationLink(context, sourceNavBus,
                            targetNavBus);
                    if (result == null || result
                            .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                        ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                                "The historization link cannot be deleted");
                    }
                } else if (TypesUtil.isSystemReferenceType(wsContext, sourceType)
                        || TypesUtil.isOperationReferenceType(wsContext, sourceType)) {
                    ScopeLinkOutputInfo result = ProcessHistorizationLinkProvider
                            .getProcessHistorizationLinkAuthItf()
                            .deleteHistorizationLink(context, sourceNavBus, targetNavBus);
                    if (result == null || result
                            .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                        ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                                "The historization link cannot be deleted");
                    }
                } else {
                    // Here the source is passed as the generic resource and the target as its
                    // asset, and the result of the call is not checked.
                    List<List<INavBusObject>> listOfListOfAssetResources = Arrays
                            .asList(Arrays.asList(targetNavBus));
                    VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory()
                            .dissociateAssetResourceFromGenericResource(context,
                            Arrays.asList(sourceNavBus), listOfListOfAssetResources);

                }
                actuallyDeletedLinksPIDs.add(pid);

            } else if (type.equals("ResultingProductLink")) {
                // The two fresh lists are passed empty and not read afterward.
                deleteProcessResultingProductInternal(wsContext, instancePID, linkDataReturn,
                        new ArrayList<>(), new ArrayList<>());

            } else if (type.equals("DELAssetsStructureLink")) {
                INavBusObject connectionNavBusObj =
                        NavBusUtil.getNavBusObjectFromPID(wsContext, instancePID);
                deleteCapableResourceAssetsStructureLinkInternal(
                        wsContext, connectionNavBusObj, linkDataReturn);
                actuallyDeletedLinksPIDs.add(pid);

            } else {
                ExceptionUtil.ThrowWebApplicationException(wsContext, PPRRestServiceConstants.BADREQUEST,
                        "Can't delete connection type " + type);
            }

        }

        // The same map that was passed in is returned, with "deletedConnections" and any
        // business-logic data added to it.
        return linkDataReturn;
    }
	
	private static void blForProcessImplementLinkOcc(WebServiceContext ctx, List<INavBus> navBusList, List<INavBusConnection> connectionList, Map<String, Object> mapResultReport) throws Exception {
		LogContext logger = ctx.getLogContext();
		// Update actions are computed and run only when a business-logic opening exists for
		// deleting this link. Otherwise the call only logs.
		if (RelationAuthBLUtil.hasOpening(ctx, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Delete)) {
			logger.println("delete ProcessImplementLinkOcc has Opening");
			// The last element of the navigation path gives the target. When that element is a
			// connection, the object it points to stands in for it.
			INavBus lastBus = navBusList.get(navBusList.size() - 1);
			String strBusPID = NavBusUtil.getPIDFromNavBus(lastBus);
			//a connection is replaced by its target
			String strTargetPID = NavBusUtil.getKindFromPID(ctx, strBusPID) == BaseKind.connection
					? NavBusUtil.getPIDFromNavBus(((INavBusConnection) lastBus).getTo()) : strBusPID;
			// The last connection in the path is the link occurrence being deleted. Its PID and
			// its target are given to the business-logic update.
			INavBusConnection lastConnection = connectionList.get(connectionList.size() - 1);
			String strConnectionPID = NavBusUtil.getPIDFromNavBus(lastConnection);
			String strConnectionTargetPID = NavBusUtil.getPIDFromNavBus(lastConnection.getTo());
			executeUpdateActions(ctx,
					new RelationAuthBLUtil(ctx, RelationAuthBLUtil.Link.ProcessImplementLinkOcc,
					RelationAuthBLUtil.LinkEvent.Delete, strConnectionTargetPID, strConnectionPID.trim(), strTargetPID, strBusPID.trim())
					.computeUpdateActions(), mapResultReport);
		} else {
			logger.println("delete ProcessImplementLinkOcc has NO Opening");
		}
	}
	
	/**
	 * Runs only when the server preference copies the EIN from the product. It clears the part
	 * numbers of strPID and writes "NULL" as the enterprise part number attribute.
	 */
	private static void deleteEINFromProduct(WebServiceContext ctx, String strPID, INavBusObject navBusObj, Map<String, Object> mapResultReport) throws Exception {
		if (ServerPreferences.isCopyEINFromProduct(ctx)) {
			Map attributes = AttributesUtilLWC.getAttributesByINavBus(ctx, navBusObj, null);
			// The attribute map can come wrapped under "attributesValue". It is unwrapped so that
			// the key lookup below works.
			if (attributes.containsKey("attributesValue")) {
				attributes = (Map) attributes.get("attributesValue");
			}
			if (attributes.containsKey("EnterpriseExtension.V_PartNumber")) {
				AttributesUtilLWC.setPartNumbers(ctx, strPID, "");
				attributes.put("EnterpriseExtension.V_PartNumber", "NULL");
				CommonUtils.addOrUpdateInstOrRefAttValues_FromAttMap(ctx, attributes, mapResultReport);
			}
		}
	}

	/**
	 * Converts the JSON input into per-category lists, creates every connection, and commits once
	 * at the end. The result lists connections in input order under "connections".
	 */
	public static Map createConnections(WebServiceContext ctx,LogContext logger,List<Object> jsonConnectionsList) throws Exception,WebApplicationException  {
		logger.println("Entering RelationAuthUtilLWC.createConnections.....");
		logger.println("jsonConnectionsList" + jsonConnectionsList);
		logger.println("number of connections=" + jsonConnectionsList.size());
		
		Map mapReturn=new HashMap();
		
		List publicConnections = new ArrayList();
	
		List connectionsList= new ArrayList();
		
		connectionsList=TypesUtil.inputConnectionListToInternalList(ctx,jsonConnectionsList );
		
		logger.println("createConnectionPlaceholderList returns :connectionsList=" + connectionsList);
		
		createConnectionsFromList(ctx,logger, connectionsList,publicConnections);
		
		logger.println("createConnectionsFromList returns :connectionsList=" + connectionsList);
		
		List publicCnxList=reconstructOrder(ctx,logger,connectionsList,publicConnections);
		
		AuthenticateUtilLWC.commitContext(ctx);
		
		mapReturn.put("connections", publicCnxList);
		
		logger.println("Leaving RelationAuthUtilLWC.createConnections.....");
		return mapReturn;
	}
	
	/**
	 * Turns a creation report into the public connection shape: physicalid, type, attributes, from
	 * and to. The report's attribute and end maps are modified in place, because physicalid, type
	 * and interface are removed from them. A report without "connections" gives an empty list.
	 */
	static private List resultReport2publicMap(WebServiceContext ctx, LogContext logger,Map<String, Object> map,String connectionType) throws Exception {
		logDebug(logger,"Entering RelationAuthUtilLWC.resultReport2publicMap...");
		logDebug(logger,"connectionType=" + connectionType);
		List listConnectionsResponse=new ArrayList();
		
		
		List listInputConnection=null;
		
		if(map.containsKey("connections")){
			listInputConnection=(ArrayList)map.get("connections");
			
			logDebug(logger,"connections.size()=" + listInputConnection.size());
			//loop on all connections
			for(int i=0;i<listInputConnection.size();i++){
				Map connection=(Map)listInputConnection.get(i);
				logDebug(logger,"connection=" + connection);
				Map connectionResponse=new HashMap();
				
				if(connection.containsKey("attributes")) {
					logDebug(logger,"attributesValue found");
					Map attributesMap=(Map)connection.get("attributes");
					if(attributesMap.containsKey("physicalid")) {
						connectionResponse.put("physicalid", attributesMap.get("physicalid"));
						attributesMap.remove("physicalid");
						logDebug(logger,"attributesValue.physicalid removed");

					}
					if(attributesMap.containsKey("type")) {
						
						String strType=(String)attributesMap.get("type");
						
						// Only these four internal types are renamed. Any other type is dropped
						// from the response unless a "PID" key below sets type to connectionType.
						if(strType.contentEquals("MfgProcessAlternate"))connectionResponse.put("type", "Alternate of");
						else if(strType.contentEquals("DELLmiProductionSystemOutputCnxToMBOM"))connectionResponse.put("type", "Output");
						else if(strType.contentEquals("HistorizationLinkRefRef"))connectionResponse.put("type", "Originate from");
						else if(strType.contentEquals("DELMfgResponsibilityCnx"))connectionResponse.put("type", "Manufacturing responsibility");
						
						attributesMap.remove("type");
						logDebug(logger,"attributesValue.type removed");

					}
					
					
					// A TreeMap makes the attribute keys come out sorted.
					Map attributes = new TreeMap(attributesMap);
					
					connectionResponse.put("attributes", attributes);
				}
				// When a "PID" key is present, it overrides the physicalid and type taken from the
				// attributes.
				if(connection.containsKey("PID")) {
					connectionResponse.put("physicalid", connection.get("PID"));
					connectionResponse.put("type", connectionType);
				}
				
				String []tabType=new String[] {"from","to"};
				
				for(String endType:tabType) {
					Map mapEnd=new HashMap();//{"physicalid":"","attributes","complextype"}
					if(connection.containsKey(endType+".PID")) mapEnd.put("physicalid", connection.get(endType+".PID"));
					
					
					if(connection.containsKey(endType+".attributesValue")) {
						Map endMapAtt=(Map)connection.get(endType+".attributesValue");
							// An explicit "<end>.PID" wins over the physicalid found in the end's
							// attributes.
							if(!mapEnd.containsKey("physicalid") && endMapAtt.containsKey("physicalid")) {
								mapEnd.put("physicalid", endMapAtt.get("physicalid"));
								endMapAtt.remove("physicalid");
							}
							String sEndType="";
							if(endMapAtt.containsKey("type")) {
								
								mapEnd.put("type", endMapAtt.get("type") );
								sEndType=(String)endMapAtt.get("type" );

								endMapAtt.remove("type" );
							}
							if(endMapAtt.containsKey("physicalid")) {
								
								endMapAtt.remove("physicalid");
								
							}
							
							if(endMapAtt.containsKey("PPRTYPE")) {
								String sPPRType=(String)endMapAtt.get("PPRTYPE" );
								// For a resource end that is not a product instance, the interface
								// name replaces the type shown for that end.
								if(sPPRType.equals("RESOURCE") && ! TypesUtil.isProductInstanceType(ctx, sEndType)) {
									if(endMapAtt.containsKey("interface")) {
										mapEnd.put("type", (String)endMapAtt.get("interface") );
										String strType=(String)endMapAtt.get("interface");
										
										endMapAtt.remove("interface" );
										
									}

								
								}
								
							}
							
							mapEnd.put("attributes",new TreeMap(endMapAtt));
					}
					connectionResponse.put(endType, mapEnd);
					
					
				}
				
				logDebug(logger,"connectionResponse=" + connectionResponse);
				listConnectionsResponse.add(connectionResponse);
				
			}
			
		}
		
		logDebug(logger,"listConnectionsResponse size=" + listConnectionsResponse.size());
		logDebug(logger,"Leaving RelationAuthUtilLWC.resultReport2publicMap...");
		return listConnectionsResponse;
	}
	
	/**
	 * Rebuilds the public connection list in input order, using the index pairs recorded in each
	 * category of connectionsList. Throws WebApplicationException (500) when a category's indexes
	 * do not match the generated connections.
	 */
	private static List reconstructOrder(WebServiceContext ctx, LogContext logger, List<Object> connectionsList,	List publicConnections) throws  WebApplicationException {
		Response response;
		logger.println("Entering RelationAuthUtilLWC.reconstructOrder   ...");
		List publicCnxList=new ArrayList();
		//init publicCnxList of same size of input=publicConnections
		
		for(int i=0;i<publicConnections.size();i++){
			// Pre-fills one empty map per generated connection so that set() can later write at
			// any index below the size. A position that no category writes stays an empty map.
			publicCnxList.add(new HashMap());	
		}
		
		for(int cntConnectionCategoryInit=0;cntConnectionCategoryInit< connectionsList.size();cntConnectionCategoryInit++) {
			List connectionCategory=(List)connectionsList.get(cntConnectionCategoryInit);
			//0:sourcePIDs, 1:targetPIDs, 2:inputIndexes, 3:outputIndexes
			List inputIndex=(List)connectionCategory.get(2);
			List outputIndex=(List)connectionCategory.get(3);
			if(inputIndex.isEmpty()!=true) {
				for(int cntInputIndex=0;cntInputIndex< inputIndex.size();cntInputIndex++) {
					// A category with input positions but no output positions means its
					// connections were never created. That is reported as a 500 rather than left
					// as an empty map in the result.
					if(outputIndex.isEmpty()) {
						response=Response.status(500).entity("{\"type\": \"Internal Error\",\"message\":\"not all connections were generated\" } ").build();
						throw new WebApplicationException(response);
					}
					// Guards the write position against the size of publicCnxList, but the write
					// goes to inputIndex.get(cntInputIndex), not to cntInputIndex. A category
					// whose input-index count exceeds the number of public connections fails here
					// with a 500 even when every stored index is in range.
					if((cntInputIndex+1)>publicCnxList.size()) {
						response=Response.status(500).entity("{\"type\": \"Internal Error\",\"message\":\"not all connections were generated\" } ").build();
						throw new WebApplicationException(response);
					}
					else {
						// Entry 2 of each category holds the input positions and entry 3 the
						// output positions. The two lists are read pairwise, so entry 3 must be at
						// least as long as entry 2.
						int ininputIndex=(int)inputIndex.get(cntInputIndex);
						int inoutputIndex=(int)outputIndex.get(cntInputIndex);
						// Puts each generated connection back at the position its request had in
						// the input. The rebuilt list therefore follows the caller's order, not
						// the category order that createConnectionsFromList runs in.
						publicCnxList.set(ininputIndex, publicConnections.get(inoutputIndex));
					}
					
				}
				
			}
			
		}
		logger.println("Leaving RelationAuthUtilLWC.reconstructOrder...");
		
		return publicCnxList;
	}
	
	/**
	 * Replaces a capable resource link with one to strResourcePID. A Process source gets a process
	 * link, and any other source gets a primary capable resource link. Errors are returned as a
	 * response, not thrown.
	 */
	public static Response replaceCapableResource(WebServiceContext ctx,
			String strConnectionPID, String strResourcePID){
		
		Response response=null;
		LogContext logger = ctx.getLogContext();
		logger.println("Entering RelationAuthUtilLWC.replaceCapableResource ...");
		
		//check connection PID input
		ExceptionUtil.checkInputPID(ctx,"connectionPID",strConnectionPID);
		
		ExceptionUtil.checkInputPID(ctx,"resourcePID",strResourcePID);
		
		try {
			//retrieve source
			INavBusObject navObjConnection = NavBusUtil.getNavBusObjectFromPID(ctx,strConnectionPID);
			// The source has to be read before the link is deleted, because it is found through
			// the link itself.
			INavBusObject NavObjSource=getSourceFromCapableResourceConnection(ctx, navObjConnection );
	
			
			String strTypeSource=NavBusUtil.getTypeFromNavBus(NavObjSource);
			
			boolean bIsProcess=TypesUtil.isProcessReferenceType(ctx, strTypeSource);
			String stridSource=NavBusUtil.getPIDFromNavBus(NavObjSource);
			
			logger.println("Deleting Connection ID : " + strConnectionPID, XLogger.Level.DEBUG);
			Map mapResultDeletionReport = createResultReport();
		
			
			// The old link is deleted first, and the new one is created in the same transaction
			// with the same report.
			deleteLinkInternal(ctx, strConnectionPID, mapResultDeletionReport);
			
			if (bIsProcess) {
				logger.println("Create connection with Process", XLogger.Level.DEBUG);
				createCapableResourceForProcessInternal(ctx, stridSource, strResourcePID,
						mapResultDeletionReport);
			} else {
				logger.println("Create connection with System", XLogger.Level.DEBUG);
				createPrimaryCapableResourceLinkInternal(ctx, stridSource, strResourcePID,
						mapResultDeletionReport);
			}
			
			//close transaction
			AuthenticateUtilLWC.commitContext(ctx);
			//retrieve new connection id (last one.)
			
			ArrayList lConnections=(ArrayList)mapResultDeletionReport.get("connections");
			// The new link is taken to be the last connection in the report, so that entry has to
			// be appended after any deletion entries.
			Map mapConnection=(Map)lConnections.get(lConnections.size()-1);
			Map attributes=(Map)mapConnection.get("attributesValue");
				
			String strNewConnectionPhysicalId=(String)attributes.get("PID");

			
			
			response = Response.created(ctx.getURI(strNewConnectionPhysicalId)).entity(JsonUtil.convertToJsonString(mapResultDeletionReport)).build();
		
		}catch (Exception ex) {
			ExceptionUtil.printException(ex, logger, "Exception in RelationAuthUtilLWC.replaceCapableResource");
			response = ExceptionUtil.printException(ex,logger);
		}
		
		return response ;
	}

	/**
	 * Takes the second element of the first array returned by getSourceFromLink as the source. A
	 * null or empty result raises a 500.
	 */
	private static INavBusObject getSourceFromCapableResourceConnection(WebServiceContext ctx, INavBusObject connection) throws Exception {
		List inputWrappers = new ArrayList(1);
		inputWrappers.add(connection);

		List outputList = CapableAllocatedProvider
				.getCapableAndAllocatedResourceNavigationItf().getSourceFromLink(ctx.getContext(),inputWrappers);

		if (null == outputList || outputList.isEmpty()) {
			ctx.getLogContext().println("Unable to retrieve source for capable resource link, got " + (null == outputList ? "null" : "empty") + " list");
			ExceptionUtil.ThrowWebApplicationException(ctx, 500, "Unable to retrieve source for capable resource link");
		}
		// Element 1 of the first array is used as the source object.
		INavBus navBus = ((INavBus[]) outputList.get(0))[1];
		return (INavBusObject) navBus;
	}
	
	/**
	 * Call order sets the order of publicConnections. reconstructOrder later restores the input
	 * order from the recorded indexes. The numbers are category indexes as noted on each call, for
	 * example 1 for Process and 5 for Product. A CommonWebException becomes a generic 500.
	 */
	private static void createConnectionsFromList(WebServiceContext ctx, LogContext logger, List<Object> connectionsList,List<Object> publicConnections) throws Exception,WebApplicationException {
		logger.println("Entering RelationAuthUtilLWC.createConnectionsFromList");

		try  {
			//Scope(Process Product)
			createConnectionsGeneric(ctx,logger,"Scope",1,5,connectionsList,publicConnections);
			//Scope(Product Process)
			createConnectionsGeneric(ctx,logger,"Scope",5,1,connectionsList,publicConnections);

			
			//Realizing system(System ==> Process)
			createConnectionsGeneric(ctx,logger,"Realizing System",2,1,connectionsList,publicConnections);
			//Realizing system(Process ==> System)
			createConnectionsGeneric(ctx,logger,"Realizing System",1,2,connectionsList,publicConnections);
			
			//Alternate of
			createConnectionsGeneric(ctx,logger,"Alternate of",1,1,connectionsList,publicConnections);
			
			//Output (System ==> MBOM)
			createConnectionsGeneric(ctx,logger,"Output",2,1,connectionsList,publicConnections);
			
			//Realized Manufactured Item (ProductionSystem ==> MBOM)
			createConnectionsGeneric(ctx,logger,"Realized Manufactured Item",2,1,connectionsList,publicConnections);

			//Originate from (System ==> System)
			createConnectionsGeneric(ctx,logger,"Originate from",2,2,connectionsList,publicConnections);
			//Originate from (Process ==> Process)
			createConnectionsGeneric(ctx,logger,"Originate from",1,1,connectionsList,publicConnections);
			
			//Implement (Operation ==> Process)
			createConnectionsGeneric(ctx,logger,"Implement",3,1,connectionsList,publicConnections);
			//Implement (System ==> Process)
			createConnectionsGeneric(ctx,logger,"Implement",2,1,connectionsList,publicConnections);
			//Implement (Process ==> Product)
			createConnectionsGeneric(ctx,logger,"Implement",1,5,connectionsList,publicConnections);
			
			//Product flow ( Operation ==> Operation)
			createConnectionsGeneric(ctx,logger,"Product Flow",3,3,connectionsList,publicConnections);

			//Product flow ( System ==> System)
			createConnectionsGeneric(ctx,logger,"Product Flow",2,2,connectionsList,publicConnections);

			//Capable Resource Reference( Process ==> ResourceInstance)
			createConnectionsGeneric(ctx,logger,"Capable Resource Reference",1,4,connectionsList,publicConnections);
			//Capable Resource Reference( System ==> ResourceInstance)
			createConnectionsGeneric(ctx,logger,"Capable Resource Reference",2,4,connectionsList,publicConnections);
			//Capable Resource Reference( Operation ==> ResourceInstance)
			createConnectionsGeneric(ctx,logger,"Capable Resource Reference",3,4,connectionsList,publicConnections);
			
			//Manufacturing responsibility (Process ==> Product Instance)
			createConnectionsGeneric(ctx,logger,"Manufacturing responsibility",1,6,connectionsList,publicConnections);
			
			//Manufacturing responsibility (System ==> Product Instance)
			createConnectionsGeneric(ctx,logger,"Manufacturing responsibility",2,6,connectionsList,publicConnections);
			
			//Manufacturing responsibility (Operation ==> Product Instance)
			createConnectionsGeneric(ctx,logger,"Manufacturing responsibility",3,6,connectionsList,publicConnections);
			
			//MBOM Substitute (Process ==> Process)
			createConnectionsGeneric(ctx,logger,"MBOM substitute",1,1,connectionsList,publicConnections);
			
		} 
		catch(CommonWebException cwe){
			ExceptionUtil.printException(cwe, logger,null);
			Response response=Response.status(500).entity("{\"type\": \"Internal Error\",\"message\":\"error in createConnectionsFromList\" } ").build();
			throw new WebApplicationException(response);
		}
		
		logger.println("Leaving RelationAuthUtilLWC.createConnectionsFromList");

		
	}
	
	/**
	 * Creates every connection of one type and category pair, appends the public form of each to
	 * publicConnections, and records its output position for reconstructOrder.
	 */
	private static void createConnectionsGeneric(WebServiceContext ctx, LogContext logger, String strConnectionType,int iInputIndex, int iOutputIndex,List connectionsList,List<Object> publicConnections)  throws Exception ,WebApplicationException   {

		Response response;
		logger.println("Entering RelationAuthUtilLWC.createConnectionsGeneric");
		
		// Maps the connection type and its source and target categories to a slot in
		// connectionsList. An index outside the list is reported to the client as an invalid
		// connection type (500).
		int index = TypesUtil.getIndexToConnectionList(ctx,strConnectionType,iInputIndex,iOutputIndex);

		if(index <= -1 ||  index >=  connectionsList.size() ) {
			response=Response.status(500).entity("{\"type\": \"Generic Error\",\"message\":\"invalid connection type=" + strConnectionType + "\" } ").build();
			throw new WebApplicationException(response);
		}
		List singleConnectionList=(List)connectionsList.get(index);
		//0:sourcePIDs, 1:targetPIDs, 2:inputIndexes, 3:outputIndexes
		
		if(singleConnectionList.isEmpty()) {
			logger.println("Leaving RelationAuthUtilLWC.createConnectionsGeneric");
			return ;
		}
			
		List sourcePIDs=(List)singleConnectionList.get(0);
		
		List targetPIDs=(List)singleConnectionList.get(1);
		
		List intputIndexes=(List)singleConnectionList.get(3);

		if(sourcePIDs.isEmpty()!= true) {
			Map mapReportConnectionCreationElmt = createResultReport();

			// Connection types with a bulk method create all pairs in one call. The other types
			// fall to the per-source loop below. A bulk type whose input and output indexes match
			// no branch creates nothing, and still records positions for its sources.
			if(TypesUtil.hasBulkConnectionMethod(ctx, strConnectionType)){

				if( strConnectionType.equals("Capable Resource Reference")  ) { 
					createPrimaryCapableResourceLinkBulkInternal(ctx,sourcePIDs,targetPIDs,mapReportConnectionCreationElmt);
				}
				else if( (strConnectionType.equals("Alternate of") )	 ) {
					createAlternateProcessBulkInternal(ctx,sourcePIDs,targetPIDs,mapReportConnectionCreationElmt);
				}
				else if( strConnectionType.equals("Product Flow") && iInputIndex==2  && iOutputIndex==2 ) {
					createProductFlowsForSystemsBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
				else if(strConnectionType.equals("Product Flow") && iInputIndex==3 && iOutputIndex==3 ) {
					// Operation product flows are created as time constraints in the same context,
					// with the numeric argument set to 0.
					boolean isSameContext=true;
					createTimeConstraintsForOperationsBulkInternal(ctx, sourcePIDs, targetPIDs,0,isSameContext,mapReportConnectionCreationElmt);
				}
//				"Implement",3,1 ==> Operation to Process
				else if(strConnectionType.equals("Implement") && iInputIndex==3 && iOutputIndex==1 ) {
					createOperationProcessImplementLinksBulkInternal(ctx, sourcePIDs, targetPIDs, null, null, null, null, mapReportConnectionCreationElmt);
				}
//				"Implement",2,1 ==> System to Process
				else if(strConnectionType.equals("Implement") && iInputIndex==2 && iOutputIndex==1 ) {
					createOperationProcessImplementLinksBulkInternal(ctx, sourcePIDs, targetPIDs, null, null, null, null, mapReportConnectionCreationElmt);
				}
//				"Implement",1,5 ==> process to product
				else if(strConnectionType.equals("Implement") && iInputIndex==1 && iOutputIndex==5 ) {
					createProcessProductImplementLinksBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"Manufacturing responsibility",1,6 ==> Process to Product
				else if(strConnectionType.equals("Manufacturing responsibility") && iInputIndex==1 && iOutputIndex==6 ) {
					createMfgResponsibilityForProcessBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"Manufacturing responsibility",2,6 ==> System to Product
				else if(strConnectionType.equals("Manufacturing responsibility") && iInputIndex==2 && iOutputIndex==6 ) {
					createMfgResponsibilityForSystemBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"Manufacturing responsibility",3,6 ==> Operation to Product
				else if(strConnectionType.equals("Manufacturing responsibility") && iInputIndex==3 && iOutputIndex==6 ) {
					createMfgResponsibilityForSystemBulkInternal(ctx, sourcePIDs, targetPIDs, mapReportConnectionCreationElmt);
				}
//				"MBOM substitute",1,1 ==> Process to Process
				else if(strConnectionType.equals("MBOM substitute") && iInputIndex==1 && iOutputIndex==1 ) {
					// Each MBOM substitute source entry is a list, and only its first element (the
					// process id) is passed on.
					List processIds = new ArrayList();
					for (Iterator iterator = sourcePIDs.iterator(); iterator
							.hasNext();) {
						List pidPPR = (List) iterator.next();
						String processId=(String)pidPPR.get(0);
						processIds.add(processId);
					}
					createMBOMSubstituteForProcessBulkInternal(ctx, processIds, targetPIDs, mapReportConnectionCreationElmt);
				}
				
				List connectionList=resultReport2publicMap(ctx, logger, mapReportConnectionCreationElmt,strConnectionType);
								
				//add indexes for output connection list
				for(int cntIntputSource=0;cntIntputSource<sourcePIDs.size();cntIntputSource++) {
					int indexInputCnx=cntIntputSource;
					int indexOutputCnx=publicConnections.size()+indexInputCnx;
					
					// These output positions are stored in entry 3 of the category (named
					// intputIndexes here), and reconstructOrder reads them back.
					intputIndexes.add(indexOutputCnx);
				}
				// The connections are appended only after their positions have been computed,
				// because each position is based on publicConnections.size() before the append.
				publicConnections.addAll(connectionList);
				
			//treat non bulk case
			}
			//call non bulk method.
			else{
				for(int cntIntputSource=0;cntIntputSource<sourcePIDs.size();cntIntputSource++) {
					
					//call the function corresponding to the connection type
					Map mapReportConnectionElmt = createResultReport();
					
					/*
					Scope,1,5  ==> Process to Product by calling createProcessProductScopeInternal
					*/
					if(strConnectionType.equals("Scope")  &&  iInputIndex==1 && iOutputIndex==5 ) {
						String processId=(String)sourcePIDs.get(cntIntputSource);
						createProcessProductScopeInternal(ctx,processId,(String)targetPIDs.get(cntIntputSource),mapReportConnectionElmt);
					}
					/*
					Scope,1,5  ==> Process to System by calling createSystemProcessScopeInternal
					*/
					else if(strConnectionType.equals("Scope")  &&  iInputIndex==1 && iOutputIndex==5 ) {
						String processId=(String)sourcePIDs.get(cntIntputSource);
						createSystemProcessScopeInternal(ctx,processId,(String)targetPIDs.get(cntIntputSource), true,mapReportConnectionElmt);
					}
					/*
					Scope,5,1  ==> Product to Process by calling createProcessProductScopeInternal
					*/
					else if(strConnectionType.equals("Scope")  &&  iInputIndex==5 && iOutputIndex==1 ) {
						String processId=(String)targetPIDs.get(cntIntputSource);
						String productId=(String)sourcePIDs.get(cntIntputSource);
						createProcessProductScopeInternal(ctx,processId,productId,mapReportConnectionElmt);
					}
					
					//Output (System ==> MBOM) call createSystemOutputInternal
					else if(strConnectionType.equals("Output")  ) {
						String systemId=(String)sourcePIDs.get(cntIntputSource);						
						createSystemOutputInternal(ctx, systemId, (String)targetPIDs.get(cntIntputSource), mapReportConnectionElmt);
					}
					
					//Realizing system(System ==> Process) call createSystemProcessScopeInternal
					else if(strConnectionType.equals("Realizing System")  && iInputIndex==2 && iOutputIndex==1 ) {
						String systemId=(String)sourcePIDs.get(cntIntputSource);						
						createSystemProcessScopeInternal(ctx, systemId, (String)targetPIDs.get(cntIntputSource), true,mapReportConnectionElmt);
					}
					
					//Realizing system(Process ==> System) call createSystemProcessScopeInternal
					else if(strConnectionType.equals("Realizing System")  && iInputIndex==1 && iOutputIndex==2 ) {
						String systemId=(String)targetPIDs.get(cntIntputSource);
						String processId=(String)sourcePIDs.get(cntIntputSource);
												
						createSystemProcessScopeInternal(ctx, systemId, processId, true,mapReportConnectionElmt);
					}
					
					//Originate from
					else if(strConnectionType.equals("Originate from")  ) {
						String processIdSource=(String)sourcePIDs.get(cntIntputSource);
						String processIdTarget=(String)targetPIDs.get(cntIntputSource);
						
						createHistorizationLinkInternal(ctx, processIdSource, processIdTarget, mapReportConnectionElmt);
					}
					
					//Realized Manufactured Item (ProductionSystem ==> MBOM)
					else if(strConnectionType.equals("Realized Manufactured Item")  && iInputIndex==2 && iOutputIndex==1 ) {
						String systemId=(String)sourcePIDs.get(cntIntputSource);						
						createSystemProcessScopeInternal(ctx, systemId, (String)targetPIDs.get(cntIntputSource), true,mapReportConnectionElmt);
					}
					


					List connectionList=resultReport2publicMap(ctx, logger, mapReportConnectionElmt,strConnectionType);
					
					// In the non-bulk path each source gets its own report, and the position
					// recorded is the list size before the append. If one report holds several
					// connections, only the first of them is recorded.
					intputIndexes.add(publicConnections.size());
					
					publicConnections.addAll(connectionList);
				}
			}
			
		} 

		logger.println("Leaving RelationAuthUtilLWC.createConnectionsGeneric");
	
	}
	
	/**
	 * The EIN is set on the data materialization link, then the change is committed. A
	 * WebApplicationException returns its own response, and any other exception is converted into
	 * an error response.
	 */
	public static Response updateDataMaterializationLinkUsage(WebServiceContext ctx,LogContext logger,String strRPLink, String strEin) throws WebApplicationException {
		LogContext log = ctx.getLogContext();
		
		log.println("Entering updateDataMaterializationLinkUsage (LWC) ...");
	
		//check connection PID input
 		ExceptionUtil.checkInputPID(ctx,"rpConnectionPID",strRPLink);
		
		
 		try{
 			
 			//set ein on data materialization link
 			IMBOMDataMaterializationCnxAuthItf auth2Obj = MBOMDataMaterializationCnxProvider
					.getMBOMDataMaterializationCnxAuthItf();
			
 			INavBusObject navBusObj =  NavBusUtil.getNavBusObjectFromPID(ctx, strRPLink);
 			
 			boolean b;
 			
 				// setOverload returning false is turned into a 500, and no commit happens in that
 				// case.
 				b=auth2Obj.setOverload(ctx.getContext(), navBusObj, strEin);
 				
 				if(!b) {
 					
 					String strError="updateDataMaterializationLinkUsage  of link "+strRPLink+" Failed due to unable to set EIN";
 					logger.println(strError);
					ExceptionUtil.ThrowWebApplicationException(ctx,500,"The link update cannot be done due to unable to set EIN on link");
 				}
				
			AuthenticateUtilLWC.commitContext(ctx);
			return Response.ok().build();
		
		} catch (WebApplicationException e) {
			ctx.getLogContext().println(ExceptionUtil.getStackTrace(e));
			return e.getResponse();
		}
		catch (Exception e) {
			return ExceptionUtil.printException(e, ctx.getLogContext());
		} finally{
			AuthenticateUtilLWC.closeSession(ctx);
		}
	}
	/**
	 * Delete Implement connections
	 * @param context webservice context
	 * @param pidPaths Paths to Implementing where the connection PIDs are found
	 * @param deletedPIDs PIDs of the deleted connections
	 * @throws Exception
	 */
	public static void deleteImplementConnections(WebServiceContext context, List<List<String>> pidPaths,  List<String> deletedPIDs) throws Exception {
		context.getLogContext().println("Entering deleteImplementConnections ...");
		// The output list is emptied first, so on return it holds only the connections deleted by
		// this call.
		deletedPIDs.clear();
		// The MfgProductionPlanning dictionary class is passed to the link navigation so that only
		// implement links of that class are returned.
		IPLMDictionaryPublicClassItf mfgPPClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider.getCommonImplementLinkAuthoringItf();
		
		// Get Impl Links
		List listOfListOfNavBusConnection=NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, pidPaths);
		// Each inner list holds the implement links for one entry of pidPaths, in the same order,
		// so the outer index i walks the requested paths.
		List<List<INavBusObject>> listOfImplLinks = commonImplementLinkNavigationItf.getImplLinksFromPathsOfInstancesImplementing(context.getContext(), mfgPPClassItf, listOfListOfNavBusConnection);
		
		// The loop runs only when the first entry is non-null; null entries after the first are
		// passed on to the navigation calls unchanged.
		if(null != listOfImplLinks && !(listOfImplLinks.isEmpty()) && !(listOfImplLinks.isEmpty()) && listOfImplLinks.get(0) != null) {
			for(int i=0; i<listOfImplLinks.size();i++) {
				// All three selector flags are off, so the link information is fetched without any
				// of the optional extra data the selector can request.
				boolean[] booleanSelector={false,false,false};
				List<LinkRelationInformation> listOfImplementing=commonImplementLinkNavigationItf.getImplementingFromListOfLinks(context.getContext(), listOfImplLinks.get(i), booleanSelector);
				List<LinkRelationInformation> listOfImplemented=commonImplementLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(), listOfImplLinks.get(i), booleanSelector);
				// Implementing and implemented information are paired by index j, so they are used
				// only when both lists have the same size and at least one entry. Otherwise
				// nothing is deleted for this path.
				if( null != listOfImplemented && null != listOfImplementing && !listOfImplemented.isEmpty() && listOfImplemented.size()==listOfImplementing.size()) {
					int smallestSize=listOfImplementing.size();
					for (int j = 0; j < smallestSize; j++) {
						LinkRelationInformation li2 = listOfImplementing.get(j);
						LinkRelationInformation li3 = listOfImplemented.get(j);

						if(null != li2 && null != li3) {
							List<List<INavBus>> listOfImplementingPaths=li2.getPointedObjects();
							List<List<INavBus>> listOfImplementedPaths=li3.getPointedObjects();

							if(null != listOfImplementingPaths && null != listOfImplementedPaths && !listOfImplementingPaths.isEmpty() && !listOfImplementedPaths.isEmpty()) {
								// Only the first pointed path of each side is examined, and its
								// last element is the pointed object itself. For a path of 3
								// elements, index 2 is read.
								int implementingPathSize = listOfImplementingPaths.get(0).size();
								int implementedPathSize = listOfImplementedPaths.get(0).size();
								INavBus content1 = listOfImplementingPaths.get(0).get(implementingPathSize - 1);
								INavBus content2 = listOfImplementedPaths.get(0).get(implementedPathSize - 1);
								// A connection is deleted only when the implementing end still
								// resolves and the implemented end does not, meaning the
								// implemented side is gone. Connections with both ends present, or
								// with both ends missing, are kept.
								if ((content1 != null) && (content2 == null)) {
									// Index j into the link list relies on the link information
									// being returned in the same order as the links of
									// listOfImplLinks.get(i).
									INavBusObject implLinkConnection = listOfImplLinks.get(i).get(j);
									if (implLinkConnection != null) {
										LinkOutputAndErrorInfo createImplementConnectionOutputInfo = commonImplementLinkAuthoringItf.deleteImplementConnection(context.getContext(), implLinkConnection);
										// Only connections whose deletion reports success are
										// recorded. Failures are skipped silently and do not stop
										// the loop.
										if (createImplementConnectionOutputInfo.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded)) {
											deletedPIDs.add(NavBusUtil.getPIDFromNavBus(implLinkConnection));
										}
									}
								}
							}
						}
					}
				}				
			}	
		} 	
	}
	
	/**
	 * Delete Implement connections from list of PIDs
	 * @param context webservice context
	 * @param pids list of PIDs to delete 
	 * @param deletedPIDs returned list of deleted PIDs contained in pids
	 * @throws Exception
	 */

	public static void deleteImplementConnectionsByPID(WebServiceContext context, List<String> pids, List<String> deletedPIDs) throws Exception {
		context.getLogContext().println("Entering deleteImplementConnections ...");
		ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider.getCommonImplementLinkAuthoringItf();
		// Each PID is handled on its own. An exception for one PID is logged and the loop goes on,
		// so a bad PID never blocks the rest.
		for (String pid : pids) {
			try {
				INavBusObject navObj = NavBusUtil.getNavBusObjectFromPID(context, pid);
				LinkOutputAndErrorInfo status = commonImplementLinkAuthoringItf.deleteImplementConnection(context.getContext(), navObj);
				
				// deletedPIDs is not cleared here, so PIDs are appended to whatever the caller
				// already put in the list.
				if (status.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
					deletedPIDs.add(pid);
			} catch (Exception e) {
				ExceptionUtil.printException(e, context.getLogContext());
			}
		}
	}
	/**
	 * Delete Scope links that were broken
	 * @param context webservice context
	 * @param pids list of PIDs of reference occurrence
	 * @param deletedPIDs PIDs of the deleted connections
	 * @throws Exception
	 */
	public static void deleteBrokenScopeLinks(WebServiceContext context, List<String> pids, List<String> deletedPIDs)
			throws Exception {
		context.getLogContext().println("Entering deleteBrokenScopeLinks ...");
		// The PIDs are resolved before deletedPIDs is cleared, so a resolution failure leaves the
		// caller's list untouched.
		List<INavBusObject> navBusListBroken = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, pids);

		deletedPIDs.clear();
		IPLMDictionaryPublicClassItf mfgPPClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context.getContext(),
																				   "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = CommonImplementLinkProvider
				.getCommonImplementLinkNavigationItf();
		ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider
				.getCommonImplementLinkAuthoringItf();

		// Obtain the entire link
		List<List<INavBusObject>> listOfListsOfImplementConnections = commonImplementLinkNavigationItf
				.getImplLinksFromImplementingReference(context.getContext(), mfgPPClassItf, navBusListBroken);
		// There is one inner list per reference occurrence in pids, in the same order.
		int implementConnectionsListSize = listOfListsOfImplementConnections.size();
		for(int i = 0; i < implementConnectionsListSize; i++) {
			List<INavBusObject> implLinkConnection = listOfListsOfImplementConnections.get(i);
			if(null != implLinkConnection && !implLinkConnection.isEmpty()) {
				// The element at the same index i as the outer list is taken. If the inner list is
				// shorter than i+1, get throws IndexOutOfBoundsException and the method ends
				// early.
				INavBusObject implLinkConnectionBroken = implLinkConnection.get(i);
				if (implLinkConnectionBroken != null) {
					LinkOutputAndErrorInfo createImplementConnectionOutputInfo = commonImplementLinkAuthoringItf
							.deleteImplementConnection(context.getContext(), implLinkConnectionBroken);
					if (createImplementConnectionOutputInfo.getStatusValue()
							.equals(LinkOutputAndErrorInfo.status.succeeded)){
						deletedPIDs.add(NavBusUtil.getPIDFromNavBus(implLinkConnectionBroken));
					}
				}
			}
		}
	}

	/**
	 * Check if broken scope to a deleted/peeled off Product
	 * @param context web service context
	 * @param pid PID of reference occurrence
	 * @param link name of scope link
	 * @return true if a scope link exists and its pointed object was deleted
	 */
	private static boolean ifProductImplementLinkExistsAndProductIsDeleted(WebServiceContext context, String pid, RelationAuthBLUtil.Link link){
		boolean isOrphanScope=false;
		String pidPointedObject = null;

		try {
			INavBusObject navBusDocumentOccProduct = NavBusUtil.getNavBusObjectFromPID(context, pid);
			IMBOMNavigationServices navMBOM = MBOMServicesProvider.getNavigationServices();
			List<INavBusObject> navBusList = Collections.singletonList(navBusDocumentOccProduct);
			// Only the first selector flag is set for the scoped-reference query.
			boolean[] boolSelectors = { true, false, false };
			LinkRelationInformation pptProductImplLinkInfo = null;
			if (link.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {
				// The singleton input list yields one result, so index 0 is the answer for pid.
				// When there is no full scope, partial scopes are tried next.
				pptProductImplLinkInfo = navMBOM.getScopedReferencesFromList(context.getContext(), navBusList, boolSelectors).get(0);
				if(null == pptProductImplLinkInfo)
					pptProductImplLinkInfo = navMBOM.getPartialScopedReferencesFromList(context.getContext(), navBusList, boolSelectors).get(0);
			}

			if(null != pptProductImplLinkInfo)
				pidPointedObject = pptProductImplLinkInfo.getPIDOfDeletedPointedObject(0, 0);


			// The result is true only when a scope link was found and its target was deleted. Any
			// exception also yields false, so callers cannot tell an error apart from an intact
			// scope.
			isOrphanScope=pptProductImplLinkInfo != null && pidPointedObject != null ;
		}catch(Exception e) {
			ExceptionUtil.printException(e, context.getLogContext(),"Error validating if a broken scope link exists");
		}

		return isOrphanScope;
	}
	
	/**
	 * Check if broken scope to a Product is deleted
	 * @param context webservice context
	 * @param processID PID of reference occurrence
	 * @param productID product to validate against the reference
	 * @return isScopeLinkBroken Boolean value wether the scope link is broken because the product was deleted
	 * @throws WebApplicationException
	 */
	public static Response validateBrokenScope(WebServiceContext context, String processID, String productID)
			throws WebApplicationException {
		Response response = null;
		// Both inputs are validated before the try block, so a failed check is thrown to the
		// caller instead of being turned into a response. productID is only validated and plays no
		// part in the check.
		ExceptionUtil.checkInputPID(context, "processID", processID);
		ExceptionUtil.checkInputPID(context, "productID", productID);
		try {
			Map<String, Object> outputMap = new HashMap<>();
			boolean isScopeLinkBroken = ifProductImplementLinkExistsAndProductIsDeleted(context, processID, RelationAuthBLUtil.Link.ProductImplementLink);
			outputMap.put("isScopeLinkBroken",isScopeLinkBroken);
			response = Response.ok(JsonUtil.convertToJsonString(outputMap)).build();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		}
		return response;

	}
	
	/**
	 * Delete a scope link
	 * @param context webservice context
	 * @param deleteScopeLinkParams input parameters
	 * @param outputMapMigrated old output response for deletion
	 * @param outputMapLWC output response for deletion
	 * @return boolean value if scope link was deleted
	 * @throws Exception
	 */
	public static boolean deleteScopeLink(WebServiceContext context, Map<String, String> deleteScopeLinkParams, Map<String, Object> outputMapMigrated, Map<String, Object> outputMapLWC) throws Exception {
		boolean isDeleted=false;
		Context contextMQL = context.getContext();
		// This cast assumes the caller already put a mutable "deletedConnections" list into
		// outputMapMigrated. If the key is missing, a successful deletion ends in a
		// NullPointerException at the add below.
		List<String> deletedConnectionsList = (List) outputMapMigrated.get("deletedConnections");

		String implementingPID = deleteScopeLinkParams.get("linkPID");
		String scopelinkType = deleteScopeLinkParams.get("ScopeLinkType");
		String implementingPPRPID = deleteScopeLinkParams.get("Implementing");
		String implementedPPRPID = deleteScopeLinkParams.get("Implemented");
		String instancePID = deleteScopeLinkParams.get("instancePID");
		String isImpactedILsToBeDeleted = deleteScopeLinkParams.get("isImpactedILsToBeDeleted");

		// Only the exact string "FALSE" selects deletion of a single connection. A null value or
		// any other value deletes the whole scope link.
		if (isImpactedILsToBeDeleted != null && isImpactedILsToBeDeleted.equals("FALSE")) { //Deletion of a connection
			if (implementingPID != null) {
				INavBusObject connectionToDelete = NavBusUtil.getNavBusObjectFromPID(context, implementingPID);
				ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider.getCommonImplementLinkAuthoringItf();
				LinkOutputAndErrorInfo createImplementConnectionOutputInfo = commonImplementLinkAuthoringItf.deleteImplementConnection(contextMQL, connectionToDelete);

				if (createImplementConnectionOutputInfo.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
					isDeleted = true;
			}

		} else {//Deletion of a scope link as a whole

			IDelImplementLinkAuthoringItf delImplementLinkAuthoringItf = DelImplLinkProvider.getDelImplLinkAuthItf();

			INavBusObject implementingNavBus = NavBusUtil.getNavBusObjectFromPID(context, implementingPPRPID);
			ScopeLinkOutputInfo deletedLink = null;
			INavBusObject implementedNavBus = null;

			// When the implemented object still exists as a business object, the regular
			// scope-link deletion is used. Otherwise it is treated as broken and handed over by
			// PID.
			if (NavBusUtil.isValidPID(context, implementedPPRPID , BaseKind.businessobject)) {
				implementedNavBus = NavBusUtil.getNavBusObjectFromPID(context, implementedPPRPID);

				deletedLink = delImplementLinkAuthoringItf.deleteScopeLink(contextMQL, implementingNavBus, implementedNavBus,
						instancePID != null ? NavBusUtil.getNavBusConnectionFromPID(context, instancePID) : null);
			} else {
				deletedLink = delImplementLinkAuthoringItf.deleteBrokenScopeLink(contextMQL, implementingNavBus, implementedPPRPID, instancePID);
			}

			if (deletedLink.getErrorStatusValue().equals(ScopeLinkOutputInfo.errorStatus.ok)) {
				isDeleted = true;
			}

			if(outputMapLWC != null) {
				// The deletion output is reported even when the deletion failed, so callers must
				// check the error status themselves.
				outputMapLWC.put("DeletedLinkInfo", deletedLink);
			}
		}
		if(isDeleted)
			deletedConnectionsList.add(scopelinkType + "|"+ implementingPPRPID + "|" + ((instancePID != null) ? instancePID : implementedPPRPID));
		
		return isDeleted;
	}
	
	/**
	 * Reroute a scope link of Manufactured Part
	 * @param context webservice context
	 * @param referenceDocumentOccurrence reference document occurence
	 * @param workAreaProduct comma separated PIDs of the product path, the last one being the target object
	 * @param temp result report receiving the rerouted connection
	 * @return true if the scope link was rerouted
	 * @throws Exception 
	 */
	public static boolean reroutMfgPartScopeLinkInternal(WebServiceContext context, String referenceDocumentOccurrence, String workAreaProduct, Map<String, Object> temp) throws Exception{
		boolean reroutedJustCreatedConnection = false;
		List<String> connectionsToDelete = new ArrayList<String>();
		String connectionToDeletePID = workAreaProduct;
		// The last comma-separated PID is the target. The PIDs before it are the path connections;
		// for "a,b,c" the target is "c" and the path is [a,b]. Without a comma the path list stays
		// empty.
		int lastSeparatorIndex = workAreaProduct.lastIndexOf(',');
		if(lastSeparatorIndex != -1) {
			connectionToDeletePID = workAreaProduct.substring(lastSeparatorIndex + 1);
			// The target is removed by text replacement, which drops every occurrence of ",c" and
			// not only the trailing one.
			connectionsToDelete = Arrays.asList(workAreaProduct.replace("," + connectionToDeletePID ,"").split(","));
		}

		List navBusToDeleteConnections = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, connectionsToDelete);
		INavBusObject connectionToDelete = NavBusUtil.getNavBusObjectFromPID(context, connectionToDeletePID);
		INavBusObject docOccNavBusObject = NavBusUtil.getNavBusObjectFromPID(context, referenceDocumentOccurrence);

		List listToReroute = new ArrayList();
		listToReroute.addAll(navBusToDeleteConnections);
		// The full path is the connections followed by the target, and it is wrapped as a single
		// path for the single document occurrence.
		listToReroute.add(connectionToDelete);

		List<INavBusObject> navBusList = Arrays.asList(docOccNavBusObject);
		List connectionsListToDelete = Arrays.asList(listToReroute);
		List<ScopeLinkOutputInfo> rerouteScopeLinkOnManufacturedPartOutputsList = MBOMServicesProvider.getAuthoringServices().rerouteScopeLinkOnManufacturedPart(context.getContext(), navBusList, connectionsListToDelete);
		ScopeLinkOutputInfo rerouteScopeLinkOnManufacturedPartsOutputs = rerouteScopeLinkOnManufacturedPartOutputsList.get(0);

		if(rerouteScopeLinkOnManufacturedPartsOutputs != null) {
			if(rerouteScopeLinkOnManufacturedPartsOutputs.getErrorStatusValue() ==  ScopeLinkOutputInfo.errorStatus.ok) {
				reroutedJustCreatedConnection=true;
				// The result is added only when the caller's report already has a "connections"
				// list. This guard makes the later else branch unreachable.
				if(null!=temp && temp.containsKey("connections")) {
					Map encodedPID =  new HashMap<>();
					// The PID encodes the link type, the reference occurrence and a JSON array of
					// the full product path.
					encodedPID.put("PID", "ProductImplementLink" + '|'+ referenceDocumentOccurrence + '|'+JsonUtil.convertToJsonString(Arrays.asList(workAreaProduct.split(","))));
					Map<String, Object> sourceAttrs = AttributesUtilLWC.getAttributesByINavBus(context, docOccNavBusObject, "from");
					Map<String, Object> destinationAttrs = AttributesUtilLWC.getAttributesByINavBus(context, connectionToDelete, "to");
					encodedPID.putAll(sourceAttrs);
					encodedPID.putAll(destinationAttrs);
					ArrayList<Map> connections= null;
					if(temp.containsKey("connections")){
						connections=(ArrayList<Map>)temp.get("connections");
					}else{
						connections=new ArrayList<Map>();
					}

					connections.add(encodedPID);
				}
			}
		}
		return reroutedJustCreatedConnection;
	}
	/**
	 * Create Requirement link
	 * @param context webservice context
	 * @param sourceID source PID
	 * @param requirementID PID of requirement context
	 * @return Response or exception/error if no link was created
	 */
	public static Response createRequirementHowToLink(WebServiceContext context, String sourceID, String requirementID) {
		LogContext logs = context.getLogContext();
		logs.println("Entering createRequirementLink (LWC) ...");

		Response responseObject = null;
		ExceptionUtil.checkInputPID(context, "requirementID", requirementID);
		ExceptionUtil.checkInputPID(context, "sourceID", sourceID);
		
		try {
			Map<String, Object> report = createResultReport();
			createRequirementHowToLinkInternal(context, sourceID, requirementID, report);

			// The commit happens before the report is read, so the link stays created even if
			// building the response throws afterwards.
			AuthenticateUtilLWC.commitContext(context);

			List<Map> connectionsList = (List<Map>) report.get("connections");
			// The last entry of "connections" is taken as the new link, which assumes the report
			// listed no connections added after it.
			Map<String, Object> createdConnection = (Map<String, Object>) connectionsList.get(connectionsList.size() - 1 );
			String connectionPID = (String)((Map) createdConnection.get("attributesValue")).get("PID");
			responseObject = Response.created(context.getURI(connectionPID)).entity(
					JsonUtil.convertToJsonString(report)).build();

		} catch( WebApplicationException wapExcep)  {
			logs.println(ExceptionUtil.getStackTrace(wapExcep));
			responseObject = wapExcep.getResponse();
		} catch ( Exception e) {
			logs.println(ExceptionUtil.getStackTrace(e));
			responseObject= ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return responseObject;
	}
	/**
	 * Create a requirement how-to link and add the created connection to the report.
	 * @param context webservice context
	 * @param processID source PID
	 * @param requirementID PID of requirement context
	 * @param report result report; the created connections are added to its "connections" list
	 * @throws WebApplicationException
	 * @throws Exception
	 */
	public static void createRequirementHowToLinkInternal(WebServiceContext context, String processID,
			String requirementID, Map<String, Object> report) throws WebApplicationException, Exception {
		// The single-item call goes through the bulk path using one-element lists.
		List<String> processIDAsList = new ArrayList<String>(1);
		processIDAsList.add(processID);
		List<String> requirementIDAsList = new ArrayList<String>(1);
		requirementIDAsList.add(requirementID);
		createRequiremenHowTotLinkBulkInternal(context, processIDAsList, requirementIDAsList, report);
	}
	/**
	 * Create requirement how-to links and add the created connections to the report.
	 * The links created are in order according to their respective sourceIDs and requirementIDs
	 * @param context webservice context
	 * @param sourceIDs source PIDs
	 * @param requirementIDs PIDs of requirement context 
	 * @param report result report; the created connections are added to its "connections" list
	 * @throws WebApplicationException
	 * @throws Exception
	 */
	public static void createRequiremenHowTotLinkBulkInternal(WebServiceContext context, List<String> sourceIDs, List<String> requirementIDs,
			Map<String, Object> report) throws WebApplicationException, Exception {

		List<ScopeLinkOutputInfo> createGlobalRequirmentOutput = null;
		LogContext logs = context.getLogContext();
		List<INavBusObject> sourcesAsNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, sourceIDs);	
		List<INavBusObject> requirementsAsNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, requirementIDs);
		IPLMDictionaryPublicFactory pLMDictionaryPublicFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf vpmReqSpecifyHowToCnxItf =  pLMDictionaryPublicFactory.getDictionary().getClass(context.getContext(), "PLMReqSpecifyHowToCnx");

		//Get source type
		INavBusObject inavBusObj = sourcesAsNavBusList.get(0);
		String type = NavBusUtil.getTypeFromNavBus(inavBusObj);

		if(TypesUtil.isProcessReferenceType(context, type) || TypesUtil.isServicesReferenceType(context, type)) { 
			//MSO Type
			createGlobalRequirmentOutput = MBOMServicesProvider.getMBOMHowToCnxAuthItf().createGlobalHowToOrHowToLinks(context.getContext(),vpmReqSpecifyHowToCnxItf, sourcesAsNavBusList, requirementsAsNavBusList);
		}else if (TypesUtil.isOperationReferenceType(context, type) || TypesUtil.isSystemReferenceType(context, type)) {
			// For a source type outside these four kinds, no service is called and the output
			// stays null, so the get below throws NullPointerException.
			createGlobalRequirmentOutput = ProcessHowToCnxProvider.getProcessHowToCnxAuthItf().createGlobalHowToOrHowToLinks(context.getContext(),vpmReqSpecifyHowToCnxItf, sourcesAsNavBusList, requirementsAsNavBusList);
		}


		// Only the first output status is checked. Later entries in a bulk call are assumed to
		// have succeeded.
		ScopeLinkOutputInfo status = createGlobalRequirmentOutput.get(0);

		if (status.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok){
			if(status.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingSolved || status.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingBroken){
				// An existing link, whether resolved or broken, is reported as LinkAlreadyExists;
				// every other non-ok status becomes a 500 error.
				ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
			}else{
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The link cannot be created, status is " + status.getErrorStatusValue());
			}
		}
		logs.println(String.format("Creation of requirement link betweeen %s and %s succeded", sourceIDs.get(0), requirementIDs.get(0)));

		//Succeeded, add information
		if(null != report && report.containsKey("connections")){
			List<Map> connections = (List)report.get("connections");
			// Outputs are matched by index to sources and requirements, so all three lists must
			// have the same length and order.
			for (int i = 0; i < createGlobalRequirmentOutput.size(); i++) {
				Map<String, Object> connectionsAttributes = AttributesUtilLWC.getAttributesByINavBus(context, createGlobalRequirmentOutput.get(i).getConnection(), null);
				Map<String, Object> sourceAttr = AttributesUtilLWC.getAttributesByINavBus(context, sourcesAsNavBusList.get(i), "from");
				Map<String, Object> toAttr = AttributesUtilLWC.getAttributesByINavBus(context, requirementsAsNavBusList.get(i), "to");			
				//Rename attributes for compatibility
				Map<String, Object> toAttributesValues = (Map<String, Object>)toAttr.get("to.attributesValue");
				// For PPR requirements, the name and description are copied from the type-specific
				// Title and description attributes into the PLMEntity keys that clients read.
				if(toAttributesValues.containsKey("PPRTYPE") && toAttributesValues.get("PPRTYPE").equals("REQUIREMENT")){ //If a PPRReq, use RMB attributes
					String typeInternalName = (String)toAttributesValues.get("type");
					toAttributesValues.put("PLMEntity.V_Name", toAttributesValues.get(typeInternalName + ".Title"));
					toAttributesValues.put("PLMEntity.V_description", toAttributesValues.get(typeInternalName + ".description"));
				}
				
				connectionsAttributes.putAll(sourceAttr);
				connectionsAttributes.putAll(toAttr);
				connections.add(connectionsAttributes);
			}
		}
	}
	
	/**
	 * Create a Assets structure link as the CapableResourceAssetsStructure for system
	 * @param context webservice context
	 * @param systemID system PID
	 * @param resourceID PID of resource
	 * @return Response or exception/error if no link was created
	 */
	public static Response createCapableResourceAssetsStructureLinkForSystem(WebServiceContext context, String systemID, String resourceID) {

		LogContext logs = context.getLogContext();
		logs.println("Entering createCapableResourceAssetsStructureLinkForSystem ...");

		Response responseObject = null;
		
		ExceptionUtil.checkInputPID(context, "systemID", systemID);
		ExceptionUtil.checkInputPID(context, "resourceID", resourceID);
		
		try {
			Map<String, Object> report = createResultReport();
			List<String> systemIDAsList = new ArrayList<String>(1);
			systemIDAsList.add(systemID);
			List<String> resourceIDAsList = new ArrayList<String>(1);
			resourceIDAsList.add(resourceID);
			// Delete if exists
			String linkPID = getExistingAssetsStructureLinkPID(context,NavBusUtil.getNavBusObjectFromPID(context, systemID),"DELAssetsStructureLink");
			// An existing assets-structure link on the system is deleted first, so the system ends
			// up with only the newly created link.
			if(!linkPID.isEmpty()) {
				deleteLinkInternal(context, linkPID, report);
			}
			createCapableResourceAssetsStructureLinkBulkInternal(context, systemIDAsList, resourceIDAsList, report);
			
			List<Map<String, Object>> connectionsList = (List<Map<String, Object>>) report.get("connections");
			Map<String, Object> createdConnection = connectionsList.get(connectionsList.size() - 1);
			String connectionPID = (String) createdConnection.get("PID");
			responseObject = Response.created(context.getURI(connectionPID)).entity(JsonUtil.convertToJsonString(report)).build();
			// Here the commit comes after the response is built, so any failure while building it
			// leaves nothing committed.
			AuthenticateUtilLWC.commitContext(context);

		} catch( WebApplicationException wapExcep)  {
			logs.println(ExceptionUtil.getStackTrace(wapExcep));
			responseObject = wapExcep.getResponse();
		} catch ( Exception e) {
			responseObject= ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return responseObject;
	}

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void createCapableResourceAssetsStructureLinkBulkInternal(WebServiceContext wsCXTX, List<String> from, List<String> to, Map<String, Object> responseModel) throws WebApplicationException, Exception {
        List<INavBusObject> listOfbus = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCXTX , from);
        List<INavBusObject> listOfClonebus = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCXTX , to);

        List<ScopeLinkOutputInfo> errorLinkInfoList = PreAssignedRscProvider.getPreAssignedRscAuthItf().createPreAssignedRscContextLink(wsCXTX.getContext(), listOfbus, listOfClonebus);

        // This list is taken from the caller's response model and appended to in place, so the
        // caller must have stored a mutable list under "connections".
        List<Map<String, Object>> connections = (List<Map<String, Object>>) responseModel.get("connections");

        // Results are matched to the inputs by position, so from, to, listOfbus, listOfClonebus
        // and errorLinkInfoList are all read with the same index; the result list is expected to
        // be no longer than the inputs.
        for (int idx=0; idx < errorLinkInfoList.size(); idx ++) {
            // Only links the service reports as ok are added to the response; failed pairs are
            // left out without an error or a log entry.
            if (errorLinkInfoList.get(idx).getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {
                String sourceId = from.get(idx);
                String targetId = to.get(idx);

                INavBusObject source = listOfbus.get(idx);
                INavBusObject target = listOfClonebus.get(idx);

                Map<String, Object> connectionAttrs = AttributesUtilLWC.getAttributesByINavBus(wsCXTX, source, "from");
                // The target's "to" attributes are merged over the source's "from" attributes, so
                // a shared key keeps the target's value.
                connectionAttrs.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCXTX, target, "to"));
                // The connection PID joins type, source PID and target PID with '|', e.g. source
                // "A1" and target "B2" give "DELAssetsStructureLink|A1|B2".
                connectionAttrs.put("PID", "DELAssetsStructureLink|"+sourceId+"|"+targetId);
                connectionAttrs.put("from.PID", sourceId);
                connectionAttrs.put("to.PID", targetId);
                connections.add(connectionAttrs);

            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void deleteCapableResourceAssetsStructureLinkInternal(WebServiceContext wsCXTX, INavBusObject cpblRcBus, Map<String, Object> responseModel) throws Exception {
        Context context = wsCXTX.getContext();
        LogContext logger = wsCXTX.getLogContext();
        IPreAssignedRscAuthItf preAssignedRscAuthServ = PreAssignedRscProvider.getPreAssignedRscAuthItf();
        logger.println("RelationAuthUtilLWC.deleteLinkInternal => deleteCapableResourceAssetsStructureLinkInternal");
         List<ScopeLinkOutputInfo> errorLinkInfoList = preAssignedRscAuthServ.deletePreAssignedRscContextLink(context, Arrays.asList(cpblRcBus));
         // A single object is passed for deletion, so only the first result status decides between
         // throwing and logging success.
         if (errorLinkInfoList.get(0).getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
            logger.println("Asset Structure link deletion failed with error status: " + errorLinkInfoList.get(0).getErrorStatusValue());
            ExceptionUtil.ThrowWebApplicationException(wsCXTX, "Unable to delete Asset Structure link");
        } else {
            logger.println("Assets Structure link has been deleted");
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String getExistingAssetsStructureLinkPID(WebServiceContext wsCXTX, INavBusObject cpblStruct, String relType) throws WebApplicationException {

        String targetId = "";
        String relId = "";
        String connectionId = "";
        Object cpblTarget = null;
        try {
            IPreAssignedRscNavItf preAssignedRscNavServ = PreAssignedRscProvider.getPreAssignedRscNavItf();
            // The two flags are sent to the navigation service as they are, with the first set to
            // true and the second set to false.
            boolean pointingTo[] = new boolean[2];
            pointingTo[0] = true;
            pointingTo[1] = false;

            List<LinkRelationInformation> assetStructLinks = preAssignedRscNavServ.getPreAssignedContextTargetList(wsCXTX.getContext(), Arrays.asList(cpblStruct), pointingTo);

            if(assetStructLinks.size() > 0) {
                LinkRelationInformation assetStructInfo = assetStructLinks.get(0);
                if (assetStructInfo != null){
                    // Only the first link entry and its first group of pointed objects are read;
                    // any further entries are ignored.
                    List<INavBus> existingTargetList = (List<INavBus>) assetStructInfo.getPointedObjects().get(0);
                        if (existingTargetList.size() > 0) {
                            // The PID built from the last pointed target is the one returned
                            for (INavBus existingCpbltyTarget : existingTargetList) {
                                connectionId = relType + "|" + NavBusUtil.getPIDFromNavBus(cpblStruct) + "|" + NavBusUtil.getPIDFromNavBus(existingCpbltyTarget);
                            }
                        }
                }
            }
        } catch (Exception e) {
            // Any failure during the lookup, including an empty pointed-object list, is turned
            // into this web error.
            ExceptionUtil.ThrowWebApplicationException(wsCXTX, "Error in getting existing assets structure link");
        }
        // An empty string is returned when the structure points to nothing.
        return connectionId;
    }
}
