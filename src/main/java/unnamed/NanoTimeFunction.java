/*
 * A task whose run returns System.nanoTime() boxed as a Long, meaningful only for elapsed-time
 * differences, not wall-clock time.
 */
package unnamed;

public final class NanoTimeFunction extends ReferenceFunction implements Task
{
    public static final NanoTimeFunction INSTANCE = new NanoTimeFunction(0, System.class, "nanoTime", "nanoTime()J");

    public NanoTimeFunction(int arity, Class owner, String name, String signature)
    {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object run() {
        return Long.valueOf(System.nanoTime());
    }
}
