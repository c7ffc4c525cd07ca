/*
 * Stand-in for the device's MMAPI javax.microedition.media.Manager, in place of MicroEmulator
 * 2.0.4's own (whose createPlayer(String) answers null): createPlayer("capture://video") gives the
 * phone's camera, a player with a VideoControl whose snapshots are blank PNG pictures. Any other
 * locator answers null, as the emulator's does. Only the member the app calls.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator)) {
            return new CameraPlayer();
        }
        return null;
    }
}
