/*
 * Holds four sets of type names and three maps from a string key to a set of type names, all
 * supplied once through the package-private constructor and read back through getters.
 * getAggregationMapForPPRType chooses one of the three maps from a type string, and SYSTEM and
 * OPERATION share one map.
 */
package com.lanvebex.pprRestServices.utils;

import java.util.HashMap;
import java.util.HashSet;

public class TypeAggregationMap 
{
      HashSet<String> systemTypes, operationTypes,processTypes, resourceTypes;
      HashMap<String, HashSet<String>> systemAndOperationTypeMap,processTypeMap,resourceTypeMap;

      /**
       * Stores the given references as they are, with no copy, so later changes the caller makes
       * to these collections show through this object.
       */
      TypeAggregationMap(HashSet<String> systemTypes,HashSet<String> operationTypes,HashSet<String> processTypes,HashSet<String> resourceTypes,HashMap<String, HashSet<String>> systemAndOperationTypeMap,HashMap<String, HashSet<String>> processTypeMap,HashMap<String, HashSet<String>> resourceTypeMap) 
     {
          this.systemTypes = systemTypes;
          this.operationTypes = operationTypes;
          this.processTypes = processTypes;
          this.resourceTypes = resourceTypes;
          this.systemAndOperationTypeMap = systemAndOperationTypeMap;
          this.processTypeMap = processTypeMap;
          this.resourceTypeMap = resourceTypeMap;   
      }
      
     public HashMap<String, HashSet<String>> getAggregationMapForPPRType(String pprType)
     {
         // Matching is exact and case-sensitive, so "system" falls through to null; a null pprType
         // throws NullPointerException here.
         if(pprType.equals("SYSTEM")||pprType.equals("OPERATION"))
         {
             return this.systemAndOperationTypeMap;
         }
         else if(pprType.equals("PROCESS"))
         {
             return this.processTypeMap;
         }
         else if(pprType.equals("RESOURCE"))
         {
             return this.resourceTypeMap;
         }

        // Any other value gives null, so callers must check the result before using it.
        return null;
     }
    /**
     * @return the systemTypes
     */
    public HashSet<String> getSystemTypes() {
        // Each getter returns the stored collection itself, so changes made through it alter this
        // object's state.
        return systemTypes;
    }
    /**
     * @return the operationTypes
     */
    public HashSet<String> getOperationTypes() {
        return operationTypes;
    }
    /**
     * @return the processTypes
     */
    public HashSet<String> getProcessTypes() {
        return processTypes;
    }
    /**
     * @return the resourceTypes
     */
    public HashSet<String> getResourceTypes() {
        return resourceTypes;
    }
    /**
     * @return the systemAndOperationTypeMap
     */
    public HashMap<String, HashSet<String>> getSystemAndOperationTypeMap() {
        return systemAndOperationTypeMap;
    }
    /**
     * @return the processTypeMap
     */
    public HashMap<String, HashSet<String>> getProcessTypeMap() {
        return processTypeMap;
    }
    /**
     * @return the resourceTypeMap
     */
    public HashMap<String, HashSet<String>> getResourceTypeMap() {
        return resourceTypeMap;
    }
    
}
