package com.lanvebex.pprRestServices.utils;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.basicServicesClasses.GenericServiceImplementation;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.PLMxKEntityWrapper;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.WebApplicationException;

import matrix.db.Context;

/**
 * This class has all Manufacturing Item related utilities, creation. 
 *
 */
public class MfgItemUtil {

	/**
	 * Contructor
	 */
	public MfgItemUtil() {
		_mapOfMfgItemToPrdScope = new HashMap<String, List<String>>();
		_mapOfPrdToMfgItemScope = new HashMap<String, List<String>>();
	}
	
	/**
	 * Callable class for MfgItem creation
	 */
	private static class MfgItemCallable implements Callable<Map<String, Object>>
	{
		/** Service context */
		private WebServiceContext webServiceContext = null;
		
		/** Occurrence information */
		private Map<String, MfgItemInstantiationInformation> instantionActions = null;
		
		/** Index of the thread */
		private int threadIndex=0;
		
		/** flag indicating if scope link creation is required or not */
		private boolean skipScopeLinkCreation = false;
		
		/**
		 * Constructor
		 * @param webServiceContext Service Context
		 * @param threadIndex Index of the thread
		 * @param instantionActions Information map to instantiate the MfgItem
		 * @param skipScopeLinkCreation flag indicating if scope link creation is required or not
		 */
		public MfgItemCallable(WebServiceContext webServiceContext, int threadIndex, Map<String, MfgItemInstantiationInformation> instantionActions, boolean skipScopeLinkCreation)
		{
			this.threadIndex=threadIndex;
			this.webServiceContext = webServiceContext;
			this.instantionActions=instantionActions;
			this.skipScopeLinkCreation = skipScopeLinkCreation;
		}

		@Override
		public Map<String, Object> call() throws Exception {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("references", new ArrayList<String>());
			resultMap.put("instances", new ArrayList<String>());
			resultMap.put("connections", new ArrayList<Map<String, Object>>());
			resultMap.put("failed", new ArrayList<String>());

			// Each worker gets its own context derived from the shared one, so commits and
			// transaction restarts in one thread do not touch another thread's session.
			WebServiceContext cntxt = new WebServiceContext(this.webServiceContext, "123", this.threadIndex, true); // Dummy Context
			// Failures of single occurrences are collected in the "failed" list of resultMap
			// rather than thrown, so the caller can drop the children of those occurrences.
			try
			{
				// A fresh utility per task keeps the scope caches private to this thread, because
				// those HashMaps are not synchronized.
				new MfgItemUtil().createImplementingMfgItems(cntxt, this.instantionActions, skipScopeLinkCreation, resultMap);
			}
			finally
			{
				// The derived context is terminated even when creation throws, so a failing task
				// does not leave its session open.
				cntxt.terminate();
			}

			return resultMap;
		}
	}
	
	/** Service context */
	private WebServiceContext webServiceContext = null;	

	/** Flag to indicate whether to skip scope creation or not */
	private boolean skipScopeCreationForChildren = false;
	
	/** Map to hold product structure */
	private Map<String, Object> productStructure = new HashMap<String, Object>();
	
	/** Phantom node utility */
	private PhantomNodeUtil phanthomUtil = null;
	
	/** Instance to Reference map as ProductStructure is made for References */
	private Map<String, String> instToRefMap = new HashMap<String, String>();
	
	/** Hold attributes of all references for processing */
	private Map<String, Object> refAttrsMap = new HashMap<String, Object>();
	
	/** MfgItem Id */
	private String mfgItemID = null;
	
	/** Product Id */
	private String productID = null;
	
	/** Product Occurrence */
	private String productOccurence = null;
	
	/**
	 * Constructor
	 * @param webServiceContext Service Context
	 * @param mfgItemID ID of the MfgItem
	 * @param productID ID of the Product
	 * @param skipScopeCreationForChildren True to skip scope link creation for children
	 */
	public MfgItemUtil(WebServiceContext webServiceContext, String mfgItemID, String productID, boolean skipScopeCreationForChildren)
	{
		this.webServiceContext = webServiceContext;
		this.skipScopeCreationForChildren = skipScopeCreationForChildren;
		this.mfgItemID = mfgItemID;
		this.productID = productID;
		this.phanthomUtil = new PhantomNodeUtil(webServiceContext);
		
		_mapOfMfgItemToPrdScope = new HashMap<String, List<String>>();
		_mapOfPrdToMfgItemScope = new HashMap<String, List<String>>();
	}
	
	/**
	 * Constructor
	 * @param webServiceContext Service Context
	 * @param mfgItemID ID of the MfgItem
	 * @param productID ID of the Product
	 * @param productOccurence Product occurrence path
	 * @param skipScopeCreationForChildren True to skip scope link creation for children
	 */
	public MfgItemUtil(WebServiceContext webServiceContext, String mfgItemID, String productID, String productOccurence, boolean skipScopeCreationForChildren)
	{
		this.webServiceContext = webServiceContext;
		this.skipScopeCreationForChildren = skipScopeCreationForChildren;
		this.mfgItemID = mfgItemID;
		this.productID = productID;
		this.productOccurence =productOccurence;
		this.phanthomUtil = new PhantomNodeUtil(webServiceContext);
		
		_mapOfMfgItemToPrdScope = new HashMap<String, List<String>>();
		_mapOfPrdToMfgItemScope = new HashMap<String, List<String>>();
	}
	
