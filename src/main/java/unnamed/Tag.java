package unnamed;

/** Logger view used by buffer and HTTP/2 code: plain and throwable debug messages, formatted warnings. */
public interface Tag {
    void debug(String msg);

    void debug(String msg, Throwable cause);

    void warn(String format, Object arg, Throwable cause);
}
