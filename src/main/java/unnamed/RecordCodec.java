package unnamed;

import java.util.Arrays;

/** Helpers for stored records: fixed-length fields and prefixed storage keys. */
public final class RecordCodec {
    public static final RecordCodec INSTANCE = new RecordCodec();

    private RecordCodec() {
    }

    /** A copy of bytes, which must be exactly length long. */
    public static byte[] requireLength(int length, byte[] bytes) {
        if (bytes.length != length) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return Arrays.copyOf(bytes, length);
    }

    /** The id part of a storage key such as "start-ID": everything after the first dash. */
    public static String stripPrefix(String key) {
        return key.substring(key.indexOf('-') + 1);
    }

    /**
     * The grant id a "done-" marker records: the marker is a canonical CBOR map whose "grant" entry
     * is a byte string, empty when the finished exchange had no return grant.
     */
    public static byte[] parseDoneMarker(byte[] bytes) {
        CborOptions limits = TableProtocol.DEFAULT_OPTIONS;
        CborValue value = TableProtocol.decodeCborLimited(bytes, limits);
        if (!Arrays.equals(TableProtocol.encodeCbor(value, limits), bytes)) {
            throw new IllegalArgumentException("Invalid done marker");
        }
        Object grant = RelayCodec.toMap(value).get("grant");
        if (!(grant instanceof CborByteString)) {
            throw new IllegalArgumentException("Invalid done marker");
        }
        return ((CborByteString) grant).getBytes();
    }
}
