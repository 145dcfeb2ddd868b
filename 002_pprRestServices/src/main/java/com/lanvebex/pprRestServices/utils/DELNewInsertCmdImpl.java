/*
 * Serves three commands of a creation service: building the creation proxy the UI starts from,
 * creating a reference, and creating a reference plus one instance under each given parent.
 * createProxyForUIinitialization resolves an interface name to a primary type and attaches
 * volatile attributes for dimension, reference quantity and instance quantity, with labels that
 * carry unit names. createNew and insertNew later read those same volatile attributes back through
 * MagnitudeInfo and pass them to createReference, which does the actual creation for both. All
 * three commands read a nine-entry string list positioned by SelectedIDsSel, and only when its
 * size matches exactly. Each public method opens its own LogContext and stops it in a finally
 * block.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Vault;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

/**
 * Implements the <CODE>createNew</CODE> and <CODE>insertNew</CODE> commands: creates a new reference and, for insertion,
 * connects it to each of its parents
 */
public class DELNewInsertCmdImpl extends ENONewApplicationAdapter {

    /**
     * Positions in the string list passed as "selectedIDs", or as "parentOrigin" during UI
     * initialization; each constant's index is its slot. The list must hold exactly one entry per
     * constant, nine in all, before any slot is read, so adding a constant changes
     * SELECTEDIDS_SIZE and with it the length every client must send.
     */
    private enum SelectedIDsSel {
        IS_INSTANCE(0),
        LINK_TYPE(1),
        EBOM_PID(2),
        ONE_DELMIA_AGGREGATION_RULES(3),
        PARENT_PID(4),
        PREF_MASS(5),
        PREF_VOLUME(6),
        PREF_AREA(7),
        PREF_LENGTH(8);

        private int _index;

        SelectedIDsSel(int pIndex) {
            _index = pIndex;
        }

        /**
         * @return Returns the index.
         */
        public int getIndex() {
            return _index;
        }

    }

    /**
     * How a serviced type carries an instance quantity: CONTINUOUS types get a dimensioned
     * quantity, DISCRETE ones an undimensioned ratio, NONE neither; reference quantity is tracked
     * separately by MagnitudeInfo.hasRefQty.
     */
    private enum QTYKind {
        NONE,
        CONTINUOUS,
        DISCRETE;
    }

    /**
     * Link requested through the LINK_TYPE slot in createNew; the slot text is matched to these
     * names with valueOf, and anything unmatched is mapped to NONE.
     */
    private enum LinkKind {
        NONE,
        SCOPE,
        RESULTING_PRODUCT;
    }
    
    /**
     * Required length of the selectedIDs and parentOrigin lists, derived from the enum so the two
     * cannot drift apart; with nine constants it is 9.
     */
    private static final int SELECTEDIDS_SIZE = SelectedIDsSel.values().length;
    /**
     * Names of every DELDimensionType constant in declaration order; this is both the
     * authorized-value list of the magnitude volatile attribute and the order in which its NLS
     * labels are built, so position i of one matches position i of the other.
     */
    private static final List<String> CONT_MAGNITUDES_LIST = Stream
            .of(IMBOMExtensionMngt.DELDimensionType.values()).map(Enum::name).collect(Collectors.toList());
    /**
     * Names of the three volatile attributes written by createProxyForUIinitialization and read
     * back by MagnitudeInfo; both sides must use these same constants, otherwise the user's input
     * is skipped and the defaults apply.
     */
    private static final String MAGNITUDE_VOLATTRIBUTE_NAME = "MFNMGA_ContMagnitudeVolatileAttr";
    private static final String QTY_VOLATTRIBUTE_NAME = "MFNMGA_QtyVolatileAttr";
    private static final String REFQTY_VOLATTRIBUTE_NAME = "MFNMGA_RefQtyVolatileAttr";

    /**
     * Option key under which createProxyForUIinitialization receives its nine-slot list, laid out
     * like selectedIDs.
     */
    private static final String PARENT_ORIGIN_ID            = "parentOrigin";
    
    /**
     * Prefix for framework string-resource keys; attribute labels are looked up as
     * EMXATTR_NLS_PREFIX followed by extension name and attribute name.
     */
    private static final String EMX_RADICAL = "emxFramework.";
    private static final String EMXATTR_NLS_PREFIX = EMX_RADICAL + "Attribute.";
    private static final String LOGPREFIX1 = "End of MagnitudeInfo, ";
    /**
     * NLS key for the continuous instance-quantity label; it is the length extension's label
     * whatever dimension the user picks.
     */
    private static final String CONT_QTY_ATTR_NLS_KEY = EMXATTR_NLS_PREFIX + "DELAsmQuantity_Length.V_PartQuantity";

    /**
     * Collects the quantity settings of one creation request: the quantity kind and
     * reference-quantity flag come from the OOTB type, the dimension and values from the proxy's
     * volatile attributes, and the unit string from the selectedIDs slot matching the dimension.
     * Every field is set in the constructor; the getters only read them.
     */
    private class MagnitudeInfo {
        private LogContext logCtx = null;
        private Locale loc = null;
        private final static char no_break_space = '\u00A0';
        /**
         * Matches an ordinary space, a no-break space or a narrow no-break space, so user text
         * typed with any of them as thousands separator can be stripped before parsing.
         */
        private final static Pattern spacePattern = Pattern.compile(" |" + no_break_space + "|\u202F");
        // Maximum decimal digits for a value read from UI
        private final static int maxFractionDigits = 10;
        /**
         * Defaults used when the proxy carries no matching volatile attribute: dimension MASS,
         * quantity and reference quantity "1".
         */
        private IMBOMExtensionMngt.DELDimensionType name = IMBOMExtensionMngt.DELDimensionType.MASS;
        private String quantityValue = "1"; // default value
        private String refQuantityValue = "1"; // default value
        private QTYKind qtyKind = QTYKind.NONE;
        private boolean hasRefQty = false;
        /**
         * Stays null unless selectedIDs has full length and the type has some kind of quantity.
         */
        private String unitString = null; // unitary string in this Magnitude (or dimension)

