package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.ext.XLogger;

/**
 * The <code>FastenerNavUtil</code> class helps to navigate given fastener
 * instances to get pre-defined details.<br><br>
 * 
 * The <code>_context</code> is taken from the web service context given to
 * the constructor.
 */
public class FastenerNavUtil {
	// Role names
	private enum FastenerRoles {
		FST_Realization, ASD_LinkedZone, MCX_ImpactedOut, Role_Fsx_Fasten
	};

	// Roles
	private static final Map<String, Integer> _fastenerRoles = new HashMap<String, Integer>();

	// Roles indices
	private final int Fst_Realization = 236;
	private final int Asd_LinkedZone = 33;
	private final int MCX_ImpactedOut = 166;
	// Role linking a bundle fastener connection to its joining parts
	private final int Role_Fsx_Fasten = 467;


	private WebServiceContext _webServiceContext;
	private LogContext _logContext;

	private Context _context;

	private String _engCfgFilter = null;



	// Initialization of the fastener roles
	static {
		// Only these three roles can be passed to queryPointing, which looks the role number up in
		// this map by enum name.
		_fastenerRoles
		.put(FastenerRoles.FST_Realization.toString(), 236);
		_fastenerRoles.put(FastenerRoles.ASD_LinkedZone.toString(), 33);
		_fastenerRoles
		.put(FastenerRoles.MCX_ImpactedOut.toString(), 166);
	}

	/**
	 * Constructor used mainly to inject service context and fetch context used
	 * to navigate fastener instances.
	 * 
	 * @param wsContext
	 *            - The web service context.
	 */
	public FastenerNavUtil(WebServiceContext wsContext) {
		_webServiceContext = wsContext;
		_context = _webServiceContext.getContext();
		_logContext = _webServiceContext.getLogContext();

		// Get the engCfgFilter
		Map<String, String> inputMap = (Map<String, String>) wsContext.getCustomData("UpdateMBOMRestWSInputMap");
		// Passed as the configuration filter of the expand profile when listing sibling fasteners
		// in the bundle model.
		_engCfgFilter = inputMap.get(("engConfigFilter"));
	}


	/**
	 * Finds MCX instances from the given fastener instances, then finds joining
	 * part instances which can be joined used to join the given fastener
	 * instances.
	 * @param fastenerPIDs
	 *            - The PIDs of fastener instances.
	 * @return joiningPartInstances - The map containing joining part PIDs
	 *         corresponding to given fastener PIDs.
	 * @throws Exception
	 *             - For any issues encountered during the process. Issues are
	 *             packaged in exception object.
	 */
	public Map<String, List<String>> findJoiningPartsInstPIDs(List<String> fastenerPIDs) throws Exception {
		// The return map containing joining PIDs as values for fastener instance PID keys.
		Map<String, List<String>> joiningPartInstances = new HashMap<String, List<String>>();

		// Find MCX pointing to the given fastener instances.
		Map<String, List<String>> fastenerMCXInstances = queryPointing(fastenerPIDs,
				FastenerRoles.FST_Realization);
		// The map holds one entry per input PID, so it is only empty when the input list is empty.
		if (fastenerMCXInstances.size() <= 0) {
			return joiningPartInstances;
		}

		String fastenerPID = "";
		String mcxPID = "";
		// Get MCX from the returned map and find parts pointed by the MCXs
		for (int i = 0; i < fastenerPIDs.size(); i++) {
			fastenerPID = fastenerPIDs.get(i);

			List<String> mcxPIDs = fastenerMCXInstances.get(fastenerPID);
			if (mcxPIDs.isEmpty()) {
				joiningPartInstances.put(fastenerPID, new ArrayList<String>());
				continue;
			}

			// In old model, single MCX will have single fastener as realization.
			mcxPID = mcxPIDs.get(0);

			// Obtain corresponding stacking part instances for the mcxPIDs
			Map<String, Map<FastenerRoles, List<String>>> stakingPartInstances = queryPointed_OldModel(
					Arrays.asList(mcxPID));

			Map<FastenerRoles, List<String>> rolesOfOne = stakingPartInstances.get(mcxPID);

			// Only the stacking parts are of interest here.
			List<String> stackingParts = rolesOfOne.get(FastenerRoles.ASD_LinkedZone);

			// Store into the return object
			joiningPartInstances.put(fastenerPID, stackingParts);
		}

		return joiningPartInstances;
	}

