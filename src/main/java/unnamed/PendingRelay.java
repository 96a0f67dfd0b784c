package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * A pairing grant offered to a peer and waiting for its reply: the peer key, the lease snapshot
 * it was offered under, the fence window, the sequence and coordinator generation it carries, the
 * peer's fingerprints and the notify client it went out on. A reply matches it only on all of
 * these.
 */
public final class PendingRelay {
    public final String key;
    public final LeaseSnapshot snapshot;
    public final Window2 window;
    public final long sequence;
    public final long generation;
    public final PeerInfo peer;
    public final RelayNotifyClient client;
    /** Completed with the relay account once this pending entry is promoted, or failed. */
    public final CompletableFuture future = new CompletableFuture();
    /** The account published for this entry once promoted. */
    public volatile RosterEntry account;

    public PendingRelay(String key, LeaseSnapshot snapshot, Window2 window, long sequence, long generation, PeerInfo peer, RelayNotifyClient client) {
        key.getClass();
        this.key = key;
        this.snapshot = snapshot;
        this.window = window;
        this.sequence = sequence;
        this.generation = generation;
        this.peer = peer;
        this.client = client;
    }

    @Override
    public final String toString() {
        return "PendingRelay(key=" + key + ", sequence=" + sequence + ", generation=" + generation + ")";
    }
}
