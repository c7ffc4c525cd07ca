package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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
}