	/**
	 * Creates manufacturing Items for products or product structure. 
	 * 1 - Check if product or input occurrence. If no occurrence is given, the whole product structure is processed.
	 *     If directly occurrence of the product is specified then only that occurrence is processed.
	 * 2 - Establish scope between reference and MfgItem.
	 * 3 - Find occurrences for given product or from child products and assign instantiation action. Instantiate/Reuse MfgItems.
	 * @return Map having created objects and connections.
	 */
	public Map<String, Object> createMfgItemFromProduct()
	{
		if (this.productOccurence == null)
			return createMfgItemFromProduct(this.mfgItemID, this.productID);
		else
			return createMfgItemFromProduct(this.mfgItemID, this.productID, this.productOccurence);
	}

	// Helper Function for creating Manufacturing Items from Product or Product structure.
	// 1 - Establish scope between the product and the MfgItem if missing.
	// 2 - Find occurrences of the product, assign instantiation action and create the needed references.
	// 3 - Instantiate/Reuse MfgItems, then repeat for the child products found.
	private Map<String, Object> createMfgItemFromProduct(String mfgItemId, String productId)
	{	
		int threadId = 0;
		List<Map<String, Object>> instancesAndReferences = null;
		List<String> instances = null;
		List<String> references = null;
		List<String> failed = null;
		List<Future<Map<String, Object>>> processThreads = null;
		Map<String, String> refsCreated = null;
		Map<String, MfgItemInstantiationInformation> instantionActions = null;
		Map<String, Object> resultMap = new HashMap<String, Object>();

		refsCreated = new HashMap<String, String>();
		instances = new ArrayList<String>();
		references = new ArrayList<String>();
		failed = new ArrayList<String>();
		processThreads = new ArrayList<Future<Map<String, Object>>>();
		instancesAndReferences = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> connections = new ArrayList<Map<String, Object>>();
		
		resultMap.put("instancesAndReferences", instancesAndReferences);
		resultMap.put("connections", connections);
		
		// The pool has at least two threads, so one level's tasks can still run in parallel on a
		// single-processor host.
		ExecutorService executor = Executors.newFixedThreadPool(
				Runtime.getRuntime().availableProcessors()<2
				? 2
				:Runtime.getRuntime().availableProcessors()
				); 
		try
		{
			Map<String, Object> info = null;
			
			// Step 1 - Establish scope between the product and the MfgItem if missing.
			if(!checkIfScoped(webServiceContext, mfgItemId, productId, MfgItemConstants.CheckProductScopeFor.GivenProdRevn))
			{
				info = new HashMap<String, Object>();
				RelationAuthUtil.createProcessProductScopeInternal(webServiceContext, mfgItemId, productId, info);
				connections.add(info);
			}
			
			// Step 2 - Find instantiation actions for the occurrences and create the needed references.
			Map<String, String> newProducts = new HashMap<String, String>();
			instantionActions = getInstantiationAction(productId, mfgItemId, "");
			processInstantiationActionForChildren(instantionActions, refsCreated, newProducts);
			
			if(instantionActions!=null)
			{
				// Step 3 - Find occurrences for given products (provided by input and from product structure) and assign instantiation action. Instantiate/Reuse MfgItems.
				processThreads.add(executor.submit(new MfgItemCallable(this.webServiceContext, threadId++, instantionActions, skipScopeCreationForChildren)));
				// Processes the structure one level at a time. Each round waits for the current
				// level's tasks, then submits one task per child product whose reference was
				// created in the previous round. The loop ends when a round submits nothing.
				while(!processThreads.isEmpty())
				{
					// Actions for the next level are computed before waiting on the futures, so
					// this work overlaps with the running creation tasks.
					Map<String, Map<String, MfgItemInstantiationInformation>> promise = new HashMap<String, Map<String, MfgItemInstantiationInformation>>();
					// Only failures of the current round decide which children are dropped, so the
					// list is reset every round.
					failed.clear();
					
					for(Map.Entry<String, String> reference : newProducts.entrySet())
					{
						String key = reference.getKey();
						Map<String, MfgItemInstantiationInformation> values = getInstantiationAction(key, reference.getValue(), "");
						if(values != null)
						{
							promise.put(key, values);
						}
					}
					
					for(Iterator<Future<Map<String, Object>>> iter = processThreads.iterator(); iter.hasNext();)
					{
						Future<Map<String, Object>> future = iter.next();
						// wait for the MfgItem creation of each thread
						Map<String, Object> result = future.get(Long.MAX_VALUE, TimeUnit.NANOSECONDS); 
						failed.addAll((List<String>) result.get("failed"));
						references.addAll((List<String>) result.get("references"));
						instances.addAll((List<String>) result.get("instances"));
						((List<Map<String, Object>>) resultMap.get("connections")).addAll((List<Map<String, Object>>) result.get("connections"));
					}
					// Cleared before any new submissions, so the next round waits only on tasks
					// for the newly found products.
					processThreads.clear();
					// When no new product references were created in this round, nothing is
					// submitted and the loop exits.
					if (!newProducts.isEmpty())
					{
						newProducts.clear();
						// Children of failed occurrences are not processed
						for (String bad : failed)
						{
							// A failed key is a comma-separated occurrence path whose last segment
							// is the instance id. For "i1,i2,i3", the id "i3" maps through
							// instToRefMap to its product, and that product's pending children are
							// removed.
							String[] paths = bad.split(",");
							String id = paths[paths.length-1];
							promise.remove(instToRefMap.get(id));
						}
						
						if (!promise.isEmpty())
						{
							for(Map.Entry<String, Map<String, MfgItemInstantiationInformation>> promisedProd : promise.entrySet())
							{
								Map<String, MfgItemInstantiationInformation> values = promisedProd.getValue(); 
								// Creates references for the child occurrences first and records
								// the child products in newProducts, which drives the following
								// round.
								processInstantiationActionForChildren(values, refsCreated, newProducts);
								processThreads.add(executor.submit(new MfgItemCallable(this.webServiceContext, threadId++, values, skipScopeCreationForChildren)));
							}							
						}
					}
				}
				// Attributes are fetched in bulk once, after all levels are done, not per thread.
				instancesAndReferences.addAll(AttributesUtil.getAttributesByPLMID_bulk(this.webServiceContext, references, null));
				instancesAndReferences.addAll(AttributesUtil.getAttributesByPLMID_bulk(this.webServiceContext, instances, null));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// shutdown lets already submitted tasks finish and does not interrupt them.
			executor.shutdown();
		}
		return resultMap;
	}

	// Helper Method for creating Manufacturing Items from a Particular Occurrence of the product.
	// 1 - Find the reference of the occurrence and its children.
	// 2 - Assign instantiation action and Instantiate/Reuse the MfgItem for the occurrence.
	private Map<String, Object> createMfgItemFromProduct(String mfgItemId, String productId, String productOccId) throws WebApplicationException
	{
		Map<String, Object> resultMap = null;
		Map<String, MfgItemInstantiationInformation> instantionActions = null;
		List<Map<String, Object>> instancesAndReferences = null;
		List<String> instances = null;
		List<String> references = null;
		Map<String, String> refsCreated = null;

		refsCreated = new HashMap<String, String>();
		resultMap = new HashMap<String, Object>();
		instances = new ArrayList<String>();
		references = new ArrayList<String>();
		instancesAndReferences = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> connections = new ArrayList<Map<String, Object>>();

		resultMap.put("references", references);
		resultMap.put("instances", instances);
		resultMap.put("instancesAndReferences", instancesAndReferences);
		resultMap.put("connections", connections);

		// An empty occurrence path returns the empty result lists without creating anything.
		if(productOccId.isEmpty())
			return resultMap;

		try
		{	

			// Step 1 - Find the reference of the product occurrence.
			int i = productOccId.lastIndexOf(',');
			// The last segment of the path is the instance being targeted. For "a,b,c" this gives
			// "c"; a path without commas is used whole.
			String productInstanceId = (i > -1) ? productOccId.substring(i + 1) : productOccId;
			String pid = PLMIDUtil.getPLMID(this.webServiceContext.getSession(), productInstanceId);
			PLMxRefInstanceEntity entity = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(this.webServiceContext, pid);

			// The descendants are fetched from the instance's own reference, not from productId,
			// so the phantom check and children apply to this occurrence only.
			String productID = PLMIDAnalyser.getPhysicalID(entity.getRefPLMIdentifier());
			
			// Get all child occurrences. If this product is used in structures, then again those docurrences are required to check the phantom attribute to decide to create or not.
			fetchDescendants(productID, productOccId, 1);

			// Add instance to reference map
			instToRefMap.put(productInstanceId, productID);

			// Check if it is phantom node, then we dont need to create MfgItem, if not phantom, then create by sending only this occurance.
			Boolean phantomNode = phanthomUtil.isPhantomNode((Map<String, Object>) refAttrsMap.get(productID), new HashMap<String, Object>());

			Map<String, MfgItemInstantiationInformation> occAction = null;
			if (!phantomNode)
			{
				List<String> occList = new ArrayList<String>();
				occList.add(productOccId);

				// Find occurrence action for the product occurrence.
				occAction = getInstantiationActionInternal(productId, mfgItemId, occList);
			}

			if(occAction != null)
			{
				// Process instantiation action for the product occurrence
				processInstantiationActionForChildren(occAction, refsCreated, null);

				// Creating Manufacturing Item for the product occurence.
				createImplementingMfgItems(this.webServiceContext, occAction, this.skipScopeCreationForChildren, resultMap);
				instancesAndReferences.addAll(AttributesUtil.getAttributesByPLMID_bulk(this.webServiceContext, references, null));
				instancesAndReferences.addAll(AttributesUtil.getAttributesByPLMID_bulk(this.webServiceContext, instances, null));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The raw id lists only feed the attribute lookup above; callers receive the attributes
		// and the connections.
		resultMap.remove("references");
		resultMap.remove("instances");
		return resultMap;
	}
	
	// Finds instantiation actions for the non-phantom occurrences below the given product.
	private Map<String, MfgItemInstantiationInformation> getInstantiationAction(String productId, String mfgItemId, String parentOccId)
	{
		Map<String, MfgItemInstantiationInformation> instantionActions = null;
		List<String> occList = null;
		
		// Phantom occurrences are replaced by their non-phantom descendants. An empty list yields
		// null, and the caller treats null as "nothing to create".
		occList = getOccurances(productId, parentOccId);

		if (!occList.isEmpty())
			instantionActions = getInstantiationActionInternal(productId, mfgItemId, occList);

		return instantionActions;
	}

	// Helper Method to Find occurrences for the product.
	private void fetchDescendants(String productID)
	{
		fetchDescendants(productID, null, -1);
	}
	
	// Helper Method to Find occurrences for the product.
	// If number of levels = -1, fetches all the descendants.
	private void fetchDescendants(String productID, String productOccId, int levels)
	{
		String[] objectSelected = { "physicalid", "type", "revision", "name", "ds6w:label"};
		String[] objectWhere = {};
		String[] relSelected = { "physicalid", "type", "from.physicalid", "to.physicalid", "ro.plminstance.plm_externalid" };
		
		String data = IndexPayloadUtil.buildPayloadDataForIndexExpandService(productID.split(","), objectSelected, objectWhere, relSelected, levels, this.webServiceContext.getContext(), null);
		
		String expandResponse = IndexServiceUtil.expandUsingIndexService(this.webServiceContext, data, "");

		List<String> occList = new ArrayList<String>();
		List<String> dummyoccList = new ArrayList<String>();
		Map<String, Map<String, Object>> instanceIdObjMap = new HashMap<String, Map<String, Object>>();
		String occurrence = null;
		Map<String, Object> attrMap = null;
		// Prefix used to make the stored paths absolute when occurrence paths are kept. For
		// product occurrence "p1", child "c" becomes "p1,c".
		String parentPrefix = (null == productOccId) ? "" : productOccId + ",";
		try
		{
			List<String> refObjectTypes = TypesUtil.getDerivedTypesInternal(this.webServiceContext, "VPMReference");
			refObjectTypes.add("VPMReference");
			List<String> instanceObjectTypes = TypesUtil.getDerivedTypesInternal(this.webServiceContext, "VPMInstance");
			instanceObjectTypes.add("VPMInstance");
			
			IndexParserUtil.getAllExpandedObjectsInfo(expandResponse, refObjectTypes, instanceObjectTypes, instanceIdObjMap, occList, dummyoccList );
			List<String> instRefPLMIds = PLMIDUtil.getPLMIDs(this.webServiceContext.getSession(), dummyoccList);
			List<Map<String, Object>> entityAttrs = AttributesUtil.getAttributesByPLMID_bulk(this.webServiceContext, instRefPLMIds, null);
			for (Iterator iterator = entityAttrs.iterator(); iterator.hasNext();)
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) iterator.next();
				@SuppressWarnings("unchecked")
				Map<String, Object> tempAttrs = (Map<String, Object>) map.get("attributesValue");
				// refAttrsMap is keyed by reference PID, and the phantom checks and V_Name lookups
				// later rely on this key.
				refAttrsMap.put(((String) tempAttrs.get("PID")), tempAttrs);
			}

			List<String> processedOccurrences = new ArrayList<String>();
			for(Iterator<String> iter = occList.iterator(); iter.hasNext();)
			{
				attrMap = null;
				occurrence = iter.next();
				// The expand response can list the same occurrence more than once. Without this
				// check, duplicates would be added twice to productStructure.
				if(processedOccurrences.contains(occurrence))
					continue;
				else
					processedOccurrences.add(occurrence);
					
				String[] occurances = occurrence.split(",");
				String occurance = occurances[occurances.length-1];
				attrMap = instanceIdObjMap.get(occurance);
				String instanceId = (String) attrMap.get("to.physicalid");
				String parentInsanceId = (String) attrMap.get("from.physicalid");
				instToRefMap.put(occurance, instanceId);
				
				// Every reference seen, leaf or parent, gets an entry. Leaves therefore have an
				// empty list, which the fallback rule reads as "no children".
				if(!productStructure.containsKey(instanceId))
				{
					productStructure.put(instanceId, new ArrayList<String>());
				}
				if(!productStructure.containsKey(parentInsanceId))
				{
					productStructure.put(parentInsanceId, new ArrayList<String>());
				}
				// With skipScopeCreationForChildren the full occurrence path is stored, and
				// getOccurances then does not prepend the parent. Otherwise only the instance id
				// is stored and the path is built while walking down.
				if(skipScopeCreationForChildren)
					((List<String>)productStructure.get(parentInsanceId)).add(new StringBuilder().append(parentPrefix).append(occurrence).toString());
				else
					((List<String>)productStructure.get(parentInsanceId)).add(occurance);
			}
			
			// Guarantees at least one entry for the expanded product, so getOccurances does not
			// fetch the same product again when it has no children.
			if(productStructure.isEmpty())
				productStructure.put(productID, new ArrayList<String>());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Helper Method to Find valid occurrences in the descendants.
	private List<String> getOccurances(String productId, String parentOccId)
	{
		String occurance = null;
		List<String> validOccurances = new ArrayList<String>();
		Map<String, Object> attrValues = null;
		// Descendants are expanded only once per product. Later calls reuse productStructure,
		// instToRefMap and refAttrsMap.
		if(!productStructure.containsKey(productId))
			fetchDescendants(productId);
		// Fetching all occurrences corresponding to that product as per definition product structure map 
		List<String> occList = (List<String>) productStructure.get(productId);
		// iterate for ech productInstanceId
		for(Iterator<String> iter = occList.iterator(); iter.hasNext();)
		{
			occurance = iter.next();
			String[] paths = occurance.split(",");
			String instanceId = instToRefMap.get(paths[paths.length-1]);
			// We find the VPMReference corresponding to that product.
			attrValues = (Map<String, Object>) refAttrsMap.get(instanceId);
			Boolean phantomNode = phanthomUtil.isPhantomNode(attrValues, null);
			// The path is built while walking down. Parent "p1" and child "i2" give "p1,i2"; at
			// the top level, where parentOccId is "", the child id is used alone.
			if(!this.skipScopeCreationForChildren)
				occurance = parentOccId.isEmpty() ? occurance : new StringBuilder().append(parentOccId).append(",").append(occurance).toString();
			// A phantom node is skipped and its children take its place, recursively, using the
			// path built so far as their parent path.
			if(phantomNode)
				validOccurances.addAll(getOccurances(instanceId, occurance));
			else
				validOccurances.add(occurance);
		}

		return validOccurances;
	}
	
	// Helper Method to generate instantiation action for the list of occurances.
	private Map<String, MfgItemInstantiationInformation> getInstantiationActionInternal(String productId, String mfgItemId, List<String> occurences)
	{
		// LinkedHashMap keeps the occurrence order, so references and instances are created in the
		// order the occurrences were listed.
		Map<String, MfgItemInstantiationInformation> instantionActions = new LinkedHashMap<String, MfgItemInstantiationInformation>();
		MfgItemInstantiationInformation action = null;
		IKweInstance instance = null;

		final String provideType = "DELAsmAssemblyModelDisciplines/Provide";
		final String createAssemblyType = "DELAsmAssemblyModelDisciplines/CreateAssembly";

		try
		{
			// Get KWE User context
			Context ctx = this.webServiceContext.getContext(); 
			// The role is stored with a "ctx::" prefix, and the security context lookup expects it
			// without that prefix.
			DomainObject PropertyUserObject = GenericServiceImplementation.getSecurityContext(ctx, ctx.getRole().replace("ctx::", ""));
			String KWEorganization = GenericServiceImplementation.getOrganizationName(ctx,PropertyUserObject);
			String KWEproject = GenericServiceImplementation.getProjectName(ctx,PropertyUserObject);
			String KWErole = GenericServiceImplementation.getRoleName(ctx,PropertyUserObject);
			String KWEuser = ctx.getUser();
			// Generates context and initialises with default values
			instance = KweInterfacesServices.getBRServices().generateContext(ctx, productId, "MfgItemInstantiationActionBL",KWEuser, KWErole, KWEproject, KWEorganization);

			// Setting argument value - List of product occurences requested to manufacturing item
			IKweDictionary dictionnary = KweInterfacesServices.getKweDictionary();
			IKweDynamicAttributes dynAttr = (IKweDynamicAttributes) instance;
			// The business rule reads its input from "OccList" and writes one entry per occurrence
			// into "result". Both attributes must exist before it runs.
			dynAttr.addAttribute("OccList", dictionnary.findType(ctx, "List"));
			dynAttr.addAttribute("result", dictionnary.findType(ctx, "VolatileInstance"));
			instance.setValue(ctx, "OccList", OpeningFunctionServices.convertObjectToIKweValue(this.webServiceContext.getContext() , KweInterfacesServices.getKweValueFactory(), occurences));
			
			String baPID = PLMIDUtil.getPLMID(this.webServiceContext.getSession(), productId);
			PLMxEntityDef entityDef = EntityNavUtil.openEntity(this.webServiceContext, baPID);
			PLMxKEntityWrapper objectWr = new PLMxKEntityWrapper(ctx, entityDef);
			// Executing the BR service
			int retOfBRService = KweInterfacesServices.getBRServices().executeComputationService(ctx, "MfgItemInstantiationActionBL", objectWr, instance);

			// A return of 0 means the rule ran and produced results. A return of -2 triggers the
			// built-in default below. Any other value leaves the map empty, so nothing is created.
			if (retOfBRService == 0)
			{
				IKweInstance resInst = instance.getValue(ctx, "result").instanceValue();
				for(Iterator<String> iter = occurences.iterator(); iter.hasNext();)
				{
					String occurance = iter.next();
					// The rule result is keyed by the occurrence string exactly as it was passed
					// in OccList.
					IKweInstance resultInstance = resInst.getValue(ctx, occurance).instanceValue();
					int occurenceAction = resultInstance.getValue(ctx, "action").intValue();
					// An action value that is neither Create nor Reuse stores a null action for
					// that occurrence.
					action = null;
					if (occurenceAction ==  MfgItemInstantionAction.Create.getValue())
					{
						String type = resultInstance.getValue(ctx, "type").asString();
						action = new MfgItemInstantiationInformation(this.webServiceContext, type, mfgItemId, true, true);
					} else if (occurenceAction == MfgItemInstantionAction.Reuse.getValue())
					{
						String reUseMfgItemId = resultInstance.getValue(ctx, "reUseMfgItemId").asString();
						String targetMfgItemId = resultInstance.getValue(ctx, "targetMfgItemId").asString();
						action = new MfgItemInstantiationInformation(this.webServiceContext, reUseMfgItemId, targetMfgItemId);
					}
					instantionActions.put(occurance, action);
				}
			} else if (retOfBRService == -2){
				// No business rule result: assemblies for references with children, provided parts otherwise
				String prefType = "";
				for(Iterator<String> iter = occurences.iterator(); iter.hasNext();)
				{
					String occurance = iter.next();
					String[] paths = occurance.split(",");
					String instId = instToRefMap.get(paths[paths.length-1]);

					// Default rule: a reference that has children in productStructure becomes a
					// CreateAssembly, and a leaf becomes a Provide. Both are created under
					// mfgItemId.
					if(productStructure.containsKey(instId) && ((List<String>)productStructure.get(instId)).size() > 0 )
					{
						prefType = createAssemblyType;
						action = new MfgItemInstantiationInformation(this.webServiceContext, prefType, mfgItemId, true, true);
					}else
					{
						prefType = provideType;
						action = new MfgItemInstantiationInformation(this.webServiceContext, prefType, mfgItemId, true, true);
					}
					instantionActions.put(occurance, action);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return instantionActions;
	}

	// Helper Method to create the MfgItem references for the occurrences with a 'CREATE' action.
	private void processInstantiationActionForChildren(Map<String, MfgItemInstantiationInformation> instantionActions, Map<String, String> refsCreated, Map<String, String> newProductsFound)
	{
		String occurance = null;
		String instanceId = null;
		MfgItemInstantiationInformation info = null;

		try
		{
			// Each entry is handled in its own try, so a failure on one occurrence does not stop
			// the others.
			for(Map.Entry<String, MfgItemInstantiationInformation> instantionAction : instantionActions.entrySet())
			{
				String[] paths;
				try
				{
					paths = instantionAction.getKey().toString().split(",");
					occurance = paths[paths.length-1];
					instanceId = instToRefMap.get(occurance);
					info = instantionAction.getValue();
					// Create ne MfgItem for this if the action is assigned for this product is 'CREATE'.
					if(info.Action == MfgItemInstantionAction.Create)
					{
						// Occurrences of the same product reference share one MfgItem reference
						// for the whole run. Later occurrences are switched to Reuse and point at
						// the reference created first.
						if(refsCreated.containsKey(instanceId))
						{
							info.Action = MfgItemInstantionAction.Reuse;
							info.reuseReferenceID = refsCreated.get(instanceId);
						} else
						{
							Map<String, Object> inputAttrs = new HashMap<String, Object>();
							Map<String, Object> attributes = (Map<String, Object>) refAttrsMap.get(instanceId);
							if (attributes.containsKey("V_Name"))
								inputAttrs.put("V_Name", "Mfg " + attributes.get("V_Name"));
							
							// Create reference with all required attributes
							String referenceId = PLMIDAnalyser.getPhysicalID(ReferenceAuthUtil.createRefInternal(this.webServiceContext, info.Type, "PROCESS", inputAttrs).getPLMIdentifier());
							info.reuseReferenceID = referenceId;
							refsCreated.put(instanceId, referenceId);
							if(newProductsFound!=null)
								newProductsFound.put(instanceId, referenceId);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
			// All created references are committed before the instances are built, because worker
			// threads open them through their own contexts. The transaction is then restarted,
			// since later steps expect one to be active.
			AuthenticateUtil.commitSession(this.webServiceContext);
			if (!this.webServiceContext.getContext().isTransactionActive())
				this.webServiceContext.getContext().start(true);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Helper Method to Instantiate/Reuse MfgItem according to action assigned. (Reuse means to establish scope between that reference the MfgItem)
	private void createImplementingMfgItems(WebServiceContext webServiceContext, Map<String, MfgItemInstantiationInformation> instantiationActions, boolean skipScopeCreationForChildren, Map<String, Object> results)
	{
		List<String> instances = (List<String>) results.get("instances");
		List<String> references = (List<String>) results.get("references");
		List<Map<String, Object>> connections = (List<Map<String, Object>>) results.get("connections");
		List<String> failed = (List<String>) results.get("failed");

		for(Map.Entry<String, MfgItemInstantiationInformation> innerEntry : instantiationActions.entrySet())
		{
			try
			{
				String instance = null;
				String reference = null;
				PLMxRefInstanceEntity instEntity = null;
				String pid = null;
				String occurrence = innerEntry.getKey().toString();
				String[] occ = occurrence.split(",");
				// The instance under the product is the last path segment. Its reference is the
				// product that the scope link needs.
				pid = PLMIDUtil.getPLMID(webServiceContext.getSession(), occ[occ.length-1]);
				instEntity = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(webServiceContext, pid);
				reference = PLMIDAnalyser.getPhysicalID(instEntity.getRefPLMIdentifier());
				
				MfgItemInstantiationInformation action = innerEntry.getValue();
				String refId = action.reuseReferenceID;
				pid = PLMIDUtil.getPLMID(webServiceContext.getSession(), refId);
				PLMxReferenceEntity source = (PLMxReferenceEntity) EntityNavUtil.openEntity(webServiceContext, pid);
				// For Create actions the target is the parent MfgItem given at construction. For
				// Reuse actions it is the target id returned by the rule.
				PLMxReferenceEntity target = (PLMxReferenceEntity) EntityNavUtil.openEntity(webServiceContext, PLMIDUtil.getPLMID(webServiceContext.getSession(), action.targetMfgItem));
				if(null != source && null != target)
				{
					// Instantiates the MfgItem reference under the target. If either end cannot be
					// opened, the occurrence is recorded as failed.
					PLMxRefInstanceEntity created = InstanceAuthUtil.createInstInternal(webServiceContext, target, source, null);
					if(null != created)
					{
						AuthenticateUtil.commitSession(webServiceContext);
						references.add(source.getPLMIdentifier());
						instances.add(created.getPLMIdentifier());
						instance = PLMIDAnalyser.getPhysicalID(created.getPLMIdentifier());
						// Create connections
						Map<String, Object> scopeLink = new HashMap<String, Object>();
						Map<String, Object> implementLink = new HashMap<String, Object>();
						// A scope link is created unless scope creation is skipped, or the reused
						// reference is already scoped to this product revision. The implement link
						// is created only after the scope link succeeds.
						if(!skipScopeCreationForChildren && (action.Action != MfgItemInstantionAction.Reuse || !checkIfScoped(webServiceContext, refId, reference, MfgItemConstants.CheckProductScopeFor.GivenProdRevn)))
						{
							if(RelationAuthUtil.createProcessProductScopeInternal(webServiceContext, pid, instEntity.getRefPLMIdentifier(), scopeLink))
							{
								AuthenticateUtil.commitSession(webServiceContext);
								connections.add(scopeLink);
								if(RelationAuthUtil.createProcessProductImplementInternal(webServiceContext, instance, occ, implementLink))
								{
									AuthenticateUtil.commitContext(webServiceContext);
									connections.add(implementLink);
								}
							}
						}else
						{
							// When no scope link is needed, only the implement link from the new
							// instance to the occurrence path is created.
							if(RelationAuthUtil.createProcessProductImplementInternal(webServiceContext, instance, occ, implementLink))
							{
								AuthenticateUtil.commitContext(webServiceContext);
								connections.add(implementLink);
							}
						}
						// The commits above can end the transaction. A new one is started so that
						// the next occurrence runs inside a transaction.
						if (!webServiceContext.getContext().isTransactionActive())
							webServiceContext.getContext().start(true);
					} else
					{
						if(failed!=null)
							failed.add(innerEntry.getKey().toString());
					}
				}else
				{
					if(failed!=null)
						failed.add(innerEntry.getKey().toString());
				}
			}
			catch (Exception e)
			{
				if(failed!=null)
					failed.add(innerEntry.getKey().toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * These are per-object caches of scope links, keyed by MfgItem or product id. They are filled
	 * on the first query and never refreshed, so links created later by this object are not
	 * reflected.
	 */
	Map<String, List<String>> _mapOfMfgItemToPrdScope = new HashMap<String, List<String>>();
	Map<String, List<String>> _mapOfPrdToMfgItemScope = new HashMap<String, List<String>>();

	/**
	 * Checks if Manufacturing Item is scoped to a particular product or not.
	 * @param webServiceContext Service Context
	 * @param mfgItemId ID of the MfgItem
	 * @param productId ID of the Product
	 * @param cpsf which revisions of the product to check, e.g. older revisions 
	 * @return True if already scoped, else False
	 */
	public boolean checkIfScoped(WebServiceContext webServiceContext, String mfgItemId, String productId, MfgItemConstants.CheckProductScopeFor cpsf) throws Exception
	{
		String scopedProd = getPIDOfProdRevnScoped(webServiceContext, mfgItemId, productId, cpsf);
		return UIUtil.isNotNullAndNotEmpty(scopedProd);
	}

	/**
	 * Returns the PID of product revision scoped to input mfgitem, based on CheckProductScopeFor value otherwise empty string be returned.
	 * @param webServiceContext Service Context
	 * @param mfgItemId ID of the MfgItem
	 * @param productId ID of the Product
	 * @param cpsf which revisions of the product to check, e.g. older revisions 
	 * @return The PID of product scoped to input mfgItem.
	 */
	public String getPIDOfProdRevnScoped(WebServiceContext webServiceContext, String mfgItemId, String productId, MfgItemConstants.CheckProductScopeFor cpsf) throws Exception
	{
		String result = "";
		List<String> listPIDProdRevisions = ReferenceNavUtil.getMajorRevisionIDs(webServiceContext, productId);
		List<String> prodIDsOfSameRevnAsInputProd = null;
		// Revision order comes from getMajorRevisionIDs, and the slicing below assumes productId
		// appears in that list.
		int inputProdIdx = listPIDProdRevisions.indexOf(productId);
		int sz = listPIDProdRevisions.size();
		// OlderProdRevn keeps only the revisions before the given one. NewerProdRevn keeps only
		// those after it. GivenProdRevn keeps only the given one.
		if(cpsf == MfgItemConstants.CheckProductScopeFor.OlderProdRevn){
			listPIDProdRevisions.subList(inputProdIdx,sz).clear();
		}else if(cpsf == MfgItemConstants.CheckProductScopeFor.NewerProdRevn){
			listPIDProdRevisions.subList(0, inputProdIdx + 1).clear();
		}else if(cpsf == MfgItemConstants.CheckProductScopeFor.GivenProdRevn) {
			prodIDsOfSameRevnAsInputProd = Arrays.asList(productId);
			listPIDProdRevisions.retainAll(prodIDsOfSameRevnAsInputProd);
		}
		List<String> listPIDProdsCurrentlyScoped = getPIDOfProductsScopedToMfgItem(webServiceContext, mfgItemId);
		// The intersection leaves only the scoped products that are revisions of the input
		// product.
		listPIDProdsCurrentlyScoped.retainAll(listPIDProdRevisions); // listPIDProdsCurrentlyScoped now retains only prod revisions if any related to the above found prod revisions.
		// Only a single match is reported. With zero or several matching revisions, the result is
		// the empty string.
		if(listPIDProdsCurrentlyScoped.size() == 1){
				result = listPIDProdsCurrentlyScoped.get(0);
		}
			return result;
	}

	/**
	 * Returns the products scoped to input mfg item as a list.
	 * @param webServiceContext Service Context
	 * @param mfgItemId ID of the MfgItem 
	 * @return The List<String> of products scoped to the input mfg item.
	 *         Note: Returns a new list object everytime, so you can use the list to do ruthless things ;)
	 */
	public List<String> getPIDOfProductsScopedToMfgItem(WebServiceContext webServiceContext, String mfgItemId)
	{
		List<String> result = new ArrayList<String>();
		// The result is cached even when the query failed or the id was empty, so a failure yields
		// an empty list for the lifetime of this object.
		if(!_mapOfMfgItemToPrdScope.containsKey(mfgItemId)){
			List<String> listPIDs = new ArrayList<String>();
			try
			{
				if(UIUtil.isNotNullAndNotEmpty(mfgItemId))
				{
					List<String> relType = new ArrayList<String>();
					relType.add("ProductImplementLink");

					List<Map<String, Object>> rels = RelationNavUtil.getLinksInternal(webServiceContext, mfgItemId, null, null, relType);
					
					for (int i = 0; i < rels.size(); i++)
					{
						Map<String, Object> scopingLink = rels.get(i);
						Map<String, Object> attributesValue = (Map<String, Object>) scopingLink.get("to.attributesValue");
						String proPID = (String) attributesValue.get("PID");
						listPIDs.add(proPID);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			_mapOfMfgItemToPrdScope.put(mfgItemId, listPIDs);
		}
		// A copy is returned, so callers such as retainAll above cannot change the cache.
		result.addAll(_mapOfMfgItemToPrdScope.get(mfgItemId));
		return result;
	}

	/**
	 * Returns the manufacturing items scoped to input product as a list.
	 * @param webServiceContext Service Context
	 * @param productId ID of the product
	 * @return The List<String> of mfg items scoped to the input product.
	 *         Note: Returns a new list object everytime, so you can use the list to do ruthless things ;)
	 */
	public List<String> getPIDOfMfgItemsScopedToProduct(WebServiceContext webServiceContext, String productId)
	{
		List<String> result = new ArrayList<String>();
		if(!_mapOfPrdToMfgItemScope.containsKey(productId)){
			List<String> listPIDs = new ArrayList<String>();
			try
			{
				if(UIUtil.isNotNullAndNotEmpty(productId))
				{
					List<String> relType = new ArrayList<String>();
					relType.add("ProductImplementLink_inverse");

					List<Map<String, Object>> rels = RelationNavUtil.getLinksInternal(webServiceContext, productId, null, null, relType);
					
					for (int i = 0; i < rels.size(); i++)
					{
						Map<String, Object> scopingLink = rels.get(i);
						Map<String, Object> attributesValue = (Map<String, Object>) scopingLink.get("from.attributesValue");
						String proPID = (String) attributesValue.get("PID");
						listPIDs.add(proPID);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			_mapOfPrdToMfgItemScope.put(productId, listPIDs);
		}
		// A copy is returned, so callers cannot change the cached list.
		result.addAll(_mapOfPrdToMfgItemScope.get(productId));
		return result;
	}

	/**
	 * Replace the old process referernce with new process reference for all its instances
	 * @param webServiceContext Service Context
	 * @param oldReferenceId ID of the reference to replace
	 * @param newReferenceId ID of the replacing reference
	 * @return PID for the identifier returned by the replacement
	 * @throws Exception 
	 */
	public String replaceReferenceForInstance(WebServiceContext webServiceContext, String oldReferenceId, String newReferenceId) throws Exception
	{
		String baNewReferenceId = PLMIDUtil.getPLMID(webServiceContext.getSession(), newReferenceId);
		String baOldReferenceId = PLMIDUtil.getPLMID(webServiceContext.getSession(), oldReferenceId);
		// The modeler works on PLM identifiers, so both ids are converted first and the result is
		// converted back to a PID.
		String baReplcedInstId = ModelerUtil.getProcessAdvAuthModeler(webServiceContext.getSession()).replaceReferenceForInstance(baOldReferenceId, baNewReferenceId);
		return AdvancedNavUtil.getPIDfromPLMID(baReplcedInstId);
	}
}
