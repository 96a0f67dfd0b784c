package unnamed;

import java.util.Arrays;
import org.bouncycastle.math.ec.rfc7748.X448Field;
import org.bouncycastle.math.ec.rfc8032.Ed448;

/**
 * Holds an Ed448 public key decoded from exactly 57 bytes.
 */
public final class PublicKeyHolder extends FlagOption {
    public final byte[] publicKey;

    public PublicKeyHolder(byte[] bArr) {
        super(false);
        // Any other length is rejected before any decoding. The copy keeps later changes to the
        // caller's array out of the key.
        if (bArr.length != 57) {
            ErrorReporter.throwInvalid("'buf' must have length 57");
            throw null;
        }
        byte[] copyOfRange = Arrays.copyOf(bArr, 57);
        // The encoding must be canonical and decode to a point of the prime-order subgroup.
        if (!Ed448.validatePublicKeyFull(copyOfRange, 0)) {
            ErrorReporter.throwInvalid("invalid public key");
            throw null;
        }
        this.publicKey = copyOfRange;
    }

    /**
     * Takes an already-decoded point, x then y in sixteen limbs each, with no range check.
     */
    public PublicKeyHolder(Limbs limbs) {
        super(false);
        int[] x = Arrays.copyOfRange(limbs.data, 0, 16);
        int[] y = Arrays.copyOfRange(limbs.data, 16, 32);
        X448Field.normalize(x);
        X448Field.normalize(y);
        byte[] encoded = new byte[57];
        byte[] xBytes = new byte[56];
        X448Field.encode(y, encoded, 0);
        X448Field.encode(x, xBytes, 0);
        // The top bit of the last byte carries the sign (the low bit) of x.
        encoded[56] = (byte) ((xBytes[0] & 1) << 7);
        this.publicKey = encoded;
    }

    /** A copy of the 57 encoded bytes. */
    public byte[] bytes() {
        return this.publicKey.clone();
    }
}
