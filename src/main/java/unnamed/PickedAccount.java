/*
 * Immutable pair of a Uri and an account, with value equality over both fields.
 */
package unnamed;

import android.net.Uri;

public final class PickedAccount {
    public final Uri uri;
    public final Challenge2 account;

    public PickedAccount(Uri uri, Challenge2 account) {
        // A null uri or account fails here with NullPointerException, so hashCode can dereference
        // both directly.
        uri.getClass();
        account.getClass();
        this.uri = uri;
        this.account = account;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PickedAccount)) {
            return false;
        }
        PickedAccount accountPicker = (PickedAccount) obj;
        return Objects2.areEqual(this.uri, accountPicker.uri) && Objects2.areEqual(this.account, accountPicker.account);
    }

    @Override
    public final int hashCode() {
        // Equals 31 times the uri hash plus the account hash.
        return this.account.hashCode() + (this.uri.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Picked(uri=" + this.uri + ", account=" + this.account + ")";
    }
}
