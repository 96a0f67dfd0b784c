/*
 * Holds one shared logger, named after this class, created when the class loads.
 */
package unnamed;

public abstract class LoggerHolder {
    public static final Logger2 log = LoggerFactory3.getLogger(LoggerHolder.class.getName());
}
