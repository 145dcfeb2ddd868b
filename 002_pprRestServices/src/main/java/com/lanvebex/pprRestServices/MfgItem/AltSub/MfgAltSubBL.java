/*
 * Runs a Knowledge business-logic opening on the last element of a manufacturing item's occurrence
 * path and turns its outputs into a response map. The public entry point reads the path from the
 * request map and hands it to a step that builds an instance, declares and fills the input
 * parameters, declares the output parameters and executes the opening. That step passes a return
 * code and the instance on to a dispatcher, which picks an empty-input, undefined-script, failure
 * or success response. On success the five output lists are read, checked for equal length and
 * joined index by index into validated rows. Every response carries a Status and a ParsedBLOutput
 * list.
 */
package com.lanvebex.pprRestServices.MfgItem.AltSub;

import com.lanvebex.basicServicesClasses.GenericServiceImplementation;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.lanvebex.pprRestServices.utils.BLUtil;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.EntityNavUtil;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PLMIDUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

/**
 * 
 * Runs the Knowledge (EKL) business logic that retrieves additional
 * alternates and substitutes of a manufacturing item and converts its output
 * into a response map.
 */
public class MfgAltSubBL {
	/**
	 * Request context; it supplies the session, the database context, the log context and NLS
	 * messages to every method.
	 */
	WebServiceContext webServiceContext = null;
	/**
	 * Taken from the web service context in the constructor and used for all entry, exit, debug
	 * and error logging.
	 */
	LogContext logContext = null;

	/**
	 * Database context of the request, passed to every Knowledge call and to the security-context
	 * lookup.
	 */
	Context context = null;

	/**
	 * Initialises the "BL" class.
	 * 
	 * @param webServiceContext web service context of the current request
	 */
	public MfgAltSubBL(WebServiceContext webServiceContext) {
		
		this.webServiceContext = webServiceContext;
		
		context = webServiceContext.getContext();
		
		logContext = webServiceContext.getLogContext();
	}

	/**
	 * The value under "MfgItemOccPath" is cast without a check to a list of physical IDs. A
	 * missing key yields null, which takes the empty-input path and returns Success with an empty
	 * ParsedBLOutput.
	 */
	public Map<String, Object> getEngAltsAndSubsFromBL(Map<String, Object> pBogALTSUBS) {
		List<String> mfgItemOccPath = (List<String>) pBogALTSUBS.get("MfgItemOccPath");
		Map<String, Object> trStoreBLExecutionResult = getAltSubBLExecutionResut(mfgItemOccPath);
		return getEngAltSubRespResultFromBLResult(trStoreBLExecutionResult);
	}

