/*
 * Fetches an XML document over HTTP on a background thread and flattens it into the results table.
 * fetch starts the worker, run reads the whole body into memory, and parseResponse walks it.
 * parseResponse stores the text of simple elements by tag name and hands any diffgr:diffgram block
 * to parseRow, which stores each row as a KeyValueTable. Callers poll done, which run sets in its
 * finally block, and then read status and results. Two fetches running at once would share buffer
 * and results.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class XmlHttpClient implements Runnable {
	public Hashtable results;
	private String resultKey;
	private String url;
	private boolean verbose;
	public boolean done;
	public String status;
	private Thread worker;
	/**
	 * The read buffer is kept across fetches: run grows it for large responses, and the larger
	 * size stays for later fetches.
	 */
	private byte[] buffer = new byte[5120];

	public String rowName;
	public int rowCount;

	public XmlHttpClient(MIDlet midlet) {
		this.results = new Hashtable();
		this.verbose = true;
		this.done = false;
		this.status = "";
	}

	public final void fetch(String url, String resultKey) {
		this.url = url;
		this.resultKey = resultKey;
		this.done = false;
		this.status = "";
		// A null URL finishes at once, with no thread started and results left as they were.
		if (url == null) {
			this.done = true;
			this.worker = null;
		} else {
			this.worker = new Thread(this);
			this.worker.start();
		}
	}

	public final void run() {
		HttpConnection httpConnection = null;
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;

		try {
			httpConnection = (HttpConnection) Connector.open(this.url);
			final int responseCode = httpConnection.getResponseCode();
			// Codes 100 to 399 count as success, so 302 gives 3; status is set before the body is
			// read.
			final int response = responseCode / 100;
			if (response == 1 || response == 2 || response == 3) {
				this.status = "HTTP Successful: " + responseCode;
			} else {
				this.status = "Error";
			}
			dataInputStream = httpConnection.openDataInputStream();
			int read = 0;
			int n = 0;
			// Read the whole response, growing this client's buffer as needed
			while (true) {
				// read counts the bytes stored so far. Once it reaches the buffer's length the
				// buffer grows to read + 512, for example from 5120 to 5632 after the first 5120
				// bytes, so the next read has room.
				read += n;
				if (read >= this.buffer.length) {
					final byte[] array = new byte[read + 512];
					System.arraycopy(this.buffer, 0, array, 0, read);
					this.buffer = array;
				}
				if ((n = dataInputStream.read(this.buffer, read, this.buffer.length - read)) == -1) {
					break;
				}
			}
			// Only the bytes actually read are copied out for parsing.
			final byte[] array2 = new byte[read];
			System.arraycopy(this.buffer, 0, array2, 0, read);
			byteArrayInputStream = new ByteArrayInputStream(array2);

			parseResponse(byteArrayInputStream);
		}
		catch (Exception e) {
			// A failure while connecting, reading or parsing sets status to Error, and results
			// keep whatever parseResponse had stored by then.
			this.status = "Error";
			System.out.println("exception: " + e.toString());
		}
		finally {
			try {
				httpConnection.close();
				dataInputStream.close();
				byteArrayInputStream.close();
			} catch (NullPointerException e2) {
			} catch (IOException ex2) {
			}
			// done is set last, after the streams are closed, so a caller that sees it set can
			// read status and results.
			this.done = true;
			this.worker = null;
		}
	}

	private void parseResponse(ByteArrayInputStream byteArrayInputStream) {
		InputStreamReader inputStreamReader;
		XmlTokenizer xmlParser;
		int eventType;
		String key = "";

		inputStreamReader = new InputStreamReader(byteArrayInputStream);

		xmlParser = new XmlTokenizer();

		// The results of the previous fetch are cleared before parsing starts.
		this.results.clear();

		try {
			xmlParser.setInput(inputStreamReader);
			int prevToken = 0;
			eventType = xmlParser.nextTag();
			// The first element must be named resultKey; otherwise the exception is caught below
			// and results stay empty.
			xmlParser.require(XmlTokenizer.START_TAG, null, this.resultKey);

			eventType = xmlParser.next();
			while (eventType != XmlTokenizer.END_DOCUMENT) {
				switch (eventType) {
					case XmlTokenizer.START_TAG:
						key = xmlParser.name;
						if (key.equals("diffgr:diffgram")) {
							parseRow(xmlParser);
						}
						break;
					case XmlTokenizer.TEXT:
						// Only text that directly follows a start tag is stored, under that tag's
						// name, and a later element with the same name overwrites it.
						if (prevToken == XmlTokenizer.START_TAG) {
							String value = xmlParser.getText();
							results.put(key, value);
						}
						break;

				}
				prevToken = eventType;
				eventType = xmlParser.next();
			}// while ends
		}// try ends
		catch (Exception e) {
			System.out.println("e-" + e.toString());
		}

		// check result hashtable

		if (verbose) {
			try {
				Enumeration dataEnum = results.keys();

				while (dataEnum.hasMoreElements()) {
					dataEnum.nextElement();
				}
			} catch (Exception e) {
			}
		}
	}

	private void parseRow(XmlTokenizer xmlParser) {
		int eventType;
		int prevToken;
		prevToken = 0;
		String currentToken = null;
		KeyValueTable rowTable = new KeyValueTable(8);
		boolean loop = true;
		rowCount = 0;

		try {
			// Skip ahead to the first element carrying a diffgr:id attribute
			while (loop) {
				// Skips ahead to the first start tag with a diffgr:id attribute; if the end of the
				// document comes first, the method returns with no rows.
				eventType = xmlParser.next();
				if (eventType == XmlTokenizer.END_DOCUMENT) {
					return;
				} else if (eventType == XmlTokenizer.START_TAG) {
					for (int i = 0; i < xmlParser.attributeCount; i++) {
						if (xmlParser.getAttributeName(i).equals("diffgr:id")) {
							loop = false;
							break;
						}
					}
				}
			}
			
			// That tag's name marks a row, so each later end tag with the same name closes one
			// row.
			rowName = xmlParser.name;// super tag
			do {
				eventType = xmlParser.next();

				switch (eventType) {
					case XmlTokenizer.START_TAG:
						currentToken = xmlParser.name;
						break;

					case XmlTokenizer.TEXT:
						// Leaf text is trimmed and stored under its element name, and blank text
						// is dropped.
						if (prevToken == XmlTokenizer.START_TAG) {
							String value = xmlParser.getText();
							value = value.trim(); // get rid of leading spaces
							if ((value).length() > 0) {
								rowTable.put(currentToken, value);
							}
						}
						break;

					case XmlTokenizer.END_TAG:
							currentToken = xmlParser.name;
							if ((currentToken).equals(rowName)) {
								// Rows are keyed by the row name plus a count starting at 1, so a
								// row element named item gives item1, item2, and each row gets a
								// fresh table.
								rowCount++;
								
								// put row in result
								results.put(rowName + String.valueOf(rowCount), rowTable);
								rowTable = new KeyValueTable(8);

							} else if (currentToken.equals("diffgr:diffgram")) {
								// The closing diffgram tag hands control back to parseResponse.
								return;
							}

						break;
				}
				prevToken = eventType;
			} while (eventType != XmlTokenizer.END_DOCUMENT);
		}
		catch (Exception e) {
			// A parse failure inside the block sets status to Error, and rows stored before it
			// remain.
			this.status = "Error";
			e.printStackTrace();
		}

	}

}
