package unnamed;

/** Thrown when an output buffer has no room for the result. */
public class BufferTooShortException extends RuntimeException {
    public BufferTooShortException(String message) {
        super(message);
    }
}
