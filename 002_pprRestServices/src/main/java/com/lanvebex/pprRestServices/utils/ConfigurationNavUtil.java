/*
 * Reads and changes the configuration of platform objects addressed by PID. Each method takes the
 * database context from the web service context, has the configured-entity factory build an entity
 * for the PID, and queries or updates that entity: attached models, enabled criteria,
 * configurations, change validation and configuration context. The composite checks are built from
 * simpler ones, so isConfigured relies on getAttachedModels and the evolution and variant checks
 * first require isConfigured. getEffectivitiesExpression fetches evolution and variant expressions
 * for many PIDs in two batch calls and merges them per PID. propagateContext and attachModels
 * write, attaching models before enabling criteria.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntity;
import com.lanvebex.plm.config.entity.itf.IProductConfiguration;
import com.lanvebex.plm.config.expression.itf.EnumTypeExpr;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgDomain;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgExpressionView;
import com.lanvebex.vplm.config.nav.constants.ConfigurationConstants.Criteria;
import com.matrixone.apps.factory.ConfigFilterablesFactory;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Holds no state; every method is static and builds a new configured entity on each call, so a
 * composite check repeats the factory lookup once per step.
 */
public class ConfigurationNavUtil
{
	public static List<String> getAttachedModels(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		// The empty list is replaced by the entity's result, so callers receive exactly what the
		// entity returns; isConfigured checks it for null, propagateContext does not.
		List <String> aSelection = new ArrayList<String>();
		Context ctx = iWebServicecontext.getContext();
		IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
		aSelection = anEntity.getAttachedModels(ctx);
		return aSelection;
	}

	public static boolean isConfigured(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		boolean anIsConfigured = false;
		// An object counts as configured only when at least one model is attached; a null or empty
		// list gives false.
		List <String> aSelection = getAttachedModels(iWebServicecontext, iPid);
		if ((null != aSelection) && (!aSelection.isEmpty()))
			anIsConfigured = true;
		return anIsConfigured;
	}

	public static boolean isConfigurable(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		boolean anIsConfigurable = false;
		Context ctx = iWebServicecontext.getContext();
	    IConfiguredEntity aConfEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
	    // Unlike the other queries, the entity answers this without a context argument.
	    anIsConfigurable =  aConfEntity.isConfigurable();
		return anIsConfigurable;
	}

	public static boolean isCriteriaEnabled(
		WebServiceContext iWebServicecontext,
		String iPid
		,Criteria iCriteria)
		throws Exception
	{
		boolean anIsEnabled = false;
		Context ctx = iWebServicecontext.getContext();
		IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
		anIsEnabled = anEntity.isCriteriaEnabled(ctx, iCriteria);
		return anIsEnabled;
	}

	public static boolean isAnyCriteriaEnabled(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		boolean anIsEnabled = false;
		Context ctx = iWebServicecontext.getContext();
		IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
		anIsEnabled = anEntity.isAnyCriteriaEnabled(ctx);
		return anIsEnabled;
	}

	public static boolean isConfiguredWithEvolCriteria(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		boolean anIsConfiguredWithEvol = false;
		// Three gates in order: attached models, any criterion enabled, then one of the evolution
		// criteria; each gate builds its own entity.
		if (isConfigured(iWebServicecontext, iPid))
		{
			if (isAnyCriteriaEnabled(iWebServicecontext, iPid))
			{
				// Positions come from the insertion order in getCriterias: 1 states, 2
				// manufacturing plans, 3 units, 5 contextual date, 6 milestone. Features (0) and
				// global date (4) do not count, so an object with only global date enabled passes
				// the second gate yet returns false here.
				List <Boolean> listOfCriteriaFlags = getCriterias(iWebServicecontext, iPid);

				// states, manufacturing plans, units, contextual date or milestone
				if (listOfCriteriaFlags.get(1) || listOfCriteriaFlags.get(2) || listOfCriteriaFlags.get(3) ||
					listOfCriteriaFlags.get(5) || listOfCriteriaFlags.get(6))
				{
					return true;
				}
			}
		}
		return anIsConfiguredWithEvol;
	}

	public static boolean isConfiguredWithVariantCriteria(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		boolean anIsConfiguredWithVariant = false;
		if (isConfigured(iWebServicecontext, iPid))
		{
			// Variant configuration means configured with the features criterion enabled; no other
			// criterion is looked at.
			if (isCriteriaEnabled(iWebServicecontext, iPid, Criteria.FEATURES))
			{
				return true;
			}
		}
		return anIsConfiguredWithVariant;
	}