	/**
	 * For each given fastener instance, finds the fastener instances joining
	 * the same parts and the joining part instances.
	 * 
	 * @param fastenerPIDs
	 *            - The PIDs of fastener instances.
	 * @return fastenersJoiningSameParts - The map containing, for each given
	 *         fastener PID, the fastener PIDs joining the same parts and the
	 *         joining part PIDs.
	 * @throws Exception
	 *             - For any issues encountered during the process. Issues are
	 *             packaged in exception object.
	 */
	public Map<String, Map<String, List<String>>> findJoiningPartsNFastenersJoiningSameParts(
			List<String> fastenerPIDs) throws Exception 
	{
		_logContext.printlnDebug("Entering findJoiningPartsNFastenersJoiningSameParts()");

		// The return map containing joining PIDs as values for fastener instance PID keys.
		Map<String, Map<String, List<String>>> fastenersJoiningSameParts = new HashMap<String, Map<String, List<String>>>();

		// fastenerPIDs can be NULL or empty
		if (fastenerPIDs == null || fastenerPIDs.size() == 0) {
			_logContext.printlnDebug("Input list is empty, returning back...");
			return fastenersJoiningSameParts;
		}

		// Find MCX pointing to the given fastener instances.
		_logContext.printlnDebug("Retrieving fastenerMCX pointing the given fastener instances");
		Map<String, List<String>> fastenerMCXInstances = queryPointing(fastenerPIDs,
				FastenerRoles.FST_Realization);

		String fastenerPID = "";
		for (int i = 0; i < fastenerPIDs.size(); i++) {
			fastenerPID = fastenerPIDs.get(i);
			_logContext.printlnDebug(String.format("Handling fastenerInst-%02d: %s...", (i+1), fastenerPID));

			// Get the constant map
			Map<String, List<String>> retMap = getEmptyReturnMap();
			// Added before it is filled, so a fastener whose lookup fails still appears with two
			// empty lists.
			fastenersJoiningSameParts.put(fastenerPID, retMap);

			// Get MCX from the returned map
			List<String> mcxPIDs = fastenerMCXInstances.get(fastenerPID);

			// No MCX pointing the fastener selects the bundle model; otherwise the first MCX
			// selects the old model.
			if (mcxPIDs.size() <= 0)
			{
				// The fastener has no pointed MCXs
				_logContext.println("  This fastener instance has no MCX connections. Trying with new model of Bundle fastener...");
				retMap.putAll(getFastenersJoiningSameParts_ThroughBundle(fastenerPID));
			}
			else
			{
				// The fastener has MCXs. Lets handle in old model.
				_logContext.println("  This fastener instance has MCX connections. Thus trying with old model of MCX...");
				retMap.putAll(getFastenersJoiningSameParts_ThroughMCX(fastenerPID, mcxPIDs.get(0)));
			}
		}

		_logContext.printlnDebug("Leaving findJoiningPartsNFastenersJoiningSameParts()");
		return fastenersJoiningSameParts;
	}



	/**
	 * Constructs the return object for this API.
	 * 
	 * @return Map object with preconstructed elements.
	 */
	private Map<String, List<String>> getEmptyReturnMap()
	{
		Map<String, List<String>> retMap = new HashMap<String, List<String>>();
		List<String> fastenerPIDs = new ArrayList<String>();
		List<String> joiningParts = new ArrayList<String>();

		// Callers fetch these two lists by key and fill them in place, so the key names must stay
		// the same across methods.
		retMap.put("fastenerInstPIDs", fastenerPIDs);
		retMap.put("joiningPartInstPIDs", joiningParts);

		return retMap;
	}



