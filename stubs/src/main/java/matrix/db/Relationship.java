/* Stand-in for the PLM platform: a connection, known by its physical id, read and written in the in-memory store. */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class Relationship {
	private final String id;

	public Relationship(String id) {
		this.id = id;
	}

	Store.Cnx cnx() throws MatrixException {
		Store.Cnx c = Store.get().connection(id);
		if (c == null)
			throw new MatrixException("Connection " + id + " does not exist");
		return c;
	}

	/** The connection's id (the name relationship selects are asked by). */
	public String getName() {
		return id;
	}

	public void open(Context context) throws MatrixException {
		cnx();
	}

	public void close(Context context) throws MatrixException {
	}

	public void remove(Context context) throws MatrixException {
		cnx();
		Store.get().disconnect(id);
	}

	/** The object the connection leaves from (a connection read before open gives null). */
	public BusinessObject getFrom() {
		Store.Cnx c = Store.get().connection(id);
		return c == null ? null : new BusinessObject(c.from);
	}

	public BusinessObject getTo() {
		Store.Cnx c = Store.get().connection(id);
		return c == null ? null : new BusinessObject(c.to);
	}

	public BusinessInterfaceList getBusinessInterfaces(Context context) throws MatrixException {
		BusinessInterfaceList l = new BusinessInterfaceList();
		for (String i : cnx().interfaces)
			l.add(new BusinessInterface(i, null));
		return l;
	}

	public void addBusinessInterface(Context context, BusinessInterface itf) throws MatrixException {
		itf.open(context);
		cnx().interfaces.add(itf.getName());
	}

	public void removeBusinessInterface(Context context, BusinessInterface itf) throws MatrixException {
		cnx().interfaces.remove(itf.getName());
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects)
			throws MatrixException {
		return getSelectRelationshipData(context, ids, selects, false);
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects,
			boolean preventDuplicates) throws MatrixException {
		RelationshipWithSelectList l = new RelationshipWithSelectList();
		for (String id : ids)
			l.add(new RelationshipWithSelect(id, selects, null, null));
		return l;
	}
}
