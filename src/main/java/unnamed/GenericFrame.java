/*
 * A KeyHolderBase frame whose byte source is chosen by the caller, with no fields of its own.
 */
package unnamed;

public final class GenericFrame extends KeyHolderBase {
    public GenericFrame(ByteSource byteSource, RecoveryControlBinding recoveryControlBinding, byte[] body, byte[] tag) {
        super(byteSource, recoveryControlBinding, body, tag);
    }
}
