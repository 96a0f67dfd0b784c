/*
 * Reusable singleton action that closes the RelayOwnerHandoff passed as its single argument.
 */
package unnamed;

// Function reference to RelayOwnerHandoff.close().
public final class CloseFileAction extends CallableReference implements Action2 {
    public static final CloseFileAction CLOSE_FILE = new CloseFileAction(1, RelayOwnerHandoff.class, "close", "close()V");

    public CloseFileAction(int arity, Class owner, String name, String descriptor) {
        super(arity, owner, name, descriptor);
    }

    @Override
    public Object invoke(Object x) {
        ((RelayOwnerHandoff) x).close();
        // Returns Unit so the close call fits a value-returning invoke signature.
        return Unit.INSTANCE;
    }
}
