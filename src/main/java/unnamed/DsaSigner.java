package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The DSA (variant 7) and ECDSA (variant 10) core under the digest signer of MultiModeCodec: the
 * signer picks k through primary, signs with the key in secondary and the random source in
 * tertiary; this class verifies, and tells the group order the signature is encoded for.
 */
public final class DsaSigner {
    public final int variant;
    public final ScalarGenerator primary;
    public Object secondary;
    public SecureRandom tertiary;

    /** k drawn at random below the order. */
    public DsaSigner(int variant) {
        this(new RandomBelowGenerator(), variant);
    }

    /** k from the given generator, such as the deterministic one of RFC 6979. */
    public DsaSigner(ScalarGenerator kCalculator, int variant) {
        this.primary = kCalculator;
        this.variant = variant;
    }

    /** The order of the key's group, or null before a key is set. */
    public BigInteger getOrder() {
        if (this.secondary == null) {
            return null;
        }
        if (this.secondary instanceof EcPublicPoint) {
            return ((EcPublicPoint) this.secondary).parameters.order;
        }
        Object parameters = ((KeyParametersBase) this.secondary).parameters;
        return this.variant == 7 ? ((DsaGroupParams) parameters).q : ((DomainParameters) parameters).order;
    }

    /** The message digest as an integer, keeping only as many leading bits as the order has. */
    public static BigInteger calculateE(BigInteger n, byte[] message) {
        int orderBits = n.bitLength();
        int messageBits = message.length * 8;
        BigInteger e = new BigInteger(1, message);
        if (orderBits < messageBits) {
            e = e.shiftRight(messageBits - orderBits);
        }
        return e;
    }

    public boolean verifySignature(BigInteger r, BigInteger s, byte[] message) {
        if (this.variant == 7) {
            KeyParametersBase key = (KeyParametersBase) this.secondary;
            DsaGroupParams params = (DsaGroupParams) key.parameters;
            BigInteger q = params.q;
            if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0) {
                return false;
            }
            BigInteger m = calculateE(q, message);
            BigInteger w = s.modInverse(q);
            BigInteger u1 = m.multiply(w).mod(q);
            BigInteger u2 = r.multiply(w).mod(q);
            BigInteger p = params.p;
            BigInteger y = ((VerificationKey) key).y;
            BigInteger v = params.g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q);
            return v.equals(r);
        }
        if (!(this.secondary instanceof EcPublicPoint)) {
            throw new IllegalStateException("ECDSA verification needs an EC public key");
        }
        EcPublicPoint key = (EcPublicPoint) this.secondary;
        DomainParameters params = key.parameters;
        BigInteger n = params.order;
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger e = calculateE(n, message);
        BigInteger c = s.modInverse(n);
        BigInteger u1 = e.multiply(c).mod(n);
        BigInteger u2 = r.multiply(c).mod(n);
        CodeBlock point = params.base.multiply(u1).add(key.point.multiply(u2)).normalize();
        if (point.isInfinity()) {
            return false;
        }
        return point.x.toBigInteger().mod(n).equals(r);
    }
}
