package unnamed;

import java.util.Arrays;

/**
 * A key together with the provider it works with: parent is the crypto provider (or the source the
 * key came from) and key the private key or key bytes. Subclasses sign with the key; this base
 * has no signer of its own, so its raw signing fails and it offers no stream signer.
 */
public class ByteSequence {
    public final Object parent;
    public final Object key;
    /** The key under the name its readers use for plain key bytes. */
    public final Object value;
    /** The provider under the name the signers read it by. */
    public final Object crypto;

    public ByteSequence(Object parent, Object key) {
        this.parent = parent;
        this.key = key;
        this.value = key;
        this.crypto = parent;
    }

    /** A copy of the key bytes, for a key held as bytes. */
    public final byte[] bytes() {
        byte[] bytes = (byte[]) this.key;
        return Arrays.copyOf(bytes, bytes.length);
    }

    public byte[] transform(SignatureAndHashAlgorithm algorithm, byte[] data) {
        throw new IllegalStateException("No raw signer for " + algorithm);
    }

    public ByteReader createCipher(SignatureAndHashAlgorithm algorithm) {
        return null;
    }

    public byte[] sign(SignatureAndHashAlgorithm algorithm, byte[] data) {
        throw new IllegalStateException("No raw signer for " + algorithm);
    }

    public ByteReader createSigner(SignatureAndHashAlgorithm algorithm) {
        return null;
    }
}
