/*
 * Drives one PortalCanvas through its screens by calling its paint, keyPressed, keyReleased and
 * commandAction methods directly, and reads its private fields by reflection to learn which screen
 * it is on. A portal server is started once, on a free local port, and every URL the canvas uses
 * is pointed at it. The tests run in name order and share the one canvas, host and Graphics, so
 * each later numbered test depends on the sign-in done by the first and starts from the carousel
 * through home() or open(). Requests and display switches finish on other threads, so the helpers
 * keep painting frames and polling until a check holds or a time limit fails the test. The
 * unnumbered tests check single pieces on their own: the platform string, text painting, two
 * concurrent fetches and contact loading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Executors;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import j2me.chatblazer.client.MEClientMIDlet;
import portalserver.PortalServer;

/**
 * The portal canvas's screens, run as a user would through its keys, forms and paint loop, against the portal
 * server stand-in. One canvas walks them in the order of the test names' numbers: splash and sign-in first,
 * then each category; the unnumbered tests run after them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalCanvasTest {

    /** The MIDlet as the canvas sees it, counting the hand-overs instead of leaving the portal. */
    public static class Host extends MEClientMIDlet {
        /**
         * Both counters live on the one static host for the whole run, so later tests see what
         * earlier ones added: test04 expects no exit yet and test10 expects exactly one.
         */
        int imStarts, exits;

        /**
         * Counts the hand-over instead of starting the messenger, so the canvas stays current for
         * the following tests.
         */
        public void startAppIM() {
            imStarts++;
        }

        /**
         * Counts the exit request instead of ending the MIDlet, which would stop every test after
         * it.
         */
        public void requestExitByZone() {
            exits++;
        }
    }

    /**
     * Only a command's type is used: command() builds a Command with an empty label and one of
     * these types, so the canvas is expected to react to the type alone.
     */
    private static final int OK = Command.OK, BACK = Command.BACK;
    private static Host host;
    private static PortalCanvas portal;
    /**
     * One off-screen 240x320 graphics context that every frame paints into; nothing reads its
     * pixels, the tests only look at canvas state.
     */
    private static Graphics g;
    /**
     * The server root, kept so test11 can aim the canvas at a wrong path on the same server.
     */
    private static String api;

    @BeforeClass
    public static void start() throws Exception {
        // Set before anything reads the platform; testPlatformWithoutItsProperty clears it and
        // puts this value back.
        System.setProperty("microedition.platform", "MicroEmulator");
        EmulatorSupport.start();
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // portal server can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The arguments are the port and the directory of data the server answers from.
        PortalServer.main(new String[] {String.valueOf(port), "stubs/portalserver/data"});
        api = "http://127.0.0.1:" + port + "/";
        host = new Host();
        portal = new PortalCanvas(host);
        // These three URLs are replaced after construction so every request the canvas makes goes
        // to the local server.
        portal.baseUrl = api + "mobilezoneapi/";
        portal.listingUrl = api + "wap/listing/txtlisting.asp?type=";
        portal.cntUrl = api + "downloadPlatform/contentRequest.php?usragent=MicroEmulator&type=";
        g = Image.createImage(240, 320).getGraphics();
        // Making the canvas current is what lets frame() paint it and current(PortalCanvas.class)
        // return it.
        Display.getDisplay(host).setCurrent(portal);
    }

    @Test
    public void test01SplashLoginChoiceFailedLoginAndRegistration() throws Exception {
        current(PortalCanvas.class);
        frame();
        // The first frame shows the splash, state 1; the login choice, state 6, appears only after
        // the splash time, which until() waits through by painting frames.
        assertEquals(1, state());
        until("login choice after the 5 s splash", () -> state() == 6);
        keys("5");
        form("Login", "ann", "pw1", "0123456789");
        command(OK);
        until("notice", () -> portal.noticeShown);
        // The server rejects this account, so the canvas stays signed out and returns to the login
        // choice.
        assertEquals("Invalid user account", notice());
        until("login choice", () -> state() == 6);
        // The first 5 clears the notice, 8 moves down one row and 5 opens the second choice, the
        // registration form; the same 5, 8, 5 pattern recurs throughout these tests.
        keys("585");
        form("Registration", "ann", "pw1", "0123456789", "", "ann@example.com");
        command(OK);
        // An empty fourth field keeps the form open, state 7, without any request being made.
        assertEquals("the IC number is required", 7, state());
        // Null entries leave the earlier values in place, so only the fourth field changes before
        // the second submit.
        form("Registration", null, null, null, "A123", null);
        command(OK);
        until("main menu", () -> state() == 3);
        // The stored password is the MD5 hex of the typed one, which test08 relies on for the
        // old-password check.
        assertEquals(PortalCanvas.md5Hex("pw1"), PortalCanvas.hashedPassword);

        // the next start reads each setting back under its own name
        PortalCanvas.username = PortalCanvas.mobileNo = PortalCanvas.email = "";
        // The second canvas is never shown; it is built only for its constructor, which reloads
        // the static settings that were just cleared, while portal stays the one being driven.
        new PortalCanvas(host);
        assertEquals("ann", PortalCanvas.username);
        assertEquals("0123456789", PortalCanvas.mobileNo);
        assertEquals("ann@example.com", PortalCanvas.email);
    }

    @Test
    public void test02CarouselMovesAndOpens() throws Exception {
        home();
        // Each 6 moves one step right, so two presses land on index 2.
        keys("66");
        assertEquals(2, get("menuIndex"));
        // Sixty frames give the carousel animation time to settle before the positions are read.
        frames(60);
        int[][] spots = (int[][]) get("carouselPositions");
        int[] at = (int[]) get("carouselIndex");
        // carouselIndex maps a menu entry to its row in carouselPositions; the front spot is x
        // 120, half the 240-pixel width, and y 140.
        assertEquals("the chosen icon turns to the front", 120, spots[at[2]][0]);
        assertEquals(140, spots[at[2]][1]);
        // The entries after and before the chosen one must lie right and left of the centre line.
        assertTrue("the icons are spread over the ellipse", spots[at[3]][0] > 120 && spots[at[1]][0] < 120);
        // 4 steps back to index 1 and 5 opens that category, state 4.
        keys("45");
        assertEquals(4, state());
        assertEquals(1, get("menuIndex"));
    }

    @Test
    public void test03NewsListingAndText() throws Exception {
        open(0);
        keys("5");
        until("news item", () -> state() == 4 && ((ListSnapshot) get("newsDetail")).loaded);
        frame();
        PortalListItem item = ((ListSnapshot) get("newsDetail")).items[0];
        assertTrue(item.fields[15].startsWith("Manchester United"));
        // The description box must belong to the first news item, showing that it was rebuilt for
        // the loaded item.
        assertSame(item, ((ScrollingTextBox) get("descriptionBox")).owner);
        // '#' leaves the item and the submenu selection returns to its first row.
        keys("#");
        assertEquals(0, get("subMenuIndex"));
    }

    @Test
    public void test04DownloadsPagingDetailAndBuying() throws Exception {
        open(2);
        keys("5");
        // listed() gives -1 until the list is both shown and ready, so this waits for the five
        // categories and not just for the request.
        until("categories", () -> listed("downloadDetail") == 5);
        keys("5");
        until("first page", () -> listed("downloadDetail") == 4);
        ListSnapshot list = (ListSnapshot) get("downloadDetail");
        // The last row of a full page carries Next in field 27, as the paging entry.
        assertEquals("Next", list.items[3].fields[27]);
        // Up from the first row wraps to the Next row at the bottom, and 5 follows it.
        keys("25");
        until("second page", () -> listed("downloadDetail") == 2);
        // downloadDetail keeps one ListSnapshot whose items are replaced per page, so the
        // reference taken before paging already shows page two.
        assertEquals("1. Flowers ", list.items[0].fields[15]);
        keys("85");
        until("first page again", () -> listed("downloadDetail") == 4);
        keys("5");
        // The thumbnail loads on its own thread; the test waits on its loaded flag and paints one
        // frame before checking the width.
        ImageDownloader thumb = (ImageDownloader) get("itemImageLoader");
        until("thumbnail", () -> thumb.loaded);
        frame();
        assertEquals(80, thumb.image.getWidth());
        assertEquals("Price: RM3.00", get("priceLabel"));
        keys("5");
        until("notice", () -> portal.noticeShown);
        assertEquals("Insufficent MOLePoints. Please TopUp.", notice());
        // A refused purchase shows a notice but must not end the MIDlet.
        assertEquals(0, host.exits);
    }

    @Test
    public void test05Payments() throws Exception {
        open(4);
        keys("5");
        form("Transfer to MOL Freedom MasterCard", "1234567890", "012345", "5");
        command(OK);
        // No until() here: a short mobile number is rejected on the device, so the notice is up
        // right after the command.
        assertEquals("Invalid mobile no!", notice());
        keys("55");
        form("Transfer to MOL Freedom MasterCard", "1234567890", "0123456789", "1.5");
        command(OK);
        // 1.5 is under the minimum of 2 and is likewise rejected before any request.
        assertEquals("Please enter amount more than RM2", notice());
        keys("55");
        form("Transfer to MOL Freedom MasterCard", "1234567890", "0123456789", "5");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Transaction is not successful", notice());
        keys("585");
        form("Transfer to MOLePoints", "1234567890", "20");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Transaction is not successful", notice());
    }

    @Test
    public void test06ShopTelcoAndGamePrepaid() throws Exception {
        open(5);
        keys("5");
        until("telcos", () -> listed("telcoMenu") == 3);
        assertEquals("3. Digi (New)", ((ListSnapshot) get("telcoMenu")).items[2].fields[15]);
        keys("885");
        until("products", () -> listed("telcoDetail") == 2);
        keys("5");
        // The product choice is confirmed on a List shown by the canvas, so OK goes to that List.
        command(OK, current(List.class));
        form("Purchase Telco", "0191234567");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Insufficent MOLePoints. Please TopUp.", notice());

        // 5 clears the notice, '#' leaves the telco list, 8 moves down and 5 opens the game search
        // form.
        keys("5#85");
        form("Games Prepaid", "ragnarok");
        command(OK);
        until("results", () -> listed("gameSearchResults") == 2);
        PortalListItem game = ((ListSnapshot) get("gameSearchResults")).items[0];
        assertEquals("30.00", game.fields[22]);
        keys("5");
        frame();
        // The first 5 on a result opens its detail; the second asks for a payment method, where
        // row 1 is the card.
        assertTrue((Boolean) get("detailOpen"));
        keys("5");
        List method = current(List.class);
        method.setSelectedIndex(1, true);
        command(OK, method);
        form("Purchase by MOL Freedom MasterCard", "4000123412341234");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Transaction is not successful", notice());
        // The card typed into the form is the value held in the static cardNumber.
        assertEquals("the typed card is the one sent", "4000123412341234", PortalCanvas.cardNumber);
    }

    @Test
    public void test07AccountsTopUpsBalanceHistory() throws Exception {
        open(7);
        keys("5");
        form("TopUp MOL Freedom MasterCard", "1234567890", "");
        command(OK);
        // An empty PIN is refused on the device before any request.
        assertEquals("No PIN entered", notice());
        keys("55");
        form("TopUp MOL Freedom MasterCard", "1234567890", "1234");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Transaction is not successful", notice());
        keys("585");
        form("TopUp MOLePoints", "12345", "abc123");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Transaction is not successful", notice());
        // The balance entry asks the server straight away and answers with a notice, with no form.
        keys("5885");
        until("notice", () -> portal.noticeShown);
        // notice() joins the notice lines with '|', so this is two lines: a heading and the
        // amount.
        assertEquals("MOLePoints Balance:|RM0.00", notice());
        keys("58885");
        until("history", () -> (Boolean) get("detailsShown"));
        frame();
        keys("#");
        // '#' closes the history details without leaving the category.
        assertFalse((Boolean) get("detailsShown"));
    }

    @Test
    public void test08ProfileAndContacts() throws Exception {
        open(8);
        keys("5");
        form("Edit MOL Profile", "0198765432", "ann@example.org");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals("Transaction Successful", notice());
        keys("585");
        form("Change MOL Password", "nope", "pw2", "pw2");
        command(OK);
        // The old password is checked against the stored hash on the device, so the notice appears
        // without waiting.
        assertEquals("Invalid old password!|Please try again", notice());
        keys("585");
        form("Change MOL Password", "pw1", "pw2", "pw2");
        command(OK);
        until("notice", () -> portal.noticeShown);
        assertEquals(PortalCanvas.md5Hex("pw2"), PortalCanvas.hashedPassword);
        keys("5885");
        // The first field is left as filled in by the canvas; only the new number is typed.
        form("Change MOL Freedom MasterCard Number", null, "123456789");
        command(OK);
        // Nine digits are refused; the sixteen-digit number below is accepted and stored at once.
        assertEquals("Invalid new Freedom Card Number!|Please try again", notice());
        keys("5885");
        form("Change MOL Freedom MasterCard Number", null, "1234567890123456");
        command(OK);
        assertEquals("1234567890123456", PortalCanvas.cardNumber);

        keys("5");
        open(4);
        keys("5");
        assertTrue(portal.hasContacts);
        Form transfer = current(Form.class);
        // The transfer form starts with the stored card masked down to its last four digits.
        assertEquals("XXXXXXXXXXXX3456", ((TextField) transfer.get(0)).getString());
        // This command is told apart by its label and ITEM type, unlike the blank commands
        // command() sends.
        portal.commandAction(new Command("Add from Contacts", Command.ITEM, 1), transfer);
        List contacts = current(List.class);
        assertEquals("Mei Ling Lim(0167654321)", contacts.getString(1));
        contacts.setSelectedIndex(1, true);
        command(OK, contacts);
        // Choosing a contact returns to the same form instance and puts the number into its second
        // field.
        assertSame(transfer, current(Form.class));
        assertEquals("0167654321", ((TextField) transfer.get(1)).getString());
        // Leaving the form here keeps the next test's home() from starting on a form.
        command(BACK, transfer);
    }

    @Test
    public void test09MobileChatStartsTheMessenger() throws Exception {
        open(1);
        keys("5");
        assertEquals(1, host.imStarts);
    }

    @Test
    public void test10ExitAsksThenEndsTheMIDlet() throws Exception {
        home();
        keys("*");
        // '*' on the carousel asks before exiting, state 5; its first choice is the one that goes
        // back.
        assertEquals(5, state());
        keys("5");
        assertEquals("NO goes back", 3, state());
        // '*' asks again, 2 moves up to the other choice and 5 confirms, which calls
        // requestExitByZone once.
        keys("*25");
        assertEquals(1, host.exits);
    }

    @Test
    public void test11NetworkAndResultErrors() throws Exception {
        String base = portal.baseUrl;
        open(7);
        try {
            // Nothing listens on port 1, so the request fails and the canvas shows its error
            // screen, state 10.
            portal.baseUrl = "http://127.0.0.1:1/";
            keys("885");
            until("error screen", () -> state() == 10);
            assertEquals("network error", "Error", ((XmlHttpClient) get("dataLoader")).status);
            keys("5");
            assertEquals("OK goes back to the list", 4, state());
            // This path answers, but not with the result the balance request expects, so the error
            // screen shows the server's message instead.
            portal.baseUrl = api + "wap/listing/txtlisting.asp?";
            keys("885");
            until("error screen", () -> state() == 10);
            assertEquals("An error has occurred.", ((String[]) get("activeErrorLines"))[0]);
        } finally {
            // Restored before the last key press so later tests reach the local API again.
            portal.baseUrl = base;
        }
        keys("5");
        assertEquals(4, state());
    }

    @Test
    public void test12FireOnAGameSearchWithNoResults() throws Exception {
        open(5);
        keys("85");
        form("Games Prepaid", "nosuchgame");
        command(OK);
        until("no results", () -> listed("gameSearchResults") == 0);
        // 5 on an empty result list must not open anything or fail.
        keys("5");
        assertEquals(0, listed("gameSearchResults"));
    }

    @Test
    public void testPlatformWithoutItsProperty() {
        System.clearProperty("microedition.platform");
        try {
            // With the property absent the platform string falls back to this value.
            assertEquals("UNTRUSTED/1.0", Utils.getPlatform());
        } finally {
            System.setProperty("microedition.platform", "MicroEmulator");
        }
    }

    @Test
    public void testScrollingBoxPaintsBeforeAnyText() {
        // No text has been set; the test passes if painting does not throw.
        new ScrollingText(0, 0, 100, 80, true).paint(g);
    }

    @Test
    public void testRightAnchoredTextIsWhole() {
        // Left- and right-anchored text must light the same number of pixels, so right anchoring
        // does not clip the text.
        assertEquals(litPixels(Graphics.TOP | Graphics.LEFT), litPixels(Graphics.TOP | Graphics.RIGHT));
    }

    @Test
    public void testTwoClientsFetchAtOnce() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the server handle both requests at once; without an executor it runs
        // them one after another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            boolean slow = ex.getRequestURI().getPath().equals("/slow");
            byte[] body = ("<R><ResCode>" + (slow ? 101 : 102) + "</ResCode><Name>Ann</Name></R>").getBytes();
            // Length 0 means the body is sent chunked, so the client cannot know its size in
            // advance.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            // The slow answer first sends 20 bytes, "<R><ResCode>101</Res", cutting inside the
            // closing tag, then pauses 600 ms.
            out.write(body, 0, slow ? 20 : body.length);
            out.flush();
            if (slow) {
                sleep(600);
                out.write(body, 20, body.length - 20);
            }
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            XmlHttpClient first = new XmlHttpClient(host), second = new XmlHttpClient(host);
            first.fetch(url + "slow", "R");
            // The fast request starts 200 ms later and finishes during that pause, so the two
            // clients parse at the same time and each must keep its own results.
            Thread.sleep(200);
            second.fetch(url + "fast", "R");
            until("both answers", () -> first.done && second.done);
            assertEquals("101", first.results.get("ResCode"));
            assertEquals("102", second.results.get("ResCode"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void testContactWithoutANumberIsSkipped() throws Exception {
        // The PIM singleton is swapped by reflection so loadContacts reads these two contacts, and
        // the shipped one is put back afterwards.
        Field instance = PIM.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object shipped = instance.get(null);
        instance.set(null, new PIM() {
            public PIMList openPIMList(int type, int mode) {
                return new ContactList() {
                    public Enumeration items() {
                        return new Vector(Arrays.asList(contact("Tan", null), contact("Lim", "0167654321"))).elements();
                    }

                    public void close() {
                    }
                };
            }
        });
        try {
            Method load = PortalCanvas.class.getDeclaredMethod("loadContacts");
            load.setAccessible(true);
            load.invoke(portal);
            // The contact whose number lookup throws is skipped, leaving a single row made from
            // the family name and the number.
            assertEquals(1, portal.contactsList.size());
            assertEquals("Lim(0167654321)", portal.contactsList.getString(0));
        } finally {
            instance.set(null, shipped);
        }
    }

    /** A phone contact; with no number its getString throws, as a JSR-75 contact does for a missing value. */
    private static Contact contact(final String family, final String tel) {
        return new Contact() {
            public String getString(int field, int index) {
                if (tel == null) {
                    throw new IndexOutOfBoundsException("no number");
                }
                return tel;
            }

            public String[] getStringArray(int field, int index) {
                // Only the first entry, the family name, is set; the other name parts are null.
                return new String[] {family, null, null, null, null};
            }
        };
    }

    /** The pixels a description box lights for one line with the anchor. */
    private static int litPixels(int anchor) {
        Image image = Image.createImage(100, 40);
        Graphics gi = image.getGraphics();
        // A black background means any non-black pixel counts as lit.
        gi.setColor(0);
        gi.fillRect(0, 0, 100, 40);
        ScrollingTextBox box = new ScrollingTextBox();
        box.setBounds(null, 0, 0, 100, 40);
        box.setText("Hello", anchor);
        box.paint(gi);
        int[] rgb = new int[100 * 40];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 40);
        int lit = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops the alpha byte so only colour decides.
            lit += (rgb[i] & 0xffffff) != 0 ? 1 : 0;
        }
        return lit;
    }

    /**
     * Turns an interrupt into an unchecked exception so the HTTP handler lambda, which may only
     * throw IOException, can pause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- driving the canvas ----

    /** Paints one frame, as the emulator does while the canvas is shown; a form it opens is shown before the next. */
    private static void frame() throws Exception {
        Display display = Display.getDisplay(host);
        if (display.getCurrent() == portal) {
            portal.paint(g);
            // State 7 is a form screen: after a frame that opens one, this waits up to 500 ms for
            // the display to switch away from the canvas.
            for (int i = 0; i < 50 && state() == 7 && display.getCurrent() == portal; i++) {
                Thread.sleep(10);
            }
        }
    }

    private static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
            Thread.sleep(5);
        }
    }

    /**
     * Lets the wait conditions read reflected fields, which throw checked exceptions.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /** Paints frames until the check holds (requests run on their own threads). */
    private static void until(String what, Check check) throws Exception {
        // Checks first, then paints a frame and sleeps 20 ms, failing after 15 seconds with the
        // current state in the message.
        for (long end = System.currentTimeMillis() + 15000; !check.ok(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " (state " + state() + ")");
            }
            frame();
        }
    }

    /** Presses the keys of the phone pad ('0'-'9', '*', '#'), painting after each. */
    private static void keys(String pad) throws Exception {
        for (int i = 0; i < pad.length(); i++) {
            current(PortalCanvas.class);
            // Three frames before each press let the canvas finish any animation or screen change
            // first.
            frames(3);
            // The character is passed as the key code; for digits, '*' and '#' the MIDP key codes
            // equal these character codes, so '5' is 53, KEY_NUM5.
            portal.keyPressed(pad.charAt(i));
            frame();
            frame();
            portal.keyReleased(pad.charAt(i));
            frame();
        }
    }

    /** From anywhere after sign-in: the main carousel. */
    private static void home() throws Exception {
        // Each round handles one thing in a fixed order: back out of a shown form or list, clear a
        // notice, leave a category, refuse the exit question, or just paint; it gives up after 200
        // rounds and the assertion fails.
        for (int i = 0; i < 200 && state() != 3; i++) {
            Displayable shown = Display.getDisplay(host).getCurrent();
            if (shown != portal) {
                command(BACK, shown);
                current(PortalCanvas.class);
            } else if (portal.noticeShown) {
                keys("5");
            } else if (state() == 4) {
                keys("#");
            } else if (state() == 5) {
                keys("85");
            } else {
                frame();
                Thread.sleep(20);
            }
        }
        assertEquals(3, state());
    }

    /** Opens category n from the carousel. */
    private static void open(int n) throws Exception {
        home();
        // Steps right one entry at a time until the wanted category is selected.
        while ((Integer) get("menuIndex") != n) {
            keys("6");
        }
        keys("5");
        assertEquals(4, state());
    }

    /** The number of rows of the list once it is the one shown and ready for keys, else -1. */
    private static int listed(String name) throws Exception {
        ListSnapshot list = (ListSnapshot) get(name);
        // A list counts as shown only on the category screen, as the current menu, with subState
        // 4.
        boolean shown = state() == 4 && get("currentMenu") == list && (Integer) get("subState") == 4;
        return shown && list.items != null ? list.items.length : -1;
    }

    /** The displayable shown now, once the emulator has switched to one of the type. */
    private static <T> T current(Class<T> type) throws InterruptedException {
        Displayable d = Display.getDisplay(host).getCurrent();
        // Polls every 20 ms for up to 2 seconds, since the emulator switches displayables on its
        // own thread.
        for (int i = 0; i < 100 && !type.isInstance(d); i++) {
            Thread.sleep(20);
            d = Display.getDisplay(host).getCurrent();
        }
        assertTrue("shown: " + d, type.isInstance(d));
        return type.cast(d);
    }

    /** Fills the text fields of the shown form in order; null leaves a field as it is. */
    private static void form(String title, String... values) throws Exception {
        // One frame first lets a form opened by the last key be shown.
        frame();
        Form form = current(Form.class);
        assertEquals(title, form.getTitle());
        for (int i = 0; i < values.length; i++) {
            // Values go to the form's items by position, so each value must match the item order
            // of that form.
            if (values[i] != null) {
                ((TextField) form.get(i)).setString(values[i]);
            }
        }
    }

    private static void command(int type) throws Exception {
        command(type, Display.getDisplay(host).getCurrent());
    }

    private static void command(int type, Displayable on) throws Exception {
        // The label is empty; the canvas receives only the type and the displayable.
        portal.commandAction(new Command("", type, 1), on);
        frame();
    }

    private static String notice() {
        assertNotNull(portal.noticeLines);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < portal.noticeLines.length; i++) {
            // Lines are joined with '|', which the expected notice strings use as the line break.
            s.append(i > 0 ? "|" : "").append(portal.noticeLines[i]);
        }
        return s.toString();
    }

    private static int state() throws Exception {
        return (Integer) get("screenState");
    }

    private static Object get(String name) throws Exception {
        // Looks the field up on every call, so each check reads the canvas's live value.
        Field f = PortalCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(portal);
    }
}
