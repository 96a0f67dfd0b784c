/*
 * Supplies System.nanoTime as a Supplier. The shared instance records the owner, name and JVM
 * signature that ReflectiveCall takes, and each computeValue returns a fresh boxed reading.
 */
package unnamed;

public final class NanoTimeFunction4 extends ReflectiveCall implements Supplier {
    public static final NanoTimeFunction4 instance = new NanoTimeFunction4(0, System.class, "nanoTime", "nanoTime()J");

    public NanoTimeFunction4(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object computeValue() {
        return System.nanoTime();
    }
}
