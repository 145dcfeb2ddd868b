/* Stand-in for the PLM platform: the attributes and interfaces a create form hands over. */
package matrix.db;

public class CreateParameters {
	private final AttributeList attributes = new AttributeList();
	private final BusinessInterfaceList interfaces = new BusinessInterfaceList(0);

	public AttributeList getAttributeList() {
		return attributes;
	}

	public BusinessInterfaceList getInterfaceList() {
		return interfaces;
	}
}
