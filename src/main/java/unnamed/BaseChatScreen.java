package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Base superclass for chat screens.
 */
public abstract class BaseChatScreen extends BaseScreen implements CanvasScreen, EventHandler {
    public abstract  void    update();
    public abstract  Component    getScreen();
    public ChatLogPanel    chatLog;
    public  boolean         ended;
    public  String          iconName, text, heading;
    public  ChatCanvas             canvas;
    public static  Vector emoticons = new Vector();


    /** Constructs ChatScreen. */
    public BaseChatScreen( MEClientMIDlet midlet ) {
        super( midlet );
        canvas = midlet.getCanvas();
        chatLog = new ChatLogPanel();
        chatLog.eventHandler = this;
    }


    /** Escapes ids caught between control chars as \[img id=? ].*/
    private static String escapeMarkup( String message ) {
        StringBuffer dest = new StringBuffer();
        for ( int i = 0; i < message.length(); i++ ) {
            char event = message.charAt( i );
            if ( !StringUtils.isControlChar( event ) ) {
                int s = i;
                for ( i++; i < message.length(); i++ ) {
                    event = message.charAt( i );
                    if ( StringUtils.isControlChar( event ) ) {
                        dest.append( wrapImageId( message.substring( s, i ) ) );
                        dest.append( event );
                        break;
                    }
                }
                if ( i == message.length() ) dest.append( wrapImageId( message.substring( s ) ) );
            } else dest.append( event );
        }
        return dest.toString();
    }


    /** Wraps supplied value as \[img id=?] if it's a known image id. */
    private static String wrapImageId( String id ) {
        String value = id;
        if ( emoticons.contains( value ) ) value = "[img id=" + value + "]";
        return value;
    }


    /**
     * Formats and appends a message to the chat log.
     */
    public final void appendMessage( String senderName, String message ) {
        if ( senderName != null ) chatLog.addMessage( getFormattedString( 7001,
            new Object[] { senderName, escapeMarkup( message ) } ) );
        else chatLog.addMessage( message );
    }


    /** Called on a contact status change. */
    public void onContact( int status, ChatUser user ) {}


    /** Called when the chat has ended: nothing more can be said in it. */
    public void endChat() {}
    public void handleEvent( KeyEvent token ) {}
    public final Displayable createDisplayable() { return canvas; }
}
