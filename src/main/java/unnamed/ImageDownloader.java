/*
 * Downloads an image over HTTP on its own thread. load resets the public state and starts run,
 * which reads the whole body into a growing buffer and decodes it. Callers poll loaded; loaded
 * true with image null means the fetch or decode failed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ImageDownloader implements Runnable
{

	public final void load(String imageURL)
	{
		url = imageURL;
		loaded = false;
		loading = true;
		image = null;
		(new Thread(this)).start();
	}

	public final void run()
	{
		HttpConnection http = null;
		DataInputStream in = null;
		try
		{
			http = (HttpConnection)Connector.open(url);
			int code = http.getResponseCode();
			// Only status classes 1xx to 3xx are read. A 404 gives class 4, so run returns without
			// an image.
			if(code / 100 != 1 && code / 100 != 2 && code / 100 != 3)
			{
				return;
			} else
			{
				byte data[] = new byte[5120];
				in = http.openDataInputStream();
				int offset = 0;
				int read = 0;
				do
				{
					// When the buffer fills it grows by 512 bytes: after 5120 bytes, offset
					// reaches 5120 and the array becomes 5632 long.
					if((offset += read) >= data.length)
					{
						byte tmp[] = new byte[offset + 512];
						System.arraycopy(data, 0, tmp, 0, offset);
						data = tmp;
					}
				} while((read = in.read(data, offset, data.length - offset)) != -1);
				image = javax.microedition.lcdui.Image.createImage(data, 0, offset);
				return;
			}
		}
		catch(SecurityException _e)
		{
			_e.printStackTrace();
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			try
			{
				http.close();
				in.close();
			}
			catch(NullPointerException nullpointerexception) { }
			catch(IOException ioexception) { }
			// These are set in finally, so every outcome, early returns included, ends with loaded
			// true and loading false.
			loaded = true;
			loading = false;
		}
	}

	public javax.microedition.lcdui.Image image;
	public String url;
	public boolean loaded;
	public boolean loading;

	public ImageDownloader()
	{
		url = "";
	}
}
