/* Stand-in for the PLM platform: a knowledge list, numbered from 1. */
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;
import java.util.List;

final class KweList extends KweInstance implements IKweList {

	private final List<IKweValue> items = new ArrayList<>();

	KweList() {
		super(new KweType("List"), null);
	}

	void add(IKweValue item) {
		items.add(item);
	}

	@Override
	public int GetSize() {
		return items.size();
	}

	@Override
	public IKweValue GetItem(int index) {
		return items.get(index - 1);
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
