package unnamed;

/**
 * A function reference base of the decompiled lambdas (Kotlin's FunctionReferenceImpl).
 */
public class FunctionReference extends FunctionRef {
    public FunctionReference(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
