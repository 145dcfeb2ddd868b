/*
 * Walks the same portfolio structure depth first and marks each node UpToDate, DirectlyImpacting
 * or InDirectlyImpacting. It also collects the scope, usage point and implement links that make
 * the node impacting. A link impacts when it is broken, or when its target is absent from the
 * loaded reference PIDs, instance PIDs or instance occurrence paths passed to the constructor.
 * Results are stored in the caller's map, keyed by comma-joined path. When a node is directly
 * impacting, its UpToDate ancestors in that map are switched to InDirectlyImpacting. Parents are
 * stored before their children are visited, so that upward pass finds them.
 */
package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.pprRestServices.MfgProcess.BI.ImplementLinkInfos.ImplementInfos;
import com.lanvebex.pprRestServices.MfgProcess.BI.ScopeLinkInfos.ScopeInfos;
import com.lanvebex.pprRestServices.MfgProcess.BI.ScopeLinkInfos.UsagePointInfos;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger.Level;

public class BISystemStatusComputationUtil {

	/**
	 * Per-node result that starts UpToDate with empty lists; computeBIStatus only raises the
	 * status to DirectlyImpacting and appends link identifiers.
	 */
	public class SystemBIInfos
	{
		public BIConstants.SystemStatus status = null;
		public String rirPath = null;
		public String sysInstancePID = null;
		public List<String> impactingScopeLinks = null;
		public List<String> impactingImplLinks = null;
		public List<String> impactingUsagePointLinks = null;
		
		public SystemBIInfos() {
			status = BIConstants.SystemStatus.UpToDate;
			impactingScopeLinks = new ArrayList<String>();
			impactingImplLinks = new ArrayList<String>();
			impactingUsagePointLinks = new ArrayList<String>();
		}
	}

	private LogContext _logContext = null;
	private List<String> _allMfgReferencePIDs = null;
	private List<String> _allMfgInstancePIDs = null;
	/**
	 * Maps a loaded instance PID to the occurrence paths where it is loaded, and is read together
	 * with _allMfgInstancePIDs for occurrence-based links.
	 */
	private Map<String, List<String>> _allMfgInstancesInstantiationInfos  = null;
	private ScopeLinkInfos _scopeLinkInfos = null;
	private ImplementLinkInfos _implementLinkInfos = null;
	
	public BISystemStatusComputationUtil(LogContext p_logContext, List<String> p_allMfgReferencePIDs, List<String> p_allMfgInstancePIDs, 
			Map<String, List<String>> p_allMfgInstancesInstantiationInfos, ScopeLinkInfos p_scopeLinkInfos, ImplementLinkInfos p_implementLinkInfos) {
		// Constructor
		_logContext = p_logContext;
		_logContext.println("BISystemStatusComputationUtil:: Initialization Started", Level.DEBUG);

		_allMfgReferencePIDs = p_allMfgReferencePIDs;
		_allMfgInstancePIDs = p_allMfgInstancePIDs;
		_allMfgInstancesInstantiationInfos = p_allMfgInstancesInstantiationInfos;
		
		_scopeLinkInfos = p_scopeLinkInfos;
		_implementLinkInfos = p_implementLinkInfos;
		
		_logContext.println("All Loaded Item ReferencePIDs : " + JsonUtil.prettyString(new ArrayList<String>(_allMfgReferencePIDs)), Level.DEBUG);
		_logContext.println("All Loaded Item InstancePIDs : " + JsonUtil.prettyString(new ArrayList<String>(_allMfgInstancePIDs)), Level.DEBUG);
		_logContext.println("All Loaded Item InstancePID to InstanceOcc Map : " + JsonUtil.prettyString(new HashMap<String, List<String>>(_allMfgInstancesInstantiationInfos)), Level.DEBUG);

		_logContext.println("BISystemStatusComputationUtil:: Initialization Completed", Level.DEBUG);

	}
	
