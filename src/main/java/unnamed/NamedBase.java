/*
 * Base for named objects, with a debug toString of the form [class,name=value], a writeTo that
 * writes nothing unless overridden, and a helper turning mixed objects into strings.
 */
package unnamed;

public abstract class NamedBase {
   public String name;

   public NamedBase(String name) {
      this.name = name;
   }

   public String toString() {
      StringBuffer buffer;
      (buffer = new StringBuffer("[")).append(this.getClass().getName());
      buffer.append(",name=");
      buffer.append(this.name);
      buffer.append("]");
      return buffer.toString();
   }

   public void writeTo(RequestWriter out) {
   }

   /**
    * Returns an array of the same length: null becomes "", an Address its format() text, other
    * objects their toString().
    */
   public static String[] toStrings(Object[] objects) {
      String[] strings = new String[objects.length];

      for(int i = 0; i < objects.length; ++i) {
         if (objects[i] == null) {
            strings[i] = "";
         } else if (objects[i] instanceof Address) {
            strings[i] = ((Address)objects[i]).format();
         } else if (objects[i] instanceof String) {
            strings[i] = (String)objects[i];
         } else {
            strings[i] = objects[i].toString();
         }
      }

      return strings;
   }
}
