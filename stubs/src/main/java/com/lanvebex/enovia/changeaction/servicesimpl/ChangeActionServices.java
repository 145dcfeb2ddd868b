/* Stand-in for the PLM platform: the change action services over the store. A change action is an object of
 * type "Change Action" (attributes Synopsis, Applicability; state In Work, Complete or Cancelled); each
 * "Realized Change" connection from it names one activity (attribute Operation) on the object it points to; each
 * "Flow Down" connection from it points to a realized activity of another change action flowed down to it (attribute
 * Status: Synchronized when taken). */
package com.lanvebex.enovia.changeaction.servicesimpl;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.interfaces.IChangeAction;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.enovia.changeaction.interfaces.IRealizedActivity;
import com.lanvebex.enovia.changeaction.interfaces.IRealizedChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Attribute;
import matrix.db.BusinessObject;
import matrix.db.Context;
import stubs.Store;

public class ChangeActionServices implements IChangeActionServices {
	public static final String TYPE = "Change Action";
	public static final String REALIZED = "Realized Change";
	public static final String FLOW_DOWN = "Flow Down";

	/** The change action each context works under (session state, not data). */
	private static final Map<Context, String> WORK_UNDER = Collections.synchronizedMap(new WeakHashMap<>());

	public ChangeActionServices() {
	}

	@Override
	public IChangeAction retrieveChangeActionFromDatabase(Context context, String physicalId) throws ChangeActionException {
		Store.Obj o = Store.get().object(physicalId);
		if (o == null || !Store.get().isKindOf(o.type, TYPE))
			throw new ChangeActionException("No change action " + physicalId);
		return new ChangeAction(o);
	}

	@Override
	public String getActiveChangeOnContext(Context context) {
		return WORK_UNDER.get(context);
	}

	@Override
	public void setChangeOnTransaction(Context context, String changeActionId) throws ChangeActionException {
		if (Store.get().object(changeActionId) == null)
			throw new ChangeActionException("No change action " + changeActionId);
		WORK_UNDER.put(context, changeActionId);
	}

	/** For each id, the open change action that realizes a change on it, or "NONE". */
	@Override
	public Map<String, String> getChangeControlFromPidList(Context context, List<String> physicalIds) {
		Map<String, String> control = new LinkedHashMap<>();
		for (String id : physicalIds)
			control.put(id, Store.get().to(id, REALIZED).stream().map(c -> Store.get().object(c.from))
					.filter(ca -> ca != null && isOpen(ca)).map(ca -> ca.id).findFirst().orElse("NONE"));
		return control;
	}

	static boolean isOpen(Store.Obj ca) {
		return !"Complete".equalsIgnoreCase(ca.current) && !"Cancelled".equalsIgnoreCase(ca.current);
	}

	static BusinessObject businessObject(String id) {
		return Store.get().object(id) == null ? null : new BusinessObject(id);
	}

	private static final class ChangeAction implements IChangeAction {
		private final Store.Obj ca;

		ChangeAction(Store.Obj ca) {
			this.ca = ca;
		}

		@Override
		public Map<String, Attribute> getAttributes(Context context) {
			Map<String, Attribute> attributes = new LinkedHashMap<>();
			ca.attributes.forEach((k, v) -> attributes.put(k, new Attribute(k, v)));
			return attributes;
		}

		/** One realized change per object, holding the activities of every connection to it. */
		@Override
		public List<IRealizedChange> getRealizedChanges(Context context) {
			Map<String, List<IRealizedActivity>> byObject = new LinkedHashMap<>();
			for (Store.Cnx c : Store.get().from(ca.id, REALIZED)) {
				String operation = c.attributes.getOrDefault("Operation", "");
				byObject.computeIfAbsent(c.to, k -> new ArrayList<>()).add(new IRealizedActivity() {
					@Override
					public BusinessObject getWhere() {
						return businessObject(c.to);
					}

					@Override
					public String getOperation() {
						return operation;
					}
				});
			}
			List<IRealizedChange> changes = new ArrayList<>();
			byObject.forEach((id, activities) -> changes.add(new IRealizedChange() {
				@Override
				public BusinessObject getWhere() {
					return new BusinessObject(id);
				}

				@Override
				public List<IRealizedActivity> getActivites() {
					return activities;
				}
			}));
			return changes;
		}

		@Override
		public String getXMLApplicabilityExpression(Context context) {
			return ca.attributes.getOrDefault("Applicability", "");
		}

		@Override
		public String getXSLTransformedApplicabilityExpression(Context context) {
			return ca.attributes.getOrDefault("Applicability", "");
		}

		@Override
		public String isWorkUnderAllowed(Context context) {
			return isOpen(ca) ? "allowed" : "notAllowed";
		}

		@Override
		public boolean isComplete(Context context) {
			return "Complete".equalsIgnoreCase(ca.current);
		}

		@Override
		public boolean isCancelled(Context context) {
			return "Cancelled".equalsIgnoreCase(ca.current);
		}
	}
}
