package unnamed;

/** Base of loggers that hand on to an SLF4J backend. */
public abstract class AbstractSlf4jLogger extends AbstractLogger {
    public AbstractSlf4jLogger(String name) {
        super(name);
    }
}
