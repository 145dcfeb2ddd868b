/* Stand-in for the PLM platform: a knowledge list; items are numbered from 1. */
package com.lanvebex.knowledge_itfs;

public interface IKweList extends IKweInstance {

	int GetSize();

	IKweValue GetItem(int index);
}
