/*
 * Holds an account's identity key pair until close, after which every read through getLease or
 * primaryKey throws a CLOSED protocol error.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AccountLiveLease implements AutoCloseable {
    public final AtomicBoolean open = new AtomicBoolean(true);
    public volatile IdentityKeyPair lease;

    public AccountLiveLease(IdentityKeyPair ikp) {
        this.lease = ikp;
    }

    /**
     * Both a cleared open flag and a null lease map to CLOSED. Because getLease and close share
     * the lock, no reader sees the flag still set while the pair is already cleared.
     */
    public final synchronized IdentityKeyPair getLease() {
        if (!this.open.get()) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
        IdentityKeyPair current = this.lease;
        if (current == null) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
        return current;
    }

    /** The account's primary identity key pair, as the lease holds it. */
    public final IdentityKeyPair primaryKey() {
        return getLease();
    }

    @Override
    public final synchronized void close() {
        this.open.set(false);
        this.lease = null;
    }

    @Override
    public final String toString() {
        return "AccountLiveLease(REDACTED)";
    }
}