        /**
         * Order matters here: the kind is decided first because it sets the discrete default and
         * is later read by enforceMin to choose its fallback; volatile values then override the
         * defaults; only after that are both quantities normalized.
         */
        MagnitudeInfo(WebServiceContext webContext, ENONewBOProxy proxy, String typeName, List<String> selectedIDs) {
            logCtx = webContext.getLogContext();
            loc = DELNewInsertCmdImpl.extractLocaleFromCtx(webContext);
            // OOTB type of the requested type
            String servicedType = DicoUtil.getOOTBType(webContext, typeName);

            // A type listed as continuous is not tested as discrete, so if both lists held it,
            // CONTINUOUS would win.
            if (-1 != PPRRestServiceConstants.CONTINUOUSQTY_TYPES_LIST.indexOf(servicedType)) {
                this.qtyKind = QTYKind.CONTINUOUS;
            } else if (-1 != PPRRestServiceConstants.DISCRETEQTY_TYPES_LIST.indexOf(servicedType)) {
                this.qtyKind = QTYKind.DISCRETE;
                // Discrete default is 100 rather than 1; enforceMin also falls back to 100 for
                // this kind, so a discrete instance without input ends up with quantity "100".
                this.quantityValue = "100";
            }

            // Reference quantity is independent of the instance kind, so a type can have a
            // reference quantity while its kind is NONE.
            this.hasRefQty = (-1 != PPRRestServiceConstants.REFQTY_TYPES_LIST.indexOf(servicedType));

            // NONE of them?
            if (QTYKind.NONE == this.qtyKind && !this.hasRefQty) {
                // With neither kind nor reference quantity the volatile attributes are not read,
                // and quantityValue keeps its raw default without enforceMin formatting.
                logCtx.println("type: " + typeName + " is NOT with quantity");
            } else {
                // Each entry needs a non-empty name and a non-empty first value; only the first
                // value of a list is used, faulty entries are logged and skipped, and a later
                // entry with the same name overwrites an earlier one.
                List<ENONewAttribute> volAttrList = proxy.getVolatileAttributesList();

                if (null != volAttrList) {
                    for (ENONewAttribute volAttr : volAttrList) {
                        if (null != volAttr) {
                            String attrName = volAttr.getName();
                            List<String> attrValueList = volAttr.getValue();

                            if (null != attrName && !attrName.isEmpty()) {
                                if (null != attrValueList && !attrValueList.isEmpty()) {
                                    String firstValue = attrValueList.get(0);

                                    if (null != firstValue && !firstValue.isEmpty()) {
                                        logCtx.println(attrName + " set by volatile to " + firstValue);

                                        if (attrName.equals(DELNewInsertCmdImpl.MAGNITUDE_VOLATTRIBUTE_NAME)) {
                                            // valueOf needs the exact constant name, as offered by
                                            // the authorized values in
                                            // createProxyForUIinitialization; any other text
                                            // throws IllegalArgumentException, which leaves the
                                            // constructor and is caught by createNew or insertNew,
                                            // making their result null.
                                            this.name = IMBOMExtensionMngt.DELDimensionType.valueOf(firstValue);
                                        } else if (attrName.equals(DELNewInsertCmdImpl.QTY_VOLATTRIBUTE_NAME)) {
                                            this.quantityValue = firstValue;
                                        } else if (attrName.equals(DELNewInsertCmdImpl.REFQTY_VOLATTRIBUTE_NAME)) {
                                            this.refQuantityValue = firstValue;
                                        }
                                    } else {
                                        logCtx.println("No or empty value in this volatile attribute => " + attrName);
                                    }
                                } else {
                                    logCtx.println("No list of values in this volatile attribute => " + attrName);
                                }
                            } else {
                                logCtx.println("No or empty volatile attribute name!!!");
                            }
                        } else {
                            logCtx.println("No volatile attribute!!!");
                        }
                    }
                }

                // Both values are normalized even when only one applies to the type; each is used
                // later only if its kind of quantity applies.
                this.quantityValue = enforceMin( this.quantityValue);
                this.refQuantityValue = enforceMin( this.refQuantityValue);

				// Values are logged after normalization, so the log shows the locale-formatted
				// strings that later go to the MKS conversion.
				logCtx.println(
						LOGPREFIX1 + DELNewInsertCmdImpl.MAGNITUDE_VOLATTRIBUTE_NAME + ": " + this.name);
				logCtx.println(LOGPREFIX1 + DELNewInsertCmdImpl.QTY_VOLATTRIBUTE_NAME + ": " + this.quantityValue);
				logCtx.println(LOGPREFIX1 + DELNewInsertCmdImpl.REFQTY_VOLATTRIBUTE_NAME + ": " + this.refQuantityValue);
            }

            // The unit string is read only when the list has all nine slots and some quantity
            // applies; a dimension outside the four handled cases leaves it null. Example:
            // dimension VOLUME takes slot 6, PREF_VOLUME.
            if (null != selectedIDs && selectedIDs.size() == DELNewInsertCmdImpl.SELECTEDIDS_SIZE
                    && (QTYKind.NONE != this.qtyKind || this.hasRefQty)) {
                switch (this.name) {
                case MASS:
                    this.unitString = selectedIDs.get(SelectedIDsSel.PREF_MASS.getIndex());
                    break;
                case VOLUME:
                    this.unitString = selectedIDs.get(SelectedIDsSel.PREF_VOLUME.getIndex());
                    break;
                case AREA:
                    this.unitString = selectedIDs.get(SelectedIDsSel.PREF_AREA.getIndex());
                    break;
                case LENGTH:
                    this.unitString = selectedIDs.get(SelectedIDsSel.PREF_LENGTH.getIndex());
                    break;
                default:
                    break;
                }

                logCtx.println("MagnitudeInfo has unit string: " + this.unitString);
            } else {
                logCtx.println("MagnitudeInfo has no unit string to set (maybe not a continuous instance type)");
            }
        }

