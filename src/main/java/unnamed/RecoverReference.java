package unnamed;

/**
 * A bound reference to a one-argument method, as Kotlin compiles `receiver::name`: the arity, the
 * receiver, its class, the method's name and JVM signature, and the reference flags. Mode 1 is
 * OperationRecovery.recoverExistingOperation([B)[B.
 */
public final class RecoverReference implements Transform {
    public final int arity;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int mode;

    public RecoverReference(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        if (mode == 1) {
            return ((OperationRecovery) receiver).recoverExistingOperation((byte[]) value);
        }
        throw new IllegalStateException("No reference for mode " + mode);
    }
}
