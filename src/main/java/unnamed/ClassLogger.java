package unnamed;

/** Logger view of the reflection helpers. */
public interface ClassLogger {
    void debug(String msg, Throwable cause);
}
