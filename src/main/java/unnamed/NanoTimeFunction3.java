/*
 * Supplies the current System.nanoTime reading, boxed as a Long, through a shared instance
 * carrying reflective descriptor metadata.
 */
package unnamed;

public final class NanoTimeFunction3 extends ReflectiveCall implements Supplier {
    public static final NanoTimeFunction3 INSTANCE = new NanoTimeFunction3(0, System.class, "nanoTime", "nanoTime()J");

    public NanoTimeFunction3(int n, Class owner, String name, String desc) {
        super(n, owner, name, desc);
    }

    @Override public final Object get() {
        return System.nanoTime();
    }
}
