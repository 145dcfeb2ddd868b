/*
 * Builds a small Bike/Frame/Tube/Wheel structure through the create jobs, then walks each
 * operation provider and each of its operation types. For each pair it prints the capabilities,
 * finds the compose configuration and expand factory whose UUID the provider names, and prints the
 * include options. When the root's type belongs to the provider's object type, it also expands the
 * root in both modes. Sign-in and role come first because every later call runs under that
 * context. The names map is shared state: item fills it and print reads it.
 */
package com.lanvebex.pprRestServices.lifecycle;

import com.lanvebex.lifecycle.extensibility.CapabilityConstant;
import com.lanvebex.lifecycle.extensibility.ComposeeIncludeOption;
import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.ExpandOptions;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IAttributeSelect;
import com.lanvebex.lifecycle.extensibility.IComposeeConfiguration;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.lifecycle.extensibility.IExpandProvider;
import com.lanvebex.lifecycle.extensibility.IExpandProviderFactory;
import com.lanvebex.lifecycle.extensibility.IOperationProvider2;
import com.lanvebex.lifecycle.extensibility.OperationType;
import com.lanvebex.lifecycle.extensibility.ProviderConstants;
import com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRFunctionReferenceComposeOptions;
import com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRProductionEntityComposeOptions;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl.PPRExpandProviderFactory;
import com.lanvebex.pprRestServices.lifecycle.OperationProvider.Impl.DELFmiFunctionReference;
import com.lanvebex.pprRestServices.lifecycle.OperationProvider.Impl.DELLmiAbstractProductionEntity;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Plays the lifecycle framework's part for this plug-in, and no more: it takes the plug-in's operation providers,
 * compose options and expand provider factories, picks each by the id (getId()) an operation provider names, and
 * prints what they answer on a small process structure made by the program's own create jobs, behind the licence
 * check as the tests begin. Run it with the README's command.
 */
public final class HostExample {

	/** The plug-in's classes the platform finds; it picks them by their ids. */
	private static final List<IOperationProvider2> OPERATION_PROVIDERS = List.of(new DELFmiFunctionReference(),
			new DELLmiAbstractProductionEntity());
	/**
	 * byId searches these two lists with the UUIDs a provider returns. An id missing from them
	 * ends main with an exception.
	 */
	private static final List<IComposeeConfiguration> COMPOSE_OPTIONS = List.of(new PPRFunctionReferenceComposeOptions(),
			new PPRProductionEntityComposeOptions());
	private static final List<IExpandProviderFactory> EXPAND_FACTORIES = List.of(new PPRExpandProviderFactory());

	/**
	 * Maps known capability UUIDs to printable names. Any other UUID is printed through its
	 * toString.
	 */
	private static final Map<UUID, String> CAPABILITIES = Map.of(CapabilityConstant.AddPrefix, "AddPrefix",
			CapabilityConstant.Expand, "Expand", CapabilityConstant.ManageComposees, "ManageComposees");
	/**
	 * Each expand asks for only the "type" selectable on objects and for nothing on relations.
	 */
	private static final IAttributeSelect SELECT = new IAttributeSelect() {
		@Override
		public List<String> selectBO() {
			return List.of("type");
		}

		@Override
		public List<String> selectRel() {
			return List.of();
		}
	};

	/** Names of the objects made here, by physical id, for the printout. */
	private static final Map<String, String> names = new HashMap<>();

	private HostExample() {
	}

