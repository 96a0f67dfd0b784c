/*
 * Static helpers that release or touch an object only when it implements Touchable, passing any
 * other object through unchanged, plus a guard that rejects released byte buffers. releaseQuietly
 * wraps release so that a failure is logged together with the object instead of being propagated.
 */
package unnamed;

public abstract class Releaser {
    public static final Tag LOGGER = LoggerFactory3.getLogger(Releaser.class.getName());

    static {
        // registers "touch" as an excluded method of this class
        String[] methodNames = {"touch"};
        LeakDetector.addExclusions(Releaser.class, methodNames);
    }

    public static void release(Object obj) {
        if (obj instanceof Touchable) {
            ((Touchable) obj).release();
        }
    }

    public static void releaseQuietly(Object obj) {
        try {
            release(obj);
        } catch (Throwable t) {
            LOGGER.warn("Failed to release a message: {}", obj, t);
        }
    }

    public static <T> T touch(T obj) {
        if (obj instanceof Touchable) {
            // Returns whatever Touchable.touch returns, cast back to the caller's type.
            return (T) ((Touchable) obj).touch();
        }
        return obj;
    }

    public static <T> T touch(T obj, Object hint) {
        if (obj instanceof Touchable) {
            return (T) ((Touchable) obj).touch(hint);
        }
        return obj;
    }

    /**
     * Throws BufferReleasedException when buf has already been released.
     */
    public static void checkAccessible(AbstractByteBuf buf) {
        if (!buf.isAccessible()) {
            throw new BufferReleasedException();
        }
    }
}
