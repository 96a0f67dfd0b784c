/*
 * A Task exposing System.nanoTime as a zero-argument function reference. current() boxes a fresh
 * reading on each call, and readings are only meaningful as differences.
 */
package unnamed;

public final class NanoTimeSupplier3 extends FunctionReference implements Task {
    public static final NanoTimeSupplier3 NANO_TIME = new NanoTimeSupplier3(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public final Object current() {
        return Long.valueOf(System.nanoTime());
    }

    public NanoTimeSupplier3(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
