package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.PPRWebXMLUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

public class PhantomNodeUtil 

{
	//Global variables
	private static final String XMLInfo_FileName = "DELWebMfgAssetsPhantomNodeConfig.xml";
	private static final String reference = "reference";
	private static final String instance = "instance";
	private static final String XMLNode_Master = "PhantomNodeConfig";
	private static final String XMLNode_Condition = "Condition"; 
	private static final String XMLNode_Validation = "Validation";
	private static final String XMLNode_Attribute = "Attribute";
	private static final String XMLNodeAttr_name = "name";
	private static final String XMLNodeAttr_value = "value";
	
	private WebServiceContext _webServiceContext;
	private Map<String, String > _referenceAttributeMap;
	private Map<String, String > _instanceAttributeMap;
	private CompletableFuture<Map<String, Map< String, String >>> _readXMLCompletable;
	private CompletableFuture<Void> _postReadXMLCompletable;
	
	/***
	 * Constructor for the class PhantomNodeUtil
	 * @param context of type WebServiceContext
	 */
	public PhantomNodeUtil(WebServiceContext context)
	{
		_webServiceContext = context;

		// A failed or missing configuration yields an empty list, so both attribute maps exist but
		// are empty and no attribute condition can make a node phantom.
		_readXMLCompletable = readXMLFileAsync()
							.thenApply(optExists -> optExists.orElseGet(Collections:: emptyList))
							.thenApply(conditionMap-> storeAttributeConditions(conditionMap));
							
		// The attribute maps are filled only when this stage runs; any method reading
		// _referenceAttributeMap or _instanceAttributeMap must first call waitTillXMLReadDone(),
		// or it sees null.
		_postReadXMLCompletable = _readXMLCompletable
							.thenAccept(p -> {
								_referenceAttributeMap = p.get("referenceAttributes");
								_instanceAttributeMap = p.get("instanceAttributes");
							});
	}
	
	/***
	 * Wait till asynchronous task readXMLFileAsync() completes
	 */
	public void waitTillXMLReadDone()
	{
		// join() blocks the calling thread until the maps are stored; an exception from the read
		// surfaces here as CompletionException.
		if (!_postReadXMLCompletable.isDone())
			_postReadXMLCompletable.join();
	}

	/***
	 * Get set of reference attributes to modify to add Phantom condition
	 * @return To fetch the attributes set asynchronously
	 */
	public CompletableFuture<Set<String >> getReferenceAttributeNamesAsync()
	{
		// Uses the earlier stage, so the key set can be requested without waiting for the maps to
		// be stored in the fields.
		return _readXMLCompletable
				.thenApply(p -> p.get("referenceAttributes").keySet());
	}

	/***
	 * To set of instance attributes that can be modified retrieved asynchronously
	 * @return To fetch the attributes set asynchronously
	 */
	public CompletableFuture<Set<String >> getInstanceAttributeNamesAsync()
	{
		return _readXMLCompletable
				.thenApply(p -> p.get("instanceAttributes").keySet());
	}

