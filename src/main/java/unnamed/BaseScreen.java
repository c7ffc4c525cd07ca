package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Base class for all event driven logic on the client.
 */
public abstract class BaseScreen implements CommandListener {
    /**
     * The screen to return to on a back command.
     */
    public BaseScreen previousScreen;

    /**
     * The midlet associated with this screen.
     */
    public MEClientMIDlet midlet;

    /**
     * The resource bundle used to store localized strings.
     */
    public ResourceBundle bundle;

    /**
     * Create a new screen for the given midlet's UI.
     * @param midletInstance the midlet instance for this screen
     */
    public BaseScreen(final MEClientMIDlet midletInstance) {
        super();

        this.midlet = midletInstance;
        this.bundle = midlet.getBundle();
    }

    public abstract Displayable createDisplayable();

    /**
     * Handle a particular action.
     * @param command The event command.
     * @param displayable The event origin.
     */
    public void commandAction(final Command command,
            final Displayable displayable) {
        // If the command is a back command, then return to the previous screen.
        if ((command.getCommandType() == Command.BACK)
                && (this.previousScreen != null)) {
            midlet.display(this.previousScreen);
        }
    }

    /**
     * Ensure that the given displayable is displayed.
     * @param displayable the displayable to show
     */
    public final void show(final Displayable displayable) {
        Display display = Display.getDisplay(midlet);

        display.setCurrent(displayable);
    }

    /**
     * Convenience method for getting the value of a particular key within the
     * resource bundle associated with this screen.
     * @param key the key to lookup
     * @return the string value of the key
     * @throws IllegalStateException if there is no bundle associated with this
     * screen
     */
    public final String getString(final int key) {
        // ensure that a bundle is set.
        if (bundle == null) {
            throw new IllegalStateException("NoBundle");
        }

        // get the value
        return bundle.getString(key);
    }

    /**
     * Convenience method for getting the value of a particular key within the
     * resource bundle associated with this screen formatting with the
     * given value.
     * @param key the key to lookup
     * @param value the value to inject into the string
     * @return the string value of the key
     * @throws IllegalStateException if there is no bundle associated with this
     * screen
     */
    public final String getFormattedString(final int key, final Object value) {
        // ensure that a bundle is set.
        if (bundle == null) {
            throw new IllegalStateException("NoBundle");
        }

        // get the formatted value
        return bundle.getFormattedString(key, value);
    }
}
