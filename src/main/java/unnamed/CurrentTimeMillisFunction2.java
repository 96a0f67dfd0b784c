/*
 * Supplies wall-clock milliseconds as a boxed Long through the shared INSTANCE, whose
 * ReflectiveCall data names System.currentTimeMillis with no arguments and a long result.
 */
package unnamed;

public final class CurrentTimeMillisFunction2 extends ReflectiveCall implements Supplier {
    public static final CurrentTimeMillisFunction2 INSTANCE = new CurrentTimeMillisFunction2(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public CurrentTimeMillisFunction2(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object get() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