	/***
	 * Read the configuration XML file "DELWebMfgAssetsPhantomNodeConfig.xml" and collect its validation nodes
	 * @return list of validation nodes, empty if the configuration could not be read
	 */
	private Optional<List<Map< String, Object>>> readXMLFile()
	{
		LogContext logContext = _webServiceContext.getLogContext();
		List<Map< String, Object>> conditionMapList = null ;
		
		Map<String, Object> phantomNodeConfig = null;
		try
		{
			//Fetch PhantomNodeConfig data in the form of a map
			Map<String, Object> defaultConfigXMLInMap;
			
			defaultConfigXMLInMap = PPRWebXMLUtil.getDefaultConfigurationXMLAsMap(_webServiceContext, "MfgItems", XMLInfo_FileName);
			// Only the PhantomNodeConfig root is used; a missing map or root leaves
			// phantomNodeConfig null and the result empty.
			if(defaultConfigXMLInMap!=null && defaultConfigXMLInMap.containsKey(XMLNode_Master))
			{
				phantomNodeConfig = (Map<String, Object>) defaultConfigXMLInMap.get(XMLNode_Master);
				logContext.printMapOnDebugLevel("Fetched PhanthomNodeConfig and it is: ", phantomNodeConfig);
			}
		}
		catch (Exception e)
		{
			logContext.println( "Exception while reading XML DELWebMfgItemPhantomNodeConfig : " + ExceptionUtil.getStackTrace(e));
		} 
		finally
		{
			// Runs even after an exception, so a configuration fetched before the failure is still
			// parsed; an exception thrown here propagates into the future.
			if(phantomNodeConfig!=null)
			{
				//Get list of <condition> nodes inside <PhantomNodeConfig>
				List<Map< String, Object>> conditionList = getConditions(phantomNodeConfig);
				
				//For every <condition> node, details in <Validation> node is stored as a map
				conditionMapList = getValidations(conditionList);
			}
			else
				logContext.println("Couldn't retrive PhantomNodeConfig from: DELWebMfgItemPhantomNodeConfig", XLogger.Level.DEBUG);					
		}
		// Empty when the configuration was not found; the constructor turns that into an empty
		// list.
		return Optional.ofNullable(conditionMapList);
	}

	/***
	 * Read the configuration XML file "DELWebMfgAssetsPhantomNodeConfig.xml" asynchronously
	 * @return CompletableFuture holding the read validation nodes
	 */
	private CompletableFuture<Optional<List<Map<String, Object>>>> readXMLFileAsync()
	{
		// Each instance creates its own single-thread executor for one read; the executor is shut
		// down after the read is submitted, so its thread ends once the read completes.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		CompletableFuture<Optional<List<Map<String, Object>>>> readFuture = CompletableFuture.supplyAsync(()->readXMLFile(), executor);
		executor.shutdown();
		return readFuture;
	}
	
	/*****
	 * To check whether the part object is not manufacturable
	 * @param referenceAttributes
	 * @return Whether not manufacturable
	 */
	private boolean isNotManufacturableConfigured(Map<String, Object> referenceAttributes)
	{
		boolean isNotManufacturable = false;
		
		// The cast assumes a String value; a key present with a null value throws
		// NullPointerException on equalsIgnoreCase.
		if(referenceAttributes != null && referenceAttributes.containsKey("V_IsManufacturable")
		   && ((String)referenceAttributes.get("V_IsManufacturable")).equalsIgnoreCase("False"))
		{
			isNotManufacturable = true;
		}
		return isNotManufacturable;
	}
	
	
	/*****
	 * To check whether part object is considered as phantom by all of the configured reference attribute conditions
	 * @param referenceAttributes
	 * @return Whether part object matches all of the reference conditions
	 */
	private boolean isPhantomConfiguredInRefAttributes(Map<String, Object> referenceAttributes)
	{
		boolean isMatching = false;
		if (_referenceAttributeMap.size() >0)
			isMatching = isValid(_referenceAttributeMap, referenceAttributes);

		return isMatching;
	}

	/*****
	 * To check whether part object is considered as phantom by all of the configured instance attribute conditions
	 * @param instanceAttributes
	 * @return Whether part object matches all of the instance conditions
	 */
	private boolean isPhantomConfiguredInInstAttributes(Map<String, Object> instanceAttributes)
	{
		boolean isMatching = false;
		
		if (_instanceAttributeMap.size() >0)
			isMatching = isValid(_instanceAttributeMap , instanceAttributes);
		
		return isMatching;
	}

