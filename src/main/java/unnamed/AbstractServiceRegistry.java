package unnamed;

import java.util.Collection;

/**
 * Base of the service registries: gives the services found for a class loader and shares one
 * logger for what was loaded.
 */
public abstract class AbstractServiceRegistry {
    public static final Log log = new Log(LoggerFactory3.getLogger(AbstractServiceRegistry.class.getName()));

    public abstract Collection getServices(ClassLoader classLoader);

    /** Debug-level messages with "{}" placeholders, handed on to the shared logger. */
    public static final class Log {
        public final Logger2 logger;

        public Log(Logger2 logger) {
            this.logger = logger;
        }

        public void p(String format, Object first, Object second, Object third) {
            this.logger.debug(format, first, second, third);
        }

        public void c(String format, Object first, Object second) {
            this.logger.debug(format, first, second);
        }
    }
}
