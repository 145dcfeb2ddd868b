/*
 * Accumulates successful replacement results so they can be merged with a stream reduce. Each
 * container holds a list of new instance connections and a list of deleted ids, which the add
 * methods append to. combine merges two containers into a fresh one.
 */
package com.lanvebex.pprRestServices.MfgItem.AltSub;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import java.util.ArrayList;
import java.util.List;

// Collects the new instances and the deleted instance ids of successful replacements.
class UpdatesContainer {
	
	private List<INavBusConnection> newInstanceNavBusList;
	private List<String> deletedInstanceIdList;
	final MfgAltSub mfgAltSub;

	UpdatesContainer(MfgAltSub mfgAltSub) {
		this.mfgAltSub = mfgAltSub;
		this.newInstanceNavBusList = new ArrayList<>();
		this.deletedInstanceIdList = new ArrayList<>();
	}

	/**
	 * Used only by combine, to wrap the freshly concatenated lists.
	 */
	private UpdatesContainer(
		MfgAltSub mfgAltSub,
		List<INavBusConnection> newInstanceNavBusList,
		List<String> deletedInstanceIdList
	) {
		this.mfgAltSub = mfgAltSub;
		this.newInstanceNavBusList = newInstanceNavBusList;
		this.deletedInstanceIdList = deletedInstanceIdList;
	}

	public List<INavBusConnection> getNewInstanceNavBusList() {
		return newInstanceNavBusList;
	}

	public List<String> getDeletedInstanceIdList() {
		return deletedInstanceIdList;
	}

	public UpdatesContainer addNewInstanceNavBus(INavBusConnection instance) {
		newInstanceNavBusList.add(instance);
		return this;
	}

	public UpdatesContainer addDeletedInstanceId(String instanceId) {
		deletedInstanceIdList.add(instanceId);
		return this;
	}

	/**
	 * Copies a then b into a new list sized to fit both, so neither input list is changed; for
	 * example, [x] and [y] give [x, y].
	 */
	private <E> List<E> concatList(List<E> a, List<E> b) {
		final List<E> list = new ArrayList<>(a.size() + b.size());
		list.addAll(a);
		list.addAll(b);
		return list;
	}

	/**
	 * The result is new and both inputs are left untouched, so the empty identity passed to reduce
	 * stays empty across the whole reduction.
	 */
	public UpdatesContainer combine(UpdatesContainer container) {
		final List<INavBusConnection> newInstanceNavBusList =
			concatList(this.newInstanceNavBusList, container.getNewInstanceNavBusList());
		final List<String> deletedInstanceIdList =
			concatList(this.deletedInstanceIdList, container.getDeletedInstanceIdList());
		return new UpdatesContainer(mfgAltSub, newInstanceNavBusList, deletedInstanceIdList);
	}
}
