package unnamed;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders encodings as unsigned bytes, a shorter prefix first, by mode: 1 encoded map entries
 * (EncodedEntry) by their key bytes, 2 encoded key and value pairs (byte[][]) by the key, 3 the
 * elements of a DER SET (EncodedElement) by their encoding (X.690, 11.6).
 */
public final class KeyOrder implements Comparator {
    public final int mode;

    public KeyOrder(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (this.mode) {
            case 2:
                return Arrays.compareUnsigned(((byte[][]) first)[0], ((byte[][]) second)[0]);
            case 3:
                return Arrays.compareUnsigned(((EncodedElement) first).encoding, ((EncodedElement) second).encoding);
            default:
                return Arrays.compareUnsigned(((EncodedEntry) first).bytes, ((EncodedEntry) second).bytes);
        }
    }
}
