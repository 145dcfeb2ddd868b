/* Stand-in for the PLM platform: how the value of a data collect plan row is obtained. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

public enum DataCollectMode {
	Computed
}
