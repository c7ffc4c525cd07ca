/*
 * Records one markup element found in text: its name, start position and style, plus the screen
 * rectangles it covers and any string attributes. Both collections are created on first add, so
 * clipRects and properties stay null until used and readers must allow for that.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MarkupTag
{
    public String name;
    public Vector clipRects;  // Rectangular regions of the element
    public int position;
    public int style;
    public Hashtable properties;
    
    public MarkupTag( String name, int position, int style )
    {
        this.name = name;
        this.position = position;
        this.style = style;
    }
    
    public final void addRect( int x, int y, int width, int height )
    {
        if( this.clipRects == null )
        {
            this.clipRects = new Vector();
        }
        this.clipRects.addElement(new Position(x, y, width, height));
    }

    public final void clearRects()
    {
        // Empties the Vector without dropping it, so later addRect calls reuse it.
        if( this.clipRects != null )
        {
            this.clipRects.removeAllElements();
        }
    }
    
    public final void setProperty( String name, String value )
    {
        if( this.properties == null )
        {
            this.properties = new Hashtable();
        }
        this.properties.put(name, value);
    }
    
    public final String getProperty(String name)
    {
        // Returns null both when no property was ever set and when the key is absent.
        return (String) (this.properties == null ? null : this.properties.get(name));
    }
    
}
