package unnamed;

import java.util.Arrays;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

/** An Ed25519 private key: its 32-byte seed (RFC 8032). */
public class EdPrivateKeyParams extends FlagOption {
    private final byte[] seed;

    public EdPrivateKeyParams(byte[] bytes, int offset) {
        super(true);
        this.seed = Arrays.copyOfRange(bytes, offset, offset + 32);
    }

    public final byte[] getEncoded() {
        return this.seed.clone();
    }

    public final EdPublicKeyParams generatePublicKey() {
        byte[] publicKey = new byte[32];
        Ed25519.generatePublicKey(this.seed, 0, publicKey, 0);
        return new EdPublicKeyParams(publicKey, 0);
    }

    /** The 64-byte signature of [length] bytes of [message] from [offset]. */
    public final byte[] sign(byte[] message, int offset, int length) {
        byte[] signature = new byte[64];
        Ed25519.sign(this.seed, 0, message, offset, length, signature, 0);
        return signature;
    }
}
