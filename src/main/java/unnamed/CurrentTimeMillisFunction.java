/*
 * A task whose run returns System.currentTimeMillis() boxed as a Long; INSTANCE passes
 * ReferenceFunction arity 0, System.class, the method name and its signature.
 */
package unnamed;

public final class CurrentTimeMillisFunction extends ReferenceFunction implements Task
{
    public static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public CurrentTimeMillisFunction(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object run() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
