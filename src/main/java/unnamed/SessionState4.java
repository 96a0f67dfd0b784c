package unnamed;

import java.util.Map;

/**
 * A live gate mailbox session: the nonce base, the mailbox (session) id the relay gave, the keys
 * per direction, and its three limits in u64 milliseconds (renew-by, expiry, and the hard end
 * after the extension allowance). A put or poll is valid only before all three.
 */
public final class SessionState4 {
    public final byte[] nonce;
    public final byte[] mailboxId;
    public final Map mailboxKeys;
    // The same keys under the name pollers read.
    public final Map readKeys;
    public final long ttlDeadline;
    public final long expiry;
    public final long invalidAfter;
    // The tags a poll names: the mailbox id (echoed by the relay) and the nonce base.
    public final byte[] localTag;
    public final byte[] remoteTag;

    public SessionState4(byte[] nonce, byte[] mailboxId, Map mailboxKeys, long ttlDeadline, long expiry, long invalidAfter) {
        this.nonce = nonce;
        this.mailboxId = mailboxId;
        this.mailboxKeys = mailboxKeys;
        this.readKeys = mailboxKeys;
        this.ttlDeadline = ttlDeadline;
        this.expiry = expiry;
        this.invalidAfter = invalidAfter;
        this.localTag = mailboxId;
        this.remoteTag = nonce;
    }

    @Override
    public String toString() {
        return "SessionState4(REDACTED)";
    }
}
