package unnamed;

/**
 * A function reference base of the decompiled lambdas (Kotlin's FunctionReferenceImpl).
 */
public class ReferenceFunction extends FunctionRef {
    public ReferenceFunction(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    public ReferenceFunction(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
