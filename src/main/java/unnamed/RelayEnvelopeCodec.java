package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Reads a signed relay envelope: a canonical CBOR map of the relay membership transport (its tag
 * at key 0) whose keys lie in the given range. Anything else fails with FORMAT.
 */
public final class RelayEnvelopeCodec {
    public static final CborLimits limits = RelayWire.DEFAULT_PARAMS;

    private RelayEnvelopeCodec() {
    }

    public static LinkedHashMap parse(byte[] envelope, Object keys) {
        Preconditions.check(1 <= envelope.length && envelope.length <= limits.maxBytes);
        CborItem item = CborCodec.decode(envelope, limits);
        Preconditions.check(Arrays.equals(CborCodec.encode(item, limits), envelope));
        LinkedHashMap fields = Preconditions.decodeMap(item, keys);
        Preconditions.check(Preconditions.requireText(fields, 0).equals(BootstrapWire.TAG));
        return fields;
    }
}
