/*
 * Keeps a logger for this class and a process-wide factory, initially a DefaultLoggerFactory, read
 * through a volatile field by getFactory.
 */
package unnamed;

public abstract class LoggerFactory2 {
    public static final Logger2 logger = LoggerFactory3.create(LoggerFactory2.class.getName());
    private static volatile LoggerFactory2 factoryInstance = new DefaultLoggerFactory();

    public static LoggerFactory2 getFactory() {
        return factoryInstance;
    }
}
