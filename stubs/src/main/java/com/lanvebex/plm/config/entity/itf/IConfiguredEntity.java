/* Stand-in for the PLM platform: an object seen by the configuration services (models, criteria). */
package com.lanvebex.plm.config.entity.itf;

import com.lanvebex.vplm.config.nav.constants.ConfigurationConstants.Criteria;

import java.util.List;

import matrix.db.Context;

public interface IConfiguredEntity {
	List<String> getAttachedModels(Context context) throws Exception;

	void attachModels(Context context, List<String> modelIds) throws Exception;

	boolean isConfigurable() throws Exception;

	boolean hasConfigurationContext() throws Exception;

	boolean isCriteriaEnabled(Context context, Criteria criteria) throws Exception;

	boolean isAnyCriteriaEnabled(Context context) throws Exception;

	void enableCriterias(Context context, List<Criteria> criterias) throws Exception;

	boolean isChangeValidationEnabled(Context context) throws Exception;

	List<IProductConfiguration> getListOfAllConfigurations(Context context) throws Exception;
}
