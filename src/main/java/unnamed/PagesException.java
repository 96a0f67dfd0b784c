/*
 * Unchecked exception; the no-argument form carries the message PAGES_STOPPED.
 */
package unnamed;

public class PagesException extends RuntimeException {
    public PagesException() {
        super("PAGES_STOPPED");
    }

    /**
     * The int is not used; message and cause stay null.
     */
    public PagesException(int ignored) {
    }

    public PagesException(String message) {
        super(message);
    }

    public PagesException(String message, Throwable cause) {
        super(message, cause);
    }

    public PagesException(Throwable cause) {
        super(cause);
    }
}
