package unnamed;

/** The logger factory in force until another is set: it hands on to LoggerFactory3's default backend. */
public final class DefaultLoggerFactory extends LoggerFactory2 {
    public final Logger2 newLogger(String name) {
        return LoggerFactory3.getLogger(name);
    }
}
