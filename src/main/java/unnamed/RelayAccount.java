package unnamed;

import java.util.Arrays;

/**
 * The local account as an in-person relay exchange sees it: its 16-byte id, its descriptor map
 * (keys 7 and 8 hold the ids that route envelopes repeat), the time no envelope may outlive and
 * its own introduction keys.
 */
public final class RelayAccount {
    public final LongKeyMap descriptor;
    public final Self self;
    private final byte[] accountId;
    private final long timeLimit;

    public RelayAccount(byte[] accountId, LongKeyMap descriptor, long timeLimit, PeerKeys keys) {
        this.accountId = Arrays.copyOf(accountId, accountId.length);
        this.descriptor = descriptor;
        this.timeLimit = timeLimit;
        this.self = new Self(keys);
    }

    public final byte[] accountId() {
        return Arrays.copyOf(accountId, accountId.length);
    }

    public final long timeLimit() {
        return timeLimit;
    }

    /** This account's own side. */
    public static final class Self {
        public final PeerKeys keys;

        public Self(PeerKeys keys) {
            this.keys = keys;
        }
    }
}
