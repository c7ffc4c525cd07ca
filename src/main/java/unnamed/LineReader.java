/*
 * Decodes characters from a byte stream and returns them one line at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LineReader extends InputStreamReader
{
  public LineReader(InputStream in)
  {
    super(in);
  }

  /**
   * Returns the characters up to the next '\n', without it, and drops every '\r'. It returns null
   * only at end of stream with nothing read, so a final line with no terminator is still returned.
   */
  public final String readLine() throws IOException
  {
    int c;
    StringBuffer sb = new StringBuffer();

    c = this.read();

    while (c != -1)
    {
      if (c == '\r')
      {
        // carriage returns are skipped
      }
      else
      {
        if (c == '\n')
        {
          break;
        }
        else
        {
          sb.append((char)c);
        }
      }

      c = this.read();
    }

    if (c == -1  &&  sb.length() == 0)
    {
      return null;
    }

    return sb.toString();
  }
}
