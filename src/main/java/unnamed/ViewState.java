/*
 * Value pairing an AccountSnapshot with a settings list, compared and hashed by both fields;
 * equals and hashCode need both to be non-null.
 */
package unnamed;

import java.util.List;

public final class ViewState {
    public final AccountSnapshot account;
    public final List settings;

    public ViewState(AccountSnapshot account, List settings) {
        this.account = account;
        this.settings = settings;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ViewState)) {
                return false;
            }
            ViewState other = (ViewState) obj;
            return this.account.equals(other.account) && this.settings.equals(other.settings);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with a 31 multiplier over the same fields equals uses; the
        // list's hash depends on element order.
        return (this.account.hashCode() * 31) + this.settings.hashCode();
    }

    @Override
    public String toString() {
        return "ViewState(account=" + this.account + ", settings=" + this.settings + ")";
    }
}
