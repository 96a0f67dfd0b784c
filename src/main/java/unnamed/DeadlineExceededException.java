package unnamed;

/** A decode ran past its deadline; the caller may try once more. */
public final class DeadlineExceededException extends RuntimeException {
    public DeadlineExceededException(String message) {
        super(message);
    }
}
