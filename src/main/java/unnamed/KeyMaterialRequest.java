/*
 * Thin subclass that passes the key source, raw key context, input and output buffers straight to
 * KeyHolderBase.
 */
package unnamed;

public final class KeyMaterialRequest extends KeyHolderBase {
    public KeyMaterialRequest(ByteSource keySource, RecoveryControlBinding rawKeyContext,
                               byte[] input, byte[] output) {
        super(keySource, rawKeyContext, input, output);
    }
}
