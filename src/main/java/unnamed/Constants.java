package unnamed;

import sun.misc.Unsafe;

/**
 * Shared platform pieces of the transport, and the TLS handler's link to its pipeline: ctx is the
 * context the handler was added with, set when it is added.
 */
public class Constants {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final Logger2 DEFAULT_TAG = LoggerFactory3.getLogger(Constants.class.getName());

    public Connection3 ctx;

    /** Throws any throwable, checked or not, without declaring it. */
    public static void rethrow(Throwable t) {
        Constants.<RuntimeException>sneakyThrow(t);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    public static Connection3 contextOf(Constants handler) {
        return handler.ctx;
    }

    public static Channel channelOf(Constants handler) {
        Connection3 c = handler.ctx;
        return c == null ? null : c.channel();
    }
}
