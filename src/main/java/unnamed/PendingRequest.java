package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * One request of a RelayNotifyClient waiting for the relay: done settles when the relay completes
 * it; a request that expects a reply also has a response future and the token the reply must
 * carry, and keeps the reply's payload in result until completion. timeout is its 5-second timer.
 * release() wipes the token and the result.
 */
public final class PendingRequest {
    public final CompletableFuture done;
    public final byte[] token;
    public final CompletableFuture response;
    public byte[] result;
    public Future timeout;

    public PendingRequest(CompletableFuture done, byte[] token, CompletableFuture response) {
        this.done = done;
        this.token = token;
        this.response = response;
    }

    public final synchronized void release() {
        if (this.token != null) {
            Arrays.fill(this.token, (byte) 0);
        }
        byte[] current = this.result;
        if (current != null) {
            Arrays.fill(current, (byte) 0);
        }
        this.result = null;
    }

    @Override
    public final String toString() {
        return "PendingRequest(REDACTED)";
    }
}
