/* Stand-in for the PLM platform: the standard options of an expand request. */
package com.lanvebex.lifecycle.extensibility;

public class ExpandOptions {
	public int expandLevels;
	public boolean isAuthoringMode;
	public String filter;
}
