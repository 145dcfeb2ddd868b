/*
 * Navigates a structure from a root object given by physical ID and returns its children,
 * descendants or users as lists of attribute maps. The three Response methods wrap this as JSON
 * HTTP responses. getChildren goes through expand, which picks a navigation modeler by the root's
 * type (system/operation, product or process), then walks the expanded tree collecting each
 * instance's attributes. getDescendants builds a type-specific expand profile, runs the browse
 * service, turns the oxids into PLM identifiers and can add bulk attributes sorted by tree order.
 * Each Response method closes the session in its finally block, so all internal calls must finish
 * before it returns.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IExpandNode;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.msys.services.MSysServicesProvider;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessNav;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreExpand;
import com.lanvebex.vplm.productNav.interfaces.IVPLMProductNav;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.BusinessObject;
import matrix.db.Relationship;
import matrix.db.RelationshipList;

public class InstanceNavUtil {

	/**
	 * checkInput runs before the try, so anything it throws is not turned into a response here and
	 * this method's finally does not close the session.
	 */
	public static Response getChildren(WebServiceContext context, String iPID,
			String iExpandLevel) throws WebApplicationException {
		context.println("Entering getChildren ...");
		context.println("PID: " + iPID);
		Response response = null;
		ExceptionUtil.checkInput(context, "iPID", iPID);

		try {
			List<Object> result = getChildrenInternal(context, iPID,
					iExpandLevel, null);
			String jsonResult = JsonUtil.convertToJsonString(result);
			response = Response.ok(jsonResult).build();
		} catch (WebApplicationException e) {
			// A WebApplicationException keeps its own response; any other exception is logged and
			// converted by printException.
			response = e.getResponse();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtil.closeSession(context);
		}

		return response;
	}

	public static List<Object> getChildrenInternal(WebServiceContext context,
			String iPID, String iExpandLevel, IPLMExpandFilter[] iExpandFilters)
			throws Exception {
		List<Object> result = new ArrayList<Object>();
		// A missing or empty level becomes -1; a non-numeric level throws NumberFormatException,
		// which getChildren turns into an error response.
		int expandLevel = -1;
		if (iExpandLevel != null && !iExpandLevel.equals("")) {
			expandLevel = Integer.parseInt(iExpandLevel);
		}
		PLMxJExpandSet expandSet = expand(context, iPID, expandLevel,
				iExpandFilters);
		// The root node itself is not added to the result; only its descendants are, through
		// getChildInstances.
		IPLMxExpandNode root = (IPLMxExpandNode) expandSet.getRoot();
		getChildInstances(context, result, root);
		return result;
	}

	/**
	 * Orders attribute maps by the V_TreeOrder value inside their "attributesValue" map. A map
	 * without the value sorts before one that has it (null vs 2.0 gives -1), two present values
	 * compare numerically (1.0 vs 3.0 gives a negative number), and any failure such as a missing
	 * "attributesValue" or a non-Double value makes the two maps equal.
	 */
	static class OrderedAttributesComparator
			implements Comparator<Map<String, Object>> {
		/**
		 * The comparator has no state, so expandADK sorts with this one shared instance.
		 */
		static final OrderedAttributesComparator instance
				= new OrderedAttributesComparator();

		public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
			try {
				// get V_TreeOrder from the given attributes
				Map<?, ?> attrValues0 = (Map<?, ?>) arg0.get("attributesValue");
				Map<?, ?> attrValues1 = (Map<?, ?>) arg1.get("attributesValue");
				Double n0 = null;
				Double n1 = null;
				n0 = (Double) attrValues0.get("V_TreeOrder");
				n1 = (Double) attrValues1.get("V_TreeOrder");

				// comparision
				if (n0 == null) {
					if (n1 == null) {
						return 0;
					}
					else {
						return -1;
					}
				}
				else if (n1 == null) {
					return 1;
				}
				else {
					return n0.compareTo(n1);
				}
			} catch (Exception ex) {
				return 0;
			}
		}
	}

	/**
	 * Reference types passed to the system/operation expand profile factory.
	 */
	private final static List<String> sysOpRefTypeWithoutWKIList
			= new ArrayList<String>(2);
	static {
		sysOpRefTypeWithoutWKIList.add("DELLmiProductionSystemReference");
		sysOpRefTypeWithoutWKIList.add("DELLmiOperationPPRReference");
	}

	/**
	 * Always includes the root and fetches attributes; only the ordering is chosen by the caller.
	 */
	public static List<Object> getDescendantsInternal(WebServiceContext context,
			String iPID, int iExpandLevel, boolean isOrdered)
			throws Exception {
		IExpandProfile expandProfile = getExpandProfile(context, iPID, iExpandLevel);
		if (expandProfile == null) {
			return new ArrayList<Object>();
		}
		return expandADK(context, iPID, expandProfile, true, true, isOrdered);
	}

	/**
	 * With iWithAttributes false, the result is the raw pair of PLM-ID lists from the
	 * four-argument expandADK instead of attribute maps.
	 */
	public static List<Object> getDescendantsInternal(WebServiceContext context,
			String iPID, int iExpandLevel, boolean iSelf,
			boolean iWithAttributes, boolean iOrdered)
			throws Exception {
		IExpandProfile expandProfile = getExpandProfile(context, iPID, iExpandLevel);
		if (expandProfile == null) {
			return new ArrayList<Object>();
		}
		return expandADK(context, iPID, expandProfile, iSelf, iWithAttributes,
				iOrdered);
	}

	/**
	 * Returns null when the root is none of system, operation, product or process, and callers
	 * then return an empty list. A negative level is raised to 0 and the level is cast to short.
	 * The same empty list is passed for both type-filter arguments.
	 */
	private static IExpandProfile getExpandProfile(WebServiceContext context,
			String iPID, int iExpandLevel) throws Exception {
		IExpandProfile expandProfile = null;
		if (iExpandLevel < 0) {
			iExpandLevel = 0;
		}
		List<String> types = new ArrayList<String>(0);
		if (TypesUtil.isSYSTEM(context, iPID)
				|| TypesUtil.isOPERATION(context, iPID)) {
			expandProfile = MSysServicesProvider.getExpandProfileFactory()
					.getStructureExpandProfile(context.getContext(),
							sysOpRefTypeWithoutWKIList, types, types,
							(short) iExpandLevel);
		}
		else if (TypesUtil.isPRODUCT(context, iPID)) {
			expandProfile = ProductBrowseProvider
					.getExpandProfileFactory().getStructureExpandProfile(
							context.getContext(), (short) iExpandLevel, types,
							types);
		}
		else if (TypesUtil.isPROCESS(context, iPID)) {
			expandProfile = MBOMServicesProvider.getExpandProfileFactory()
					.getStructureExpandProfile(context.getContext(), null, types,
							types, (short) iExpandLevel);
		}
		return expandProfile;
	}

	/**
	 * Returns a two-element list: index 0 holds the root PLM IDs (the root first when iSelf is
	 * set, then each node's target) and index 1 holds the relationship PLM IDs, both in iterator
	 * order. Without iSelf, entry i of each list belongs to the same expand node; with iSelf the
	 * root list is shifted by one.
	 */
	private static List<Object> expandADK(WebServiceContext context, String iPID,
			IExpandProfile iExpandProfile, boolean iSelf) throws Exception {
		List<Object> result = new ArrayList<Object>();

		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		Oxid oxid = oxidService.getOxidFromPid(context.getContext(), iPID);
		List<Oxid> relOxids = new ArrayList<Oxid>();
		List<Oxid> rootOxid = new ArrayList<Oxid>();
		if (iSelf) {
			rootOxid.add(oxid);
		}
		Iterator<IExpandNode> iter = BrowseServicesProvider.getExpandServices()
				.expand(context.getContext(), oxid, iExpandProfile);
		while (iter.hasNext()) {
			IExpandNode n = iter.next();
			relOxids.add(n.getRelationshipOxid());
			rootOxid.add(n.getTargetBusOxid());
		}
		IVPLMFctProcessAdvNav navModeler = ModelerUtil
				.getProcessAdvNavModeler(context.getSession());
		// Oxids are first reduced to physical IDs, then mapped to PLM identifiers by the process
		// navigation modeler.
		List<String> rootPIDs = oxidService.extractPhysicalIDs(rootOxid);
		List<String> relPIDs = oxidService.extractPhysicalIDs(relOxids);
		List<String> rootPlmIds = Arrays
				.asList(navModeler.getPLMObjectIdentifiers(rootPIDs));
		List<String> relPlmIds = Arrays
				.asList(navModeler.getPLMObjectIdentifiers(relPIDs));

		result.add(0, rootPlmIds);
		result.add(1, relPlmIds);
		return result;
	}

	private static List<Object> expandADK(WebServiceContext context, String iPID,
			IExpandProfile iExpandProfile, boolean iSelf, boolean iWithAttributes,
			boolean iOrdered) throws Exception {

		List<Object> expandResultADK =
				expandADK(context, iPID, iExpandProfile, iSelf);
		// These casts rely on the index 0 and index 1 layout built by the four-argument overload.
		List<String> rootPlmIds = (List<String>) expandResultADK.get(0);
		List<String> relPlmIds = (List<String>) expandResultADK.get(1);

		if (! iWithAttributes) {
			return expandResultADK;
		}

		// Attributes are fetched in bulk; the loop below assumes relAttrs has one map per entry of
		// relPlmIds, in the same order.
		List<Map<String, Object>> rootAttrs =
				AttributesUtil.getAttributesByPLMID_bulk(context, rootPlmIds, null);

		List<Map<String, Object>> relAttrs =
				AttributesUtil.getAttributesByPLMID_bulk(context, relPlmIds, null);

		IVPLMFctProcessAdvNav navModeler = ModelerUtil
				.getProcessAdvNavModeler(context.getSession());

		// add vplmR:V_TreeOrder attribute
		if (iOrdered) {
			// The list is cleared and refilled for each relationship, so each getOrderIndexValue
			// call asks for one ID and get(0) is the order value of relPlmIds.get(i).
			List<String> plmIds=new ArrayList<String>(1);
			for (int i = 0; i < relPlmIds.size(); i++) {
				Map<String, Object> attrsValue =
						(Map<String, Object>) relAttrs.get(i).get("attributesValue");
				
				plmIds.clear();
				plmIds.add(relPlmIds.get(i));
				
				List<Double> orderIndexValue = (List<Double>)navModeler.getOrderIndexValue(plmIds);
				
				// put into the "attributesValue" field of each map element
				attrsValue.put("V_TreeOrder", orderIndexValue.get(0));
			}

			// reorder relAttrs by the value of 'vplmR:V_TreeOrder' attribute
			Collections.sort(relAttrs, OrderedAttributesComparator.instance);
		}

		// Root attributes come first in fetch order, followed by the relationship attributes in
		// their sorted order when iOrdered is set.
		List<Object> result = new ArrayList<Object>();
		for (Map<String, Object> a: rootAttrs) {
			result.add(a);
		}
		for (Map<String, Object> a: relAttrs) {
			// This is the same map that received V_TreeOrder above, so removing the key leaves
			// only the bulk-fetched attributes in the output.
			Map<?, ?> attrsValue =
					(Map<?, ?>) a.get("attributesValue");
			if (iOrdered) {
				// remove 'vplmR:V_TreeOrder' attribute which has been
				// added for  ordering and is a temporary attribute
				attrsValue.remove("V_TreeOrder");
			}
			result.add(a);
		}

		return result;
	}
	
	/**
	 * Always returns the root plus the relationships with their attributes; a negative level is
	 * treated as 0 further down.
	 */
	public static Response getDescendants(WebServiceContext context, String iPID,
			int iExpandLevel, boolean iOrdered) throws WebApplicationException {
		context.println("Entering getDescendants ...");
		context.println("PID: " + iPID);
		context.println("iExpandLevel: " + iExpandLevel);
		context.println("iOrdered: " + iOrdered);
		Response response = null;
		ExceptionUtil.checkInput(context, "iPID", iPID);

		try {
	        List<Object> result =
	        		getDescendantsInternal(
	        				context, iPID, iExpandLevel, iOrdered);

	        // The count includes the root's map as well as one map per relationship.
	        context.println("Number of objects: " + result.size());

			String jsonResult = JsonUtil.convertToJsonString(result);
			response = Response.ok(jsonResult).build();
		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtil.closeSession(context);
		}

		return response;
	}

	/**
	 * Lists where the object is used: its instances and their owners, or for a part the objects
	 * that point to it.
	 */
	public static Response whereUsed(WebServiceContext context, String iPID)
			throws WebApplicationException {
		context.println("Entering whereUsed ...");
		context.println("PID: " + iPID);
		Response response = null;
		ExceptionUtil.checkInput(context, "iPID", iPID);

		try {
			List<Object> result = getInstances(context, iPID);
			String jsonResult = JsonUtil.convertToJsonString(result);
			response = Response.ok(jsonResult).build();
		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtil.closeSession(context);
		}

		return response;
	}

	/**
	 * For a non-part, the result holds each instance's attributes followed by the owners'
	 * attributes; for a part it holds only the parents. Parents are gathered in a HashSet, so a
	 * parent shared by several instances appears once and the parents come out in no fixed order.
	 * For example, two instances aggregated by the same reference give two instance maps and one
	 * owner map.
	 */
	public static List<Object> getInstances(WebServiceContext context, String iPID)
			throws Exception {
		List<Object> result = new ArrayList<Object>();
		IVPLMProductionSystemNav navModeler = ModelerUtil
				.getSystemNavModeler(context.getSession());
		HashSet<String> processParents = new HashSet<String>();

		// convert PID to PLMID
		String plmId = PLMIDUtil.getPLMID(navModeler, iPID);

		if (TypesUtil.isPART(context, iPID)) {
			// plmid -> m1id
			List<String> nonDispatchedPlmId = new ArrayList<String>(1);
			nonDispatchedPlmId.add(plmId);
			// A part is reached through its M1 ID, because the BusinessObject below is built from
			// that ID rather than from the PLM ID.
			List<String> nonDispatchedM1Id = PLMIDUtil.convertPLMIDs2M1IDs(nonDispatchedPlmId);

			Relationship rel = null;
			BusinessObject part = new BusinessObject(nonDispatchedM1Id.get(0));

			// Every incoming relationship counts as a use, and its from-side object is recorded as
			// a parent.
			RelationshipList relList = part.getToRelationship(context.getContext());

			// collect the objects on the "from" side of the part's
			// incoming relationships
			for (int i=0; i<relList.size(); ++i) {
				rel = (Relationship)relList.get(i);

				// get the parent object
				BusinessObject parentObj = rel.getFrom();				
				String parentObjId = parentObj.getObjectId(context.getContext());

				// objectId -> plmId
				String parentPlmId
				  = PLMIDUtil.getPLMID(context.getSession(), parentObjId);

				// add parent id
				processParents.add(parentPlmId);
			}
		}
		// for all other types
		else {
			String instances[] = navModeler.getInstancesByPLMID(plmId);
			// With no instances, nothing is added and the result is empty, because no owners are
			// collected either.
			if (instances != null) {
				for (String instance: instances) {
					Map<?, ?> res_map  = AttributesUtil.getAttributesByPLMID(
							context, instance, null);
					result.add(res_map);

					Map<?, ?> attrsValue =
							(Map<?, ?>) res_map.get("attributesValue");
					// The owner is read from the instance's isAggregatedBy attribute and converted
					// to a PLM ID before it is deduplicated.
					String owner = (String)attrsValue.get("isAggregatedBy");
					String ownerPlmId = PLMIDUtil.getPLMID(context.getSession(), owner);

					// add owner id
					processParents.add(ownerPlmId);
				}
			}
		}

		// add parent/owner attributes
		for (String id: processParents) {
			Map<?, ?> attr = AttributesUtil.getAttributesByPLMID(context, id, null);
			result.add(attr);
		}
		return result;
	}
	
	/**
	 * Each branch passes a root filter made of a base type and the object's customization. The
	 * result is null when the type matches no branch.
	 */
	public static PLMxJExpandSet expand(WebServiceContext context, String iPID,
			int iExpandLevel, IPLMExpandFilter[] iExpandFilters) throws Exception {
		PLMxJExpandSet expandSet = null;
		String iCusto = TypesUtil.getCusto(context.getSession(), iPID);
		String plmid = PLMIDUtil.getPLMID(context.getSession(), iPID);
		if (TypesUtil.isSYSTEM(context, iPID)
				|| TypesUtil.isOPERATION(context, iPID)) {
			context.println("expand system: " + iCusto);
			IVPLMProductionSystemNav navModeler = ModelerUtil
					.getSystemNavModeler(context.getSession());
			String[] iRootFilter = { "DELLmiProductionSystemAbstract", iCusto };
			expandSet = ((IPLMCoreExpand) navModeler).expand(plmid, iRootFilter,
					iExpandFilters, iExpandLevel, 1);
		}
		else if (TypesUtil.isPRODUCT(context, iPID)) {
			context.println("expand product/resource: " + iCusto);
			IVPLMProductNav navModeler = ModelerUtil
					.getProductNavModeler(context.getSession());
			String[] iRootFilter = { "PRODUCTCFG", iCusto };
			expandSet = ((IPLMCoreExpand) navModeler).expand(plmid, iRootFilter,
					iExpandFilters, iExpandLevel, 1);
		}
		else if (TypesUtil.isPROCESS(context, iPID)) {
			context.println("expand process: " + iCusto);
			IVPLMFctProcessNav navModeler = ModelerUtil
					.getProcessNavModeler(context.getSession());
			String[] iRootFilter = { "DELFmiFunctionalModel", iCusto };
			expandSet = ((IPLMCoreExpand) navModeler).expand(plmid, iRootFilter,
					iExpandFilters, iExpandLevel, 1);
		}
		return expandSet;
	}

	/**
	 * Types other than system, operation and resource fall through to the process navigation
	 * modeler; iFilterCustos is always null here.
	 */
	public static List<PLMxRefInstanceEntity> getOrderedChildrenInstances(
			WebServiceContext context, PLMxReferenceEntity iPLMxRef)
					throws Exception {
		List<PLMxRefInstanceEntity> result = null;
		String[] iFilterCustos = null;
		if (TypesUtil.isSYSTEM(context, iPLMxRef.getPLMIdentifier())
				|| TypesUtil.isOPERATION(context, iPLMxRef.getPLMIdentifier())) {
			result = ModelerUtil.getSystemNavModeler(context.getSession())
					.getOrderedChildrenInstances(iPLMxRef, iFilterCustos);
		}
		else if (TypesUtil.isRefAResource(context, iPLMxRef.getPLMIdentifier())) {
			result = ModelerUtil.getResourceNavModeler(context.getSession())
					.getOrderedChildrenInstances(iPLMxRef, iFilterCustos);
		}
		else {
			result = ModelerUtil.getProcessAdvNavModeler(context.getSession())
					.getOrderedChildrenInstances(iPLMxRef, iFilterCustos);
		}
		return result;
	}

	/**
	 * Depth-first, parent before children, keyed by each child's instance PLM ID: for root→A→A1
	 * and root→B the order is A, A1, B.
	 */
	private static void getChildInstances(WebServiceContext context,
			List<Object> results, IPLMxExpandNode node) throws Exception {
		Enumeration<?> children = node.getChildren();
		if (children != null) {
			while (children.hasMoreElements()) {
				IPLMxExpandNode child = (IPLMxExpandNode) children.nextElement();
				Map<?, ?> attrs = AttributesUtil
						.getAttributesByPLMID(context, child.getInstPLMID(), null);
				results.add(attrs);
				getChildInstances(context, results, child);
			}
		}
	}
}