        /**
         * Parses numStr with the session locale, keeping at most 10 fraction digits, and returns
         * it re-formatted in that locale. Zero, negative or unparseable input falls back to 100
         * for a discrete kind and 1 otherwise. Example in an English locale: "1234.5"
         * gives "1,234.5", and "-3" on a continuous type gives "1".
         */
        private String enforceMin( final String numStr) {
            String toRet = numStr;
            NumberFormat usedNumberFormat = null;
            double value = -1.0;
            boolean valueUsable =  false;
            logCtx.println("MagnitudeInfo.enforceMin BEGIN: |" + toRet + "|", XLogger.Level.DEBUG);
            logCtx.println("Locale is: " + this.loc, XLogger.Level.DEBUG);
            logCtx.println("maxFractionDigits is: " + Integer.toString( maxFractionDigits), XLogger.Level.DEBUG);
            logCtx.printCharCodeOnDebug("Number char code sequence", toRet);

            // The locale's NumberFormat drives both the parsing and the final formatting, so the
            // returned string uses that locale's grouping and decimal marks rather than a fixed
            // format.
            usedNumberFormat = NumberFormat.getInstance(this.loc);
            char sep = DecimalFormatSymbols.getInstance( this.loc).getGroupingSeparator();
            usedNumberFormat.setMaximumFractionDigits( maxFractionDigits);
            // True for locales whose grouping separator is a no-break space or a narrow no-break
            // space. Example: French formats twelve thousand as "12 000".
            boolean chinaMode = (sep == no_break_space || sep == '\u202F');

            // In some countries, no-break-space is used for decimal-grouping: 123 456,78
            if ( chinaMode) {
                // Spaces are removed only in those locales; elsewhere a space stays in the text
                // and NumberFormat.parse stops at it, so "1 000" in an English locale parses as 1.
                final Matcher match = spacePattern.matcher(toRet);
                toRet = match.replaceAll("");
                logCtx.println("Removed space & [narrow]no-break space, in case grouping separator is no-break space: |" + toRet + "|", XLogger.Level.DEBUG);
            }

            try {
                // parse reads the longest leading number and ignores trailing text, so "12kg"
                // gives 12; text with no leading number throws ParseException, handled below.
                value = usedNumberFormat.parse(toRet).doubleValue();
                logCtx.println("Parsed double in MagnitudeInfo.enforceMin is: " + value, XLogger.Level.DEBUG);
                // zero or negative values fall back to the default
                valueUsable =  !(value <= 0.0);
            } catch (Exception ex) {
                // A parse failure leaves valueUsable false, so the finally block substitutes the
                // default.
                ExceptionUtil.printException(ex, this.logCtx, "Number parse Exception in MagnitudeInfo.enforceMin");
            } finally {
                // Runs on both paths; the fallback depends on qtyKind, which the constructor sets
                // before calling this method.
                if ( !valueUsable) {
                    if (QTYKind.DISCRETE == this.qtyKind) {
                        value = 100.0;
                    } else {
                        value = 1.0;
                    }
                }
            }

            logCtx.println("MagnitudeInfo.enforceMin final double value: " + value, XLogger.Level.DEBUG);
            // Formatting keeps at most maxFractionDigits decimals, so input with more digits comes
            // back rounded by the NumberFormat.
            toRet = usedNumberFormat.format( value);
            logCtx.println("MagnitudeInfo.enforceMin END: |" + toRet + "|", XLogger.Level.DEBUG);
            return toRet;
        }

        IMBOMExtensionMngt.DELDimensionType getDimension() {
            return this.name;
        }

        String getQuantityValue() {
            return this.quantityValue;
        }

        String getRefQuantityValue() {
            return this.refQuantityValue;
        }

        /**
         * Null when selectedIDs was absent or short, or for an unhandled dimension; callers pass
         * it on to the MKS conversion as it is.
         */
        String GetUnitString() {
            return this.unitString;
        }

        QTYKind getKind() {
            return this.qtyKind;
        }

        boolean getHasRefQty() {
            return this.hasRefQty;
        }
    }

    /**
     * Extracts the locale from the MatrixContext
     * 
     * @param pWebContext
     *            webservice context containing logger and environment
     * 
     * @return the locale or null if MatrixContext is null
     */
    private static Locale extractLocaleFromCtx(WebServiceContext pWebContext) {
        // Callers use the result for the NumberFormat in enforceMin and for NLS label lookups.
        final Context matrixCtx = pWebContext.getContext();
        Locale toRet = null;

        if (null != matrixCtx) {
            toRet = matrixCtx.getLocale();
        }

        return toRet;
    }

    /**
     * Just for logging informations about selectedIDs parameter.
     * 
     * @param pLogCtx
     *            logging context
     * 
     * @param pSelectedIDs
     *            list passed to command
     * 
     * @param pCommandName
     *            name of the calling command
     */
    private static void checkSelectedIDs(LogContext pLogCtx, List<String> pSelectedIDs, String pCommandName) {
        // Only logs: a null list is reported at INFO and a wrong length at DEBUG, and callers
        // carry on, skipping every slot read.
        if (null == pSelectedIDs) {
            pLogCtx.println("NO selectedIDs is set in DELNewInsertCmdImpl." + pCommandName + " !!!!", XLogger.Level.INFO);
        } else if (pSelectedIDs.size() != DELNewInsertCmdImpl.SELECTEDIDS_SIZE) {
            pLogCtx.println("selectedIDs is with wrong size in DELNewInsertCmdImpl." + pCommandName + ": " + pSelectedIDs.size(),
                    XLogger.Level.DEBUG);
        } else {
            pLogCtx.println("selectedIDs is there with right size in DELNewInsertCmdImpl." + pCommandName, XLogger.Level.DEBUG);
        }
    }

