/*
 * Draws one IM profile as a single row of a contact list: a selection frame when selected, a
 * protocol and status icon if one is cached, then the profile's display name truncated to the
 * remaining width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContactListItem extends ChatNode {
	public ProfileInfo contact;
	
	public ContactListItem(ProfileInfo contact) {
		this.contact = contact;
	}
	
	public final int paint(Graphics g, int x, int y, int width,	Viewport viewport) {
		this.top = y;
		ImageCache imageCache = ImageCache.getInstance();
		int textX = x + 3;
		// Row height is the font height or 16, whichever is larger, plus 2 and 2 padding; a 12px
		// font gives 20. It is stored in both level and height.
		this.level = Math.max(g.getFont().getHeight(), 16) + 2 + 2;
		this.height = this.level;
		if (this.selected) {
			g.setColor(0);
			g.fillRect(x, y, width - 1, this.level - 1);
			g.setColor(12601887);
			g.drawRect(x, y, width - 1, this.level - 1);
		}
		g.setColor(16777215);
		
		Image icon = imageCache.get(contact.protocol, contact.status);
		if (icon != null) {
			// The 16-pixel icon is centered vertically; with a 20-pixel row it is drawn 2 pixels
			// down.
			g.drawImage(icon, textX, y
					+ ((this.level - 16) / 2), 0);
			textX += icon.getWidth() + 3 + 3;
		}
		g.setColor(16777215);
        // The name gets the row width minus the horizontal space already used by the indent and
        // icon.
        g.drawString(TruncatedTextBase.truncate(g.getFont(), this.getSortName(), width - (textX - x)), textX,
				y + ((this.level - g.getFont().getHeight()) / 2), 0);
		return this.level;
	}

	/**
	 * A row has no siblings, so navigation from it always yields null.
	 */
	public final ChatNode findSibling(ChatNode next, int incr) {
		return null;
	}
	
	/**
	 * Uses the list's default font rather than the drawing font, so it matches paint only when
	 * those fonts agree.
	 */
	public final Dimension measure() {
		Dimension dim = new Dimension();
		dim.height = Math.max(ContactListView.defaultFont.getHeight(), 16) + 2 + 2;
		return dim;
	}
	
	public final String getSortName() {
		return contact.getDisplayName();
	}
}
