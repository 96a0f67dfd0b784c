/*
 * Admits each address:type key once, holding at most 2048 keys under the object's monitor; after
 * close, every call is refused.
 */
package unnamed;

import java.util.HashSet;

public final class DedupLimiter implements AutoCloseable {
    public final TokenBucketQueue bucket = new TokenBucketQueue(8, 4);
    public boolean closed;
    public final HashSet keys = new HashSet();
    public int pending;

    @Override
    public final synchronized void close() {
        this.closed = true;
        this.keys.clear();
    }

    public final synchronized boolean tryAcquire(String remoteAddress, String type, TransitionAction action) {
        if (!this.closed) {
            String key = remoteAddress + ':' + type;
            if (!this.keys.contains(key)) {
                // A known key passes without running the action. A new key runs it only while
                // fewer than 2048 keys are stored, and is stored only if the action returns true.
                if (this.keys.size() < 2048 && ((Boolean) action.invoke()).booleanValue()) {
                    this.keys.add(key);
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final synchronized void release() {
        int i = this.pending;
        // Throws when pending is already zero rather than letting it go negative.
        if (i > 0) {
            this.pending = i - 1;
        } else {
            throw new IllegalStateException("Check failed.");
        }
    }
}
