package unnamed;

/** Short-named logger factory. */
public final class LoggerViews {
    private LoggerViews() {
    }

    public static LoggerView a(String name) {
        return LoggerFactory3.getLogger(name);
    }
}
