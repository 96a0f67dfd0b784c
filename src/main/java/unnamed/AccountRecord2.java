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
    public final long notBefore;
    public final long notAfter;
    public final long graceEndsAt;
    public final List endpoints;
    public final RosterMessage roster;
    public final RelayLink ownerLink;
    public final byte[] exported;

    public AccountRecord2(String accountId, long notBefore, long notAfter, long graceEndsAt, List endpoints,
                          RosterMessage roster, RelayLink ownerLink, byte[] exported) {
        this.accountId = this.id = this.relayId = accountId;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.graceEndsAt = graceEndsAt;
        this.endpoints = endpoints;
        this.roster = roster;
        this.ownerLink = ownerLink;
        this.exported = Arrays.copyOf(exported, exported.length);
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
