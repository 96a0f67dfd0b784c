package unnamed;

import java.util.List;
import java.util.Set;

/**
 * The clock authority of the share sessions older than RPG_SESSION_V3, which keep no per-peer
 * clock offsets: expiries stand as the members claim them, the member set need only hold this
 * member, and the local clock must not read earlier than any probe sample was received.
 */
public final class LegacyClockAuthority implements DeadlineTracker {
    public final String localId;
    public final List samples;

    public LegacyClockAuthority(String localId, List samples) {
        localId.getClass();
        this.localId = localId;
        this.samples = samples;
    }

    @Override
    public void checkAuthorized(String key, Set values) {
        if (!key.equals(this.localId) || !values.contains(this.localId)) {
            throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
        }
    }

    @Override
    public void advance(long now) {
        if (now < 0L) {
            throw new RejectedOperationException(ErrorCode3.STALE);
        }
        for (Object item : this.samples) {
            if (now < ((PeerClockSample) item).receivedAt) {
                throw new RejectedOperationException(ErrorCode3.STALE);
            }
        }
    }

    @Override
    public long reserve(long amount, long limit, String name) {
        this.advance(limit);
        return amount < 0L ? 0L : amount;
    }
}
