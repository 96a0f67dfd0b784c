/*
 * Task that returns the current System.nanoTime reading boxed as a Long; the shared INSTANCE also
 * records itself as a reference to that method.
 */
package unnamed;

public final class NanoTimeSupplier extends FunctionReference implements Task {
    public static final NanoTimeSupplier INSTANCE = new NanoTimeSupplier(0, System.class, "nanoTime", "nanoTime()J");

    public NanoTimeSupplier(int selector, Class owner, String name, String desc) {
        super(selector, owner, name, desc);
    }

    @Override
    public final Object get() {
        long b;
        Long valueOf;
        b = System.nanoTime();
        valueOf = Long.valueOf(b);
        return valueOf;
    }
}
