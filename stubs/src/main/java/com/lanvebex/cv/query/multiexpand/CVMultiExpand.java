/* Stand-in for the PLM platform: the index multi-expand service (union of expands); answered like the single
 * expand, from the store, for the first expand of the union. */
package com.lanvebex.cv.query.multiexpand;

import com.lanvebex.cv.query.expand.CVExpand;

import java.io.InputStream;

import matrix.db.Context;

public class CVMultiExpand {
	private final Context context;

	public CVMultiExpand(Context context) {
		this.context = context;
	}

	public String runString(InputStream request) throws Exception {
		return new CVExpand(context).runString(request);
	}
}
