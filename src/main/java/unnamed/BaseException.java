package unnamed;

/** Base of the transport's unchecked exceptions, with a message or a cause. */
public class BaseException extends RuntimeException {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
