package unnamed;

/**
 * A base shared by the callers' several uses of one name: a decoded recovery message (root is its
 * message type, body its canonical bytes), a TLS signer (root the crypto source, body the private
 * key) and a signing key handed to a scheme provider (algorithm and material).
 */
public class KeyHolder {
    public final int mode;
    public final Object root;
    public final Object body;
    public Object algorithm;
    public Object material;

    public KeyHolder(Object root, Object body) {
        this.mode = 0;
        this.root = root;
        this.body = body;
    }

    /** A signer of the given provider over material; the flag is kept for the callers' form. */
    public KeyHolder(int mode, Object root, Object material, boolean flag) {
        this.mode = mode;
        this.root = root;
        this.body = material;
        this.material = material;
    }

    /** A signature over data; a holder that cannot sign, as the base, refuses. */
    public byte[] transform(SignatureAndHashAlgorithm algorithm, byte[] data) {
        throw new UnsupportedOperationException("this key holder does not sign");
    }
}
