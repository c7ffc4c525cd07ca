/*
 * Static UI helpers for alerts, font and image work, plus a shared TaskQueue for background tasks;
 * midlet must be set before any alert is shown, since the Display comes from it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class UiUtil {
   /**
    * One queue shared by every dispatch call.
    */
   private static TaskQueue dispatcher = new TaskQueue();
   public static MIDlet midlet;
   public static ResourceBundle appContext;

   private UiUtil() {
   }

   public static void showAlert(String title, String message, AlertType alertType, Displayable next) {
      // Passing timeout 0 keeps the Alert's default timeout.
      showAlertWithGauge(title, message, alertType, next, 0, null);
   }

   public static void showAlertWithGauge(String title, String message, AlertType alertType, Displayable next, int timeout, Gauge indicator) {
      Display display = Display.getDisplay(midlet);
      Alert alert = new Alert(title, message, null, alertType);
      // Only positive timeouts and FOREVER (-2) override the default
      if (timeout > 0 || timeout == Alert.FOREVER) {
         alert.setTimeout(timeout);
      }

      if (indicator != null) {
         alert.setIndicator(indicator);
      }

      // Without a next screen, the display returns to the current one after the alert.
      if (next == null) {
         display.setCurrent(alert);
      } else {
         display.setCurrent(alert, next);
      }
   }

   public static Font boldFont(Font font) {
      // Keeps face and size and adds bold to the existing style.
      return Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
   }

   public static void dispatch(BackgroundTask task) {
      dispatcher.enqueue(task);
   }

   // Nearest-neighbour scaling
   public static Image scaleImage(Image originalImage, int newWidth, int newHeight) {
      int originalWidth = originalImage.getWidth();
      int originalHeight = originalImage.getHeight();
      int[] originalRgb = new int[originalWidth * originalHeight];
      originalImage.getRGB(originalRgb, 0, originalWidth, 0, 0, originalWidth, originalHeight);
      int[] resizedRgb = new int[newWidth * newHeight];

      for(int y = 0; y < newHeight; ++y) {
         int resizedIndex = y * newWidth;
         // The source row is found by integer division before multiplying by the row length, so
         // halving the height maps output row 5 to source row 10.
         int originalIndex = y * originalHeight / newHeight * originalWidth;

         for(int x = 0; x < newWidth; ++x) {
            // Each output column takes the nearest lower source column: scaling 100 wide to 50
            // maps x 10 to 20.
            int x0 = x * originalWidth / newWidth;
            resizedRgb[resizedIndex + x] = originalRgb[originalIndex + x0];
         }
      }

      // The scaled pixels keep their alpha.
      return Image.createRGBImage(resizedRgb, newWidth, newHeight, true);
   }
}
