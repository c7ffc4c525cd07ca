/*
 * Builds the "im-setstatus" request. The constructor rejects a null session and any status outside
 * 0 to 18, so a status of 19 throws "status=19". writeTo then writes one empty element with cid
 * and status, plus protocol and accountName when an account is given.
 */
package unnamed;

/**
 * Request that changes the IM status. The protocol and account name are only
 * sent when an account name is given.
 */

public final class SetStatusRequest extends SimpleRequest {
	private final Address session;
	private String accountName;
	private String protocol;
	private int status;

	public SetStatusRequest(Address session, String protocol, String accountName,
			int status) {
		super("im-setstatus");
		if (session == null) {
			throw new IllegalArgumentException("sessionCID null");
		} else if (status >= 0 && status <= 18) {
			this.session = session;
			this.protocol = protocol;
			this.accountName = accountName;
			this.status = status;
		} else {
			throw new IllegalArgumentException("status=" + status);
		}
	}

	public final void writeTo(RequestWriter writer) {
		// The account name alone decides the form: a protocol without an account name is not
		// written.
		if (this.accountName == null) {
			writer.writeEmptyElement(this.name, new String[] { "cid", "status" },
					new String[] { this.session.format(),
							String.valueOf(this.status) });
		} else {
			writer
					.writeEmptyElement(this.name, new String[] { "cid",
							"protocol", "accountName", "status" },
							new String[] { this.session.format(),
									this.protocol, this.accountName,
									String.valueOf(this.status) });
		}
	}
}