	/**
	 * Processes the given fastener using the old model and gets its
	 * compatibility with other fasteners.
	 * 
	 * @param fastenerPID
	 *            - The fastener instance PID.
	 * @param mcxPID
	 *            - The MCX pointed by fastener instance.
	 * @return Map object containing compatible fastener instances and their
	 *         corresponding joining part instances.
	 */
	private Map<String, List<String>> getFastenersJoiningSameParts_ThroughMCX(String fastenerPID, String mcxPID) throws Exception
	{
		// Get the constant map
		Map<String, List<String>> retMap = getEmptyReturnMap();
		List<String> fastenerPIDs = retMap.get("fastenerInstPIDs");
		List<String> partPIDs = retMap.get("joiningPartInstPIDs");

		_logContext.printlnDebug("Retrieving joining part instances pointed by fastenerMCXpid: " + mcxPID);
		Map<String, Map<FastenerRoles, List<String>>> stackingParts = queryPointed_OldModel(
				Arrays.asList(mcxPID));

		// The PID was used to initialise the result map, so the entry and its role lists are
		// present even when nothing was found.
		List<String> joiningParts = stackingParts.get(mcxPID).get(FastenerRoles.ASD_LinkedZone);
		_logContext.printlnDebug("  Obtained joining part instances: " + joiningParts);
		if (joiningParts.size() <= 0)
		{
			String warning = CommonUtils.getNLSMessage(_webServiceContext,
					"NewFastenerWarn_Ignored_NoStackingPartsFoundForMCXConn", new String[] { mcxPID });
			_logContext.println(warning, XLogger.Level.WARN);

			return retMap;
		}

		// Now find MCXs linking the joiningParts
		_logContext.printlnDebug("Retrieving MCXs linked to joining part instances...");
		List<List<String>> MCXExtracts = new ArrayList<>();
		// Index of the list considered the shortest one
		int shortestListIndex = -1;
		int j = 0;
		Map<String, List<String>> mcxsPointingFst = queryPointing(joiningParts, FastenerRoles.ASD_LinkedZone);
		for (String partPID : joiningParts)
		{
			List<String> tempMCXs = mcxsPointingFst.get(partPID);
			// Remove actual MCX link between fastener pPID and joining part
			tempMCXs.remove(mcxPID);

			int tempMCXsSize = tempMCXs.size();
			if(shortestListIndex == -1 && tempMCXsSize > 0)
			{
				shortestListIndex = j;
			}
			else
			{
				for(int i=0; i< MCXExtracts.size(); i++)
				{
					if(tempMCXsSize < MCXExtracts.get(i).size())
					{
						shortestListIndex = j;
					}
				}
			}
			j++;
			MCXExtracts.add(tempMCXs);
		}

		// retain in every other list only the items common with the shortest list
		for (int i = 0; i < MCXExtracts.size(); i++) 
		{
			if(i != shortestListIndex && shortestListIndex != -1)
			{
				// After this loop every list holds only MCXs also linking the part of the chosen
				// list.
				MCXExtracts.get(i).retainAll(MCXExtracts.get(shortestListIndex));
			}
		}


		_logContext.printlnDebug("  Obtained MCXs common to the joining part instances: " + MCXExtracts);

		// If no MCX list was obtained, log a warning and return.
		if (MCXExtracts.size() <= 0)
		{
			String warning = CommonUtils.getNLSMessage(_webServiceContext,
					"NewFastenerWarn_Ignored_MCXIntersectedListEmpty");			
			_logContext.println(warning, XLogger.Level.WARN);

			return retMap;
		}

		_logContext.printlnDebug("From the intersectedMCXList, finding the fasteners joining same parts as given fastener...");

		// After the intersection any list can be read; the first one is used.
		List<String> steals = MCXExtracts.get(0);
		for (int k = 0; steals != null && k < steals.size(); k++) {
			String mcxPID2 = steals.get(k);
			_logContext.printlnDebug(String.format("For MCX-%02d: %s", (k+1), mcxPID2));

			Map<String, Map<FastenerRoles, List<String>>> mcxNPartInstances = queryPointed_OldModel(
					Arrays.asList(mcxPID2));
			Map<FastenerRoles, List<String>> mInstances = mcxNPartInstances
					.get(mcxPID2);

			List<String> partsJoinedByMCX = mInstances.get(FastenerRoles.ASD_LinkedZone);
			List<String> fastenersJoinedByMCX = mInstances.get(FastenerRoles.FST_Realization);

			_logContext.printlnDebug(String.format("  Parts joined by MCX-%02d: ", (k+1)) + partsJoinedByMCX);

			// Lets verify if the obtained joining parts are the same as first list.
			if (compareLists(joiningParts, partsJoinedByMCX)) 
			{
				// Skip the fasteners which no longer exist.
				try
				{
					// Check if the fastener instances obtained as filtered fastenerJoiningSameParts exist.
					// If these are deleted from the Product/assembly, getNavBusConnection() for these will throw exception.
					// Otherwise these fastener (connection) instances are valid ones.
					for(String subFastenerPid : fastenersJoinedByMCX)
					{
						NavBusUtil.getNavBusConnectionFromPID(_webServiceContext, subFastenerPid);
					}

					// Add these to the result list
					fastenerPIDs.addAll(fastenersJoinedByMCX);

					_logContext.printlnDebug(String.format("Fasteners joining same parts as given fastener-%s found: ", fastenerPID) + fastenersJoinedByMCX);
				}
				catch (Exception e)
				{
					// Invalid fasteners are ignored
				}


			}
		}



		// Now for resulted list of fasteners, put joining parts also.
		if (fastenerPIDs.size() > 0) {
			partPIDs.addAll(joiningParts);
		}

		return retMap;
	}



