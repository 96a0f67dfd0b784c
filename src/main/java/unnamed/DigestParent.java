package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The crypto provider that key generators, agreements and signers share: its SecureRandom, and the
 * digest for a TLS hash algorithm id (1 MD5, 2 SHA-1, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6 SHA-512),
 * handed on to the JDK.
 */
public class DigestParent {
    public SecureRandom random;

    public DigestParent() {
        this.random = new SecureRandom();
    }

    public static Digest digestFor(int hashAlgorithm) {
        String[] names = {"MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"};
        if (hashAlgorithm < 1 || hashAlgorithm > names.length) {
            throw new IllegalArgumentException("invalid CryptoHashAlgorithm: " + hashAlgorithm);
        }
        try {
            return new JdkDigest(MessageDigest.getInstance(names[hashAlgorithm - 1]));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Digest over a JDK MessageDigest. */
    private static final class JdkDigest implements Digest {
        private final MessageDigest md;

        JdkDigest(MessageDigest md) {
            this.md = md;
        }

        @Override
        public int doFinal(int offset, byte[] out) {
            byte[] hash = this.md.digest();
            System.arraycopy(hash, 0, out, offset, hash.length);
            return hash.length;
        }

        @Override
        public String algorithmName() {
            return this.md.getAlgorithm();
        }

        @Override
        public int digestSize() {
            return this.md.getDigestLength();
        }

        @Override
        public void reset() {
            this.md.reset();
        }

        @Override
        public void updateByte(byte input) {
            this.md.update(input);
        }

        @Override
        public void update(byte[] input, int offset, int length) {
            this.md.update(input, offset, length);
        }
    }

    /** The ECDH domain of a negotiated named group, to build agreements from. */
    public KeyExchangeDomain createCipher(ParserBudget config) {
        return new KeyExchangeDomain(this, config);
    }
}
