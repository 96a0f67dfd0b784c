/*
 * Exposes System.nanoTime as a shared zero-argument FunctionRef whose read returns the current
 * value boxed.
 */
package unnamed;

public final class NanoTimeSource2 extends FunctionRef implements Task {
    public static final NanoTimeSource2 INSTANCE =
        new NanoTimeSource2(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public Object read() {
        // A fresh reading on every call.
        return System.nanoTime();
    }

    public NanoTimeSource2(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
