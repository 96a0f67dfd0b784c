package unnamed;

import java.math.BigInteger;

/** Hashes of group elements padded to the byte length of the modulus, as SRP-6 takes them. */
public final class PaddedDigests {
    public static final BigInteger ZERO = BigInteger.ZERO;

    private PaddedDigests() {
    }

    /** H(PAD(first) | PAD(second)) as an unsigned integer; a null first is left out. */
    public static BigInteger digestPadded(DigestEngine digest, BigInteger modulus, BigInteger first, BigInteger second) {
        int length = (modulus.bitLength() + 7) / 8;
        if (first != null) {
            byte[] padded = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(length, first);
            digest.update(padded, 0, padded.length);
        }
        byte[] padded = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(length, second);
        digest.update(padded, 0, padded.length);
        byte[] out = new byte[digest.digestSize()];
        digest.doFinal(0, out);
        return new BigInteger(1, out);
    }
}
