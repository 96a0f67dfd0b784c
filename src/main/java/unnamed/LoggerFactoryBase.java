package unnamed;

/** Logger factory whose backends name their method getLogger. */
public abstract class LoggerFactoryBase extends LoggerFactory {
    public abstract Logger2 getLogger(String name);

    @Override
    public final Logger2 createLogger(String name) {
        return getLogger(name);
    }
}
