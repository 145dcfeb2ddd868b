/* Stand-in for the PLM platform: the change modeler over the store (see ChangeActionServices for the data:
 * "Realized Change" connections with attributes Operation, Before and After; "Flow Down" connections from a change
 * action to the realized activities of another, with attribute Status). */
package com.lanvebex.enovia.changeaction.factory;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.flowdown.IXFlowDownActivity;
import com.lanvebex.enovia.changeaction.flowdown.IXFlowDownElement;
import com.lanvebex.enovia.changeaction.modeler.IXChgAction;
import com.lanvebex.enovia.changeaction.realized.IXRlzdActivity;
import com.lanvebex.enovia.changeaction.realized.IXRlzdChange;
import com.lanvebex.enovia.changeaction.service.IXChangeActionServices;
import com.lanvebex.enovia.changeaction.servicesimpl.ChangeActionServices;
import com.lanvebex.enovia.changecommon.interfaces.IResourceHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.BusinessObject;
import matrix.db.Context;
import stubs.Store;

class XChangeActionServices implements IXChangeActionServices {

	@Override
	public IXChgAction retrieveChangeActionFromDb(Context context, String physicalId) throws ChangeActionException {
		Store.Obj o = Store.get().object(physicalId);
		if (o == null || !Store.get().isKindOf(o.type, ChangeActionServices.TYPE))
			throw new ChangeActionException("No change action " + physicalId);
		return new XChgAction(o);
	}

	/**
	 * The handle of an object or instance a change names; null when the id is empty. An entity removed since (a cut
	 * instance) keeps its id, and its type, no longer in the store, is null.
	 */
	static IResourceHandler handler(String id) {
		if (id == null || id.isEmpty())
			return null;
		Store.Obj o = Store.get().object(id);
		Store.Cnx c = o == null ? Store.get().connection(id) : null;
		return new IResourceHandler() {
			@Override
			public String getURI() {
				return id;
			}

			@Override
			public String getType() {
				return o != null ? o.type : c != null ? c.type : null;
			}
		};
	}

	private static final class XChgAction implements IXChgAction {
		private final Store.Obj ca;

		XChgAction(Store.Obj ca) {
			this.ca = ca;
		}

		@Override
		public String getChangeActionPhysicalId() {
			return ca.id;
		}

		@Override
		public Map<String, Attribute> getAttributes(Context context) {
			Map<String, Attribute> attributes = new LinkedHashMap<>();
			ca.attributes.forEach((k, v) -> attributes.put(k, new Attribute(k, v)));
			return attributes;
		}

		/** One realized change per object, holding one activity per connection to it. */
		@Override
		public List<IXRlzdChange> getRlzdList(Context context) {
			Map<String, List<IXRlzdActivity>> byObject = new LinkedHashMap<>();
			for (Store.Cnx c : Store.get().from(ca.id, ChangeActionServices.REALIZED))
				byObject.computeIfAbsent(c.to, k -> new ArrayList<>()).add(new Activity(this, c));
			List<IXRlzdChange> changes = new ArrayList<>();
			byObject.forEach((id, activities) -> changes.add(new IXRlzdChange() {
				@Override
				public IResourceHandler getWhereHandler() {
					return handler(id);
				}

				@Override
				public List<IXRlzdActivity> getRlzdActivities() {
					return activities;
				}
			}));
			return changes;
		}

		/**
		 * One flow-down per object, holding an element per flow-down link to a realized activity on it (its identifier
		 * the link's id); only the synchronized elements when asked.
		 */
		@Override
		public List<IXFlowDownActivity> getFlowDownActivities(Context context, boolean synchronizedOnly) {
			Map<String, List<IXFlowDownElement>> byObject = new LinkedHashMap<>();
			for (Store.Cnx f : Store.get().from(ca.id, ChangeActionServices.FLOW_DOWN)) {
				Store.Cnx activity = Store.get().connection(f.to);
				String status = f.attributes.getOrDefault("Status", "");
				if (activity == null || synchronizedOnly && !"Synchronized".equalsIgnoreCase(status))
					continue;
				IXRlzdActivity pointed = new Activity(new XChgAction(Store.get().object(activity.from)), activity);
				byObject.computeIfAbsent(activity.to, k -> new ArrayList<>()).add(new IXFlowDownElement() {
					@Override
					public String getIdentifier() {
						return f.id;
					}

					@Override
					public String getSynchronizationStatus() {
						return status;
					}

					@Override
					public IXRlzdActivity getPointedElement() {
						return pointed;
					}
				});
			}
			List<IXFlowDownActivity> flowDowns = new ArrayList<>();
			byObject.forEach((id, elements) -> flowDowns.add(new IXFlowDownActivity() {
				@Override
				public BusinessObject getWhere() {
					return new BusinessObject(id);
				}

				@Override
				public List<IXFlowDownElement> getFlowDownElementList() {
					return elements;
				}
			}));
			return flowDowns;
		}

		@Override
		public String getXMLApplicabilityExpression(Context context) {
			return ca.attributes.getOrDefault("Applicability", "");
		}
	}

	private static final class Activity implements IXRlzdActivity {
		private final IXChgAction owner;
		private final Store.Cnx cnx;

		Activity(IXChgAction owner, Store.Cnx cnx) {
			this.owner = owner;
			this.cnx = cnx;
		}

		@Override
		public IXChgAction getOwnerChangeAction() {
			return owner;
		}

		@Override
		public String getOperation() {
			return cnx.attributes.getOrDefault("Operation", "");
		}

		@Override
		public String getRealizedPhysicalId() {
			return cnx.id;
		}

		@Override
		public IResourceHandler getWhereHandler() {
			return handler(cnx.to);
		}

		@Override
		public IResourceHandler getBeforeHandler() {
			return handler(cnx.attributes.get("Before"));
		}

		@Override
		public IResourceHandler getAfterHandler() {
			return handler(cnx.attributes.get("After"));
		}
	}
}
