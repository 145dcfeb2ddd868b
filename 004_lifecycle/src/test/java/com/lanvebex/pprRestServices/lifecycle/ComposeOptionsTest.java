/*
 * Checks the include options that the two compose configurations give the lifecycle framework. A
 * shared check asserts that every option defaults to on and that the options' types, taken
 * together, equal the configuration's exclude types. Each test then checks the labels in order and
 * the types of one option picked by its position.
 */
package com.lanvebex.pprRestServices.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.lifecycle.extensibility.ComposeeIncludeOption;
import com.lanvebex.lifecycle.extensibility.IComposeeConfiguration;
import com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRFunctionReferenceComposeOptions;
import com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRProductionEntityComposeOptions;
import com.lanvebex.pprRestServices.testing.SignedIn;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/** The compose options the lifecycle framework asks of the two compose configurations. */
class ComposeOptionsTest {

	/**
	 * JUnit makes a new test instance for each test method by default, so each test signs in its
	 * own planner session.
	 */
	private final Context context = SignedIn.user("planner").getContext();

	/** Every option has its translated label and is on by default; all that can be included is excluded by default. */
	private List<ComposeeIncludeOption> check(IComposeeConfiguration configuration) {
		List<ComposeeIncludeOption> options = configuration.getIncludeOptions(context);
		options.forEach(o -> assertEquals(true, o.defaultState));
		// Set.copyOf drops order and duplicates, so this is set equality. A type listed under two
		// options still passes, but an exclude type that no option covers fails.
		assertEquals(Set.copyOf(configuration.getAllExcludeComposeeTypes()),
				options.stream().flatMap(o -> o.types.stream()).collect(Collectors.toSet()));
		return options;
	}

	@Test
	void functionReferenceOptions() {
		List<ComposeeIncludeOption> options = check(new PPRFunctionReferenceComposeOptions());
		assertEquals(List.of("Output links to the EBOM", "Primary capable resource links", "How-to links"),
				options.stream().map(o -> o.label).toList());
		// Index 2 is the third option, which the label assertion just above fixes as "How-to
		// links".
		assertEquals(List.of("PLMReqSpecifyHowToCnx", "PLMReqGlobalSpecifyHowToCnx"), options.get(2).types);
	}

	@Test
	void productionEntityOptions() {
		List<ComposeeIncludeOption> options = check(new PPRProductionEntityComposeOptions());
		assertEquals(List.of("Primary capable resource links", "How-to links", "Implement links from routings",
				"Output links from routings to the EBOM", "Output links from routings to the MBOM"), options.stream().map(o -> o.label).toList());
		// Here index 2 is "Implement links from routings", so this check depends on the label
		// order asserted just before it.
		assertEquals(List.of("MfgProductionPlanning"), options.get(2).types);
	}
}
