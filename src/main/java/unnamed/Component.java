/*
 * Base UI component holding position, size, font, flags and a parent link. Lookups and
 * notifications walk up the parent chain: getFont falls back to the parent's font or the default
 * font, while focus, task passing and repaint requests go to the parent. invalidateLayout marks
 * every ancestor. Subclasses override painting, sizing and focus.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Component
{
    /**
     * True when any bit of the mask is set; with flags 6, mask 2 gives true and mask 1 gives
     * false.
     */
    public final boolean hasFlag(int p1)  { if((flags & p1) > 0) return true; else return false;  }
    
    public final Font getFont() { 
		if(font == null) {
			if(parent == null)
				return Font.getDefaultFont();
			else
				return parent.getFont();
		} else {
			return font;
		}
	}
	
    public void setParent(CompositeComponent netComponent) { 
		parent = netComponent;
	}
	
    public boolean isFocusable() {
		return false;
	}
	
    public final void setSize(int i, int j) {
        width = i;
        height = j;
    }
	
    public void paint(Graphics g) {}
    
    public void paint(Graphics g, int paramInt) {}
    
    public int getHeight2()  {  return height;    }
    
	public int getWidth() {
		return width;
	}
	
	private int width;
	private int height;
	
	public int x, y;
	public int flags;
	public ImageCache style;
	public Font font;
	public CompositeComponent parent;
	public int backgroundColor = -1;
	public EventHandler eventHandler;
	public boolean layoutInvalid = true;

    /**
     * Returns the given dimension unchanged, or a new one when null; getPreferredSize does the
     * same unless overridden.
     */
    public Dimension getMinimumSize(Dimension dimension) {
        if(dimension == null)
            return new Dimension();
        else
            return dimension;
    }

    public Dimension getPreferredSize(Dimension dimension) {
		return getMinimumSize(dimension);
	}
	
    public Component()
    {
        style = ImageCache.getInstance();
    }

    public void setBounds(int i, int j, int k, int l) {
        x = i;
        y = j;
        width = k;
        height = l;
    }

    public void refresh() {}

    public void handleEvent(KeyEvent event) {
		if(eventHandler != null)
			eventHandler.handleEvent(event);
	}

    public void onMessage(FocusEvent msg) { }

    public void focusAfter(Component bodyElement) {
		if(parent != null)
			parent.focusAfter(bodyElement);
	}

    public void passEvent(Task task) {
        if(parent != null)
            parent.passEvent(task);
    }
	
    public void requestRepaint() {
		if(parent != null)
			parent.notifyParent(this);
	}

    /**
     * Marks this component and each ancestor up to the root, so every container above lays out
     * again.
     */
    public final void invalidateLayout() {
        layoutInvalid = true;
        if(parent != null)
            parent.invalidateLayout();
    }

    public void markLayoutValid() {
		layoutInvalid = false;
	}

    public boolean isLayoutInvalid() {
		return layoutInvalid;
	}
}
