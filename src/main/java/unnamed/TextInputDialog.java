/*
 * Modal text entry on a TextBox: show builds the box with OK and Cancel commands, puts it on
 * screen through the owner and blocks in wait until commandAction stores the result and calls
 * notifyAll, then redisplays the owner's screen. It returns the typed text on OK and null on
 * Cancel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputDialog implements CommandListener {
   private TextBox box;
   private BaseScreen owner;
   private Command okCommand;
   private Command cancelCommand;
   private String result;

   private TextInputDialog(BaseScreen owner, String title, String text, int maxSize, int constraints) {
      this.box = new TextBox(title, text, maxSize, constraints);
      this.owner = owner;
      this.okCommand = new Command(this.owner.bundle.getString(2021), 4, 0);
      this.cancelCommand = new Command(this.owner.bundle.getString(2034), 3, 0);
      this.box.addCommand(this.okCommand);
      this.box.addCommand(this.cancelCommand);
      this.box.setCommandListener(this);
   }

   // Blocks the calling thread until the user confirms or cancels
   public static String show(BaseScreen owner, String title, String text, int maxSize, int constraints) {
      TextInputDialog dialog = new TextInputDialog(owner, title, text, maxSize, constraints);
      dialog.waitForResult();
      return dialog.result;
   }

   private synchronized void waitForResult() {
      this.owner.show(this.box);

      try {
         // Returns only once another thread delivers a command; an interrupt leaves result null,
         // which reads as a cancel.
         this.wait();
      } catch (InterruptedException e) {
      }

      // A fresh displayable from the owner replaces the text box.
      this.owner.show(this.owner.createDisplayable());
   }

   public final synchronized void commandAction(Command c, Displayable d) {
      if (c == this.okCommand) {
         this.result = this.box.getString();
      } else if (c == this.cancelCommand) {
         this.result = null;
      }

      this.notifyAll();
   }
}
