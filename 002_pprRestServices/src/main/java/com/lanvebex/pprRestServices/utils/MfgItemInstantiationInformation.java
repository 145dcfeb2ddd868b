/*
 * Holds the intent and outcome for one product occurrence's manufacturing item: the chosen action,
 * the reference to reuse or the type to create, link flags, and messages gathered along the way.
 * Every public constructor chains to a private one that sets empty strings, false flags and empty
 * lists, so MfgItemCreateResultReport can test emptiness without null checks. Errors logged
 * through printExcepToLogsNAddErrItemToReportInfo use the stored context and end up in the
 * report's Errors field.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MfgItemInstantiationInformation {
	public MfgItemInstantionAction Action;
	public String Type;
	/**
	 * Empty until known. The report treats an empty value as a failed create or reuse, and reads
	 * the reference ID from here for both actions.
	 */
	public String reuseReferenceID;
	public String targetMfgItem;
	public boolean createScope;
	public boolean createImplement;
	public String instanceID;
	public String virtualID; // CreateProposal can have virtual name as an attribute
	public String targetMfgVirtualID; // create proposal virtual id of target Mfg Item

	public List <Map<String, String>> listEngMadeFrom; // Virtual ID to Physical ID Map for Eng, Made From relation
	
	// Proposal attribute for DeformedPart
	public Map<String, String> deformedPartMap;
	
	/**
	 * Only the default false is set in this class; no constructor takes it.
	 */
	public boolean bProposedByOOTB ;

	/**
	 * These result flags start false, and the report writes them under the INSTANCE_CREATED,
	 * SCOPE_CREATED and IMPLEMENT_CREATED keys.
	 */
	public boolean isInstanceCreated;
	public boolean isScopeCreated;
	public boolean isImplementCreated;
	public List <String> errorMessages;
	public List <String> warningMessages;
	private WebServiceContext webServiceContext;
	private List <Map <String,Object>> errors;
	private List <Map <String, Object>> warnings;

	/**
	 * Private, so Action and the context are always set by a public constructor. listEngMadeFrom
	 * and deformedPartMap stay null here.
	 */
	private MfgItemInstantiationInformation()
	{
		this.errorMessages = new ArrayList<String>();
		this.warningMessages = new ArrayList<String>();
		this.instanceID = "";
		this.isInstanceCreated = false;
		this.isScopeCreated = false;
		this.isImplementCreated = false;
		this.Type = "";
		this.reuseReferenceID = "";
		this.targetMfgItem = "";
		this.createScope = false;
		this.createImplement = false;
		this.virtualID = "";
		this.targetMfgVirtualID = "";
		this.bProposedByOOTB = false;
		this.errors = new ArrayList<Map<String,Object>>();
		this.warnings = new ArrayList<Map<String, Object>>();
	}
	
	public MfgItemInstantiationInformation(WebServiceContext webServiceContext, MfgItemInstantionAction action)
	{
		this();
		this.Action = action;
		this.webServiceContext = webServiceContext;
	}
	
	/**
	 * Reuse form: sets the reference to reuse and asks for an implement link but no scope link.
	 */
	public MfgItemInstantiationInformation(WebServiceContext webServiceContext, String referenceToUse, String targetItem)
	{
		this(webServiceContext, MfgItemInstantionAction.Reuse);
		this.reuseReferenceID = referenceToUse;
		this.targetMfgItem = targetItem;
		this.createScope = false;
		this.createImplement = true;
	}
	/**
	 * Create form; the made-from list and the deformed part map stay null.
	 */
	public MfgItemInstantiationInformation(WebServiceContext webServiceContext, String type, String targetItem, boolean createScope, boolean createImplement)
	{
		this(webServiceContext, MfgItemInstantionAction.Create);
		this.Type = type;
		this.targetMfgItem = targetItem;
		this.createScope = createScope;
		this.createImplement = createImplement;
	}
	
	// Constructor that also accepts the list of Eng Made From links
	// and the deformed part map
	public MfgItemInstantiationInformation(WebServiceContext webServiceContext, String type, String targetItem, 
					boolean createScope, boolean createImplement, 
					List <Map<String,String>> listEngMadeFrom,
					Map<String,String> deformedPartMap)
	{
		this(webServiceContext, MfgItemInstantionAction.Create);
		this.Type = type;
		this.targetMfgItem = targetItem;
		this.createScope = createScope;
		this.createImplement = createImplement;
		this.listEngMadeFrom = listEngMadeFrom;
		this.deformedPartMap = deformedPartMap;
	}
	
	public void addErrorMessage(String errorMessage)
	{
		this.errorMessages.add(errorMessage);
	}
	public void addErrorMessages(List<String> errorMessage)
	{
		this.errorMessages.addAll(errorMessage);
	}
	/**
	 * Appends to warningMessages; a null list throws NullPointerException.
	 */
	public void addWarningMessages(List<String> errorMessage)
	{
		this.warningMessages.addAll(errorMessage);
	}
	
	/**
	 * Needs the non-null context given to the constructor, because its log context is read. The
	 * built entry is kept in errors, which the report lists under ERRORS when non-empty.
	 */
	public void printExcepToLogsNAddErrItemToReportInfo(Exception e, String messageKey, String [] messageArgs)
	{
		String nlsMessage = CommonUtils.getNLSMessage(webServiceContext, messageKey, messageArgs);
		ExceptionUtil.printExceptionToLogsNConsole(e, webServiceContext.getLogContext(), nlsMessage);
		Map errorOrWarningMapEntry = UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, e, nlsMessage);
		this.errors.add(errorOrWarningMapEntry);
	}
	
	public List<Map <String, Object>> getErrors()
	{
		return this.errors;
	}
	
	/**
	 * Returns the internal list rather than a copy, so callers can add warning entries to it
	 * directly.
	 */
	public List<Map <String, Object>> getWarnings()
	{
		return this.warnings;
	}

}
