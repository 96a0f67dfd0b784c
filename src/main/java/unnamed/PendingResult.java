package unnamed;

import android.net.Uri;
import java.util.concurrent.CompletableFuture;

/**
 * Pairs a future with the supplier used to supply its value; the account screen also uses it to park
 * a picker result (request code, chosen uri, account at prompt time) until it can be handled.
 */
public final class PendingResult {
    public final CompletableFuture result;
    public final Supplier supplier;
    public final int requestCode;
    public final Uri uri;
    public final AccountSnapshot account;

    public PendingResult(CompletableFuture result, Supplier supplier) {
        this.result = result;
        this.supplier = supplier;
        this.requestCode = 0;
        this.uri = null;
        this.account = null;
    }

    public PendingResult(int requestCode, Uri uri, AccountSnapshot account) {
        this.result = null;
        this.supplier = null;
        this.requestCode = requestCode;
        this.uri = uri;
        this.account = account;
    }
}
