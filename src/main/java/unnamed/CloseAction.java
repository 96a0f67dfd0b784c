/*
 * A singleton function reference that closes the SecureSession4 it is given and returns
 * UnitType.a, so a close can be passed wherever a Transform is expected.
 */
package unnamed;

public final class CloseAction extends FunctionReference implements Transform {
    public static final CloseAction CLOSE = new CloseAction(1, SecureSession4.class, "close", "close()V");

    @Override
    public final Object invoke(Object targetElement) {
        ((SecureSession4) targetElement).close();

        return UnitType.a;
    }

    public CloseAction(int arity, Class targetType, String targetName, String type) {
        super(arity, targetType, targetName, type);
    }
}
