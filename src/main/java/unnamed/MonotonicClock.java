/*
 * Callable reference to System.nanoTime exposed as one shared INSTANCE; invoke boxes the long
 * reading and now delegates to invoke.
 */
package unnamed;

public final class MonotonicClock extends CallableReference implements Task {
    public static final MonotonicClock INSTANCE = new MonotonicClock(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public final Object invoke() {
        return System.nanoTime();
    }

    public MonotonicClock(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    /** The current System.nanoTime reading, boxed. */
    public final Object now() {
        return invoke();
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    public static void unsupported() {
        throw new UnsupportedOperationException();
    }
}
