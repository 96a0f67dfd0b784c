/*
 * A shared function object, described as the one-argument close()V reference, that closes the
 * SecureSession4 passed to transform and returns Unit.
 */
package unnamed;

public final class CloseMethodRef extends CallableReference implements Transform {
    public static final CloseMethodRef CLOSE = new CloseMethodRef(1, SecureSession4.class, "close", "close()V");

    public CloseMethodRef(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public Object transform(Object session) {
        ((SecureSession4) session).close();
        return Unit.INSTANCE;
    }
}
