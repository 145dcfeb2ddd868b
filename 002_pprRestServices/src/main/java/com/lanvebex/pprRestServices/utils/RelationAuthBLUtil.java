/*
 * Works out, for a create or delete event on a link between a source and a target object, which
 * attributes to write on which objects, following a link-authoring XML configuration read as
 * nested maps. computeUpdateActions fetches the configuration entry for the link and event, walks
 * its Condition, Validation and Action nodes, and fills updateReport, which maps each target
 * object PID to a map from attribute full name to the new string value. Attribute maps of the four
 * endpoint objects (source and target, each as reference and instance) and of objects reached
 * through navigateOnLink are fetched lazily and cached in fields, so later lookups reuse the first
 * successful fetch. The Inverse mode swaps which endpoint is read and which is written. Failures
 * are logged rather than thrown, so a failed lookup shrinks the report instead of aborting it.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

public class RelationAuthBLUtil {

  /*****************************
   * All XML Nodes Name
   ******************************/
  public static final String reference = "reference";
  /**
   * Together with reference, these are the accepted values of an entity key; they are compared
   * ignoring case, so "Reference" also selects the reference attributes, while any other value
   * selects nothing.
   */
  public static final String instance = "instance";

  /**
   * Key read from each target object's attribute map to find the PID under which its updates are
   * filed; objects whose map has no such key receive no update.
   */
  public static final String Attribute_PID = "PID";

  /**
   * Root node of the parsed XML; getLinkAuthoringXMLConfig re-keys its Link children by their name
   * attribute and its Event grandchildren by theirs.
   */
  public static final String XMLNode_Master = "LinkAuthoringConfig";
  public static final String XMLNode_Link = "Link";
  public static final String XMLNode_Event = "Event";
  public static final String XMLNode_Condition = "Condition";
  /**
   * A Condition may hold one or several Validation nodes; its Action runs when any one of them
   * passes.
   */
  public static final String XMLNode_Validation = "Validation";
  public static final String XMLNode_Action = "Action";
  public static final String XMLNode_CopyAttribute = "CopyAttribute";
  public static final String XMLNode_SetAttribute = "SetAttribute";
  /**
   * The targetAttribute and sourceAttribute names are also used by isConditionValid as marker keys
   * that tell isAttrConditionMatch which endpoint a validation attribute belongs to.
   */
  public static final String XMLNode_TargetAttribute = "targetAttribute";
  public static final String XMLNode_SourceAttribute = "sourceAttribute";
  /**
   * Removed from the root so that only link entries remain when the root is iterated.
   */
  public static final String XMLNodeAttr_version = "version";
  public static final String XMLNodeAttr_name = "name";
  /**
   * When present, the attribute is looked up as "dicoType.name"; for example dicoType "X" and name
   * "Y" give the key "X.Y", while a missing dicoType leaves just "Y".
   */
  public static final String XMLNodeAttr_dicoType = "dicoType";
  public static final String XMLNodeAttr_entity = "entity";
  public static final String XMLNodeAttr_prefix = "prefix";
  public static final String XMLNodeAttr_suffix = "suffix";
  /**
   * Placed between joined source values and around the prefix and suffix in CopyAttribute; when
   * absent, values are joined with nothing between them.
   */
  public static final String XMLNodeAttr_separator = "separator";
  public static final String XMLNodeAttr_value = "value";
  /**
   * Only a value equal to "Inverse" ignoring case switches to SetMode.Inverse; any other value, or
   * no mode key, keeps Direct.
   */
  public static final String XMLNodeAttr_mode = "mode";
  /**
   * When present, attributes are read from objects reached through the named link instead of from
   * the reference or instance named by entity.
   */
  public static final String XMLNodeAttr_navigateOnLink = "navigateOnLink";

  /***************************************************
   * Enum Values
   ***********************************************/
  public enum SetMode {
    /**
     * Direct reads from the source endpoint and writes to the target; Inverse swaps both, so
     * source getters return target attributes and target getters return source attributes.
     */
    Direct, Inverse
  };

  /**
   * Names are matched against the re-keyed link entries of the configuration; Parent,
   * DELAsmProcessCanUseCnx and ProcessImplementLinkOcc are also the only navigateOnLink values
   * that getLinkedObjsAttrs resolves.
   */
  public enum Link {
    ProductImplementLink, PartialProductImplementLink, ProductImplementLinkOcc, ProcessImplementLinkOcc, DELAsmProcessCanUseCnx, DELLmiTimeConstraintCnx, DELLmiMaterialPathCnxCust, DELMfgResponsibilityCnx, DELFmiMfgSubstituteCnx, Parent, ReparentInstance, DataMaterialization
  };

  /**
   * Matched by name against the event keys found under each link entry of the configuration.
   */
  public enum LinkEvent {
    Create, Delete
  };

  private WebServiceContext webServiceContext;
  private LogContext logContext;

  private Link linkName;
  private LinkEvent linkEvent;

  /**
   * Each identifier may be a PID or a PLMID; the attribute getters pass it through
   * PLMIDUtil.getPID before the lookup, and a null identifier means that endpoint is never
   * fetched.
   */
  private String sourceRefPIDorPLMID;
  private String sourceInstPIDorPLMID;
  private String targetRefPIDorPLMID;
  private String targetInstPIDorPLMID;

  /**
   * Lazily filled caches of endpoint attribute maps; they stay null until a fetch succeeds, so a
   * failed or skipped fetch is attempted again on the next request.
   */
  private Map<String, Object> sourceRefAttrs;
  private Map<String, Object> sourceInstAttrs;
  private Map<String, Object> targetRefAttrs;
  private Map<String, Object> targetInstAttrs;

  /**
   * Two-level cache: navigateOnLink name to a map from the requesting object's identifier to the
   * list of linked objects' attribute maps.
   */
  private Map<String, Object> linkedObjectAttrs;

  /**
   * Result of computeUpdateActions: target PID mapped to a map of attribute full name to value,
   * where a later write to the same PID and attribute replaces an earlier one.
   */
  private Map<String, Object> updateReport;

  /**
   * Only stores the inputs and performs no lookups; context must not be null, since its log
   * context is read immediately.
   */
  public RelationAuthBLUtil(WebServiceContext context, Link linkName, LinkEvent linkEvent, String sourceRefPIDorPLMID,
      String sourceInstPIDorPLMID, String targetRefPIDorPLMID, String targetInstPIDorPLMID) {
    this.webServiceContext = context;
    this.logContext = webServiceContext.getLogContext();

    this.linkName = linkName;
    this.linkEvent = linkEvent;
    this.sourceRefPIDorPLMID = sourceRefPIDorPLMID;
    this.sourceInstPIDorPLMID = sourceInstPIDorPLMID;
    this.targetRefPIDorPLMID = targetRefPIDorPLMID;
    this.targetInstPIDorPLMID = targetInstPIDorPLMID;

    log("Has been initialized");
  }

  private void log(String logMsg) {
    logContext.println("--RelationAuthBLUtil-- : " + logMsg, XLogger.Level.INFO);
  }

  private void logDebug(String logMsg) {
    logContext.println("--RelationAuthBLUtil-- : " + logMsg, XLogger.Level.DEBUG);
  }

  /**
   * filterLog labels the stage; the whole report is printed as pretty JSON at INFO level.
   */
  private void logUpdateReport(String filterLog) {
    log("Update Report : " + filterLog);
    if (updateReport == null || updateReport.isEmpty())
      log("updateReport is empty");
    else
      log("updateReport : " + JsonUtil.prettyString(updateReport));
  }

  /**
   * This method provide the actions to perform such as attributes to be copied, if any action is detected as per
   * defined configuration. The result maps each target object PID to the attributes to update on it. Each condition
   * is evaluated on its own; the validations of a condition are ORed and the attributes of a validation are ANDed.
   */
  public Map<String, Object> computeUpdateActions() {

    // A fresh report per call keeps results from accumulating across calls, while the attribute
    // caches persist, so a second call on the same instance reuses fetched data.
    log("computeUpdateReport has been invoked");
    this.updateReport = new HashMap<>();

    // Any exception while walking the configuration is logged and whatever was recorded up to that
    // point is returned, so callers get a possibly partial map but not null.
    try {
      // Check for XML Configuration
      computeUpdateReportByXMLConfig();
      logUpdateReport("After Computing with XMLConfig info");
    } catch (Exception e) {
      log("Exception in computeUpdateReport : " + ExceptionUtil.getStackTrace(e));
    }
    log("computeUpdateReport has executed");
    logUpdateReport("Final");
    return updateReport;
  }

  /**
   * Called by computeUpdateActions
   */
  @SuppressWarnings({ "unchecked", "unchecked" })
  private void computeUpdateReportByXMLConfig() {
    logDebug("computeUpdateReportByXMLConfig has been invoked");

    // Returns null when no configuration exists for this link and event, in which case the report
    // stays empty.
    Map<String, Object> calculatedLinkAuthoringConfig = getLinkAuthoringXMLConfig(webServiceContext, linkName,
        linkEvent);
    if (calculatedLinkAuthoringConfig != null) {
      logDebug("LinkAuthoring config found for Link : " + linkName.toString() + " and Event is : "
          + linkEvent.toString());
      /* ***Dig in as per definition of the xml tree*** */

      if (calculatedLinkAuthoringConfig.containsKey(XMLNode_Condition)) {
        // The XML-to-map conversion yields a HashMap for a single child node and an ArrayList for
        // repeated ones, so both shapes are handled; a child of any other type is silently
        // ignored.
        if (calculatedLinkAuthoringConfig.get(XMLNode_Condition) instanceof HashMap<?, ?>) {
          logDebug("Link has single condition");
          Map<String, Object> condition = (HashMap<String, Object>) calculatedLinkAuthoringConfig
              .get(XMLNode_Condition);
          computeUpdateReportByCondition(condition);
        } else if (calculatedLinkAuthoringConfig.get(XMLNode_Condition) instanceof ArrayList<?>) {
          ArrayList<Object> conditionArray = (ArrayList<Object>) calculatedLinkAuthoringConfig
              .get(XMLNode_Condition);
          logDebug("Link Has multiple conditions : " + conditionArray.size());
          // The cast goes through Object because ArrayList<Object> cannot be cast directly to
          // ArrayList<Map<String, Object>>; each element is assumed to be a map.
          for (Map<String, Object> condition : (ArrayList<Map<String, Object>>) (Object) conditionArray)
            computeUpdateReportByCondition(condition);
        }
      }
      /* check if another Action without any condition exists */
      if (calculatedLinkAuthoringConfig.containsKey(XMLNode_Action)) {
        // This Action sits beside the Conditions and runs without any validation; it is read as a
        // single map, not a list.
        logDebug("Link has single action");
        // It runs after every conditional action, so where both write the same attribute of the
        // same PID, its value is the one left in the report.
        computeUpdateReportByAction((Map<String, Object>) calculatedLinkAuthoringConfig.get(XMLNode_Action));
      }
    } else {
      logDebug("LinkAuthoring config not found for Link : " + linkName.toString() + " and Event is : "
          + linkEvent.toString());
    }
    logDebug("computeUpdateReportByXMLConfig has executed");
  }

  /**
   * Level 2 Check If Condition exists, Check for one or more Validation, if matches execute action regardless of other
   * condition should exist as per definition of the xml tree
   *
   * @param conditionMap
   */
  @SuppressWarnings("unchecked")
  private void computeUpdateReportByCondition(Map<String, Object> conditionMap) {
    logDebug("computeUpdateReportByCondition has been invoked");
    // Starts false, so a Condition without any Validation node never runs its Action.
    boolean isValidationSuccessfull = false;
    if (conditionMap.containsKey(XMLNode_Validation)) {
      if (conditionMap.get(XMLNode_Validation) instanceof HashMap<?, ?>) {
        logDebug("Condition has single validation");
        isValidationSuccessfull = isConditionValid((Map<String, Object>) conditionMap.get(XMLNode_Validation));
        logDebug("Is Validation successfull : " + isValidationSuccessfull);
      } else if (conditionMap.get(XMLNode_Validation) instanceof ArrayList<?>) {
        ArrayList<Object> validationArray = (ArrayList<Object>) conditionMap.get(XMLNode_Validation);
        logDebug("Condition has multiple validations : " + validationArray.size());
        Iterator<Object> iterator = validationArray.iterator();
        // The loop stops at the first passing validation, giving OR semantics: with validations V1
        // false, V2 true and V3 unchecked, the condition passes after two evaluations.
        while (iterator.hasNext() && isValidationSuccessfull == false) {
          Map<String, Object> validation = (Map<String, Object>) iterator.next();
          isValidationSuccessfull = isConditionValid(validation);
          logDebug("Is Validation successfull : " + isValidationSuccessfull);
        }
      }
    }

    logDebug("Is condition valid : " + isValidationSuccessfull);

    // A passing Condition with no Action node records nothing.
    if (isValidationSuccessfull && conditionMap.containsKey(XMLNode_Action))
      computeUpdateReportByAction((Map<String, Object>) conditionMap.get(XMLNode_Action));

    logDebug("computeUpdateReportByCondition has executed");
  }

  /**
   *
   * Level 1 Check for multiple action nodes, Perform Copy Attribute and Set Attribute on the attributes present in it.
   * If Mode is not defined as "Inverse", "Direct" mode is used.
   *
   * If there is some issue in configuring Action Node in the XML, it might be logged instead of throwing any Exception
   *
   * @param actionMap
   */
  @SuppressWarnings("unchecked")
  private void computeUpdateReportByAction(Map<String, Object> actionMap) {
    // CopyAttribute entries are processed before SetAttribute entries, so a SetAttribute aimed at
    // the same target attribute of the same object overwrites the copied value.
    logDebug("computeUpdateReportByAction has been invoked");

    if (actionMap.containsKey(XMLNode_CopyAttribute)) {
      if (actionMap.get(XMLNode_CopyAttribute) instanceof HashMap<?, ?>) {
        logDebug("Action has single attribute to be copied");
        computeAttrsToUpdateByCopyAttribute((Map<String, Object>) actionMap.get(XMLNode_CopyAttribute));
      } else if (actionMap.get(XMLNode_CopyAttribute) instanceof ArrayList<?>) {
        ArrayList<Object> copyAttrList = (ArrayList<Object>) actionMap.get(XMLNode_CopyAttribute);
        logDebug("Action has multiple attributes to be copied : " + copyAttrList.size());
        for (Map<String, Object> copyAttr : (ArrayList<Map<String, Object>>) (Object) copyAttrList)
          computeAttrsToUpdateByCopyAttribute(copyAttr);
      }
    }

    if (actionMap.containsKey(XMLNode_SetAttribute)) {
      if (actionMap.get(XMLNode_SetAttribute) instanceof HashMap<?, ?>) {
        logDebug("Action has single attribute to be set");
        computeAttrsToUpdateBySetAttribute((Map<String, Object>) actionMap.get(XMLNode_SetAttribute));
      } else if (actionMap.get(XMLNode_SetAttribute) instanceof ArrayList<?>) {
        ArrayList<Object> setAttrList = (ArrayList<Object>) actionMap.get(XMLNode_SetAttribute);
        logDebug("Action has multiple attributes to be set : " + setAttrList.size());
        for (Map<String, Object> copyAttr : (ArrayList<Map<String, Object>>) (Object) setAttrList)
          computeAttrsToUpdateBySetAttribute(copyAttr);
      }
    }

    logDebug("computeUpdateReportByAction has executed");
  }

  /**
   * Builds one target value from one or more source attributes and records it for each target
   * object that carries the target attribute. For example, sources with values "X1", "" and "Y2",
   * separator "-", prefix "P" and suffix "S" give "X1-Y2" after the empty value is dropped, then
   * "P-X1-Y2-S" after prefix and suffix are added.
   */
  @SuppressWarnings("unchecked")
  private void computeAttrsToUpdateByCopyAttribute(Map<String, Object> copyAttr) {
    // XMLNode_SourceAttribute can be single or a collection
    List<Map<String, Object>> sourceAttrArray = null;

    // XMLNode_TargetAttribute is guaranteed to be single
    Map<String, Object> targetAttribute = ((Map<String, Object>) copyAttr.get(XMLNode_TargetAttribute));
    String targetAttrName, targetAttrDicoType, targetAttrFullName, targetAttrEntity, targetAttrNavOnLink;
    // Defaults before reading the node; the reads below replace them with null wherever the
    // configuration omits a key.
    targetAttrName = targetAttrDicoType = targetAttrFullName = targetAttrEntity = targetAttrNavOnLink = "";

    String targetNavOnLink_Separator;
    // Default Separator is ""
    targetNavOnLink_Separator = "";

    List<String> sourceAttrsValue = new ArrayList<String>();
    String sourceAttrsJoinedValue = null;

    Object sourceAttrValue = null;

    List<Map<String, Object>> targetMetaAttributes = null;
    Map<String, Object> singleTargetObjectAttrs = null;

    targetAttrName = (String) targetAttribute.get(XMLNodeAttr_name);
    targetAttrDicoType = (String) targetAttribute.get(XMLNodeAttr_dicoType);
    // Same full-name rule as validation, so copy targets and validation attributes are keyed alike
    // in the attribute maps.
    targetAttrFullName = targetAttrName;
    if (targetAttrDicoType != null)
      targetAttrFullName = targetAttrDicoType + "." + targetAttrName;
    targetAttrEntity = (String) targetAttribute.get(XMLNodeAttr_entity);

    if (targetAttribute.containsKey(XMLNodeAttr_separator)) {
      targetNavOnLink_Separator = (String) targetAttribute.get(XMLNodeAttr_separator);
    }

    logDebug("computeAttrsToUpdateByCopyAttribute has been invoked");

    // Decided per CopyAttribute node, so two copies in one action can run in different directions.
    SetMode mode = SetMode.Direct;
    if (copyAttr.containsKey(XMLNodeAttr_mode)
        && SetMode.Inverse.toString().equalsIgnoreCase(copyAttr.get(XMLNodeAttr_mode).toString()))
      mode = SetMode.Inverse;

    logDebug("Mode for SetAttribute is : " + mode.toString());

    // A single sourceAttribute is wrapped into a list
    if (copyAttr.get(XMLNode_SourceAttribute) instanceof HashMap<?, ?>) {
      sourceAttrArray = new ArrayList<Map<String, Object>>();
      sourceAttrArray.add((Map<String, Object>) copyAttr.get(XMLNode_SourceAttribute));
    } else
      sourceAttrArray = (List<Map<String, Object>>) copyAttr.get(XMLNode_SourceAttribute);

    Map<String, Object> sourceObjectAttrs = null;
    Map<String, Object> sourceAttribute = null;
    String sourceAttrName, sourceAttrDicoType, sourceAttrFullName, sourceAttrEntity, sourceAttrNavOnLink;

    for (Map<String, Object> sourceAttr : sourceAttrArray) {
      // Reset for each source so a map resolved for an earlier source is not reused when this one
      // resolves nothing.
      sourceObjectAttrs = null;
      sourceAttribute = null;

      // Read required values from each node
      sourceAttribute = sourceAttr;
      sourceAttrName = sourceAttrDicoType = sourceAttrFullName = sourceAttrEntity = sourceAttrNavOnLink = "";

      sourceAttrName = (String) sourceAttribute.get(XMLNodeAttr_name);
      sourceAttrDicoType = (String) sourceAttribute.get(XMLNodeAttr_dicoType);

      sourceAttrFullName = sourceAttrName;
      if (sourceAttrDicoType != null)
        sourceAttrFullName = sourceAttrDicoType + "." + sourceAttrName;

      sourceAttrEntity = (String) sourceAttribute.get(XMLNodeAttr_entity);

      sourceAttrNavOnLink = (String) sourceAttribute.get(XMLNodeAttr_navigateOnLink);

      logDebug("sourceAttribute to be copied is : " + sourceAttrFullName);
      logDebug("sourceNavigateOnLink is : " + sourceAttrNavOnLink);
      logDebug("separator is defined : " + (((String) targetAttribute.get(XMLNodeAttr_separator))));

      // navigateOnLink wins over entity; when only the first linked object is taken, any further
      // objects on that link are not read. An entity other than reference or instance leaves the
      // map null and the source is skipped.
      if (sourceAttrNavOnLink != null) {
        List<Map<String, Object>> sourceMetaAttributes = getSourceLinkedObjAttrsByMode(mode, sourceAttrNavOnLink);
        if (sourceMetaAttributes != null && !sourceMetaAttributes.isEmpty())
          sourceObjectAttrs = sourceMetaAttributes.get(0);
      } else if (sourceAttrEntity != null) {
        if (sourceAttrEntity.equalsIgnoreCase(reference))
          sourceObjectAttrs = getSourceRefAttrsByMode(mode);
        else if (sourceAttrEntity.equalsIgnoreCase(instance))
          sourceObjectAttrs = getSourceInstAttrsByMode(mode);
      }

      // Only non-empty String values are collected; a value of another type, such as a
      // multi-valued attribute, is logged and contributes nothing.
      if (sourceObjectAttrs != null && sourceObjectAttrs.containsKey(sourceAttrFullName)) {
        sourceAttrValue = sourceObjectAttrs.get(sourceAttrFullName);
        if (sourceAttrValue instanceof String) {
          String sourceValue = sourceAttrValue.toString();
          if (!sourceValue.isEmpty())
            sourceAttrsValue.add(sourceValue);
          logDebug("sourceAttribute to be copied exists in source Object and value is : "
              + sourceAttrValue.toString());
        } else
          logDebug(
              "No Support is provided, In case of sourceAttribute is MultiValue Attribute : " + sourceAttrValue.toString());

      }
    }

    // Source order is kept in the joined string; with no collected values the result is "" and
    // nothing is recorded, so prefix and suffix alone never produce a write.
    sourceAttrsJoinedValue = String.join(targetNavOnLink_Separator, sourceAttrsValue);

    if (sourceAttrsJoinedValue != null && !sourceAttrsJoinedValue.isEmpty()) {
      Map<String, String> updatedAttrs;
      targetAttrNavOnLink = (String) targetAttribute.get(XMLNodeAttr_navigateOnLink);

      logDebug("targetAttribute to be updated is : " + targetAttrFullName);
      logDebug("targetNavigateOnLink is : " + targetAttrNavOnLink);

      // Adding prefix key of targetAttribute
      if (targetAttribute.containsKey(XMLNodeAttr_prefix)) {
        // The prefix is joined with the same separator, so prefix "P", separator "-" and value "X"
        // give "P-X".
        sourceAttrsJoinedValue = (String) targetAttribute.get(XMLNodeAttr_prefix) + targetNavOnLink_Separator
            + sourceAttrsJoinedValue;
        logDebug("prefix is defined : " + ((String) targetAttribute.get(XMLNodeAttr_prefix)));
      }

      // Adding suffix key of targetAttribute
      if (targetAttribute.containsKey(XMLNodeAttr_suffix)) {
        sourceAttrsJoinedValue = sourceAttrsJoinedValue + targetNavOnLink_Separator
            + (String) targetAttribute.get(XMLNodeAttr_suffix);
        logDebug("suffix is defined : " + ((String) targetAttribute.get(XMLNodeAttr_suffix)));
      }

      // entity is consulted only when navigateOnLink is absent; a navigateOnLink may resolve to
      // several objects, each of which is updated.
      if (targetAttrNavOnLink != null)
        targetMetaAttributes = getTargetLinkedObjAttrsByMode(mode, targetAttrNavOnLink);
      else if (targetAttrEntity.equalsIgnoreCase(reference))
        singleTargetObjectAttrs = getTargetRefAttrsByMode(mode);
      else if (targetAttrEntity.equalsIgnoreCase(instance))
        singleTargetObjectAttrs = getTargetInstAttrsByMode(mode);

      // A single endpoint map is wrapped so the update loop treats it like a linked-object list.
      if (targetMetaAttributes == null && singleTargetObjectAttrs != null) {
        targetMetaAttributes = new ArrayList<Map<String, Object>>();
        targetMetaAttributes.add(singleTargetObjectAttrs);
      }

      if (targetMetaAttributes != null && !targetMetaAttributes.isEmpty()) {
        logDebug("No. of objects to be updated " + targetMetaAttributes.size());
        for (Map<String, Object> targetObjectAttrs : targetMetaAttributes) {
          // Objects whose attribute map lacks the target attribute are skipped, so only attributes
          // the object already exposes are written.
          if (targetObjectAttrs.containsKey(targetAttrFullName)) {
            String targetObjectPID;
            targetObjectPID = (String) targetObjectAttrs.get(Attribute_PID);

            logDebug("targetObject to update has pid : " + targetObjectPID);

            if (targetObjectPID != null) {
              updatedAttrs = null;
              // Entries for one PID are merged across actions, and a second write to the same
              // attribute replaces the first.
              if (updateReport.containsKey(targetObjectPID))
                updatedAttrs = (Map<String, String>) updateReport.get(targetObjectPID);
              else {
                updatedAttrs = new HashMap<String, String>();
                updateReport.put(targetObjectPID, updatedAttrs);
              }
              updatedAttrs.put(targetAttrFullName, sourceAttrsJoinedValue);
            }
          }
        }
      }
    }

    logDebug("computeAttrsToUpdateByCopyAttribute has executed");
  }

  /**
   * Writes a fixed value taken from the sourceAttribute's value key, instead of reading it from an
   * object; a missing value key yields null, which is stored as it is in the report.
   */
  @SuppressWarnings({ "unused", "unchecked" })
  private void computeAttrsToUpdateBySetAttribute(Map<String, Object> setAttr) {
    // XMLNode_SourceAttribute is guaranteed to be single
    Map<String, Object> sourceAttribute;
    String sourceAttrValue;

    // XMLNode_TargetAttribute is guaranteed to be an single
    Map<String, Object> targetAttribute;
    String targetAttrName, targetAttrDicoType, targetAttrFullName, targetAttrEntity, targetAttrNavOnLink;
    List<Map<String, Object>> targetMetaAttributes = null;
    Map<String, Object> singleTargetObjectAttrs = null;

    logDebug("computeAttrsToUpdateBySetAttribute has been invoked");

    SetMode mode = SetMode.Direct;
    if (setAttr.containsKey(XMLNodeAttr_mode)
        && SetMode.Inverse.toString().equalsIgnoreCase(setAttr.get(XMLNodeAttr_mode).toString()))
      mode = SetMode.Inverse;

    logDebug("Mode for SetAttribute is : " + mode.toString());

    // Fetching sourceAttribute from setAttr
    sourceAttribute = (Map<String, Object>) setAttr.get(XMLNode_SourceAttribute);
    // sourceAttribute is read as a single map here; only its value key is used, and name, entity
    // and navigateOnLink on it are ignored.
    sourceAttrValue = (String) sourceAttribute.get(XMLNodeAttr_value);
    logDebug("Value to set on target Object is : " + sourceAttrValue);

    // Fetching targetAttribute from setAttr
    targetAttribute = (Map<String, Object>) setAttr.get(XMLNode_TargetAttribute);

    // Fetching targetObject related nodes value from targetAttribute
    targetAttrName = (String) targetAttribute.get(XMLNodeAttr_name);
    targetAttrDicoType = (String) targetAttribute.get(XMLNodeAttr_dicoType);
    targetAttrFullName = targetAttrName;
    if (targetAttrDicoType != null)
      targetAttrFullName = targetAttrDicoType + "." + targetAttrName;
    targetAttrEntity = (String) targetAttribute.get(XMLNodeAttr_entity);
    targetAttrNavOnLink = (String) targetAttribute.get(XMLNodeAttr_navigateOnLink);

    // Target resolution follows the same order as in CopyAttribute: navigateOnLink first, then
    // entity reference or instance, with mode choosing which endpoint counts as target.
    if (targetAttrNavOnLink != null)
      targetMetaAttributes = getTargetLinkedObjAttrsByMode(mode, targetAttrNavOnLink);
    else if (targetAttrEntity.equalsIgnoreCase(reference))
      singleTargetObjectAttrs = getTargetRefAttrsByMode(mode);
    else if (targetAttrEntity.equalsIgnoreCase(instance))
      singleTargetObjectAttrs = getTargetInstAttrsByMode(mode);

    // A single endpoint map is wrapped so both resolution paths share the loop below.
    if (targetMetaAttributes == null && singleTargetObjectAttrs != null) {
      targetMetaAttributes = new ArrayList<Map<String, Object>>();
      targetMetaAttributes.add(singleTargetObjectAttrs);
    }

    // Register the value per target object PID in updateReport
    if (targetMetaAttributes != null && !targetMetaAttributes.isEmpty()) {
      Map<String, String> updatedAttrs;
      logDebug("No. of objects to be updated " + targetMetaAttributes.size());
      for (Map<String, Object> targetObjectAttrs : targetMetaAttributes) {
        // As with copies, only objects that already carry the attribute are updated, and objects
        // without a PID are skipped.
        if (targetObjectAttrs.containsKey(targetAttrFullName)) {
          String targetObjectPID;
          targetObjectPID = (String) targetObjectAttrs.get(Attribute_PID);

          logDebug("targetObject to update had pid : " + targetObjectPID);

          if (targetObjectPID != null) {
            updatedAttrs = null;
            if (updateReport.containsKey(targetObjectPID))
              updatedAttrs = (Map<String, String>) updateReport.get(targetObjectPID);
            else {
              updatedAttrs = new HashMap<String, String>();
              updateReport.put(targetObjectPID, updatedAttrs);
            }
            updatedAttrs.put(targetAttrFullName, sourceAttrValue);
          }
        }
      }
    }

    logDebug("computeAttrsToUpdateBySetAttribute has executed");

  }

  /**
   * Level 1 Check for validation As per current specification, Validation can be of 2 types
   * sourceAttribute/targetAttribute
   *
   * @param validationMap
   * @return true if all configured attribute conditions match
   */
  @SuppressWarnings("unchecked")
  private boolean isConditionValid(Map<String, Object> validationMap) {
    // Starts true, so a Validation with no sourceAttribute or targetAttribute children passes, and
    // all collected attribute conditions must match (AND).
    boolean isAttrConditionValid;
    ArrayList<Map<String, Object>> attributeConditions;

    isAttrConditionValid = true;

    logDebug("isConditionValid has been invoked");

    // Single Attribute(Map<>) and more than one attribute(ArrayList) can be
    // configured.
    // In order to simplify the logic, convert single to multiple one to handle both
    // scenarios with the same logic, from now onwards.
    attributeConditions = new ArrayList<Map<String, Object>>();
    // Keys other than targetAttribute and sourceAttribute, compared ignoring case, are skipped.
    for (String key : validationMap.keySet()) {
      // To ensure that only sourceAttribute and targetAttribute are only supported
      if (!key.equalsIgnoreCase(XMLNode_TargetAttribute) && !key.equalsIgnoreCase(XMLNode_SourceAttribute))
        continue;

      if (validationMap.get(key) instanceof HashMap<?, ?>) {
        Map<String, Object> attr = (Map<String, Object>) validationMap.get(key);
        // Tags the attribute map with its role key, so isAttrConditionMatch knows whether to read
        // the source or the target; this writes into the configuration map itself. The tag uses
        // the key as spelled in the XML, while isAttrConditionMatch looks up the exact constant,
        // so a differently cased key matches neither role there and the attribute is treated as
        // not matching.
        attr.put(key, attr.get(XMLNodeAttr_name));
        attributeConditions.add(attr);
      } else if (validationMap.get(key) instanceof ArrayList<?>) {
        // Add the key variable
        ArrayList<Map<String, Object>> tmpAttrs = (ArrayList<Map<String, Object>>) validationMap.get(key);
        // Each map of a repeated node is tagged the same way before all of them are added.
        tmpAttrs.forEach(item -> item.put(key, item.get(XMLNodeAttr_name)));

        attributeConditions.addAll(tmpAttrs);
      }
    }

    logDebug("Validation has " + attributeConditions.size() + " attribute configured");

    Iterator<Map<String, Object>> iterator = attributeConditions.iterator();

    // Stops at the first failing attribute; with attributes A true, B false and C unchecked, the
    // validation fails after two checks.
    while (iterator.hasNext() && isAttrConditionValid) {
      Map<String, Object> attrCondition = iterator.next();
      // Treated as a string map, so name, dicoType, entity, value and navigateOnLink are read as
      // strings.
      isAttrConditionValid = isAttrConditionMatch((Map<String, String>) (Object) attrCondition);
      logDebug("isAttrConditionValid : " + isAttrConditionValid);
    }

    logDebug("Final : isAttrConditionValid : " + isAttrConditionValid);

    logDebug("isConditionValid has executed");

    return isAttrConditionValid;
  }

  /**
   * Reads the attribute from the endpoint named by the role tag, always in Direct mode whatever
   * the action's mode, and tests the actual value against the configured value as a regular
   * expression over the whole string. For example, value "A.*" matches "ABC" but not "XABC". With
   * several linked objects, one match is enough; if no object carries the attribute, the result is
   * false.
   */
  private boolean isAttrConditionMatch(Map<String, String> attribute) {
    String navigateOnLink, attrName, attrDicoType, attrFullName, attrEntity;
    navigateOnLink = attrName = attrDicoType = attrFullName = attrEntity = "";

    String actualAttrValue, configValue;

    List<Map<String, Object>> targetMetaAttributes = null;
    Map<String, Object> singleTargetObjectAttrs = null;

    boolean isAttrConditionMatch = false;

    logDebug("isAttrConditionMatch has been invoked");

    navigateOnLink = attribute.get(XMLNodeAttr_navigateOnLink);
    attrName = attribute.get(XMLNodeAttr_name);
    attrDicoType = attribute.get(XMLNodeAttr_dicoType);
    attrFullName = attrName;
    if (attrDicoType != null)
      attrFullName = attrDicoType + "." + attrName;
    attrEntity = attribute.get(XMLNodeAttr_entity);

    logDebug("attribute to validate against : " + attrFullName);
    logDebug("navigateOnLink is : " + navigateOnLink);

    // The source role is checked first; a map tagged with neither role resolves no objects and
    // yields false.
    if (attribute.containsKey(XMLNode_SourceAttribute)) {
      if (navigateOnLink != null)
        targetMetaAttributes = getSourceLinkedObjAttrsByMode(SetMode.Direct, navigateOnLink);
      else if (attrEntity.equalsIgnoreCase(reference))
        singleTargetObjectAttrs = getSourceRefAttrs();
      else if (attrEntity.equalsIgnoreCase(instance))
        singleTargetObjectAttrs = getSourceInstAttrs();
    } else if (attribute.containsKey(XMLNode_TargetAttribute)) {
      if (navigateOnLink != null)
        targetMetaAttributes = getTargetLinkedObjAttrsByMode(SetMode.Direct, navigateOnLink);
      else if (attrEntity.equalsIgnoreCase(reference))
        singleTargetObjectAttrs = getTargetRefAttrs();
      else if (attrEntity.equalsIgnoreCase(instance))
        singleTargetObjectAttrs = getTargetInstAttrs();
    }

    if (targetMetaAttributes == null && singleTargetObjectAttrs != null) {
      targetMetaAttributes = new ArrayList<Map<String, Object>>();
      targetMetaAttributes.add(singleTargetObjectAttrs);
    }

    if (targetMetaAttributes != null && !targetMetaAttributes.isEmpty()) {
      logDebug("No. of objects to validate against " + targetMetaAttributes.size());
      for (Map<String, Object> targetObjectAttrs : targetMetaAttributes) {
        if (targetObjectAttrs.containsKey(attrFullName)) {
          configValue = attribute.get(XMLNodeAttr_value);
          // Non-string values are compared through their toString form.
          actualAttrValue = targetObjectAttrs.get(attrFullName).toString();

          // String.matches treats the configured value as a pattern, so characters such as "." or
          // "*" act as regex operators unless escaped.
          isAttrConditionMatch = actualAttrValue.matches(configValue);

          logDebug("Expected value : " + attribute.get(XMLNodeAttr_value));
          logDebug("Actual value : " + targetObjectAttrs.get(attrFullName).toString());
          logDebug("isAttrConditionMatch : " + isAttrConditionMatch);

          // The first matching object decides; later objects are not examined.
          if (isAttrConditionMatch)
            break;
        }
      }
    }

    logDebug("isAttrConditionMatch has executed");

    return isAttrConditionMatch;
  }

  /**
   * Reference endpoints are resolved as nav bus objects and their "attributesValue" entry becomes
   * the cached map. An exception is logged and the current cache, still null after a first
   * failure, is returned.
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> getSourceRefAttrs() {
    logDebug("SourceRefAttrs requested");

    try {
      if (this.sourceRefAttrs == null) {
        if (this.sourceRefPIDorPLMID != null) {
          logDebug("Fetching SourceRefAttrs");
          INavBusObject sourceRefInterNav = NavBusUtil.getNavBusObjectFromPID(webServiceContext,
              PLMIDUtil.getPID(sourceRefPIDorPLMID));
          this.sourceRefAttrs = (Map<String, Object>) AttributesUtilLWC
              .getAttributesByINavBusInternal(webServiceContext, sourceRefInterNav, null, false)
              .get("attributesValue");
        } else {
          logDebug("Couldn't fetch sourceRefAttrs as sourceRefPIDorPLMID is not provided");
        }
      }
    } catch (Exception e) {
      log("Exception while fetching SourceRefAttrs : " + ExceptionUtil.getStackTrace(e));
    }
    return this.sourceRefAttrs;
  }

  /**
   * Instance endpoints are resolved as nav bus connections, unlike references; fetch, caching and
   * failure handling follow getSourceRefAttrs.
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> getSourceInstAttrs() {
    logDebug("sourceInstAttrs requested");

    try {
      if (this.sourceInstAttrs == null) {
        if (this.sourceInstPIDorPLMID != null) {
          logDebug("Fetching sourceInstAttrs");
          INavBusConnection sourceInstInstanceNav = NavBusUtil.getNavBusConnectionFromPID(webServiceContext,
              PLMIDUtil.getPID(sourceInstPIDorPLMID));
          this.sourceInstAttrs = (Map<String, Object>) AttributesUtilLWC
              .getAttributesByINavBusInternal(webServiceContext, sourceInstInstanceNav, null, false)
              .get("attributesValue");
        } else {
          logDebug("Couldn't fetch sourceInstAttrs as sourceInstPIDorPLMID is not provided");
        }
      }
    } catch (Exception e) {
      log("Exception while fetching sourceInstAttrs : " + ExceptionUtil.getStackTrace(e));
    }
    return this.sourceInstAttrs;
  }

  /**
   * Same lazy fetch and caching as getSourceRefAttrs, for the target reference.
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> getTargetRefAttrs() {
    logDebug("targetRefAttrs requested");

    try {
      if (this.targetRefAttrs == null) {
        if (this.targetRefPIDorPLMID != null) {
          logDebug("Fetching targetRefAttrs");
          INavBusObject targetRefInterNav = NavBusUtil.getNavBusObjectFromPID(webServiceContext,
              PLMIDUtil.getPID(targetRefPIDorPLMID));
          this.targetRefAttrs = (Map<String, Object>) AttributesUtilLWC
              .getAttributesByINavBusInternal(webServiceContext, targetRefInterNav, null, false)
              .get("attributesValue");
        } else {
          logDebug("Couldn't fetch targetRefAttrs as targetRefPIDorPLMID is not provided");
        }
      }
    } catch (Exception e) {
      log("Exception while fetching targetRefAttrs : " + ExceptionUtil.getStackTrace(e));
    }
    return this.targetRefAttrs;
  }

  /**
   * Same lazy fetch and caching as getSourceInstAttrs, for the target instance.
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> getTargetInstAttrs() {
    logDebug("targetInstAttrs requested");

    try {
      if (this.targetInstAttrs == null) {
        if (this.targetInstPIDorPLMID != null) {
          logDebug("Fetching targetInstAttrs");
          INavBusConnection targetInstInstanceNav = NavBusUtil.getNavBusConnectionFromPID(webServiceContext,
              PLMIDUtil.getPID(targetInstPIDorPLMID));
          this.targetInstAttrs = (Map<String, Object>) AttributesUtilLWC
              .getAttributesByINavBusInternal(webServiceContext, targetInstInstanceNav, null, false)
              .get("attributesValue");
        } else {
          logDebug("Couldn't fetch targetInstAttrs as targetInstPIDorPLMID is not provided");
        }
      }
    } catch (Exception e) {
      log("Exception while fetching targetInstAttrs : " + ExceptionUtil.getStackTrace(e));
    }
    return this.targetInstAttrs;
  }

  /**
   * Resolves the attribute maps of objects reached from one endpoint through the named link,
   * caching results per link name and per requesting identifier. It returns an empty list when the
   * link name is unsupported or nothing is found, and whatever was collected so far when an
   * exception occurs.
   */
  @SuppressWarnings("unchecked")
  private List<Map<String, Object>> getLinkedObjsAttrs(String linkName, String sourceRefPIDorPLMID,

      String sourceInstPIDorPLMID) {
    logDebug("getlinkedObjsAttrs requested and linkName is : " + linkName + " refID : " + sourceRefPIDorPLMID
        + " instID : " + sourceInstPIDorPLMID);
    // Cached attributes of the linked objects, per PID of the requesting object
    Map<String, Object> linkedObjsAttrs;
    List<Map<String, Object>> linkedObjects;
    linkedObjects = new ArrayList<Map<String, Object>>();

    // The outer cache is created on first use; the null checks on it below are therefore always
    // satisfied.
    if (this.linkedObjectAttrs == null)
      this.linkedObjectAttrs = new HashMap<String, Object>();

    try {
      // Parent needs the instance identifier; the result is a one-element list holding the
      // attributes of the object the instance connection comes from, cached under the raw
      // identifier string.
      if (linkName.equalsIgnoreCase(Link.Parent.toString()) && sourceInstPIDorPLMID != null) {
        linkedObjsAttrs = null;
        if (this.linkedObjectAttrs != null && this.linkedObjectAttrs.containsKey(Link.Parent.toString())) {
          linkedObjsAttrs = (Map<String, Object>) this.linkedObjectAttrs.get(Link.Parent.toString());
        } else {
          linkedObjsAttrs = new HashMap<>();
          this.linkedObjectAttrs.put(Link.Parent.toString(), linkedObjsAttrs);
        }
        if (linkedObjsAttrs != null && linkedObjsAttrs.containsKey(sourceInstPIDorPLMID)) {
          linkedObjects = (List<Map<String, Object>>) linkedObjsAttrs.get(sourceInstPIDorPLMID);
        } else {
          INavBusConnection childInstInterNav = NavBusUtil.getNavBusConnectionFromPID(webServiceContext,
              PLMIDUtil.getPID(sourceInstPIDorPLMID));
          linkedObjects.add((Map<String, Object>) AttributesUtilLWC
              .getAttributesByINavBusInternal(webServiceContext, childInstInterNav.getFrom(), null, false)
              .get("attributesValue"));
          linkedObjsAttrs.put(sourceInstPIDorPLMID, linkedObjects);
        }
      } else if (linkName.equalsIgnoreCase(Link.DELAsmProcessCanUseCnx.toString())) {
        linkedObjsAttrs = null;
        if (this.linkedObjectAttrs != null
            && this.linkedObjectAttrs.containsKey(Link.DELAsmProcessCanUseCnx.toString())) {
          linkedObjsAttrs = (Map<String, Object>) this.linkedObjectAttrs
              .get(Link.DELAsmProcessCanUseCnx.toString());
        } else {
          linkedObjsAttrs = new HashMap<>();
          this.linkedObjectAttrs.put(Link.DELAsmProcessCanUseCnx.toString(), linkedObjsAttrs);
        }
        if (linkedObjsAttrs != null && linkedObjsAttrs.containsKey(sourceRefPIDorPLMID)) {
          linkedObjects = (List<Map<String, Object>>) linkedObjsAttrs.get(sourceRefPIDorPLMID);
        } else {
          // Here the reference ID is run through PLMIDUtil.getPID, like the other lookups. An
          // empty result is not cached, so the lookup is repeated on every call.
          INavBusObject refInterNav = NavBusUtil.getNavBusObjectFromPID(webServiceContext,
              PLMIDUtil.getPID(sourceRefPIDorPLMID));
          List<INavBusObject> canUseRes = RelationNavUtilLWC
              .getLinkedCapableResources(webServiceContext, refInterNav);
          if (!canUseRes.isEmpty()) {
            for (INavBusObject interNavBusObject : canUseRes) {
              linkedObjects.add((Map<String, Object>) AttributesUtilLWC
                  .getAttributesByINavBusInternal(webServiceContext, interNavBusObject, null, false)
                  .get("attributesValue"));
            }
            linkedObjsAttrs.put(sourceRefPIDorPLMID, linkedObjects);
          }
        }
      } else if (linkName.equalsIgnoreCase(Link.ProcessImplementLinkOcc.toString())) {
        linkedObjsAttrs = null;
        if (this.linkedObjectAttrs != null
            && this.linkedObjectAttrs.containsKey(Link.ProcessImplementLinkOcc.toString())) {
          linkedObjsAttrs = (Map<String, Object>) this.linkedObjectAttrs
              .get(Link.ProcessImplementLinkOcc.toString());
        } else {
          linkedObjsAttrs = new HashMap<>();
          this.linkedObjectAttrs.put(Link.ProcessImplementLinkOcc.toString(), linkedObjsAttrs);
        }
        if (this.linkName == Link.DELAsmProcessCanUseCnx) {
          INavBusObject refInterNav = NavBusUtil.getNavBusObjectFromPID(webServiceContext,
              PLMIDUtil.getPID(sourceRefPIDorPLMID));
          // Only operation references are followed; for other types nothing is collected and the
          // log line is written.
          if (TypesUtil.isOperationReferenceType(webServiceContext,
              NavBusUtil.getTypeFromNavBus(refInterNav))) {
            // The cache is consulted only after the reference lookup and type check, so those run
            // on each call.
            if (linkedObjsAttrs != null && linkedObjsAttrs.containsKey(sourceRefPIDorPLMID)) {
              linkedObjects = (List<Map<String, Object>>) linkedObjsAttrs
                  .get(sourceRefPIDorPLMID);
            } else {
              List<String> optionalMfgItemsPIDs = new ArrayList<>();
              // Each where-used occurrence of the operation is expanded to its implemented
              // manufacturing item paths.
              List<INavBusConnection> operOccInsts = InstanceNavUtilLWC
                  .whereUsedInternal(webServiceContext, refInterNav);
              for (INavBusConnection occInst : operOccInsts) {
                List<List<INavBus>> paths = RelationNavUtilLWC
                    .getImplementedMfgItemsForOperations(webServiceContext, Arrays.asList(occInst));
                for (List<INavBus> impPath : paths) {
                  // The last element of each path is taken as the implemented item; an item
                  // reached through two paths is listed twice, and its attributes are fetched
                  // twice.
                  INavBus coreImpMfgItem = impPath.get(impPath.size() - 1);
                  optionalMfgItemsPIDs.add(NavBusUtil.getPIDFromNavBus(coreImpMfgItem));
                }
              }
              if (!optionalMfgItemsPIDs.isEmpty()) {
                for (String pid : optionalMfgItemsPIDs) {
                  // Collected PIDs are resolved as connections, so the attributes come from
                  // instances, not references.
                  INavBusConnection optionalMfgItemInnterNav = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, pid);
                  linkedObjects.add((Map<String, Object>) AttributesUtilLWC
                      .getAttributesByINavBusInternal(webServiceContext, optionalMfgItemInnterNav, null, false)
                      .get("attributesValue"));
                }
                // Only a non-empty result is cached, so an operation with no implemented items is
                // looked up again on the next call.
                linkedObjsAttrs.put(sourceRefPIDorPLMID, linkedObjects);
              }
            }
          } else {
            logDebug("While authoring " + Link.DELAsmProcessCanUseCnx.toString() + " navigateOnLink : "
                + Link.ProcessImplementLinkOcc.toString() + " was requested but PLMSession is not available");
          }
        } else {
          logDebug("Configured linkName : " + linkName + " is not supported when authoring "
              +
              this.linkName.toString());
        }
      } else {
        logDebug("Configured linkName : " + linkName + " is not supported");
      }
    } catch (Exception e) {
      log("Exception while fetching linkedObjsAttrs : " + ExceptionUtil.getStackTrace(e));
    }
    return linkedObjects;
  }

  /**
   * Under Inverse, the source reference role is played by the target reference.
   */
  private Map<String, Object> getSourceRefAttrsByMode(SetMode mode) {
    logDebug("getSourceRefAttrsByMode requested and mode is : " + mode.toString());
    Map<String, Object> sourceRefAttrs;
    sourceRefAttrs = null;
    if (mode == SetMode.Direct)
      sourceRefAttrs = getSourceRefAttrs();
    else if (mode == SetMode.Inverse)
      sourceRefAttrs = getTargetRefAttrs();
    return sourceRefAttrs;

  }

  /**
   * Under Inverse, the source instance role is played by the target instance.
   */
  private Map<String, Object> getSourceInstAttrsByMode(SetMode mode) {
    logDebug("getSourceInstAttrsByMode requested and mode is : " + mode.toString());
    Map<String, Object> sourceInstAttrs;
    sourceInstAttrs = null;
    if (mode == SetMode.Direct)
      sourceInstAttrs = getSourceInstAttrs();
    else if (mode == SetMode.Inverse)
      sourceInstAttrs = getTargetInstAttrs();
    return sourceInstAttrs;
  }

  /**
   * Inverse navigates from the target endpoint's identifiers; Direct, and any other mode, from the
   * source's.
   */
  private List<Map<String, Object>> getSourceLinkedObjAttrsByMode(SetMode mode, String linkName) {
    logDebug("getSourceLinkedObjAttrsByMode requested and mode is : " + mode.toString() + " linkName is : " + linkName);
    String refPIDorPLMID, instPIDorPLMID;
    if (mode == SetMode.Inverse) {
      refPIDorPLMID = this.targetRefPIDorPLMID;
      instPIDorPLMID = this.targetInstPIDorPLMID;
    } else {
      refPIDorPLMID = this.sourceRefPIDorPLMID;
      instPIDorPLMID = this.sourceInstPIDorPLMID;
    }
    return getLinkedObjsAttrs(linkName, refPIDorPLMID, instPIDorPLMID);
  }

  /**
   * Mirror of getSourceRefAttrsByMode: Inverse returns the source reference.
   */
  private Map<String, Object> getTargetRefAttrsByMode(SetMode mode) {
    logDebug("getTargetRefAttrsByMode requested and mode is : " + mode.toString());
    Map<String, Object> targetRefAttrs;
    targetRefAttrs = null;
    if (mode == SetMode.Direct)
      targetRefAttrs = getTargetRefAttrs();
    else if (mode == SetMode.Inverse)
      targetRefAttrs = getSourceRefAttrs();
    return targetRefAttrs;
  }

  /**
   * Mirror of getSourceInstAttrsByMode: Inverse returns the source instance.
   */
  private Map<String, Object> getTargetInstAttrsByMode(SetMode mode) {
    logDebug("getTargetInstAttrsByMode requested and mode is : " + mode.toString());
    Map<String, Object> targetInstAttrs;
    targetInstAttrs = null;
    if (mode == SetMode.Direct)
      targetInstAttrs = getTargetInstAttrs();
    else if (mode == SetMode.Inverse)
      targetInstAttrs = getSourceInstAttrs();
    return targetInstAttrs;
  }

  /**
   * Mirror of getSourceLinkedObjAttrsByMode: Inverse navigates from the source endpoint.
   */
  private List<Map<String, Object>> getTargetLinkedObjAttrsByMode(SetMode mode, String linkName) {
    logDebug("getTargetLinkedObjAttrsByMode requested and mode is : " + mode.toString() + " linkName is : " + linkName);
    String refPIDorPLMID, instPIDorPLMID;
    if (mode == SetMode.Inverse) {
      refPIDorPLMID = this.sourceRefPIDorPLMID;
      instPIDorPLMID = this.sourceInstPIDorPLMID;
    } else {
      refPIDorPLMID = this.targetRefPIDorPLMID;
      instPIDorPLMID = this.targetInstPIDorPLMID;
    }
    return getLinkedObjsAttrs(linkName, refPIDorPLMID, instPIDorPLMID);
  }

  /**
   * True when a configuration entry exists: with a null link, any loaded configuration counts;
   * with a null event, an entry for the link suffices.
   */
  public static boolean hasOpening(WebServiceContext webServiceContext, Link linkName, LinkEvent linkEvent) {
    return getLinkAuthoringXMLConfig(webServiceContext, linkName, linkEvent) != null;
  }

  /**
   * To fetch the link authoring configuration XML content as HashMap and LinkAuthoring config from it
   *
   * @param linkName
   *          (Optional)
   * @param linkEvent
   *          (Optional)
   * @return LinkAuthorinConfig for requested
   */
  @SuppressWarnings("unchecked")
  private static Map<String, Object> getLinkAuthoringXMLConfig(WebServiceContext webServiceContext, Link linkName,
      LinkEvent linkEvent) {
    // Loads the configuration and reshapes it so links and events are keyed by name. For example,
    // {version, Link:[{name:"Parent", Event:{name:"Create", Condition:...}}]} becomes
    // {Parent:{Create:{Condition:...}}}; the entry for the given link and event is then returned,
    // or null when either is absent.
    Map<String, Object> linkAuthoringXMLConfig, linkConfig, eventConfig;
    linkAuthoringXMLConfig = null;
    linkConfig = null;
    eventConfig = null;
    LogContext logContext = webServiceContext.getLogContext();

    logContext.println("Requested LinkAuthoring config for", XLogger.Level.DEBUG);
    if (linkName != null) {
      logContext.println("Link : " + linkName.toString(), XLogger.Level.DEBUG);
    }
    if (linkEvent != null) {
      logContext.println("Event : " + linkEvent.toString(), XLogger.Level.DEBUG);
    }
    Map<String, Object> xmlMap = null;

    try {
      /**
       * Get the cached configuration xml file and recuperate the content as hashMap
       *
       **/
      xmlMap = PPRWebXMLUtil.getCachedDefaultConfigurationXMLAsMap(webServiceContext, "MfgItems",
          "DELWebMfgAssetsLinkAuthoring.xml");
      // Without the root node, or if loading throws, the configuration stays null and so does the
      // result.
      if (xmlMap != null && xmlMap.containsKey(XMLNode_Master)) {
        Map<String, Object> masterConfig = (Map<String, Object>) xmlMap.get(XMLNode_Master);

        // Moves each Link child under its own name and removes the Link key, so the remaining
        // entries are links plus version.
        replaceJsonKeyWithValue(masterConfig, XMLNode_Link, XMLNodeAttr_name);
        masterConfig.remove(XMLNodeAttr_version);
        // Every remaining entry is assumed to be a link map, whose Event children are re-keyed the
        // same way.
        for (Map.Entry<String, Object> link : masterConfig.entrySet()) {
          replaceJsonKeyWithValue((Map<String, Object>) link.getValue(), XMLNode_Event, XMLNodeAttr_name);
        }
        logContext.println("Fetched LinkAuthoring config and it is : " + JsonUtil.prettyString(masterConfig),
            XLogger.Level.DEBUG);
        linkAuthoringXMLConfig = masterConfig;
      }
    } catch (Exception e) {
      logContext.println(
          "Exception while fetching retreiving LinkAuthoring config : " + ExceptionUtil.getStackTrace(e));
    }

    // An unknown link or an unknown event yields null; a null link returns the whole reshaped
    // configuration, and a null event returns the link's entry.
    if (linkAuthoringXMLConfig != null) {
      if (linkName == null) {
        linkConfig = linkAuthoringXMLConfig;
        eventConfig = linkConfig;
        logContext.println("Since link name is not defined returned complete config", XLogger.Level.DEBUG);
      } else if (linkAuthoringXMLConfig.containsKey(linkName.toString())) {
        linkConfig = (Map<String, Object>) linkAuthoringXMLConfig.get(linkName.toString());
        if (linkEvent != null) {
          if (linkConfig.containsKey(linkEvent.toString()))
            eventConfig = (Map<String, Object>) linkConfig.get(linkEvent.toString());
          else
            logContext.println("There is no config for defined params", XLogger.Level.DEBUG);
        } else {
          logContext.println("Since linkEvent is not defined returned link config", XLogger.Level.DEBUG);
          eventConfig = linkConfig;
        }
      }
    }

    return eventConfig;
  }

  /**
   * Replaces the grouping key with one entry per child, keyed by the child's name value, then
   * removes that name from each child and the grouping key from the parent. A child without a name
   * is dropped, and two children sharing a name leave only the later one.
   */
  @SuppressWarnings("unchecked")
  private static void replaceJsonKeyWithValue(Map<String, Object> jsonObject, String key, String nameKey) {
    if (jsonObject.containsKey(key)) {
      if (jsonObject.get(key) instanceof HashMap<?, ?>) {
        Map<String, Object> ways = (HashMap<String, Object>) jsonObject.get(key);
        if (ways.containsKey(nameKey)) {
          jsonObject.put((String) ways.get(nameKey), ways);
          ways.remove(nameKey);
        }
      } else if (jsonObject.get(key) instanceof ArrayList<?>) {
        for (Map<String, Object> ways : (ArrayList<Map<String, Object>>) jsonObject.get(key)) {
          if (ways.containsKey(nameKey)) {
            jsonObject.put((String) ways.get(nameKey), ways);
            ways.remove(nameKey);
          }
        }
      }
      // Removed last; a child whose name equals the grouping key itself would be removed here too.
      jsonObject.remove(key);
    }
  }

}
