package unnamed;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key side of a relay session's pairing. It is built from the session generation and a wrap
 * key, arms once, and sends key material: a fresh 32-byte seed followed by its HMAC-SHA256 under
 * the wrap key. The relay's challenge is answered with an HMAC over the challenge, which spends
 * the issuer. close() wipes every secret.
 */
public final class RatchetKeyIssuer implements AutoCloseable {
    public static final byte[] MATERIAL_LABEL = "DraraNex/relay/ratchet/material/1\u0000".getBytes(Charsets.UTF_8);
    public static final byte[] RESPONSE_LABEL = "DraraNex/relay/ratchet/response/1\u0000".getBytes(Charsets.UTF_8);
    public static final SecureRandom RANDOM = new SecureRandom();

    public final int generation;
    public final SessionPolicy policy;
    public final byte[] wrapKey;
    public byte[] seedA;
    public byte[] seedB;
    public boolean armed = true;
    public boolean spent;
    public boolean closed;

    public RatchetKeyIssuer(int generation, byte[] wrapKey, byte[] seedB, SessionPolicy policy) {
        if (wrapKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.generation = generation;
        this.policy = policy;
        this.wrapKey = Arrays.copyOf(wrapKey, 32);
        this.seedB = seedB == null ? null : Arrays.copyOf(seedB, seedB.length);
    }

    public final synchronized byte[] deriveMaterial() {
        requireOpen();
        if (this.seedA == null) {
            this.seedA = new byte[32];
            RANDOM.nextBytes(this.seedA);
        }
        byte[] generationBytes = ByteBuffer.allocate(4).putInt(this.generation).array();
        byte[] proof = mac(MATERIAL_LABEL, generationBytes, this.seedA);
        byte[] material = new byte[64];
        System.arraycopy(this.seedA, 0, material, 0, 32);
        System.arraycopy(proof, 0, material, 32, 32);
        Arrays.fill(proof, (byte) 0);
        return material;
    }

    /** Answers the challenge once; the challenge's secret becomes seedB. */
    public final synchronized byte[] respond(WatchChallenge challenge) {
        requireOpen();
        if (this.spent || this.seedA == null) {
            RelayProtocol2.failWith(ConnectionErrorCode.STATE);
            throw null;
        }
        byte[] response = mac(RESPONSE_LABEL, this.seedA, challenge.nonce, challenge.secret);
        if (this.seedB != null) {
            Arrays.fill(this.seedB, (byte) 0);
        }
        this.seedB = Arrays.copyOf(challenge.secret, challenge.secret.length);
        this.spent = true;
        return response;
    }

    private void requireOpen() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
    }

    private byte[] mac(byte[] label, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(this.wrapKey, "HmacSHA256"));
            mac.update(label);
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.armed = false;
        Arrays.fill(this.wrapKey, (byte) 0);
        if (this.seedA != null) {
            Arrays.fill(this.seedA, (byte) 0);
        }
        if (this.seedB != null) {
            Arrays.fill(this.seedB, (byte) 0);
        }
    }

    @Override
    public final String toString() {
        return "RatchetKeyIssuer(REDACTED)";
    }
}
