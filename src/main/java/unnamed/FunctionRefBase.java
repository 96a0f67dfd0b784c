package unnamed;

/**
 * A function reference base of the decompiled lambdas (Kotlin's FunctionReferenceImpl).
 */
public class FunctionRefBase extends FunctionRef {
    public FunctionRefBase(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    public FunctionRefBase(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
