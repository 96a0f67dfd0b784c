package unnamed;

import java.util.Arrays;

public final class RecoveryMessage {
    public final NegotiationStep type;
    public final CborEncoder peer;
    public final byte[] payload;
    public final byte[] extra;
    /** The peer's key bundle, read from the same 67-byte encoding as peer. */
    public final KeyBundle keys;

    /** A message whose peer bundle is given as parsed keys; peer holds the same encoding. */
    public RecoveryMessage(NegotiationStep type, KeyBundle keys, byte[] payload, byte[] extra) {
        this(type, CborCodec.parse(keys.encoded()), payload, extra);
    }

    public RecoveryMessage(NegotiationStep type, CborEncoder peer, byte[] payload, byte[] extra) {
        type.getClass();
        this.type = type;
        this.peer = peer;
        this.keys = CborFields.parseKeyBundle(peer.toBytes());
        this.payload = Arrays.copyOf(payload, payload.length);
        this.extra = extra != null ? Arrays.copyOf(extra, extra.length) : null;
    }

    public final byte[] encode() {
        return ProtocolCodecs.concat(ProtocolCodecs.utf8("org.draranex/recovered-connection/message/1\u0000"), this.payload);
    }

    public final byte[] getPayload() {
        return Arrays.copyOf(this.payload, this.payload.length);
    }

    public final int getMessageType() {
        return this.extra == null ? 1 : 2;
    }

    public final byte[] getOptionalData() {
        return this.extra != null ? Arrays.copyOf(this.extra, this.extra.length) : null;
    }

    @Override
    public final String toString() {
        return ResourceUtils.concat3("MeetingRecoveryMessage(", this.type.name(), ", crypto-only, REDACTED)");
    }
}
