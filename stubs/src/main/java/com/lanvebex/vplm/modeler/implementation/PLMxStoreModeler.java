/* Stand-in for the PLM platform: the navigation modelers, answered from the store's objects and
 * connections. Each named modeler implementation of the platform extends it. */
package com.lanvebex.vplm.modeler.implementation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.IResourceDataAccess;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessImplementLinkNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessNav;
import com.lanvebex.vplm.fctProcessNav.utility.MBOMILRelationInformation;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreExpand;
import com.lanvebex.vplm.productNav.interfaces.IVPLMProductNav;

import matrix.db.Relationship;
import stubs.Store;

public class PLMxStoreModeler extends PLMCoreAbstractModeler implements IVPLMProductionSystemNav, IVPLMFctProcessNav,
		IVPLMFctProcessAdvNav, IVPLMFctProcessImplementLinkNav, IResourceDataAccess, IVPLMProductNav, IPLMCoreExpand {

	// relationship types the callers name
	static final String INSTANCE = "PLMCoreInstance";
	static final String CAPABLE = "DELAsmProcessCanUseCnx";
	static final String HISTORIZATION = "HistorizationLinkRefRef";
	static final String OUTPUT = "DELLmiProductionSystemOutputCnxToMBOM";
	static final String MATERIAL_FLOW = "DELLmiMaterialPathCnxCust";
	static final String TIME_CONSTRAINT = "DELLmiTimeConstraintCnx";
	static final String SCOPE = "ProcessImplementLink";
	static final String IMPLEMENT = "ProcessImplementLinkOcc";
	static final String SYSTEM_IMPLEMENT = "SystemImplementLink";
	static final String ALTERNATE = "MfgProcessAlternate";
	static final String RESOURCE_SCOPE = "ResourceScopeLink";
	static final String PORT = "PLMPort";
	static final String ORDER = "V_TreeOrder";

	public PLMxStoreModeler(PLMCoreModelerSession session) {
		super(session);
	}

	static String pid(PLMxEntityDef e) {
		return PLMIDAnalyser.getPhysicalID(e.getPLMIdentifier());
	}

	static String plmid(String pid) {
		return PLMIDAnalyser.getPLMID(pid);
	}

	static PLMxEntityDef entity(String pid) {
		return PLMxEntityDef.open(pid);
	}

	/** Rows of [entity at the other end, connection entity] for the links of rel leaving (or reaching) pid. */
	static PLMxEntityDef[][] rows(String pid, String rel, boolean inverse) {
		List<Store.Cnx> l = inverse ? Store.get().to(pid, rel) : Store.get().from(pid, rel);
		PLMxEntityDef[][] r = new PLMxEntityDef[l.size()][];
		for (int i = 0; i < r.length; i++)
			r[i] = new PLMxEntityDef[] { entity(inverse ? l.get(i).from : l.get(i).to), new PLMxConnectionEntity(plmid(l.get(i).id)) };
		return r;
	}

	static List<String> ends(String pid, String rel, boolean inverse) {
		List<String> r = new ArrayList<>();
		for (Store.Cnx c : inverse ? Store.get().to(pid, rel) : Store.get().from(pid, rel))
			r.add(inverse ? c.from : c.to);
		return r;
	}

	static PLMxReferenceEntity[] references(List<String> pids) {
		List<PLMxReferenceEntity> r = new ArrayList<>();
		for (String p : pids)
			if (entity(p) instanceof PLMxReferenceEntity)
				r.add((PLMxReferenceEntity) entity(p));
		return r.toArray(new PLMxReferenceEntity[0]);
	}

	static PLMxRefInstanceEntity[] instances(List<String> pids) {
		List<PLMxRefInstanceEntity> r = new ArrayList<>();
		for (String p : pids)
			if (entity(p) instanceof PLMxRefInstanceEntity)
				r.add((PLMxRefInstanceEntity) entity(p));
		return r.toArray(new PLMxRefInstanceEntity[0]);
	}

	// ---- opening

	@Override
	public Map<String, PLMxEntityDef> openConnectionsWithAllExtensions(List<String> plmids) throws PLMxModelerException {
		return openEntities(plmids);
	}

	@Override
	public Map<String, PLMxEntityDef> openReferencesWithAllExtensions(List<String> plmids) throws PLMxModelerException {
		return openEntities(plmids);
	}

	@Override
	public Map<String, PLMxEntityDef> openInstancesWithAllExtensions(List<String> plmids) throws PLMxModelerException {
		return openEntities(plmids);
	}

	@Override
	public PLMxEntityDef openReferenceWithAllExtensions(PLMxReferenceEntity reference) throws PLMxModelerException {
		return openEntity(reference.getPLMIdentifier());
	}

	@Override
	public PLMxEntityDef openInstanceWithAllExtensions(PLMxRefInstanceEntity instance) throws PLMxModelerException {
		return openEntity(instance.getPLMIdentifier());
	}

	// ---- structure

	/** The instances of the reference (where it is used). */
	@Override
	public String[] getInstancesByPLMID(String plmid) throws PLMxModelerException {
		List<String> r = new ArrayList<>();
		for (Store.Cnx c : Store.get().to(PLMIDAnalyser.getPhysicalID(plmid), INSTANCE))
			r.add(plmid(c.id));
		return r.toArray(new String[0]);
	}

	/** The instances aggregated by the reference, by their tree order. */
	@Override
	public List<PLMxRefInstanceEntity> getOrderedChildrenInstances(PLMxReferenceEntity reference, String[] filterCustos) throws PLMxModelerException {
		List<Store.Cnx> l = new ArrayList<>(Store.get().from(pid(reference), INSTANCE));
		l.sort((a, b) -> Double.compare(order(a.attributes.get(ORDER)), order(b.attributes.get(ORDER))));
		List<PLMxRefInstanceEntity> r = new ArrayList<>();
		for (Store.Cnx c : l)
			r.add(new PLMxRefInstanceEntity(plmid(c.id)));
		return r;
	}

	private static double order(String v) {
		try {
			return v == null || v.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	@Override
	public List<Double> getOrderIndexValue(List<String> plmids) throws PLMxModelerException {
		List<Double> r = new ArrayList<>();
		for (String id : plmids) {
			Store.Cnx c = Store.get().connection(PLMIDAnalyser.getPhysicalID(id));
			String v = c == null ? null : c.attributes.get(ORDER);
			r.add(v == null || v.isEmpty() ? null : order(v));
		}
		return r;
	}

	@Override
	public PLMxJExpandSet expand(String rootPlmid, String[] rootFilter, IPLMExpandFilter[] filters, int level, int mode) throws PLMxModelerException {
		return new PLMxJExpandSet(PLMIDAnalyser.getPhysicalID(rootPlmid), level);
	}

	// ---- links

	@Override
	public PLMxEntityDef[][] getCapableResourcesAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException {
		return rows(pid(reference), CAPABLE, false);
	}

	@Override
	public PLMxEntityDef[][] getAllObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException {
		return rows(pid(reference), HISTORIZATION, false);
	}

	@Override
	public PLMxEntityDef[][] getAllOriginatedObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException {
		return rows(pid(reference), HISTORIZATION, true);
	}

	@Override
	public PLMxEntityDef[][] getOutputsAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException {
		return rows(pid(reference), OUTPUT, false);
	}

	@Override
	public PLMxEntityDef[][] getInputsAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException {
		return rows(pid(reference), OUTPUT, true);
	}

	@Override
	public PLMxRefInstanceEntity[] getMaterialFlowNextBrothers(PLMxRefInstanceEntity instance) throws PLMxModelerException {
		return instances(ends(pid(instance), MATERIAL_FLOW, false));
	}

	@Override
	public PLMxRefInstanceEntity[] getMaterialFlowPreviousBrothers(PLMxRefInstanceEntity instance) throws PLMxModelerException {
		return instances(ends(pid(instance), MATERIAL_FLOW, true));
	}

	/** The references the reference scopes. */
	@Override
	public PLMxReferenceEntity[] getImplementedObjects(PLMxReferenceEntity reference) throws PLMxModelerException {
		return references(ends(pid(reference), SCOPE, false));
	}

	/** One row per implement link of the instance: what the link points at. */
	@Override
	public PLMxEntityDef[][] getImplementedObjects(String instancePlmid) throws PLMxModelerException {
		List<String> l = ends(PLMIDAnalyser.getPhysicalID(instancePlmid), IMPLEMENT, false);
		PLMxEntityDef[][] r = new PLMxEntityDef[l.size()][];
		for (int i = 0; i < r.length; i++)
			r[i] = new PLMxEntityDef[] { entity(l.get(i)) };
		return r;
	}

	/** One row per instance: what its implement links point at. */
	@Override
	public PLMxEntityDef[][] getImplementedObjects(PLMxRefInstanceEntity[] instances) throws PLMxModelerException {
		PLMxEntityDef[][] r = new PLMxEntityDef[instances.length][];
		for (int i = 0; i < r.length; i++)
			r[i] = instances(ends(pid(instances[i]), IMPLEMENT, false));
		return r;
	}

	/** For each instance, the instances of the reference's structure whose implement links point at it. */
	@Override
	public PLMxRefInstanceEntity[][] getImplementingObjects(PLMxReferenceEntity reference, PLMxRefInstanceEntity[] instances) throws PLMxModelerException {
		PLMxRefInstanceEntity[][] r = new PLMxRefInstanceEntity[instances.length][];
		for (int i = 0; i < r.length; i++)
			r[i] = instances(ends(pid(instances[i]), IMPLEMENT, true));
		return r;
	}

	@Override
	public PLMxReferenceEntity[] getImplementingSystems(PLMxReferenceEntity reference) throws PLMxModelerException {
		return references(ends(pid(reference), SYSTEM_IMPLEMENT, true));
	}

	@Override
	public PLMxEntityDef[] getImplementedObject(PLMxRefInstanceEntity[] instances, boolean leaf) throws PLMxModelerException {
		List<String> l = new ArrayList<>();
		for (PLMxRefInstanceEntity e : instances)
			l.addAll(ends(pid(e), IMPLEMENT, false));
		return instances(l);
	}

	/** One row per implement or scope link that reaches the reference: the implementing entity. */
	@Override
	public PLMxEntityDef[][] getImplementing(PLMxReferenceEntity reference) throws PLMxModelerException {
		List<String> l = ends(pid(reference), SCOPE, true);
		PLMxEntityDef[][] r = new PLMxEntityDef[l.size()][];
		for (int i = 0; i < r.length; i++)
			r[i] = new PLMxEntityDef[] { entity(l.get(i)) };
		return r;
	}

	@Override
	public PLMxEntityDef[][] getImplemented(implLinkNavPathMode mode, PLMxEntityDef[] entities) throws PLMxModelerException {
		PLMxEntityDef[][] r = new PLMxEntityDef[entities.length][];
		for (int i = 0; i < r.length; i++) {
			List<String> l = ends(pid(entities[i]), SCOPE, false);
			l.addAll(ends(pid(entities[i]), IMPLEMENT, false));
			List<PLMxEntityDef> e = new ArrayList<>();
			for (String p : l)
				e.add(entity(p));
			r[i] = e.toArray(new PLMxEntityDef[0]);
		}
		return r;
	}

	@Override
	public PLMxConnectionEntity[] getTimeConstraintConnections(PLMxReferenceEntity reference) throws PLMxModelerException {
		List<PLMxConnectionEntity> r = new ArrayList<>();
		for (Store.Cnx c : Store.get().from(pid(reference), TIME_CONSTRAINT))
			r.add(new PLMxConnectionEntity(plmid(c.id)));
		for (Store.Cnx c : Store.get().to(pid(reference), TIME_CONSTRAINT))
			r.add(new PLMxConnectionEntity(plmid(c.id)));
		return r.toArray(new PLMxConnectionEntity[0]);
	}

	/** The first port of the reference whose direction attribute is the one asked. */
	@Override
	public PLMxPortEntity getProdSystemMainIOPort(PLMxReferenceEntity reference, String direction) throws PLMxModelerException {
		for (Store.Cnx c : Store.get().from(pid(reference), null)) {
			Store.Obj p = Store.get().object(c.to);
			if (p != null && Store.get().isKindOf(p.type, PORT) && direction.equals(p.attributes.get("V_Direction")))
				return new PLMxPortEntity(plmid(p.id));
		}
		return null;
	}

	/** A link's two ends as semantic relations, named by the roles of its relationship. */
	@Override
	public PLMxSemanticRelation[] getSRsFromEntity(String plmid) throws PLMxModelerException {
		Store.Cnx c = Store.get().connection(PLMIDAnalyser.getPhysicalID(plmid));
		if (c == null)
			return new PLMxSemanticRelation[0];
		String[] roles = Store.get().isKindOf(c.type, CAPABLE) ? new String[] { "DEL_PCU_Owner", "DEL_PCU_Result" }
				: Store.get().isKindOf(c.type, TIME_CONSTRAINT) ? new String[] { "DEL_LinkToConstrainingObject", "DEL_LinkToConstrainedObject" }
				: new String[] { "From", "To" };
		return new PLMxSemanticRelation[] { new PLMxSemanticRelation(roles[0], new PLMxEntityDef[] { entity(c.from) }),
				new PLMxSemanticRelation(roles[1], new PLMxEntityDef[] { entity(c.to) }) };
	}

	// ---- manufacturing items

	/** Rows of [alternate, relationship] for the alternates of the reference. */
	@Override
	public Object[][] getAlternatesAndRelationships(PLMxReferenceEntity reference) throws PLMxModelerException {
		return alternates(pid(reference), false);
	}

	@Override
	public Object[][] getRelatedProcessAndRelationshipsFromAlternate(PLMxReferenceEntity reference) throws PLMxModelerException {
		return alternates(pid(reference), true);
	}

	private static Object[][] alternates(String pid, boolean inverse) {
		List<Store.Cnx> l = inverse ? Store.get().to(pid, ALTERNATE) : Store.get().from(pid, ALTERNATE);
		Object[][] r = new Object[l.size()][];
		for (int i = 0; i < r.length; i++)
			r[i] = new Object[] { entity(inverse ? l.get(i).from : l.get(i).to), new Relationship(l.get(i).id) };
		return r;
	}

	/** What the outputs of the reference materialize. */
	@Override
	public PLMxEntityDef[] getOutputMaterializedObject(PLMxReferenceEntity reference, boolean solved, boolean leaf) throws PLMxModelerException {
		List<PLMxEntityDef> r = new ArrayList<>();
		for (String p : ends(pid(reference), OUTPUT, false))
			r.add(entity(p));
		return r.isEmpty() ? null : r.toArray(new PLMxEntityDef[0]);
	}

	// ---- resources

	@Override
	public PLMxReferenceEntity[] getSystemScopes(PLMxReferenceEntity reference) throws PLMxModelerException {
		return references(ends(pid(reference), RESOURCE_SCOPE, true));
	}

	@Override
	public String[] getScopeResources(String plmid) throws PLMxModelerException {
		List<String> r = new ArrayList<>();
		for (String p : ends(PLMIDAnalyser.getPhysicalID(plmid), RESOURCE_SCOPE, false))
			r.add(plmid(p));
		return r.toArray(new String[0]);
	}


	@Override
	public Map<String, MBOMILRelationInformation> getScopedReferencesFromList(List<String> plmids, boolean[] requiredInfo) throws PLMxModelerException {
		return relations(plmids, SCOPE);
	}

	@Override
	public Map<String, MBOMILRelationInformation> getImplementedInstancesPathsFromList(List<String> plmids, boolean[] requiredInfo) throws PLMxModelerException {
		return relations(plmids, IMPLEMENT);
	}

	/** For each entity that has links of rel: the PLM identifiers they point at, each one solved and synchronized. */
	private static Map<String, MBOMILRelationInformation> relations(List<String> plmids, String rel) {
		Map<String, MBOMILRelationInformation> r = new HashMap<>();
		for (String id : plmids) {
			List<PLMxEntityPath> paths = new ArrayList<>();
			List<Boolean> st = new ArrayList<>();
			for (String p : ends(PLMIDAnalyser.getPhysicalID(id), rel, false)) {
				paths.add(new PLMxEntityPath(new String[] { plmid(p) }));
				st.add(Boolean.TRUE);
			}
			if (!paths.isEmpty())
				r.put(id, new MBOMILRelationInformation(paths, st, new ArrayList<>(st), null));
		}
		return r;
	}
}
