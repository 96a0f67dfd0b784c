package unnamed;

/** A TLS signer or verifier over one key: verifies signatures, or gives a signer for a key. */
public interface SignatureProvider {
    boolean verify(KeyHolder key, byte[] signature);

    KeyHolder createSigner(KeyHolder key);
}
