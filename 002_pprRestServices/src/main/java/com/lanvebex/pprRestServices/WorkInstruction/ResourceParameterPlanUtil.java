/*
 * Serves the row operations of a resource parameter plan, where each row is a parameter of kind
 * SET or GET: it creates rows from attribute maps, reads them back, updates, moves and deletes
 * them. Create and update both write through setResourceParameterPlanRowAttributes, commit the
 * context, and then read the result back through getResourceParameterPlanRowsAttributes, so
 * callers receive the stored state rather than their own input. Writes branch first on kind (SET
 * values interface or target values interface) and then on magnitude: Integer, Text, or a
 * dictionary magnitude that carries a unit, bounds and control limits. Reads also find the
 * parameter on a resource's parameter list that a row is linked to, and copy its range into the
 * row map. The four interface handles are obtained once in the constructor and shared by the
 * methods.
 */
package com.lanvebex.pprRestServices.WorkInstruction;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.resource.itf.IVPLMRscParameterListMngt;
import com.lanvebex.platform.model.resource.itf.IVPLMRscParameterListMngt.RscParameterRangeLimit;
import com.lanvebex.platform.model.resource.services.IVPLMRscParameterListMngtProvider;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.DicoUtil;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMResourceParameterPlan;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMResourceParameterPlan.ParameterKind;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMResourceParameterPlanSetValues;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTargetValues;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTargetValues.BoundProperty;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMGenericExtensionsProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMResourceParameterPlanProvider;
import com.matrixone.apps.framework.ui.UIUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Per-request state (context and log) arrives through the WebServiceContext argument of each
 * public method; the instance itself holds only the four interface handles below.
 */
public class ResourceParameterPlanUtil {
	/**
	 * Plan-side operations: creating, deleting, listing and moving parameters, and reading or
	 * writing their kind, magnitude, unit, rich text and links.
	 */
	IVPLMResourceParameterPlan _rppItf;
	/**
	 * Values, bounds and control limits of SET rows.
	 */
	IVPLMResourceParameterPlanSetValues _parameterSETValuesItf;
	/**
	 * The same value, bound and control-limit accessors, used for GET rows.
	 */
	IVPLMTargetValues _targetValuesItf;
	/**
	 * Used here only for reads: values and range limits of the parameter that sits on a resource's
	 * parameter list and is linked to a row.
	 */
	IVPLMRscParameterListMngt _RscPrmMngt;

	/**
	 * Keys of the row attribute maps exchanged with the client; the writer consumes several of
	 * them with remove, and the reader puts them back when it builds the response.
	 */
	private static final String _attrMode = "V_RPPMode";
	private static final String _attrRichText = "V_RPPRichText";
	private static final String _attrTitle = "V_RPPTitle";
	private static final String _attrMagnitude = "V_RPPMagnitude";
	private static final String _attrUnit = "V_RPPUnit";
	/**
	 * Carries the unit text appended after a space to each min, max, value and control number
	 * before it is written, e.g. "2" with "mm" gives "2 mm"; V_RPPUnit instead names the unit
	 * stored on the parameter.
	 */
	private static final String _attrSUnit = "unit";
	private static final String _attrMinValue = "V_RPPMinValue";
	/**
	 * The Rsc* keys are produced only on read, and are filled from the linked parameter on the
	 * resource's list rather than from the row itself.
	 */
	private static final String _attrRscMinValue = "V_RPPRscMinValue";
	/**
	 * Output only: whether a value is set on the row, as the Boolean returned by isValueSet.
	 */
	private static final String _attrValueStatus = "V_RPPValueStatus";
	private static final String _attrRscMaxValue = "V_RPPRscMaxValue";
	private static final String _attrRscMinInclude = "V_RPPRscMinValue_Inclusive";
	private static final String _attrRscMaxInclude = "V_RPPRscMaxValue_Inclusive";
	private static final String _attrMinInclude = "V_RPPMinValue_Inclusive";
	private static final String _attrControlMinValue = "V_RPPMinControlValue";
	private static final String _attrControlMinInclude = "V_RPPMinControlValue_Inclusive";
	private static final String _attrControlMaxValue = "V_RPPMaxControlValue";
	private static final String _attrControlMaxInclude = "V_RPPMaxControlValue_Inclusive";
	private static final String _attrValue = "V_RPPValue";
	private static final String _attrPossibleValues = "V_PossibleValues";
	private static final String _attrMaxValue = "V_RPPMaxValue";
	private static final String _attrMaxInclude = "V_RPPMaxValue_Inclusive";
	/**
	 * These three keys carry the link target on create (the list's PID on the resource, the
	 * parameter's PID on that list, the resource's PID) and are written back on read when a link
	 * is found.
	 */
	private static final String _attrPIDOfResourceParamList = "V_ParamListPIDOnResource";
	private static final String _attrPIDOfParamOnParamList = "V_ParamPIDOnParamList";
	private static final String _attrResourceIDOfParameter = "resourceID";
	/**
	 * Combined with "Text." and V_PossibleValues to read the stored possible values of a SET Text
	 * row, whose first entry becomes that row's V_RPPValue.
	 */
	private static final String _targetValuesInterfacePrefix = "DELExtTargetValues";
	private static final String _targetValuesControlInterfacePrefix = "DELExtControlLimits";
	/**
	 * Public attribute names: on update the removal key is routed along with the extension
	 * attributes, and on read the SET or GET key, chosen by row type, holds the custom extension
	 * attached to a row.
	 */
	public static final String _removeCustoExtnsAttrName = "PLMSpecifyHowToResourcePlanCnx_Custo.RemoveCustoExtn";
	public static final String _SETCustoExtnsAttrName = "PLMSpecifyHowToResourcePlanCnx_Custo.SETCustoExten";
	public static final String _GETCustoExtnsAttrName = "PLMSpecifyHowToResourcePlanCnx_Custo.GETCustoExten";

	private static final List<String> _targetAttrs = Arrays.asList(new String[] {_attrMinValue,_attrValue,_attrMaxValue});
	/**
	 * Row position within the plan's parameter list, as a zero-based index.
	 */
	private static final String _attrTreeOrder = "V_TreeOrder";

	/**
	 * Only the constant names matter, because they are compared with the magnitude string from
	 * getParameterTypeOrMagnitude; Integer and Text pick dedicated branches, and any other string
	 * is looked up as a dictionary magnitude.
	 */
	private static enum RPPRowType
	{
		Real, Integer, Text, Boolean, TimeStamp
	}
	/**
	 * Obtains the four interfaces from their providers; any exception from a provider propagates
	 * out of the constructor.
	 */
	public ResourceParameterPlanUtil() throws Exception {
		
		_rppItf = IVPLMResourceParameterPlanProvider.getResourceParameterPlanItf();
		_parameterSETValuesItf = IVPLMGenericExtensionsProvider.getRscPrmPlanSetValuesItf();
		_targetValuesItf = IVPLMGenericExtensionsProvider.getTargetValuesItf();
		_RscPrmMngt = IVPLMRscParameterListMngtProvider.getRscParameterListMngtItf();

	}

	/**
	 * Maps client text to a bound property by comparing it, ignoring case, with the enum names, so
	 * "included" gives Included and an empty string gives NotSet. Text that matches none of the
	 * three, such as "Open", returns null, and callers then skip the setter. bound must not be
	 * null, because compareToIgnoreCase is called with it before the empty check.
	 */
	private IVPLMTargetValues.BoundProperty getBoundPropertyFromString(String bound) {

		IVPLMTargetValues.BoundProperty prop = null;
		if (IVPLMTargetValues.BoundProperty.NotSet.toString().compareToIgnoreCase(bound) ==0 || bound.isEmpty()) {
			prop = IVPLMTargetValues.BoundProperty.NotSet;
		}
		else if (IVPLMTargetValues.BoundProperty.Excluded.toString().compareToIgnoreCase(bound) ==0) {
			prop = IVPLMTargetValues.BoundProperty.Excluded;
		} else {
			if (IVPLMTargetValues.BoundProperty.Included.toString().compareToIgnoreCase(bound) ==0) {
				prop = IVPLMTargetValues.BoundProperty.Included;
			}
		}
		return prop;
	}
	
