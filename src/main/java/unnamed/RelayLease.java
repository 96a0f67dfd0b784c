package unnamed;

import java.util.ArrayList;

/**
 * A lease on a relay service for one principal: the service record (certificate) and key it was
 * granted for, the owner binding and signature binding it carries, the principal lease that signs
 * its proofs and the channel it holds, and the window [validFrom, validUntil) in which it may be
 * used. The owner releases it by clearing active and closing what it holds, including the
 * resources pending on it.
 */
public final class RelayLease {
    public final AccountRecord2 certificate;
    public final KeyRef key;
    public final RelayOwnerBinding ownerBinding;
    public final Signature binding;
    public final DirectoryLease session;
    // The principal lease and the channel handle, under the names the acquisition reads them by.
    public final DirectoryLease directoryLease;
    public final Handle handle;
    public final Handle peerClock;
    public final long validFrom;
    public final long validUntil;
    public final AccountRecord2 connection;
    public final RelaySession relaySession;
    public final ArrayList pending = new ArrayList();
    // The pending resources, under the names the channel registration and the release step read
    // them by.
    public final ArrayList channels = pending;
    public final ArrayList entries = pending;
    public boolean active = true;
    /** How many acquisitions handed this lease out. */
    public long count;

    public RelayLease(KeyRef key, Signature binding, DirectoryLease session, Handle handle, long validFrom, long validUntil,
                      AccountRecord2 connection, RelaySession relaySession, RelayOwnerBinding ownerBinding) {
        this.key = key;
        this.binding = binding;
        this.session = this.directoryLease = session;
        this.handle = this.peerClock = handle;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.connection = this.certificate = connection;
        this.relaySession = relaySession;
        this.ownerBinding = ownerBinding;
    }

    /**
     * The lease a principal acquisition makes: keyed by the record's id and digest, bound to no
     * account signature.
     */
    public RelayLease(AccountRecord2 certificate, RelayOwnerBinding ownerBinding, DirectoryLease session, Handle handle,
                      long validFrom, long validUntil) {
        this(new KeyRef(certificate.accountId, certificate.digest), null, session, handle, validFrom, validUntil,
                certificate, null, ownerBinding);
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

    /** What the lease holds open on the relay: its session. */
    public static final class Handle {
        public final RelaySession2 channel;

        public Handle(RelaySession2 channel) {
            this.channel = channel;
        }
    }
}
