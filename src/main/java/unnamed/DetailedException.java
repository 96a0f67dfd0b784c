package unnamed;

/** A protocol error whose stack trace is replaced by the one origin frame recorded for it. */
public final class DetailedException extends HintedException {
    public DetailedException(int shutdownHint, ErrorDetails error, String message) {
        super(shutdownHint, error, message);
    }

    public DetailedException(ErrorDetails error, String message, int shutdownHint, HashUtil marker) {
        super(error, message, shutdownHint, marker);
    }

    /** No stack is filled in; the origin frame is set by the caller. */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