	public static boolean hasConfigurationContext(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		boolean aHasConfigurationContext = false;
		Context ctx = iWebServicecontext.getContext();
		IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
		// Only this method tests the created entity for null; the others call it directly.
		if (null != anEntity)
		{
			aHasConfigurationContext = anEntity.hasConfigurationContext();
		}
		return aHasConfigurationContext;
	}

	public static List <Boolean> getCriterias(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		// The list always holds seven flags in a fixed order: 0 features, 1 states, 2
		// manufacturing plans, 3 units, 4 global date, 5 contextual date, 6 milestone. Callers
		// read it by position, so changing this order changes their meaning.
		List <Boolean> listOfFlags = new ArrayList<Boolean>();
		Context ctx = iWebServicecontext.getContext();
		IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);

		Boolean aBolFlagCriteriaFeatures				= anEntity.isCriteriaEnabled(ctx, Criteria.FEATURES);
		Boolean aBolFlagCriteriaStates					= anEntity.isCriteriaEnabled(ctx, Criteria.STATES);
		Boolean aBolFlagCriteriaManufacturingPlans 	= anEntity.isCriteriaEnabled(ctx, Criteria.MANUFACTURING_PLANS);
		Boolean aBolFlagCriteriaUnits					= anEntity.isCriteriaEnabled(ctx, Criteria.UNITS);
		Boolean aBolFlagCriteriaGlobalDate			= anEntity.isCriteriaEnabled(ctx, Criteria.GLOBAL_DATE);
		Boolean aBolFlagCriteriaContextualDate		= anEntity.isCriteriaEnabled(ctx, Criteria.CONTEXTUAL_DATE);
		Boolean aBolFlagCriteriaMilestone			= anEntity.isCriteriaEnabled(ctx, Criteria.MILESTONE);

