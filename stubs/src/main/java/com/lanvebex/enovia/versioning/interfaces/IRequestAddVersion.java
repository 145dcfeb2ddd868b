/* Stand-in for the PLM platform: a request to add a version after a predecessor. */
package com.lanvebex.enovia.versioning.interfaces;

public interface IRequestAddVersion {
	/** The physical id of the version added; null before the request runs. */
	String getNewVersionId();
}
