package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The second step of a relation transfer: the payload after the encoded attempt, sealed by the
 * session under the route for its purpose (0 with the pairing key, else with the stored local
 * proof), as OwnerContextFunction seals.
 */
public final class PayloadCallback {
    public final SyncSession2 session;
    public final int flags;
    public final byte[] payload;
    public final int purpose;
    public final Route route;

    public PayloadCallback(SyncSession2 session, int flags, byte[] payload, int purpose, Route route) {
        this.session = session;
        this.flags = flags;
        this.payload = payload;
        this.purpose = purpose;
        this.route = route;
    }

    public final byte[] apply(byte[] attempt) {
        // The flags, then the attempt and the payload, each with a 4-byte
        // big-endian length.
        byte[] framed = ByteBuffer.allocate(12 + attempt.length + this.payload.length).putInt(this.flags)
                .putInt(attempt.length).put(attempt).putInt(this.payload.length).put(this.payload).array();
        byte[] key = this.purpose == 0 ? this.session.localPairing.keyBytes() : this.session.localStorage.read("local-proof");
        if (key == null) {
            ProtocolCodecs.throwNullValue();
            throw null;
        }
        try {
            return this.session.sealPayload(framed, this.purpose == 0 ? 0 : 1, key, this.route);
        } finally {
            Arrays.fill(framed, (byte) 0);
            if (this.purpose != 0) {
                Arrays.fill(key, (byte) 0);
            }
        }
    }
}
