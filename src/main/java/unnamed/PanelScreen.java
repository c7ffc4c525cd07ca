/*
 * Adapts a CompositeComponent to the CanvasScreen and StatusListener roles: it returns itself as
 * the screen, leaves commands, text and status changes unhandled, and only passes update on to the
 * superclass.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class PanelScreen extends CompositeComponent implements CanvasScreen, StatusListener {
    public PanelScreen(LayoutProvider layouts) {
        super(layouts);
    }

  public final Component getScreen()
  {
    return this;
  }

  public void commandAction(Command c, Displayable d)
  {
  }

  public void update()
  {
    super.update();
  }

  public void setText(String text)
  {
  }

  public void onStatusChanged(ListenableItem item)
  {
  }
}
