/*
 * Lays out and draws text carrying bracket markup: [b], [i] and their closing forms change font
 * style, [img id=...] inserts an image and [url href=...]...[/url] marks an underlined link whose
 * screen rectangles are recorded on its tag. The constructor strips the markup once into chars
 * plus a list of tags keyed by text offset. layout breaks the text into words, measures each with
 * measureRange and wraps it, while drawTags applies the tags it passes and drawSegment draws, or
 * only measures when there is no Graphics. Font, style, tag cursor and remaining width are shared
 * fields reset by each layout.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RichTextLayout {
   /**
    * Shared across instances, keyed by face, style and size.
    */
   private static final Hashtable fontCache = new Hashtable();
   public int startY;
   /**
    * Set by layout: maxWidth if any word wrapped, otherwise the widest line's width.
    */
   public int textWidth;
   public int totalHeight;
   public int originalColor;
   private ImageLoader imageSource;
   private MarkupTag currentLink;
   private String source;
   private char[] chars;
   private Vector tags;
   private Font font;
   private int fontStyle;
   private int lineHeight;
   private int remainingWidth;
   private int spaceWidth;
   /**
    * Index of the next tag to apply; it only moves forward within a pass, relying on tags being
    * stored in text order.
    */
   private int tagIndex;
   /**
    * True between a url tag and its /url, so drawn text is underlined and added to the link's
    * rectangles.
    */
   private boolean underlined;

   public RichTextLayout(ImageLoader imageSource, String source) {
      this.tags = new Vector();
      this.source = source;
      this.imageSource = imageSource;
      this.chars = parseTags(this.source, this.tags).toCharArray();
   }

   // Strips [tag] markup and backslash escapes, collecting recognised tags with their text offsets
   public static String parseTags(String source, Vector tags) {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < source.length(); ++i) {
         char ch;
         if ((ch = source.charAt(i)) != 13) {
            // A backslash (92) copies the next character literally, and a trailing backslash
            // vanishes.
            if (ch == 92) {
               if (++i < source.length()) {
                  buffer.append(source.charAt(i));
               }
            } else {
               if (ch == 91) {
                  int j;
                  // Scans for the closing ']' (93), skipping any character escaped by a backslash.
                  for (j = i + 1; j < source.length(); ++j) {
                     if (source.charAt(j) == 92) {
                        ++j;
                     } else if (source.charAt(j) == 93) {
                        break;
                     }
                  }

                  // Only a closed, non-empty bracket can be a tag; "[]" or an unclosed '[' is
                  // copied as text.
                  if (j < source.length() && i < j - 1) {
                     MarkupTag tag;
                     // The tag's position is the current length of the stripped text, so
                     // "a[b]c[/b]" yields "ac" with b at 1 and /b at 2; unrecognised brackets stay
                     // in the text verbatim.
                     if ((tag = parseTag(source.substring(i + 1, j), buffer.length())) != null) {
                        if (tags != null) {
                           tags.addElement(tag);
                        }
                     } else {
                        buffer.append(source.substring(i, j + 1));
                     }
                  } else {
                     buffer.append(source.substring(i, Math.min(j + 1, source.length())));
                  }

                  i = j;
               } else {
                  buffer.append(ch);
               }
            }
         }
      }

      return buffer.toString();
   }

   /**
    * The name runs up to the first space; b and i carry style bits 1 and 2, while /b and /i carry
    * -2 and -3, the complements of those bits, so drawTags can clear them with AND. Any other name
    * gives null.
    */
   private static MarkupTag parseTag(String source, int position) {
      MarkupTag tag = null;
      int i = 0;

      for (i = 0; i < source.length() && source.charAt(i) != 32; ++i) {
      }

      if (0 < i) {
         String name;
         if ((name = source.substring(0, i)).equals("b")) {
            tag = new MarkupTag(name, position, 1);
         } else if (name.equals("i")) {
            tag = new MarkupTag(name, position, 2);
         } else if (name.equals("/b")) {
            tag = new MarkupTag(name, position, -2);
         } else if (name.equals("/i")) {
            tag = new MarkupTag(name, position, -3);
         } else if (name.equals("img") || name.equals("url") || name.equals("/url")) {
            // Skips the space; the rest is split on whitespace into key=value pairs, and pairs
            // with an empty key or value are ignored.
            ++i;
            tag = new MarkupTag(name, position, 0);
            if (i < source.length()) {
               String[] parts = StringUtils.split(source.substring(i), " \t\n\r");

               for (int k = 0; k < parts.length; ++k) {
                  String part;
                  int eq;
                  if ((eq = (part = parts[k]).indexOf(61)) > 0 && eq < part.length() - 1) {
                     tag.setProperty(part.substring(0, eq), part.substring(eq + 1));
                  }
               }
            }

            // An img without id or a url without href is rejected, so its bracket stays as plain
            // text.
            if (tag.name.equals("img") && tag.getProperty("id") == null) {
               tag = null;
            } else if (tag.name.equals("url") && tag.getProperty("href") == null) {
               tag = null;
            }
         }
      }

      return tag;
   }

   /**
    * Width of chars[from..to) plus any loaded images tagged in that range, found by scanning from
    * tagIndex; style tags are not applied, so the text is measured in the current font, and images
    * that fail to load or report width -1 add nothing.
    */
   private int measureRange(int from, int to) {
      int index = 0;
      int width = 0;
      Object image = null;
      int start = from;
      index = this.tagIndex;

      while(index < this.tags.size()) {
         MarkupTag tag;
         if ((tag = (MarkupTag)this.tags.elementAt(index)).position >= start && tag.position <= to) {
            if (start < tag.position) {
               width += this.charsWidth(this.chars, start, tag.position - start);
            }

            if (tag.name.equals("img") && (image = this.imageSource.loadImage(tag.getProperty("id"))) != null && ((Image)image).getWidth() != -1) {
               width += ((Image)image).getWidth();
            }

            start = tag.position;
         } else if (tag.position >= to) {
            break;
         }

         ++index;
      }

      if (start < to) {
         width += this.charsWidth(this.chars, start, to - start);
      }

      return width;
   }

   /**
    * Runs layout without Graphics from the origin, returning the height and leaving textWidth set.
    */
   public final int measure(Font f, int width, int padleft, int padright) {
      if (this.font != f && f != null) {
         this.setFont(f);
      }

      return this.layout(null, new IntPair(0, 0), width, padleft, padright);
   }

   private void setFont(Font font) {
      this.font = font;
      this.updateMetrics();
   }

   /**
    * Also resets lineHeight to the font height, which is why layout calls it after each line
    * break: an image may have raised it on the previous line.
    */
   private void updateMetrics() {
      if (this.font != null) {
         this.fontStyle = this.font.getStyle();
         this.spaceWidth = this.font.stringWidth(" ");
         this.lineHeight = this.font.getHeight();
      }

   }

   /**
    * Returns the total height and sets textWidth; with null graphics nothing is drawn but the same
    * wrapping and width bookkeeping run.
    */
   public final synchronized int layout(Graphics graphics, IntPair startPosition, int maxWidth, int padleft, int padright) {
      IntPair pos = new IntPair(startPosition.x, startPosition.y);
      int lineStart = 0;
      int newline = 0;
      int widestLine = 0;
      int width = 0;
      this.startY = pos.y;
      this.updateMetrics();
      if (graphics != null) {
         this.originalColor = graphics.getColor();
         if (graphics.getFont() != this.font) {
            this.setFont(graphics.getFont());
         }
      }

      this.tagIndex = 0;
      this.underlined = false;
      width = maxWidth - padleft - padright;
      this.remainingWidth = width;
      this.textWidth = 0;
      pos.x = startPosition.x + padleft;
      // Too narrow for one character plus a space: nothing is placed and the result is a single
      // line's height.
      if (width > this.font.charWidth('#') + this.spaceWidth) {
         for (; lineStart < this.chars.length; lineStart = newline) {
            newline = lineStart;

            char ch;
            // Extends the word up to a character that StringUtils.isControlChar accepts, which is
            // included unless it is a newline.
            for (ch = this.chars[newline]; newline < this.chars.length - 1 && !StringUtils.isControlChar(ch); ch = this.chars[newline]) {
               ++newline;
            }

            if (newline < this.chars.length && ch != '\n') {
               ++newline;
            }

            int newW;
            if ((newW = newline > lineStart ? this.measureRange(lineStart, newline) : 0) > this.remainingWidth) {
               this.textWidth = maxWidth;
               if (newW > width) {
                  // Word wider than a whole line: break it character by character
                  for (int k = lineStart + 1; k <= newline; ++k) {
                     if (this.measureRange(lineStart, k) > this.remainingWidth) {
                        if (lineStart < k) {
                           // Draws the characters that fit and restarts the next line at the one
                           // that overflowed.
                           this.drawTags(lineStart, k - 1, graphics, pos);
                           lineStart = k - 1;
                           pos.y += this.lineHeight;
                           this.updateMetrics();
                           pos.x = startPosition.x + padleft;
                           this.remainingWidth = width;
                           this.updateMetrics();
                        } else {
                           if (this.remainingWidth == width) {
                              break;
                           }

                           this.remainingWidth = width;
                        }
                     }
                  }

                  if (lineStart < newline) {
                     this.drawTags(lineStart, newline, graphics, pos);
                  }
               } else {
                  // The word fits a fresh line: move down first, then draw it there;
                  // remainingWidth becomes what the word leaves.
                  pos.y += this.lineHeight;
                  this.updateMetrics();
                  pos.x = startPosition.x + padleft;
                  this.drawTags(lineStart, newline, graphics, pos);
                  this.remainingWidth = width - newW;
               }
            } else if (newW >= 0) {
               this.drawTags(lineStart, newline, graphics, pos);
            }

            // A newline records the finished line's width and starts the next line.
            if (ch == '\n') {
               widestLine = Math.max(widestLine, width - this.remainingWidth);
               this.remainingWidth = width;
               pos.x = startPosition.x + padleft;
               pos.y += this.lineHeight;
               this.updateMetrics();
               ++newline;
            }
         }

         // Applies tags positioned at the very end of the text, such as a closing tag after the
         // last character.
         for (int i = this.tagIndex; i < this.tags.size(); ++i) {
            this.drawTags(lineStart, this.chars.length, graphics, pos);
         }
      }

      if (this.textWidth != maxWidth) {
         this.textWidth = Math.max(widestLine, width - this.remainingWidth);
      }

      // Height from startY to the bottom of the last line: three 12-pixel lines starting at y 0
      // end with pos.y 24, giving 36.
      return this.totalHeight = pos.y + this.lineHeight - this.startY;
   }

   /**
    * Draws chars[from..to) when graphics is present, underlines it and records its rectangle on
    * the link while inside a url tag, then advances the pen and remaining width in both drawing
    * and measuring passes.
    */
   private void drawSegment(Graphics graphics, int from, int to, IntPair position) {
      if (graphics != null) {
         graphics.drawChars(this.chars, from, to - from, position.x, position.y, 0);
      }

      int width = this.charsWidth(this.chars, from, to - from);
      if (this.underlined && graphics != null) {
         graphics.drawLine(position.x, position.y + this.font.getBaselinePosition() + 1, position.x + width, position.y + this.font.getBaselinePosition() + 1);
         this.currentLink.addRect(position.x, position.y, width, this.font.getBaselinePosition() + 1);
      }

      position.x += width;
      this.remainingWidth -= width;
   }

   // Draws the text between from and to, applying every tag positioned inside that range
   private void drawTags(int from, int to, Graphics graphics, IntPair position) {
      int start = from;
      int index = this.tagIndex;
      Object image = null;
      MarkupTag tag;
      // Stops at the first tag outside the range and saves the index, so the next call resumes
      // there.
      while (index < this.tags.size() && (tag = (MarkupTag)this.tags.elementAt(index)).position >= start && tag.position <= to) {
         if (start < tag.position) {
            this.drawSegment(graphics, start, tag.position, position);
         }

         if (tag.name.equals("img")) {
            if ((image = this.imageSource.loadImage(tag.getProperty("id"))) != null && ((Image)image).getWidth() != -1) {
               if (graphics != null) {
                  graphics.drawImage((Image)image, position.x, position.y, Graphics.TOP | Graphics.LEFT);
               }

               if (this.underlined) {
                  this.currentLink.addRect(position.x, position.y, ((Image)image).getWidth(), ((Image)image).getHeight());
               }

               position.x += ((Image)image).getWidth();
               this.remainingWidth -= ((Image)image).getWidth();
               // An image taller than the font makes the current line taller; updateMetrics
               // restores the height at the next line.
               this.lineHeight = Math.max(this.lineHeight, ((Image)image).getHeight());
            }
         } else if (tag.name.equals("url")) {
            this.currentLink = tag;
            this.currentLink.clearRects();
            this.underlined = true;
            if (graphics != null) {
               // Link text is drawn in a fixed colour; /url restores the colour saved at the start
               // of layout.
               graphics.setColor(1118702);
            }
         } else if (tag.name.equals("/url")) {
            this.currentLink = null;
            this.underlined = false;
            if (graphics != null) {
               graphics.setColor(this.originalColor);
            }
         } else {
            // Opening tags OR their bit in and closing tags AND their complement, so style 3 (bold
            // italic) after [/b] becomes 3 & -2 = 2.
            this.fontStyle = tag.style >= 0 ? this.fontStyle | tag.style : this.fontStyle & tag.style;
            this.font = deriveFont(this.font, this.fontStyle);
            if (graphics != null) {
               graphics.setFont(this.font);
            }
         }

         start = tag.position;
         ++index;
      }

      this.tagIndex = index;
      if (start < to) {
         this.drawSegment(graphics, start, to, position);
      }
   }

   public static Font deriveFont(Font base, int newStyle) {
      String name;
      Font f;
      // Each face, style and size combination is created once and then reused from the cache.
      if ((f = (Font)fontCache.get(name = base.getFace() + "#" + newStyle + "#" + base.getSize())) == null) {
         fontCache.put(name, f = Font.getFont(base.getFace(), newStyle, base.getSize()));
      }

      return f;
   }

   public final int charsWidth(char[] chars, int offset, int length) {
      return this.font.charsWidth(chars, offset, length);
   }
}
