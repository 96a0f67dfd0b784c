package unnamed;

/** Platform facts of the queue factories. */
public final class Constants2 {
    public static final Logger2 logger = LoggerFactory3.getLogger(Constants2.class.getName());

    private Constants2() {
    }

    public static boolean hasUnsafe() {
        return ByteArrayConstants.hasUnsafe();
    }
}
