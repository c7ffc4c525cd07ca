/*
 * Draws an optional icon followed by single-line text as one block. The block is aligned left,
 * centred or right within the component. Text that does not fit is shortened with the inherited
 * truncate.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabel extends TruncatedTextBase
{
  public String text;
  private Image icon;
  /**
   * 2 centres the block, 3 right-aligns it, and any other value (the default is 1) leaves it
   * left-aligned.
   */
  private int alignment;
  public int gap = 2;

  public ImageLabel()
  {
    this(null, null, 1);
  }

  public ImageLabel(String text, Image icon, int alignment)
  {
    this.text = text;
    this.icon = icon;
    this.alignment = alignment;
  }

  /**
   * Width is a 1-pixel margin on each side plus the text, gap and icon widths; height is the
   * taller of font and icon, plus 2. For example, 40px of text, a 16x16 icon and a 12px font give
   * 2+40+2+16 = 60 by 18. The gap is added whenever text is non-null, even if it is empty.
   */
  public final Dimension getMinimumSize(Dimension dim)
  {
    Font f = this.getFont();

    if (dim == null)
    {
      dim = new Dimension();
    }

    dim.width = 2;
    dim.height = f.getHeight();

    if (text != null  &&  !text.equals(""))
    {
      dim.width += f.stringWidth(text);
    }

    if (icon != null)
    {
      if (text != null)
      {
        dim.width += gap;
      }

      dim.width += icon.getWidth();
      dim.height = Math.max(dim.height, icon.getHeight());
    }

    dim.height += 2;

    return dim;
  }

  public final void paint(Graphics g)
  {
    int x, width, availWidth;
    Font f = this.getFont();

    g.setFont(f);

    if (backgroundColor >= 0)
    {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, this.getWidth(), this.getHeight2());
    }

    // then the text
    g.setColor(0xffffff);
    x = 1;
    int bottom = this.getHeight2();
    width = this.getWidth() - 2;
    // availWidth is the content width without margins, capped at the usable width, and is used
    // only to compute the alignment offset.
    availWidth = Math.min(width, getMinimumSize(null).width - 2);

    if (icon != null)
    {
      // From here on, width is the space left for the text once the icon and gap are taken out.
      width -= icon.getWidth() + gap;
    }

    switch (alignment)
    {
      case 2:

        // For example, a 100px component with 58px of content starts drawing at x = 21.
        x = (this.getWidth() - availWidth) / 2;
        break;
      case 3:
        x = this.getWidth() - 1 - availWidth;
        break;
      default:
        break;
    }

    if (icon != null)
    {
      // The icon and the text are each centred vertically against getHeight2.
      g.drawImage(icon, x, (bottom - icon.getHeight()) / 2, 0);
      x += icon.getWidth() + gap;
    }

    if (text != null)
    {
      String paintStr;

      if (f.stringWidth(text) > width)
      {
        paintStr = truncate(f, text, width);
      }
      else
      {
        paintStr = text;
      }


      g.drawString(paintStr, x, (bottom - f.getHeight()) / 2, 0);
    }
  }
}