	/**
	 * Compares the two parts lists. If both the lists contains same elements, this
	 * method returns <code>true</code>. Otherwise <code>false</code>.<br>
	 * If any of the lists is <code>null</code> or empty, this method returns <code>false</code>.
	 * 
	 * @param parts1 - First list of part PIDs to compare.
	 * @param parts2 - Second list of part PIDs to compare
	 * @return <code>true</code>, if the elements are found to be same. <code>false</code>, otherwise.
	 */
	private boolean compareLists(List<String> parts1, List<String> parts2)
	{
		boolean areSame = false;

		if(parts1 != null && parts1.size() != 0)
		{
			if(parts2 != null && parts2.size() != 0)
			{
				// Lists of different sizes can never hold the same elements, so the sort is
				// skipped.
				if(parts1.size() != parts2.size())
				{
					return areSame;
				}
				else
				{
					// Sorted copies are compared so the order of the inputs is ignored and the
					// callers' lists are not changed; duplicate entries must appear the same
					// number of times in both.
					List<String> partsList1 = new ArrayList<String>(parts1); 
					ArrayList<String> partsList2 = new ArrayList<String>(parts2); 

					Collections.sort(partsList1);
					Collections.sort(partsList2);

					areSame = partsList1.equals(partsList2);
				}
			}
		}

		return areSame;
	}



	/**
	 * Processes the given fastener using the new model and gets its
	 * compatibility with other fasteners.
	 * 
	 * @param fastenerPID
	 *            - The fastener instance PID.
	 * @return Map object containing compatible fastener instances and their
	 *         corresponding joining part instances.
	 */
	private Map<String, List<String>> getFastenersJoiningSameParts_ThroughBundle(String fastenerPID)
	{
		// Get the constant map
		Map<String, List<String>> retMap = getEmptyReturnMap();
		List<String> fastenerPIDs = retMap.get("fastenerInstPIDs");
		List<String> partPIDs = retMap.get("joiningPartInstPIDs");

		// Get the parent part instance pid of the given fastener instance
		String parentPartInstPID = null;
		try
		{
			// The fastener is a connection whose "from" end is its parent part instance; if it
			// cannot be resolved the fastener is reported and empty lists are returned.
			parentPartInstPID = NavBusUtil.getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(_webServiceContext, fastenerPID).getFrom());
		}
		catch (Exception e)
		{
			String errMsg = CommonUtils.getNLSMessage(_webServiceContext,
					"NewFastenerErr_FastenerInstanceNotFound", new String[] { fastenerPID });

			_logContext.println(errMsg, XLogger.Level.ERROR);
			return retMap;
		}

