package unnamed;

/**
 * A function reference base of the decompiled lambdas (Kotlin's FunctionReferenceImpl).
 */
public class lj0 extends FunctionRef {
    public lj0(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    public lj0(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
