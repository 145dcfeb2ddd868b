/* Stand-in for the PLM platform: one include option (label, default state, types) of a compose configuration. */
package com.lanvebex.lifecycle.extensibility;

import java.util.List;

public class ComposeeIncludeOption {
	public boolean defaultState;
	public String label;
	public List<String> types;
}
