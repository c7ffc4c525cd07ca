package j2me.chatblazer.client;

import javax.microedition.midlet.MIDlet;

/**
 * The app's MIDlet: the portal canvas first, then the chat client that it opens.
 */
public class MEClientMIDlet extends MIDlet {

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
