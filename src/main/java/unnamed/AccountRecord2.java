package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * A parsed relay service record (DRARANEX-RELAY-SERVICE/1, see RelayProtocol2.parseServiceRecord):
 * the service id, its validity (epoch start, expiry, grace end), endpoints, roster, owner link and
 * the exact bytes it was parsed from. The record is immutable; the bytes are kept as a copy.
 */
public final class AccountRecord2 {
    public final String accountId;
    // Callers also read the service id as id and relayId.
    public final String id;
    public final String relayId;
    // The service id is also the owner a relay option names and the scope its keys are issued
    // under; the digest is also the context id an option built from the record carries.
    public final String ownerId;
    public final String scope;
    public final String contextId;
    public final long notBefore;
    public final long notAfter;
    public final long graceEndsAt;
    public final List endpoints;
    // The endpoints (RelayServiceEndpoint, each with its certificate payload), also read as items
    // and certificates.
    public final List items;
    public final List<RelayServiceEndpoint> certificates;
    // The certificates, under the name the lease acquisition reads them by.
    public final List<RelayServiceEndpoint> chain;
    // The service's public key (hex), or null when the record carries none.
    public final String publicKey;
    public final RosterMessage roster;
    public final RelayLink ownerLink;
    public final byte[] exported;
    // The service id, also read as accountName; digest (also alias) is the lowercase hex SHA-256 of
    // the exported bytes; revision is the epoch start.
    public final String accountName;
    public final String digest;
    public final String alias;
    public final long revision;
    // Callers also read revision as generation and digest as stateHash.
    public final long generation;
    public final String stateHash;
    // The service id is also the principal its relay credentials are sealed under (sealingKey);
    // type is the service stack the record declares (field 8).
    public final String sealingKey;
    public final String type;
    // When this copy of the record was last seen (clock value); kept in memory only.
    public long timestamp;

    public AccountRecord2(String accountId, long notBefore, long notAfter, long graceEndsAt, List endpoints,
                          RosterMessage roster, RelayLink ownerLink, byte[] exported) {
        this.accountId = this.id = this.relayId = this.ownerId = this.scope = accountId;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.graceEndsAt = graceEndsAt;
        this.endpoints = this.items = this.certificates = this.chain = endpoints;
        this.roster = roster;
        this.ownerLink = ownerLink;
        this.exported = Arrays.copyOf(exported, exported.length);
        this.accountName = this.sealingKey = accountId;
        this.type = CborChecks.textField(CborChecks.fields(CborCodec.decode(this.exported, CborChecks.OPTIONS), new IntInterval(0, 9, 1)), 8);
        this.revision = this.generation = notBefore;
        try {
            this.digest = this.alias = this.stateHash = this.contextId = ByteArrays.joinToString(
                    java.security.MessageDigest.getInstance("SHA-256").digest(this.exported), new MultiFunction(24));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String key;
        try {
            key = ByteArrays.joinToString(getPublicKey(), new MultiFunction(24));
        } catch (Exception absent) {
            key = null;
        }
        this.publicKey = key;
    }

    /** The record is valid from notBefore up to, not including, notAfter; otherwise VALIDITY. */
    public final void checkValidAt(long now) {
        if (now < notBefore || now >= notAfter) {
            throw new RelayServiceException(ErrorKind2.VALIDITY);
        }
    }

    /** The exported record bytes, as a fresh copy. */
    public final byte[] getEncoded() {
        return Arrays.copyOf(exported, exported.length);
    }

    /** Records when the record was seen; callers also call it setTimestamp and updateTimestamp. */
    public final void markSeen(long now) {
        this.timestamp = now;
    }

    public final void setTimestamp(long now) {
        markSeen(now);
    }

    public final void updateTimestamp(long now) {
        markSeen(now);
    }

    public final void observe(long now) {
        markSeen(now);
    }

    public final void applyUpdate(AccountRecord2 previous) {
        inheritFrom(previous);
    }

    /** An accepted update of a stored record keeps the latest time either copy was seen. */
    public final void inheritFrom(AccountRecord2 previous) {
        this.timestamp = Math.max(this.timestamp, previous.timestamp);
    }

    /** The service's 32-byte public key (field 1 of the exported record), as a fresh copy. */
    public final byte[] getPublicKey() {
        CborItem root = CborCodec.decode(exported, CborChecks.OPTIONS);
        return CborChecks.bytesField(CborChecks.fields(root, new IntInterval(0, 9, 1)), 1, new IntInterval(32, 32, 1));
    }

    @Override
    public final String toString() {
        return "AccountRecord2(" + accountId + ")";
    }
}
