/*
 * Singleton factory that looks up log4j loggers by name and wraps each in a Log4jLogAdapter.
 */
package unnamed;

import org.apache.log4j.Logger;

public final class Log4jLoggerFactory extends LoggerFactoryBase {

    public static final Log4jLoggerFactory INSTANCE;


    @Override
    public final Logger2 getLogger(String name) {
        // Builds a new adapter on every call, even for the same name.
        return new Log4jLogAdapter(Logger.getLogger(name));
    }


    static {
        INSTANCE = new Log4jLoggerFactory();
    }

}
