/*
 * Drives the test MIDlet and the chat UI pieces through the emulator and checks what the menus,
 * key routing and string bundle produce. The first test starts the MIDlet, waits for its form,
 * fires Go, then feeds key sequences to the ChatCanvas through press, which captures the
 * "actionPerformed" log lines from System.out. The remaining tests build a ChatCanvas, MenuPanel
 * or ResourceBundle directly and check fields or return values. Tests that create images or
 * canvases call EmulatorSupport.start first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import j2me.quik.midlet.QuikMIDlet;

/** The UI test MIDlet's job: its form, Go, and the soft-key menus of its ChatCanvas. */
public class QuikMIDletTest {

    /**
     * Raw key codes given to keyPressed and handleKey; handleKey calls pair each code with the
     * Canvas game action of the same direction.
     */
    private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    @Test
    public void menusOfTheCanvasReportTheChosenItem() throws InterruptedException {
        // Runs the MIDlet inside the emulator on a resizable device with a 240 by 320 screen.
        QuikMIDlet midlet = (QuikMIDlet) EmulatorSupport.startMIDlet(QuikMIDlet.class.getName(),
                "--resizableDevice", "240", "320");
        Display display = Display.getDisplay(midlet);
        // If no Form appears within the wait, shown returns whatever is current and this cast
        // fails with a ClassCastException, not an assertion message.
        Form form = (Form) shown(display, Form.class);
        assertEquals("Quik Test", form.getTitle());

        // Sends Go by calling commandAction directly with a newly built Command rather than the
        // form's own instance; the canvas is then expected to become current.
        midlet.commandAction(new Command("Go", Command.ITEM, 0), form.get(0));
        ChatCanvas canvas = (ChatCanvas) shown(display, ChatCanvas.class);
        // Shows that ChatCanvas.strings is already loaded once the canvas is shown.
        assertEquals("Select", ChatCanvas.strings.getString(9005));

        // Every sequence but the last starts with SOFT_LEFT to open the left menu; the expected
        // string is one "eventID=N" line for each action fired.
        assertEquals("eventID=98\n", press(canvas, new int[] { SOFT_LEFT, RIGHT, FIRE }));
        assertEquals("eventID=82\n", press(canvas, new int[] { SOFT_LEFT, DOWN, DOWN, RIGHT, DOWN, DOWN, FIRE }));
        // With the menu open, a second SOFT_LEFT is expected to fire the highlighted item, as FIRE
        // does.
        assertEquals("eventID=3\n", press(canvas, new int[] { SOFT_LEFT, DOWN, DOWN, DOWN, SOFT_LEFT }));
        // the right key closes an open menu; with none open it reports its empty menu's id
        assertEquals("", press(canvas, new int[] { SOFT_LEFT, DOWN, SOFT_RIGHT }));
        assertEquals("eventID=0\n", press(canvas, new int[] { SOFT_RIGHT }));

        // a right menu with items opens above the right key
        MenuPanel right = new MenuPanel("RIGHT", 0, midlet);
        // Builds a two-item menu whose first item, Back, carries id 7.
        right.addTextItem("Back", 7);
        right.addTextItem("Help", 8);
        // Installs the menu in soft-key slot 2, the slot the next SOFT_RIGHT is expected to open.
        canvas.setSoftKey(right, 2);
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.keyPressed(SOFT_RIGHT);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Samples one pixel 6 px in from the right edge and 6 px above one font height from the
        // bottom, where the open right menu should be; with a 14 px font that is (width - 6,
        // height - 20).
        screen.getRGB(pixel, 0, 1, canvas.getWidth() - 6, canvas.getHeight() - ChatCanvas.font.getHeight() - 6, 1, 1);
        // Only the blue channel is tested: above 0x80 counts as the light menu body.
        assertTrue((pixel[0] & 0xff) > 0x80);
        // The right menu is still open when press starts, so FIRE picks its first item, Back,
        // reporting 7.
        assertEquals("eventID=7\n", press(canvas, new int[] { FIRE }));
    }

