package unnamed;

/** Makes the internal loggers of one logging backend. */
public abstract class LoggerFactory {
    public abstract Logger2 createLogger(String name);
}
