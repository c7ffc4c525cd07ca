/*
 * Profile entry with password and settings fields that tells each registered StatusListener
 * whenever its status is set.
 */
package unnamed;

import java.util.Vector;

public final class ListenableItem extends ProfileInfo {
   public String password;
   public String settings;
   private Vector listeners = new Vector();

   public ListenableItem(String name, String text) {
      super(name, text);
   }

   public final void setStatus(int status) {
      // The status is stored first so listeners see the new value; they run in registration order.
      super.setStatus(status);

      for(int i = 0; i < this.listeners.size(); ++i) {
         ((StatusListener)this.listeners.elementAt(i)).onStatusChanged(this);
      }

   }

   // Re-adding moves an existing listener to the end instead of registering it twice
   public final void addListener(StatusListener o) {
      this.listeners.removeElement(o);
      this.listeners.addElement(o);
   }
}
