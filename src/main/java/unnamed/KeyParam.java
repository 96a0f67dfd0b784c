package unnamed;

import java.util.Arrays;

/**
 * Key parameters: either raw key bytes (a symmetric or MAC key), or the base of an asymmetric
 * key that only records whether it is private.
 */
public class KeyParam implements EngineParameters {
    public final boolean isPrivate;
    public final byte[] key;

    public KeyParam(boolean isPrivate) {
        this.isPrivate = isPrivate;
        this.key = null;
    }

    public KeyParam(byte[] bytes, int offset, int length) {
        this.isPrivate = false;
        this.key = Arrays.copyOfRange(bytes, offset, offset + length);
    }

    public KeyParam(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public byte[] getKey() {
        return key;
    }
}
