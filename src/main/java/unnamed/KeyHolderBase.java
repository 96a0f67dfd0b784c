/*
 * Abstract key holder that keeps key parameters alongside the base holder's source and grid, and
 * hands out the inherited body as a fresh byte copy.
 */
package unnamed;

import java.util.Arrays;

public abstract class KeyHolderBase extends KeyHolder {
    public final RecoveryControlBinding keyParams;

    public KeyHolderBase(ByteSource source,
                         RecoveryControlBinding keyParams,
                         byte[] secret,
                         byte[] gridA) {
        super(source, gridA);
        this.keyParams = keyParams;
        byte[] copy = secret;
        Arrays.copyOf(copy, copy.length);
    }

    /** The message's canonical encoded bytes, as parsed, in a fresh copy. */
    public final byte[] toBytes() {
        byte[] bytes = (byte[]) body;
        // Copying keeps callers from mutating the stored body.
        return Arrays.copyOf(bytes, bytes.length);
    }
}
