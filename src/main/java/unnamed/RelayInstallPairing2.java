package unnamed;

import java.util.Arrays;
import java.util.Map;

/**
 * Text and field helpers for relay install and owner-claim messages. A field that is missing or
 * has the wrong type or size is a FORMAT error.
 */
public final class RelayInstallPairing2 {
    private RelayInstallPairing2() {
    }

    public static String concat(String prefix, String suffix) {
        return prefix + suffix;
    }

    /** The byte string at the integer key, with a length in [min, max]. */
    public static byte[] decodeBlock(int min, int max, int step, Map fields, int key) {
        Object item = fields.get(new CborKey(key));
        if (!(item instanceof CborBytes)) {
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
        CborBytes bytes = (CborBytes) item;
        if (bytes.length < min || bytes.length > max) {
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
        return Arrays.copyOfRange(bytes.data, bytes.offset, bytes.offset + bytes.length);
    }
}
