/*
 * Runs the "PropertiesInitialization" business rule for one type and turns its output into
 * per-attribute display settings plus an optional notification. The constructor builds a knowledge
 * instance of the type, attaches a "report" object to it, and creates one default AttributeElement
 * per type attribute. ExecRule first attaches an "attr_<name>" proxy object to the instance for
 * each attribute, holding visible, readOnly and authorizedValues. It then runs the rule on the
 * instance, reads Message, NLSMessage and Severity from the rule context, and copies the proxies
 * back into the elements on success. GetAttributeElement exposes the same map, so callers see
 * ExecRule's changes in place.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.basicServicesClasses.PropertiesServices;
import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.Severity;
import com.lanvebex.knowledge_itfs.IKweAttribute;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class BLInitializationRule
{
  private WebServiceContext _webServiceContext;
  private Context _context;
  private String _type;
  /**
   * Keyed by attribute name as returned by the type's getAttributes(true); both the proxy creation
   * and the element map iterate these keys.
   */
  private Map<String, IKweAttribute> _kweAttributes;
  /**
   * One entry per key of _kweAttributes, starting visible and editable; changeAttributeFromProxy
   * overwrites these flags and the authorized values.
   */
  private Map<String, AttributeElement> _attributeElements;
  /**
   * The object handed to the rule; it gains the dynamic attributes "report" and one "attr_<name>"
   * per type attribute.
   */
  private IKweInstance _instanceObj;

  private String PROPERTIES_FILE = "enoBusinessRule";
  private String PROP_READONLY = "readOnly";
  private String PROP_VISIBILITY = "visible";
  private String PROP_AUTHORIZED_VALUE = "authorizedValues";
  /**
   * Proxy attribute names are this prefix plus the attribute name, e.g. attribute "Weight" is
   * exposed to the rule as "attr_Weight".
   */
  private String PREFIX_ATTR = "attr_";
  private String PROP_REPORT = "report";
  private String PROP_REPORT_MESSAGE = "message";
  private String PROP_REPORT_SEVERITY = "severity";

  public BLInitializationRule(WebServiceContext webServiceContext, String type)
  {
    _webServiceContext = webServiceContext;
    _context = webServiceContext.getContext();
    _type = type;
    // InitKweAttributes must run first because InitAttributeElementMap iterates the _kweAttributes
    // map it fills.
    InitKweAttributes();
    InitAttributeElementMap();
  }

  public Map<String, AttributeElement> GetAttributeElement()
  {
    return _attributeElements;
  }

  /**
   * Returns null when no severity results, i.e. the chosen message is empty and the result is not
   * -1, -4 or -5, and also when any exception is caught.
   */
  public CollabNotification ExecRule() throws MatrixException
  {
    CollabNotification notif = null;
    String message = "";
    Severity severity = null;
    int severityUserData = 0;
    int result=0;
    try
    {
      fillProxyForBL();
      
      PLMCoreAbstractModeler systemNavModeler = (PLMCoreAbstractModeler) ModelerUtil.getSystemNavModeler( _webServiceContext.getSession() );
      IPLMTemplateContext templateContext = PLMxTemplateFactory.newContext( systemNavModeler);
      IKweInstance businessRuleContext = KweInterfacesServices.getBRServices().generateContext( templateContext.getExecuteRuleCtx(), _type, "PropertiesInitialization", templateContext.getUser(), templateContext.getRole(), templateContext.getProject(), templateContext.getOrganization() );

      result = KweInterfacesServices.getBRServices().executeValidationService( templateContext.getExecuteRuleCtx(), "PropertiesInitialization", _instanceObj, businessRuleContext );
      IKweValue msg = businessRuleContext.getValue(_context, "Message");
      IKweValue nlsMsg = businessRuleContext.getValue(_context, "NLSMessage");
      IKweValue id = businessRuleContext.getValue(_context, "Severity");
      message = getStringFromIKweValue(msg);
      String nlsMessage = getStringFromIKweValue(nlsMsg);
      severityUserData = getIntFromIKweValue(id);
      // The NLS message wins unless it is empty or "||"; e.g. Message "Bad value" with NLSMessage
      // "" yields "Bad value".
      message = "".equals(nlsMessage) || "||".equals(nlsMessage) ? message : nlsMessage;
      // A severity is derived only when there is some message, so a silent rule with a non-error
      // result produces no notification.
      if (!"".equals(message))
        severity = Severity.getSeverity(severityUserData);
      
      // Only results 0 and 1 copy proxy values back; a failure while copying is turned into result
      // -5, which the next check treats as an error.
      if (result == 1 || result == 0 )
      {
        try
        {
          changeAttributeFromProxy();
        }
        catch (KweValueException e)
        {
          result = -5;
          _webServiceContext.println( ExceptionUtil.getStackTrace( e ) );
        }
      }
      // For error codes, the rule's own message is replaced by the "BLErrors" setting and the
      // severity forced to ERROR, unless the rule already reported ERROR, in which case its
      // message is kept.
      if ((result == -1 || result == -4 || result == -5) && !Severity.ERROR.equals(severity))
      {
        severity = Severity.ERROR;
        message = PropertiesServices.getSettingProperty(_context, PROPERTIES_FILE, "BLErrors");
      }
      if (result < 0)
        System.out.println( "result of BL " + result );

      
      if (null == severity)
        return notif;
      notif = new CollabNotification( severity, message );
    }
    catch (Exception e)
    {
      _webServiceContext.println( ExceptionUtil.getStackTrace( e ) );
    }
    return notif;

  }

  // Init functions
  private IKweInstance createNewObject(IKweType kweType)
  {
    IKweValueFactory factory = KweInterfacesServices.getKweValueFactory();
    // The instance is created with the full attribute set of its type, the same set later used for
    // the proxies.
    return factory.createInstanceFromType( _context, kweType, kweType.getAttributes( true ) );
  }

  private void InitKweAttributes()
  {
      IKweType kweType = KweInterfacesServices.getKweDictionary().findType( _context, _type );
      _instanceObj = createNewObject(kweType);
      _kweAttributes = _instanceObj.getType().getAttributes( true );
      AddNotificationToInstance();
  }

  @SuppressWarnings( "rawtypes" )
  private void InitAttributeElementMap()
  {
    _attributeElements = new HashMap<String, AttributeElement>();
    for (Map.Entry elementAttribute : _kweAttributes.entrySet())
    {
      AttributeElement attributeElement = new AttributeElement();
      // Leaf name and name are both the attribute key; changeAttributeFromProxy finds each proxy
      // again through the leaf name.
      attributeElement.setLeafName((String) elementAttribute.getKey());
      attributeElement.setName((String) elementAttribute.getKey());
      attributeElement.setVisible(true);
      attributeElement.setReadOnly(false);
      _attributeElements.put((String) elementAttribute.getKey(), attributeElement);
    }
  }


  // BEFORE RULE EXECUTION
  @SuppressWarnings( "rawtypes" )
  private void fillProxyForBL()
  {
    // Each call adds a fresh proxy per attribute with default values, so the rule always starts
    // from visible, editable and the initial authorized-values list.
    for (Map.Entry<String, IKweAttribute> attributEntry : _kweAttributes.entrySet())
    {
      String attrName = attributEntry.getKey();
      IKweValueFactory factory = KweInterfacesServices.getKweValueFactory();
      IKweInstance attrInstance = createAttributeForBL(attributEntry);
      // The proxy instance is wrapped as a value so it can be stored in a Feature-typed attribute
      // of _instanceObj.
      IKweValue attributeProxyWrapper = factory.createValueFromInstance( _context, attrInstance );
      attributeProxyWrapper.setInstanceValue( attrInstance );
      ((IKweDynamicAttributes) _instanceObj).addAttribute( PREFIX_ATTR + attrName, GetKweType("Feature") );
      _instanceObj.setValue(_context, PREFIX_ATTR+attrName, attributeProxyWrapper);
    }
  }
  
  private void AddNotificationToInstance()
  {
    // The report object is a Feature with message "" and severity 1, stored under "report" for the
    // rule to read or fill.
    IKweValue reportObject = CreateNotificationObject();
    ((IKweDynamicAttributes) _instanceObj).addAttribute( PROP_REPORT, GetKweType("Feature"));
    _instanceObj.setValue(_context, PROP_REPORT, reportObject);
  }
  
  private IKweValue CreateNotificationObject()
  {
    IKweType typeString = GetKweType("String");
    IKweType typeInteger = GetKweType("Integer");
    
    IKweInstance objInstance = createNewObject(GetKweType("Feature"));
    IKweValueFactory factory = KweInterfacesServices.getKweValueFactory();
    IKweValue message = factory.createString( _context, "" );
    IKweValue severity = factory.createInteger( _context, 1 );
    
    ((IKweDynamicAttributes) objInstance).addAttribute( PROP_REPORT_MESSAGE, typeString);
    ((IKweDynamicAttributes) objInstance).addAttribute( PROP_REPORT_SEVERITY, typeInteger);
    
    objInstance.setValue( _context, PROP_REPORT_MESSAGE, message);
    objInstance.setValue( _context, PROP_REPORT_SEVERITY, severity );
    
    return  factory.createValueFromInstance( _context, objInstance );
    
  }
  
  private IKweInstance createAttributeForBL(Map.Entry<String, IKweAttribute> attributEntry)
  {
    IKweInstance instance = createNewObject(GetKweType("Feature"));

    ((IKweDynamicAttributes) instance).addAttribute( PROP_VISIBILITY, GetKweType("Boolean"));
    instance.setValue(_context, PROP_VISIBILITY, KweInterfacesServices.getKweValueFactory().createBoolean( _context, true ));

    ((IKweDynamicAttributes) instance).addAttribute( PROP_READONLY, GetKweType("Boolean") );
    instance.setValue(_context, PROP_READONLY, KweInterfacesServices.getKweValueFactory().createBoolean( _context, false ));

    IKweType authorizedValType = GetKweType("List");
    ((IKweDynamicAttributes) instance).addAttribute( PROP_AUTHORIZED_VALUE, authorizedValType );
    // The authorized-values slot starts as a List value from createNonNullValue and is read back
    // as an IKweList after the rule.
    IKweValue valueAV = authorizedValType.createNonNullValue( _context, null );
    instance.setValue(_context, PROP_AUTHORIZED_VALUE, valueAV );


    return instance;
  }

  private void setAuthorizedValuesFromInstance(IKweInstance instance, AttributeElement attributeElement) throws KweValueException
  {
    // If the rule leaves no list, the element's authorized values are left unchanged.
    IKweList authoriedValuesList = (IKweList) instance.getValue(_context, PROP_AUTHORIZED_VALUE).instanceValue();
    
    if (null!=authoriedValuesList)
    {
      List<String> oldValues = attributeElement.getAuthorizedValues();
      List<String> oldValuesNls = attributeElement.getAuthorizedValuesNls();
      
      List<String> newValues = new ArrayList<String>();
      List<String> newValuesNls = new ArrayList<String>();
      int size = authoriedValuesList.GetSize();
      // The list is indexed from 1, so items 1 through size are read.
      for (int i=1;i<=size;i++)
      {
        String currentValue = authoriedValuesList.GetItem(i).stringValue();
        String newValueNlsValue = currentValue;
        
        if (null!=oldValues)
        {
          // An existing value keeps its NLS label, and a new value uses itself as label. For
          // example, old values [A,B] with labels [Alpha,Beta] and rule output [B,C] give values
          // [B,C] and labels [Beta,C]. This relies on oldValuesNls being aligned with oldValues.
          int index = oldValues.indexOf( currentValue );
          if (index >= 0)
          {
            newValueNlsValue = oldValuesNls.get(index);
          }
        }

        newValues.add(currentValue);
        newValuesNls.add(newValueNlsValue);
      }
      attributeElement.setAuthorizedValues(newValues);
      attributeElement.setAuthorizedValuesNls(newValuesNls);
    }
  }

  // AFTER RULE EXECUTION
  private void changeAttributeFromProxy() throws KweValueException
  {
    for (AttributeElement attr : _attributeElements.values())
    {
      String attrName = attr.getLeafName();
      
      IKweValue blValue = _instanceObj.getValue(_context, PREFIX_ATTR+attrName);
      // Elements without a proxy value keep their current settings.
      if (null != blValue)
      {
        IKweInstance instanceOfBlValue = blValue.instanceValue();
        // These getters return null when the proxy lacks the flag, and that null is passed
        // straight to the element.
        attr.setReadOnly( getReadOnlyFromInstance(instanceOfBlValue) );
        attr.setVisible( getVisibilityFromInstance(instanceOfBlValue) );
        setAuthorizedValuesFromInstance(instanceOfBlValue, attr);
      }
    }
  }

  // tools
  private int getIntFromIKweValue(IKweValue value)
  {
    // Yields 0 when the value is null or cannot be read as an int; the failure is only logged.
    int result = 0;
    if (null != value)
      try
      {
        result = value.intValue();
      }
      catch (KweValueException e)
      {
        _webServiceContext.println( ExceptionUtil.getStackTrace( e ) );
      }
    return result;
  }
  
  private String getStringFromIKweValue(IKweValue value)
  {
    // Null becomes the empty string, which ExecRule treats as "no message".
    String result = "";
    if (null != value)
      result = value.toString();
    return result;
  }

  private IKweType GetKweType(String type)
  {
    return KweInterfacesServices.getKweDictionary().findType( _context, type );
  }
  
  private Boolean getReadOnlyFromInstance (IKweInstance inst) throws KweValueException
  {
    // Stays null when the proxy has no readOnly value.
    Boolean result = null;
    IKweValue v = inst.getValue( _context, PROP_READONLY );
    if (null!=v)
      result = v.booleanValue();
    return result;
  }
  private Boolean getVisibilityFromInstance (IKweInstance inst) throws KweValueException
  {
    // Stays null when the proxy has no visible value.
    Boolean result = null;
    IKweValue v = inst.getValue( _context, PROP_VISIBILITY );
    if (null!=v)
      result = v.booleanValue();
    return result;
  }
}
