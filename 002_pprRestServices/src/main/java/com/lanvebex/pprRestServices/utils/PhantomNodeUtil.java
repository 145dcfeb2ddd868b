package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger.Level;

/**
 * Decides whether a product node is a phantom, from rules read in the default MfgItems phantom
 * node configuration.
 */
public class PhantomNodeUtil
{
	/**
	 * Phanthom Node configuration
	 */
	private Map<String, Object>	phanthomNodeConfig;

	/**
	 * List of possible Phanthom Condition Validations (using attribute matching)
	 */
	private List<Object>		validations			= null;

	/**
	 * is the phanthom node filtering active?
	 */
	private boolean				isConfigured		= false;

	/** Reference VPMReference Node Name */
	public final static String	reference			= "reference";

	/** Reference VPMInstance Node Name */
	public final static String	instance			= "instance";

	/** XML Node reference */
	public final static String	XMLNode_Master		= "PhantomNodeConfig";

	/** XML Node reference */
	public final static String	XMLNode_Condition	= "Condition";

	/** XML Node reference */
	public final static String	XMLNode_Validation	= "Validation";

	/** XML Node reference */
	public final static String	XMLNode_Attribute	= "Attribute";

	/** XML Node Attribute reference */
	public final static String	XMLNodeAttr_name	= "name";

	/** XML Node Attribute reference */
	public final static String	XMLNodeAttr_value	= "value";

	/**
	 * Constructor: loads the phantom node configuration
	 */
	public PhantomNodeUtil(WebServiceContext webServiceContext)
	{

		try
		{
			// Any load failure leaves the filter unconfigured rather than failing construction.
			final Map<String, Object> options = PPRWebXMLUtil.getCachedDefaultConfigurationXMLAsMap(webServiceContext, "MfgItems",
					"DELWebMfgAssetsPhantomNodeConfig.xml");
			if(options != null && options.containsKey(XMLNode_Master))
			{
				phanthomNodeConfig = (Map<String, Object>) options.get(XMLNode_Master);
				webServiceContext.getLogContext().println("Fetched PhanthomNodeConfig and it is: " + JsonUtil.prettyString(phanthomNodeConfig), Level.DEBUG);
			}
		}
		catch(Exception e)
		{
			webServiceContext.getLogContext().println("Exception while initializing  PhantomNodeUtil: " + ExceptionUtil.getStackTrace(e));
		}
		finally
		{
			if(phanthomNodeConfig == null)
			{
				webServiceContext.getLogContext().println(
						"Couldn't retrive PhanthomNodeConfig from: DELWebMfgItemPhantomNodeConfig", Level.DEBUG);
			}
			else
			{
				// The filter counts as configured only when at least one validation rule exists.
				validations = getValidations();
				// check if Phanthom Node filtering is configured
				if(validations.size() > 0)
				{
					isConfigured = true;
				}
			}
		}

	}

	/**
	 * @return the isConfigured
	 */
	public boolean isConfigured()
	{
		return isConfigured;
	}

	/**
	 * Is node a PHANTOM?
	 *
	 * @param vpmrefDetails reference attributes
	 * @param vpmInstDetails instance attributes
	 * @return true if the node is a phantom
	 */
	public Boolean isPhantomNode(Map<String, Object> vpmrefDetails,
			Map<String, Object> vpmInstDetails)
	{
		Boolean phantomMatch = false;

		// a non manufacturable reference is always a phantom, otherwise validate each phantom rule
		if(vpmrefDetails != null && vpmrefDetails.containsKey("VPMReference.V_IsManufacturable")
				&& ((String) vpmrefDetails.get("VPMReference.V_IsManufacturable")).equalsIgnoreCase("FALSE"))
		{
			phantomMatch = true;
		}
		else if(validations != null)
			for(int x = 0; x < validations.size(); x++)
			{
				// evaluate each rule
				if(isValid((Map<String, Object>) validations.get(x), vpmrefDetails, vpmInstDetails))
				{
					phantomMatch = true;
					break;
				}
			}

		return phantomMatch;
	}