	/**
	 * Prepares the dictionary & value factory, adds all the input / output
	 * parameters, calls the "executeComputationService" and returns its return
	 * code together with the BL instance.
	 * @param pidList occurrence path of the manufacturing item
	 * @return map holding the BL return code and the BL instance
	 */
	private Map<String, Object> getAltSubBLExecutionResut(List<String> pidList) {

		// Builds a map with exactly two keys, "BLExecutionRetCode" and "BLExecutionResult", which
		// getEngAltSubRespResultFromBLResult reads back. The instance may be null when the input
		// is empty or when an exception happens before the instance exists.
		logContext.println("Entering getBLResponse()...");

		Map<String, Object> trAltSubBLExecRetResult = new HashMap<String, Object>();

		int iReturn = BLUtil.BL_CALL_WITH_EMPTY_INPUT; // 1000 = BL is called with empty input.
		IKweInstance ikweInstance = null;
		String user;
		String tenant;
		String role;
		// A null or empty path returns at once without opening anything, so the dispatcher sees
		// the empty-input code with a null instance.
		if (pidList == null || pidList.size() == 0) {

			trAltSubBLExecRetResult.put("BLExecutionRetCode", iReturn);
			trAltSubBLExecRetResult.put("BLExecutionResult", ikweInstance);
			return trAltSubBLExecRetResult;
		}
		try {

			// The work runs on a copy, so later steps never change the caller's list.
			List<String> trclonedPidList = new ArrayList<String>(pidList);

			// Tenant, user and role come from positions 1, 2 and 3 of the security-context array
			// and are passed on to generateContext.
			String[] mqlCommandContext = GenericServiceImplementation.getSecurityContext(this.context);
			tenant = mqlCommandContext[1];
			user = mqlCommandContext[2];
			role = mqlCommandContext[3];

			String trLabel = this.context.getUser();
			String openingID = MfgAltSubBLConstants.OpeningIDForAltSubBL;

			// The last PID of the occurrence path is the managing context. For a path [P1, P2, P3]
			// the opening runs on P3.
			String managingContextPhysicalID = trclonedPidList.get(trclonedPidList.size() - 1);

			// All parameters below are declared on this instance and all outputs are later read
			// from it. Inputs are declared before their values are set, and outputs are declared
			// before the opening is executed.
			ikweInstance = KweInterfacesServices.getBRServices().generateContext(context, managingContextPhysicalID, openingID, trLabel, tenant, role, user);

			
			
			IKweDictionary dictionary = KweInterfacesServices.getKweDictionary();
			IKweValueFactory valueFactory = KweInterfacesServices.getKweValueFactory();

			this.addBLInputParameters(dictionary, ikweInstance);
			
			this.setBLInputParameterValues(dictionary, valueFactory, ikweInstance, trclonedPidList);
			
			this.addBLOutputParameters(dictionary, ikweInstance);
		
			
			// The physical ID is turned into a PLMID so the entity can be opened. Its Knowledge
			// value's instanceValue() is the object on which executeComputationService runs.
			String managingContextLogicalid = PLMIDUtil.getPLMID(webServiceContext.getSession(),
					managingContextPhysicalID);			
			PLMxEntityDef entityInCollection = EntityNavUtil.openEntity(webServiceContext, managingContextLogicalid);		
			
			IKweValue iKweValueOfEntity = BLUtil.getIKweValueOfEntity(context, valueFactory, entityInCollection);

			// Executing the BL on the managing context
			iReturn = KweInterfacesServices.getBRServices().executeComputationService(this.context, openingID, iKweValueOfEntity.instanceValue(), ikweInstance);

			// Only after a return code of 0 is the "TestOutput" list read. Each item is logged at
			// debug level with its 1-based index padded to two digits, so the third item is logged
			// as "TestValue-03".
			if (iReturn == 0) {
				
				String trTestOutPutParam = "TestOutput";
				IKweValue itrOutParamValue = ikweInstance.getValue(context, trTestOutPutParam);
				IKweList ouputList = (IKweList) itrOutParamValue.instanceValue();
				for (int iListIndex = 1; iListIndex <= ouputList.GetSize(); iListIndex++) {
					IKweValue iKweValue = (IKweValue) ouputList.GetItem(iListIndex);
					String stringValue = iKweValue.asString();
					
					logContext.printlnDebug(String.format("EKL-Return TestValue-%02d: %s", iListIndex, stringValue));
				}
			}

		} catch (Exception e) {
			// Any exception in the steps above replaces the return code with -5. The dispatcher
			// then treats it as a failed execution.
			String errMsg = "Exception message: " + CommonUtils.getExceptionMsg(webServiceContext, e);
			logContext.println("getEngAltsAndSubsFromBL call failed...", XLogger.Level.ERROR);
			logContext.println(errMsg);
			logContext.println("Exception details: ");
			ExceptionUtil.printException(e, logContext);

			iReturn = -5; // Internal Error.

			// The message is stored in "ErrorMsg_Internal" only when the instance exists.
			// getBLExecFailAltSubRespResult reads it back and appends it to the failure message.
			if (ikweInstance != null) {
				IKweValue errMsgKweValue = KweInterfacesServices.getKweValueFactory().createString(this.context,
						errMsg);
				ikweInstance.setValue(context, "ErrorMsg_Internal", errMsgKweValue);
			}

		}

		// Reached after both success and a caught exception, so both keys are always present for
		// the dispatcher.
		trAltSubBLExecRetResult.put("BLExecutionRetCode", iReturn);
		trAltSubBLExecRetResult.put("BLExecutionResult", ikweInstance);

		logContext.println("Leaving getBLResponse()...");
		return trAltSubBLExecRetResult;
	}

	/**
	 * Adds the input parameters of the BL to the given instance.
	 * 
	 * @return the instance with the input parameters
	 * @param dictionary    com.lanvebex.knowledge_itfs.IKweDictionary
	 * @param ikweInstance  com.lanvebex.knowledge_itfs.IKweInstance
	 */
	private IKweInstance addBLInputParameters(IKweDictionary dictionary, IKweInstance ikweInstance) {

		// Declares four inputs, two PID lists typed "List" and two entity maps typed
		// "VolatileInstance", plus the string "ErrorMsg_Internal". The names must match the ones
		// used by setBLInputParameterValues and by the opening's script.
		logContext.printlnDebug("Entering addBLInputParameters");

		// Adding Parameter to Instance in which List of instance PIDs passed as Input
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Input1_MfgInstPIDList,
				dictionary.findType(context, "List"));

