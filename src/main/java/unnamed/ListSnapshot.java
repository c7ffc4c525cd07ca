package unnamed;

import java.util.Vector;

public final class ListSnapshot {
	public PortalListItem[] items;
	public int startIndex;
	public int endIndex;
	public Vector names;
	public boolean expanded;
	public boolean selected;
	public boolean dirty;
	public boolean failed;
	
	public ListSnapshot(String name) {
		this.dirty = false;
		this.names = new Vector();
		this.expanded = false;
		this.selected = false;
		this.names.addElement(name);
	}
}
