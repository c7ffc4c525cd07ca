package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class BaseScreen2 extends Form2 implements ActionHandler {
    public BaseScreen2(LayoutProvider layouts) {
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
}