		// Adding Parameter to Instance in which Map of PID(Key): attr&values(Value) passed as Input
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Input2_MfgInstanceEntityMap,
				dictionary.findType(context, "VolatileInstance"));

		// Reference PIDs, built in setBLInputParameterValues from the instance PIDs in the same
		// order.
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Input3_MfgRefPIDList,
				dictionary.findType(context, "List"));

		// Adding Parameter to Instance in which Map of PID(Key): attr&values(Value) passed as Input
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Input4_MfgReferenceEntityMap,
				dictionary.findType(context, "VolatileInstance"));

		// Internal error message of the BL execution
		ikweInstance = BLUtil.addBLParameter(ikweInstance, "ErrorMsg_Internal",
				dictionary.findType(context, "String"));

		logContext.printlnDebug("Leaving addBLInputParameters");
		return ikweInstance;
	}

	/**
	 * Adds the output parameters of the BL to the given instance.
	 * 
	 * @return the instance with the output parameters
	 * @param dictionary    com.lanvebex.knowledge_itfs.IKweDictionary
	 * @param ikweInstance  com.lanvebex.knowledge_itfs.IKweInstance
	 */
	private IKweInstance addBLOutputParameters(IKweDictionary dictionary, IKweInstance ikweInstance) {

		// Declares the five output lists read by getUnParsedBLOutput, plus "TestOutput", which is
		// only logged. Any name change has to be made in MfgAltSubBLConstants and in the script
		// together.
		logContext.printlnDebug("Entering addBLOutputParameters");

		// All six outputs share the dictionary's "List" type.
		String listType = "List";

		// Adding 1st Output Parameter to Instance
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Output1_ListOfEngItemReference,
				dictionary.findType(context, listType));

		// Adding 2nd Output Parameter to Instance
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Output2_ListOfContextsInstance,
				dictionary.findType(context, listType));

		// Adding 3rd Output Parameter to Instance
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Output3_ListOfContextsReference,
				dictionary.findType(context, listType));

		// Adding 4th Output Parameter to Instance
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Output4_ListOfStatus,
				dictionary.findType(context, listType));

		// Adding 5th Output Parameter to Instance
		ikweInstance = BLUtil.addBLParameter(ikweInstance, MfgAltSubBLConstants.Output5_ListOfRelationType,
				dictionary.findType(context, listType));

		// Test output, logged at debug level after a successful execution
		ikweInstance = BLUtil.addBLParameter(ikweInstance, "TestOutput",
				dictionary.findType(context, listType));

		logContext.printlnDebug("Leaving addBLOutputParameters");
		return ikweInstance;
	}

	/**
	 * 
	 * Sets the input parameter values of the instance: the instance and
	 * reference PID lists and the entity maps built from them.
	 * 
	 * @return the instance with the input values
	 * @param valueFactory com.lanvebex.knowledge_itfs.IKweValueFactory
	 * @param ikweInstance com.lanvebex.knowledge_itfs.IKweInstance
	 * @param trclonedPidList instance PIDs of the occurrence path
	 * 
	 */
	private IKweInstance setBLInputParameterValues(IKweDictionary dictionary, IKweValueFactory valueFactory,
			IKweInstance ikweInstance, List<String> trclonedPidList) throws Exception, KweEvaluationException {

		// Sets all four declared inputs. The reference lists are derived from the instance PIDs,
		// so the two list inputs and the two map inputs line up element by element.
		logContext.printlnDebug("Entering setBLInputParameterValues");
		
		// One reference ID is looked up per instance PID and kept in the same position. A path
		// [i1, i2] gives [r1, r2], so index k of both lists refers to the same path element.
		List<String> trclonedRefPidList = new ArrayList<String>();
		for (String trMfgItemPID : trclonedPidList) {
			String refMfgItemPID = NavBusUtil.getRefIDFromPID(webServiceContext, trMfgItemPID);
			trclonedRefPidList.add(refMfgItemPID);
		}

		// Instance and reference PID lists
		ikweInstance.setValue(context, MfgAltSubBLConstants.Input1_MfgInstPIDList,
				BLUtil.getIKweValueOfList(context, valueFactory, trclonedPidList));

		// Set after the instance list; both are plain lists of PID strings.
		ikweInstance.setValue(context, MfgAltSubBLConstants.Input3_MfgRefPIDList,
				BLUtil.getIKweValueOfList(context, valueFactory, trclonedRefPidList));

		// Entities of the instance PIDs, converted to an IKweValue map and set as input parameter
		Map instanceMapValues1 = BLUtil.getIKweValueMapOfEntities(webServiceContext,
				valueFactory, trclonedPidList);
		// The entity map keyed by instance PID is converted into one Knowledge value that fits the
		// "VolatileInstance" parameter.
		IKweValue MapInputValues1 = BLUtil.getIKweValueOfMap(context, dictionary, valueFactory, instanceMapValues1);
		ikweInstance.setValue(context, MfgAltSubBLConstants.Input2_MfgInstanceEntityMap, MapInputValues1);

		// Same conversion as for the instances, this time over the reference PIDs, for the
		// reference entity map input.
		Map instanceMapValues2 = BLUtil.getIKweValueMapOfEntities(webServiceContext,
				valueFactory, trclonedRefPidList);
		IKweValue MapInputValues2 = BLUtil.getIKweValueOfMap(context, dictionary, valueFactory, instanceMapValues2);

		ikweInstance.setValue(context, MfgAltSubBLConstants.Input4_MfgReferenceEntityMap, MapInputValues2);

		logContext.printlnDebug("Leaving setBLInputParameterValues");
		return ikweInstance;
	}

	/**
	 * Chooses the response by return code: the empty-input code first, then -2 or -3, then any
	 * other non-zero code, and 0 last. Each branch's helper sets Status, which is logged on exit.
	 */
	private Map<String, Object> getEngAltSubRespResultFromBLResult(Map<String, Object> trStoreBLExecutionResult) {
		logContext.println("Entering getEngAltSubRespResultFromBLResult()...");
		Map<String, Object> trEngAltSubRespResult = null;
		IKweInstance findAltSubs = null;

		// Return code of the BL call
		int retCode = (int) trStoreBLExecutionResult.get("BLExecutionRetCode");
		// Instance holding the BL output
		findAltSubs = (IKweInstance) trStoreBLExecutionResult.get("BLExecutionResult");

		if (retCode == BLUtil.BL_CALL_WITH_EMPTY_INPUT) {
			logContext.println("getEngAltSubRespResultFromBLResult: BL called with empty input");
			trEngAltSubRespResult = getEmptyInputAltSubRespResult();

		} else if (retCode == -3 || retCode == -2) {
			logContext.println("getEngAltSubRespResultFromBLResult: BL script doesn't exists!");
			trEngAltSubRespResult = getNoBLAltSubRespResult();

		} else if (retCode != 0) { // error case
			logContext.println("getEngAltSubRespResultFromBLResult: Execution is KO", XLogger.Level.ERROR);
			trEngAltSubRespResult = getBLExecFailAltSubRespResult(findAltSubs);

		} else { // success case
			logContext.println("getEngAltSubRespResultFromBLResult: Execution is OK");
			trEngAltSubRespResult = getBLExecPassAltSubRespResult(findAltSubs);

		}
		logContext
				.println("Leaving getEngAltSubRespResultFromBLResult with result: " + trEngAltSubRespResult.get("Status"));

		return trEngAltSubRespResult;
	}

	/**
	 * Starts every response with an empty ParsedBLOutput list, so callers find the key even when
	 * no rows were produced.
	 */
	private Map<String, Object> getDefaultAltSubRespResult() {

		Map<String, Object> trDefaultAltSubRespResult = new HashMap<String, Object>();
		trDefaultAltSubRespResult.put(MfgAltSubBLConstants.ParsedBLOutput, new ArrayList<Map<String, Object>>());
		return trDefaultAltSubRespResult;
	}

	private Map<String, Object> getEmptyInputAltSubRespResult() {

		Map<String, Object> trEmptyInputAltSubRespResult = null;
		trEmptyInputAltSubRespResult = getDefaultAltSubRespResult();
		trEmptyInputAltSubRespResult.put(MfgAltSubBLConstants.STATUS,
				MfgAltSubBLConstants.AltSubBLExecStatus.Success.name());
		return trEmptyInputAltSubRespResult;
	}

	private Map<String, Object> getNoBLAltSubRespResult() {

		Map<String, Object> trNoBLAltSubRespResult = null;
		trNoBLAltSubRespResult = getDefaultAltSubRespResult();
		trNoBLAltSubRespResult.put(MfgAltSubBLConstants.STATUS,
				MfgAltSubBLConstants.AltSubBLExecStatus.BLUndefined.name());
		return trNoBLAltSubRespResult;
	}

	private Map<String, Object> getBLExecFailAltSubRespResult(IKweInstance findAltSubs) {

		String trErrMsg = null;
		Map<String, Object> trBLExecFailAltSubRespResult;

		trBLExecFailAltSubRespResult = getDefaultAltSubRespResult();

		// Starts from the localized execution-failed text. A non-empty BL message is appended
		// after a "|" separator.
		trErrMsg = CommonUtils.getNLSMessage(webServiceContext, "AltSubBLErr_ExecutionFailed");

		// A failed read, including the null instance left when the exception came before
		// generateContext returned, is swallowed and keeps the localized text alone.
		try {
			String trTestOutPutParam = "ErrorMsg_Internal";
			IKweValue itrOutParamValue = findAltSubs.getValue(context, trTestOutPutParam);
			String errMsgFromBL = itrOutParamValue.asString();
			if (UIUtil.isNotNullAndNotEmpty(errMsgFromBL)) {
				trErrMsg = StringUtils.join("|", new String[] { trErrMsg, errMsgFromBL });
			}
		} catch (Exception potentialIgnored) {
		}

		trBLExecFailAltSubRespResult.put(MfgAltSubBLConstants.STATUS,
				MfgAltSubBLConstants.AltSubBLExecStatus.Failed.name());
		trBLExecFailAltSubRespResult.put(MfgAltSubBLConstants.ERROR_MESSAGE, trErrMsg);

		return trBLExecFailAltSubRespResult;
	}

	/**
	 * @param findAltSubs instance holding the BL output
	 * @return response map of a successful BL execution
	 */
	private Map<String, Object> getBLExecPassAltSubRespResult(IKweInstance findAltSubs) {

		logContext.println("Entering getBLExecPassAltSubRespResult");
		Map<String, Object> trBLExecPassAltSubRespResult = getDefaultAltSubRespResult();

		Map<String, List<String>> altSubRelationsList = null;
		try {
			// The raw lists go into the response before validation, so they are returned even when
			// Status becomes Failed.
			altSubRelationsList = getUnParsedBLOutput(findAltSubs);
			
			trBLExecPassAltSubRespResult.put(MfgAltSubBLConstants.UnParsedBLOutput, altSubRelationsList);
			
			// A size mismatch sets Failed here, and parsing is then skipped.
			String trValidate = this.checkForUnParsedBLOutputError(altSubRelationsList);
			// A non-empty message means the five lists differ in length. Failed is recorded and
			// the rows are not built.
			if (UIUtil.isNotNullAndNotEmpty(trValidate)) {
				trBLExecPassAltSubRespResult.put(MfgAltSubBLConstants.STATUS,
						MfgAltSubBLConstants.AltSubBLExecStatus.Failed.name());
				trBLExecPassAltSubRespResult.put(MfgAltSubBLConstants.ERROR_MESSAGE, trValidate);
			}
			
		} catch (Exception e) {
			// A read error also sets Failed. The localized text and the exception text are joined
			// with "|" into ErrorMessage.
			String errMsg = "Exception message: " + CommonUtils.getExceptionMsg(webServiceContext, e);
			logContext.println("Failed to read getUnParsedBLOutput from AltSub-BLResult", XLogger.Level.ERROR);
			logContext.println(errMsg);
			logContext.println("Exception details: ");
			ExceptionUtil.printException(e, logContext);
			String trErrMsg = CommonUtils.getNLSMessage(webServiceContext, "AltSubBLErr_FailedToReadOutput");
			trErrMsg = StringUtils.join("|", new String[] { trErrMsg, errMsg });
			trBLExecPassAltSubRespResult.put(MfgAltSubBLConstants.STATUS,
					MfgAltSubBLConstants.AltSubBLExecStatus.Failed.name());
			trBLExecPassAltSubRespResult.put(MfgAltSubBLConstants.ERROR_MESSAGE, trErrMsg);
		}
		
		// Parsing runs only when the lists were read and no Failed status was set. Its Status and
		// ParsedBLOutput replace earlier values through putAll, but an earlier ErrorMessage stays.
		if (altSubRelationsList != null
				&& !trBLExecPassAltSubRespResult.containsKey(MfgAltSubBLConstants.STATUS)) {
			Map<String, Object> trPersistentAltSubRespResultMap = this.getParsedBLOutput(altSubRelationsList);
			trBLExecPassAltSubRespResult.putAll(trPersistentAltSubRespResultMap);
		}

		logContext.println("Leaving getBLExecPassAltSubRespResult");
		return trBLExecPassAltSubRespResult;
	}
	/**
	 * 
	 * @param findAltSubs instance holding the BL output
	 * @return the BL output lists keyed by output parameter name
	 * @throws KweValueException
	 */

	private Map<String, List<String>> getUnParsedBLOutput(IKweInstance findAltSubs) throws KweValueException {

		logContext.printlnDebug("Entering getUnParsedBLOutput()...");

		// LinkedHashMap keeps the outputs in order 1 to 5. Each list is read separately from the
		// executed instance, and the first read that throws aborts the method with a
		// KweValueException.
		Map<String, List<String>> altSubRelationsList = new LinkedHashMap<String, List<String>>();
		List<String> altSubBCPhysicalIDList = new ArrayList<String>();
		List<String> instMfgItemPhysicalIDList = new ArrayList<String>();
		List<String> refMfgItemPhysicalIDList = new ArrayList<String>();
		List<String> statusList = new ArrayList<String>();
		List<String> relTypeList = new ArrayList<String>();

		altSubBCPhysicalIDList = BLUtil.getOutputListFromBLResult(context, findAltSubs,
				MfgAltSubBLConstants.Output1_ListOfEngItemReference);

		instMfgItemPhysicalIDList = BLUtil.getOutputListFromBLResult(context, findAltSubs,
				MfgAltSubBLConstants.Output2_ListOfContextsInstance);

		refMfgItemPhysicalIDList = BLUtil.getOutputListFromBLResult(context, findAltSubs,
				MfgAltSubBLConstants.Output3_ListOfContextsReference);

		statusList = BLUtil.getOutputListFromBLResult(context, findAltSubs,
				MfgAltSubBLConstants.Output4_ListOfStatus);

		relTypeList = BLUtil.getOutputListFromBLResult(context, findAltSubs,
				MfgAltSubBLConstants.Output5_ListOfRelationType);

		altSubRelationsList.put(MfgAltSubBLConstants.Output1_ListOfEngItemReference, altSubBCPhysicalIDList);
		altSubRelationsList.put(MfgAltSubBLConstants.Output2_ListOfContextsInstance, instMfgItemPhysicalIDList);

		altSubRelationsList.put(MfgAltSubBLConstants.Output3_ListOfContextsReference, refMfgItemPhysicalIDList);

		altSubRelationsList.put(MfgAltSubBLConstants.Output4_ListOfStatus, statusList);
		altSubRelationsList.put(MfgAltSubBLConstants.Output5_ListOfRelationType, relTypeList);

		logContext.printlnDebug("Leaving getUnParsedBLOutput()...");
		return altSubRelationsList;

	}

	/**
	 * @param altSubRelationsList the BL output lists
	 * @return an error message if the output lists differ in size, otherwise null
	 */
	private String checkForUnParsedBLOutputError(Map<String, List<String>> altSubRelationsList) {
		// Builds a set of the five sizes and accepts only when it holds exactly one value. Sizes
		// 3,3,3,2,3 give the set {2,3}, so an error listing all five sizes is returned. Five empty
		// lists give {0} and pass.
		logContext.printlnDebug("Entering fillParsedBLOutput()...");

		String trErrMsg = null;

		List<String> altSubBCPhysicalIDList = altSubRelationsList
				.get(MfgAltSubBLConstants.Output1_ListOfEngItemReference);
		List<String> instMfgItemPhysicalIDList = altSubRelationsList
				.get(MfgAltSubBLConstants.Output2_ListOfContextsInstance);
		List<String> refMfgItemPhysicalIDList = altSubRelationsList
				.get(MfgAltSubBLConstants.Output3_ListOfContextsReference);
		List<String> statusList = altSubRelationsList.get(MfgAltSubBLConstants.Output4_ListOfStatus);
		List<String> relTypeList = altSubRelationsList.get(MfgAltSubBLConstants.Output5_ListOfRelationType);

		// Validations
		int size1 = altSubBCPhysicalIDList.size();
		int size2 = instMfgItemPhysicalIDList.size();
		int size3 = refMfgItemPhysicalIDList.size();
		int size4 = statusList.size();
		int size5 = relTypeList.size();

		// TreeSet drops duplicate sizes, so the set has size 1 only when all five lists are
		// equally long.
		if ((new TreeSet<Integer>(Arrays.asList(size1, size2, size3, size4, size5))).size() != 1) {
			logContext.println("fillParsedBLOutput: Invalid output sent from AltSub-BLResult", XLogger.Level.ERROR);
			trErrMsg = CommonUtils.getNLSMessage(webServiceContext, "AltSubBLErr_InvalidOPListSize",
					new String[] { Integer.toString(size1),Integer.toString( size2),Integer.toString( size3),Integer.toString( size4),Integer.toString( size5) });
		}

		return trErrMsg;
	}
