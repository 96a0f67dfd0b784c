/*
 * Shared callable reference whose invoke returns the current System.nanoTime reading boxed as a
 * Long, for code that expects a Task.
 */
package unnamed;

public final class NanoTimeRef extends CallableReference implements Task {
    public static final NanoTimeRef INSTANCE = new NanoTimeRef(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }

    public NanoTimeRef(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
