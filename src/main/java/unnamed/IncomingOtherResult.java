package unnamed;

/** The document could not be read; reason says why. */
public final class IncomingOtherResult extends IncomingResult {
    public final ErrorCodeEnum reason;

    public IncomingOtherResult(ErrorCodeEnum reason) {
        this.reason = reason;
    }
}
