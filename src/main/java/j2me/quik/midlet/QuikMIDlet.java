/*
 * A test MIDlet for the custom full-screen canvas and its soft-key menus. startApp shows a form
 * with one button item and an Exit command, and it places a resource bundle in ChatCanvas's static
 * strings for the canvas to use. Choosing Go on the button builds the canvas with a background
 * image, emoticon icons and nested menu panels, then shows it. Menu selections come back through
 * actionPerformed, which only logs them. Exit on the main form ends the MIDlet.
 */
package j2me.quik.midlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ActionEvent;
import unnamed.ActionListener;
import unnamed.ChatCanvas;
import unnamed.ImageCache;
import unnamed.MenuItem;
import unnamed.MenuPanel;
import unnamed.ResourceBundle;

public class QuikMIDlet extends MIDlet implements ActionListener,
		ItemCommandListener, CommandListener {

	private Form mainForm;
	private StringItem fullScreenItem;
	/**
	 * A classpath resource path read with Image.createImage when the canvas is built.
	 */
	private String backgroundPath = "/img/QVGA/bg.png";
	private ChatCanvas fullScreenCanvas;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() throws MIDletStateChangeException {
		mainForm = new Form("Quik Test");
		fullScreenItem = new StringItem("Full Screen with Menu", null, StringItem.BUTTON);
		fullScreenItem.setItemCommandListener(this);
		fullScreenItem.addCommand(new Command("Go", Command.ITEM, 0));
		mainForm.append(fullScreenItem);
		mainForm.addCommand(new Command("Exit", Command.EXIT, 0));
		mainForm.setCommandListener(this);

		try {
			// If the bundle fails to load, the error is logged, ChatCanvas.strings is left as it
			// was, and the form is still shown.
			ResourceBundle resourceBundle = ResourceBundle.load(getClass().getResourceAsStream("/cb7me-en.txt"));
			ChatCanvas.strings = resourceBundle;
		} catch (IOException e) {
			logError("Failed to load resource bundle", e);
		}

		Display.getDisplay(this).setCurrent(mainForm);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
		// Not used

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
		// Not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see unnamed.ActionListener#actionPerformed(unnamed.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Only logs the chosen command id; no menu choice changes any state.
		logInfo("actionPerformed: eventID=" + e.commandId);
	}

	private static void logInfo(String msg) {
		System.out.println("[INFO]  " + msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition
	 * .lcdui.Command, javax.microedition.lcdui.Item)
	 */
	public void commandAction(Command c, Item item) {
		// Reacts only to the ITEM command on the full-screen button. Any failure while building
		// the canvas, such as a missing image, is logged here and not passed on.
		if (c.getCommandType() == Command.ITEM && item == fullScreenItem) {
			try {
				showMenuCanvas();
			} catch (Exception e) {
				logError("Full screen test failed", e);
			}
		}

	}

	private static void logError(String msg, Exception e) {
		System.out.println("[ERROR] " + msg);
		e.printStackTrace();
	}

	private void showMenuCanvas() throws Exception {
		// The canvas is built and shown only on the first call. Later calls find it already set
		// and do nothing.
		if (fullScreenCanvas == null) {
			fullScreenCanvas = new ChatCanvas(false);
			fullScreenCanvas.setFullScreenMode(true);
			// Load background
			fullScreenCanvas.banner = Image.createImage(backgroundPath);
			// Slices one image into 16x16 icons keyed by the four comma-separated codes ":)",
			// ":(", ";)" and ":P". Rooms 80 to 83 below look up their icons by those keys.
			ImageCache.getInstance().loadIcons("/img/QVGA/emoticon.png", ":)," + ":(,;),:P", null, 16, 16);

			// Every panel gets this MIDlet as its listener, so selections from all menus reach
			// actionPerformed.
			MenuPanel mainMenuPanel = new MenuPanel("Menu", 0, this);
			MenuItem homeMenuItem = new MenuItem(0, "Home", null);
			MenuPanel homeMenuPanel = new MenuPanel(null, 0, this);
			homeMenuPanel.addItem(new MenuItem(98, "Home 1", null));
			homeMenuPanel.addItem(new MenuItem(99, "Home 2", null));
			// Item 0 opens a submenu holding items 98 and 99 instead of acting on its own.
			homeMenuItem.setMenu(homeMenuPanel);
			mainMenuPanel.addItem(homeMenuItem);

			mainMenuPanel.addItem(new MenuItem(1, "IM Settings", null));

			MenuItem roomListMenuItem = new MenuItem(2, "Chat Rooms", null);
			MenuPanel roomListPanel = new MenuPanel(null, 0, this);
			roomListPanel.addItem(new MenuItem(80, "Room 80", ImageCache.getInstance().get(":)")));
			roomListPanel.addItem(new MenuItem(81, "Room 81", ImageCache.getInstance().get(":(")));
			roomListPanel.addItem(new MenuItem(82, "Room 82", ImageCache.getInstance().get(";)")));
			roomListPanel.addItem(new MenuItem(83, "Room 83", ImageCache.getInstance().get(":P")));
			// Menu item without a corresponding image in the icon cache
			roomListPanel.addItem(new MenuItem(84, "Room 84", null));
			roomListMenuItem.setMenu(roomListPanel);
			mainMenuPanel.addItem(roomListMenuItem);

			mainMenuPanel.addItem(new MenuItem(3, "Help", null));
			mainMenuPanel.addItem(new MenuItem(4, "Exit", null));
			// The main menu goes on soft key 1; the empty middle and right panels go on keys 3 and
			// 2.
			fullScreenCanvas.setSoftKey(mainMenuPanel, 1);

			MenuPanel midMenu = new MenuPanel("MIDDLE", 0, this);

			fullScreenCanvas.setSoftKey(midMenu, 3);

			MenuPanel rightMenu = new MenuPanel("RIGHT", 0, this);

			fullScreenCanvas.setSoftKey(rightMenu, 2);

			Display.getDisplay(this).setCurrent(fullScreenCanvas);

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
	 * .lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		// Only the Exit command on the main form ends the MIDlet.
		if (c.getCommandType() == Command.EXIT && d == mainForm) {
			notifyDestroyed();
		}

	}

}
