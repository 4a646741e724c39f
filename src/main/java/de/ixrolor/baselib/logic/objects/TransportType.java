package de.ixrolor.baselib.logic.objects;

/**
 * One transport type of a TransportTypeContainer. The position is 1-based and names the
 * type's digit in a transport mask (position 1 is the leftmost digit); the category is the id of
 * the TransportCategory the type belongs to.
 *
 * Not the same as transfer.modules.connection.common.TransportType, the enum that tells public
 * from individual transport in connection requests.
 */
public class TransportType {

	private String name;
	private int category;
	private int position;
	private Icon icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}
}
