package com.lanvebex.pprRestServices.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.ExpandOptions;
import com.lanvebex.lifecycle.extensibility.ExpandResult;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IAttributeSelect;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl.PPRExpandProviderFactory;
import com.lanvebex.pprRestServices.testing.SignedIn;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Store;

/**
 * The expand provider as the lifecycle framework calls it: a provider from the factory, then expand on one root, over
 * a process tree in the store (root -> child -> grand child by function instances, and a product instance beside).
 */
class PPRExpandProviderTest {

	/**
	 * Asks for the type of each object and for nothing on relations.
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

	private final Store store = Store.get();
	private Context context;
	private Store.Obj root, child, grandChild;
	private Store.Cnx toChild;

	@BeforeEach
	void seed() {
		context = SignedIn.user("planner").getContext();
		// Root to child to grand child by function instances; the part below hangs off the root by
		// a product instance.
		root = obj("DELFmiFunctionReference", "Root");
		child = obj("Provide", "Child");
		grandChild = obj("Provide", "GrandChild");
		toChild = store.connect("DELFmiFunctionInstance", root.id, child.id);
		store.connect("DELFmiFunctionInstance", child.id, grandChild.id);
		// The index expand leaves this part out, while the database expand returns it.
		store.connect("VPMInstance", root.id, obj("VPMReference", "Part").id);
	}

	private Store.Obj obj(String type, String name) {
		// Revision "A" is what authoringModeExpandsFromTheDatabase reads back as ds6w:revision.
		Store.Obj o = store.createObject(type, name, "A", "VPLM_SMB_Definition");
		// The name set here comes back as ds6w:label in the database expand.
		o.attributes.put("PLMEntity.V_Name", name);
		return o;
	}

	private ExpandResult expand(String filter, int levels) {
		ExpandOptions options = new ExpandOptions();
		options.expandLevels = levels;
		options.isAuthoringMode = false;
		options.filter = filter;
		return new PPRExpandProviderFactory().create(null).expand(context, List.of(root.id), options, SELECT, List.of());
	}

	private static List<String> objectPids(ExpandResult result) {
		// Keeps only object nodes, in the order of result.nodes, so relation nodes never reach the
		// asserted lists.
		return result.nodes.stream().filter(n -> n.getType() == ExpandNodeType.Object).map(IExpandNode::getPid).toList();
	}

	@Test
	void indexExpandFollowsProcessInstancesFromTheRoot() {
		ExpandResult result = expand(null, 1);
		// Without a configuration filter every level is expanded, whatever expandLevels says.
		assertEquals(List.of(root.id, child.id, grandChild.id), objectPids(result));
		assertEquals(-1, result.count);
		IExpandNode rootNode = result.nodes.get(0);
		assertTrue(rootNode.isRoot());
		assertEquals("DELFmiFunctionReference", rootNode.getEnoviaType());
		IExpandNode relation = rootNode.getChildren().get(0);
		assertEquals(toChild.id, relation.getPid());
		assertEquals(ExpandNodeType.Relation, relation.getType());
		assertEquals(List.of(child.id), relation.getChildren().stream().map(IExpandNode::getPid).toList());
	}

	@Test
	void indexExpandTypesEveryInstanceOfAWideRoot() {
		// four more children of the root: the expand's ids then run past 11, so an id can read as two joined ones
		for (int i = 2; i <= 5; i++)
			store.connect("DELFmiFunctionInstance", root.id, obj("Provide", "Child" + i).id);
		IExpandNode rootNode = expand(null, 1).nodes.get(0);
		assertEquals(Collections.nCopies(5, ExpandNodeType.Relation), rootNode.getChildren().stream().map(IExpandNode::getType).toList());
	}

	@Test
	void configFilterExpandsOnlyTheAskedLevels() {
		// With a filter, one level is honoured: root and child come back, and the grand child is
		// left out.
		assertEquals(List.of(root.id, child.id), objectPids(expand("{\"config_filter\":\"cfg\"}", 1)));
	}

	@Test
	void authoringModeExpandsFromTheDatabase() {
		// Set before the expand, so the maturity state read back as ds6w:status is "FROZEN".
		root.current = "FROZEN";
		ExpandOptions options = new ExpandOptions();
		options.expandLevels = 1;
		options.isAuthoringMode = true;
		ExpandResult result = new PPRExpandProviderFactory().create(null).expand(context, List.of(root.id), options, SELECT, List.of());
		// The database expand follows every instance of the root, down to expandLevels only.
		List<String> pids = objectPids(result);
		assertEquals(root.id, pids.get(0));
		// Compared as a set after the root because this test does not fix the order of the
		// database expand; the grand child is absent at one level.
		assertEquals(Set.of(child.id, store.from(root.id, "VPMInstance").get(0).to), Set.copyOf(pids.subList(1, pids.size())));
		IExpandNode rootNode = result.nodes.get(0);
		assertTrue(rootNode.isRoot());
		assertTrue(rootNode.getChildren().stream().anyMatch(r -> r.getPid().equals(toChild.id) && r.getType() == ExpandNodeType.Relation
				&& r.getChildren().get(0).getPid().equals(child.id)));
		// Label, revision and state come from the object's attributes: its name, revision and maturity state.
		Map<String, String> atts = rootNode.getAttributes().stream().collect(Collectors.toMap(IAttributeKV::getKey, IAttributeKV::getValue));
		assertEquals("Root", atts.get("ds6w:label"));
		assertEquals("A", atts.get("ds6w:revision"));
		assertEquals("FROZEN", atts.get("ds6w:status"));
	}
}
