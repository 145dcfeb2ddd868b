/* Stand-in for the PLM platform: the expand of a structure, step by step. */
package com.lanvebex.platform.model.itf;

import java.util.Iterator;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface IExpandServices {
	Iterator<IExpandNode> expand(Context context, Oxid root, IExpandProfile profile);
}