	/**
	 * Turns a number that may or may not already end with the unit's symbol into "<number>
	 * <symbol>", rounded to six decimals with HALF_DOWN; null or empty input, or text that is only
	 * the symbol, gives "". Example with symbol "mm": "12.3456789 mm" gives "12.345679 mm", and
	 * "2.5" gives "2.5 mm".
	 */
	private String roundValueWithUnit(WebServiceContext wsContext, String unitName, String valueToBeSet) throws MatrixException
	{
		String strValueToBeSet = "";
		Context context = wsContext.getContext();
		IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();
		// unitName must resolve in the dictionary because getSymbol is called on the result, and
		// the lookup runs even when the value is null.
		IKweUnit unit = kweDico.findUnit(context, unitName);
		String unitSymbol = unit.getSymbol();
	
		if(valueToBeSet != null) {
			// indexOf finds the first occurrence of the symbol, and the cut below assumes exactly
			// one separator character right before it: in "12.3456789 mm" the symbol starts at 11,
			// so characters 0 to 9 are parsed.
			int index = valueToBeSet.indexOf(unitSymbol);
			if(valueToBeSet.endsWith(unitSymbol)) {
				// A symbol at index 0 means no number comes before it, so the result stays empty.
				if(index > 0) {
					double value = 0.0;
					String unitStringEmpty = "";
					String unitAfterRemove = valueToBeSet.substring(0, index-1); //Exclude the unit symbol and space before unit symbol
					value = Double.parseDouble(unitAfterRemove);
					BigDecimal	bd = BigDecimal.valueOf(value);
					// BigDecimal.valueOf goes through Double.toString, so the digits being rounded
					// are the shortest decimal form; HALF_DOWN sends an exact tie toward zero, so
					// 0.0000005 becomes 0.0 while 0.0000006 becomes 0.000001.
					BigDecimal roundValue = bd.setScale(6, RoundingMode.HALF_DOWN);
					value = roundValue.doubleValue();
					// String.valueOf on a double switches to exponent form below 0.001, so a
					// rounded 0.000001 comes back as "1.0E-6 mm"; the symbol appended is the
					// looked-up unit's.
					strValueToBeSet = String.valueOf(value).concat(" ").concat(unit.getSymbol());
					unitStringEmpty = "";
				}
			} else {
				// Text without the symbol must parse as a plain double; anything else, including a
				// number followed by another unit's symbol, throws NumberFormatException to the
				// caller.
				if(!valueToBeSet.isEmpty()) {
					double inputValue = 0.0;
					inputValue = Double.parseDouble(valueToBeSet);
					BigDecimal	bd = BigDecimal.valueOf(inputValue);
					BigDecimal roundValue = bd.setScale(6, RoundingMode.HALF_DOWN);
					inputValue = roundValue.doubleValue();
					strValueToBeSet = String.valueOf(inputValue).concat(" ").concat(unit.getSymbol());
				}
			}
		}
		return strValueToBeSet;
	}
	
	/**
	 * Creates one parameter per row map and returns {"rows": [...]} with the stored attributes of
	 * each created row. The lists run in parallel by plan: for plan i, rowAttributesList.get(i)
	 * holds its row maps and iPathsToPlanParameters.get(i) holds the path used to link and read
	 * those rows, so both lists must be at least as long as the PID list. A single commit follows
	 * all rows; any exception skips it and is reported as a 500 error.
	 */
	public Map<String, Object> createResourceParameterPlanRow(WebServiceContext wsContext, List<String> iResourceParameterPlanPIDs, List<List<Map<String, Object>>> rowAttributesList, List<List<String>> iPathsToPlanParameters, List<List<String>> iPathsToResourceParameters) {
	
		LogContext logContext = wsContext.getLogContext();
	
		Context context = wsContext.getContext();
	
		Map<String, Object> returnData = new HashMap<String, Object>();
	
		IKweDictionary kweDict = KweInterfacesServices.getKweDictionary();
		
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<INavBusObject> createdParameters = new ArrayList<INavBusObject>();
		
		// Declared outside both loops, so a row map without V_RPPMode or V_RPPMagnitude reuses the
		// value from the previous row, even across plans.
		String strMagnitude = null;
		List<String> magnitudePath = null;
		String mode = null;
		
		List<String> PIDsToUpdate = new ArrayList<String>();
		try {
			for (int i = 0; i < iResourceParameterPlanPIDs.size(); i++) {
				String iResourceParameterPlanPID = iResourceParameterPlanPIDs.get(i);
				List<Map<String, Object>> rowAttributesListPart = rowAttributesList.get(i);
				List<String> iPathToPlanParameters = iPathsToPlanParameters.get(i);
				for (int j = 0; j < rowAttributesListPart.size(); j++) {
					// Resource Parameter booked on resource
					List<String> iResourceParameterList = new ArrayList<String>();
					String iResourceParameterPID = null;
					Map<String, Object> rowAttributes = rowAttributesListPart.get(j);
					logContext
							.println("Create Resource Parameter Plan Row Started - iResourceParameterPlanPID : "
									+ iResourceParameterPlanPID);
					// The plan object resolved here is both passed to createResourceParameters and
					// used as the key to look up its result.
					INavBusObject iResourceParameterPlan = NavBusUtil.getNavBusObjectFromPID(wsContext,
							iResourceParameterPlanPID);
	
					logContext
							.println("Creating Row for Resource Parameter Plan");
	
					// access the mode from rowAttributes
					if (rowAttributes.containsKey(_attrMode))
						mode = (String) rowAttributes.get(_attrMode);
	
					// access the magnitude from attributes
					if (rowAttributes.containsKey(_attrMagnitude))
						strMagnitude = (String) rowAttributes.get(_attrMagnitude);
	
					// Only a row that comes before any magnitude has been seen can reach this
					// check with null.
					if(strMagnitude == null) {
						ExceptionUtil.ThrowWebApplicationException(wsContext,
								500,
								"Invalid Magnitude");
					}
					
					// createResourceParameters takes parallel lists (plans, kinds, magnitude
					// paths); each holds one entry here, so the call asks for one parameter of the
					// requested kind and magnitude on this plan for each row map.
					magnitudePath = new ArrayList<String>();
					magnitudePath.add(strMagnitude);
					
					List<List<String>> magnitudePathList = new ArrayList<List<String>>();
					magnitudePathList.add(magnitudePath);
					List<INavBusObject> lstPlans = new ArrayList<INavBusObject>();
					lstPlans.add(iResourceParameterPlan);
	
	
					List<ParameterKind> lstParamKindList = new ArrayList<ParameterKind>();
					
					// Any mode other than "GET" or "SET" leaves the kind list empty.
					if(mode.equals("GET")) {
						lstParamKindList.add(ParameterKind.GET);
					} else if(mode.equals("SET")) {
						lstParamKindList.add(ParameterKind.SET);
					}
					
					List<List<ParameterKind>> lstParamKindLists = new ArrayList<List<ParameterKind>>();
					lstParamKindLists.add(lstParamKindList);
	
					
					Map<INavBusObject, List<INavBusObject>> Map_bulkParameter = _rppItf
							.createResourceParameters(context, lstPlans, 
									lstParamKindLists, magnitudePathList, null, null);
		
						
					logContext.println("Parameter created successfully");
					// The result map is keyed by plan object; prmNavBus holds the parameters
					// created on this plan, and index 0 is the one linked below.
					List<INavBusObject> prmNavBus = Map_bulkParameter.get(iResourceParameterPlan);
					// The attribute writer gets a separate list holding the same parameters, while
					// prmNavBus is used for linking and for the read-back.
					List<INavBusObject> prmNavBusForSET = new ArrayList<INavBusObject>(1);
					prmNavBusForSET.addAll(prmNavBus);
					createdParameters.addAll(prmNavBus);
					if(Map_bulkParameter== null || prmNavBus == null) {
						System.out.println("CreateParameterPlan parameter Fails...");
						System.exit(1);
					}
					
					//Link resource parameter plan to resource parameter list if required
					String resParamListPIDOnResource = null;
					INavBusObject iResourceParameterOnResource = null;
	
					
					String targetResourceID = null;
	
					// A link is made only when both the resource's list PID and the
					// parameter-on-list PID are supplied; resourceID is read alongside them
					// without a presence check.
					if (rowAttributes.containsKey(_attrPIDOfResourceParamList)
							&& rowAttributes.containsKey(_attrPIDOfParamOnParamList)) {
						resParamListPIDOnResource = (String) rowAttributes.get(_attrPIDOfResourceParamList);
						
						String resParamPIDOnParamList = (String) rowAttributes.get(_attrPIDOfParamOnParamList);
						
						targetResourceID = (String) rowAttributes.get(_attrResourceIDOfParameter);
						
						iResourceParameterOnResource = NavBusUtil.getNavBusObjectFromPID(wsContext,
								resParamPIDOnParamList);
		
						List<INavBus> iPathToPlanParametersOccurrences = CreateOccurrenceListFromPID(wsContext, iPathToPlanParameters);
		
						// The resource path is [resource, parameter list], in that order; the
						// reader relies on it, taking the resource PID from index 0 and the list
						// PID from index 1.
						iResourceParameterList.add(targetResourceID);
						iResourceParameterList.add(resParamListPIDOnResource);
		
						List<INavBus> iPathToResourceParametersOccurrences = CreateOccurrenceListFromPID(wsContext, iResourceParameterList);
						logContext.println("START Create Symbolic link between Plan Parameter and Resource parameter");
						// Links the list parameter, reached through the resource path, to the
						// first created plan parameter, reached through the plan path.
						CreateLinkBetweenPlanParamAndResourceParam(wsContext, iPathToPlanParametersOccurrences,
								iPathToResourceParametersOccurrences, iResourceParameterOnResource, prmNavBus.get(0));
						logContext.println("END Create Symbolic link between Plan Parameter and Resource parameter");
					}
					
					
					
					logContext.println("START setting resource parameter plan row attributes");
					// The writer removes each key it applies from rowAttributes, so the caller's
					// map loses those keys.
					setResourceParameterPlanRowAttributes(context, mode, prmNavBusForSET, rowAttributes);
					logContext.println("END setting resource parameter plan row attributes");
					// The rows are read back right after writing; with no link requested there is no
					// parameter list on a resource to look in.
					rows.addAll(getResourceParameterPlanRowsAttributes(wsContext, prmNavBus, iPathToPlanParameters, resParamListPIDOnResource == null ? new ArrayList<String>() : Arrays.asList(resParamListPIDOnResource), targetResourceID, null));
				}
			}
			
			// Commits once, after every row of every plan has been created, linked, written and
			// read back; an exception anywhere before this skips the commit.
			AuthenticateUtilLWC.commitContext(wsContext);
			returnData.put("rows", rows);
		} catch (Exception e) {
			// The original exception is logged, and the client sees only a generic 500 message.
			ExceptionUtil.printException(e, logContext);
			ExceptionUtil.ThrowWebApplicationException(wsContext,
					500,
					"Error while creating resource parameter plan Row");
		}
	
	
	
		return returnData;

	}

