package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends poll requests over a link: the latest (request id, batch) waits in pending, replacing an
 * older one, and schedule() hands it to the sender on the first worker of the pool.
 */
public final class PollingClient {
    public final AtomicReference pending = new AtomicReference();
    public final RequestTokens tokens;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final PollLink link;
    final BinaryOperation sender;

    public PollingClient(RequestTokens tokens, PollLink link, BinaryOperation sender) {
        this.tokens = tokens;
        this.link = link;
        this.sender = sender;
    }

    public final void schedule() {
        tokens.pool().workers[0].execute(new ActionRunnable(18, this));
    }

    public final void shutdown() {
        active.set(false);
        ValuePair left = (ValuePair) pending.getAndSet(null);
        if (left != null && left.second != null) {
            ((PollBatch) left.second).close();
        }
    }
}
