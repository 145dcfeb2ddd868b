/*
 * Walks a portfolio structure depth first and records a BIConstants.ItemStatus for each node,
 * keyed by a comma-joined path. The status comes from scope and implement link lookups on the
 * node's PIDs. For a non-root node with neither kind of link, it comes from a scan up through its
 * ancestors' scope links and planning attributes. Each call writes its own entry before recursing
 * into the children from StructureInfos, so an ancestor's entry is written before its
 * descendants'.
 */
package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger.Level;

public class BIItemStatusComputationUtil {
    private LogContext _logContext = null;
	private PlanningAttributeInfos _attributeInfos = null;
	private ScopeLinkInfos _scopeLinkInfos = null;
	private ImplementLinkInfos _implementLinkInfos = null;
	
	public BIItemStatusComputationUtil(LogContext p_logContext, PlanningAttributeInfos p_attributeInfos, ScopeLinkInfos p_scopeLinkInfos, ImplementLinkInfos p_implementLinkInfos) {
		// Constructor
		_logContext = p_logContext;
		_logContext.println("BIItemStatusComputationUtil:: Initialization Started", Level.DEBUG);

		_attributeInfos = p_attributeInfos;
		_scopeLinkInfos = p_scopeLinkInfos;
		_implementLinkInfos = p_implementLinkInfos;
		
		_logContext.println("BIItemStatusComputationUtil:: Initialization Completed", Level.DEBUG);
	}