/**
 * Converts the BL output lists into one validated row per alternate/substitute
 * @param unParsedBLOutput the BL output lists
 * @return map holding the status and the parsed rows
 */
	private Map<String, Object> getParsedBLOutput(Map<String, List<String>> unParsedBLOutput) {

		// Builds one row per index over the five outputs. It relies on
		// checkForUnParsedBLOutputError having confirmed equal sizes, since every list is read at
		// the index taken from the first.
		logContext.printlnDebug("Entering getParsedBLOutput()...");

		Map<String, Object> trBLOutputAltSubRespResult = new HashMap<String, Object>();

		MfgAltSubBLConstants.AltSubBLExecStatus trStatus = MfgAltSubBLConstants.AltSubBLExecStatus.Success;
		List<Map<String, String>> trParsedBLOutput = new ArrayList<Map<String, String>>();

		List<String> altSubBCPhysicalIDList = unParsedBLOutput
				.get(MfgAltSubBLConstants.Output1_ListOfEngItemReference);
		List<String> instMfgItemPhysicalIDList = unParsedBLOutput
				.get(MfgAltSubBLConstants.Output2_ListOfContextsInstance);
		List<String> refMfgItemPhysicalIDList = unParsedBLOutput
				.get(MfgAltSubBLConstants.Output3_ListOfContextsReference);
		List<String> statusList = unParsedBLOutput.get(MfgAltSubBLConstants.Output4_ListOfStatus);
		List<String> relTypeList = unParsedBLOutput.get(MfgAltSubBLConstants.Output5_ListOfRelationType);

		boolean trValidationError = false;

		// With zero-length lists the loop does not run, and the result is Success with an empty
		// row list.
		for (int i = 0; i < altSubBCPhysicalIDList.size(); i++) {

			String altSubBCPhysicalID = altSubBCPhysicalIDList.get(i);
			String instMfgItemPhysicalID = instMfgItemPhysicalIDList.get(i);
			String refMfgItemPhysicalID = refMfgItemPhysicalIDList.get(i);
			String status = statusList.get(i);
			String relType = relTypeList.get(i);

			// LinkedHashMap keeps the row keys in insertion order: Operation, status, item PID,
			// instance context, parent context, and ErrorMessage when a check fails.
			Map<String, String> trBLOutputRow = new LinkedHashMap<String, String>();
			trBLOutputRow.put(MfgAltSubBLConstants.Operation, relType);
			trBLOutputRow.put(MfgAltSubBLConstants.AlternateQualificationStatus, status);
			trBLOutputRow.put(MfgAltSubBLConstants.AlternateItemPhysicalId, altSubBCPhysicalID);
			trBLOutputRow.put(MfgAltSubBLConstants.InstanceContextPhysicalid, instMfgItemPhysicalID);
			trBLOutputRow.put(MfgAltSubBLConstants.ParentContextPhysicalid, refMfgItemPhysicalID);

			// BL Output Attributes data validation

			/*
			 * 1. Validate Alternate/Substitute Item PIDs are not NULL 2.Validate
			 * AlternateQualificationStatus values 3.Validate Operation values 4.Validate
			 * InstanceContextPhysicalid & ParentContextPhysicalid against the
			 * Alternate/Substitute type
			 */

			String trAlternateItemPIDErrMsg = "";
			// A null or empty item PID on an index gives the empty-item-PID message for that row.
			if (UIUtil.isNullOrEmpty(altSubBCPhysicalID)) {
				trAlternateItemPIDErrMsg = CommonUtils.getNLSMessage(webServiceContext, "AltSubBLErr_EngItemRefPIDEmpty");
			}

			String shAlternateQualificationStatusErrMsg = "";
			MfgAltSubBLConstants.AltSubStatus altSubStatus = MfgAltSubBLConstants.AltSubStatus.Undefined;
			try {
				// Enum.valueOf is case-sensitive and throws on null, so "qualified" or a null
				// status gives the invalid-option message. The literal "Undefined" is accepted.
				altSubStatus = MfgAltSubBLConstants.AltSubStatus.valueOf(status);
			} catch (Exception invalidStatusIgnored) {
				shAlternateQualificationStatusErrMsg = CommonUtils.getNLSMessage(webServiceContext,
						"AltSubBLErr_StatusInvalidOption", new String[] { status });
			}

			String trOperationErrMsg = "";
			MfgAltSubBLConstants.AltSubRelType altSubRelType = MfgAltSubBLConstants.AltSubRelType.Undefined;
			try {
				// Same rule for the relation type. An invalid value leaves Undefined, which skips
				// the context checks in the switch below.
				altSubRelType = MfgAltSubBLConstants.AltSubRelType.valueOf(relType);
			} catch (Exception ignored) {
				trOperationErrMsg = CommonUtils.getNLSMessage(webServiceContext, "AltSubBLErr_RelTypeInvalidOption",
						new String[] { relType });

			}

			String trContextsErrMsg = "";

			// Alternate needs both context PIDs empty. InstanceSubstitute needs an instance PID
			// and no reference PID. ReferenceSubstitute needs a reference PID and no instance PID.
			// For example, an Alternate with instance PID "X" gets a context message.
			switch (altSubRelType) {
			case Alternate: // This is Alternate type
				if (UIUtil.isNotNullAndNotEmpty(instMfgItemPhysicalID)
						|| UIUtil.isNotNullAndNotEmpty(refMfgItemPhysicalID)) {
					trContextsErrMsg = getContextValdnMsg("AltSubBLSuggn_ForContextOfAlternate");
				}
				break;
			case InstanceSubstitute: // This is InstanceSubstitute type
				if (UIUtil.isNullOrEmpty(instMfgItemPhysicalID) || UIUtil.isNotNullAndNotEmpty(refMfgItemPhysicalID)) {
					trContextsErrMsg = getContextValdnMsg("AltSubBLSuggn_ForContextOfInstSubstitue");
				}
				break;
			case ReferenceSubstitute: // This is ReferenceSubstitute type
				if (UIUtil.isNotNullAndNotEmpty(instMfgItemPhysicalID) || UIUtil.isNullOrEmpty(refMfgItemPhysicalID)) {
					trContextsErrMsg = getContextValdnMsg("AltSubBLSuggn_ForContextOfRefSubstitue");
				}
				break;
			default:
				break;
			}

			// The four messages are joined with "|". Only a non-empty joined result marks the row
			// and the whole result as partial.
			String trErrMsg = StringUtils.join("|", new String[] { trAlternateItemPIDErrMsg, shAlternateQualificationStatusErrMsg,
					trOperationErrMsg, trContextsErrMsg });

			// A failing row is still added to the output, carrying its own ErrorMessage, so the
			// caller gets every row.
			if (UIUtil.isNotNullAndNotEmpty(trErrMsg)) {
				trValidationError = true;
				trBLOutputRow.put(MfgAltSubBLConstants.ERROR_MESSAGE, trErrMsg);
			}

			trParsedBLOutput.add(trBLOutputRow);
		}

		// One or more failing rows make the overall status SuccessPartially; otherwise the status
		// is Success.
		if (trValidationError) {
			trStatus = MfgAltSubBLConstants.AltSubBLExecStatus.SuccessPartially;
		} else {
			trStatus = MfgAltSubBLConstants.AltSubBLExecStatus.Success;
		}

		trBLOutputAltSubRespResult.put(MfgAltSubBLConstants.STATUS, trStatus.name());
		trBLOutputAltSubRespResult.put(MfgAltSubBLConstants.ParsedBLOutput, trParsedBLOutput);

		logContext.printlnDebug("Leaving getParsedBLOutput()...");

		return trBLOutputAltSubRespResult;
	}

	/**
	 * Prefixes the localized general invalid-context text to the localized reason for the relation
	 * type, separated by a single space.
	 */
	private String getContextValdnMsg(String trValidationCodeString) {

		String whyNotWhatServicePossibleErrMsg = CommonUtils.getNLSMessage(webServiceContext, "AltSubBLErr_InvalidRefInstContext");
		String trValidationReasonErrMsg = CommonUtils.getNLSMessage(webServiceContext, trValidationCodeString);
		String trContextsErrMsg = whyNotWhatServicePossibleErrMsg + " " + trValidationReasonErrMsg;

		return trContextsErrMsg;
	}
}
