/*
 * Cancels a pending relay offer: it reads the holder's flag and zeroes the secret, then marks the
 * pending token's job CANCELLED. If the relay's active slot still holds that token, it is
 * detached. Last, a MediaCompletionTask is posted to the relay's main handler with a fresh tracer
 * snapshot and the flag read at the start.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class CancelRelayTask implements Task {
    public final BooleanHolder state;
    public final byte[] secret;
    public final TableController relay;
    public final CancelToken pending;
    public final long requestId;
    public final long peerId;
    public final TaggedCallback callback;
    public final EventToken cancelToken;

    public CancelRelayTask(BooleanHolder state, byte[] secret, TableController relay, CancelToken pending, long requestId, long peerId, TaggedCallback callback, EventToken cancelToken) {
        this.state = state;
        this.secret = secret;
        this.relay = relay;
        this.pending = pending;
        this.requestId = requestId;
        this.peerId = peerId;
        this.callback = callback;
        this.cancelToken = cancelToken;
    }

    @Override
    public final Object run() {
        final boolean flag = state.flag;
        byte[] bytes = secret;
        // The secret array is zeroed in place, so whoever passed it sees only zeros once this task
        // has run.
        Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        // mark the pending offer cancelled and clear it if it is still the active one
        ((AtomicReference) pending.handle.state).set(JobState.CANCELLED);
        AtomicReference active = relay.activeToken;
        // The compare-and-set is retried only while the slot still holds pending; if another token
        // has replaced it, the loop ends and leaves that token in place.
        while (!active.compareAndSet(pending, null) && active.get() == pending) {}
        final EventToken token = relay.tracer.captureSnapshot();
        relay.mainHandler.post(new MediaCompletionTask(relay, token, requestId, peerId, callback, flag, cancelToken));
        return Unit.INSTANCE;
    }
}
