package unnamed;

import java.util.Objects;

/**
 * One call or reply of the live group RPC as RpcCodec carries it: the call id, the operation
 * kind, the sender and recipient ids, the key id, the CBOR body and, in the sequenced form, the
 * sequence number. toString hides its contents.
 */
public final class LivePacket {
    public final String callId;
    public final String kind;
    public final String sender;
    public final String recipient;
    public final String keyId;
    public final CborValue payload;
    public final Long sequence;

    /** Every argument except the call id and the sequence must be non-null. */
    public LivePacket(String callId, String kind, String sender, String recipient, String keyId, CborValue payload, Long sequence) {
        this.callId = callId;
        this.kind = Objects.requireNonNull(kind);
        this.sender = Objects.requireNonNull(sender);
        this.recipient = Objects.requireNonNull(recipient);
        this.keyId = Objects.requireNonNull(keyId);
        this.payload = Objects.requireNonNull(payload);
        this.sequence = sequence;
    }

    @Override
    public final String toString() {
        return "LivePacket(REDACTED)";
    }
}
