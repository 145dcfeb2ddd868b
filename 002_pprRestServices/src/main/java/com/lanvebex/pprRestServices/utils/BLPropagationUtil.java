/*
 * Runs the attribute propagation business logic for one object and merges its outputs back into a
 * caller's attribute table. The constructor stores the request context, the Matrix context and the
 * object, the last two in fields inherited from ENOAttributesBase. CallPropagationBL gets the rule
 * from BLFactory and seeds it with the object's full attribute list, using the caller's values
 * where names match. It then runs the rule and copies the first database value of each output
 * attribute into the same table. Attributes are matched by short name: Type.Weight becomes Weight,
 * and a key with no dot or with several dots is used whole.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.attributesmngt.ENOAttributesBase;
import com.lanvebex.attributesmngt.customization.BLFactory;
import com.lanvebex.attributesmngt.customization.IBLProperties;
import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.Severity;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BLPropagationUtil extends ENOAttributesBase
{

  private WebServiceContext _webServiceContext;
  private LogContext _logContext;

  /**
   * Constructor of BL propagation class
   * @param webServiceContext
   * @param objectID
   */
  public BLPropagationUtil (WebServiceContext webServiceContext, String objectID)
  {
    _webServiceContext = webServiceContext;
    _context = webServiceContext.getContext();
    // _context and _object are fields inherited from ENOAttributesBase; they are set here for the
    // factory call and the attribute listing that follow.
    _object = UObjectWithSelect.newInstance(_context, objectID);
    _logContext = webServiceContext.getLogContext();
  }

  private IBLProperties BuildPropagationBL()
  {
    _logContext.println("CallPropagationBL[BuildPropagationBL] Start");

    IBLProperties iPropagationBL = BLFactory.getPropagationBL(_context, _object);

    _logContext.println("CallPropagationBL[BuildPropagationBL] End");

    return iPropagationBL;
  }

  /**
   * Every attribute of the object goes into the rule's value map. Only those whose short name
   * appears in iAttributes get a new value; the others keep what getAllAttribute returned.
   */
  private void AddValueMapToRule(Hashtable<String, Object> iAttributes, IBLProperties iPropagationBL) throws Exception
  {
    Map<String, AttributeElement> newAttributeList = this.getAllAttribute();

    Set<Map.Entry<String, AttributeElement>> lEntry = newAttributeList.entrySet();
    Iterator<Map.Entry<String, AttributeElement>> lIter = lEntry.iterator();

    while ( lIter.hasNext() )
    {
      Map.Entry<String, AttributeElement> lTmp = lIter.next();

      String lFullName = lTmp.getKey();
      String lAttributeName;

      // For example, Part.Weight splits into two pieces and gives Weight, while Weight or a.b.c
      // are looked up unchanged.
      String[] iFullNameArray = lFullName.split("\\.");
      if (iFullNameArray.length == 2)
      {
        lAttributeName = iFullNameArray[1];
      }
      else
      {
        lAttributeName = lFullName;
      }

      if (iAttributes.containsKey(lAttributeName))
      {
        Object lStringValue = iAttributes.get(lAttributeName);
        // Any value is reduced to its toString form and stored as a one-element list, as both the
        // database value and the display value.
        List<String> lTemp = Arrays.asList(lStringValue.toString());
        lTmp.getValue().setValueDB(lTemp);
        lTmp.getValue().setValue(lTemp);
      }
    }

    iPropagationBL.addValueMap(newAttributeList);

  }

  public Hashtable<String, Object> CallPropagationBL(Hashtable<String, Object> iAttributes)
  {
    _logContext.println("CallPropagationBL Start");

    try
    {
      IBLProperties lPropagationBL = BuildPropagationBL();

      AddValueMapToRule(iAttributes, lPropagationBL);

      HashMap<String, AttributeElement> outAttributeList = new HashMap<String, AttributeElement>();

      _logContext.println("CallPropagationBL BL invocation Start");

      // outAttributeList starts empty and is filled by executeBL. Only the attributes it returns
      // are copied back.
      CollabNotification iNotification = lPropagationBL.executeBL(outAttributeList);

      _logContext.println("CallPropagationBL BL invocation End");

      if (null != iNotification)
      {
        // Only ERROR severity stops the call, with a 500 carrying the notification's message;
        // notifications of any other severity are ignored.
        if (iNotification.getSeverity().equals(Severity.ERROR))
        {
          _logContext.println("CallPropagationBL BL invocation Generate ERROR !!!");

          ExceptionUtil.ThrowWebApplicationException(_webServiceContext, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), iNotification.getMessage());
        }
      }

      Set<Map.Entry<String, AttributeElement>> lEntry = outAttributeList.entrySet();
      Iterator<Map.Entry<String, AttributeElement>> lIter = lEntry.iterator();

      while ( lIter.hasNext() )
      {
        Map.Entry<String, AttributeElement> lTmp = lIter.next();

        String lFullName = lTmp.getKey();
        String lAttributeName;

        String[] iFullNameArray = lFullName.split("\\.");
        if (iFullNameArray.length == 2)
        {
          lAttributeName = iFullNameArray[1];
        }
        else
        {
          lAttributeName = lFullName;
        }

        // Only the first database value of each output is kept, and it overwrites any caller entry
        // under the same short name.
        String lValue = lTmp.getValue().getValueDB().get(0);
        iAttributes.put(lAttributeName, lValue);
      }

    }
    catch (WebApplicationException iWebExe)
    {
      // A WebApplicationException raised inside the try is logged and rethrown unchanged instead
      // of being wrapped again below.
      ExceptionUtil.printException(iWebExe, _webServiceContext.getLogContext(), "CallPropagationBL WebException occured : ");
      throw iWebExe;
    }
    catch (Exception iExe)
    {
      ExceptionUtil.printException(iExe, _webServiceContext.getLogContext(), "CallPropagationBL Exception occured : ");

      // Any other exception becomes a 500 that carries the exception's message.
      ExceptionUtil.ThrowWebApplicationException(_webServiceContext, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), iExe.getMessage());
    }

    _logContext.println("CallPropagationBL Ended");

    // The caller's table is modified in place and also returned.
    return iAttributes;
  }

}
