package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Key bytes taken from a slice of an array.
 */
public final class KeySlice extends KeyParameter {
    public KeySlice(byte[] key, int off, int len) {
        super(key, off, len);
    }
}