	public void computeBIStatus(String p_occTopPID, String p_topItemPID, String p_parentItemRirPath, String p_parentSystemItemRirPath, StructureInfos p_portfolioInfos, Map<String, BIConstants.ItemStatus> p_structureBIInfos) {
		BIConstants.ItemStatus itemStatus = null;
		int impactedAddLinkCount = 0;
		int impactedRemoveLinkCount = 0;
		// A node is the root when it has an occurrence PID but no item PID, so the first call
		// passes null for p_topItemPID.
		boolean isRootItem = null != p_occTopPID && null == p_topItemPID;
		// Non-root steps append item then occurrence PID, so paths grow in pairs: root O1 gives
		// "O1", child T2/O2 gives "O1,T2,O2", grandchild T3/O3 gives "O1,T2,O2,T3,O3".
		String itemRirPath = isRootItem? p_occTopPID : p_parentItemRirPath +"," + p_topItemPID +"," + p_occTopPID ;
		// The system path holds only item PIDs: from an empty parent path the same chain gives "",
		// "T2", then "T2,T3". Implement links are matched against it.
		String SystemItemRirPath = isRootItem? p_parentSystemItemRirPath : ( p_parentSystemItemRirPath.isEmpty()? p_topItemPID : p_parentSystemItemRirPath +"," + p_topItemPID );
		
		_logContext.println("BIItemStatusComputationUtil::computeBIStatus rirPath : " + itemRirPath + " Started", Level.DEBUG);

		boolean hasScopeLink = false;
		boolean hasOccToRefImplLink = false;
		boolean hasOccToOccImplLink = false;
		
		if(null != p_occTopPID)
		{
			// Implement links on the occurrence are only looked up when it has scope links, so
			// without scope hasOccToRefImplLink stays false.
			hasScopeLink = _scopeLinkInfos.hasScopeLinks(p_occTopPID);
			if(hasScopeLink)
			{
				hasOccToRefImplLink = _implementLinkInfos.hasImplementLinks(p_occTopPID);
			}
		}
		
		if(null != p_topItemPID)
		{
			List<ImplementLinkInfos.ImplementInfos> implementInfosList = _implementLinkInfos.getImplementInfos(p_topItemPID);
			for(int i = 0 ; i < implementInfosList.size() ; i ++)
			{
				ImplementLinkInfos.ImplementInfos implementInfos = implementInfosList.get(i);
				// A link counts when its occurrence path appears as a substring of the system
				// path. Roles other than Add and Remove are ignored in the counts.
				if(SystemItemRirPath.indexOf(implementInfos.itemOccPathPIDs) > -1)
				{
					if(implementInfos.linkType == BIConstants.InstanceLinkType.OccurrenceToOccurrence)
					{
						hasOccToOccImplLink = true;
					}
					
					switch(implementInfos.roleOnImplementLink)
					{
					case Add:
						impactedAddLinkCount++;
						break;
						
					case Remove:
						impactedRemoveLinkCount++;
						break;
						
					}
				}
			}
		}

		_logContext.println("isRoot : " + isRootItem, Level.DEBUG);
		_logContext.println("hasScopeLink  : " + hasScopeLink, Level.DEBUG);
		_logContext.println("hasOccToRefImplLink  : " + hasOccToRefImplLink, Level.DEBUG);
		_logContext.println("hasOccToOccImplLink :  " + hasOccToOccImplLink, Level.DEBUG);

		// Roots never see occurrence-to-occurrence links, since those are gathered only from
		// p_topItemPID, which is null here.
		if(isRootItem)
		{
			if(hasOccToRefImplLink)
			{
		        itemStatus = BIConstants.ItemStatus.Assigned;
			}
			else if(hasScopeLink)
			{
				itemStatus = BIConstants.ItemStatus.Assignable;
			}
			else
			{
				itemStatus = BIConstants.ItemStatus.NonAssignable;
			}
		}
		else
		{
			if(hasOccToRefImplLink || hasOccToOccImplLink )
			{
				itemStatus = BIConstants.ItemStatus.Assigned;
			}
			else
			{
				if(hasScopeLink)
				{
					itemStatus = BIConstants.ItemStatus.Assignable;
				}
				else
				{
					// Assignable is only a starting value; the loop below always sets the final
					// status.
					itemStatus = BIConstants.ItemStatus.Assignable;
			        boolean statusComputed = false;
			        List<String> impactedItemPIDList = new ArrayList<String>(Arrays.asList(p_parentItemRirPath.split(",")));
			        while(!statusComputed)
			        {
			        	// The parent path alternates occurrence and item PIDs and is scanned from
			        	// the end. For "O1,T2,O2" the order is O2, T2, O1. The first element with
			        	// scope links gives Assignable, and the first that requires planning gives
			        	// NonAssignable. Reaching O1, the last element, without scope links also
			        	// gives NonAssignable, so the loop always ends.
			        	boolean isTopItem = impactedItemPIDList.size() == 1;
			        	String impactedItemPID = impactedItemPIDList.remove(impactedItemPIDList.size()-1);
			        	if(_scopeLinkInfos.hasScopeLinks(impactedItemPID))
			        	{
							statusComputed = true;
			        		itemStatus = BIConstants.ItemStatus.Assignable;
			        	}
			        	else
			        	{
			        		if(isTopItem || _attributeInfos.isPlanningRequired(impactedItemPID))
			        		{
				        		itemStatus = BIConstants.ItemStatus.NonAssignable;
								statusComputed = true;
			        		}
			        	}
			        }
				}
			}
		}
		
		// Assigned is refined by the Add/Remove counts for non-root items; with no counted links
		// a non-root item falls back to Assignable.
		if(itemStatus == BIConstants.ItemStatus.Assigned && !isRootItem)
		{
			if(impactedAddLinkCount > 0 && impactedRemoveLinkCount > 0)
			{
				itemStatus = BIConstants.ItemStatus.Assigned_AddNRemove; 
			}
			else if(impactedAddLinkCount > 0)
			{
				if(impactedAddLinkCount == 1)
				{
					itemStatus = BIConstants.ItemStatus.Assigned_OneAdd;
				}
				else
				{
					itemStatus = BIConstants.ItemStatus.Assigned_AllAdd;
				}
			}
			else if(impactedRemoveLinkCount > 0)
			{
				itemStatus = BIConstants.ItemStatus.Assigned_AllRemove;
			}
			else
			{
				itemStatus = BIConstants.ItemStatus.Assignable;
			}
		}
			
		_logContext.println("itemStatus : " + itemStatus.toString(), Level.DEBUG);
		
		p_structureBIInfos.put(itemRirPath, itemStatus);
		
		_logContext.println("BIItemStatusComputationUtil::computeBIStatus rirPath : " + itemRirPath + " Completed", Level.DEBUG);
		
		// Each child's map key becomes its item PID and the value its occurrence PID.
		Map<String, String> childItemInfos = p_portfolioInfos.getChildrenInfos(p_occTopPID);
		_logContext.println("Next system children to be processed " + JsonUtil.prettyString(new ArrayList<String>(childItemInfos.keySet())), Level.DEBUG);
		for(String occPid : childItemInfos.keySet())
		{
			computeBIStatus(childItemInfos.get(occPid) ,occPid, itemRirPath, SystemItemRirPath, p_portfolioInfos, p_structureBIInfos);
		}
	}
}
