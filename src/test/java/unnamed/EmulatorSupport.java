package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import chatserver.ChatServer;

/**
 * Starts MicroEmulator's headless device in the test JVM, so that lcdui, rms and midlet classes work.
 * MIDlets are loaded by the system class loader, with the app properties of MEClient.jad.
 */
public final class EmulatorSupport {

    /** The MIDlet that start() runs when a test needs the device alone. */
    public static class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private EmulatorSupport() {
    }

    /** Sets up the device (once), running a MIDlet that does nothing. */
    public static synchronized MIDlet start() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        return current != null ? current : startMIDlet(Idle.class.getName());
    }

    /**
     * Starts the named MIDlet in the emulator and returns it once its startApp has run.
     * deviceArgs go before the class name, e.g. "--resizableDevice", "240", "320".
     */
    public static synchronized MIDlet startMIDlet(String className, String... deviceArgs) {
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[deviceArgs.length + 5];
        System.arraycopy(deviceArgs, 0, args, 0, deviceArgs.length);
        args[deviceArgs.length] = "--appclassloader";
        args[deviceArgs.length + 1] = "system";
        args[deviceArgs.length + 2] = "--propertiesjad";
        args[deviceArgs.length + 3] = "MEClient.jad";
        args[deviceArgs.length + 4] = className;
        Headless.main(args);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(className)) {
            throw new IllegalStateException("MIDlet did not start: " + className);
        }
        return midlet;
    }

    /** Starts the chat server stand-in on port, with the stub users and rooms. */
    public static ChatServer startChatServer(int port) throws Exception {
        return ChatServer.startInProcess(port, -1, new File("stubs/chatserver/users.txt"), new File("stubs/chatserver/rooms.txt"));
    }

    /** What a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Chooses the command labelled label on d, as the device's soft keys would. */
    public static void command(Displayable d, String label) throws Exception {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    private static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    public static void fireItem(Item item) throws Exception {
        ItemCommandListener l = (ItemCommandListener) field(item, Item.class, "commandListener");
        l.commandAction((Command) field(item, Item.class, "defaultCommand"), item);
    }

    public static Object field(Object target, String name) throws Exception {
        return field(target, target.getClass(), name);
    }

    public static Object field(Object target, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The lines of a chat's log, each ended by a newline. */
    public static String log(BaseChatScreen screen) throws Exception {
        Vector lines = (Vector) field(screen.chatLog, ChatLogPanel.class, "messages");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            b.append(field(lines.elementAt(i), RichTextLayout.class, "source")).append('\n');
        }
        return b.toString();
    }

    public static String attr(String xml, String name) {
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
        if (!m.find()) throw new AssertionError(name + " in " + xml);
        return m.group(1);
    }
}