	/*****
	 * Given part objects attributes, find out whether considered as phantom by the criteria specified in the XML 
	 * @param referenceAttributes
	 * @param instanceAttributes
	 * @return Whether part object is to be considered as PHANTOM or not
	 */
	public boolean isPhantomNode(Map<String, Object> referenceAttributes, Map<String, Object> instanceAttributes)
	{
		// Must come first, because the reference and instance attribute maps stay null until the
		// asynchronous read has stored them.
		waitTillXMLReadDone();
		int cnt = 0;
		// V_IsManufacturable set to "False" (any case) decides phantom on its own, before any
		// configured condition is checked.
		boolean isPhantom = isNotManufacturableConfigured(referenceAttributes);
		
		if(!isPhantom)
		{
			// Reference and instance conditions are alternatives: either group matching in full is
			// enough, and the instance check runs only when the reference group fails.
			isPhantom = isPhantomConfiguredInRefAttributes(referenceAttributes);
			
			if(!isPhantom)
				isPhantom = isPhantomConfiguredInInstAttributes(instanceAttributes);
		}
		return isPhantom;
	}
	
	/*****
	 * Filter out reference and instance attributes from attribute condition
	 * @param attributeConditionMapList list of validation nodes read from the XML
	 * @return map holding the reference and the instance attribute conditions
	 */
	private Map<String, Map< String, String >> storeAttributeConditions(List<Map< String, Object>> attributeConditionMapList) 
	{
			Function<String [], String > getType=(String [] nameList)->{
				String attrType = "unknownType";
				String type = nameList[1];
				
				// The suffix after the last dot selects the target map, compared without case; any
				// other suffix is ignored.
				attrType = (type.equalsIgnoreCase(reference)) ? reference:(type.equalsIgnoreCase(instance)) ? instance:"unknownType";
				return attrType;
			};
			Function<String [], String > getName=(String [] nameList)->{
				return nameList[0];
				};
				
				Map<String, String> referenceAttributeMap = new HashMap<String, String>();
				Map<String, String> instanceAttributeMap = new HashMap<String, String>();
				
				//If PhantomNodeConfig is available in XML and has conditions
				if(attributeConditionMapList.size() >0)
				{
					//Get list of all the attribute conditions present in the configuration XML
					List<Map<String, String >> attributeConditions = attributeConditionMapList.stream()
											.flatMap(attributeConditionMap -> getAttributeConditions(attributeConditionMap).stream())
											.collect(Collectors.toList());
					
					// Splits only at the last dot, so "V_Name.reference" gives ["V_Name",
					// "reference"]; a name without a dot gives one element and is skipped, and
					// "a.b.reference" keeps "a.b" as the attribute name.
					Pattern p = Pattern.compile("\\.(?=[^.]+$)");
					
					//Using the conditions, get data to store separately on reference and instance attributes
					for(Map<String, String> attr: attributeConditions )
					{
						String attrName = attr.get(XMLNodeAttr_name);
						String attrValue = attr.get(XMLNodeAttr_value);
						// A missing name attribute makes attrName null and this call throws; only
						// empty names are skipped.
						if(!attrName.isEmpty())
						{
							String[] nameList = p.split(attrName);
							if(nameList.length == 2)
							{
								String attrType = getType.apply(nameList);
								attrName = getName.apply(nameList);

								// Conditions from all Condition nodes are merged into one map per
								// type; a duplicate attribute name keeps the value read last.
								if(attrType.equals(reference))
									referenceAttributeMap.put(attrName, attrValue);
								else if(attrType.equals(instance))
									instanceAttributeMap.put(attrName, attrValue);
							}
						}
					}
				}
				
				Map<String, Map< String, String >> attributeMap = new HashMap<String, Map< String, String >>();
				attributeMap.put("referenceAttributes", referenceAttributeMap);
				attributeMap.put("instanceAttributes", instanceAttributeMap);
				return attributeMap;
				}

		/*****
		 * Given part attribute name and value, check the attributes of the part object to see whether match can be found
		 * @param String name of the attribute
		 * @param String value to be matched
		 * @param Map<String, Object> attributes map 
		 * @return Whether match found or not
		 */
		private boolean doesAttributesMatch(String name, String value, Map<String, Object> mfgAttributes)
		{
			boolean bMatchFound = false;
			if(mfgAttributes.containsKey(name))
			{
				// Comparison ignores case; the part's value is cast to String, so a non-String
				// attribute value raises ClassCastException, and a null one gives no match.
				if(value.equalsIgnoreCase((String )mfgAttributes.get(name)))
				{
					bMatchFound = true;
				}
			}
			return bMatchFound;
		}
		
