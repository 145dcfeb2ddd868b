/* Stand-in for the PLM platform: the value given to a custom expand option. */
package com.lanvebex.lifecycle.extensibility;

public class ExpandOptionValue {
}
