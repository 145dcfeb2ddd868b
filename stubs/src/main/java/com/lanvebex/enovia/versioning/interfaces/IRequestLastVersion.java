/* Stand-in for the PLM platform: a request for the last versions after a version. */
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Set;

public interface IRequestLastVersion {
	Set<String> getCandidateVersionIds();
}
