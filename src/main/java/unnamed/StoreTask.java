package unnamed;

import android.net.Uri;

/**
 * Saves the recovery file of the account state captured when the picker opened to the newly
 * chosen location, verifies it and remembers the location; returns the account state written.
 */
public final class StoreTask implements Task {
    public final RecoveryDocumentManager store;
    public final Uri location;
    public final AccountSnapshot account;
    public final int kind;

    public StoreTask(RecoveryDocumentManager store, Uri location, AccountSnapshot account, int kind) {
        this.store = store;
        this.location = location;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return new UriLoadTask(store, location, account, 0).call();
    }
}