	public void computeBIStatus(String p_occTopPID, String p_topItemPID, String p_parentItemRirPath, String p_parentSystemItemRirPath, StructureInfos p_portfolioInfos, Map<String, SystemBIInfos> p_allSystemInstanceInfos) {
		SystemBIInfos systemInfos = new SystemBIInfos();
		// The root is the call with no item PID and an empty parent path. Other calls append item
		// and occurrence PID, so "O1" is followed by "O1,T2,O2".
		// setInDirectImpactingStatusUptoRoot relies on this pairing.
		String itemRirPath = (null == p_topItemPID && p_parentItemRirPath.isEmpty() )? p_occTopPID : p_parentItemRirPath +"," + p_topItemPID +"," + p_occTopPID ;
		// Only item PIDs go into the system path, for example "" then "T2" then "T2,T3", and
		// implement links are matched against it.
		String SystemItemRirPath = (null == p_topItemPID)? p_parentSystemItemRirPath : ( p_parentSystemItemRirPath.isEmpty()? p_topItemPID : p_parentSystemItemRirPath +"," + p_topItemPID );
		systemInfos.rirPath = itemRirPath;
		
		_logContext.println("BISystemStatusComputationUtil::computeBIStatus rirPath : " + itemRirPath + " Started", Level.DEBUG);
		
		if(null != p_occTopPID)
		{
			List<ScopeInfos> scopeInfoFromOccList = _scopeLinkInfos.getScopeInfos(p_occTopPID);
			if(null != scopeInfoFromOccList)
			{
				for(ScopeInfos scopeInfo : scopeInfoFromOccList)
				{
					// A scope link is impacting if broken or if its scoped item is not among the
					// loaded references. It is recorded once even when both hold.
					if(scopeInfo.isBroken || (!scopeInfo.isBroken && !_allMfgReferencePIDs.contains(scopeInfo.scopedItemPID)))
					{
						systemInfos.status = BIConstants.SystemStatus.DirectlyImpacting;
						systemInfos.impactingScopeLinks.add(scopeInfo.linkPID);
						_logContext.println("Has impacting scope(" + scopeInfo.linkPID + ") as " + 
								(scopeInfo.isBroken? "link is broken" : "scoped Item(" + scopeInfo.scopedItemPID + ") is not loaded"),  Level.DEBUG);
					}
					
					// Usage points are checked for every scope link, impacting or not, and only
					// broken ones are recorded, by symbolic ID.
					List<UsagePointInfos> usagePointInfos = _scopeLinkInfos.getUsagePointInfoFromScopePID(scopeInfo.linkPID);
					if(null != usagePointInfos)
					{
						for(UsagePointInfos useageInfo : usagePointInfos)
						{
							if(useageInfo.isBroken)
							{
								systemInfos.status = BIConstants.SystemStatus.DirectlyImpacting;
								systemInfos.impactingUsagePointLinks.add(useageInfo.symbolicID);
								_logContext.println("Has impacting usage point with symbolic id (" + useageInfo.symbolicID + ")",  Level.DEBUG);
							}
						}
					}
				}
			}
		}
		
		if(null != p_topItemPID)
		{
			// Links on the item PID and on the occurrence PID are checked together, with the
			// occurrence's links appended to the list returned for the item.
			List<ImplementInfos> implementInfoList = _implementLinkInfos.getImplementInfos(p_topItemPID);
			if(null != p_occTopPID)
			{
				implementInfoList.addAll(_implementLinkInfos.getImplementInfos(p_occTopPID));
			}
			for(ImplementInfos implementInfos : implementInfoList)
			{
				// A link applies when its system occurrence path is a substring of the system path
				// or equals the occurrence PID itself.
				if(SystemItemRirPath.indexOf(implementInfos.sysOccPathPIDs) > -1 || p_occTopPID.equals(implementInfos.sysOccPathPIDs))
				{
					boolean impactedLink = false;
					// A broken link is impacting whatever its type, while an intact link with no
					// type is never impacting.
					if(implementInfos.isBroken)
					{
						impactedLink = true;
						_logContext.println("Has impacting "+(null != implementInfos.linkType ? implementInfos.linkType.toString() : "implement" )+ " link(" + implementInfos.linkPID + ") as link is broken",  Level.DEBUG);
					}
					else if(null != implementInfos.linkType)
					{
						switch(implementInfos.linkType)
						{
						case ContextualScope:
						case OccurrenceToOccurrence:
							// The terminal instance must be loaded, and at least one of its loaded
							// occurrence paths must contain the link's occurrence path. Otherwise
							// the link is impacting. For example, loaded path "A,B,C" contains
							// link path "B,C", so that link is not impacting.
							if(_allMfgInstancePIDs.contains(implementInfos.terminalItemPID))
							{
								List<String> mfgOccPathList = _allMfgInstancesInstantiationInfos.get(implementInfos.terminalItemPID);
								boolean isOccLoaded = false;
								for(String mfgOccPath : mfgOccPathList)
								{
									isOccLoaded = (mfgOccPath.indexOf(implementInfos.itemOccPathPIDs) > -1) ? true : false;
									if(isOccLoaded)
									{
										break;
									}
								}
								
								if(!isOccLoaded)
								{
									impactedLink = true;
								}
							}
							else
							{
								impactedLink = true;
							}
							if(impactedLink)
							{
								_logContext.println("Has impacting " + implementInfos.linkType.toString() + " link(" + implementInfos.linkPID + ") as implemented Occ(" + implementInfos.itemOccPathPIDs + ") is not laoded",  Level.DEBUG);
							}
							break;
							
						case OccurrenceToReference:
							// Reference links only require the terminal item to be among the
							// loaded references.
							if(!_allMfgReferencePIDs.contains(implementInfos.terminalItemPID))
							{
								impactedLink = true;
								_logContext.println("Has impacting " + implementInfos.linkType.toString() + " link(" + implementInfos.linkPID + ") as implemented reference(" + implementInfos.terminalItemPID + ") is not laoded",  Level.DEBUG);
							}
							break;								
						}
					}
					
					// Any single impacting implement link makes the node DirectlyImpacting, and
					// each such link is recorded by its PID.
					if(impactedLink)
					{
						systemInfos.status = BIConstants.SystemStatus.DirectlyImpacting;
						systemInfos.impactingImplLinks.add(implementInfos.linkPID);
					}
				}
			}
		}
		
		_logContext.println("systemStatus : " + systemInfos.status.toString(), Level.DEBUG);

		p_allSystemInstanceInfos.put(itemRirPath, systemInfos);
		
		// Propagation starts at the parent path, so the node itself keeps DirectlyImpacting.
		if(systemInfos.status == BIConstants.SystemStatus.DirectlyImpacting)
		{
			_logContext.println("Since system status is Directly impacting we override parent status till root if thier status is uptoDate", Level.DEBUG);
			setInDirectImpactingStatusUptoRoot(p_parentItemRirPath, p_allSystemInstanceInfos);
		}
		
		_logContext.println("BISystemStatusComputationUtil::computeBIStatus rirPath : " + itemRirPath + " Completed", Level.DEBUG);
		
		// As in the item walk, each child's map key becomes its item PID and the value its
		// occurrence PID.
		Map<String, String> childItemInfos = p_portfolioInfos.getChildrenInfos(p_occTopPID);
		_logContext.println("Next item children to be processed " + JsonUtil.prettyString(new ArrayList<String>(childItemInfos.keySet())), Level.DEBUG);
		for(String occPid : childItemInfos.keySet())
		{
			computeBIStatus(childItemInfos.get(occPid),occPid, itemRirPath, SystemItemRirPath, p_portfolioInfos, p_allSystemInstanceInfos);
		}
	}

