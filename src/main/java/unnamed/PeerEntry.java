package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A peer registered with the live dispatcher: the id of its current key, whether that
 * registration is still live (cleared once when the peer is lost or re-keyed), the sequence
 * counter of the calls made to it, and the replay window of the requests it sends.
 */
public final class PeerEntry {
    public final String keyId;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicLong counter = new AtomicLong();
    public final ReplayWindow replay = new ReplayWindow();

    public PeerEntry(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public String toString() {
        return "PeerEntry(active=" + this.active.get() + ')';
    }
}
