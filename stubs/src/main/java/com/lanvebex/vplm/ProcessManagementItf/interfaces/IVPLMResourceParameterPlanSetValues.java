/* Stand-in for the PLM platform: values (value, bounds, control limits) of resource parameters, read and written
 * like the target values of data collect plan rows. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

public interface IVPLMResourceParameterPlanSetValues extends IVPLMTargetValues {
}
