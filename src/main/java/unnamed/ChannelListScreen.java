/*
 * Shows a list of chat screens and switches the display to the one picked. Each addChannel call
 * appends the screen to channels and a row with its heading and icon to channelList, so a row
 * index is also an index into channels; clear empties both at once to keep that match. On the
 * command of type 4 with a row selected, the matching screen is refreshed through update before it
 * is displayed; the BACK command returns to the main screen.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ChannelListScreen extends BaseScreen {
    /**
     * Runs parallel to the rows of channelList: element i is the screen for row i.
     */
    private Vector channels;
    private List channelList;

    public ChannelListScreen(MEClientMIDlet midlet) {
        super(midlet);
        channels = new Vector();
        channelList = new List(getString(1005), 1);
        channelList.addCommand(new Command(getString(2033), 2, 0));
        channelList.addCommand(new Command(getString(2021), 4, 0));
        channelList.setCommandListener(this);
    }

    public final Displayable createDisplayable() {
        return channelList;
    }

    public final void commandAction(Command command, Displayable displayable) {
        int index = channelList.getSelectedIndex();
        if (command.getCommandType() == 4 && index != -1) {
            BaseChatScreen screen = ((BaseChatScreen) channels.elementAt(index));
            screen.update();
            midlet.display(screen);
        } else if (command.getCommandType() == Command.BACK) {
            midlet.showMainScreen();
        }
    }

    public final void clear() {
        channels.removeAllElements();
        channelList.deleteAll();
    }

    public final void addChannel(BaseChatScreen screen) {
        channels.addElement(screen);
        Image image = null;
        String iconName = screen.iconName;
        // A null icon name falls back to the room image, "pc" uses its own named image, and any
        // other name goes through the two-argument getImage with 1.
        if (iconName == null) {
            image = ImageCache.getInstance().getImage("room");
        } else if (iconName.equals("pc")) {
            image = ImageCache.getInstance().getImage("pc");
        } else {
            image = ImageCache.getInstance().getImage(iconName, 1);
        }
        channelList.append(screen.heading, image);
    }

    public final int getChannelCount() {
        return channels.size();
    }
}
