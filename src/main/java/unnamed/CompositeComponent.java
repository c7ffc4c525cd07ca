package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Used to manage the layout of a composite component, which can include many components.
 */
public abstract class CompositeComponent extends Component 
{
   
	public Vector children = new Vector();
    
    /** The current layout engine for the composite screen, managing the location of the widgets */
    public LayoutProvider layout;
    
    public Component parent2;
    
    public CompositeComponent() {}
    
    public CompositeComponent( LayoutProvider layout )
    {
        this.layout = layout;
    }
    
    /** 
     * Appends the specified element to the end of this children Vector.
     * 
     * @param oChild the component that is to be immediately added to the composite screen
     */
    public void add( Component oChild )
    {
        this.children.addElement(oChild);
        oChild.setParent(this);        
        invalidateLayout(); 
    }
    
    /** 
     * Sets the layout for the children.  
     */
    public void layoutChildren( )
    {
    	//without a layout engine the children are stacked with equal heights
        if (layout == null && getChildCount() > 0) 
        {
            final int intHeight = getHeight2() / getChildCount();
         
            for( int i = 0; i < this.children.size(); ++i )
            {
                ((Component) this.children.elementAt(i)).setBounds(0, i * intHeight, getWidth(), intHeight);
            }
        }

        //the layout is up to date
        layoutInvalid = false;
    }    
    
    /**
     * Tells whether the layout must be recalculated
     *  
     * @return a boolean stating if the layout is out of date
     */
    public final boolean isLayoutInvalid( )
    {
    	return this.layoutInvalid;
    }

    /** Marks the layout of this component and its children as up to date */
    public final void markLayoutValid( )
    {
    	this.layoutInvalid = false;
        for( int i = 0; i < this.children.size(); ++i )
        {
            ((Component) this.children.elementAt(i)).markLayoutValid();
        }        
    }
    
    /** Method to draw the composite component to the screen */
    public void paint( Graphics g )
    {
        for( int i = 0; i < this.children.size(); ++i )
        {
            final Component oChild = (Component) this.children.elementAt(i);
            //only children with a size are drawn
            if(oChild.getHeight2() > 0 && oChild.getWidth() > 0)
            {
                final int color = g.getColor();
                g.translate(oChild.x, oChild.y);
                oChild.paint(g);
                g.setColor(color);
                g.translate(-oChild.x, -oChild.y);
            }
        }
    }
    
    /**
     * Sets the bounds for the UI component as it is being drawn on the graphics screen.
     */
    public final void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        this.layoutInvalid = true;
    }

    /**
     * Method to recalculate the UI component's layout, such as if it is resized.
     */
    public void refresh()
    {
        if( layoutInvalid )
        {
            //the layout needs to be invalidated to recalculate layout
            layoutChildren();
        }

        for( int i = 0; i < this.children.size(); ++i )
        {
            ((Component) this.children.elementAt(i)).refresh();
        }        
    }
    
    /** 
     * Moves the focus to the next focusable child after the given one, or to the first
     * focusable child when none is given. When no child is left, the parent is asked.
     * 
     * @param 	oChildToFind 		the child after which to search, or null
     */
    public final void focusAfter( Component oChildToFind )
    {
        Component oAttachTo = null;

        for( int i = 0; i < this.children.size() && oAttachTo == null; ++i )
        {
            final Component oThisChild = (Component) this.children.elementAt(i);
            if(oChildToFind == null)
            {
                if( oThisChild.isFocusable() )
                {
                    oAttachTo = oThisChild;
                }
            }
            else
            {
                if( oThisChild == oChildToFind )
                {
                    // find the next focusable component
                    for( int j = i + 1; j < this.children.size(); ++j )
                    {
                        final Component oNextChild = (Component) this.children.elementAt(j);
                        if( oNextChild.isFocusable() )
                        {
                            oAttachTo = oNextChild;
                            break;
                        }
                    }
                }
            }
        }

        //nothing has been designated to receive the focus, give it to the parent
        if(oAttachTo == null)
        {
            if(this.parent != null)
            {
                this.parent.focusAfter( this );
            }
        }
        else
        {
        	//let a composite widget pick its own focusable child
            if(oAttachTo instanceof CompositeComponent)
            {
            	oAttachTo.focusAfter(null);
            }
            else
            {
                passEvent(new FocusEvent(513, oAttachTo));
            }
        }
    }
    
    /**
     * Check to see if any of the components within the container is focusable.
     * 
     * @return boolean stating if any of the components are focusable
     */
    public boolean isFocusable()
    {
        for( int i = 0; i < this.children.size(); ++i )
        {
            if( ((Component) children.elementAt(i)).isFocusable() )
            {
                return true;
            }
        }
        return false;
    }

    public void notifyParent(Component oTarget)
    {
        if(parent != null)
        {
            parent.notifyParent(oTarget);
        }
    }

    /**
     * Check to see if any of the child components can receive the key event.
     * If the key can be handled, then do so.
     * 
     * @param 	input 			the key event
     */
    public void handleEvent(KeyEvent input)
    {
    	//loop through each reference to the component
        for( int i = 0; i < children.size() && !input.done; ++i )
        {
            final Component oChild = (Component) children.elementAt(i);
            
            //let a composite child handle the event itself
            if(oChild instanceof CompositeComponent)
            {
            	((CompositeComponent) oChild).handleEvent(input);
            }
            else
            {
            	//this child is able to receive the event
            	if (oChild.hasFlag(256) == true) 
            	{
            		//set this child to receive the focus
	                passEvent(new FocusEvent(513, oChild));
	                input.markDone();
            	}
            }
        }
    }

    /**
     * Returns the size given by the layout, or the default when there is no layout
     * 
     */
    public final Dimension getMinimumSize( Dimension oMinimumSize )
    {
        if( this.layout == null )
        {
            return super.getMinimumSize(oMinimumSize);
        }
        else
        {        	
            return this.layout.getLayout();        
        }
    }

    /** Called when the screen is shown; nothing to do by default. */
    public void update()
    {
    }

    /**
     * Find out the number of components that exist in the current composite component
     * 
     * @return Integer that specifies the number of components within the composite component
     */
    public final int getChildCount()
    {
        return this.children.size();
    }

}
