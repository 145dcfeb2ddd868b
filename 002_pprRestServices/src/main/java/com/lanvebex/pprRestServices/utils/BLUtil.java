/*
 * Static helpers for calling knowledge-engine business logic. They declare arguments on an input
 * instance, convert Java lists, maps and PLM entities into IKweValue arguments, and read list
 * results back as strings. The entity helper turns logical ids into PLM ids, opens the entities
 * through EntityNavUtil, and stores each converted value under the logical id it came from. The
 * two string constants are key names exposed to callers.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class BLUtil
{
  public static final int  BL_CALL_WITH_EMPTY_INPUT = 1000 ;
  public static final String BLExecutionRetCode = "BLExecutionRetCode";
  public static final String BLExecutionResult = "BLExecutionResult";
  
  public static IKweInstance addBLParameter(IKweInstance iInputInstance, String iArgumentName, IKweType iArgumentType)
  {
    ((IKweDynamicAttributes)iInputInstance).addAttribute(iArgumentName,iArgumentType);
    // The instance must implement IKweDynamicAttributes for the cast above; the same instance
    // comes back so calls can be chained.
    return iInputInstance;
  }

  public static List<String> getOutputListFromBLResult(Context iContext, IKweInstance iResultInstance, String lParentArgument) throws KweValueException
  {
    IKweList lList;
    List<String> lOutputList = new ArrayList<String>();
    lList=(IKweList) iResultInstance.getValue(iContext, lParentArgument).instanceValue();
    // Knowledge lists are indexed from 1 to GetSize inclusive, so a three-item list is read at 1,
    // 2 and 3, and each item is converted with asString.
    for (int lListIt=1;lListIt<=lList.GetSize();lListIt++)
    {
      lOutputList.add(lList.GetItem(lListIt).asString());
    }
    
    return lOutputList ;
  }

  public static <T> IKweValue getIKweValueOfList(Context iContext ,IKweValueFactory iValueFactory, List<T> iList) throws KweEvaluationException {
    return OpeningFunctionServices.convertObjectToIKweValue(iContext, iValueFactory, iList);
  }

  public static IKweValue getIKweValueOfEntity(Context iContext ,IKweValueFactory iValueFactory, PLMxEntityDef iEntity) throws KweEvaluationException {
    return OpeningFunctionServices.convertPLMxEntityDefToIKweValue(iContext, iValueFactory, iEntity);
  }

  public static IKweValue getIKweValueOfMap(Context iContext, IKweDictionary iDictionary, IKweValueFactory iValueFactory, Map<String, IKweValue> iMap){
    // The map becomes the content of a new instance of the dictionary's VolatileInstance type, and
    // that instance is then wrapped as a value.
    IKweType lType = iDictionary.findType(iContext, "VolatileInstance");
    IKweInstance lInstance = iValueFactory.createInstanceFromType(iContext, lType, iMap);
    return iValueFactory.createValueFromInstance(iContext, lInstance);
  }

  public static Map<String, IKweValue> getIKweValueMapOfEntities(WebServiceContext iWSContext, IKweValueFactory iValueFactory, List<String> iEntityLogIds) throws Exception, KweEvaluationException {
    List<String> lPlmID = PLMIDUtil.getPLMIDs(iWSContext.getSession(), iEntityLogIds);
    Map<String,PLMxEntityDef> lMapEntities = EntityNavUtil.openEntities(iWSContext, lPlmID);
    Map<String,IKweValue> lMapEntitiesValues = new HashMap<String,IKweValue>();
    // lPlmID is read by position, so getPLMIDs must return one PLM id per logical id, in the same
    // order. Each opened entity is then looked up by its PLM id and stored under the original
    // logical id.
    for (int i=0;i<iEntityLogIds.size();i++)
    {
      String iPlMID = lPlmID.get(i);
      lMapEntitiesValues.put(iEntityLogIds.get(i), getIKweValueOfEntity(iWSContext.getContext(), iValueFactory, lMapEntities.get(iPlMID)));
    }
    return lMapEntitiesValues;
  }
}