    /**
     * This method creates a reference of a given type.
     * 
     * @param pWebContext
     *            webservice context containing logger and environment
     * 
     * @param pENOProxy
     *            proxy holding the attributes of the new object
     * 
     * @param pTypeName
     *            type to be created
     * 
     * @param pMagnitudeInfo:
     *            quantity kind, dimension and unit read from the volatile attributes
     * 
     * @return INavBusObject or null
     */
    private INavBusObject createReference(WebServiceContext pWebContext, ENONewBOProxy pENOProxy, String pTypeName,
            MagnitudeInfo pMagnitudeInfo) {
        INavBusObject newLPA = null;
        IMdProxy mdProxy;
        final LogContext logCtx = pWebContext.getLogContext();
        logCtx.println("DELNewInsertCmdImpl.createReference Start");

        try {
            // The license check runs before any attribute work; if it throws, the catch below
            // turns that into a null result like every other failure.
            AuthenticateUtilLWC.checkLicenses(pWebContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet);
            // A null IMdProxy skips creation entirely and the method returns null without logging
            // an error.
            mdProxy = AttributesUtilLWC.getIMdProxyFromENONewBOProxy(pWebContext, pENOProxy);

            if (null != mdProxy) {
                logCtx.println("createReference: " + pTypeName);
                
                // The attribute map read from the proxy is extended in place with the quantity
                // attributes before creation.
                final Map<String, Object> iAttributes = AttributesUtilLWC.getAttributesFromIMdProxy(pWebContext, mdProxy);
                logCtx.println("getAttributesFromIMdProxy Done");
                final QTYKind neededQtyType = pMagnitudeInfo.getKind();
                final boolean hasRefQty = pMagnitudeInfo.getHasRefQty();
                String dimensionAttrName;

                if (QTYKind.CONTINUOUS == neededQtyType) {
                    logCtx.println("This is continuous type");
                    // Continuous types record the chosen dimension name on the reference itself;
                    // the quantity value goes on the instance later, in insertNew.
                    iAttributes.put( "DELFmiMagnitudeExt.V_DimensionType",
                            pMagnitudeInfo.getDimension().toString());
                } else {
                    logCtx.println("This is NOT continuous type");
                }

                if (hasRefQty) {
                    logCtx.println("This has reference quantity");
                    final IMBOMExtensionMngt.DELDimensionType name = pMagnitudeInfo.getDimension();
                    // The extension holding V_RefQuantity depends on the dimension, so the
                    // attribute name is the mapped extension name followed by ".V_RefQuantity".
                    // The value, formatted in the session locale by enforceMin, is converted to
                    // MKS using the preferred unit string taken from selectedIDs.
                    dimensionAttrName = PPRRestServiceConstants.REFQTY_EXTENSION_MAP.get(name);
                    iAttributes.put( dimensionAttrName + ".V_RefQuantity", EntityAuthUtilLWC.convertNumericalStringToMKS(pWebContext,
                            pMagnitudeInfo.getRefQuantityValue(), pMagnitudeInfo.GetUnitString()));
                }

                logCtx.printMapOnDebugLevel("DELNewInsertCmdImpl.createReference, iAttributes", iAttributes);

                // Creation receives the type name as requested, not the primary type computed
                // during UI initialization.
                newLPA = ReferenceAuthUtilLWC.createRefWithoutBLCallInternal(pWebContext, pTypeName, iAttributes);
            }

        } catch (Exception ex) {
            // Any exception, from the license check or from creation, is logged and reported as
            // null, so callers cannot tell failures apart.
            newLPA = null;
            logCtx.println("DELNewInsertCmdImpl.createReference, e: " + ExceptionUtil.getExceptionMsg(pWebContext, ex));
            logCtx.println(ExceptionUtil.getStackTrace(ex));
        } finally {
            logCtx.println("DELNewInsertCmdImpl.createReference End");
        }

        return newLPA;
    }

