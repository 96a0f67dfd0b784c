package unnamed;

import java.util.logging.Logger;

/**
 * Bridges the logging facade to {@code java.util.logging}.
 */
public final class JulLoggerFactory extends LoggerFactory {

    /** Shared instance. */
    public static final JulLoggerFactory INSTANCE = new JulLoggerFactory();

    @Override
    public final Logger2 createLogger(String tag) {
        // Logger.getLogger returns the same JUL logger per name, but each call wraps it anew.
        return new JulLogger(Logger.getLogger(tag));
    }
}
