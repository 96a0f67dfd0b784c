package unnamed;

/** Logger lookup by class name for the reflection helpers. */
public final class LogRegistry {
    private LogRegistry() {
    }

    public static ClassLogger forName(String name) {
        return LoggerFactory3.getLogger(name);
    }
}
