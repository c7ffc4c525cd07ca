/*
 * A small MIDlet that runs a chat session from start to finish. At start it reads the host, port
 * and bridge URL from application properties, connects, logs in with fixed test credentials,
 * prints whether the roster loaded, and fetches channels before joining one by name. I/O and
 * timeout failures are printed to standard error, and destroyApp disconnects while ignoring I/O
 * errors.
 */
package j2me.chatblazer.client;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import unnamed.ChatSession;
import unnamed.RequestTimeoutException;

public class TestClient extends MIDlet {
	private ChatSession client;
	private String host;
	private int port;
	private String bridgeUrl;

	public TestClient() {
		super();
		client = new ChatSession();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		bridgeUrl = getAppProperty("chatBridgeURL");
		host = getAppProperty("chatHost");
		// Integer.parseInt throws NumberFormatException when chatPort is missing or not numeric,
		// and that exception is not caught here.
		port = Integer.parseInt(getAppProperty("chatPort"));
		try {
			client.connect(host, port, bridgeUrl, "GB");
			client.login("testuser", 1, "192.168.1.40", "testuser", "CBS1");
			System.err.println("client is logged in? "+client.isRosterLoaded());
			client.roster.fetchChannelList();
			client.roster.joinChannelByName("One to One", null, false, true);
			

		}
		catch (IOException e) {
		System.err.println("Exception in connecting "+e.getMessage());
		}
		catch (RequestTimeoutException exp) {
		System.err.println("Timeout in connecting "+exp.getMessage());
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean arg0) {
		try {
		client.disconnect();
		}
		catch (IOException e) {
		}
		

	}

}
