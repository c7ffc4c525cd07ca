package unnamed;

import javax.microedition.lcdui.Font;

public class TruncatedTextBase extends Component {

  /**
   * Drops characters from the end until the rest plus "..." fits. For example, with width 30,
   * "abcdef" at 8px per character and a 9px ellipsis, the loop removes f, e, d and c, leaving 16+9
   * = 25, so it returns "ab...". If not even the first character fits with the ellipsis, it
   * returns "".
   */
  public static String truncate(Font f, String s, int width) {
    int ellipsesWidth;
    int textWidth;

    if (width >= (textWidth = f.stringWidth(s)))
      return s;

      ellipsesWidth = f.stringWidth("...");

    String truncr = null;

    for (int i = s.length() - 1;  i >= 0;  i--) {
      if (textWidth + ellipsesWidth <= width) {
        truncr = s.substring(0, i + 1);
        break;
      }

      textWidth -= f.charWidth(s.charAt(i));
    }

    if (truncr == null) {
      return "";
    }
    else {
      return truncr + "...";
    }
  }

}
