package unnamed;

/** A cryptographic step failed; error tells which. */
public final class CryptoException extends RuntimeException {
    public final CryptoError error;

    public CryptoException(CryptoError error) {
        super(error.name());
        this.error = error;
    }
}