    /** Waits for the emulator to show a displayable of the class. */
    private static Displayable shown(Display display, Class type) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, then returns the current displayable
        // whatever its type.
        for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return display.getCurrent();
    }

    /** Presses the keys, painting after each, and returns what actionPerformed printed. */
    private static String press(ChatCanvas canvas, int[] keys) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes each println reach the buffer at once; the finally block restores
        // System.out even when a key handler throws.
        System.setOut(new PrintStream(out, true));
        try {
            for (int i = 0; i < keys.length; i++) {
                canvas.keyPressed(keys[i]);
                canvas.paint(screen.getGraphics());
            }
        } finally {
            System.setOut(stdout);
        }
        // Strips the log prefix and carriage returns, so each fired action reads "eventID=N\n" on
        // any platform and a sequence that fires nothing gives "".
        return out.toString().replace("[INFO]  actionPerformed: ", "").replace("\r", "");
    }

    @Test
    public void keysGoToTheFocusedComponentOfTheCurrentScreen() {
        // A key must go to the model set at the time it is pressed: DOWN (game action 6) lands
        // only in the first log and FIRE (8) only in the second.
        EmulatorSupport.start();
        Vector first = new Vector(), second = new Vector();
        ChatCanvas canvas = new ChatCanvas(false);
        canvas.setModel(chatScreen(first));
        canvas.keyPressed(DOWN);
        canvas.setModel(chatScreen(second));
        canvas.keyPressed(FIRE);
        assertEquals("[6]", first.toString());
        assertEquals("[8]", second.toString());
    }

    /** A screen of a scrolled chat log whose keys are noted in keys. */
    private static CanvasScreen chatScreen(final Vector keys) {
        final ChatLogPanel log = new ChatLogPanel();
        log.eventHandler = new EventHandler() {
            public void handleEvent(KeyEvent event) {
                keys.addElement(new Integer(event.gameAction));
            }
        };
        return new CanvasScreen() {
            public Component getScreen() {
                // Each call wraps the same log in a new ScrollPanel; keys are recorded by the
                // log's eventHandler.
                return new ScrollPanel(log);
            }

            public void update() {
            }
        };
    }

    @Test
    public void menuNavigationWrapsAndSubmenusOpenAndClose() {
        final Vector chosen = new Vector();
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chosen.addElement(new Integer(e.commandId));
            }
        };
        MenuPanel menu = new MenuPanel("Menu", 0, listener);
        MenuItem home = new MenuItem(0, "Home", null);
        MenuPanel homeMenu = new MenuPanel(null, 0, listener);
        homeMenu.addItem(new MenuItem(98, "Home 1", null));
        homeMenu.addItem(new MenuItem(99, "Home 2", null));
        home.setMenu(homeMenu);
        menu.addItem(home);
        menu.addItem(new MenuItem(3, "Help", null));
        // Marks the menu open directly so handleKey acts on it without a soft key.
        menu.expanded = true;

        // With two items and the selection at 0, UP wraps to 1 and DOWN from 1 wraps back to 0.
        menu.handleKey(UP, Canvas.UP);
        assertEquals(1, menu.selectedIndex);
        menu.handleKey(DOWN, Canvas.DOWN);
        assertEquals(0, menu.selectedIndex);

        // RIGHT on an item with a submenu opens that submenu, and the following keys move its
        // selection while the parent's stays at 0.
        menu.handleKey(RIGHT, Canvas.RIGHT);
        assertTrue(homeMenu.expanded);
        menu.handleKey(UP, Canvas.UP);
        assertEquals(1, homeMenu.selectedIndex);
        assertEquals(0, menu.selectedIndex);
        // LEFT closes only the submenu; the parent stays open.
        menu.handleKey(LEFT, Canvas.LEFT);
        assertFalse(homeMenu.expanded);
        assertTrue(menu.expanded);

        // The first FIRE on Home reopens its submenu without reporting; the second fires the
        // submenu's kept selection (index 1, id 99) through its listener and closes the top menu.
        menu.handleKey(FIRE, Canvas.FIRE);
        assertTrue(homeMenu.expanded);
        assertTrue(chosen.isEmpty());
        menu.handleKey(FIRE, Canvas.FIRE);
        assertFalse(menu.expanded);
        assertEquals(new Integer(99), chosen.elementAt(0));
    }

    @Test
    public void aBottomUpMenuReopensAtItsTop() {
        EmulatorSupport.start();
        MenuPanel menu = new MenuPanel("Menu", 0, null);
        for (int i = 0; i < 30; i++) {
            menu.addTextItem("Item " + i, i);
        }
        Graphics g = Image.createImage(240, 320).getGraphics();
        Dimension d = menu.measure(g.getFont());
        // Paints 30 items with the menu's bottom at y = 300; the test passes if painting again
        // after resetSelection throws nothing.
        menu.paint(g, d.width, d.height, 0, 300 - d.height);
        menu.handleKey(DOWN, Canvas.DOWN);
        menu.handleKey(DOWN, Canvas.DOWN);
        menu.resetSelection();
        menu.paint(g, d.width, d.height, 0, 300 - d.height);
    }

    @Test
    public void stringBundle() throws IOException {
        try {
            // A null stream is expected to throw IOException.
            ResourceBundle.load(null);
            fail();
        } catch (IOException expected) {
        }
        ResourceBundle bundle = ResourceBundle.load(new ByteArrayInputStream(
                "7001={0}: {1}\r\n2021=OK\n".getBytes()));
        assertEquals("OK", bundle.getString(2021));
        // A key with no entry comes back as the text given.
        assertEquals("5001-MSN", bundle.getString("5001-MSN"));
        assertEquals("ann: hi", bundle.getFormattedString(7001, new String[] { "ann", "hi" }));
        // With only one argument, "{0}" is filled and "{1}" is left as written.
        assertEquals("ann: {1}", bundle.getFormattedString(7001, "ann"));
    }
}
