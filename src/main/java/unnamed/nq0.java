package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Key bytes taken from a slice of an array.
 */
public final class nq0 extends KeyParameter {
    public nq0(byte[] key, int off, int len) {
        super(key, off, len);
    }
}
