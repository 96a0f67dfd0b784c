package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contact pins of an account, keyed by the hex of each contact's key. Reads happen under the
 * table's monitor; once closed the table gives nothing.
 */
public final class AccountTable {
    public final Map accounts;
    public boolean closed;

    public AccountTable(Map accounts) {
        this.accounts = new LinkedHashMap(accounts);
    }

    /** True when the pin under {@code key} exists and is of {@code epoch}. */
    public final synchronized boolean hasEntry(long epoch, String key) {
        return getEntry(epoch, key) != null;
    }

    /** The pin under {@code key} when it is of {@code epoch}, else null. */
    public final synchronized AccountContactPin getEntry(long epoch, String key) {
        if (closed) {
            return null;
        }
        Object entry = accounts.get(key);
        return entry instanceof AccountContactPin && ((AccountContactPin) entry).epoch == epoch ? (AccountContactPin) entry : null;
    }

}
