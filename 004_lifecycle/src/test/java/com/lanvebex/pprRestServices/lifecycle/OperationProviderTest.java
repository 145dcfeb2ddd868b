/*
 * Holds both operation providers to one Duplicate contract through a shared check, differing only
 * in the compose options id each must report. Capabilities are compared as an ordered list, so
 * reordering them fails the test even when the set of capabilities is unchanged.
 */
package com.lanvebex.pprRestServices.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.lifecycle.extensibility.CapabilityConstant;
import com.lanvebex.lifecycle.extensibility.IOperationProvider2;
import com.lanvebex.lifecycle.extensibility.OperationType;
import com.lanvebex.lifecycle.extensibility.ProviderConstants;
import com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRFunctionReferenceComposeOptions;
import com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRProductionEntityComposeOptions;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl.PPRExpandProviderFactory;
import com.lanvebex.pprRestServices.lifecycle.OperationProvider.Impl.DELFmiFunctionReference;
import com.lanvebex.pprRestServices.lifecycle.OperationProvider.Impl.DELLmiAbstractProductionEntity;
import com.lanvebex.pprRestServices.testing.SignedIn;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** What the lifecycle framework asks the two operation providers for the Duplicate operation. */
class OperationProviderTest {

	/**
	 * Expected first among the capabilities; it has no named constant, so the UUID must match the
	 * providers' value exactly, since UUIDs compare by value.
	 */
	private static final UUID ADVANCED_DUPLICATE = UUID.fromString("551d7bbe-b8d3-44b5-b0ea-5941f207e144");

	/** Duplicate offers the same capabilities on both; expand goes to the PPR expand provider, composees to the given options. */
	private void check(IOperationProvider2 provider, UUID composeOptionsId) {
		// An empty Set and null fill the remaining arguments; List.of spreads the returned array,
		// so its elements are compared one by one in order against the expected list.
		assertEquals(List.of(ADVANCED_DUPLICATE, CapabilityConstant.AddPrefix, CapabilityConstant.Expand, CapabilityConstant.ManageComposees),
				List.of(provider.getCapabilites(SignedIn.user("planner").getContext(), OperationType.Duplicate, Set.of(), null)));
		assertEquals(Optional.of(PPRExpandProviderFactory.id), provider.getProviderId(OperationType.Duplicate, ProviderConstants.Expand));
		assertEquals(Optional.of(composeOptionsId), provider.getProviderId(OperationType.Duplicate, ProviderConstants.ComposeeOptions));
		// AddPrefix is offered as a capability but has no provider of its own, so the lookup must
		// come back as an empty Optional rather than null.
		assertEquals(Optional.empty(), provider.getProviderId(OperationType.Duplicate, CapabilityConstant.AddPrefix));
	}

	@Test
	void functionReference() {
		check(new DELFmiFunctionReference(), PPRFunctionReferenceComposeOptions.id);
	}

	@Test
	void productionEntity() {
		check(new DELLmiAbstractProductionEntity(), PPRProductionEntityComposeOptions.id);
	}
}
