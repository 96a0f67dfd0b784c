package unnamed;

/** An error that carries the HTTP/2 error code to end a stream with. */
public final class ErrorWrapper extends RuntimeException {
    public final ErrorDetails error;

    public ErrorWrapper(ErrorDetails error, Throwable cause) {
        super(error.name(), cause);
        this.error = error;
    }
}
