package com.lanvebex.pprRestServices.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.ExpandOptions;
import com.lanvebex.lifecycle.extensibility.ExpandResult;
import com.lanvebex.lifecycle.extensibility.IAttributeSelect;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl.PPRExpandProviderFactory;
import com.lanvebex.pprRestServices.testing.SignedIn;

import java.util.List;

import matrix.db.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Store;

/**
 * The expand provider as the lifecycle framework calls it: a provider from the factory, then expand on one root, over
 * a process tree in the store (root -> child -> grand child by function instances, and a product instance beside).
 */
class PPRExpandProviderTest {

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
		root = obj("DELFmiFunctionReference", "Root");
		child = obj("Provide", "Child");
		grandChild = obj("Provide", "GrandChild");
		toChild = store.connect("DELFmiFunctionInstance", root.id, child.id);
		store.connect("DELFmiFunctionInstance", child.id, grandChild.id);
		store.connect("VPMInstance", root.id, obj("VPMReference", "Part").id);
	}

	private Store.Obj obj(String type, String name) {
		Store.Obj o = store.createObject(type, name, "A", "VPLM_SMB_Definition");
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
	void configFilterExpandsOnlyTheAskedLevels() {
		assertEquals(List.of(root.id, child.id), objectPids(expand("{\"config_filter\":\"cfg\"}", 1)));
	}
}
