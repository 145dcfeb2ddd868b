/* Stand-in for the PLM platform: ConfigurationConstants. */
package com.lanvebex.vplm.config.nav.constants;

public class ConfigurationConstants {
	public enum Criteria { FEATURES, MANUFACTURING_PLANS, UNITS, MILESTONE, GLOBAL_DATE, CONTEXTUAL_DATE, STATES }
}
