/* Stand-in for the PLM platform: the configuration services over the store. The models attached to an object
 * are its "Configuration Context" connections; its enabled criteria are its attribute "ConfigurationCriteria"
 * (names separated by commas). */
package com.lanvebex.plm.config.entity.itf;

import com.lanvebex.vplm.config.nav.constants.ConfigurationConstants.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import stubs.Store;

public class ConfiguredEntitiesFactory {
	static final String CONFIGURATION_CONTEXT = "Configuration Context";
	static final String CRITERIA = "ConfigurationCriteria";

	public static ConfiguredEntitiesFactory getConfiguredEntitiesFactory(Context context) {
		return new ConfiguredEntitiesFactory();
	}

	public IConfiguredEntity CreateConfiguredEntity(Context context, String physicalId) throws Exception {
		Store.Obj o = Store.get().object(physicalId);
		if (o == null)
			throw new Exception("No object " + physicalId);
		return new Entity(o);
	}

	private static final class Entity implements IConfiguredEntity {
		private final Store.Obj o;

		Entity(Store.Obj o) {
			this.o = o;
		}

		@Override
		public List<String> getAttachedModels(Context context) {
			return Store.get().from(o.id, CONFIGURATION_CONTEXT).stream().map(c -> c.to).collect(Collectors.toList());
		}

		@Override
		public void attachModels(Context context, List<String> modelIds) {
			List<String> attached = getAttachedModels(context);
			for (String model : modelIds)
				if (!attached.contains(model))
					Store.get().connect(CONFIGURATION_CONTEXT, o.id, model);
		}

		/** Every stored object can carry a configuration here. */
		@Override
		public boolean isConfigurable() {
			return true;
		}

		@Override
		public boolean hasConfigurationContext() {
			return !Store.get().from(o.id, CONFIGURATION_CONTEXT).isEmpty();
		}

		private Set<String> criteria() {
			String value = o.attributes.getOrDefault(CRITERIA, "");
			return value.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(value.split(",")));
		}

		@Override
		public boolean isCriteriaEnabled(Context context, Criteria criteria) {
			return criteria().contains(criteria.name());
		}

		@Override
		public boolean isAnyCriteriaEnabled(Context context) {
			return !criteria().isEmpty();
		}

		@Override
		public void enableCriterias(Context context, List<Criteria> criterias) {
			Set<String> enabled = criteria();
			criterias.forEach(c -> enabled.add(c.name()));
			o.attributes.put(CRITERIA, String.join(",", enabled));
		}

		/** No change validation setting is kept in this stand-in: false. */
		@Override
		public boolean isChangeValidationEnabled(Context context) {
			return false;
		}

		/** No product configurations are kept in this stand-in: an empty list. */
		@Override
		public List<IProductConfiguration> getListOfAllConfigurations(Context context) {
			return new ArrayList<>();
		}
	}
}
