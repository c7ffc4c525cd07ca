package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Loader of a portal list's entries; done once they are in, busy while keys must wait.
 */
public final class ContentFetcher {
	/** Captions of the PortalListItem fields, by slot index (22 amount, 23 Bees). */
	public static String[] fieldCaptions = new String[28];

	static {
		fieldCaptions[22] = "Amount (RM)";
		fieldCaptions[23] = "Bees";
	}

	public boolean done;
	public boolean busy;
	private PortalListItem[] entries;

	public ContentFetcher(MIDlet midlet) {
	}

	public final PortalListItem[] getEntries() {
		return entries;
	}
}
