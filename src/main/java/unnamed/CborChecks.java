package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks on the integer-keyed CBOR records of the relay service descriptors.
 */
public final class CborChecks {
    /** Bounds for relay service descriptors. */
    public static final CborOptions OPTIONS = new CborOptions(6, 512, 16384);

    private CborChecks() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
    }

    /**
     * The extension of a relay service descriptor is the relay's DER X.509 certificate, as its
     * readers parse it: anything that does not parse as one fails with FORMAT.
     */
    public static void validateExtension(byte[] extension) {
        try {
            java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(extension));
        } catch (java.security.cert.CertificateException e) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
    }

    /** A failed condition is reported with the given kind. */
    public static void checkOr(boolean condition, ErrorKind2 kind) {
        if (!condition) {
            throw new RelayServiceException(kind);
        }
    }

    /** The entries of an integer-keyed map whose keys all lie in range. */
    public static LinkedHashMap fields(CborItem item, Object range) {
        LinkedHashMap map = CborFields.intKeyMap(item);
        check(map != null);
        int[] b = CborFields.bounds(range);
        for (Object key : map.keySet()) {
            long k = ((CborKey) key).value;
            check(b[0] <= k && k <= b[1]);
        }
        return map;
    }

    public static String textField(Map map, int key) {
        String text = CborFields.textOf(CborFields.field(map, key));
        check(text != null);
        return text;
    }

    public static byte[] bytesField(Map map, int key, Object range) {
        byte[] bytes = CborFields.bytesOf(CborFields.field(map, key));
        int[] b = CborFields.bounds(range);
        check(bytes != null && b[0] <= bytes.length && bytes.length <= b[1]);
        return bytes;
    }

    /** The items of an array, their count within range. */
    public static List arrayItems(CborItem item, Object range) {
        int[] b = CborFields.bounds(range);
        List items = item instanceof CborArray ? ((CborArray) item).items : null;
        check(items != null && b[0] <= items.size() && items.size() <= b[1]);
        return items;
    }

    /** Lowercase hex of the bytes. */
    public static String encodeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean isHostName(String host) {
        return FieldElement.isValidHostname(host);
    }

    /** A map of the pairs (integer key, value), keyed as the decoded maps are. */
    public static LongKeyMap mapOf(ValuePair... pairs) {
        java.util.LinkedHashMap map = new java.util.LinkedHashMap();
        for (ValuePair pair : pairs) {
            map.put(new CborKey(((Number) pair.first).longValue()), pair.second);
        }
        return new LongKeyMap(map);
    }
}
