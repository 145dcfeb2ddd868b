/* Stand-in for the PLM platform: the authoring modelers, answered from the store; as a store modeler it
 * also navigates. */
package com.lanvebex.vplm.modeler.implementation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.nav.StoreInstances;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreAuthoring;

import stubs.Store;

public class PLMxStoreAuthModeler extends PLMxStoreModeler implements IPLMCoreAuthoring {
	static final String PRODUCT_IMPLEMENT = "ProductImplementLink";

	public PLMxStoreAuthModeler(PLMCoreModelerSession session) {
		super(session);
	}

	private PLMxReferenceEntity create(IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, Map<String, Object> values) {
		Store.Obj o = Store.get().createObject(type.getName(), null, null, null);
		o.owner = session.getContext() == null ? null : session.getContext().getUser();
		if (specialization != null)
			o.interfaces.add(specialization.getName());
		if (values != null)
			values.forEach((k, v) -> o.attributes.put(k, v == null ? "" : v.toString()));
		return new PLMxReferenceEntity(plmid(o.id));
	}

	@Override
	public PLMxReferenceEntity createFctProcessReferenceFromType(IPLMDictionaryPublicClassItf type, List<String> attributeTitles, Hashtable<String, Object> values) throws PLMxModelerException {
		return create(type, null, values);
	}

	@Override
	public PLMxReferenceEntity createReferenceFromType(IPLMDictionaryPublicClassItf type, List<String> attributeTitles, Hashtable<String, Object> values) throws PLMxModelerException {
		return create(type, null, values);
	}

	@Override
	public PLMxReferenceEntity createReferenceFromType(IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, List<String> attributeTitles, Hashtable<String, Object> values) throws PLMxModelerException {
		return create(type, specialization, values);
	}

	/** Deletes the reference; its instances (now broken) are returned as they were. */
	@Override
	public PLMxRefInstanceEntity[] deleteReferenceWithChecks(PLMxReferenceEntity reference) throws PLMxModelerException {
		List<PLMxRefInstanceEntity> broken = new ArrayList<>();
		for (Store.Cnx c : Store.get().to(pid(reference), INSTANCE))
			broken.add(new PLMxRefInstanceEntity(plmid(c.id)));
		Store.get().deleteObject(pid(reference));
		return broken.toArray(new PLMxRefInstanceEntity[0]);
	}

	@Override
	public void deleteReference(PLMxReferenceEntity reference) throws PLMxModelerException {
		Store.get().deleteObject(pid(reference));
	}

	@Override
	@SuppressWarnings("rawtypes")
	public PLMxRefInstanceEntity createInstance(PLMxReferenceEntity reference, PLMxReferenceEntity father, List<Object> multiValues, Hashtable attributes) throws PLMxModelerException {
		Store.Obj ref = Store.get().object(pid(reference));
		Store.Cnx c = Store.get().connect(StoreInstances.instanceType(ref == null ? null : ref.type), pid(father), pid(reference));
		if (attributes != null)
			for (Object k : attributes.keySet())
				c.attributes.put(String.valueOf(k), String.valueOf(attributes.get(k)));
		return new PLMxRefInstanceEntity(plmid(c.id));
	}

	@Override
	public void deleteInstance(PLMxRefInstanceEntity instance) throws PLMxModelerException {
		Store.get().disconnect(pid(instance));
	}

	/** Writes the tree order of the children as they are listed; the children in their new order are returned. */
	@Override
	public List<PLMxEntityDef> persistChildrenOrder(List<PLMxEntityDef> previousChildren, List<PLMxEntityDef> childrenToReorder) throws PLMxModelerException {
		List<PLMxEntityDef> r = new ArrayList<>();
		for (PLMxEntityDef e : previousChildren) {
			Store.Cnx c = Store.get().connection(pid(e));
			if (c == null)
				continue;
			r.add(e);
			c.attributes.put(ORDER, String.valueOf(r.size()));
		}
		return r;
	}

	/** Points the first instance of the old reference to the new one; the instance's identifier, or null. */
	@Override
	public String replaceReferenceForInstance(String oldReferencePlmid, String newReferencePlmid) throws PLMxModelerException {
		List<Store.Cnx> l = Store.get().to(PLMIDAnalyser.getPhysicalID(oldReferencePlmid), INSTANCE);
		if (l.isEmpty())
			return null;
		l.get(0).to = PLMIDAnalyser.getPhysicalID(newReferencePlmid);
		return plmid(l.get(0).id);
	}

	@Override
	public void deleteCapableResourceCnx(PLMxConnectionEntity connection) throws PLMxModelerException {
		Store.get().disconnect(pid(connection));
	}

	@Override
	public void deleteHistorizationLink(PLMxConnectionEntity connection) throws PLMxModelerException {
		Store.get().disconnect(pid(connection));
	}

	@Override
	public void deleteOutputMBOMCnx(PLMxConnectionEntity connection) throws PLMxModelerException {
		Store.get().disconnect(pid(connection));
	}

	private static String last(PLMxEntityPath path) {
		String[] ids = path.getFullPathIDs();
		return ids == null || ids.length == 0 ? null : PLMIDAnalyser.getPhysicalID(ids[ids.length - 1]);
	}

	private static void disconnect(String from, String to, String type) {
		for (Store.Cnx c : Store.get().from(from, type))
			if (to == null || to.equals(c.to))
				Store.get().disconnect(c.id);
	}

	@Override
	public void deleteImplementLink(PLMxEntityPath from, PLMxEntityPath to) throws PLMxModelerException {
		disconnect(last(from), last(to), IMPLEMENT);
	}

	@Override
	public void deleteImplementLink(PLMxReferenceEntity reference) throws PLMxModelerException {
		disconnect(pid(reference), null, PRODUCT_IMPLEMENT);
	}

	@Override
	public void deleteProducFlow(PLMxPortEntity sourcePort, PLMxRefInstanceEntity source, PLMxPortEntity destinationPort, PLMxRefInstanceEntity destination) throws PLMxModelerException {
		disconnect(pid(source), pid(destination), MATERIAL_FLOW);
	}

	@Override
	public void deleteMfgProcessAlternate(PLMxReferenceEntity process, PLMxReferenceEntity alternate) throws PLMxModelerException {
		disconnect(pid(process), pid(alternate), ALTERNATE);
	}
}
