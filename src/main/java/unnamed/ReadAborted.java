package unnamed;

/** The reader stopped before the document was prepared, with the reason the user is told. */
public final class ReadAborted extends ReadEvent {
    public final ErrorCodeEnum reason;

    public ReadAborted(ErrorCodeEnum reason) {
        this.reason = reason;
    }
}
