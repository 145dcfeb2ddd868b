/* Stand-in for the PLM platform: the icon URLs of one object. */
package com.lanvebex.basicServicesClasses.beans;

public class Icon {
	private final String small;

	public Icon(String small) {
		this.small = small;
	}

	public String getSmall() {
		return small;
	}
}
