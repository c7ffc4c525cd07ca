/*
 * Shows a live camera viewfinder, captures a JPEG snapshot into a preview form, and can upload
 * that image by HTTP POST, then send the server's reply as a "picShare=" message. The constructor
 * opens the camera, builds the viewfinder canvas and the preview form, and starts the player.
 * commandAction handles retake and cancel directly, but stores snapshot and share in
 * pendingCommand and passes this screen to UiUtil.dispatch, where run reads pendingCommand.
 * imageData carries the capture from snapshot to share. currentDisplay decides which screen
 * createDisplayable returns, so every midlet.display(this) switches between the viewfinder and the
 * preview.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCaptureScreen extends BaseScreen
	implements BackgroundTask
{

	/**
	 * Returns whichever of the viewfinder or the preview form is current, so midlet.display(this)
	 * re-shows the screen in its present state.
	 */
	public final Displayable createDisplayable()
	{
		return currentDisplay;
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Snapshot and share do the slow camera or network work, so they are recorded for run
		// instead of running inside the command callback.
		if(c == snapshotCommand || c == shareCommand)
		{
			pendingCommand = c;
			UiUtil.dispatch(this);
		} else
		if(c == retakeCommand)
		{
			// Retake discards the last capture, returns to the viewfinder and restarts the player
			// that the snapshot path stopped.
			imageData = null;
			currentDisplay = viewfinder;
			midlet.display(this);
			try
			{
				videoControl.setVisible(true);
				player.start();
			}
			catch(MediaException ex)
			{
				UiUtil.showAlert(previewForm.getTitle(), getFormattedString(4038, ex.getMessage()), AlertType.ERROR, currentDisplay);
			}
		} else
		if(c == cancelCommand)
		{
			// The camera is freed before leaving, so the player is not left running behind
			// previousScreen.
			releasePlayer();
			midlet.display(previousScreen);
		}
	}

	public final void run()
		 throws Exception
	{
		// The snapshot path grabs JPEG bytes, then hides the video overlay and stops the player
		// before decoding them for the preview.
		if(pendingCommand == snapshotCommand)
		{
			try
			{
				imageData = videoControl.getSnapshot("encoding=jpeg");
				videoControl.setVisible(false);
				player.stop();
				// A null or empty snapshot becomes a MediaException, so it reaches the same error
				// dialog as any other capture or decode failure.
				if(imageData == null || imageData.length <= 0)
					throw new MediaException("InvalidImage");
				javax.microedition.lcdui.Image snapshot = javax.microedition.lcdui.Image.createImage(imageData, 0, imageData.length);
				previewImage.setImage(javax.microedition.lcdui.Image.createImage(imageData, 0, imageData.length));
				infoItem.setLabel(getString(5027));
				// The info line shows the decoded size; for example, a 640×480 capture reads "640
				// X 480".
				infoItem.setText((new StringBuffer()).append(snapshot.getWidth()).append(" X ").append(snapshot.getHeight()).toString());
				currentDisplay = previewForm;
				midlet.display(this);
				return;
			}
			catch(Exception ex)
			{
				// Any failure shows a dialog and returns without switching to the preview form.
				midlet.getCanvas().showDialog(getFormattedString(4038, ex.getMessage()), 1, 0, 4, 0);
				return;
			}
		}
		// Share does nothing unless the picShareURL parameter was supplied.
		if(pendingCommand == shareCommand && shareUrl != null)
		{
			UiUtil.showAlertWithGauge(previewForm.getTitle(), getString(3043), AlertType.INFO, currentDisplay, 60000, null);
			HttpConnection http = null;
			try
			{
				// The body is form-encoded. key is the contact's formatted address, or
				// protocol_userKey_profileLogin from setShareTarget, so protocol "p", key "k1" and
				// login "bob" give key=p_k1_bob. If neither target was set, this throws and the
				// failure dialog appears.
				StringBuffer sb = new StringBuffer("key=");
				if(shareContact != null)
					sb.append(shareContact.format());
				else
					sb.append((new StringBuffer()).append(shareTarget.protocol).append("_").append(userKey).append("_").append(shareTarget.profileLogin).toString());
				sb.append("&imgdata=");
				// The JPEG is Base64-encoded and then URL-encoded, because Base64 output contains
				// '+', '/' and '=', which have meaning in a form body.
				sb.append(StringUtils.urlEncode(Base64Encoder.encode(imageData)));
				byte postdata[] = sb.toString().getBytes();
				// Mode 3 is Connector.READ_WRITE, so the request can be written and the response
				// read on one connection; true requests timeout exceptions.
				http = (HttpConnection)Connector.open(shareUrl, 3, true);
				http.setRequestMethod("POST");
				http.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				http.setRequestProperty("Content-Length", String.valueOf(postdata.length));
				http.setRequestProperty("Connection", "close");
				DataOutputStream dos = http.openDataOutputStream();
				dos.write(postdata);
				dos.close();
				// Any status other than 200 is thrown, so the catch block shows the share-failure
				// dialog.
				int statusCode = http.getResponseCode();
				if(statusCode != 200)
					throw new Exception((new StringBuffer()).append("ServerResponse: ").append(statusCode).toString());
				DataInputStream dis = http.openDataInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole response body is read byte by byte until end of stream, and its text
				// is forwarded unchanged after "picShare=".
				for(int i = dis.read(); i != -1; i = dis.read())
					baos.write(i);

				dis.close();
				// A contact target gets a channel message addressed to it; otherwise an IM of type
				// 2 goes to the profile login on that profile's protocol.
				if(shareContact != null)
					midlet.getSession().sendChannelMessage(null, (new StringBuffer()).append("picShare=").append(baos.toString()).toString(), new Address[] {
						shareContact
					});
				else
					midlet.getSession().sendIm(((ProfileInfo)shareTarget).protocol, new String[] {
						((ProfileInfo)shareTarget).profileLogin
					}, 2, (new StringBuffer()).append("picShare=").append(baos.toString()).toString());
				if(shareListener != null)
					shareListener.onImageLoaded(baos.toString(), javax.microedition.lcdui.Image.createImage(imageData, 0, imageData.length));
				// After a successful share the camera is released and the display goes to
				// previousScreen, or stays on the preview form if there is none.
				releasePlayer();
				if(previousScreen != null)
					midlet.display(previousScreen);
				else
					midlet.display(currentDisplay);
			}
			catch(Exception ex)
			{
				midlet.getCanvas().showDialog(getString(4039), 1, 0, 4, 0);
			}
			finally
			{
				// The connection is closed after both success and failure.
				if(http != null)
					http.close();
			}
		}
	}

	/**
	 * Stops and closes the player, then nulls it so repeated calls do nothing. Errors are ignored
	 * so that cancel and share can always go on.
	 */
	private void releasePlayer()
	{
		try
		{
			if(player != null)
			{
				player.stop();
				player.close();
				player = null;
			}
		}
		catch(Exception exception) { }
	}

	/**
	 * These values build the upload key and the IM recipient, and are used only when shareContact
	 * is null.
	 */
	public final void setShareTarget(String s, ProfileInfo pi)
	{
		userKey = s;
		shareTarget = pi;
	}

	/**
	 * Throws if the camera cannot be opened or has no VideoControl. In the second case the player
	 * is closed before throwing.
	 */
	public CameraCaptureScreen(MEClientMIDlet m, ChatScreen _shareListener)
		throws Exception
	{
		super(m);
		shareListener = _shareListener;
		shareCommand = new Command(getString(2025), 4, 0);
		snapshotCommand = new Command(getString(2044), 4, 1);
		cancelCommand = new Command(getString(2033), 3, 2);
		retakeCommand = new Command(getString(2045), 2, 2);
		shareUrl = midlet.getParam("picShareURL", null);
		player = Manager.createPlayer("capture://video");
		// The player must be realized before getControl can return its VideoControl.
		player.realize();
		videoControl = (VideoControl)player.getControl("VideoControl");
		if(videoControl == null)
		{
			player.close();
			throw new Exception("NoVideoControl");
		} else
		{
			// The canvas paints a white background and a one-pixel frame just outside the video
			// area that the VideoControl draws over it.
			viewfinder = new Canvas() {

				public final void paint(Graphics g)
				{
					g.setColor(0xffffff);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0x333333);
					g.drawRect(videoControl.getDisplayX() - 1, videoControl.getDisplayY() - 1, videoControl.getDisplayWidth() + 1, videoControl.getDisplayHeight() + 1);
				}

				public final void showNotify()
				{
					if(autoSize && getWidth() > 0)
					{
						// Widest 4:3 preview, in steps of 32 pixels, that fits the canvas width
						int wi;
						// The loop stops at the first wi whose 32-pixel multiple exceeds the
						// width. For a 240-wide canvas it stops at wi=8, giving 224×168. Widths
						// under 32 fall back to 128×96, and the cap of 100 limits the width to
						// 3200.
						for(wi = 1; wi <= 100 && wi * 32 <= getWidth(); wi++) { }

						int wth = (wi - 1) * 32;
						int hgh = (wth * 3) / 4;
						try
						{
							if(wth == 0)
								videoControl.setDisplaySize(128, 96);
							else
								videoControl.setDisplaySize(wth, hgh);
							// Centers the video on the canvas. Sizing errors are swallowed, so the
							// viewfinder still appears with the device's default placement.
							videoControl.setDisplayLocation((getWidth() - videoControl.getDisplayWidth()) / 2, (getHeight() - videoControl.getDisplayHeight()) / 2);
						}
						catch(Exception exception) { }
					}
				}

				public boolean autoSize;

				
				{
					autoSize = true;
				}
			};
			viewfinder.setTitle(getString(1013));
			// Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the video directly on the
			// viewfinder canvas.
			videoControl.initDisplayMode(1, viewfinder);
			videoControl.setVisible(true);
			currentDisplay = viewfinder;
			previewForm = new Form(getString(1013));
			previewForm.setCommandListener(this);
			previewForm.addCommand(retakeCommand);
			previewForm.addCommand(shareCommand);
			previewForm.addCommand(cancelCommand);
			infoItem = new StringItem("", "");
			previewForm.append(infoItem);
			// Layout 3 is ImageItem.LAYOUT_CENTER.
			previewImage = new ImageItem(getString(5024), null, 3, null, 0);
			previewForm.append(previewImage);
			viewfinder.addCommand(snapshotCommand);
			viewfinder.addCommand(cancelCommand);
			viewfinder.setCommandListener(this);
			// The player is started only after both screens and their listeners exist, so commands
			// work from the first frame.
			player.start();
			return;
		}
	}

	private Player player;
	private VideoControl videoControl;
	private Command cancelCommand;
	private Command shareCommand;
	private Command snapshotCommand;
	private Command retakeCommand;
	private Canvas viewfinder;
	/**
	 * This is the screen currently shown for this object: the viewfinder while capturing, the
	 * preview form after a snapshot.
	 */
	public Displayable currentDisplay;
	private Form previewForm;
	private ImageItem previewImage;
	private StringItem infoItem;
	private byte imageData[];
	private String userKey;
	private ProfileInfo shareTarget;
	/**
	 * When set, this takes precedence over setShareTarget, both for the upload key and for how the
	 * result message is sent.
	 */
	public Address shareContact;
	private String shareUrl;
	/**
	 * Set on the UI thread and read later by run, it tells run which background action to perform.
	 */
	private Command pendingCommand;
	private ChatScreen shareListener;



}
