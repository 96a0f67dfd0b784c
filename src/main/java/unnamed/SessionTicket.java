package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The relay session ticket (version 2): an integer-keyed CBOR map with keys 0..9.
 * 0 version, 1 session nonce, 2 gate nonce, 3 service name, 4 gate id (u32), 5 capability
 * digests, 6 session epoch, 7 challenge nonce, 8 proof-of-work nonce, 9 expiry.
 * The encoding is canonical, so a parsed ticket re-encodes to exactly its received bytes.
 */
public final class SessionTicket {
    public static final long VERSION = 2L;

    public final byte[] sessionNonce;
    public final byte[] gateNonce;
    public final String serviceName;
    public final int gateId;
    public final List capabilities;
    public final int epoch;
    public final byte[] challengeNonce;
    public final long nonce;
    public final long expiresAt;

    public SessionTicket(byte[] sessionNonce, byte[] gateNonce, String serviceName, int gateId,
                         List capabilities, int epoch, byte[] challengeNonce, long nonce, long expiresAt) {
        this.sessionNonce = sessionNonce;
        this.gateNonce = gateNonce;
        this.serviceName = serviceName;
        this.gateId = gateId;
        this.capabilities = new ArrayList(capabilities);
        this.epoch = epoch;
        this.challengeNonce = challengeNonce;
        this.nonce = nonce;
        this.expiresAt = expiresAt;
    }

    /** The canonical CBOR encoding of this ticket. */
    public byte[] encode() {
        List caps = new ArrayList(capabilities.size());
        for (Object cap : capabilities) {
            caps.add(new CborByteString((byte[]) cap));
        }
        CborMap map = CborMaps.tuple(
                new ValuePair(0, new CborUnsigned(VERSION)),
                new ValuePair(1, new CborByteString(sessionNonce)),
                new ValuePair(2, new CborByteString(gateNonce)),
                new ValuePair(3, new StringValue(serviceName)),
                new ValuePair(4, new CborUnsigned(gateId & 0xFFFFFFFFL)),
                new ValuePair(5, new CborArray(caps)),
                new ValuePair(6, new CborUnsigned(epoch & 0xFFFFFFFFL)),
                new ValuePair(7, new CborByteString(challengeNonce)),
                new ValuePair(8, new CborUnsigned(nonce)),
                new ValuePair(9, new CborUnsigned(expiresAt)));
        return CborCodec.encode(map);
    }
}