	/**
	 * Wraps each argument in a one-element list for the bulk link call, where entry 0 of the four
	 * lists together describes one link: resource path, list parameter, plan path, plan parameter.
	 */
	private void CreateLinkBetweenPlanParamAndResourceParam(
			WebServiceContext wsContext, List<INavBus> iPathToPlanParameters,
			List<INavBus> iPathToResourceParameters,
			INavBusObject iResourceParameterOnResource, INavBusObject createdParam) throws Exception {
		Context context = wsContext.getContext();
		List<List<INavBus>> pathsForParametersOnResource = new ArrayList<List<INavBus>>();
		pathsForParametersOnResource.add(iPathToResourceParameters);

		List<INavBusObject> iResourceParametersOnList = new ArrayList<INavBusObject>();
		iResourceParametersOnList.add(iResourceParameterOnResource);

		List<List<INavBus>> lstLinks = new ArrayList<List<INavBus>>();
		lstLinks.add(iPathToPlanParameters);

		List<INavBusObject> iParametersOnPlan = new ArrayList<INavBusObject>();
		iParametersOnPlan.add(createdParam);

		_rppItf.LinkParameterFromListToParameterFromPlan(context, pathsForParametersOnResource, iResourceParametersOnList, lstLinks, iParametersOnPlan);
		
	}