		/*****
		 * For given part object's reference or instance attributes, check whether the attributes match all conditions specified with Phantom node configuration XML
		 * @param Map<String, String> attributeMap- attributes set that has to be considered as condition
		 * @param Map<String, Object> mfgAttributes- attributes that need to be validated
		 * @return boolean- Value whether part object is to be considered as phantom or not
		 */
		private boolean isValid(Map<String, String> attributeMap , Map<String, Object> mfgAttributes)
		{
			boolean bMatchFound = false;
			if (attributeMap.size() > 0)
			{
				
				// All conditions of one group must match (AND); an empty group never matches,
				// because allMatch on an empty stream would return true.
				bMatchFound = attributeMap.entrySet()
							 .stream()
							 .allMatch(p->doesAttributesMatch(p.getKey(),p.getValue(),mfgAttributes)); 
			}
			return bMatchFound;
		}
		
	/***
	 * Given condition "Condition" node in the XML, get all its children attribute conditions as a list
	 * @param Map<String, Object> conditionMap - The Map which contains condition children in the XML
	 * @return List<Map<String, String >> - List containing each attribute condition
	 */
	private List<Map<String, String >> getAttributeConditions(Map<String, Object> conditionMap)
	{
		List<Map<String, String >> attributeList = new ArrayList<Map<String, String >>();

		if(conditionMap != null)
		{
			Object attributeObj= conditionMap.get(XMLNode_Attribute);
			// The XML-to-map conversion gives a single Map for one child and a List for repeated
			// children, so both shapes are accepted; anything else adds nothing.
			if (attributeObj instanceof Map) 
				attributeList.add((Map)attributeObj);
			else if (attributeObj instanceof List) 
			{				
				attributeList.addAll((List)attributeObj);
			}
		} 
		return attributeList;
	}

	/***
	 * Get all the validation conditions set for each condition set in the XML
	 * @param List<Map<String, Object>>  - List containing validation node properties for each configured condition
	 * @return List<Map<String, Object>> - List containing each validation condition
	 */	
	private List<Map<String, Object>> getValidations(List<Map<String, Object>> conditionMapList)
	{
		List<Map<String, Object>> validationMapList = new ArrayList<Map<String, Object>>();
		
		//If list of conditions exist, get validation node
		if(conditionMapList.size() > 0)
		{
			for(Map<String, Object> conditionMap :conditionMapList )
			{
				//Get validation node
				if(conditionMap.containsKey(XMLNode_Validation))
				{
					Object validateObject = conditionMap.get(XMLNode_Validation);
					
					//Add validation type of Map as a list of map
					if (validateObject instanceof Map) 
						validationMapList.add((Map)validateObject);
					//Add validation type of list as a list 
					else if (validateObject instanceof List) 
						validationMapList.addAll((List)validateObject);
				}
			}
		}
		return validationMapList;
	}

	/***
	 * Get list of condition set from the XML
	 * @param Map<String, Object>  - The Map contains all the conditions to consider an object as phantom defined by users in the xml.
	 * @return List<Map<String, Object>> - List containing each configured conditions
	 */	
	private List<Map<String, Object>> getConditions(Map<String, Object>  phantomNodeConfig)
	{
		//initialize empty list to assume that if XML read doesn't contain PhantomNodeConfig
		List<Map<String, Object>> conditionMapList = new ArrayList<Map<String, Object>>();
		
		if(phantomNodeConfig != null && phantomNodeConfig.containsKey(XMLNode_Condition))
		{
			Object conditionObj = phantomNodeConfig.get(XMLNode_Condition);
			
			//If PhantomNodeConfig service XML has condition node of type Map 
			if (conditionObj instanceof Map)
				conditionMapList.add((Map)conditionObj);
			//If one or more condition node item is present in the PhantomNodeConfig service XML
			else if (conditionObj instanceof List)
				conditionMapList.addAll((List)conditionObj);
		}
		return conditionMapList;
	}
}
