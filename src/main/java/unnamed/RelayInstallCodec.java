package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Canonical codec for the relay's install-owner request body, a CBOR map whose
 * field 0 is the versioned label {@code DRARANEX-RELAY-INSTALL-OWNER/1}.
 */
public abstract class RelayInstallCodec {
    /** Encoding and decoding limits for install-owner bodies. */
    public static final CborLimits cipherParams = new CborLimits(4096, 2, 24, 9, 0);

    /**
     * Runs {@code action}: every {@link RelayServiceException} passes through untouched,
     * and any other exception is reported as {@link ErrorKind2#FORMAT}.
     */
    public static Object callOrFormat(Supplier action) {
        try {
            return action.get();
        } catch (RelayServiceException anomaly) {
            // Rethrown first, so the general catch below cannot relabel it as FORMAT.
            throw anomaly;
        } catch (Exception ignored) {
            ErrorReporter.failWith(ErrorKind2.FORMAT);
            return null;
        }
    }

    /** Assembles and canonically serializes the install-owner map, then decodes it into a request. */
    public static final RelayOwnerInstallationRequest buildInstallOwner(byte[] ownerKeyBytes, byte[] prekeyBytes)
    {
        CborItem payloadBody = CborBuilders.buildMap(new ValuePair[]{
                new ValuePair(0, new StringValue("DRARANEX-RELAY-INSTALL-OWNER/1")),
                new ValuePair(1, new CborByteString(ownerKeyBytes)),
                new ValuePair(2, new CborByteString(prekeyBytes))
        });
        // Encoded with the same limits that parseInstallOwner decodes with.
        byte[] payload = CborCodec.encode(payloadBody, cipherParams);
        return (RelayOwnerInstallationRequest) RelayInstallCodec.callOrFormat(new RelayMessageDecoder(payload, 11));
    }

    /**
     * Decodes an install-owner body: the size cap first, then the decoding, then the
     * check that re-encoding reproduces the input, and finally the check that field 0
     * equals {@code form}.
     */
    public static LinkedHashMap parseInstallOwner(byte[] map, String form, IntInterval len)
    {
        // Accepts 1 to 4096 bytes. Empty or larger input fails with CAPACITY before any decoding.
        if (!(1 <= map.length && map.length < 4097)) {
            ErrorReporter.failWith(ErrorKind2.CAPACITY);
            return null;
        }
        CborItem item = CborCodec.decode(map, cipherParams);
        // Re-encoding must give back the exact input, so each map has a single accepted byte form.
        Preconditions.check(Arrays.equals(CborCodec.encode(item, cipherParams), map));
        LinkedHashMap fields = Preconditions.decodeMap(item, len);
        // The label check runs last, after size, decoding and canonical form have passed.
        Preconditions.check(Preconditions.textAt(fields, 0).equals(form));
        return fields;
    }
}
