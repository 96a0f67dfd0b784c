package unnamed;

/** Short-named logger factory. */
public final class wp0 {
    private wp0() {
    }

    public static LoggerView a(String name) {
        return LoggerFactory3.getLogger(name);
    }
}