		if (UIUtil.isNotNullAndNotEmpty(parentPartInstPID))
		{
			List<String> fastenerPIDs1 = new ArrayList<String>();
			IProductExpandProfileFactory pepFactory;
			try
			{
				// Find the sibling fastener instances of this fastener instance
				pepFactory = ProductBrowseProvider.getExpandProfileFactory();
				// One level down from the parent, restricted to fastener instances, gives the
				// given fastener and its siblings.
				IExpandProfile profile = pepFactory.getProductExpandProfile((short) 1, _engCfgFilter, "", "",
						Arrays.asList("FastenerInstance"),
						Arrays.asList("Fastener"));

				// Get the fastener instances
				fastenerPIDs1 = NavBusUtil.getPIDsFromListOfNavBus(InstanceNavUtilLWC.getChildInstNavBusList(
						_webServiceContext, parentPartInstPID, profile, false));
				// The given fastener is removed so only its siblings are returned.
				fastenerPIDs1.remove(fastenerPID);
			}
			catch (Exception e)
			{
				String errMsg = CommonUtils.getNLSMessage(_webServiceContext,
						"NewFastenerErr_FailToGetSiblingFasteners", new String[] {parentPartInstPID, fastenerPID});
				_logContext.println(errMsg, XLogger.Level.ERROR);
				return retMap;
			}

			List<String> partPIDs1 = new ArrayList<String>();
			try
			{
				// Now go one more level and get the joining parts through the fastener connections
				IExpandProfile profile = pepFactory.getProductExpandProfile((short) 1, "", "", "",
						Arrays.asList(""), Arrays.asList("PLMFsx_CNX"));

				// Obtain connection instances
				List<?> connectionInsts = InstanceNavUtilLWC.getChildInstNavBusList(
						_webServiceContext, parentPartInstPID, profile, false);

				// When we go through fastener instances, we get duplicate parts, so filter those here
				List<String> tempPIDs = null;
				String tempPID = null;
				for(int i=0; i < connectionInsts.size(); i++)
				{
					// Fetch the joining part instances of the connection
					tempPID = NavBusUtil.getPIDFromNavBus(((INavBusConnection) connectionInsts.get(i)).getTo());
					_logContext.printlnDebug(
							String.format("Retrieving joining part instances pointed by BundleFastener ConnPID-%02d: %s", (i+1), tempPID));
					Map<String, Map<FastenerRoles, List<String>>> queryPointedMap = queryPointed_NewModel(Arrays.asList(tempPID));
					tempPIDs = queryPointedMap.get(tempPID).get(FastenerRoles.Role_Fsx_Fasten); 

					_logContext.printlnDebug("  Obtained joining part instances: " + tempPIDs);
					_logContext.printlnDebug("  Verifying if all of them are valid...");

					// Before adding them into global list, remove duplicates.
					String tempPPID = "";
					List<String> filerParts = new ArrayList<String>();
					try
					{
						for(int j = 0; j < tempPIDs.size(); j++)
						{
							tempPPID = tempPIDs.get(j);
							// A part already collected from an earlier connection is skipped,
							// since several fasteners share the same parts.
							if(!partPIDs1.contains(tempPPID))
							{
								// Throws for a part that cannot be resolved, which drops every new
								// part of this connection because filerParts is only added after
								// the loop.
								NavBusUtil.getNavBusConnectionFromPID(_webServiceContext, tempPPID);
								filerParts.add(tempPPID);
							}
						}

						partPIDs1.addAll(filerParts);
					}
					catch(Exception e)
					{	
						String warning = CommonUtils.getNLSMessage(_webServiceContext,
								"NewFastenerWarn_Ignored_InvalidPartIDForBundleConn", new String[] { tempPID, tempPPID, fastenerPID });
						_logContext.println(warning, XLogger.Level.WARN);
					}
				}
			}
			catch (Exception e)
			{
				String errMsg = CommonUtils.getNLSMessage(_webServiceContext,
						"NewFastenerErr_FailToGetJoiningPartsFrmBundle", new String[] {parentPartInstPID, fastenerPID});
				_logContext.println(errMsg, XLogger.Level.ERROR);
				return retMap;
			}

			// The joining parts are returned only together with at least one sibling fastener.
			if (fastenerPIDs1.size() > 0)
			{
				fastenerPIDs.addAll(fastenerPIDs1);
				partPIDs.addAll(partPIDs1);
			}
		}

