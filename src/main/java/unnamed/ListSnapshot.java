/*
 * Holds one list's loaded items and view state; names starts with the given name, and loaded,
 * selected and holdsProducts start false.
 */
package unnamed;

import java.util.Vector;

public final class ListSnapshot {
	public PortalListItem[] items;
	public int itemRequestType;
	public int selectedIndex;
	public Vector names;
	public boolean holdsProducts;
	public boolean selected;
	public boolean loaded;
	public boolean failed;
	
	public ListSnapshot(String name) {
		this.loaded = false;
		this.names = new Vector();
		this.holdsProducts = false;
		this.selected = false;
		this.names.addElement(name);
	}
}
