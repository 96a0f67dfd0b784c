package unnamed;

import java.util.ArrayList;

/**
 * A lease on a relay service for one account key: the key and signature binding it was granted
 * for, the import session and channel it holds, and the window [validFrom, validUntil) in which it
 * may be used. The owner releases it by clearing active and closing what it holds, including the
 * resources pending on it.
 */
public final class RelayLease {
    public final KeyRef key;
    public final Signature binding;
    public final ImportSession session;
    public final Handle handle;
    public final long validFrom;
    public final long validUntil;
    public final AccountRecord2 connection;
    public final RelaySession relaySession;
    public final ArrayList pending = new ArrayList();
    public boolean active = true;

    public RelayLease(KeyRef key, Signature binding, ImportSession session, Handle handle, long validFrom, long validUntil,
                      AccountRecord2 connection, RelaySession relaySession) {
        this.key = key;
        this.binding = binding;
        this.session = session;
        this.handle = handle;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.connection = connection;
        this.relaySession = relaySession;
    }

    /** The relay service record the lease was granted on. */
    public final AccountRecord2 getConnection() {
        return this.connection;
    }

    /** The relay session bound to the lease, if any. */
    public final RelaySession getSession() {
        return this.relaySession;
    }

    @Override
    public final String toString() {
        return "RelayLease(REDACTED)";
    }

    /** What the lease holds open on the relay: its channel. */
    public static final class Handle {
        public final RelayChannel channel;

        public Handle(RelayChannel channel) {
            this.channel = channel;
        }
    }
}