		return retMap;
	}


	/**
	 * Creates and executes a MQL command to find what is pointing the given part instance PID along
	 * the <code>SemanticRelation</code> paths.
	 * 
	 * @param partInstPIDs
	 *            - The list of part instance PID to find the entities associated to it.
	 * @param roleName
	 *            - The role name of the entities which should only be taken into consideration.
	 * @return Map object containing required elements associated to the parent part instance.<br> Otherwise
	 *         an exception is thrown.
	 * @throws Exception
	 *             - For any issues encountered during the process. Issues are
	 *             packaged in exception object.
	 */
	private Map<String, List<String>> queryPointing(List<String> partInstPIDs, FastenerRoles roleName)
			throws Exception
	{
		// Return Map object
		Map<String, List<String>> queryPointingResults = new HashMap<String, List<String>>();
		if (partInstPIDs == null || partInstPIDs.isEmpty())
		{
			return queryPointingResults;
		}

		// Initialize the return map.
		for(String pid : partInstPIDs)
		{
			// Every given PID gets a list, even an empty one, so callers can read the entry of any
			// input PID without a null check.
			queryPointingResults.put(pid, new ArrayList<String>());
		}

		// Obtain the role value corresponding to the role name entered.
		int[] fastenerRoles = { _fastenerRoles.get(roleName.toString()) };
		if (fastenerRoles.length == 0)
		{
			throw new IllegalArgumentException("Missing role.");
		}


		// Build the MQL.
		StringBuffer pidWithRole = new StringBuffer();
		for (int eachVal : fastenerRoles)
		{
			for (String partPID : partInstPIDs)
			{
				// Rejects any PID that would close the quoted match list or add a separator to it.
				if (!isMatchListEntry(partPID))
				{
					throw new IllegalArgumentException("Invalid PID.");
				}
				pidWithRole.append(partPID);
				pidWithRole.append("|");
				pidWithRole.append(eachVal);

				// The entries of the match list are separated by a comma.
				pidWithRole.append(",");
			}
		}


		// The match list holds entries of the form "PID|role" separated by commas. For example,
		// two parts with role 33 give "P1|33,P2|33,", which is why PIDs must not contain quotes,
		// commas, '|' or backslashes.
		String mql = "query path type SemanticRelation vault " + CommonUtils.getVaultPatternForSearch(_webServiceContext, Arrays.asList("VPMReference"))  + 
				" where \"attribute[LastPIDAndRole] matchlist '" + pidWithRole + "' ','\" select owner.physicalid element.physicalid dump |";
		_logContext.printlnDebug(String.format("\t MQL queryPointing is: %s", mql));

		// Run the MQL and parse the result
		BufferedReader stdOutput = null;
		int count = 0;
		List<String> queryResults = new ArrayList<String>();
		// Each output line is expected as three '|' separated fields: a leading field that is not
		// used, the owner PID of the path, and the pointed element PID.
		stdOutput = new BufferedReader(MQLCommand.runCommandStream(_context, mql));

		// Put output contents in a Temp List.
		String line = null;
		while ((line = stdOutput.readLine()) != null)
		{
			count++;
			queryResults.add(line);
		}
		_logContext.printlnDebug(String.format("\t Query returned-%02d lines", count));
		stdOutput.close();

		// Parse the query results.
		StringTokenizer tokenizer = null;
		String tempStr = "";
		for (int i = 0; i < queryResults.size(); i++)
		{
			tempStr = queryResults.get(i);
			tokenizer = new StringTokenizer(tempStr, "|");
			_logContext.printlnDebug(String.format("\t Line-%02d: '%s'", (i+1), tempStr));

			if (tokenizer.countTokens() != 3)
			{
				_logContext.printlnDebug("\t The line is not valid, ignoring it!");
				continue;
			}
			else
			{
				// Read the line, the first token is not used
				tokenizer.nextToken();
				String toPID = tokenizer.nextToken();

				// The map is keyed by the given PIDs, so this groups the path owners under the
				// element they point to. For example, a line "x|M1|P1" adds M1 to the list of P1.
				List<String> pointedPIDs = queryPointingResults.get(tokenizer.nextToken());

				// Now add the relation to the corresponding role-pointed
				pointedPIDs.add(toPID);
			}
		}

		return queryPointingResults;
	}



	/**
	 * Checks that the given PID holds none of the characters delimiting the
	 * quoted match list or the where clause of the MQL query.
	 * 
	 * @param pid
	 *            - The PID to check.
	 * @return <code>true</code>, if the PID can be put into the match list.
	 */
	private static boolean isMatchListEntry(String pid)
	{
		// A null PID holds none of the delimiters, so it is let through unchanged.
		if (pid == null)
		{
			return true;
		}
		return pid.indexOf('\'') < 0 && pid.indexOf('"') < 0 && pid.indexOf(',') < 0
				&& pid.indexOf('|') < 0 && pid.indexOf('\\') < 0;
	}



	/**
	 * Creates and executes a MQL command to find entities pointed from given instances using the query path (old model)
	 * of the <code>SemanticRelation</code> link.
	 * 
	 * @param fastenerInstPIDs
	 *            - The list of instance PID to find the entities associated to it.
	 * @return HashMap object containing required parts associated to the given instances.
	 *         <br>Otherwise an exception is thrown.
	 * @throws Exception
	 *             - For any issues encountered during the process.
	 */
	private Map<String, Map<FastenerRoles, List<String>>> queryPointed_OldModel(
			List<String> fastenerInstPIDs) throws Exception {
		// Return Map object
		Map<String, Map<FastenerRoles, List<String>>> queryPointedResults = new HashMap<String, Map<FastenerRoles, List<String>>>();
		if (fastenerInstPIDs == null || fastenerInstPIDs.isEmpty()) {
			return queryPointedResults;
		}

		// Initialize the return map.
		for (String pid : fastenerInstPIDs) 
		{
			Map<FastenerRoles, List<String>> rolesAndList = new HashMap<FastenerRoles, List<String>>();
			rolesAndList.put(FastenerRoles.FST_Realization, new ArrayList<String>());
			rolesAndList.put(FastenerRoles.ASD_LinkedZone, new ArrayList<String>());
			rolesAndList.put(FastenerRoles.MCX_ImpactedOut, new ArrayList<String>());

			queryPointedResults.put(pid, rolesAndList);
		}

		// Obtain the query result.
		List<String> queryResults = queryPointed(fastenerInstPIDs);

		// Nothing is pointed, exit from here.
		if (queryResults.size() <= 0) {
			return queryPointedResults;
		}

		String tempStr = "";

		// Parse the query results.
		StringTokenizer tokenizer = null;
		for (int j = 0; j < queryResults.size(); j++) {
			tempStr = queryResults.get(j);
			_logContext.printlnDebug(String.format("\t Line-%02d: '%s'", (j+1), tempStr));

			tokenizer = new StringTokenizer(tempStr, "|");
			if (tokenizer.countTokens() != 4) 
			{
				// Ignore the record
				_logContext.printlnDebug("\t The line is not valid, ignoring it!");
				continue;
			}
			else
			{
				// The first token is not used
				tokenizer.nextToken();
				// The owner is one of the given PIDs, so the inner map created for it above is
				// found.
				String targetPID = tokenizer.nextToken();

				// Get the role ID information
				int roleIDValue = Integer.parseInt(tokenizer.nextToken());

				// Identify whether the role is fastener and MCX
				String toObjPID = tokenizer.nextToken();

				// Here obtain the inner map
				Map<FastenerRoles, List<String>> rolesAndList = queryPointedResults.get(targetPID);
				// Roles other than the three handled here are dropped.
				switch (roleIDValue)
				{
				// Asd_Linked zone (Stacking part)
				case Asd_LinkedZone:
					_logContext.printlnDebug("\t Considering the pointedPID as product");
					rolesAndList.get(FastenerRoles.ASD_LinkedZone).add(toObjPID);
					break;

				case MCX_ImpactedOut:
					rolesAndList.get(FastenerRoles.MCX_ImpactedOut).add(toObjPID);
					break;

				case Fst_Realization:
					_logContext.printlnDebug("\t Considering the pointedPID as fasten");
					rolesAndList.get(FastenerRoles.FST_Realization).add(toObjPID);
					break;

				default:
					break;
				}
			}
		}

		return queryPointedResults;
	}

	/**
	 * Runs the MQL query returning the <code>SemanticRelation</code> paths owned by the given instances,
	 * with the owner PID, the role and the element PID of each path.
	 * 
	 * @param partInstPIDs
	 *            - The PIDs of the path owners.
	 * @return The lines returned by the query.
	 * @throws Exception
	 *             - For any issues during the process.
	 */
	private List<String> queryPointed(List<String> partInstPIDs) throws Exception
	{
		// The frame context is started before the set is created and is always aborted and shut
		// down in the finally block, whether the query succeeds or throws.
		Context frameCtx = null;
		List<String> queryResults = new ArrayList<String>();

		try
		{
			// Fetch a sub context to use the sets
			frameCtx = _context.getFrameContext("subContext");
			frameCtx.start(true);

			// Create a set and add parts into it
			String setName = "fastenerNavMCXSet" + UUID.randomUUID().toString();
			addMCXConnPIDsToASet(frameCtx, setName, partInstPIDs);

			String mql = "query path type SemanticRelation vault " + CommonUtils.getVaultPatternForSearch(_webServiceContext, Arrays.asList("VPMReference")) +
					" where ownermember[" + setName + "]==TRUE select owner.physicalid attribute[Role] element.physicalid dump |";
			_logContext.printlnDebug(String.format("\t MQL queryPointed is: %s", mql));

			// Run the MQL and parse the result
			BufferedReader stdOutput = null;
			int count = 0;
			stdOutput = new BufferedReader(MQLCommand.runCommandStream(frameCtx, mql));

			// Put output contents in a Temp List.
			String line = null;
			while ((line = stdOutput.readLine()) != null)
			{
				count++;
				queryResults.add(line);
			}
			_logContext.printlnDebug(String.format("\t Query returned-%02d lines", count));
			stdOutput.close();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Abort and shutdown the frame context
			frameCtx.abort();
			frameCtx.shutdown();
		}

		return queryResults;
	}



	/**
	 * Finds the entities pointed from the given instances (new model) with the
	 * <code>Role_Fsx_Fasten</code> role.
	 * 
	 * @param fastenerInstPIDs
	 *            - The list of instance PIDs.
	 * @return HashMap object containing required parts associated to the given
	 *         instances.
	 * @throws Exception
	 *             - For any issues during the process.
	 */
	private Map<String, Map<FastenerRoles, List<String>>> queryPointed_NewModel(
			List<String> fastenerInstPIDs) throws Exception 
	{
		// Return Map object
		Map<String, Map<FastenerRoles, List<String>>> queryPointedResults = new HashMap<String, Map<FastenerRoles, List<String>>>();
		if (fastenerInstPIDs == null || fastenerInstPIDs.isEmpty()) {
			return queryPointedResults;
		}

		// Initialize the return map.
		for (String pid : fastenerInstPIDs) 
		{
			Map<FastenerRoles, List<String>> rolesAndList = new HashMap<FastenerRoles, List<String>>();
			rolesAndList.put(FastenerRoles.Role_Fsx_Fasten, new ArrayList<String>());

			queryPointedResults.put(pid, rolesAndList);
		}

		// Obtain the query result.
		List<String> queryResults = queryPointed(fastenerInstPIDs);

		// Nothing is pointed, exit from here.
		if (queryResults.size() <= 0) 
		{
			return queryPointedResults;
		}

		String tempStr = "";
		// Parse the query results.
		for (int j = 0; j < queryResults.size(); j++) 
		{
			tempStr = queryResults.get(j);
			_logContext.printlnDebug(String.format("\t Line-%02d: '%s'", (j+1), tempStr));

			// Split the line into its fields
			String[] splitStrs = tempStr.split("\\|");
			if (splitStrs.length < 4) 
			{
				// Ignore the record, a field is missing.
				_logContext.printlnDebug("\t The line is not valid, ignoring it!");
				continue;
			}


			String fromPID = splitStrs[1];

			String roleIDValueStr = splitStrs[2];

			String targetPID = splitStrs[splitStrs.length-1];

			// Here obtain the inner map
			Map<FastenerRoles, List<String>> rolesAndList = queryPointedResults.get(fromPID);

			// Identify the role
			int roleIDValue = Integer.parseInt(roleIDValueStr);
			switch (roleIDValue)
			{
			// Joining part of a bundle fastener connection
			case Role_Fsx_Fasten:
				rolesAndList.get(FastenerRoles.Role_Fsx_Fasten).add(targetPID);
				break;

			default:
				break;
			}
		}

		return queryPointedResults;
	}



	/**
	 * Adds the given PIDs into given set.
	 * 
	 * @param context
	 *            - The context the set is created in.
	 * @param setName
	 *            - THe set name.
	 * @param fstnPIDs
	 *            - PIDs to be added into set.
	 * @throws Exception
	 *             - For any issues during the process.
	 */
	private void addMCXConnPIDsToASet(Context context, String setName, List<String> fstnPIDs) throws Exception {
		// Create a comma separated list of the PIDs.
		String listOfPIDs = fstnPIDs.get(0);
		for (int i = 1; i < fstnPIDs.size(); i++) {
			listOfPIDs += "," + fstnPIDs.get(i);
		}

		String[] params = new String[] { setName, listOfPIDs };

		// MQL to execute
		MqlUtil.mqlCommand(context, "add set $1 member bus $2", params);
	}
}
