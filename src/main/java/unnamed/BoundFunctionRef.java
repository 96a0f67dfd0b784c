package unnamed;

/**
 * A two-argument function reference bound to its receiver; mode picks the call. Mode 7 is
 * NoteClient.statusOn(connection, grant).
 */
public final class BoundFunctionRef extends CallableReference implements BinaryOperation {
    public final int mode;

    public BoundFunctionRef(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 7:
                return ((NoteClient) this.receiver).statusOn((RelayConnection) first, (CustodyRecord) second);
            default:
                throw new IllegalStateException("No branch for mode " + this.mode);
        }
    }
}
