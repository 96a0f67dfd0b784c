package unnamed;

/**
 * A bound function reference of the decompiled code; mode picks the function. Mode 3 is
 * RelaySigner.sign on the bound receiver.
 */
public final class BoundActionRef extends FunctionRef implements Action2 {
    public final int mode;

    public BoundActionRef(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.mode) {
            case 3:
                return ((RelaySigner) this.receiver).sign((byte[]) value);
            default:
                throw new IllegalStateException("No branch for mode " + this.mode);
        }
    }
}
