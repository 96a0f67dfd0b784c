package unnamed;

import java.util.Map;

/** Byte-string fields of decoded integer-keyed maps. */
public final class CborBlocks {
    private CborBlocks() {
    }

    public static byte[] decodeBlock(int min, int max, int step, Map map, int key) {
        return CborFields.decodeBlock(min, max, step, map, key);
    }
}