    /**
     * This method creates the object with its basic type and attributes.
     * 
     * @param type
     *            type data of new object
     * 
     * @param pENOProxy
     *            proxy holding the attributes coming from the webservice
     * 
     * @param options
     *            command options
     * 
     * @return the attributes of the new object, or null on error
     */
    @Override
    public JsonObject createNew(ENONewType type, ENONewBOProxy pENOProxy, ENONewOptions options) throws ENONewAppException {
        // Flow: read the type name, build MagnitudeInfo from the proxy's volatile attributes,
        // create the reference, optionally link it to the object in the EBOM_PID slot, then return
        // the new object's attributes plus "physicalid".
        final Context matrixCtx = this.newContext.getContext();
        JsonObject result = null;
        final LogContext logCtx = LogUtil.startLogContext("DELNewInsertCmdImpl.createNewObject");
        final WebServiceContext webCtx = new WebServiceContext(matrixCtx, logCtx);

        try {
            // When type is null the name comes from the "typeName" option instead.
            final String typeName = (null != type) ? type.getType() : (String) options.getParamValue("typeName");
            // Unchecked cast: a value that is not a List throws ClassCastException, caught below,
            // so the method returns null.
            final List<String> selectedIDs = (List<String>) options.getParamValue("selectedIDs");

            DELNewInsertCmdImpl.checkSelectedIDs(logCtx, selectedIDs, "createNew");

            final MagnitudeInfo info = new MagnitudeInfo(webCtx, pENOProxy, typeName, selectedIDs);
            final INavBusObject newLPA = createReference(webCtx, pENOProxy, typeName, info);

            if (null != newLPA) {
                // Linking needs all nine slots; a short or missing list still creates the
                // reference, only without a link.
                if (null != selectedIDs && selectedIDs.size() == DELNewInsertCmdImpl.SELECTEDIDS_SIZE) {
                    // LINK_TYPE names the link and EBOM_PID gives the other end; the new
                    // reference's own PID is the MBOM end.
                    final String linkType = selectedIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.LINK_TYPE.getIndex());
                    final String ebomPID = selectedIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.EBOM_PID.getIndex());
                    final String mbomPID = NavBusUtil.getPIDFromNavBus(newLPA);

                    // The literal string "null" is treated like a missing value, so a client
                    // sending an absent link type as text gets no link.
                    if (null != linkType && !"null".equals( linkType)) {
                        final Map<String, Object> report = RelationAuthUtilLWC.createResultReport();
                        LinkKind linkKind = LinkKind.NONE;

                        logCtx.println("createNewObject, create link (linkType, mbomPID, ebomPID): " + linkType + ", " + mbomPID + ", "
                                + ebomPID);

                        // valueOf throws for unknown names; catching it maps them to NONE, so an
                        // unknown link type only logs instead of aborting creation.
                        try {
                            linkKind = LinkKind.valueOf(linkType);
                        } catch (Exception ex) {
                            linkKind = LinkKind.NONE;
                        }

                        switch (linkKind) {
                        case SCOPE:
                            RelationAuthUtilLWC.createProcessProductScopeInternal(webCtx, mbomPID, ebomPID, report);
                            logCtx.println("createNewObject Scope link created");
                            break;
                        case RESULTING_PRODUCT:
                            RelationAuthUtilLWC.createResultingProductLinkInternal(webCtx, mbomPID, ebomPID, report);
                            logCtx.println("createNewObject Resulting Product link created");
                            break;
                        default:
                            logCtx.println("Unknown link requested");
                            break;
                        }
                    } else {
                        logCtx.println("NO link requested");
                    }
                }

                // Attributes are read back from the created object, so the result reflects stored
                // values; physicalid is added to the map explicitly.
                Map<String, Object> attr = AttributesUtilLWC.getAttributesByINavBus(webCtx, newLPA, null);

                attr.put("physicalid", NavBusUtil.getPIDFromNavBus( newLPA));

                // Any failure above leaves result null, which is what the caller receives in place
                // of an exception.
                result = JsonUtil.mapsetToJsonObject( attr).asJsonObject();
            }
        } catch (Exception ex) {
            logCtx.println("createNew, e: " + ExceptionUtil.getExceptionMsg(webCtx, ex));
            logCtx.println(ExceptionUtil.getStackTrace(ex));
        } finally {
            logCtx.println("Leaving createNew");
            // The log context opened at entry is stopped on every path.
            logCtx.stop();
        }

        return result;
    }

    /**
     * This method creates the object and creates a relation linking it to each of its parents
     * 
     * @param type
     *            type data of new object
     * 
     * @param pENOProxy
     *            proxy holding the attributes coming from the webservice
     * 
     * @param pOptions
     *            command options: "selectedIDs" and "parentPIDs"
     * 
     * @return the physical id of the new object and the created relations, or null on error
     */
    @Override
    public JsonObject insertNew(ENONewType type, ENONewBOProxy pENOProxy, ENONewOptions pOptions) throws ENONewAppException {
        // Creates the reference like createNew, then for every PID in the "parentPIDs" option
        // creates an instance under that parent carrying the instance quantity. Returns physicalid
        // and a relations array of fromID and relationshipID pairs, with relationshipID null where
        // no instance was created.
        final Context matrixCtx = this.newContext.getContext();
        final LogContext logCtx = LogUtil.startLogContext("DELNewInsertCmdImpl.insertNewObject");
        final WebServiceContext webCtx = new WebServiceContext(matrixCtx, logCtx);
        JsonObject result = null;
        final Map optionsMap = pOptions.getParam();
        final JsonArrayBuilder relationsArrayBuilder = Json.createArrayBuilder();
        final Map<String, Object> resultMap = new HashMap<String, Object>();

        // From client inputs
        List<String> parentAppIDList = null;
        List<String> selectedIDs = null;

        String lpaPID = null;
        // Defaults passed to instance creation: aggregation rules on, scope constraint check on,
        // insert-rule check skipped only when the environment variable below is set.
        boolean oneDelmiaAggregationRules = true;
        boolean checkScopeConstraint = true;
        boolean noCheckInsertRules = false;

        try {
            final String typeName = (null != type) ? type.getType() : (String) pOptions.getParamValue("typeName");

            selectedIDs = (List<String>) optionsMap.get("selectedIDs");

            DELNewInsertCmdImpl.checkSelectedIDs(logCtx, selectedIDs, "insertNew");

            final MagnitudeInfo info = new MagnitudeInfo(webCtx, pENOProxy, typeName, selectedIDs);
            final INavBusObject newLPA = createReference(webCtx, pENOProxy, typeName, info);
            lpaPID = NavBusUtil.getPIDFromNavBus(newLPA);

            // Without a created reference or an options map the parent loop is skipped and
            // relations stays empty.
            if (null != newLPA && null != optionsMap) {
                parentAppIDList = (List<String>) optionsMap.get("parentPIDs");

                // Only the variable's presence is tested, not its value.
                if (System.getenv("NO_CHECK_INSERT_RULES_EXPERIMENTAL") != null) {
                    logCtx.println("EnvVar NO_CHECK_INSERT_RULES_EXPERIMENTAL is set", XLogger.Level.INFO);
                    noCheckInsertRules = true;
                }

                if (null != selectedIDs && selectedIDs.size() == DELNewInsertCmdImpl.SELECTEDIDS_SIZE) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text, including null, turns aggregation rules off, while a short list
                    // keeps the default true.
                    oneDelmiaAggregationRules = Boolean.parseBoolean( selectedIDs
                            .get(DELNewInsertCmdImpl.SelectedIDsSel.ONE_DELMIA_AGGREGATION_RULES.getIndex()));
                }

                if (null != parentAppIDList && !parentAppIDList.isEmpty()) {
                    // The array order is fixed as aggregation rules, scope constraint, insert-rule
                    // skip; it is built once and shared by every instance creation in the loop.
                    final boolean[] intBoolParamsArr = {oneDelmiaAggregationRules, checkScopeConstraint, noCheckInsertRules};
                    INavBusObject parentNavBusObject = null;
                    String instPID = null;
                    Map<String, Object> report = new HashMap<String, Object>();
                    INavBusConnection lpaInst;
                    // Kept empty: continuous instances are created with this table and get their
                    // quantity afterwards.
                    final Hashtable<IPLMDictionaryPublicAttributeItf, Object> freeFormAttr6RelationshipAttrHsh = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>(1);
                    final Map<String, Object> instAttrMap = new HashMap<String, Object>(1);

                    final QTYKind neededQtyType = info.getKind();
                    boolean scopeRequired = false;
                    String instQtyAttrName = "NONE";
                    String instQtyUnsString = info.GetUnitString();
                    IMBOMExtensionMngt.DELDimensionType name = info.getDimension();
                    String instQtyValueStr = info.getQuantityValue();

                    // Continuous quantity goes to the extension mapped from the dimension, with
                    // the user's unit; discrete quantity goes to a fixed ratio attribute with unit
                    // "NONE" because it has no dimension. Example: a discrete default "100" is
                    // converted with unit "NONE".
                    if (QTYKind.CONTINUOUS == neededQtyType) {
                        instQtyAttrName = PPRRestServiceConstants.CONTQTY_EXTENSION_MAP.get(name) + ".V_ContQuantity";
                        // instQtyUnsString already OK
                    } else if (QTYKind.DISCRETE == neededQtyType) {
                        instQtyAttrName = "DELFmiRatioOfDiscreteQuantity.V_ContQuantity";
                        // do not pass any unitary string since it is an un-dimensioned quantity
                        instQtyUnsString = "NONE";
                    }

                    if (QTYKind.NONE != neededQtyType) {
                        logCtx.println(
                                "Instance QTY attribute name, value, unitStr: " + instQtyAttrName + ", " + instQtyValueStr + ", " + instQtyUnsString);

                        // The quantity string, already formatted by enforceMin in the session
                        // locale, is converted once before the loop and reused for every parent.
                        final String instQtyValueStrMKS = EntityAuthUtilLWC.convertNumericalStringToMKS(webCtx, instQtyValueStr, instQtyUnsString);
                        logCtx.println("Instance QTY attribute name, MKS value: " + instQtyAttrName + ", " + instQtyValueStrMKS);
                        instAttrMap.put(instQtyAttrName, instQtyValueStrMKS);
                    } else {
                        logCtx.println("NO instance QTY attribute");
                    }

                    // Built once from the same map; it is used at creation time for discrete
                    // instances and is empty when the kind is NONE.
                    Hashtable<IPLMDictionaryPublicAttributeItf, Object> lpaInstAttrHash = EntityAuthUtilLWC.getHashtableFromMap(webCtx, instAttrMap);

                    // If createInstInternal returns null, the entry gets a null relationshipID and
                    // the loop moves on; an exception instead aborts the whole loop and the method
                    // returns null. A PID listed twice gets two instances.
                    for (String parentAppID : parentAppIDList) {
                        // Reset on each pass so a previous parent's PID is never reported for a
                        // failed one.
                        instPID = null;
                        parentNavBusObject = NavBusUtil.getNavBusObjectFromPID(webCtx, parentAppID);
                        logCtx.println("insertNew with parent, PID: " + parentAppID);
                        // Continuous instances get the empty table and receive their quantity
                        // afterwards; discrete ones and kind NONE get lpaInstAttrHash at creation.
                        lpaInst = InstanceAuthUtilLWC.createInstInternal(webCtx, parentNavBusObject, newLPA,
                                (QTYKind.CONTINUOUS == neededQtyType)
                                        ? freeFormAttr6RelationshipAttrHsh
                                        : lpaInstAttrHash,
                                intBoolParamsArr);

                        if (null != lpaInst) {
                            instPID = NavBusUtil.getPIDFromNavBus(lpaInst);
                            logCtx.println("instance Created, PID: " + instPID);

                            // continuous quantity is set on the created instance afterwards
                            if (QTYKind.CONTINUOUS == neededQtyType) {
                                // The continuous quantity is written as a protected attribute
                                // update on the new instance, using the same MKS map, after
                                // creation.
                                ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(webCtx, instPID, instAttrMap);
                            }
                        } else {
                            logCtx.println("NO instance Created");
                        }

                        // One relation entry per parent, in parentPIDs order, with fromID echoing
                        // the input PID.
                        final JsonObjectBuilder relationBuilder = Json.createObjectBuilder();
                        relationBuilder.add("fromID", parentAppID);
                        if (null != instPID) {
                            relationBuilder.add("relationshipID", instPID);
                        } else {
                            relationBuilder.addNull("relationshipID");
                        }
                        relationsArrayBuilder.add(relationBuilder);

                        if (scopeRequired) {
                            RelationAuthUtilLWC.createScopeOnHOPIfNeeded(webCtx, newLPA, parentNavBusObject, report);
                        }

                        logCtx.println("End of loop");
                    }
                }
            }

            resultMap.put("physicalid", lpaPID);
            resultMap.put("relations", relationsArrayBuilder);
            result = JsonUtil.mapsetToJsonObject( resultMap);
        } catch (Exception ex) {
            // Any exception is only logged, so the caller receives null rather than a partial
            // result.
            logCtx.println("insert error " + "\n" + ExceptionUtil.getStackTrace(ex));
        } finally {
            logCtx.println("Leaving insertNew");
            logCtx.stop();
        }

        return result;
    }

    /**
	 * This method computes the primary type and interface to be used to create an object related to a resource
	 * business object. When the given type is an interface (secondary type), the primary type is derived from it and
	 * the interface is added to the interface list.
	 * 
	 * @param pWebContext
	 *            webservice context containing logger and environment
	 * 
	 * @param iTypeName
	 *            the initial type name (primary type or secondary type)
	 * 
	 * @param interfaceList
	 *            this list is updated (so output) if the initial type name is a secondary type
	 * 
	 * @return the primary type name, or null if the secondary type is not a resource
	 * 
	 * @throws MatrixException
	 *             in case of trouble
	 */
    private String computePrimaryTypeAndItf(WebServiceContext pWebContext, String iTypeName,
            BusinessInterfaceList interfaceList) throws MatrixException {
        // Starts from the given name, which is returned unchanged if it is neither a class nor an
        // interface in the dictionary.
        String primaryTypeStr = iTypeName;
        final IPLMDictionaryPublicItf mxDictionary = new IPLMDictionaryPublicFactory().getDictionary();
        final Context matrixContext = pWebContext.getContext();
        final LogContext logCtx = pWebContext.getLogContext();

        logCtx.println("Entering DELNewInsertCmdImpl.computePrimaryTypeAndItf, iTypeName: " + iTypeName);

        // 1- Detect whether iTypeName is a Type or an Interface
        IPLMDictionaryPublicClassItf tmpClass = mxDictionary.getClass(matrixContext, iTypeName);
        IPLMDictionaryPublicInterfaceItf tmpInterface = null;
        IPLMDictionaryPublicClassItf primaryType = null;

        // A name that resolves as a class is taken as the primary type; only otherwise is it
        // looked up as an interface.
        if (null == tmpClass) { // This is likely an interface
            tmpInterface = mxDictionary.getInterface(matrixContext, iTypeName);

            if (null != tmpInterface) {
                // 2- if (null != tmpInterface) detect whether it is either Ergo Human Resource or an 3DXP
                // Resource
                final String secondaryTypeStr = tmpInterface.getName();
                logCtx.println("DELNewInsertCmdImpl.computePrimaryTypeAndItf, secondaryTypeStr: " + secondaryTypeStr,
                        XLogger.Level.DEBUG);

                // Worker is tested before Resource, so an interface that is a kind of both maps to
                // ErgoHuman.
                if (tmpInterface.isKindOf(matrixContext, "Worker")) {
                    primaryTypeStr = "ErgoHuman";
                } else if (tmpInterface.isKindOf(matrixContext, "Resource")) {
                    primaryTypeStr = "VPMReference";
                } else { // Neither an ergo human resource nor a 3DXP Resource so please stop creation
                    logCtx.println("DELNewInsertCmdImpl.computePrimaryTypeAndItf, NOT A RESSOURCE: " + primaryTypeStr,
                            XLogger.Level.DEBUG);
                    // A null return tells the caller the interface is not a resource type.
                    primaryTypeStr = null; // if STOP creation required this null stops the process
                }

                if (null != primaryTypeStr) {
                    // The interface is appended to the caller's list only when the primary class
                    // itself resolves; otherwise the fixed primary name is returned and the list
                    // is left as it was.
                    tmpClass = mxDictionary.getClass(matrixContext, primaryTypeStr);

                    if (null != tmpClass) {
                        primaryType = tmpClass;
                        primaryTypeStr = primaryType.getName();
                        interfaceList.add(new BusinessInterface(secondaryTypeStr, new Vault("")));
                        logCtx.println(
                                "DELNewInsertCmdImpl.computePrimaryTypeAndItf, mod. primaryType.getName(): " + primaryTypeStr,
                                XLogger.Level.DEBUG);
                    }
                }
            } else {
                logCtx.println("DELNewInsertCmdImpl.computePrimaryTypeAndItf, no secondary type");
            }
        } else {
            primaryType = tmpClass;
            primaryTypeStr = primaryType.getName();
            logCtx.println("DELNewInsertCmdImpl.computePrimaryTypeAndItf, initial primaryType.getName(): " + primaryTypeStr,
                    XLogger.Level.DEBUG);
        }

        return primaryTypeStr;
    }

    /**
	 * This method creates the ENONewBOProxy for the launched command: it passes the resource interface at
	 * ENONewBOProxy construction time and adds the volatile attributes carrying quantities and unit strings.
	 * 
	 * @param type
	 *            type data of new object
	 * 
	 * @param options
	 *            command options
	 * 
	 * @return the initialized proxy
	 * 
	 * @throws ENONewAppException
	 *             on error
	 */
    @Override
    public ENONewBOProxy createProxyForUIinitialization(ENONewType type, ENONewOptions options)
            throws ENONewAppException {
        // Builds the proxy the creation UI starts from: resolves the primary type and interface
        // list, adds volatile attributes for dimension, reference quantity and instance quantity
        // according to the serviced type, then asks _proxyBuilder for the business object proxy
        // and copies its create parameters into the returned proxy.
        final ENONewBOProxy toRet = new ENONewBOProxy();
        final Context matrixCtx = this.newContext.getContext();
        final LogContext logCtx = LogUtil.startLogContext("DELNewInsertCmdImpl.createProxyForUIinitialization");
        final WebServiceContext webCtx = new WebServiceContext(matrixCtx, logCtx);
        final Map optionsMap = options.getParam();

        boolean isInstanceRequired = false;
        String selectedPID = null;
        // This command reads its nine-slot list from "parentOrigin" rather than "selectedIDs";
        // IS_INSTANCE and PARENT_PID are read only when it has full length.
        final List<String> parentOriginIDs = (List<String>) optionsMap.get(DELNewInsertCmdImpl.PARENT_ORIGIN_ID);

        DELNewInsertCmdImpl.checkSelectedIDs(logCtx, parentOriginIDs, "createProxyForUIinitialization");

        if (null != parentOriginIDs && parentOriginIDs.size() == DELNewInsertCmdImpl.SELECTEDIDS_SIZE) {
            isInstanceRequired = Boolean
                    .parseBoolean(parentOriginIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.IS_INSTANCE.getIndex()));
            selectedPID = parentOriginIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.PARENT_PID.getIndex());
        }

        logCtx.println("Is Instance Required: " + isInstanceRequired);
        logCtx.println("Aggregating Reference PID: " + selectedPID);

        try {
            I3DXBOProxy i3dxBOProxy;

            try {
                // List of secondary types
                BusinessInterfaceList interfaceList = (null != type) ? type.getInterfaceList() : null;

                // A fresh list is needed because computePrimaryTypeAndItf may append the resolved
                // interface to it.
                if (null == interfaceList) {
                    interfaceList = new BusinessInterfaceList(1);
                }

                final Map<String, String> attributeMap = (null != type) ? type.getAttributes() : new HashMap<String, String>();

                final String typeName = (null != type) ? type.getType() : (String) options.getParamValue("typeName");
                final String primaryTypeStr = computePrimaryTypeAndItf(webCtx, typeName, interfaceList);
                // Quantity lists are checked against the OOTB type of the primary type, whereas
                // MagnitudeInfo checks the OOTB type of the requested name.
                String servicedType = DicoUtil.getOOTBType(webCtx, primaryTypeStr);

                // When the name was already a primary type, the list reverts to the one carried by
                // type.
                if (null != type && typeName.equals(primaryTypeStr)) {
                    interfaceList = type.getInterfaceList();
                }

                final boolean isTypeWithContinuousQuantity = (-1 != PPRRestServiceConstants.CONTINUOUSQTY_TYPES_LIST
                        .indexOf(servicedType));
                final boolean isTypeWithDiscreteQuantity = (-1 != PPRRestServiceConstants.DISCRETEQTY_TYPES_LIST
                        .indexOf(servicedType));
                final boolean isTypeWithReferenceQuantity = (-1 != PPRRestServiceConstants.REFQTY_TYPES_LIST
                        .indexOf(servicedType));

                logCtx.println("Is instance continuous: " + isTypeWithContinuousQuantity);
                logCtx.println("Is instance discrete  : " + isTypeWithDiscreteQuantity);
                logCtx.println("Has reference quantity: " + isTypeWithReferenceQuantity);

                // Types with no kind of quantity get no volatile attributes, so the proxy's list
                // is left unset.
                if (isTypeWithContinuousQuantity || isTypeWithDiscreteQuantity || isTypeWithReferenceQuantity) {
                    String nlsName = "";
                    String nlsValueStr = "";
                    final List<ENONewAttribute> volAttributesList = new ArrayList<ENONewAttribute>(1); // 1 or more than 1
                                                                                                        // volatile attrs
                    final Locale loc = DELNewInsertCmdImpl.extractLocaleFromCtx(webCtx);

                    // The dimension selector serves both continuous instance quantity and
                    // reference quantity, since both depend on the dimension.
                    if (isTypeWithContinuousQuantity || isTypeWithReferenceQuantity) {
                        final List<String> valuesList = new ArrayList<String>(4);

                        // Fill up values list
                        for (String curStr : DELNewInsertCmdImpl.CONT_MAGNITUDES_LIST) { // e.g.: curStr = "VOLUME"
                            // Each label has the form "<dimension label> (<unit label>)" and is
                            // built in CONT_MAGNITUDES_LIST order, so it lines up with the
                            // authorized values.
                            nlsName = NLSMessageUtil.getFrameworkStringResourceProperty(matrixCtx,
                                    EMX_RADICAL + "Range.DELFmiMagnitudeExt.V_DimensionType." + curStr,
                                    loc);
                            final IMBOMExtensionMngt.DELDimensionType name = IMBOMExtensionMngt.DELDimensionType.valueOf(curStr);
                            String prefUnit = "";

                            // Slots are read only from a full-length parentOrigin list; a
                            // dimension outside the four cases keeps the initial prefUnit.
                            if (null != parentOriginIDs && parentOriginIDs.size() == DELNewInsertCmdImpl.SELECTEDIDS_SIZE) {
                            switch (name) {
                            case MASS:
                                prefUnit = parentOriginIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.PREF_MASS.getIndex());
                                break;
                            case VOLUME:
                                prefUnit = parentOriginIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.PREF_VOLUME.getIndex());
                                break;
                            case AREA:
                                prefUnit = parentOriginIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.PREF_AREA.getIndex());
                                break;
                            case LENGTH:
                                prefUnit = parentOriginIDs.get(DELNewInsertCmdImpl.SelectedIDsSel.PREF_LENGTH.getIndex());
                                break;
                            default:
                                break;
                            }
                            }

                            String unitNLSName = EntityAuthUtilLWC.getUnitNLSName(webCtx, prefUnit);
                            nlsValueStr = String.format("%s (%s)", nlsName, unitNLSName);
                            valuesList.add(nlsValueStr);
                        }

                        //
                        // 1st Volatile Attr for contQty & refQty instance attributes
                        //
                        ENONewAttribute volAttr = new ENONewAttribute(DELNewInsertCmdImpl.MAGNITUDE_VOLATTRIBUTE_NAME, DELNewInsertCmdImpl.CONT_MAGNITUDES_LIST.get(2));

                        // The initial value is the third name in enum order. The attribute is a
                        // required enumeration of constant names, so the value the client returns
                        // is one that DELDimensionType.valueOf in MagnitudeInfo accepts.
                        volAttr.setIsEnum(true);
                        volAttr.setAuthorizedValues(DELNewInsertCmdImpl.CONT_MAGNITUDES_LIST);
                        volAttr.setAuthorizedValuesNls(valuesList); // NLS display values with units

                        volAttr.setModified(true);
                        volAttr.setVisible(true);
                        volAttr.setAuthorizedValuesRequired(true);

                        volAttr.setNls(NLSMessageUtil.getFrameworkStringResourceProperty(matrixCtx,
                                EMXATTR_NLS_PREFIX + "DELFmiMagnitudeExt.V_DimensionType", loc));

                        volAttr.setMandatory(true);
                        volAttributesList.add(volAttr);
                    }

                    if (isTypeWithReferenceQuantity) {
                        // Reference quantity starts at "1"; its label comes from the MASS entry of
                        // REFQTY_EXTENSION_MAP whatever dimension the user picks later.
                        ENONewAttribute volAttr = new ENONewAttribute(DELNewInsertCmdImpl.REFQTY_VOLATTRIBUTE_NAME, "1");

                        volAttr.setNls(NLSMessageUtil.getFrameworkStringResourceProperty(matrixCtx,
                                EMXATTR_NLS_PREFIX + PPRRestServiceConstants.REFQTY_EXTENSION_MAP
                                        .get(IMBOMExtensionMngt.DELDimensionType.MASS)
                                + ".V_RefQuantity",
                                loc));

                        volAttr.setVisible(true);
                        volAttr.setMandatory(true);
                        volAttributesList.add(volAttr);
                    }

                    // Added only when an instance is required
                    if (isInstanceRequired) {
                        // 2nd Volatile Attr for instance attributes
                        ENONewAttribute volAttr = new ENONewAttribute(DELNewInsertCmdImpl.QTY_VOLATTRIBUTE_NAME, "1");

                        // The instance quantity field is offered only when the caller asks for an
                        // instance, and only for continuous or discrete types; for a type with
                        // reference quantity alone isSet stays false and nothing is added.
                        boolean isSet = false;
                        volAttr.setType("string");
                        
                        if (isTypeWithContinuousQuantity) {
                            volAttr.setNls(NLSMessageUtil.getFrameworkStringResourceProperty(matrixCtx, DELNewInsertCmdImpl.CONT_QTY_ATTR_NLS_KEY, loc));
                            volAttr.setVisible(true);
                            volAttr.setMandatory(true);
                            isSet = true;
                        } else if (isTypeWithDiscreteQuantity) {
                            // The discrete field gets an explicit value list of "1", is left
                            // optional and is not set visible, unlike the continuous one.
                            List<String> strList = new ArrayList<String>(Arrays.asList("1"));
                            volAttr.setValue(strList);
                            volAttr.setNls(NLSMessageUtil.getFrameworkStringResourceProperty(matrixCtx, EMXATTR_NLS_PREFIX + "DELFmiRatioOfDiscreteQuantity.V_ContQuantity", loc));
                            volAttr.setMandatory(false);
                            isSet = true;
                        }

                        // add it only when one was set
                        if (isSet) {
                            volAttributesList.add(volAttr);
                        }
                    }

                    toRet.setVolatileAttributesList(volAttributesList);
                }

                logCtx.println("After primary type computation");


				// Built with the computed primary type and the possibly extended interface list,
				// so a resource interface requested as the type becomes a secondary type of the
				// proxy.
				i3dxBOProxy = this._proxyBuilder.buildBusinessObjectProxy(this.newContext.getContext(), primaryTypeStr,
						interfaceList, attributeMap);

                logCtx.println("After buildBusinessObjectProxy");
            } catch (MatrixException mxEX) {
                // A MatrixException from type resolution or proxy building is logged and becomes
                // the NULL_I3DXBOPROXY error below, so it reaches the caller as
                // ENONewAppException.
                i3dxBOProxy = null;
                ExceptionUtil.printException(mxEX, logCtx,
                        "createProxyForUIinitialization.computePrimaryTypeAndItf MatrixException: ");
            }

            if (null == i3dxBOProxy) {
                throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
            }

            logCtx.println("Before I3DXBOProxy retrieval");
            // The proxy's content is taken as CreateParameters; its interface and attribute lists
            // are what the returned proxy exposes to the UI.
            final CreateParameters createParams = (CreateParameters) (Object) i3dxBOProxy.get();
            logCtx.println("After I3DXBOProxy retrieval");

            if (null == createParams) {
                throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_CREATEPARAMETER, null, null, null);
            }

            logCtx.println("createParams DO exist");
            toRet.setProxy(i3dxBOProxy);
            toRet.setInterfaceList(createParams.getInterfaceList());
            toRet.setModifiedAttrListByBL(createParams.getAttributeList());
            logCtx.println("ENONewBOProxy set from createParams");
        } finally {
            // This method has no catch: ENONewAppException and runtime exceptions propagate to the
            // caller, unlike createNew and insertNew, which return null; the log context is still
            // stopped.
            logCtx.println("Leaving createProxyForUIinitialization: " + toRet.toString());
            logCtx.stop();
        }

        return toRet;
    }
}