		listOfFlags.add(aBolFlagCriteriaFeatures);
		listOfFlags.add(aBolFlagCriteriaStates);
		listOfFlags.add(aBolFlagCriteriaManufacturingPlans);
		listOfFlags.add(aBolFlagCriteriaUnits);
		listOfFlags.add(aBolFlagCriteriaGlobalDate);
		listOfFlags.add(aBolFlagCriteriaContextualDate);
		listOfFlags.add(aBolFlagCriteriaMilestone);
		return listOfFlags;
	}

	public static boolean hasChangeValidation(
		WebServiceContext iWebServicecontext,
		String iPid)
		throws Exception
	{
		Context ctx = iWebServicecontext.getContext();
		IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
		return anEntity.isChangeValidationEnabled(ctx);
	}

	public static List<IProductConfiguration> getAllConfigurations(
		WebServiceContext iWebServicecontext
		,String iPid)
		throws Exception
	{
	    Context ctx = iWebServicecontext.getContext();
	    IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iPid);
		List <IProductConfiguration> aListOfProductConfigs = anEntity.getListOfAllConfigurations(ctx);
		return aListOfProductConfigs;
	}

	// Get effectivities expression for all PIDs selected
	public static Map<String, String> getEffectivitiesExpression(
		WebServiceContext iWebServicecontext
		,List<String> iPids
		,boolean iCombine)
		throws Exception
	{
		// One connection per PID, added in the same order as iPids, is wrapped into a filterable
		// list so both expression domains are fetched in one call each.
		List aListOfINavBus = new ArrayList();
	    Context ctx = iWebServicecontext.getContext();
		for (int i =0; i < iPids.size(); i ++)
		{
			aListOfINavBus.add(NavBusUtil.getNavBusConnectionFromPID(iWebServicecontext, iPids.get(i)));
		}

		IConfigNavListOfFilterables aListOfFilterables = ConfigFilterablesFactory.getConfigFilterablesFactory(ctx).createListOfFilterables(ctx, aListOfINavBus);

		// Both result maps are keyed by PID, which is why the merge loop below looks entries up
		// with the same iPids strings.
		Map<String, List <String> > aMapOfEvolExpressions = aListOfFilterables.getExpressions(ctx, CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_EVOLUTION,
				EnumTypeExpr.TypeXSLTransformed,
				CfgExpressionView.CFG_EXPRVIEW_CURRENT, false, true, false);
		Map<String, List <String> > aMapOfVariantExpressions = aListOfFilterables.getExpressions(ctx, CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_VARIANT,
				EnumTypeExpr.TypeXSLTransformed,
				CfgExpressionView.CFG_EXPRVIEW_CURRENT, false, true, false);
		Map<String,String> aFinalMapOfExpressions = new HashMap<String, String>();

		// Every PID gets an entry, even when both expressions are missing, in which case the value
		// is an empty string; a PID listed twice yields a single key.
		for (int i =0; i < iPids.size(); i ++)
		{
			String aEvolutionXMLExpr = "";
			String aVariantXMLExpr = "";
			String aConcatenatedExpression = "";

			if (null != aMapOfEvolExpressions.get(iPids.get(i)))
			{
				// Only the first expression in a PID's list is used.
				aEvolutionXMLExpr = aMapOfEvolExpressions.get(iPids.get(i)).get(0);
			}

			if (null != aMapOfVariantExpressions.get(iPids.get(i)))
			{
				aVariantXMLExpr = aMapOfVariantExpressions.get(iPids.get(i)).get(0);
			}

			// With no variant expression, the result is the evolution expression alone, or empty
			// if that is empty too.
			if (aVariantXMLExpr.isEmpty())
			{
				if (!aEvolutionXMLExpr.isEmpty())
				{
					aConcatenatedExpression = aEvolutionXMLExpr;
				}
			}
			else			// Variant criteria not empty
			{
				// Extract the second member of the evol expression
				String aSecondaryMemberOfExpression = aEvolutionXMLExpr.substring(aEvolutionXMLExpr.indexOf(' ')+1);
				// The first space-separated token of the evolution expression is dropped before
				// joining. Example: evolution "X Y Z" and variant "V" give "V AND Y Z". If
				// evolution holds no space, indexOf returns -1 and the whole string is kept; if it
				// is empty the computed substring is empty and the variant alone is used.
				if (!aEvolutionXMLExpr.isEmpty())
				{
					aConcatenatedExpression = aVariantXMLExpr + " AND " + aSecondaryMemberOfExpression;
				}
				else
				{
					aConcatenatedExpression = aVariantXMLExpr;
				}
			}
			aFinalMapOfExpressions.put(iPids.get(i), aConcatenatedExpression);
		}
		return aFinalMapOfExpressions;
	}

	/**
	 * Copies configuration from a source product to a target: its attached models, then the same
	 * set of enabled criteria. If the source has no attached models, the target is left untouched.
	 */
	public static void	propagateContext(
		WebServiceContext iWebServicecontext
		,String iTargetLeafProductPid
		,String   iSourceProductPid)
		throws Exception
	{
	    Context ctx = iWebServicecontext.getContext();
		List <String> listOfAttachedModels = getAttachedModels(iWebServicecontext, iSourceProductPid);

		if (!listOfAttachedModels.isEmpty())
		{
			IConfiguredEntity anEntity = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iTargetLeafProductPid);
			// Attach models
			anEntity.attachModels(ctx, listOfAttachedModels);

			// get all selected critria: if there is some
			List<Criteria> aListOfCriteria = new ArrayList<Criteria>();
			// A separate entity for the source is built here to read criteria; the one used inside
			// getAttachedModels is not kept.
			IConfiguredEntity anEntitySrc = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iSourceProductPid);

			// The seven criteria are checked in the same order as getCriterias, so the target
			// receives only those enabled on the source.
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.FEATURES))
			{
				aListOfCriteria.add(Criteria.FEATURES);
			}
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.STATES))
			{
				aListOfCriteria.add(Criteria.STATES);
			}
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.MANUFACTURING_PLANS))
			{
				aListOfCriteria.add(Criteria.MANUFACTURING_PLANS);
			}
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.UNITS))
			{
				aListOfCriteria.add(Criteria.UNITS);
			}
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.GLOBAL_DATE))
			{
				aListOfCriteria.add(Criteria.GLOBAL_DATE);
			}
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.CONTEXTUAL_DATE))
			{
				aListOfCriteria.add(Criteria.CONTEXTUAL_DATE);
			}
			if (anEntitySrc.isCriteriaEnabled(ctx, Criteria.MILESTONE))
			{
				aListOfCriteria.add(Criteria.MILESTONE);
			}
			// Apply selected criteria on leaf product
			anEntity.enableCriterias(ctx, aListOfCriteria);
		}
	}

	/**
	 * Models are attached unconditionally; criteria are enabled only when the list is non-null and
	 * non-empty, so passing null or an empty list leaves the product's criteria as they were.
	 */
	public static void attachModels(
		WebServiceContext iWebServicecontext
		,String iProductPid
		,List<String> iListOfModels
		,List<Criteria> iListOfCriterias)
		throws Exception
	{
		Context ctx = iWebServicecontext.getContext();

		IConfiguredEntity aConfEnt = ConfiguredEntitiesFactory
				.getConfiguredEntitiesFactory(ctx).CreateConfiguredEntity(ctx, iProductPid);
		aConfEnt.attachModels(ctx, iListOfModels);

		// get all selected criteria: if there is some
		if (null != iListOfCriterias)
		{
			if (iListOfCriterias.size() > 0)
			{
				aConfEnt.enableCriterias(ctx, iListOfCriterias);
			}
		}
	}

}
