/*
 * Parses the server's reply to an account-list request. A success element becomes a list of
 * account items read from its im-account children, each carrying protocol, account name, password,
 * nick and settings. A failure element sets the failure code and passes its reason on. Callers run
 * parse first and then read the items through getAccounts.
 */
package unnamed;

import java.util.Vector;

public class AccountListResult extends ServerResult {

    private Vector accounts;

    public AccountListResult() {
        super("IMGetAccountListResult");
    }

    public final void parse(XmlElement el)
        throws ParseException {
        if (el.name.equals("im-getaccountlist-ok")) {
            resultCode = 0;

            accounts = new Vector();

            XmlElement[] arr = el.getChildren("im-account");
            for (int i = 0; i < arr.length; i++) {
                XmlElement elem = arr[i];
                ListenableItem acc = new ListenableItem(elem.getAttribute("protocol"),
                    elem.getAttribute("accountName"));
                acc.password = elem.getAttribute("password");
                acc.setAlias(elem.getAttribute("nick"));
                acc.settings = elem.getAttribute("settings");
                accounts.addElement(acc);
            }
            return;
        }
        if (el.name.equals("im-getaccountlist-fail")) {
            resultCode = 1;

            this.selectOption(el.getAttribute("reason"));
            return;
        }
        throw new ParseException("Unrecognized: " + el.name);
    }

    /**
     * Call only after parse has seen a success element; otherwise accounts is still null and
     * size() throws NullPointerException.
     */
    public final ListenableItem[] getAccounts() {
        ListenableItem[] items = new ListenableItem[accounts.size()];
        return (ListenableItem[])ArrayUtil.toArray(accounts, items);
    }
}
