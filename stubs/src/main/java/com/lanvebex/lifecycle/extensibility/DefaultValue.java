/* Stand-in for the PLM platform: the default value of a capability. */
package com.lanvebex.lifecycle.extensibility;

public class DefaultValue {
}
