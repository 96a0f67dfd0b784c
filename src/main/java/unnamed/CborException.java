package unnamed;

/**
 * Failure of a protocol step, carrying the error code that tells the caller what went wrong.
 */
public final class CborException extends RuntimeException {
    public final Object code;
    public final Object kind;

    public CborException(Object code) {
        super(String.valueOf(code));
        this.code = code;
        this.kind = code;
    }
}
