/*
 * Serializes a map from chunk id to size into a CBOR array of two-key maps ordered by id, and
 * reads one size back out of such bytes. encode rejects more than 256 entries, ids failing the
 * 64-character lowercase hex check and negative sizes, then sorts through a TreeMap. findValue
 * decodes under the same limits, checks every entry's shape and id, requires the ids to already be
 * in ascending order, and returns the size of the first matching id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public abstract class ChunkIndexCodec {
    /**
     * Shared by encode and findValue so bytes are written and read under identical CBOR limits.
     */
    public static final CborLimits options = new CborLimits(1024 * 24, 3, 2048, 8);

    public static byte[] encode(LinkedHashMap<String, Long> chunks) {
        ProtocolCodecs.require(chunks.size() <= 256, ErrorCode8.STORAGE);
        // Sorting here is required because findValue rejects any array whose ids are not in
        // ascending string order.
        final var sorted = new TreeMap<>(chunks);
        final var entries = new ArrayList<CborItem>(sorted.size());
        for (final var chunk : sorted.entrySet()) {
            final var id = chunk.getKey();
            final var size = chunk.getValue();
            ProtocolCodecs.require(HashUtil.matches("[0-9a-f]{64}", id, id) && size >= 0L, ErrorCode8.STORAGE);
            entries.add(ProtocolCodecs.mapOf(
                    new ValuePair(0, new StringValue(id)),
                    new ValuePair(1, ProtocolCodecs.integer(size))));
        }
        return CborCodec.encode(new CborArray(entries), options);
    }

    public static long findValue(String chunkId, byte[] encoded) {
        if (encoded != null) {
            final var arrayValue = CborCodec.decode(encoded, options);
            if (!(arrayValue instanceof CborArray))
                throw new ProtocolException3(ErrorCode8.STORAGE);
            final var chunks = (CborArray) arrayValue;
            final var entries = new ArrayList<ValuePair<String, Long>>(CollectionUtil.sizeOf(chunks.items));
            // extract
            for (final var entryValue : chunks.items) {
                if (!(entryValue instanceof LongKeyMap))
                    throw new ProtocolException3(ErrorCode8.STORAGE);
                final var entry = (LongKeyMap) entryValue;
                ProtocolCodecs.requireKeysFor(entry, 1);
                final var id = ProtocolCodecs.getString(entry, 0);
                final var pattern = Pattern.compile("[0-9a-f]{64}");
                ProtocolCodecs.require(pattern.matcher(id).matches(), ErrorCode8.STORAGE);
                final var size = ProtocolCodecs.getLong(entry, 1);
                entries.add(new ValuePair(id, size));
            }
            // validate sorted order
            {
                final var ids = new ArrayList<>(CollectionUtil.sizeOf(entries));
                for (final var e : entries)
                    ids.add(e.first);
                final var sortedIds = new ArrayList<>(CollectionUtil.sizeOf(entries));
                for (final var e : entries)
                    sortedIds.add(e.first);
                // Both lists hold the ids in document order; comparing one with a sorted copy
                // fails for ids ordered b then a, while equal adjacent ids still pass.
                ProtocolCodecs.require(ids.equals(ListUtil.toList(ListUtil.sorted(sortedIds))), ErrorCode8.STORAGE);
            }
            // find value
            for (final var e : entries) {
                if (Objects2.equal(e.first, chunkId))
                    return e.second;
            }
            // An absent id and a null input both yield 0, the same value a stored zero-size chunk
            // returns.
            return 0L;
        }
        return 0L;
    }

}
