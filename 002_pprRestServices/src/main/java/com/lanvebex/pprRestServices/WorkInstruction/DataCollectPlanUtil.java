/*
 * Serves REST operations on the rows of a data collect plan or checklist: reading, creating,
 * updating, deleting, moving, and generating plan rows from product characteristics. Public
 * methods resolve the parent from its PID, use its type to pick the plan or the checklist
 * interface, write through that interface, commit the context, and then re-read rows through
 * getDataCollectRowAttributes. Responses therefore share one flat attribute-map shape that carries
 * V_TreeOrder. Writes are split in two. Plain dictionary attributes go through an entity update or
 * a creation attribute table. Type-specific values such as rich text, unit, bounds, possible
 * values and timestamp format go through setDataCollectRowNonGenericProperties.
 */
package com.lanvebex.pprRestServices.WorkInstruction;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.DicoUtil;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProcessHowToCnx.interfaces.IProcessHowToCnxAuthItf;
import com.lanvebex.vplm.ProcessHowToCnx.interfaces.IProcessHowToCnxNavItf;
import com.lanvebex.vplm.ProcessHowToCnx.services.ProcessHowToCnxProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.DataCollectMode;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectChecklist;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectPlan;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectPlanRowLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTargetValues;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMDataCollectPlanCnxProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMDataCollectPlanProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMGenericExtensionsProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DataCollectPlanUtil {

	/**
	 * Plan-side interface, obtained when the field is initialised; it serves rows whose parent
	 * type TypesUtil reports as a data collect plan.
	 */
	IVPLMDataCollectPlan _dcpItf=IVPLMDataCollectPlanProvider.getDataCollectPlanItf();
	/**
	 * Checklist-side interface, set in the constructor; it serves every parent that is not
	 * recognised as a plan.
	 */
	IVPLMDataCollectChecklist _dcpchecklistItf;
	/**
	 * Reads and writes target values, control limits, bound flags, possible values and formulas on
	 * individual rows.
	 */
	IVPLMTargetValues _targetValuesItf;
	/**
	 * Used only by generateDataCollectRows, to assign a requirement how-to link and a connection
	 * path to newly created rows.
	 */
	IVPLMDataCollectPlanRowLinkMngt _dcrItf=IVPLMDataCollectPlanCnxProvider.getIVPLMDataCollectPlanRowLinkMngt();

	//Data Collect Plan AttributeNames
	

	private static final String _dataColectRowDicoType="PLMSpecifyHowToCollectDataCnx";
	/**
	 * Keys of the flat row maps exchanged with clients. On read, several are added to the map
	 * returned by the bulk attribute read. On write, setDataCollectRowNonGenericProperties and
	 * setMinMaxBoundPropertyValues remove the ones they consume.
	 */
	private static final String _attrType="V_DCType";
	private static final String _attrMode="V_DCMode";
	private static final String _attrRichText="V_DCRichText";
	private static final String _attrLabel="V_DCLabel";
	private static final String _attrNbSameMeasurement="V_DCNbSameMeasurement";
	private static final String _attrMagnitude="V_DCMagnitude";
	private static final String _attrUnit="V_DCUnit";
	private static final String _attrMinValue="V_MinValue";
	private static final String _attrMinInclude="V_MinValue_Inclusive";
	private static final String _attrControlMinValue="V_MinControlValue";
	private static final String _attrControlMinInclude="V_MinControlValue_Inclusive";
	private static final String _attrValue="V_Value";
	private static final String _attrPossibleValues="V_PossibleValues";
	private static final String _attrControlMaxValue="V_MaxControlValue";
	private static final String _attrControlMaxInclude="V_MaxControlValue_Inclusive";
	private static final String _attrMaxValue="V_MaxValue";
	private static final String _attrMaxInclude="V_MaxValue_Inclusive";
	private static final String _attrTimeStampFormat="V_DCTimestampFormat";
	private static final String _attrRequirmentLink="V_DCRequirementLink";
	/**
	 * Keys of the map built by getLinkedRequirementsInfo, which is stored under
	 * V_DCRequirementLink. The requirement's Title attribute is copied under ReqName.
	 */
	private static final String _attrRequirmentLinkPID="linkPID";
	private static final String _attrRequirementTitle="Title";
	private static final String _attrRequirementName="ReqName";
	private static final String _attrRequirementRevision="ReqRevision";
	private static final String _attrRequirementPID="ReqPID";
	private static final String _attrFormula="V_DCFormula";


	/**
	 * Extension interface names are formed by appending a magnitude or row type to these prefixes;
	 * for example, an Integer row gets DELExtTargetValuesInteger and DELExtControlLimitsInteger.
	 */
	private static final String _targetValuesInterfacePrefix="DELExtTargetValues";
	private static final String _controlValuesInterfacePrefix="DELExtControlLimits";
	/**
	 * Sent by clients on update; updateDataCollectRow moves it, together with the custo extension
	 * attributes, into the generic entity update.
	 */
	public static final String _removeCustoExtnsAttrName = "PLMSpecifyHowToCollectDataCnx_Custo.RemoveCustoExtn";
	/**
	 * On create, its value is read as a list of extension names that seeds the list of extensions
	 * to attach; getDataCollectRow fills it from DicoUtil.getAttachedCustoExtn.
	 */
	public static final String _attacedCustoExtnAttrName = "PLMSpecifyHowToCollectDataCnx_Custo.CustoExtn";



	/**
	 * Target attributes that get the row's unit in getDataCollectRowsAttributesUnits, qualified by
	 * the target values interface name.
	 */
	private static final List<String> _targetAttrs=Arrays.asList(_attrMinValue,_attrValue,_attrMaxValue);
	/**
	 * Control limit attributes that get the row's unit, qualified by the control limits interface
	 * name.
	 */
	private static final List<String> _controlAttrs=Arrays.asList(_attrControlMinValue,_attrControlMaxValue);

	/**
	 * Holds a row's zero-based position in its parent's ordered row list.
	 */
	private static final String _attrTreeOrder = "V_TreeOrder";

	
	/**
	 * The names are compared with the type-or-magnitude string, ignoring case in
	 * setDataCollectRowNonGenericProperties and exactly in create and generate. Real marks a row
	 * whose type is a dictionary magnitude, and a read of any-case "timestamp" yields "Timestamp",
	 * which matches TimeStamp only when case is ignored.
	 */
	private enum DCRowType{
		Real,
		Integer,
		Text,
		Boolean,
		TimeStamp,
	}
	
	/**
	 * Chooses between the plan and checklist interfaces; setRichTextValue also compares its
	 * toString form with a string argument.
	 */
	private enum DCType{
		DataCollectPlan,
		DataCollectCheckList
	}

	/**
	 * Any exception thrown by the providers while obtaining the checklist or target-value
	 * interface propagates out of construction.
	 */
	public DataCollectPlanUtil() throws Exception {
		_dcpchecklistItf=IVPLMDataCollectPlanProvider.getDataCollectChecklistItf();
		_targetValuesItf=IVPLMGenericExtensionsProvider.getTargetValuesItf();


	}

	/**
	 * Builds a map from row PID to a map of qualified attribute name to unit name, which becomes
	 * the unit-conversion map for the bulk attribute read. The magnitudes and names lists must be
	 * parallel to rows. A row whose unit is null or empty gets no entry. Example: magnitude M and
	 * unit U give DELExtTargetValuesM.V_MinValue, .V_Value and .V_MaxValue, plus
	 * DELExtControlLimitsM.V_MinControlValue and .V_MaxControlValue, all mapped to U.
	 */
	private Map<String,Map<String,Object>> getDataCollectRowsAttributesUnits(Context context,List<INavBusObject> rows,List<String> magnitudes,List<String> names) throws Exception {

		Map<String,Map<String,Object>> rowAttrUnit=new HashMap<String, Map<String,Object>>();

		for(int i=0;i<rows.size();i++) {
			INavBusObject row=rows.get(i);
			String rowPID = NavBusUtil.getPIDFromNavBus(row);
			String resultUnit=names.get(i);
			String magnitude=magnitudes.get(i);
			if(resultUnit!=null && !resultUnit.isEmpty()) {

				Map<String,Object> units=new HashMap<String, Object>();
				String targetViewName=_targetValuesInterfacePrefix+magnitude;
				for(String attrName:_targetAttrs) {
					units.put(targetViewName+"."+attrName,resultUnit);
				}
				String controlViewName=_controlValuesInterfacePrefix+magnitude;
				for(String attrName:_controlAttrs) {
					units.put(controlViewName+"."+attrName,resultUnit);	
				}
				// Keyed by PID, so two entries for the same row keep only the later unit map.
				rowAttrUnit.put(rowPID,units);
			}
		}

		return rowAttrUnit;
	}


	/**
	 * Matches the string against NotSet, Excluded and Included, ignoring case, so "included" gives
	 * Included. Any other text yields null, which callers read as "leave the bound unchanged". A
	 * null argument makes compareToIgnoreCase throw NullPointerException.
	 */
	private IVPLMTargetValues.BoundProperty getBoundPropertyFromString(String _boundPropertyString)
	{
		IVPLMTargetValues.BoundProperty boundprop = null;


		if (IVPLMTargetValues.BoundProperty.NotSet.toString().compareToIgnoreCase(_boundPropertyString) == 0)
		{
			boundprop = IVPLMTargetValues.BoundProperty.NotSet;
		}
		else if (IVPLMTargetValues.BoundProperty.Excluded.toString().compareToIgnoreCase(_boundPropertyString) == 0)
		{
			boundprop = IVPLMTargetValues.BoundProperty.Excluded;
		}
		else if (IVPLMTargetValues.BoundProperty.Included.toString().compareToIgnoreCase(_boundPropertyString) == 0)
		{
			boundprop = IVPLMTargetValues.BoundProperty.Included;
		}

		return boundprop;
	}
	
	
	/**
	 * Reloads the parent's full ordered row list and returns the position of the given row PID in
	 * that list, or -1 from indexOf when the PID is absent. Single-row responses need this because
	 * getDataCollectRowAttributes numbers rows only within the list it is given, which would give
	 * 0.
	 */
	private int getDataCollectRowTreeOrder( WebServiceContext webservice_context, DCType dCType,
			String iDataCollectPlanPID, String iDataCollectRowPID) throws Exception
		{

			int rowIndex=-1;
			 Context context = webservice_context.getContext();
			 
			 INavBusObject dataCollectPlan = NavBusUtil.getNavBusObjectFromPID(webservice_context, iDataCollectPlanPID);
			 List<INavBusObject> rows=new ArrayList<INavBusObject>();
			 
			 if(dCType==DCType.DataCollectPlan) {
				 rows = _dcpItf.getDataCollectPlanRows(context,dataCollectPlan);
			 }else {
				 rows=_dcpchecklistItf.getDataCollectPlanRows(context,dataCollectPlan);
			 }
			 
			 rowIndex=NavBusUtil.getPIDsFromListOfNavBus(rows).indexOf(iDataCollectRowPID);
			 
			 return rowIndex;
			 
			 
		 }
	
	
	/**
	 * Follows the how-to connection of the given object to the first PID of its first pointed
	 * occurrence, then reads that object's attributes into the requirement info map. It returns
	 * null when the attribute result has no attributesValue entry, and also when any step throws,
	 * for example on an empty list; the failure is only logged, so the caller simply omits the
	 * requirement key.
	 */
	private Map<String, Object> getLinkedRequirementsInfo(WebServiceContext context,INavBusObject row){
		
		Map<String,Object> returnData = null;
		
		LogContext loggerinfo = context.getLogContext();
		Context context1 = context.getContext();

		try
		{
			List<INavBusObject> rowBusObjects = Arrays.asList( row );
			
			List<?> howToCnx_infos = IVPLMDataCollectPlanCnxProvider.getSpecifyHowToCnx().getObjectsPointedByConnection(context1, rowBusObjects);
			List<?> pointedOccurrences = NavBusUtil.getPointedOccurrences((LinkRelationInformation) howToCnx_infos.get(0));
			// Takes element 0 of the first pointed occurrence list as the requirement PID; deeper
			// elements are ignored.
			String reqPID = (String) ((List<?>) pointedOccurrences.get(0)).get(0);
			INavBusObject navBusObjectFromPID = NavBusUtil.getNavBusObjectFromPID(context, reqPID);
			

			Map<String, Object> ReqInfo = AttributesUtilLWC.getAttributesByINavBus(context, navBusObjectFromPID, null);
			if(ReqInfo.containsKey("attributesValue")){
				@SuppressWarnings("unchecked")
				Map<String, String> reqAttributes = ( Map<String, String> ) ReqInfo.get( "attributesValue" );

				returnData = new HashMap<String, Object>();
				// linkPID holds the PID of the object passed in, which the caller takes from the
				// linked-requirement list, not the requirement's own PID.
				returnData.put(_attrRequirmentLinkPID, NavBusUtil.getPIDFromNavBus(row));
				returnData.put(_attrRequirementName,reqAttributes.get(_attrRequirementTitle));
				returnData.put(_attrRequirementRevision,reqAttributes.get("revision"));
				returnData.put(_attrRequirementPID,reqAttributes.get("PID"));
			}
		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo);
		}
		
		return returnData;
	}


	/**
	 * When the row reports no value set, it blanks the target V_Value entry for that magnitude, so
	 * the client receives "" instead of what the bulk read produced. Example: magnitude M and
	 * hasValue false turn DELExtTargetValuesM.V_Value into "". Maps without that key are left
	 * unchanged.
	 */
	private void overrideValueIfNotSet(Map<String, Object> attrMAP, String mangitude, Boolean hasValue) {
		String valueAttr = _targetValuesInterfacePrefix + mangitude + "." + _attrValue;
		if (attrMAP.containsKey(valueAttr)) {
			if (!hasValue) {
				attrMAP.put(valueAttr, "");
			}
		}
	}

	/**
	 * Reads every attribute in bulk, then adds plan-only data by index. All lists returned by the
	 * interfaces must be parallel to rows. Errors are logged and rethrown, so no partial list is
	 * returned.
	 */
	private List<Map<String,Object>> getDataCollectRowAttributes( WebServiceContext context, DCType type, List<INavBusObject> rows ) 
	{		
		LogContext loggerinfo = context.getLogContext();
		Context context1 = context.getContext();
		List<Map<String,Object>> returnData = new ArrayList<Map<String,Object>>();
		// These lists start empty so that checklist rows, which fill only text and requirements,
		// pass the size guards further down and skip the plan-only steps.
		List<DataCollectMode> rowMode = new ArrayList<DataCollectMode>();
		List<String> rowText = new ArrayList<String>();
		List<String> rowMagnitudeORType = new ArrayList<String>();
		List<String> rowUnit = new ArrayList<String>();
		List<String> rowTSFormat = new ArrayList<String>();
		List<INavBusObject> ReqList = new ArrayList<INavBusObject>();
		List<Boolean> hasTargetValues = new ArrayList<Boolean>();
		List<Boolean> hasValues = new ArrayList<Boolean>();
		List<IVPLMTargetValues.BoundProperty> vTargetRequiredMin = new ArrayList<IVPLMTargetValues.BoundProperty>();
		List<IVPLMTargetValues.BoundProperty> vTargetRequiredMax = new ArrayList<IVPLMTargetValues.BoundProperty>();
		List<Boolean> tempHasControlLimitsData = new ArrayList<Boolean>();
		List<IVPLMTargetValues.BoundProperty> isVMinControlLimitStatus = new ArrayList<IVPLMTargetValues.BoundProperty>();
		List<IVPLMTargetValues.BoundProperty> isVMaxControlLimitStatus = new ArrayList<IVPLMTargetValues.BoundProperty>();

		// Only plan rows set a unit-conversion map on these options; checklist rows are read with
		// the default options.
		InstanceNavUtilLWC.AttributeExpandOptions options = new InstanceNavUtilLWC.AttributeExpandOptions();

		try
		{
			// A null row list returns an empty result without touching any interface.
			if(rows!=null) {
				if(type==DCType.DataCollectPlan) {
					rowMode=_dcpItf.getDCPlanRowMode(context1, rows);
					rowText=_dcpItf.getDCPlanRowText(context1, rows);
					List<String> rowTypeOrMagnitude=_dcpItf.getDCPlanRowTypeOrMagnitude(context1, rows);
					// Normalises any-case "timestamp" to a leading capital only, for example
					// "TIMESTAMP" becomes "timestamp" and then "Timestamp"; every other type or
					// magnitude is kept as given.
					for(String type1:rowTypeOrMagnitude) {
						if(type1.equalsIgnoreCase("Timestamp")){
							String type2=type1.toLowerCase();
							rowMagnitudeORType.add(Character.toUpperCase(type2.charAt(0))+type2.substring(1));
						}
						else
							rowMagnitudeORType.add(type1);
					}
					rowUnit=_dcpItf.getDCPlanRowUnit(context1, rows);
					rowTSFormat=_dcpItf.getDCPlanRowTSFormat(context1, rows);	
					ReqList = _dcpItf.getLinkedRequirements(context1, rows);

					hasTargetValues=_targetValuesItf.hasTargetValues(context1,rows);			
					vTargetRequiredMin=_targetValuesItf.getMinBoundProperty(context1,rows);
					vTargetRequiredMax=_targetValuesItf.getMaxBoundProperty(context1,rows);
					tempHasControlLimitsData=_targetValuesItf.hasControlLimits(context1, rows);
					isVMinControlLimitStatus=_targetValuesItf.getMinControlLimitStatus(context1, rows);
					isVMaxControlLimitStatus=_targetValuesItf.getMaxControlLimitStatus(context1, rows);
					hasValues=_targetValuesItf.isValueSet(context1, rows);



					// Uses the raw type-or-magnitude list, not the normalised one, to form the
					// interface names in the unit map.
					options.navBusAttrUnitForConversion=getDataCollectRowsAttributesUnits(context1,rows,rowTypeOrMagnitude,rowUnit);
				}else if(type==DCType.DataCollectCheckList) {
					rowText=_dcpchecklistItf.getDCPlanRowText(context1, rows);	
					ReqList = _dcpchecklistItf.getLinkedRequirements(context1, rows);
				}

				// One bulk read for all rows. Its results must be in the same order as rows,
				// because the loop below reads every list by the same index.
				List<Map<String,Object>> rowAttrs = AttributesUtilLWC.getAttributesByINavBus_bulk(context, new ArrayList<INavBusObject>(rows), null,options);	


				// The knowledge dictionary decides per row whether the type-or-magnitude names a
				// magnitude (a Real row) or is itself the row type.
				IKweDictionary kwd=KweInterfacesServices.getKweDictionary();
				for(int i=0; i<rows.size();i++) {
					INavBusObject row=rows.get(i);
					Map<String,Object> rowAttrMap = rowAttrs.get(i); 
					// A row whose result lacks attributesValue is skipped entirely, so the
					// returned list can be shorter than rows, while V_TreeOrder still uses the
					// original index.
					if(rowAttrMap.containsKey("attributesValue")){
						@SuppressWarnings("unchecked")
						Map<String, Object> attrmap = ( Map<String, Object> ) rowAttrMap.get( "attributesValue" );
						if(type==DCType.DataCollectPlan) {
							String rowMagnitude=rowMagnitudeORType.get(i);

							Boolean hasValue = hasValues.get(i);
							// No magnitude found: the string itself, such as Integer, Text,
							// Boolean or Timestamp, becomes V_DCType. A magnitude found: the row
							// is reported as Real, with V_DCMagnitude and V_DCUnit added.
							if(kwd.findMagnitude(context1, rowMagnitude)==null) {
								attrmap.put(_attrType, rowMagnitude);
							}
							else {
								attrmap.put(_attrType,DCRowType.Real.toString());
								attrmap.put(_attrMagnitude,rowMagnitude);
								attrmap.put(_attrUnit,rowUnit.get(i));
							}
							attrmap.put(_attrTimeStampFormat,rowTSFormat.get(i));
							// The inclusion flags are added only when the row has target values;
							// otherwise those keys are absent from the map.
							if(hasTargetValues.get(i)){
								attrmap.put(_attrMinInclude, vTargetRequiredMin.get(i).toString());
								attrmap.put(_attrMaxInclude, vTargetRequiredMax.get(i).toString());
							}
							// The control limit status flags likewise appear only when the row has
							// control limits.
							if( tempHasControlLimitsData.get(i)) {
								attrmap.put(_attrControlMinInclude, isVMinControlLimitStatus.get(i).toString());
								attrmap.put(_attrControlMaxInclude, isVMaxControlLimitStatus.get(i).toString());
							}
							// Uses the normalised string, so the key DELExtTargetValues +
							// magnitude must match the name produced by the bulk read.
							overrideValueIfNotSet(attrmap,rowMagnitude,hasValue);
						}
						else if(type==DCType.DataCollectCheckList) {
							// Checklist rows are always reported with type Boolean, whatever is
							// stored.
							attrmap.put(_attrType, DCRowType.Boolean.toString());
						}

						// The linked-requirement list may be null or shorter than rows, and a null
						// entry means no linked requirement, so each case is guarded before the
						// lookup.
						if (null != ReqList && i < ReqList.size()) {
							if(ReqList.get(i) != null) {
								Map<String,Object> reqInfo = getLinkedRequirementsInfo( context,ReqList.get(i) );
								if(null != reqInfo)
									attrmap.put(_attrRequirmentLink, reqInfo);
							}
						}


						if(null != rowMode && i < rowMode.size()) {
							if(rowMode.get(i) != null) {						
								DataCollectMode mode = rowMode.get(i);
								// The formula is fetched one row at a time, and only for rows in
								// Computed mode; a null formula leaves V_DCFormula absent.
								if(DataCollectMode.Computed == mode) {
									List<String> rowFormula = _targetValuesItf.getValueFormula(context1, Arrays.asList(row));
									if(rowFormula.get(0) != null) {
										attrmap.put(_attrFormula, rowFormula.get(0));
									}
								}
							}
						}
						attrmap.put(_attrRichText, rowText.get(i));
						// The index is relative to the rows passed in. It equals the real tree
						// order only when the parent's full row list is passed, so single-row
						// callers overwrite it afterwards.
						attrmap.put(_attrTreeOrder, i);
						returnData.add(attrmap);

					}			
				}

			}
		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo);
			// Wrapped in an unchecked exception, which lets this method be called without a throws
			// clause; public callers catch it and report a 500.
			throw new RuntimeException(e);
		}
		return returnData;

	}

	/**
	 * Consumes each inclusion key from the map and writes it as a bound property on the one row,
	 * in the order target min, control min, control max, target max. A key is removed even when
	 * its text is not a known bound name; in that case nothing is written for it.
	 */
	private void setMinMaxBoundPropertyValues( matrix.db.Context context, INavBusObject row, Map<String, Object> attr_map) throws Exception
	{

		if(attr_map.containsKey(_attrMinInclude)) {
			IVPLMTargetValues.BoundProperty boundprop_min = this.getBoundPropertyFromString((String) attr_map.remove(_attrMinInclude));
			if(null != boundprop_min)
				_targetValuesItf.setMinBoundProperty(context, Arrays.asList(row),Arrays.asList(boundprop_min));
		}
		if(attr_map.containsKey(_attrControlMinInclude)) {
			IVPLMTargetValues.BoundProperty boundprop_min_control = this.getBoundPropertyFromString((String) attr_map.remove(_attrControlMinInclude));
			if(null != boundprop_min_control)
				_targetValuesItf.setMinControlLimitStatus(context, Arrays.asList(row),Arrays.asList(boundprop_min_control));
		}
		if(attr_map.containsKey(_attrControlMaxInclude)) {
			IVPLMTargetValues.BoundProperty boundprop_max_control = this.getBoundPropertyFromString((String) attr_map.remove(_attrControlMaxInclude));
			if(null != boundprop_max_control)
				_targetValuesItf.setMaxControlLimitStatus(context, Arrays.asList(row),Arrays.asList(boundprop_max_control));
		}
		if(attr_map.containsKey(_attrMaxInclude)) {
			IVPLMTargetValues.BoundProperty boundprop_max = this.getBoundPropertyFromString((String) attr_map.remove(_attrMaxInclude));
			if(null != boundprop_max)
				_targetValuesItf.setMaxBoundProperty(context, Arrays.asList(row), Arrays.asList(boundprop_max));
		}
	}

	/**
	 * Accepts the rich text either as a String or as a list of strings joined with no separator,
	 * for example ["ab","cd"] becomes "abcd". rowType is compared with the DataCollectPlan name,
	 * and any other value routes the write to the checklist interface.
	 */
	private void setRichTextValue(matrix.db.Context context, String rowType, INavBusObject row, Map<String, Object> rowMap)
			throws Exception {
		if(rowMap.containsKey(_attrRichText)) {
			Object richTextValue = rowMap.remove(_attrRichText);

			String value;
			if(richTextValue instanceof java.util.List)
				value = String.join("", (java.util.List<String>) richTextValue);	    
			else
				value = (String) richTextValue;
			if(rowType.equals(DCType.DataCollectPlan.toString())) {
				_dcpItf.setDCPlanRowText(context, Arrays.asList(row), Arrays.asList(value));
			}
			else
				_dcpchecklistItf.setDCPlanRowText(context, Arrays.asList(row), Arrays.asList(value));
		}
	}


	/**
	 * Returns {"rows": list of row maps} in the parent's row order. Any parent type not recognised
	 * as a plan is handled as a checklist. Unlike the other public methods, this one lets
	 * exceptions propagate instead of converting them, and it does not commit.
	 */
	public Map<String,Object> getDataCollectRows( WebServiceContext context, String iDataCollectPID ) throws Exception
	{
		LogContext loggerinfo = context.getLogContext();
		Context context1 = context.getContext();
		Map<String,Object> returnPIDs = new HashMap<String,Object>();
		List<Map<String,Object>> returnData = null;

		loggerinfo.println("fetching Data Collect plan rows started : RefId"+iDataCollectPID );
		List<INavBusObject> rows = new ArrayList<INavBusObject>();
		INavBusObject navBus = NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID );
		String navBusType=NavBusUtil.getTypeFromNavBus(navBus);

		loggerinfo.println( "reference Type : "+navBusType);
		if(TypesUtil.isDataCollectPlan(navBusType)) {
			rows =_dcpItf.getDataCollectPlanRows(context1, navBus);
			returnData =  this.getDataCollectRowAttributes(context,DCType.DataCollectPlan, rows);
		}else {
			rows =_dcpchecklistItf.getDataCollectPlanRows(context1, navBus);
			returnData =  this.getDataCollectRowAttributes(context,DCType.DataCollectCheckList, rows);
		}
		
		returnPIDs.put("rows", returnData);					
		loggerinfo.println("fetching Data Collect plan rows completed : RefId"+iDataCollectPID );
		return returnPIDs;

	}




	/**
	 * Reads a single row through the bulk reader, then replaces its V_TreeOrder with the row's
	 * position in the full parent list and adds the attached custo extensions. Any failure is
	 * logged and reported as a 500.
	 */
	public Map<String,Object> getDataCollectRow(WebServiceContext context,String iDataCollectPID,String iDataCollectRowPID)
	{
		LogContext loggerinfo = context.getLogContext();
		Map<String,Object> returnData = new HashMap<String,Object>();

		try
		{
			loggerinfo.println("Fetch Data Collect Row Started - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID);
			
			INavBusObject dataCollect=NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID);
			boolean isDataCollectPlan=TypesUtil.isDataCollectPlan(NavBusUtil.getTypeFromNavBus(dataCollect));
			
			INavBusObject rowObj = NavBusUtil.getNavBusObjectFromPID(context,iDataCollectRowPID);

			List<INavBusObject> rows =Arrays.asList(rowObj);
						

			// The row list holds one element, so get(0) is that row's map, provided its attribute
			// result contained attributesValue.
			returnData = getDataCollectRowAttributes(context,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,rows).get(0);
			AuthenticateUtilLWC.commitContext( context );
			
			// Called after the commit; it reloads the whole parent row list to find the real
			// index.
			returnData.put(_attrTreeOrder,getDataCollectRowTreeOrder(context,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,iDataCollectPID,iDataCollectRowPID));
			
			returnData.put(_attacedCustoExtnAttrName,DicoUtil.getAttachedCustoExtn(context,rowObj));
		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo );
			ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while fetching Data Collect Row");
		}

		loggerinfo.println("Fetch Data Collect Row Completed - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID);
		return returnData;

	}
	
	/**
	 * Writes the values that are not plain dictionary attributes, removing each key it handles
	 * from rowMap. Rich text is handled for both parent kinds. For plans, the branch is chosen by
	 * the type-or-magnitude stored on the row, not by the request: a magnitude takes unit, bounds
	 * and unit-converted doubles; Integer takes bounds, parsed integers and possible values; Text
	 * and Boolean take possible-value lists; Timestamp takes a format. Checklist rows take only
	 * Boolean possible values.
	 */
	private void setDataCollectRowNonGenericProperties(matrix.db.Context context,DCType type,INavBusObject row,Map<String,Object> rowMap ) throws Exception
	{
		IKweDictionary kwd=KweInterfacesServices.getKweDictionary();

		setRichTextValue(context, type.toString(), row, rowMap);
		
		if(type==DCType.DataCollectPlan ) {
			// Read back from the stored row, so the row's type cannot be changed through this
			// path.
			String MagnitudeORType=_dcpItf.getDCPlanRowTypeOrMagnitude(context, Arrays.asList(row)).get(0);
			if(null!=kwd.findMagnitude(context, MagnitudeORType))
			{
				// The requested unit name is resolved through the dictionary, and the row's unit
				// is changed only when it is found; the key is removed either way.
				if(rowMap.containsKey(_attrUnit) ) {
					IKweUnit tempKwUnit = kwd.findUnit(context, (String) rowMap.remove(_attrUnit));
					if(null != tempKwUnit)
					{
						String newUnitName = tempKwUnit.getName();
						_dcpItf.setDCPlanRowUnit(context, Arrays.asList(row),Arrays.asList(newUnitName));
					}
				}
				// Read after the possible unit change, so the numeric values below are converted
				// from the newly set unit.
				IKweUnit RowUnit=kwd.findUnit(context, _dcpItf.getDCPlanRowUnit(context, Arrays.asList(row)).get(0));
				
				// Bound flags are written before the values.
				this.setMinMaxBoundPropertyValues(context, row, rowMap);
				
				if (rowMap.containsKey(_attrMinValue)) {
					Double targetMin = DataCollectPlanUtil.this.convertAttributeValueToMKS(RowUnit,(String) rowMap.remove(_attrMinValue));
					_targetValuesItf.setMinAsDouble(context, Arrays.asList(row), Arrays.asList(targetMin));
				}	
				if (rowMap.containsKey(_attrControlMinValue)) {
					Double minControlLimitDouble = DataCollectPlanUtil.this.convertAttributeValueToMKS(RowUnit,(String) rowMap.remove(_attrControlMinValue));
					_targetValuesItf.setMinControlLimitAsDouble(context, Arrays.asList(row), Arrays.asList(minControlLimitDouble));
				}		
				if (rowMap.containsKey(_attrValue)) {
					// An empty string unsets the target value instead of being parsed; any other
					// text must parse as a double.
					String value =(String) rowMap.remove(_attrValue);
					if(value.isEmpty()) {
						_targetValuesItf.unsetValue(context, Arrays.asList(row));
					}
					else {
						Double valueAsDouble = DataCollectPlanUtil.this.convertAttributeValueToMKS(RowUnit,value);
						_targetValuesItf.setValueAsDouble(context, Arrays.asList(row), Arrays.asList(valueAsDouble));
					}
				}
				if (rowMap.containsKey(_attrControlMaxValue)) {
					Double maxControlLimitDouble = DataCollectPlanUtil.this.convertAttributeValueToMKS(RowUnit,(String) rowMap.remove(_attrControlMaxValue));
					_targetValuesItf.setMaxControlLimitAsDouble(context, Arrays.asList(row), Arrays.asList(maxControlLimitDouble));
				}
				if (rowMap.containsKey(_attrMaxValue)) {
					Double maxValue = DataCollectPlanUtil.this.convertAttributeValueToMKS(RowUnit,(String) rowMap.remove(_attrMaxValue));
					_targetValuesItf.setMaxAsDouble(context, Arrays.asList(row), Arrays.asList(maxValue));
				}
			} 
			else if(MagnitudeORType.compareToIgnoreCase(DCRowType.Integer.toString())==0){
				
				this.setMinMaxBoundPropertyValues(context, row, rowMap);

				if (rowMap.containsKey(_attrMinValue)) {
					String targetMin = (String) rowMap.remove(_attrMinValue);
					_targetValuesItf.setMinAsInteger(context, Arrays.asList(row),Arrays.asList(Integer.parseInt(targetMin)));
				}	
				if (rowMap.containsKey(_attrControlMinValue)) {
					String minControlLimit = (String) rowMap.remove(_attrControlMinValue);
					_targetValuesItf.setMinControlLimitAsInteger(context, Arrays.asList(row), Arrays.asList(Integer.parseInt(minControlLimit)));
				}				
				if (rowMap.containsKey(_attrPossibleValues)) {
					@SuppressWarnings("unchecked")
					List<Integer> possibleValues =((List< String>) rowMap.remove(_attrPossibleValues)).stream()
		                    .map(s -> Integer.parseInt(s))
		                    .collect(Collectors.toList());
					_targetValuesItf.setValuesAsInteger(context, Arrays.asList(row), Arrays.asList(possibleValues));
				}	
				if (rowMap.containsKey(_attrControlMaxValue)) {
					String maxControlLimit = (String) rowMap.remove(_attrControlMaxValue);
					_targetValuesItf.setMaxControlLimitAsInteger(context, Arrays.asList(row), Arrays.asList(Integer.parseInt(maxControlLimit)));
				}
				if (rowMap.containsKey(_attrMaxValue)) {
					String maxValue = (String) rowMap.remove(_attrMaxValue);
					_targetValuesItf.setMaxAsInteger(context, Arrays.asList(row), Arrays.asList(Integer.parseInt(maxValue)));
				}
				
			}else if(MagnitudeORType.compareToIgnoreCase(DCRowType.Text.toString())==0){

				if (rowMap.containsKey(_attrPossibleValues)) {
					@SuppressWarnings("unchecked")
					List<String> possibleValues =(List< String>) rowMap.remove(_attrPossibleValues);
					_targetValuesItf.setValuesAsString(context, Arrays.asList(row), Arrays.asList(possibleValues));
				}	
			}else if(MagnitudeORType.compareToIgnoreCase(DCRowType.Boolean.toString())==0){
				
				if (rowMap.containsKey(_attrPossibleValues)) {
					@SuppressWarnings("unchecked")
					List<Boolean> possibleValues =(List< Boolean>) rowMap.remove(_attrPossibleValues);
					_targetValuesItf.setValuesAsBoolean(context, Arrays.asList(row), Arrays.asList(possibleValues));
				}	
			}else if(MagnitudeORType.compareToIgnoreCase(DCRowType.TimeStamp.toString())==0){
				if (rowMap.containsKey(_attrTimeStampFormat)) {
					String tsFormat =(String) rowMap.remove(_attrTimeStampFormat);
					_dcpItf.setDCPlanRowTSFormat(context, Arrays.asList(row), Arrays.asList(tsFormat));
				}	
			}
		} else {
			// Checklist rows accept only a Boolean possible-values list.
			if (rowMap.containsKey(_attrPossibleValues)) {
				@SuppressWarnings("unchecked")
				List<Boolean> possibleValues =(List< Boolean>) rowMap.remove(_attrPossibleValues);
				_targetValuesItf.setValuesAsBoolean(context, Arrays.asList(row), Arrays.asList(possibleValues));
			}
		}
	}

	/**
	 * Splits the request into generic attributes and everything else. V_DCLabel and
	 * V_DCNbSameMeasurement, deployment and custo extension attributes and the remove-extension
	 * key are moved, and removed from myMap, into one entity update. The remaining keys go to
	 * setDataCollectRowNonGenericProperties. After the commit, the row is re-read and its real
	 * tree order is added.
	 */
	public Map<String,Object> updateDataCollectRow(WebServiceContext context,String iDataCollectPID,String iDataCollectRowPID, Map<String,Object> myMap)
	{		
		LogContext loggerinfo = context.getLogContext();
		matrix.db.Context context1 = context.getContext();
		IKweDictionary kwd=KweInterfacesServices.getKweDictionary();
		Map<String,Object> returnData = new HashMap<String,Object>();

		try
		{
			loggerinfo.println("Fetch Data Collect Row Started - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID);

			INavBusObject dataCollect=NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID);
			boolean isDataCollectPlan=TypesUtil.isDataCollectPlan(NavBusUtil.getTypeFromNavBus(dataCollect));
			
			INavBusObject row = NavBusUtil.getNavBusObjectFromPID(context, iDataCollectRowPID);

			Map<String,Object> rowMap_Generic_Attributes=new HashMap<String,Object>();

			List<String> rowAttributes = Arrays.asList(_attrLabel,_attrNbSameMeasurement);
			for( String attr: rowAttributes)
			{
				if(myMap.containsKey(attr))
				{
					String attr_value = (String) myMap.remove( attr );
					// Bare names are qualified with the row dictionary type, for example V_DCLabel
					// becomes PLMSpecifyHowToCollectDataCnx.V_DCLabel. Deployment and custo
					// extension names are used as given.
					rowMap_Generic_Attributes.put(_dataColectRowDicoType+"."+attr, attr_value);
				}
			}
			
			for(String attrName:DicoUtil.getDeploymentExtnAttrs(context, _dataColectRowDicoType)) {
				if(myMap.containsKey(attrName)) {
					Object attrValue = myMap.remove( attrName );
					rowMap_Generic_Attributes.put(attrName, attrValue);
				}
			}
			
			List<String> custoExtnAttrs=DicoUtil.getCustoExtnAttrs(context, _dataColectRowDicoType);
			// Adds the remove-extension key to the list returned by DicoUtil, so it travels with
			// the custo extension attributes.
			custoExtnAttrs.add(_removeCustoExtnsAttrName);
			for(String attrName:custoExtnAttrs) {
				if(myMap.containsKey(attrName)) {
					Object attrValue = myMap.remove( attrName );
					rowMap_Generic_Attributes.put(attrName, attrValue);
				}
			}

			// The entity update is skipped when no generic attribute was sent; a false result from
			// updateEntity is reported as a 500.
			if(!rowMap_Generic_Attributes.isEmpty()) {
				if(!EntityAuthUtilLWC.updateEntity(context, iDataCollectRowPID, rowMap_Generic_Attributes)) {
					ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while update Data Collect Row Generic Attributes");
				}
			}
			
			// myMap now holds only the keys not moved above.
			setDataCollectRowNonGenericProperties(context1,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,row,myMap);
			
			AuthenticateUtilLWC.commitContext( context );
						
			returnData = getDataCollectRowAttributes(context,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,Arrays.asList(row)).get(0);
			
			returnData.put(_attrTreeOrder,getDataCollectRowTreeOrder(context,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,iDataCollectPID,iDataCollectRowPID));

		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo );
			ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while editing Data Collect Row");
		}

		loggerinfo.println("Fetch Data Collect Row Completed - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID);
		return returnData;
	}

	/**
	 * Deletes the row through the plan or checklist interface, commits, and returns
	 * {"deletedObjects": [row PID]}. Any failure is logged and reported as a 500.
	 */
	public Map<String,Object> deleteDataCollectRow(WebServiceContext context,String iDataCollectPID,String iDataCollectRowPID)
	{		
		LogContext loggerinfo = context.getLogContext();
		matrix.db.Context context1 = context.getContext();
		Map<String,Object> returnData = new HashMap<String,Object>();

		try
		{
			loggerinfo.println("Delete Data Collect Row Started - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID);

			INavBusObject dataCollect=NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID);
			boolean isDataCollectPlan=TypesUtil.isDataCollectPlan(NavBusUtil.getTypeFromNavBus(dataCollect));
			
			INavBusObject row = NavBusUtil.getNavBusObjectFromPID(context, iDataCollectRowPID);

			if(isDataCollectPlan)
				_dcpItf.deleteDataCollectPlanRow(context1, row);
			else
				_dcpchecklistItf.deleteDataCollectPlanRow(context1, row);
			List<String> deletedPID = Arrays.asList(iDataCollectRowPID);
			returnData.put("deletedObjects", deletedPID);
			
			AuthenticateUtilLWC.commitContext( context );

		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo );
			ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while deleting Data Collect Row");
		}

		loggerinfo.println("Delete Data Collect Row Completed - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID);
		return returnData;
	}

	/**
	 * Moves the row to the given index, reloads the whole row list, commits, and returns the PID
	 * and new V_TreeOrder of every row, because a move shifts the positions of the other rows too.
	 * A non-numeric index fails in parseInt and is reported as a 500.
	 */
	public Map<String,Object> moveDataCollectRow(WebServiceContext context,String iDataCollectPID, String iDataCollectRowPID,String iNewIndex)
	{		
		LogContext loggerinfo = context.getLogContext();
		matrix.db.Context context1 = context.getContext();
		Map<String,Object> returnData = new HashMap<String,Object>();
		try
		{
			loggerinfo.println("Moving Data Collect Row Started - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID+ " iNewIndex : "+iNewIndex);
			
			INavBusObject dataCollect=NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID);
			boolean isDataCollectPlan=TypesUtil.isDataCollectPlan(NavBusUtil.getTypeFromNavBus(dataCollect));
			
			
			INavBusObject row = NavBusUtil.getNavBusObjectFromPID(context, iDataCollectRowPID);


			int newIndex = Integer.parseInt(iNewIndex);
			List<INavBusObject> rowList;
			if(isDataCollectPlan) {
				_dcpItf.moveDataCollectPlanRowAt(context1, dataCollect, row, newIndex);
				rowList=_dcpItf.getDataCollectPlanRows(context1, dataCollect);

			}
			else {
				_dcpchecklistItf.moveDataCollectPlanRowAt(context1, dataCollect, row, newIndex);
				rowList =_dcpchecklistItf.getDataCollectPlanRows(context1, dataCollect);
			}
			
			AuthenticateUtilLWC.commitContext( context );

			// Example: rows [a, b, c] after moving c to 0 give [{PID c, V_TreeOrder 0}, {PID a,
			// 1}, {PID b, 2}].
			List<String> rowPIDs =NavBusUtil.getPIDsFromListOfNavBus(rowList);
			
			List<Map<String,Object>> rowList1 =new ArrayList<Map<String,Object>>();
			for(int i=0;i<rowPIDs.size();i++) {
				String rowPID=rowPIDs.get(i);
		        Map<String, Object> rowsPIDS = new HashMap<String, Object>();
		        rowsPIDS.put("V_TreeOrder", i); 
		        rowsPIDS.put("PID", rowPID);
		        rowList1.add(rowsPIDS);
			}
			
			returnData.put("rows", rowList1);
		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo );
			ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while moving Data Collect Row");
		}

		loggerinfo.println("Moving Data Collect Row Completed - iDataCollectPID : "+iDataCollectPID+ " iDataCollectRowPID : "+iDataCollectRowPID+ " iNewIndex : "+iNewIndex);
		return returnData;
	}


	/**
	 * Builds a dictionary attribute table from every request key that names an attribute of the
	 * row type, picks the extensions and the magnitude, creates one row, applies the non-generic
	 * properties, commits, and returns the re-read row with its real tree order. Keys that are not
	 * dictionary attributes are ignored when building the table.
	 */
	public Map<String,Object> createDataCollectRow(WebServiceContext context,String iDataCollectPID, Map<String,Object> myMap) {

		LogContext loggerinfo = context.getLogContext();
		matrix.db.Context context1 = context.getContext();
		IKweDictionary kwd=KweInterfacesServices.getKweDictionary();
		Map<String,Object> returnData = new HashMap<String,Object>();
		List<INavBusObject> rows = null;
		List<String> extns = new ArrayList<String>();

		INavBusObject row;
		String rowType=null;
		String mangitude=null;

		try {
			loggerinfo.println("Create Data Collect Row Started - iDataCollectPID : "+iDataCollectPID);

			INavBusObject dataCollect=NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID);
			boolean isDataCollectPlan=TypesUtil.isDataCollectPlan(NavBusUtil.getTypeFromNavBus(dataCollect));

			Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();

			for (Map.Entry<String, Object> entry: myMap.entrySet()) {

				String attrName=entry.getKey();

				IPLMDictionaryPublicAttributeItf	tempAttribute = AttributesUtilLWC.getAttributeItfFromTypeAndName(context, _dataColectRowDicoType,attrName);
				if(tempAttribute!=null) {
					Object attrvalueO = myMap.get(attrName);					
					
					// A list value becomes a String array through String.valueOf, for example [1,
					// true] becomes {"1","true"}; an empty list becomes an empty array.
					if(attrvalueO instanceof ArrayList) {
						ArrayList<Object> array = (ArrayList<Object>) attrvalueO;
						Object[] arr;
						if(array.size()>0) {
							arr = new String[array.size()];
							for (int i = 0; i < array.size(); i++) {
								arr[i] = String.valueOf(array.get(i));
							}
						}else {
							arr = new String[0];
						}
						attrvalueO=arr;
					}
					
					// Date attributes and attributes with a dimension are converted by the
					// EntityAuthUtilLWC helpers before creation.
					if(tempAttribute.getPrimitive(context1).equals("Date")) {
						attrvalueO=EntityAuthUtilLWC.getAttributeDateValue(context,tempAttribute,attrvalueO);
					}
					
					if(!tempAttribute.getDimension(context1).equals("")) {
						attrvalueO=EntityAuthUtilLWC.getAttributeMKSValue(context,tempAttribute,attrvalueO);
					}
					
					attributes.put(tempAttribute, attrvalueO);
				}


			}
			
			// A client-supplied extension list, when present, seeds the list of extensions to
			// attach.
			if(myMap.containsKey(_attacedCustoExtnAttrName)) {
				extns=(List<String>) myMap.get(_attacedCustoExtnAttrName);
				myMap.remove(_attacedCustoExtnAttrName);
			}

			if(isDataCollectPlan)
			{
				loggerinfo.println("Creating Row for Data Collect Plan");

				// V_DCMagnitude takes priority over V_DCType. An unknown magnitude becomes null
				// and leads to the "Invalid Magnitude" error. With V_DCType, the type string
				// serves both as row type and as the magnitude argument to creation.
				if(myMap.containsKey(_attrMagnitude) ) {
					mangitude=(String) myMap.get(_attrMagnitude);
					if(kwd.findMagnitude(context1, mangitude)==null) {
						mangitude=null;
					}else
						rowType=DCRowType.Real.toString();
				}else if(myMap.containsKey(_attrType) ) {
					mangitude =(String) myMap.get(_attrType);
					rowType=mangitude;

				} if(mangitude==null)
					ExceptionUtil.ThrowWebApplicationException(context, 500,"Invalid Magnitude");
				
				myMap.remove(_attrType);

				// Real rows get the target extension only when a target value key is present, and
				// the control extension only when the control max value or its inclusion flag is
				// present. Example: magnitude M with V_MinValue yields DELExtTargetValuesM alone.
				if(rowType.equals(DCRowType.Real.toString())) {
					if(myMap.containsKey(_attrMaxValue)||myMap.containsKey(_attrMinValue)||myMap.containsKey(_attrValue)) {
						extns.add(_targetValuesInterfacePrefix+mangitude);
					}
					if(myMap.containsKey(_attrControlMaxValue)||myMap.containsKey(_attrControlMaxInclude)) {
						extns.add(_controlValuesInterfacePrefix+mangitude);
					}
				} else if(rowType.equals(DCRowType.Integer.toString())) {
					extns.add(_targetValuesInterfacePrefix+rowType);
					extns.add(_controlValuesInterfacePrefix+rowType);
				} else if(rowType.equals(DCRowType.Text.toString()) || rowType.equals(DCRowType.Boolean.toString())) {
					extns.add(_targetValuesInterfacePrefix+DCRowType.Text.toString());
				}
				
				// Every argument is wrapped in a one-element list, so exactly one row is created
				// and rows.get(0) is that row.
				rows = _dcpItf.createDataCollectPlanRows(context1, dataCollect, Arrays.asList(extns),Arrays.asList(attributes),Arrays.asList(mangitude));

			} else {

				// Checklist rows always get the Text target values extension and are created
				// without a magnitude argument.
				extns.add(_targetValuesInterfacePrefix+DCRowType.Text.toString());
				rows = _dcpchecklistItf.createDataCollectPlanRows(context1, dataCollect, Arrays.asList(extns),Arrays.asList(attributes));

			}
			row=rows.get(0);

			// Called on the row just created, so bounds, units and possible values are applied
			// after the extensions exist.
			setDataCollectRowNonGenericProperties(context1,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,row,myMap);
			
			AuthenticateUtilLWC.commitContext( context );

			returnData = getDataCollectRowAttributes(context,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,rows).get(0);
			
			// The PID is taken from the re-read map to find the new row's position in the full
			// parent list.
			returnData.put(_attrTreeOrder,getDataCollectRowTreeOrder(context,isDataCollectPlan?DCType.DataCollectPlan:DCType.DataCollectCheckList,iDataCollectPID,(String)returnData.get( "PID" )));

		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo );
			ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while creating Data Collect Row");
		}

		return returnData;

	}
	
	// Creates one data collect plan row per product characteristic and assigns it
	// to the how-to link between the requirement and that characteristic.
	public Map<String,Object> generateDataCollectRows(WebServiceContext context,String iDataCollectPID, List<String> connectionPIDs, String iReqPID, List<Map<String,Object>> productCharac)
	{
		LogContext loggerinfo = context.getLogContext();
		matrix.db.Context context1 = context.getContext();
		IKweDictionary kwd=KweInterfacesServices.getKweDictionary();
		Map<String,Object> returnData = new HashMap<String,Object>();
		List<INavBusObject> rows = null;
		IPLMDictionaryPublicItf ppr_dico_itf = null;
		List<String> extns = new ArrayList<String>();
		List<Map<String,Object>> finalProductCharac = new ArrayList<Map<String,Object>>();

		List<INavBusObject> generatedRows = new ArrayList<INavBusObject>();
		// Ordered path of objects passed to AssignRequirement: each connection's from end and the
		// connection itself, then the to end of the last connection only. Two connections give
		// [from1, c1, from2, c2, to2]; an empty PID list gives an empty path.
		List<INavBus> cnts = new ArrayList<INavBus>();

		try
		{

			loggerinfo.println("Generate Data Collect Row Started - iDataCollectPID : "+iDataCollectPID);

			INavBusObject dataCollect=NavBusUtil.getNavBusObjectFromPID(context, iDataCollectPID);
			
			for(int i=0; i<connectionPIDs.size(); i++) {
				INavBusConnection conn=NavBusUtil.getNavBusConnectionFromPID(context, connectionPIDs.get(i));
				cnts.add(conn.getFrom());
				cnts.add(conn);
				if(i==connectionPIDs.size()-1) {
					cnts.add(conn.getTo());
				}
			}
			
			// Turns each client characteristic into a row map keyed by row attribute names.
			finalProductCharac = mapCharacAttributes(productCharac);

			ppr_dico_itf = new IPLMDictionaryPublicFactory().getDictionary();
			IPLMDictionaryPublicClassItf dataCollectPlanRowItf = ppr_dico_itf.getClass( context1, _dataColectRowDicoType);


			for(Map<String,Object> product :finalProductCharac){

				String measureCharacPID=(String) product.get("PID");
				String rowType = (String) product.get(_attrType);
				String mangitude = (String) product.get(_attrMagnitude);
				extns = new ArrayList<String>();

				// Text characteristics use Text as their magnitude argument. Real ones get the
				// target or control extension only when the matching values were mapped.
				if(rowType.equals(DCRowType.Text.toString())) {
					extns.add(_targetValuesInterfacePrefix+DCRowType.Text.toString());
					mangitude = rowType;
				}else if(rowType.equals(DCRowType.Real.toString())) {
					if(product.containsKey(_attrMaxValue)||product.containsKey(_attrMinValue)||product.containsKey(_attrValue)) {
						extns.add(_targetValuesInterfacePrefix+mangitude);
					}
					if(product.containsKey(_attrControlMaxValue)||product.containsKey(_attrControlMaxInclude)) {
						extns.add(_controlValuesInterfacePrefix+mangitude);
					}
				}
				

				Map<String, Object> extnAttrs = (Map<String, Object>) product.get("extensionAttributes");
				
				// Both lists are fetched for every characteristic and combined into one list of
				// the row's extension attribute names.
				List<String> listOfCustoExtnAttrs = DicoUtil.getCustoExtnAttrs(context,_dataColectRowDicoType);
				List<String> listOfDeploymentExtnAttrs = DicoUtil.getDeploymentExtnAttrs(context,_dataColectRowDicoType);
				List<String> allExtnAttrs = Stream.concat(listOfCustoExtnAttrs.stream(), listOfDeploymentExtnAttrs.stream()).collect(Collectors.toList());
				
				if(extnAttrs != null) {
					for (Map.Entry<String, Object> extnAttr : extnAttrs.entrySet()) {
						String extnName= extnAttr.getKey();
						
						List<Map<String, Object>> extnAttrObject= (List<Map<String, Object>>) extnAttr.getValue();
						
						// b limits each extension entry to adding at most one interface.
						// Interfaces that are deployed automatically are never added to the list.
						Boolean b =true;
						for(Map<String, Object> extnattrValue:extnAttrObject) {
							String dataCollectRowCustoExtnAttr=extnName+"."+extnattrValue.get("name");
							// Every "ER" in the qualified characteristic attribute name is
							// replaced by "IRPC" to form the row-side attribute name, and the
							// extension name is rewritten the same way.
							String dataCollectRowCustoExtnAttr1 =dataCollectRowCustoExtnAttr.replace("ER", "IRPC");
							
							if(allExtnAttrs.contains(dataCollectRowCustoExtnAttr1)) {
								// A value is copied only when both attributes have the same
								// primitive type, maximum length, multi-valuation and authorized
								// values.
								if(validateCharacAndDCRowCustoAttr(context,dataCollectRowCustoExtnAttr,dataCollectRowCustoExtnAttr1)) {
									product.put(dataCollectRowCustoExtnAttr1,extnattrValue.get("value"));
									String extension = extnName.replace("ER", "IRPC");
									IPLMDictionaryPublicInterfaceItf extnItf = ppr_dico_itf.getInterface( context1, extension);
									if(b && !extnItf.isAutomaticDeploymentInterface(context1)) {
										b=false;
										extns.add(extension);
									}
								}
									
								
								
							}
						}
						
					}
				}

				// Keys that are not row attributes are removed before the attribute table is
				// built.
				product.remove("V_DCType");
				product.remove("PID");
				product.remove("extensions");
				product.remove("extensionAttributes");

				Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();
				
				for (Map.Entry<String, Object> entry: product.entrySet()) {

					String attrName=entry.getKey();

					IPLMDictionaryPublicAttributeItf	tempAttribute = AttributesUtilLWC.getAttributeItfFromTypeAndName(context, _dataColectRowDicoType,attrName);
					if(tempAttribute!=null) {
						Object attrvalueO = product.get(attrName);					

						if(tempAttribute.getPrimitive(context1).equals("Date")) {
							attrvalueO=EntityAuthUtilLWC.getAttributeDateValue(context,tempAttribute,attrvalueO);
						}
						
						if(!tempAttribute.getDimension(context1).equals("")) {
							attrvalueO=EntityAuthUtilLWC.getAttributeMKSValue(context,tempAttribute,attrvalueO);
						}
						
						attributes.put(tempAttribute, attrvalueO);
					}


				}
				


				// One row is created per characteristic; every generated row is collected for the
				// response.
				rows = _dcpItf.createDataCollectPlanRows(context1, dataCollect, Arrays.asList(extns),Arrays.asList(attributes),Arrays.asList(mangitude));
				generatedRows.addAll(rows);

				// product still holds the mapped limits, flags and unit, which this call consumes.
				setDataCollectRowNonGenericProperties(context1,DCType.DataCollectPlan,rows.get(0),product);

				IProcessHowToCnxNavItf cnxItf = ProcessHowToCnxProvider.getProcessHowToCnxNavItf();
				IProcessHowToCnxAuthItf authItf = ProcessHowToCnxProvider.getProcessHowToCnxAuthItf();

				IPLMDictionaryPublicClassItf howToLinkInstanceItf = ppr_dico_itf.getClass(context1, "PLMReqSpecifyHowToCnx");

				INavBusObject req = NavBusUtil.getNavBusObjectFromPID(context,iReqPID);

				// Looks for an existing PLMReqSpecifyHowToCnx link from the requirement whose last
				// pointed object has the characteristic's PID, and reuses the first match.
				// Otherwise it creates a new link, and any status other than succeeded is reported
				// as a 500.
				List<List<INavBus>> connection = cnxItf.getLinksToRequirementFromProcessReferences(context1, Arrays.asList(req));
				INavBus cnt = null;
				boolean[] booVal =  new boolean[]{ false, false};
				for(INavBus navbus : connection.get(0)) {
					
					if(!NavBusUtil.getTypeFromNavBus(navbus).equals("PLMReqSpecifyHowToCnx"))
						continue;
					LinkRelationInformation  info = (LinkRelationInformation) cnxItf.getHowToLinkTargetsFromListOfLinks(context1, Arrays.asList((INavBusObject)navbus),booVal) .get(0);
					List<?> object = (List<?>) info.getPointedObjects().get(0);
					if (NavBusUtil.getPIDFromNavBus((INavBus) object.get(object.size()-1)).equals(measureCharacPID))
					{
						cnt = navbus;
						break;
					}
				}
				LinkOutputAndErrorInfo  linkInfo=null;
				if(cnt == null) {
					INavBusObject productCharacteristic = NavBusUtil.getNavBusObjectFromPID(context,measureCharacPID);
					linkInfo = ((List<LinkOutputAndErrorInfo >) authItf.createHowToLinks(context1, howToLinkInstanceItf, 
							Arrays.asList(req), Arrays.asList(Arrays.<INavBus>asList(productCharacteristic)))).get(0);
					linkInfo.getStatusValue();
					if(linkInfo.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded) {
						ExceptionUtil.ThrowWebApplicationException(context, 500,"The link cannot be created, status is "+linkInfo.getStatusValue());
					}
					cnt = linkInfo.getConnection();
				}

				// Assigns the link found or created, together with the connection path built
				// above, to the new row.
				_dcrItf.AssignRequirement(context1, Arrays.asList(Arrays.asList((INavBusObject) cnt)), rows, Arrays.asList(cnts) );
			}
			// The commit happens once, after every characteristic has been processed.
			AuthenticateUtilLWC.commitContext( context );

			// Tree orders in this response are positions within the generated rows, not within the
			// whole plan.
			returnData.put("dataCollectRows", getDataCollectRowAttributes(context,DCType.DataCollectPlan,generatedRows));

		}
		catch(Exception e)
		{
			ExceptionUtil.printException( e, loggerinfo );
			ExceptionUtil.ThrowWebApplicationException(context, 500,"Error while creating Data Collect Row");
		}

		return returnData;

	}
	
	 /**
	  * Maps client characteristic maps to row maps. Every output gets V_DCType, Real for a
	  * MeasurementCharacteristic and Text otherwise, and PID from physicalid. Only measurement
	  * characteristics map further keys, and unlisted keys are dropped. Empty-string limits are
	  * dropped. True inclusion flags become "Included" and false ones "Excluded". dimension and
	  * storageUnit read a name from a nested map and remove "DSDim_", so "DSDim_X" becomes "X".
	  */
	 private List<Map<String,Object>> mapCharacAttributes(List<Map<String,Object>> charac)
	 {
		 List<Map<String,Object>> mappedAttributes = new ArrayList<Map<String,Object>>();
		 Map<String,Object> mappedProductCharac = null;
		 String characType = null;
		 String measurementType = "MeasurementCharacteristic";
		 String characPID = null;
		 for( Map<String,Object> productCharac: charac)
		 {
			 characType = (String) productCharac.get("type");
			 characPID = (String) productCharac.get("physicalid");
			 mappedProductCharac = new HashMap<String,Object>();
			 mappedProductCharac.put(_attrType, characType.equals(measurementType)?DCRowType.Real.toString():DCRowType.Text.toString());
			 mappedProductCharac.put("PID", characPID);
			 for (Map.Entry<String, Object> entry: productCharac.entrySet()) 
			 {
				 String key = entry.getKey();
				 Object attributedValue = entry.getValue();
				 String finalKey = null;
				 
				 if(characType.equals(measurementType))
				 {
					 switch(key)
					 {
					 case "target":
						 finalKey = attributedValue.toString().equals("")?null:_attrValue;
						 break;
					 case "lowerRoutineReleaseLimit":
						 finalKey = attributedValue.toString().equals("")?null:_attrMinValue;
						 break;
					 case "isLowerRoutineReleaseLimitIncluded":
						 finalKey = _attrMinInclude;
						 attributedValue = (boolean) attributedValue?"Included":!(boolean) attributedValue?"Excluded":"NotSet";
						 break;
					 case "upperRoutineReleaseLimit":
						 finalKey = attributedValue.toString().equals("")?null:_attrMaxValue;
						 break;
					 case "isUpperRoutineReleaseLimitIncluded":
						 finalKey = _attrMaxInclude;
						 attributedValue = (boolean) attributedValue?"Included":!(boolean) attributedValue?"Excluded":"NotSet";
						 break;
					 case "isMinIncluded":
						 finalKey = _attrControlMinInclude;
						 attributedValue = (boolean) attributedValue?"Included":!(boolean) attributedValue?"Excluded":"NotSet";
						 break;
					 case "isMaxIncluded":
						 finalKey = _attrControlMaxInclude;
						 attributedValue = (boolean) attributedValue?"Included":!(boolean) attributedValue?"Excluded":"NotSet";
						 break;
					 case "min":
						 finalKey = attributedValue.toString().equals("")?null:_attrControlMinValue;
						 break;
					 case "max":
						 finalKey = attributedValue.toString().equals("")?null:_attrControlMaxValue;
						 break;
					 // displayUnit and storageUnit both write V_DCUnit, so the entry the iteration
					 // reaches last wins.
					 case "displayUnit":
						 finalKey = _attrUnit;
						 break;
					 case "extensions":
						 finalKey = "extensions";
						 break;
					 case "additionalAttributes":
						 finalKey="extensionAttributes";
						 break;
					 case "dimension":
						 finalKey="V_DCMagnitude";
						 String dimension =(String) ((Map<String,Object>) attributedValue).get("3DSpaceDimensionName");
						 attributedValue = dimension.replace("DSDim_", "");
						 break;
					 case "storageUnit":
						 finalKey="V_DCUnit";
						 String unit =(String) ((Map<String,Object>) attributedValue).get("3DSpaceUnitName");
						 attributedValue = unit.replace("DSDim_", "");
						 break;
					 }
					 
				 }
				 
				 if(finalKey!=null) 
					 mappedProductCharac.put(finalKey, attributedValue);
				 
			 }
			 mappedAttributes.add(mappedProductCharac);
		 }
		
		 return mappedAttributes;
		 
	 }
	 
	 /**
	  * Returns false at the first difference in primitive type, maximum length, multi-valuation or
	  * presence of a range. When both have ranges, the authorized values must have equal counts
	  * and equal sets, so order is ignored: ["a","b"] matches ["b","a"], while ["a","a"] against
	  * ["a","b"] fails.
	  */
	 private Boolean validateCharacAndDCRowCustoAttr(WebServiceContext context, String charaAttr, String attr) throws Exception{
		 
		 Context context1 = context.getContext();
		 
		 IPLMDictionaryPublicAttributeItf charaAttrItr = AttributesUtilLWC.getAttrItf(context, charaAttr);
		 IPLMDictionaryPublicAttributeItf attrItr = AttributesUtilLWC.getAttrItf(context, attr);
		 
		 if(!charaAttrItr.getPrimitive(context1).equals(attrItr.getPrimitive(context1)))
			 return false;
		 
		 if(charaAttrItr.getMaxLength(context1)!=attrItr.getMaxLength(context1))
			 return false;
		 
		 if(charaAttrItr.isMultiValuated(context1)!=attrItr.isMultiValuated(context1))
			 return false;
		 
		 boolean charaAttrHasRange = charaAttrItr.hasRangeDefined(context1);
		 boolean attrHasRange = attrItr.hasRangeDefined(context1);
		 
		 if(charaAttrHasRange!=attrHasRange)
			 return false;
		 
		 if(charaAttrHasRange && attrHasRange) {
			
			 @SuppressWarnings("unchecked")
			List<String> charaAttrAutoValues = (List<String>) charaAttrItr.getAuthorizedValues(context1);
			 @SuppressWarnings("unchecked")
			 List<String>  attrAutoValues = (List<String>) attrItr.getAuthorizedValues(context1);
			 
			 if(charaAttrAutoValues.size()!=attrAutoValues.size())
				 return false;
			 
			 Set<String> charaAttrAutoValuesSet = new HashSet<>(charaAttrAutoValues);
			 Set<String> attrAutoValuesSet = new HashSet<>(attrAutoValues);
			 
			 if(!charaAttrAutoValuesSet.equals(attrAutoValuesSet))
				 return false;
		 }
		 
		 return true;
	 }

	 /**
	  * Parses the text as a double, passes it through the unit's convert, and returns the result
	  * rebuilt through BigDecimal.valueOf. Text that is not numeric throws NumberFormatException.
	  */
	 private Double convertAttributeValueToMKS(IKweUnit unit,String value) throws MatrixException {
		 Double convertedValue = unit.convert( Double.valueOf(Double.parseDouble(value)));
		 BigDecimal largeDecimal = BigDecimal.valueOf(convertedValue);
		 Double result = Double.valueOf(largeDecimal.doubleValue());
		 return result;
	 }
	 

}
