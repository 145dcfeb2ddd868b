/* Stand-in for the PLM platform: what a link navigation finds for one input (pointed objects and statuses). */
package com.lanvebex.platform.model.services.links;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;

@SuppressWarnings("rawtypes")
public class LinkRelationInformation {
	public enum TypeOfScope {
		Scope, PartialScope
	}

	private final List<List<INavBus>> pointedObjects;
	private final List<Boolean> statusIsSolved;
	private final List<Boolean> statusIsSynchronized;
	private final List candidateReroutePaths;
	private final String role;
	private TypeOfScope typeOfScope = TypeOfScope.Scope;

	public LinkRelationInformation(List<List<INavBus>> pointedObjects, List<Boolean> statusIsSolved,
			List<Boolean> statusIsSynchronized, List candidateReroutePaths, String role) {
		this.pointedObjects = pointedObjects;
		this.statusIsSolved = statusIsSolved;
		this.statusIsSynchronized = statusIsSynchronized;
		this.candidateReroutePaths = candidateReroutePaths;
		this.role = role;
	}

	public LinkRelationInformation typeOfScope(TypeOfScope t) {
		typeOfScope = t;
		return this;
	}

	/** Callers read the pointed paths as INavBus or as INavBusObject elements. */
	@SuppressWarnings("unchecked")
	public <T extends INavBus> List<List<T>> getPointedObjects() {
		return (List<List<T>>) (List) pointedObjects;
	}

	public List<Boolean> getStatusIsSolved() {
		return statusIsSolved;
	}

	public List<Boolean> getStatusIsSynchronized() {
		return statusIsSynchronized;
	}

	/** A pointed object that is solved is not inconsistent. */
	public List<Boolean> getstatusIsInconsistentInstRefScope() {
		return statusIsSolved.stream().map(b -> !b).collect(java.util.stream.Collectors.toList());
	}

	/** For each pointed path, its candidate reroute paths. */
	@SuppressWarnings("unchecked")
	public <T extends INavBus> List<List<List<T>>> getCandidateReroutePaths() {
		return candidateReroutePaths;
	}

	public String getRole() {
		return role;
	}

	public TypeOfScope getTypeOfScope() {
		return typeOfScope;
	}

	/** Pointed objects of the store are never deleted while pointed: no such id. */
	public String getPIDOfDeletedPointedObject(int path, int index) {
		return null;
	}
}