	/**
	 * Applies a client row map to parameters and consumes, with remove, the keys it writes. The
	 * magnitude of the first parameter picks the branch, and each value goes out as a one-element
	 * list, so callers pass a single parameter. Type "SET" writes through the SET-values interface
	 * and "GET" through the target-values interface; any other type updates only the rich text.
	 * Input shapes differ by branch: Integer and Text values and bounds arrive as strings, the
	 * real value as a Double, and possible values as lists.
	 */
	private void setResourceParameterPlanRowAttributes(Context context, String type, List<INavBusObject> prmObj,
			Map<String, Object> rowAttributes) throws Exception {

		IKweDictionary kweDict = KweInterfacesServices.getKweDictionary();
		
		List<String> magnitudes = _rppItf.getParameterTypeOrMagnitude(context, prmObj);
		String magnitude = magnitudes.get(0);

		//Rich Text
		if (rowAttributes.containsKey(_attrRichText)) {
			// Rich text may arrive as a list of fragments, joined with no separator, e.g. ["<p>a",
			// "</p>"] becomes "<p>a</p>".
			Object richText = rowAttributes.remove(_attrRichText);
			String textToBeSet;
			if (richText instanceof List) {
				textToBeSet = String.join("", (List<String>) richText);
			} else {
				textToBeSet = (String) richText;
			}
			List<String> richTexts = new ArrayList<String>();
			richTexts.add(textToBeSet);
			_rppItf.setResourceParameterText(context, prmObj, richTexts);
		}

		//If SET mode
		if(type.equals("SET")) {
			//SET Integer
			if(magnitude.equals(RPPRowType.Integer.toString())) {
				// SET Integer writes only V_RPPValue; Integer.parseInt rejects decimals, so "3.0"
				// throws to the caller.
				if(rowAttributes.containsKey(_attrValue)) {
					if (UIUtil.isNotNullAndNotEmpty((String) rowAttributes.get(_attrValue))) {
						// The key is removed only after the emptiness check, so an empty value
						// stays in the map untouched.
						Integer value = Integer.parseInt((String) rowAttributes.remove(_attrValue));
						List<Integer> values = new ArrayList<Integer>();
						values.add(value);
						_parameterSETValuesItf.setValueAsInteger(context, prmObj, values);
					}
				}
			}
			
			//SET String
			else if(magnitude.equals(RPPRowType.Text.toString())) {
				if(rowAttributes.containsKey(_attrValue)) {
					if(UIUtil.isNotNullAndNotEmpty((String) rowAttributes.get(_attrValue))) {
						// SET Text writes one string value, passed as one list of values for the
						// one parameter.
						String valueToBeSet = (String) rowAttributes.remove(_attrValue);
						List<String> values = new ArrayList<String>();
						values.add(valueToBeSet);
						_parameterSETValuesItf.setValuesAsString(context, prmObj, Arrays.asList(values));
					}
				}
			//SET Real
			} else {
				// A magnitude string unknown to the dictionary yields null and skips the whole
				// block, so nothing beyond the rich text is written for such a row.
				IKweMagnitude kweMagnitude = kweDict.findMagnitude(context, magnitude);

				if(null != kweMagnitude) {

					// The unit is written before the read below, so a unit sent in the same
					// request is the one returned there.
					if(rowAttributes.containsKey(_attrUnit)) {
						IKweUnit iUnit = kweDict.findUnit(context, (String) rowAttributes.remove(_attrUnit));
						if(null != iUnit) {
							String strUnit = iUnit.getName();
							_rppItf.setResourceParameterUnit(context, prmObj, Arrays.asList(strUnit));
						}
					}

					//Get unit already set
					 List<String> unit = _rppItf.getResourceParameterUnit(context, prmObj);
					 // Its name gates some of the writes below; the text appended to numbers comes
					 // from strSUnit, not from this unit.
					 IKweUnit kweResourceParameterUnit = kweDict.findUnit(context, unit.get(0)); 
					 // Removed even when absent; a null is replaced later by "".
					 String strSUnit = (String) rowAttributes.remove(_attrSUnit);
					 // Value and bounds are written only when all five keys are present; if any
					 // one is missing, they stay as stored.
					 if(rowAttributes.containsKey(_attrMinValue) && rowAttributes.containsKey(_attrMaxValue) && rowAttributes.containsKey(_attrMinInclude) && rowAttributes.containsKey(_attrMaxInclude) && rowAttributes.containsKey(_attrValue))
					 {
						String sMinIncl = (String) rowAttributes.get(_attrMinInclude);
						String sMinVal = (String) rowAttributes.get(_attrMinValue);
						String sMaxInc = (String) rowAttributes.get(_attrMaxInclude);
						String sMaxVal = (String) rowAttributes.get(_attrMaxValue);
						String sUnitName = kweResourceParameterUnit.getName();
						// Set Min bound property
						if (rowAttributes.containsKey(_attrMinInclude) ) {
							// Bound properties are set before the numbers, and an unrecognised
							// bound string leaves the stored property as it was.
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(sMinIncl);
							if(null != property) {
								_parameterSETValuesItf.setMinBoundProperty(context, prmObj, Arrays.asList(property));
							}
						}
					
						// Set Max bound property
						if (rowAttributes.containsKey(_attrMaxInclude)) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(sMaxInc);
							if(null != property) {
								_parameterSETValuesItf.setMaxBoundProperty(context, prmObj, Arrays.asList(property));
							}
						}
					
						// This comparison is case-sensitive, unlike getBoundPropertyFromString, so
						// only the exact text "NotSet" skips writing the number.
						if (!sMinIncl.equals("NotSet")) {
							
							sMinVal = !sMinVal.isEmpty() ? sMinVal : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							// The min is written only when the stored unit has a name and the min
							// text is non-empty; for example "2" with strSUnit "mm" is sent as "2
							// mm".
							if(!sUnitName.isEmpty()) {
								String sMinValWithUnit = sMinVal + " " + strSUnit;
								if(!sMinVal.isEmpty()) {
							
									_parameterSETValuesItf.setMinWithUnit(context, prmObj, Arrays.asList(sMinValWithUnit));
								}
							}
						}
					
						if (!sMaxInc.equals("NotSet")) {
							sMaxVal = !sMaxVal.isEmpty() ? sMaxVal : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							// The max is gated on strSUnit instead, so no max is written when the
							// client sends no unit text.
							if(!strSUnit.isEmpty()) {
								String sMaxValWithUnit = sMaxVal + " " + strSUnit;
								if(!sMaxVal.isEmpty()) {
							
									_parameterSETValuesItf.setMaxWithUnit(context, prmObj, Arrays.asList(sMaxValWithUnit));
								}
							}
						}
					
						// The value is expected as a Double here, not as a string like the bounds,
						// and a String throws ClassCastException; 12.5 with "mm" is written as
						// "12.5 mm".
						Double previousValue = (Double) rowAttributes.remove(_attrValue);
						String strValueToBeSet = previousValue != null ? String.valueOf(previousValue) : "";
						String sUnitValue = "";
						sUnitValue = strSUnit!=null ? strSUnit : "";
						List<Boolean> isValueSetFlag = new ArrayList<Boolean>();
						// isValueSet is read before writing: a null value clears a value that is
						// set, while a value with no unit text is neither written nor cleared.
						isValueSetFlag = _parameterSETValuesItf.isValueSet(context, prmObj);
						Boolean valueStatus = isValueSetFlag.get(0);
					
						if(!strValueToBeSet.isEmpty()) {
							if(!sUnitValue.isEmpty()) {
								strValueToBeSet = strValueToBeSet + " " + sUnitValue;
								_parameterSETValuesItf.setValueWithUnit(context, prmObj, Arrays.asList(strValueToBeSet));
							}
						} else if(valueStatus) { 
							_parameterSETValuesItf.unsetValue(context, prmObj);
						}
					 }
					 
					 // Control limits form a separate block that needs all four of its keys and
					 // runs whether or not the value block ran.
					 if(rowAttributes.containsKey(_attrControlMinValue) && rowAttributes.containsKey(_attrControlMaxValue)&& rowAttributes.containsKey(_attrControlMinInclude) && rowAttributes.containsKey(_attrControlMaxInclude))
					 {
						String minControlStatus = (String) rowAttributes.get(_attrControlMinInclude);
						String minControlValue = (String) rowAttributes.get(_attrControlMinValue);
						String maxControlStatus = (String) rowAttributes.get(_attrControlMaxInclude);
						String maxControlValue = (String) rowAttributes.get(_attrControlMaxValue);
						String sUnitName = kweResourceParameterUnit.getName();
						
						// Set Min control limit status
						if (rowAttributes.containsKey(_attrControlMinInclude) ) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(minControlStatus);
							if(null != property) {
								_parameterSETValuesItf.setMinControlLimitStatus(context, prmObj, Arrays.asList(property));
							}
						}
					
						// Set Max control limit status
						if (rowAttributes.containsKey(_attrControlMaxInclude)) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(maxControlStatus);
							if(null != property) {
								_parameterSETValuesItf.setMaxControlLimitStatus(context, prmObj, Arrays.asList(property));
							}
						}
					
						// As with bounds, only the exact text "NotSet" skips the number; the min
						// control limit is gated on strSUnit, and the max below on the stored unit
						// name.
						if (!minControlStatus.equals("NotSet")) {
							minControlValue = !minControlValue.isEmpty() ? minControlValue : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							if(!strSUnit.isEmpty()) {
								String minControlValueWithUnit = minControlValue + " " + strSUnit;
								if(!minControlValue.isEmpty()) {
						
									_parameterSETValuesItf.setMinControlLimitWithUnit(context, prmObj, Arrays.asList(minControlValueWithUnit));
								}
							}
						}
					
						if (!maxControlStatus.equals("NotSet")) {
							maxControlValue = !maxControlValue.isEmpty() ? maxControlValue : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							if(!sUnitName.isEmpty()) {
								String maxControlValueWithUnit = maxControlValue + " " + strSUnit;
								if(!maxControlValue.isEmpty()) {
						
									_parameterSETValuesItf.setMaxControlLimitWithUnit(context, prmObj, Arrays.asList(maxControlValueWithUnit));
								}
							}
						}
						
				}
				}
			}
			
		}
		
		//If GET mode
		if(type.equals("GET")){
			
			//GET Integer
			if(magnitude.equals(RPPRowType.Integer.toString())) {
				// GET Integer min and max arrive as strings and pass through a double, so "4.9" is
				// stored as 4 and "-4.9" as -4, because intValue truncates toward zero.
				if(rowAttributes.containsKey(_attrMinValue)) {
					if (!((String) rowAttributes.get(_attrMinValue)).isEmpty()) {
						Double value = Double.parseDouble((String) rowAttributes.remove(_attrMinValue));
						Integer valueToBeSet = value.intValue();
						_targetValuesItf.setMinAsInteger(context, prmObj, Arrays.asList(valueToBeSet));
					}
				}
				
				if(rowAttributes.containsKey(_attrMaxValue)) {
					if (!((String) rowAttributes.get(_attrMaxValue)).isEmpty()) {
					
						Double value = Double.parseDouble((String) rowAttributes.remove(_attrMaxValue));
						Integer valueToBeSet = value.intValue();
						_targetValuesItf.setMaxAsInteger(context, prmObj,  Arrays.asList(valueToBeSet));
					}
				}
				
				// Each possible value must parse with Integer.parseInt; the list is wrapped once
				// more so that it is the single entry for the one parameter.
				if(rowAttributes.containsKey(_attrPossibleValues)) {
					List<String> possibleValues = (List<String>) rowAttributes.remove(_attrPossibleValues);
					
					List<Integer> intValues =  possibleValues.stream().map(s -> Integer.parseInt(s)).collect(Collectors.toList());
					
					_targetValuesItf.setValuesAsInteger(context, prmObj,  Arrays.asList(intValues));
					
				}
			}
			
			//GET String
			else if(magnitude.equals(RPPRowType.Text.toString())) {
				// GET Text stores the client's possible-values list as given, wrapped as the entry
				// for the one parameter.
				if(rowAttributes.containsKey(_attrPossibleValues)) {
					List<String> possibleValues = (List<String>) rowAttributes.remove(_attrPossibleValues);
					_targetValuesItf.setValuesAsString(context, prmObj,  Arrays.asList(possibleValues));			
				}
			}
			else {
				// Follows the SET real branch but writes to the target values; only the unit gates
				// differ.
				IKweMagnitude kweMagnitude = kweDict.findMagnitude(context, magnitude);

				if(null != kweMagnitude) {
					if(rowAttributes.containsKey(_attrUnit)) {
						IKweUnit iUnit = kweDict.findUnit(context, (String) rowAttributes.remove(_attrUnit));
						if(null != iUnit) {
							String strUnit = iUnit.getName();
							_rppItf.setResourceParameterUnit(context, prmObj, Arrays.asList(strUnit));
						}
					}

					//Get unit already set
					 List<String> unit = _rppItf.getResourceParameterUnit(context, prmObj);
					 IKweUnit kweResourceParameterUnit = kweDict.findUnit(context, unit.get(0)); 
					 String strSUnit = (String) rowAttributes.remove(_attrSUnit);
					 // The same five-key requirement as in the SET branch applies before value and
					 // bounds are written.
					 if(rowAttributes.containsKey(_attrMinValue) && rowAttributes.containsKey(_attrMaxValue) && rowAttributes.containsKey(_attrMinInclude) && rowAttributes.containsKey(_attrMaxInclude) && rowAttributes.containsKey(_attrValue)) {

						String sMinIncl = (String) rowAttributes.get(_attrMinInclude);
						String sMinVal = (String) rowAttributes.get(_attrMinValue);
						String sMaxInc = (String) rowAttributes.get(_attrMaxInclude);
						String sMaxVal = (String) rowAttributes.get(_attrMaxValue);
						String sUnitName = kweResourceParameterUnit.getName();
						// Set Min bound property
						if (rowAttributes.containsKey(_attrMinInclude) ) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(sMinIncl);
							if(null != property) {
								_targetValuesItf.setMinBoundProperty(context, prmObj, Arrays.asList(property));
							}
						}
					
						// Set Max bound property
						if (rowAttributes.containsKey(_attrMaxInclude)) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(sMaxInc);
							if(null != property) {
								_targetValuesItf.setMaxBoundProperty(context, prmObj, Arrays.asList(property));
							}
						}
					
						if (!sMinIncl.equals("NotSet")) {
							sMinVal = !sMinVal.isEmpty() ? sMinVal : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							// Here the min is gated on strSUnit and the max below on the stored
							// unit name, the reverse of the SET branch.
							if(!strSUnit.isEmpty()) {
								String sMinValWithUnit = sMinVal + " " + strSUnit;
								if(!sMinVal.isEmpty()) {
							
									_targetValuesItf.setMinWithUnit(context, prmObj, Arrays.asList(sMinValWithUnit));
								}
							}
						}
					
						if (!sMaxInc.equals("NotSet")) {
							sMaxVal = !sMaxVal.isEmpty() ? sMaxVal : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							if(!sUnitName.isEmpty()) {
								String sMaxValWithUnit = sMaxVal + " " + strSUnit;
								if(!sMaxVal.isEmpty()) {
									_targetValuesItf.setMaxWithUnit(context, prmObj, Arrays.asList(sMaxValWithUnit));
								}
							}
						}
					
						// The same rule as in SET applies: a null Double clears a set value, and a
						// value without unit text is skipped.
						Double previousValue = (Double) rowAttributes.remove(_attrValue);
						String strValueToBeSet = previousValue != null ? String.valueOf(previousValue) : "";
						String sUnitValue = "";
						sUnitValue = strSUnit!=null ? strSUnit : "";
						List<Boolean> isValueSetFlag = new ArrayList<Boolean>();
						isValueSetFlag = _targetValuesItf.isValueSet(context, prmObj);
						Boolean valueStatus = isValueSetFlag.get(0);
					
						if(!strValueToBeSet.isEmpty()) {
							if(!sUnitValue.isEmpty()) {
								strValueToBeSet = strValueToBeSet + " " + sUnitValue;
								_targetValuesItf.setValueWithUnit(context, prmObj, Arrays.asList(strValueToBeSet));
							}
						} else if(valueStatus) { 
							_targetValuesItf.unsetValue(context, prmObj);
						}
					}
					
					// For GET control limits, the min below is gated on the stored unit name and
					// the max on strSUnit, again the reverse of SET.
					if(rowAttributes.containsKey(_attrControlMinValue) && rowAttributes.containsKey(_attrControlMaxValue)&& rowAttributes.containsKey(_attrControlMinInclude) && rowAttributes.containsKey(_attrControlMaxInclude)) {

						String minControlStatus = (String) rowAttributes.get(_attrControlMinInclude);
						String minControlValue = (String) rowAttributes.get(_attrControlMinValue);
						String maxControlStatus = (String) rowAttributes.get(_attrControlMaxInclude);
						String maxControlValue = (String) rowAttributes.get(_attrControlMaxValue);
						String sUnitName = kweResourceParameterUnit.getName();
						
						// Set Min control limit status
						if (rowAttributes.containsKey(_attrControlMinInclude) ) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(minControlStatus);
							if(null != property) {
								_targetValuesItf.setMinControlLimitStatus(context, prmObj, Arrays.asList(property));
							}
						}
					
						// Set Max control limit status
						if (rowAttributes.containsKey(_attrControlMaxInclude)) {
							IVPLMTargetValues.BoundProperty property = getBoundPropertyFromString(maxControlStatus);
							if(null != property) {
								_targetValuesItf.setMaxControlLimitStatus(context, prmObj, Arrays.asList(property));
							}
						}
					
						if (!minControlStatus.equals("NotSet")) {
							minControlValue = !minControlValue.isEmpty() ? minControlValue : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							if(!sUnitName.isEmpty()) {
								String minControlValueWithUnit = minControlValue + " " + strSUnit;
								if(!minControlValue.isEmpty()) {
						
									_targetValuesItf.setMinControlLimitWithUnit(context, prmObj, Arrays.asList(minControlValueWithUnit));
								}
							}
						}
					
						if (!maxControlStatus.equals("NotSet")) {
							maxControlValue = !maxControlValue.isEmpty() ? maxControlValue : "";
							strSUnit = strSUnit!=null ? strSUnit : "";
							if(!strSUnit.isEmpty()) {
								String maxControlValueWithUnit = maxControlValue + " " + strSUnit;
								if(!maxControlValue.isEmpty()) {
						
									_targetValuesItf.setMaxControlLimitWithUnit(context, prmObj, Arrays.asList(maxControlValueWithUnit));
								}
							}
						}
						
					}
				}
			}
		}
		
	}

	/**
	 * Deletes one row by its own PID and returns {"deletedObjects": [rowPID]}; the plan PID is
	 * resolved and logged but is not used to pick the row.
	 */
	public Map<String, Object> deleteResourceParameterPlanRow(WebServiceContext wsContext,
			String iResourceParameterPlanPID, String iResourceParameterPlanRowPID) {

		LogContext logContext = wsContext.getLogContext();
		Context context = wsContext.getContext();
		Map<String, Object> toReturn = new HashMap<String, Object>();
		try {

			logContext
					.println("Delete resource parameter Row Started - iResourceParameterPlanPID : "
							+ iResourceParameterPlanPID
							+ " iResourceParameterPlanRowPID : "
							+ iResourceParameterPlanRowPID);
			INavBusObject iResourceParameterPlan = NavBusUtil.getNavBusObjectFromPID(wsContext,
					iResourceParameterPlanPID);
			String ResourceParamPlanType = NavBusUtil.getTypeFromNavBus(iResourceParameterPlan);
			INavBusObject prmObj = NavBusUtil.getNavBusObjectFromPID(wsContext, iResourceParameterPlanRowPID);

			List<INavBusObject> prmObjlist = new ArrayList<INavBusObject>(1);
			prmObjlist.add(prmObj);

			_rppItf.deleteResourceParameter(context, prmObjlist);

			toReturn.put("deletedObjects", Arrays.asList(iResourceParameterPlanRowPID));
			
			// The commit follows the delete; any exception before it skips the commit and is
			// reported as a 500 error.
			AuthenticateUtilLWC.commitContext(wsContext);
		} catch (Exception e) {
			ExceptionUtil.printException(e, logContext);
			ExceptionUtil.ThrowWebApplicationException(wsContext,
					500,
					"Error while deleting Resource Parameter Plan Row");
		}

		logContext
				.println("Delete resource parameter Row Completed - iResourceParameterPlanPID : "
						+ iResourceParameterPlanPID
						+ " iResourceParameterPlanRowPID : "
						+ iResourceParameterPlanRowPID);
		return toReturn;

	}

	/**
	 * Reads every parameter of one plan, in the order returned by the plan, together with link
	 * details toward the resource. Errors inside the row reader are logged and fail the call.
	 */
	public Map<String, Object> getResourceParameterPlanRows(WebServiceContext wsContext,
			String iResourceParameterPlanPID, List<String> iPathsToPlanParameters, List<String> iPathsToResourceParameters,
			String targetResourceID, Map<String, List<String>> PIDsByList) throws Exception {

		LogContext logContext = wsContext.getLogContext();
		Context context = wsContext.getContext();

		Map<String, Object> returnData = new HashMap<String, Object>();

		String startToTrace = "fetching Resource Parameter plan rows started : RefId"
				+ iResourceParameterPlanPID;
		logContext.println(startToTrace);

		INavBusObject iResourceParameterPlan = NavBusUtil.getNavBusObjectFromPID(wsContext,
				iResourceParameterPlanPID);
		List<INavBusObject> iResourceParameterPlans = new ArrayList<INavBusObject>();
		iResourceParameterPlans.add(iResourceParameterPlan);
		// getParameters returns a map keyed by plan object; a plan with no entry gives null, which
		// the reader turns into an empty row list.
		Map<INavBusObject, List<INavBusObject>> ParametersFromPlans = _rppItf.getParameters(context,
				iResourceParameterPlans);

		List<INavBusObject> Parameters = ParametersFromPlans
				.get(iResourceParameterPlan);

		// When PIDsByList is non-null, it supplies the candidate resource paths for the link
		// lookup, and targetResourceID and iPathsToResourceParameters are ignored.
		List<Map<String, Object>> rowAttributesList = getResourceParameterPlanRowsAttributes(wsContext, Parameters,
				iPathsToPlanParameters, iPathsToResourceParameters, targetResourceID, PIDsByList);
	
		returnData.put("rows", rowAttributesList);

		String completedToTrace = "fetching Resource parameter plan rows completed : RefId"
				+ iResourceParameterPlanPID;
		logContext.println(completedToTrace);
		return returnData;
	}

	/**
	 * Updates one row and returns its re-read attribute map plus V_TreeOrder. Extension attributes
	 * deployed or customised for the row's type, plus the removal key, are split off and written
	 * through updateEntity. The remaining keys go to the attribute writer under the mode derived
	 * from the row's stored kind. The context is then committed, the row is read back and its
	 * position is looked up.
	 */
	public Map<String, Object> updateResourceParameterPlanRow(WebServiceContext wsContext,
			String iResourceParameterPlanPID, String iResourceParameterPlanRowPID,
			Map<String, Object> rowAttributes, List<String> iPathsToPlanParameters,
			List<String> iPathsToResourceParameters, String targetResourceId) {


		LogContext logContext = wsContext.getLogContext();
		Context context = wsContext.getContext();
		IKweDictionary kwedico = KweInterfacesServices.getKweDictionary();
		Map<String, Object> toReturn = new HashMap<String, Object>();
		int attrTreeOrder;
		try {

			logContext
					.println("Update resource parameter plan Row Started - iResourceParameterPlanPID : "
							+ iResourceParameterPlanPID
							+ " iResourceParameterPlanRowPID : "
							+ iResourceParameterPlanRowPID);
			INavBusObject iPlanResourceObject = NavBusUtil.getNavBusObjectFromPID(wsContext,
					iResourceParameterPlanPID);
			String type = NavBusUtil.getTypeFromNavBus(iPlanResourceObject);
			INavBusObject iResourceParameterPlanRowObj = NavBusUtil.getNavBusObjectFromPID(wsContext,
					iResourceParameterPlanRowPID);
			
			// The kind comes from the stored parameter, and the writer ignores V_RPPMode, so an
			// update cannot switch a row between SET and GET.
			List<ParameterKind> lstKind = _rppItf.getParameterKind(context, Arrays.asList(iResourceParameterPlanRowObj));
			
			//access the mode from the parameter kind
			String modeToTrace = null;
			if(lstKind.get(0).equals(ParameterKind.GET)) {
				modeToTrace = "GET";
			} else if(lstKind.get(0).equals(ParameterKind.SET)){
				modeToTrace = "SET";
			}
			
			Map<String, Object> specificAttributesToUpdate = new HashMap<>();
			String rowInterfaceName = NavBusUtil.getTypeFromNavBus(iResourceParameterPlanRowObj);
			
			List<String> deployedExtnsAttrs = DicoUtil.getDeploymentExtnAttrs(wsContext, rowInterfaceName);
			
			for(String attr : deployedExtnsAttrs) {
				if(rowAttributes.containsKey(attr)) {
					// Moved out with remove so that the attribute writer never sees them.
					specificAttributesToUpdate.put(attr, rowAttributes.remove(attr));
				}
			}
			
			List<String> custoExtnsAttrs = DicoUtil.getCustoExtnAttrs(wsContext, rowInterfaceName);

			// The removal key travels with the customised extension attributes, so a request to
			// drop an extension also goes through updateEntity.
			custoExtnsAttrs.add(_removeCustoExtnsAttrName);

			for (String attr : custoExtnsAttrs) {
				if (rowAttributes.containsKey(attr))
					specificAttributesToUpdate.put(attr, rowAttributes.remove(attr));
			}

			// updateEntity is called only when an extension key was present, and a false result
			// raises a 500 error.
			if (!specificAttributesToUpdate.isEmpty()
					&& !EntityAuthUtilLWC.updateEntity(wsContext, iResourceParameterPlanRowPID, specificAttributesToUpdate)) {
				ExceptionUtil.ThrowWebApplicationException(wsContext,
						500,
						"Error while update Data Collect Row Generic Attributes");
			}
			
			setResourceParameterPlanRowAttributes(context, modeToTrace, Arrays.asList(iResourceParameterPlanRowObj), rowAttributes);
			// The commit follows both writes and comes before the read-back and the position
			// lookup.
			AuthenticateUtilLWC.commitContext(wsContext);
			
			List<INavBusObject> controlPointObjects = new ArrayList<>();
			controlPointObjects.add(iResourceParameterPlanRowObj);

			List<Map<String, Object>> rowAttributesList = getResourceParameterPlanRowsAttributes(wsContext, controlPointObjects, iPathsToPlanParameters, iPathsToResourceParameters, targetResourceId, null);
			// The reader returns one map for the one row; if that row has no "attributesValue",
			// the list is empty, get(0) throws and the request ends in a 500 error.
			toReturn = rowAttributesList.get(0);
			// The position is found with a separate read of the plan's parameter list, and is -1
			// if the row is not in it.
			attrTreeOrder = getResourceParameterPlanRowTreeOrder(wsContext, iResourceParameterPlanPID, iResourceParameterPlanRowPID);
			toReturn.put(_attrTreeOrder, attrTreeOrder);

		} catch (Exception e) {
			ExceptionUtil.printException(e, logContext);
			ExceptionUtil.ThrowWebApplicationException(wsContext,
					500,
					"Error while editing Resource Parameter Plan Row");
		}

		logContext
				.println("Update resource parameter plan Row Completed - iResourceParameterPlanPID : "
						+ iResourceParameterPlanPID
						+ " iResourceParameterPlanRowPID : "
						+ iResourceParameterPlanRowPID);
		return toReturn;

	}

	/**
	 * Returns the zero-based position of the row PID in the plan's current parameter list; for
	 * example, rows [A, B, C] and row B give 1, and a PID not in the list gives -1.
	 */
	private int getResourceParameterPlanRowTreeOrder(WebServiceContext wsContext,
			String ResourceParameterPlanPID, String iResourceParameterPlanRowPID) throws Exception {

		int planRowOrder = -1;

		Context context = wsContext.getContext();

		INavBusObject resourceParameterPlan = NavBusUtil.getNavBusObjectFromPID(wsContext, ResourceParameterPlanPID);

		List<INavBusObject> lstPlan = new ArrayList<>();
		lstPlan.add(resourceParameterPlan);

		Map<INavBusObject, List<INavBusObject>> mapPlanParameters = _rppItf.getParameters(context, lstPlan);

		List<INavBusObject> rowObjects = mapPlanParameters.get(resourceParameterPlan);

		List<String> rowPIDs = NavBusUtil.getPIDsFromListOfNavBus(rowObjects);

		planRowOrder = rowPIDs.indexOf(iResourceParameterPlanRowPID);

		return planRowOrder;
	}

	/**
	 * Builds one attribute map per parameter, starting from the stored attributes and adding mode,
	 * magnitude, unit, link and range values. Parameters whose attributes lack "attributesValue"
	 * are skipped, so output indexes can drift from input indexes; V_TreeOrder keeps the input
	 * index. Any exception is logged and rethrown, so no partial list is returned.
	 */
	private List<Map<String, Object>> getResourceParameterPlanRowsAttributes(WebServiceContext wsContext,
			List<INavBusObject> prmObject, List<String> iPathsToPlanParameters, List<String> iPathsToResourceParameters,
			String targetResourceID, Map<String, List<String>> PIDsByList) {
		
		LogContext logContext = wsContext.getLogContext();
		Context context = wsContext.getContext();

		List<Map<String, Object>> toReturn = new ArrayList<Map<String, Object>>();
		
		List<String> magnitude = new ArrayList<String>();
		List<String> unit = new ArrayList<String>();
		List<String> richText = new ArrayList<String>();
		
		List<Boolean> isValueSetControlLimit = new ArrayList<Boolean>();

		IKweDictionary kweDict = KweInterfacesServices.getKweDictionary();
		
			
		try {
			// A null parameter list gives an empty result rather than an error.
			if (prmObject != null) {
				// The bulk fetch receives a copy, and its results are read by index i, so it must
				// return one entry per parameter in the same order.
				List<INavBusObject> prmObjectCopy = new ArrayList<INavBusObject>(prmObject);

				List<Map<String, Object>> mapRPPAttnStandards = AttributesUtilLWC.getAttributesByINavBus_bulk(wsContext,
						prmObjectCopy, null);

				for (int i = 0; i < prmObject.size(); i++) {
					Map<String, Object> mapRPPAttns = mapRPPAttnStandards.get(i);

					if (mapRPPAttns.containsKey("attributesValue")) {

						// The returned map is the fetched attribute map itself, extended in place
						// with the derived keys below.
						Map<String, Object> rowAttributes = (Map<String, Object>) mapRPPAttns.get("attributesValue");

						// Access the attributes from all resource parameter plan rows

				
						INavBusObject rppObj = prmObject.get(i);
						List<INavBusObject> lstObj = new ArrayList<>();
						lstObj.add(rppObj);
						
						// Each parameter is queried alone through one-element lists, so every
						// get(0) below refers to this parameter.
						List<ParameterKind> lstKindOfParam = _rppItf.getParameterKind(context, lstObj);
						
						richText = _rppItf.getResourceParameterText(context, lstObj);
						rowAttributes.put(_attrRichText, richText.get(0));
						
						magnitude = _rppItf.getParameterTypeOrMagnitude(context, lstObj);
					
						// Null when the name is not a dictionary magnitude; such rows get no
						// V_RPPUnit and skip both value blocks.
						IKweMagnitude kweMagnitude = kweDict.findMagnitude(context, magnitude.get(0));

						if(null != kweMagnitude) {
							unit =  _rppItf.getResourceParameterUnit(context, lstObj);
							String lRPPUnit = unit.get(0);
							rowAttributes.put(_attrMagnitude, magnitude.get(0));
							rowAttributes.put(_attrUnit, unit.get(0));
						} else {
							rowAttributes.put(_attrMagnitude, magnitude.get(0));
						}
						
						// Returns an empty map when no link is found; otherwise the map holds the
						// linked list parameter and its [resource, list] path.
						Map<String, List<INavBus>> linkedParameterAndPathOnResource = GetValuesFromLinkedParameterListOnResource(wsContext, rppObj, iPathsToPlanParameters, iPathsToResourceParameters, targetResourceID, PIDsByList);
						INavBusObject linkedParamOnResource = null;
						List<INavBus> linkedParamOnResourcePath = new ArrayList<>();
						if(linkedParameterAndPathOnResource.size() > 0)
						{
							linkedParamOnResource = (INavBusObject) linkedParameterAndPathOnResource.get("LinkedParamOnResource").get(0);
							linkedParamOnResourcePath = linkedParameterAndPathOnResource.get("TargetResourceAndParamList");
						}

						if(null == linkedParamOnResource)
						{
							rowAttributes.put("validResourceLinkExists", false);
							rowAttributes.put(_attrTitle, "");
						}
						
						if(null != linkedParamOnResource)
						{
							rowAttributes.put("validResourceLinkExists", true);
							
							// Title and PID come from the linked list parameter, which is why
							// V_RPPTitle is empty when there is no link.
							Map<String, Object> attributesOfLinkedParam = (Map<String, Object>)AttributesUtilLWC.getAttributesByINavBus(wsContext, linkedParamOnResource,null).get("attributesValue");
							rowAttributes.put(_attrTitle, (String)attributesOfLinkedParam.get("PLMEntity.V_Name"));
							rowAttributes.put(_attrPIDOfParamOnParamList, (String) attributesOfLinkedParam.get("physicalid"));
							// Path index 0 is the resource and index 1 the parameter list,
							// matching the order built on create.
							rowAttributes.put(_attrResourceIDOfParameter, NavBusUtil.getPIDFromNavBus(linkedParamOnResourcePath.get(0)));
							rowAttributes.put(_attrPIDOfResourceParamList, NavBusUtil.getPIDFromNavBus(linkedParamOnResourcePath.get(1)));
						}
					
						if(lstKindOfParam.get(0).equals(ParameterKind.SET)) {
							rowAttributes.put(_attrMode, "SET");

							// A SET Text row offers the linked parameter's string values as
							// choices; its own value is the first stored possible value, or null
							// when none is stored.
							if(magnitude.get(0).equals("Text"))
							{	
								if(null != linkedParamOnResource) {
									Map<INavBusObject, List<String>> linkedParamValues =_RscPrmMngt.GetAllStringValues(context, Arrays.asList(linkedParamOnResource));
									rowAttributes.put(_attrPossibleValues, linkedParamValues.get(linkedParamOnResource));
								}
								List<String> linkedParamPossibleValues = (List<String>) rowAttributes.get(_targetValuesInterfacePrefix+"Text."+_attrPossibleValues);
								if(linkedParamPossibleValues != null && linkedParamPossibleValues.size() > 0)
								{
									rowAttributes.put(_attrValue, linkedParamPossibleValues.get(0));
								} else {
									rowAttributes.put(_attrValue, null);
								}
							}
							
							if (magnitude.get(0).equals("Integer"))
							{
								if(null != linkedParamOnResource) {
									Map<INavBusObject, List<Integer>> linkedParamIntegerValues = _RscPrmMngt.GetAllIntegerValues(context, Arrays.asList(linkedParamOnResource));			
									rowAttributes.put(_attrPossibleValues, linkedParamIntegerValues.get(linkedParamOnResource));
								}
								// The SET Integer value is taken from a stored extension attribute
								// of the row, and the possible values come from the linked
								// parameter when there is one.
								rowAttributes.put(_attrValue, rowAttributes.get("DELExtPrmSetIntegerValue.V_PSValue"));
							}
							
							// For a dictionary magnitude, SET rows get values, bounds, limits and
							// the resource range only when a link exists; unlinked rows keep just
							// mode, magnitude and unit.
							if(null != kweMagnitude) {
					
								if(null != linkedParamOnResource) {
									// value setting related code - SET mode
									String unitName = (String) rowAttributes.get(_attrUnit);
									
									// Each number read here goes through roundValueWithUnit with
									// the row's unit name, so "12.3456789 mm" becomes "12.345679
									// mm".
									rowAttributes.put(_attrMinValue, roundValueWithUnit(wsContext, unitName, (String) _parameterSETValuesItf.getMinWithUnit(context, lstObj).get(0)));
									rowAttributes.put(_attrMaxValue, roundValueWithUnit(wsContext, unitName, (String) _parameterSETValuesItf.getMaxWithUnit(context, lstObj).get(0)));
									List<BoundProperty> minBound = _parameterSETValuesItf.getMinBoundProperty(context, lstObj);
									List<BoundProperty> maxBound = _parameterSETValuesItf.getMaxBoundProperty(context, lstObj);
									rowAttributes.put(_attrMinInclude, minBound.get(0).toString());
									rowAttributes.put(_attrMaxInclude, maxBound.get(0).toString());
									rowAttributes.put(_attrControlMinValue, roundValueWithUnit(wsContext, unitName, (String) _parameterSETValuesItf.getMinControlLimitWithUnit(context, lstObj).get(0)));
									rowAttributes.put(_attrControlMaxValue, roundValueWithUnit(wsContext, unitName, (String) _parameterSETValuesItf.getMaxControlLimitWithUnit(context, lstObj).get(0)));
									List<BoundProperty> minControlLimit = _parameterSETValuesItf.getMinControlLimitStatus(context, lstObj);
									List<BoundProperty> maxControlLimit = _parameterSETValuesItf.getMaxControlLimitStatus(context, lstObj);
									rowAttributes.put(_attrControlMinInclude, minControlLimit.get(0).toString());
									rowAttributes.put(_attrControlMaxInclude, maxControlLimit.get(0).toString());
									rowAttributes.put(_attrValueStatus, _parameterSETValuesItf.isValueSet(context, lstObj).get(0));
							
									//fetch values from Linked Resource
									// Magnitude Attributes
									rowAttributes.put(_attrRscMinValue, roundValueWithUnit(wsContext, unitName, (String) _RscPrmMngt.GetMinWithUnit(context, Arrays.asList(linkedParamOnResource)).get(linkedParamOnResource)));
									rowAttributes.put(_attrRscMaxValue, roundValueWithUnit(wsContext, unitName, (String) _RscPrmMngt.GetMaxWithUnit(context, Arrays.asList(linkedParamOnResource)).get(linkedParamOnResource)));
							
									Map<INavBusObject, RscParameterRangeLimit> RscParamMinLimitMap = _RscPrmMngt.GetRangeMinLimit(context, Arrays.asList(linkedParamOnResource));
									Map<INavBusObject, RscParameterRangeLimit> RscParamMaxLimitMap = _RscPrmMngt.GetRangeMaxLimit(context, Arrays.asList(linkedParamOnResource));
							
									// Looked up by the same linked object that was passed in the
									// one-element list.
									RscParameterRangeLimit minrangeStatus = RscParamMinLimitMap.get(linkedParamOnResource);
									String strMinLimit = "NotSet";
							
									// Translates the resource range limit into the BoundProperty
									// spellings used elsewhere in the row: Unset to "NotSet",
									// Include to "Included", Excluded to "Excluded"; any other
									// constant keeps "NotSet".
									switch(minrangeStatus)
									{
										case Unset:
											strMinLimit = "NotSet";
											break;
										case Include:
											strMinLimit = "Included";
											break;
										case Excluded:
											strMinLimit = "Excluded";
											break;
									}
									rowAttributes.put(_attrRscMinInclude, strMinLimit);
							
									RscParameterRangeLimit RscParaMaxRange = RscParamMaxLimitMap.get(linkedParamOnResource);
									String strMaxLimit = "NotSet";
							
									switch(RscParaMaxRange)
									{
										case Unset:
											strMaxLimit = "NotSet";
											break;
										case Include:
											strMaxLimit = "Included";
											break;
										case Excluded:
											strMaxLimit = "Excluded";
											break;
									}
									rowAttributes.put(_attrRscMaxInclude, strMaxLimit);
							
									rowAttributes.put(_attrValue, roundValueWithUnit(wsContext, unitName, (String) _parameterSETValuesItf.getValueWithUnit(context, lstObj).get(0)));
								}
							}
						}
					
						// GET rows read the resource range from the linked parameter, and their
						// own bounds, limits and value from the target values interface.
						if(lstKindOfParam.get(0).equals(ParameterKind.GET)) {
							rowAttributes.put(_attrMode, "GET");

							if(null != kweMagnitude)
							{
								String unitName = (String) rowAttributes.get(_attrUnit);
								// Magnitude Attributes
								Map<INavBusObject, RscParameterRangeLimit> RscParamMinLimitMap = _RscPrmMngt.GetRangeMinLimit(context, Arrays.asList(linkedParamOnResource));
								Map<INavBusObject, RscParameterRangeLimit> RscParamMaxLimitMap = _RscPrmMngt.GetRangeMaxLimit(context, Arrays.asList(linkedParamOnResource));

								RscParameterRangeLimit minrangeStatus = RscParamMinLimitMap.get(linkedParamOnResource);
								String strObjMinLimit = "NotSet";

								switch(minrangeStatus)
								{
								case Unset:
									strObjMinLimit = "NotSet";
									break;
								case Include:
									strObjMinLimit = "Included";
									break;
								case Excluded:
									strObjMinLimit = "Excluded";
									break;
								}

								rowAttributes.put(_attrRscMinInclude, strObjMinLimit);

								RscParameterRangeLimit rscParaMaxRange = RscParamMaxLimitMap.get(linkedParamOnResource);
								String strObjMaxLimit = "NotSet";

								switch(rscParaMaxRange)
								{
								case Unset:
									strObjMaxLimit = "NotSet";
									break;
								case Include:
									strObjMaxLimit = "Included";
									break;
								case Excluded:
									strObjMaxLimit = "Excluded";
									break;
								}
								rowAttributes.put(_attrRscMaxInclude, strObjMaxLimit);

								// Resource min and max are rounded with the row's unit name, so
								// the resource text must carry that unit's symbol or be a bare
								// number.
								rowAttributes.put(_attrRscMinValue, roundValueWithUnit(wsContext, unitName, (String) _RscPrmMngt.GetMinWithUnit(context, Arrays.asList(linkedParamOnResource)).get(linkedParamOnResource)));
								rowAttributes.put(_attrRscMaxValue, roundValueWithUnit(wsContext, unitName, (String) _RscPrmMngt.GetMaxWithUnit(context, Arrays.asList(linkedParamOnResource)).get(linkedParamOnResource)));

								//Read Value

								// value setting related code - Actual Value
								List<BoundProperty> minBound = _targetValuesItf.getMinBoundProperty(context, lstObj);
								List<BoundProperty> maxBound = _targetValuesItf.getMaxBoundProperty(context, lstObj);
				
					   	
								rowAttributes.put(_attrMinValue,roundValueWithUnit(wsContext, unitName, (String) _targetValuesItf.getMinWithUnit(context, lstObj).get(0)));
								rowAttributes.put(_attrMaxValue, roundValueWithUnit(wsContext, unitName, (String) _targetValuesItf.getMaxWithUnit(context, lstObj).get(0)));
								rowAttributes.put(_attrMinInclude, minBound.get(0).toString());
								rowAttributes.put(_attrMaxInclude, maxBound.get(0).toString());
							
								List<Boolean> isValueSet = _targetValuesItf.isValueSet(context, lstObj);
								List<BoundProperty> minControlLimit = _targetValuesItf.getMinControlLimitStatus(context, lstObj);
								List<BoundProperty> maxControlLimit = _targetValuesItf.getMaxControlLimitStatus(context, lstObj);
								rowAttributes.put(_attrControlMinInclude, minControlLimit.get(0).toString());
								rowAttributes.put(_attrControlMaxInclude, maxControlLimit.get(0).toString());
								rowAttributes.put(_attrValueStatus, isValueSet.get(0));
								rowAttributes.put(_attrControlMinValue, roundValueWithUnit(wsContext, unitName, (String) _targetValuesItf.getMinControlLimitWithUnit(context, lstObj).get(0)));
								rowAttributes.put(_attrControlMaxValue, roundValueWithUnit(wsContext, unitName, (String) _targetValuesItf.getMaxControlLimitWithUnit(context, lstObj).get(0)));
					
								rowAttributes.put(_attrValue, roundValueWithUnit(wsContext, unitName, (String) _targetValuesItf.getValueWithUnit(context, lstObj).get(0)));
							}
						}
						
						rowAttributes.put(_attrTreeOrder, i);
						
						// The extension key depends on the row's type name; rows of any other type
						// get neither key.
						String strType = NavBusUtil.getTypeFromNavBus(prmObjectCopy.get(i));
						
						String DeployedExtensionAttribute = null;
						if (strType.equals("DELResourcePrmPlanSET")) {
							DeployedExtensionAttribute = _SETCustoExtnsAttrName;
						} else if (strType.equals("DELResourcePrmPlanGET")) {
							DeployedExtensionAttribute = _GETCustoExtnsAttrName;
						}
						if (DeployedExtensionAttribute != null) {
							rowAttributes.put(DeployedExtensionAttribute, DicoUtil.getAttachedCustoExtn(wsContext, prmObjectCopy.get(i)));
						}
						
						toReturn.add(rowAttributes);
					}
				}
			}
		}catch (Exception e) {
			ExceptionUtil.printException(e, logContext);
			// Callers that catch Exception, such as create and update, turn this into their own
			// 500 error.
			throw new RuntimeException(e);
		}
		return toReturn;
	}

	/**
	 * Moves a row to a new index in its plan and returns {"rows": [...]}, with one {V_TreeOrder,
	 * PID} entry per row in the plan's new order, so the client can renumber all rows. For
	 * example, rows [A, B, C] with C moved to index 0 give [{0, C}, {1, A}, {2, B}].
	 */
	public Map<String, Object> moveResourceParameterPlanRow(WebServiceContext wsContext,
			String iResourceParameterPlanPID, String iResourceParameterPlanRowPID, String iNewIndex) {

		LogContext logContext = wsContext.getLogContext();
		Context context = wsContext.getContext();
		Map<String, Object> returnObject = new HashMap<String, Object>();
		String attribute = null;
		try {

			logContext
					.println("Moving Resource Parameter Plan Row Started - iResourceParameterPlanPID : "
							+ iResourceParameterPlanPID
							+ " iResourceParameterPlanRowPID : "
							+ iResourceParameterPlanRowPID
							+ " iNewIndex : " + iNewIndex);
			INavBusObject iPlanResourceObject = NavBusUtil.getNavBusObjectFromPID(wsContext,
					iResourceParameterPlanPID);
			INavBusObject iResourceParameterPlanRowObj = NavBusUtil.getNavBusObjectFromPID(wsContext,
					iResourceParameterPlanRowPID);
			// Parsing comes before the move, so a non-numeric index changes nothing and ends in a
			// 500 error.
			int nNewIndex = Integer.parseInt(iNewIndex);
			_rppItf.moveResourceParameterAt(context, iPlanResourceObject, iResourceParameterPlanRowObj, nNewIndex);

			//fetching the new index of Resource Parameter Plan
			List<INavBusObject> lstPlan = new ArrayList<>();
			lstPlan.add(iPlanResourceObject);

			// The order is read again after the move rather than computed, so the response
			// reflects what the interface stored.
			Map<INavBusObject, List<INavBusObject>> mapPlanParameters = _rppItf.getParameters(context, lstPlan);

			List<INavBusObject> rowObjects = mapPlanParameters.get(iPlanResourceObject);

			// The commit comes after the re-read; the PIDs are then taken from the list already
			// fetched.
			AuthenticateUtilLWC.commitContext(wsContext);
			List<String> rowPIDs = NavBusUtil.getPIDsFromListOfNavBus(rowObjects);
			List<Map<String, Object>> rows = new ArrayList<>();
			for(int i=0; i< rowPIDs.size(); i++) {
				String rowPID = rowPIDs.get(i);
				Map<String, Object> row = new HashMap<>();
				row.put(_attrTreeOrder, i);
				// The PID lets the client match each renumbered entry to its own row.
				row.put("PID", rowPID);
				rows.add(row);
			}
			
			returnObject.put("rows",rows);

		} catch (Exception e) {
			ExceptionUtil.printException(e, logContext);
			ExceptionUtil.ThrowWebApplicationException(wsContext,
					500,
					"Error while moving Data Collect Row");
		}

		logContext
				.println("Moving Resource Parameter Plan Row Completed - iResourceParameterPlanPID : "
						+ iResourceParameterPlanPID
						+ " iResourceParameterPlanRowPID : "
						+ iResourceParameterPlanRowPID
						+ " iNewIndex : " + iNewIndex);
		return returnObject;

	}

	
	/**
	 * Turns each PID into an occurrence in the same order, so [resource, list] yields a two-step
	 * path and an empty list yields an empty path.
	 */
	private  List<INavBus> CreateOccurrenceListFromPID(WebServiceContext wsContext, List<String> pathPIDs) throws Exception{
		
		List<INavBus> occurrences = new  ArrayList<INavBus>();
		for (String pid: pathPIDs)
		{
			occurrences.add(NavBusUtil.getNavBusFromPID(wsContext, pid));
		}
		return occurrences;
	}
	
	//Get resource parameterList and resource param from RPP
	private Map<String, List<INavBus>> GetValuesFromLinkedParameterListOnResource(WebServiceContext wsContext, INavBusObject parameter, List<String> iPathsToPlanParameters, List<String> iPathsToResourceParameters, String targetResourceID, Map<String, List<String>> PIDsByList) throws Exception{
		

		// Finds the parameter on a resource's parameter list that is linked to one plan parameter.
		// Candidate paths are built as [resource, list]: each resource PID key of PIDsByList with
		// each of its list PIDs, or, when PIDsByList is null, targetResourceID with each entry of
		// iPathsToResourceParameters. For example, {R1: [L1, L2]} gives [R1, L1] and [R1, L2].
		// Candidates are tried one by one in that order, and the first hit is returned.
		Context context = wsContext.getContext();
		Map<String, List<INavBus>> Result = null;
		Map<String, List<INavBus>> LinkedParamOnListAndResource = new HashMap<String, List<INavBus>>();
		List<INavBusObject> ParameterList = new ArrayList<INavBusObject>();
		List<List<INavBus>> iPathParentListOools = new ArrayList<List<INavBus>>();
		// The plan path is converted once and shared by every candidate.
		List<INavBus> iPathParentListOol = CreateOccurrenceListFromPID(wsContext, iPathsToPlanParameters);
	
		List<List<INavBus>> paths = new ArrayList<List<INavBus>>();
		List<INavBusObject> iParameters = new ArrayList<INavBusObject>();
		
		// The map's iteration order decides which candidate is tried first when several could
		// link.
		if(PIDsByList != null) {
			
			for(Map.Entry<String, List<String>> entry: PIDsByList.entrySet()) {
				String targetPID = entry.getKey();
				List<String> targetParamPIDs = entry.getValue();
				for(String prmPID: targetParamPIDs) {
					List<String> pathToPrm = new ArrayList<String>();
					pathToPrm.add(targetPID);
					pathToPrm.add(prmPID);
					List<INavBus> occurrencesPath = new ArrayList<INavBus>();
					occurrencesPath =CreateOccurrenceListFromPID(wsContext, pathToPrm);
					paths.add(occurrencesPath);
					iPathParentListOools.add(iPathParentListOol);
					iParameters.add(parameter);
				}
			}
		} else {
			for(String prmPID: iPathsToResourceParameters) {
				List<String> pathToPrm = new ArrayList<String>();
				pathToPrm.add(targetResourceID);
				pathToPrm.add(prmPID);
				List<INavBus> occurrencesPath = new ArrayList<INavBus>();
				occurrencesPath =CreateOccurrenceListFromPID(wsContext, pathToPrm);
				paths.add(occurrencesPath);
				iPathParentListOools.add(iPathParentListOol);
				iParameters.add(parameter);
			}
		}

		try {
			// One lookup per candidate; each entry of iParameters is the same parameter, so index
			// 0 is the same key as index i.
			for(int i=0; i< paths.size(); i++) {
				List<List<INavBus>> paths1 = new ArrayList<List<INavBus>>();
				paths1.add(paths.get(i));
				List<List<INavBus>> parentPaths1 = new ArrayList<List<INavBus>>();
				parentPaths1.add(iPathParentListOools.get(i));
				List<INavBusObject> LinkedParamOnList =  _rppItf.getLinkedParameterUnderListFromParameterUnderPlan (context, paths1, parentPaths1, Arrays.asList(iParameters.get(i)))
					.get(iParameters.get(0));
				
				// On the first non-empty result the map gets its two keys and returns at once, and
				// later candidates are not tried.
				if(LinkedParamOnList != null && LinkedParamOnList.size() > 0)
				{
					List<INavBus> LinkedParamOnList1 = new ArrayList<INavBus>();
					LinkedParamOnList1.add(LinkedParamOnList.get(0));
					LinkedParamOnListAndResource.put("LinkedParamOnResource", LinkedParamOnList1);
					LinkedParamOnListAndResource.put("TargetResourceAndParamList", paths.get(i));
					return LinkedParamOnListAndResource;
				}
			}
		}
		catch(Exception ex) {
			// A failure in any lookup replaces the exception with a 500 error message.
			ExceptionUtil.ThrowWebApplicationException(wsContext,500,
					"Error while getLinkedParameterUnderListFromParameterUnderPlan"
							);
		}
		// With no candidates, or none linked, the empty map comes back, and the reader treats it
		// as no link.
		return(LinkedParamOnListAndResource);
	}
	
}
