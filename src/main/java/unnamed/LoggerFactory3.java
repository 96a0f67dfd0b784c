package unnamed;

/**
 * Entry point of the internal logging: loggers are made by the default factory, which is log4j's
 * where log4j is on the class path and java.util.logging's otherwise.
 */
public final class LoggerFactory3 {
    private static volatile LoggerFactory defaultFactory;

    private LoggerFactory3() {
    }

    public static LoggerFactory getDefaultFactory() {
        LoggerFactory factory = defaultFactory;
        if (factory == null) {
            try {
                Class.forName("org.apache.log4j.Logger", false, LoggerFactory3.class.getClassLoader());
                factory = Log4jLoggerFactory.INSTANCE;
            } catch (Throwable t) {
                factory = JulLoggerFactory.INSTANCE;
            }
            defaultFactory = factory;
        }
        return factory;
    }

    public static Logger2 getLogger(String name) {
        return getDefaultFactory().createLogger(name);
    }

    public static Logger2 create(String name) {
        return getLogger(name);
    }

    public static Logger2 forName(String name) {
        return getLogger(name);
    }
}