	/**
	 * @param validation
	 * @param vpmrefDetails
	 * @param vpmInstDetails
	 * @return true if all attribute conditions of the validation match
	 */
	private boolean isValid(Map<String, Object> validation,
			Map<String, Object> vpmrefDetails,
			Map<String, Object> vpmInstDetails)
	{
		Boolean isMatch = true;

		// if at least one attribute doesnt match returns false since condition is AND
		List<Object> attributes = getAttributeConditions(validation);
		// Attribute conditions are ANDed; a validation with no attribute conditions matches every
		// node.
		if(attributes != null)
			for(int x = 0; x < attributes.size(); x++)
			{
				Map<String, String> attribMap = (Map<String, String>) attributes.get(x);
				if(!isAttrConditionMatch(attribMap, vpmrefDetails, vpmInstDetails))
				{
					isMatch = false;
					break;
				}
			}

		return isMatch;
	}

	/**
	 * @param stringMap
	 * @param vpmrefDetails
	 * @param vpmInstDetails
	 * @return true if the attribute value matches the condition pattern
	 */
	private boolean isAttrConditionMatch(Map<String, String> stringMap,
			Map<String, Object> vpmrefDetails,
			Map<String, Object> vpmInstDetails)
	{
		boolean isMatch = false;
		String attribName = stringMap.get(XMLNodeAttr_name);
		// The name has the form <attribute>.<reference|instance>; without a dot, lastIndexOf gives
		// -1 and substring(0, -1) throws.
		if(!attribName.isEmpty())
		{
			int dotIndex = attribName.lastIndexOf(".");
			String linkName = attribName.substring(dotIndex + 1);
			String attName = attribName.substring(0, dotIndex);

			// check if rule applies to reference vpmref
			if(linkName.equalsIgnoreCase(reference) && vpmrefDetails != null)
			{
				if(vpmrefDetails.containsKey(attName))
				{
					// The value is a Java regular expression that must match the whole attribute
					// string.
					isMatch = vpmrefDetails.get(attName).toString().matches(stringMap.get(XMLNodeAttr_value));
				}
			}
			else
			{
				// check if rule applies to instance vpmref
				if(linkName.equalsIgnoreCase(instance) && vpmInstDetails != null)
				{
					if(vpmInstDetails.containsKey(attName))
					{
						isMatch = vpmInstDetails.get(attName).toString().matches(stringMap.get(XMLNodeAttr_value));
					}
				}
			}

		}

		return isMatch;
	}

	/**
	 * @return all validations of all conditions
	 */
	private List<Object> getValidations()
	{
		List<Object> results = new ArrayList<Object>();
		List<Object> conditions = getConditions();
		if(conditions != null)
			for(int x = 0; x < conditions.size(); x++)
			{
				Map<String, Object> condition = (Map<String, Object>) conditions.get(x);
				if(condition.containsKey(XMLNode_Validation))
				{
					// The parsed XML gives a single map for one child element and a list for
					// repeated ones, so both shapes are normalised to a list.
					if(condition.get(XMLNode_Validation) instanceof java.util.HashMap)
					{
						results.add(condition.get(XMLNode_Validation));
					}
					else if(condition.get(XMLNode_Validation) instanceof java.util.ArrayList)
					{
						results.addAll((ArrayList<Object>) condition.get(XMLNode_Validation));
					}
				}
			}

		return results;
	}

	/**
	 * @return conditions of the configuration, or null if none
	 */
	private List<Object> getConditions()
	{
		List<Object> results = null;
		if(phanthomNodeConfig != null && phanthomNodeConfig.containsKey(XMLNode_Condition))
		{
			if(phanthomNodeConfig.get(XMLNode_Condition) instanceof java.util.HashMap)
			{
				results = new ArrayList<Object>();
				results.add(phanthomNodeConfig.get(XMLNode_Condition));
			}
			else if(phanthomNodeConfig.get(XMLNode_Condition) instanceof java.util.ArrayList)
			{
				results = (ArrayList<Object>) phanthomNodeConfig.get(XMLNode_Condition);
			}
		}

		return results;
	}

	/**
	 * @param validation
	 * @return attribute conditions of the validation, or null if none
	 */
	private List<Object> getAttributeConditions(Map<String, Object> validation)
	{
		List<Object> results = null;
		if(validation != null)
		{
			if(validation.get(XMLNode_Attribute) instanceof java.util.HashMap)
			{
				results = new ArrayList<Object>();
				results.add(validation.get(XMLNode_Attribute));
			}
			else if(validation.get(XMLNode_Attribute) instanceof java.util.ArrayList)
			{
				results = (ArrayList<Object>) validation.get(XMLNode_Attribute);
			}
		}
		return results;
	}

}
