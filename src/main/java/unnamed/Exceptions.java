package unnamed;

/** Wraps a checked failure of a parse into an unchecked one, keeping the cause. */
public final class Exceptions {
    private Exceptions() {
    }

    public static IllegalStateException wrap(String message, Throwable cause) {
        return new IllegalStateException(message, cause);
    }
}
