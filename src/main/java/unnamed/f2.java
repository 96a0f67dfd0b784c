package unnamed;

/** Base of loggers that hand on to an SLF4J backend. */
public abstract class f2 extends AbstractLogger {
    public f2(String name) {
        super(name);
    }
}
