package unnamed;

/**
 * A function reference base of the decompiled lambdas (Kotlin's FunctionReferenceImpl).
 */
public class CallableReference extends FunctionRef {
    public CallableReference(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    public CallableReference(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