	/**
	 * Climbs one level per call and stops at an empty path, a path missing from the map, an
	 * ancestor not UpToDate, or the root. An ancestor that is already impacting had its own
	 * ancestors updated when it was marked, so stopping there leaves nothing UpToDate above it.
	 */
	private void setInDirectImpactingStatusUptoRoot(String p_rirPath, Map<String, SystemBIInfos> p_allSystemInstanceInfos) {
		if(p_rirPath.isEmpty())
		{
			return;
		}
		if(p_allSystemInstanceInfos.containsKey(p_rirPath))
		{
			SystemBIInfos sysInfos = p_allSystemInstanceInfos.get(p_rirPath);
			if(sysInfos.status == BIConstants.SystemStatus.UpToDate)
			{
				_logContext.println("Overriding " + p_rirPath + " status to indirectly impacted", Level.DEBUG);
				sysInfos.status = BIConstants.SystemStatus.InDirectlyImpacting;
				if(p_rirPath.split(",").length > 1)
				{
					// Two segments are dropped to reach the parent: "O1,T2,O2,T3,O3" becomes
					// "O1,T2,O2", and "O1,T2,O2" becomes "O1", whose single segment ends the walk.
					String parentPath = p_rirPath.substring(0, p_rirPath.lastIndexOf(","));
					parentPath = parentPath.substring(0, parentPath.lastIndexOf(","));
					setInDirectImpactingStatusUptoRoot(parentPath, p_allSystemInstanceInfos);
				}
			}
			else
			{
				_logContext.println("Stopped Overriding " + p_rirPath + " as parent status is not uptoDate it's " + sysInfos.status.toString() , Level.DEBUG);
			}
		}
		else
		{
			_logContext.println("Couldn't find status of " + p_rirPath, Level.DEBUG);
		}
	}
}
