/* Stand-in for the PLM platform: life cycle operations on the store's references. */
package com.lanvebex.vplm.modeler.implementation;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.interfaces.lifecycle.ILifeCycleOperations;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import stubs.Store;

public class PLMxLifeCycleOperations extends PLMCoreAbstractModeler implements ILifeCycleOperations {
	public PLMxLifeCycleOperations(PLMCoreModelerSession session) {
		super(session);
	}

	/** A copy of the reference at the next revision, linked to it by VersionOf; the old one is no longer the last. */
	@Override
	public String newVersion(PLMxReferenceEntity reference) throws PLMxModelerException {
		Store s = Store.get();
		Store.Obj o = s.object(PLMIDAnalyser.getPhysicalID(reference.getPLMIdentifier()));
		if (o == null)
			throw new PLMxModelerException("PLMxLifeCycleOperations", "EntityNotFound", null);
		String rev = o.revision != null && o.revision.length() == 1 && Character.isLetter(o.revision.charAt(0))
				? String.valueOf((char) (o.revision.charAt(0) + 1)) : o.revision + ".1";
		Store.Obj n = s.createObject(o.type, o.name, rev, o.policy);
		n.attributes.putAll(o.attributes);
		n.interfaces.addAll(o.interfaces);
		n.owner = o.owner;
		n.organization = o.organization;
		n.project = o.project;
		n.description = o.description;
		o.attributes.put("PLMReference.V_isLastVersion", "FALSE");
		n.attributes.put("PLMReference.V_isLastVersion", "TRUE");
		s.connect("VersionOf", n.id, o.id);
		return PLMIDAnalyser.getPLMID(n.id);
	}
}
