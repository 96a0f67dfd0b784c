package unnamed;

/** Reports failed checks of the app's own code through the internal logging. */
public final class Logger {
    private static final Logger2 LOG = LoggerFactory3.getLogger(Logger.class.getName());

    private Logger() {
    }

    public static void report(String message) {
        LOG.warn(message);
    }
}
