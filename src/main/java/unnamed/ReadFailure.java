package unnamed;

/** A document read that failed: TOO_LARGE or UNREADABLE. */
public final class ReadFailure {
    public final ErrorCodeEnum error;

    public ReadFailure(ErrorCodeEnum error) {
        this.error = error;
    }
}
