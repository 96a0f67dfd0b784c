package unnamed;

import java.util.Arrays;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

/** An Ed25519 public key: its 32-byte encoding (RFC 8032). */
public class EdPublicKeyParams extends FlagOption {
    private final byte[] key;

    public EdPublicKeyParams(byte[] bytes, int offset) {
        super(false);
        this.key = Arrays.copyOfRange(bytes, offset, offset + 32);
    }

    public final byte[] getEncoded() {
        return this.key.clone();
    }

    /** Whether [signature] is a valid 64-byte signature of [length] bytes of [message] from [offset]. */
    public final boolean verify(byte[] signature, byte[] message, int offset, int length) {
        return signature.length == 64 && Ed25519.verify(signature, 0, this.key, 0, message, offset, length);
    }
}