	public static void main(String[] args) throws Exception {
		WebServiceContext ws = SignedIn.user("planner");
		// the security context a sign-in carries, and what the createItems route sets before its job
		ws.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		ws.setCustomData("publicRESTservice", "1");
		// Only the root and frame ids are kept for instance calls. The Wheel and Tube ids live on
		// only in the names map.
		String root = item(ws, "CreateAssembly", "Bike"), frame = item(ws, "CreateAssembly", "Frame");
		instance(ws, root, frame);
		instance(ws, root, item(ws, "Provide", "Wheel"));
		instance(ws, frame, item(ws, "Provide", "Tube"));
		System.out.println("Structure made: Bike { Frame { Tube }, Wheel }");

		for (IOperationProvider2 provider : OPERATION_PROVIDERS) {
			// Only the provider's first object type is used, both for the printout and for the
			// type check before expanding.
			String objectType = provider.ObjectType()[0];
			for (OperationType operation : provider.OperationType()) {
				System.out.println();
				System.out.println("Operation provider for " + objectType + ", operation " + operation + ": capabilities "
						+ List.of(provider.getCapabilites(ws.getContext(), operation, Set.of(), null)).stream()
								.map(c -> CAPABILITIES.getOrDefault(c, c.toString())).toList());
				// getProviderId yields an Optional UUID. If the provider names no compose options
				// for this operation, orElseThrow stops the run.
				IComposeeConfiguration compose = byId(COMPOSE_OPTIONS, IComposeeConfiguration::getId,
						provider.getProviderId(operation, ProviderConstants.ComposeeOptions).orElseThrow());
				System.out.println("  Compose options " + compose.getId() + ":");
				// "[x]" marks an option whose defaultState is true.
				for (ComposeeIncludeOption option : compose.getIncludeOptions(ws.getContext()))
					System.out.println("    [" + (option.defaultState ? "x" : " ") + "] " + option.label + " " + option.types);
				IExpandProviderFactory factory = byId(EXPAND_FACTORIES, IExpandProviderFactory::getId,
						provider.getProviderId(operation, ProviderConstants.Expand).orElseThrow());
				// Bike is made as a CreateAssembly, so it is expanded only when that type belongs
				// to the provider's object type. The compose options are printed either way.
				if (!TypesUtil.isGivenTypeBelongingToTargetType(ws, "CreateAssembly", objectType)) {
					System.out.println("  Expand provider " + factory.getId() + ": Bike is no " + objectType + ", not expanded");
					continue;
				}
				// The false pass runs first and is labelled index mode; the true pass sets
				// isAuthoringMode and is labelled database mode.
				for (boolean database : new boolean[] { false, true }) {
					ExpandOptions options = new ExpandOptions();
					// Bike → Frame → Tube is two levels deep, so two levels reach the whole
					// structure.
					options.expandLevels = 2;
					options.isAuthoringMode = database;
					// A fresh expand provider is created for each mode.
					IExpandProvider expand = factory.create(null);
					System.out.println("  Expand provider " + factory.getId() + ", " + (database ? "database" : "index") + " mode:");
					// Only root nodes are passed to print, which then recurses through
					// getChildren, so each branch is printed from the root down.
					expand.expand(ws.getContext(), List.of(root), options, SELECT, List.of()).nodes.stream().filter(IExpandNode::isRoot)
							.forEach(node -> print(node, "    "));
				}
			}
		}
	}

	/**
	 * Returns the first candidate whose id equals wanted; if none matches, orElseThrow throws
	 * NoSuchElementException.
	 */
	private static <T> T byId(List<T> candidates, Function<T, UUID> id, UUID wanted) {
		return candidates.stream().filter(c -> id.apply(c).equals(wanted)).findFirst().orElseThrow();
	}

	@SuppressWarnings("unchecked")
	private static String item(WebServiceContext ws, String type, String name) throws Exception {
		// HashMap and ArrayList give mutable copies of the immutable Map.of and List.of values
		// handed to the create job.
		Map<String, Object> attributes = new HashMap<>(Map.of("PLMEntity.V_Name", name));
		List<Object> input = new ArrayList<>(List.of(new HashMap<>(Map.of("type", type, "attributes", attributes))));
		// One input map is sent, so the first entry of "items" is the item just made. Its
		// physicalid is recorded for the printout and returned.
		Map<String, Object> created = (Map<String, Object>) ((List<Object>) ReferenceAuthUtilLWC.createItems(ws, input).get("items")).get(0);
		names.put((String) created.get("physicalid"), name);
		return (String) created.get("physicalid");
	}

	private static void instance(WebServiceContext ws, String parent, String child) throws Exception {
		// The parent aggregates the new instance and the child is what it instantiates, so Frame
		// must already exist before Tube is placed under it.
		List<Object> request = new ArrayList<>(List.of(new HashMap<>(Map.of("isAggregatedBy", parent, "isInstanceOf", child))));
		InstanceAuthUtilLWC.createInstances(ws, ws.getLogContext(), request, false, false);
	}

	private static void print(IExpandNode node, String indent) {
		// Non-null attributes print as " {key=value, ...}"; null attributes print nothing.
		String attributes = node.getAttributes() == null ? "" : node.getAttributes().stream()
				.map(a -> a.getKey() + "=" + a.getValue()).collect(Collectors.joining(", ", " {", "}"));
		// Object nodes print the name recorded by item, or the raw pid for anything not made here.
		// Other nodes print "via" with their type.
		if (node.getType() == ExpandNodeType.Object)
			System.out.println(indent + names.getOrDefault(node.getPid(), node.getPid()) + " (" + node.getEnoviaType() + ")" + attributes);
		else
			System.out.println(indent + "via " + node.getEnoviaType() + attributes);
		// Each level of children is indented two spaces more than its parent.
		if (node.getChildren() != null)
			node.getChildren().forEach(child -> print(child, indent + "  "));
	}
}
