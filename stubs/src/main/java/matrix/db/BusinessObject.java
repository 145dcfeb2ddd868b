/* Stand-in for the PLM platform: a business object, known by its physical id, read and written in the in-memory store. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.nav.Nav;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class BusinessObject {
	protected String objectId;

	public BusinessObject(String id) {
		this.objectId = id;
	}

	/** The object of that type, name and revision (null id when the store has none). */
	public BusinessObject(String type, String name, String revision, String vault) {
		Store.Obj o = Store.get().find(type, name, "*".equals(revision) ? null : revision);
		this.objectId = o == null ? null : o.id;
	}

	Store.Obj obj() throws MatrixException {
		Store.Obj o = Store.get().object(objectId);
		if (o == null)
			throw new MatrixException("Business object " + objectId + " does not exist");
		return o;
	}

	/** A link (a stored connection that is no instance) is a business object too, as the identification service gives it. */
	private Store.Cnx link() {
		Oxid o = Nav.oxid(objectId);
		return o != null && o.getKind() == BaseKind.businessobject ? Store.get().connection(objectId) : null;
	}

	/** The interfaces of the object, or of the link the id names. */
	private Set<String> interfaces() throws MatrixException {
		Store.Cnx k = link();
		return k != null ? k.interfaces : obj().interfaces;
	}

	public void open(Context context) throws MatrixException {
		if (link() == null)
			obj();
	}

	public void close(Context context) throws MatrixException {
	}

	/** Changes are written to the store when made: nothing left to write. */
	public void update(Context context) throws MatrixException {
		obj().modified = new java.util.Date();
	}

	public boolean exists(Context context) throws MatrixException {
		return Store.get().object(objectId) != null;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getObjectId(Context context) throws MatrixException {
		return objectId;
	}

	public void remove(Context context) throws MatrixException {
		obj();
		Store.get().deleteObject(objectId);
	}

	/** Modify access as the object's policy gives it in the object's state (Store.modifiable); a link may be modified. */
	public Access getAccessMask(Context context) throws MatrixException {
		return new Access(Store.get().modifiable(objectId) || link() != null);
	}

	public void setOwnership(Context context, boolean changeOwner, boolean changeOrganization, boolean changeProject,
			String owner, String organization, String project) throws MatrixException {
		Store.Obj o = obj();
		if (changeOwner)
			o.owner = owner;
		if (changeOrganization)
			o.organization = organization;
		if (changeProject)
			o.project = project;
	}

	public BusinessInterfaceList getBusinessInterfaces(Context context) throws MatrixException {
		BusinessInterfaceList l = new BusinessInterfaceList();
		for (String i : interfaces())
			l.add(new BusinessInterface(i, null));
		return l;
	}

	public void addBusinessInterface(Context context, BusinessInterface itf) throws MatrixException {
		itf.open(context);
		interfaces().add(itf.getName());
	}

	public void removeBusinessInterface(Context context, BusinessInterface itf) throws MatrixException {
		interfaces().remove(itf.getName());
	}

	/** The connections that arrive at this object. */
	public RelationshipList getToRelationship(Context context) throws MatrixException {
		RelationshipList l = new RelationshipList();
		for (Store.Cnx c : Store.get().to(obj().id, null))
			l.add(new Relationship(c.id));
		return l;
	}

	public ExpansionIterator getExpansionIterator(Context context, ExpandParams p) throws MatrixException {
		return expand(p.relPattern, p.typePattern, p.busSelects, p.relSelects, p.getTo, p.getFrom, p.recurse, p.objWhere,
				p.relWhere, p.limit);
	}

	public ExpansionIterator getExpansionIterator(Context context, String relPattern, String typePattern,
			StringList busSelects, StringList relSelects, boolean getTo, boolean getFrom, short recurse, String objWhere,
			String relWhere, short limit, boolean checkHidden, boolean preventDuplicates, short pageSize)
			throws MatrixException {
		return expand(relPattern, typePattern, busSelects, relSelects, getTo, getFrom, recurse, objWhere, relWhere, limit);
	}

	/** Follows connections level by level (recurse 0 means all levels), filtered by patterns and wheres. */
	private ExpansionIterator expand(String relPattern, String typePattern, List<String> busSelects,
			List<String> relSelects, boolean getTo, boolean getFrom, short recurse, String objWhere, String relWhere,
			short limit) throws MatrixException {
		Store s = Store.get();
		List<RelationshipWithSelect> rows = new ArrayList<>();
		List<String> level = new ArrayList<>(List.of(obj().id));
		List<String> seen = new ArrayList<>(level);
		for (int depth = 1; !level.isEmpty() && (recurse <= 0 || depth <= recurse); depth++) {
			List<String> next = new ArrayList<>();
			for (String id : level) {
				List<Store.Cnx> cs = new ArrayList<>();
				if (getFrom)
					cs.addAll(s.from(id, null));
				if (getTo)
					cs.addAll(s.to(id, null));
				for (Store.Cnx c : cs) {
					String target = id.equals(c.from) ? c.to : c.from;
					Store.Obj t = s.object(target);
					if (!Patterns.matches(relPattern, c.type) || t == null || !Patterns.matches(typePattern, t.type)
							|| !Selects.where(c.id, relWhere) || !Selects.where(target, objWhere))
						continue;
					if (limit > 0 && rows.size() >= limit)
						return new ExpansionIterator(rows);
					rows.add(new RelationshipWithSelect(c.id, relSelects, target, busSelects));
					if (!seen.contains(target)) {
						seen.add(target);
						next.add(target);
					}
				}
			}
			level = next;
		}
		return new ExpansionIterator(rows);
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects) throws MatrixException {
		return getSelectBusinessObjectData(context, ids, selects, false);
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects, boolean preventDuplicates) throws MatrixException {
		BusinessObjectWithSelectList l = new BusinessObjectWithSelectList();
		for (String id : ids)
			l.add(new BusinessObjectWithSelect(id, selects));
		return l;
	}
}
