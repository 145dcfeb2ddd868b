package com.lanvebex.pprRestServices.MfgItem.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;

import stubs.Store;

/** The instances and links made for instantiation actions, one product occurrence at a time. */
class InstantiationActionsProcessor4InstsAndLinksTest {

	// an occurrence that fails after its instance and links were made is aborted, and reported only as failed
	@Test
	void aFailedOccurrenceIsReportedOnlyAsFailed() {
		WebServiceContext ctx = SignedIn.user("planner");
		Store store = Store.get();
		Store.Obj part = store.createObject("VPMReference", "Part1", "A", "VPLM_SMB_Definition");
		Store.Cnx inst = store.connect("VPMInstance", store.createObject("VPMReference", "Root", "A", "VPLM_SMB_Definition").id, part.id);
		Store.Obj father = store.createObject("CreateAssembly", "M", "A", "VPLM_SMB_Definition");
		Store.Obj item = store.createObject("Provide", "MFG-Part1", "A", "VPLM_SMB_Definition");
		// The deformed-part map lacks AllowSingleItemArg, which fails the occurrence after its instance was made.
		MfgItemInstantiationInformationCM create = new MfgItemInstantiationInformationCM(MfgItemInstantionAction.Create, "Provide",
				item.id, father.id, true, true, "", "", null, Map.of(), false, null);
		CreateMBOMResultContainer result = new InstantiationActionsProcessor4InstsAndLinks()
				.createImplementingMfgItemsAndLinks(ctx, Map.of(inst.id, create), false, false, "MFG-");
		assertEquals(List.of(inst.id), result.getFailedPrdOccPathStrs());
		assertTrue(result.getInstNavBuses().isEmpty());
		assertTrue(result.getRefNavBuses().isEmpty());
		assertTrue(result.getConnectionsListOfMap().isEmpty());
	}
}
