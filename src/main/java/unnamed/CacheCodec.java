package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Binary store format: the 8 ASCII bytes of MAGIC, an int record count, then per record a name, a
 * digest, an int attribute count, that many key/value pairs and a descriptor. Strings and the
 * descriptor are each an int byte length followed by the bytes, with strings in UTF-8.
 */
public abstract class CacheCodec {
    public static final byte[] MAGIC;

    static {
        byte[] bytes = "CCSTORE2".getBytes(CharsetConstants.ASCII);
        bytes.getClass();
        MAGIC = bytes;
    }

    public static final List decode(byte[] blob, int maxEntries, int maxSize) {
        try {
            // 12 is the smallest valid blob: 8 magic bytes plus the 4-byte count, which describes
            // zero records.
            if (!(12 <= blob.length && blob.length <= maxSize)) {
                unnamed.ErrorReporter.fail("Failed requirement.");
                return null;
            }
            java.io.DataInputStream stream = new java.io.DataInputStream(new java.io.ByteArrayInputStream(blob));
            byte[] prefix = new byte[MAGIC.length];
            stream.readFully(prefix);
            if (!Arrays.equals(prefix, MAGIC)) {
                unnamed.ErrorReporter.fail("Failed requirement.");
                return null;
            }
            int count = stream.readInt();
            // The count is bounded before it sizes the ArrayList, so a forged header cannot force
            // a huge allocation.
            if (!(count >= 0 && count <= maxEntries)) {
                unnamed.ErrorReporter.fail("Failed requirement.");
                return null;
            }
            ArrayList records = new ArrayList(count);
            HashSet seen = new HashSet();
            for (int position = 0; position < count; position++) {
                String name = readString(stream, 128);
                // Record names must be unique; a repeated name fails the whole blob.
                if (!seen.add(name)) {
                    unnamed.ErrorReporter.fail("Failed requirement.");
                    return null;
                }

                String digest = readString(stream, 64);
                int attributeCount = stream.readInt();
                // Between 0 and 32 attributes per record, inclusive.
                if (!(attributeCount >= 0 && attributeCount < 33)) {
                    unnamed.ErrorReporter.fail("Failed requirement.");
                    return null;
                }

                // Attribute keys must arrive in strictly ascending order.
                LinkedHashMap attributes = new LinkedHashMap();
                String previous = null;
                for (int index = 0; index < attributeCount; index++) {
                    String key = readString(stream, 64);
                    // An equal key also fails, so duplicate keys are rejected. The order is
                    // String.compareTo, the same natural order the TreeMap in encode writes.
                    if (previous != null && previous.compareTo(key) >= 0) {
                        unnamed.ErrorReporter.fail("Failed requirement.");
                        return null;
                    }

                    previous = key;
                    attributes.put(key, readString(stream, 4096));
                }

                int descriptorLength = stream.readInt();
                // The length is capped at 4 MiB and at the bytes left in the input, so a bogus
                // length never allocates more than the blob holds.
                if (!(descriptorLength >= 0 && descriptorLength <= 4_194_304 && descriptorLength <= stream.available())) {
                    unnamed.ErrorReporter.fail("Failed requirement.");
                    return null;
                }

                byte[] descriptor = new byte[descriptorLength];
                try {
                    stream.readFully(descriptor);
                    records.add(new StoredRecord(name, digest, attributes, descriptor));
                } finally {
                    Arrays.fill(descriptor, 0, descriptorLength, (byte) 0);
                }
            }

            // Trailing bytes are rejected, so a blob is accepted only if it is exactly one
            // encoding.
            if (stream.available() != 0) {
                unnamed.ErrorReporter.fail("Failed requirement.");
                return null;
            }

            List result = ListUtil.toList(records);
            return result;
        } catch (IOException error) {
            // Truncated input surfaces here as the EOFException from readInt or readFully and is
            // rethrown unchecked.
            throw sneakyThrow(error);
        }
    }

    /**
     * maxBytes limits the encoded UTF-8 byte count, not the number of characters.
     */
    public static final String readString(java.io.DataInputStream stream, int maxBytes) throws java.io.IOException {
        int length = stream.readInt();
        if (!(length >= 0 && length <= maxBytes && length <= stream.available())) {
            unnamed.ErrorReporter.fail("Failed requirement.");
            return null;
        }
        byte[] bytes = new byte[length];
        try {
            stream.readFully(bytes);
            CharsetDecoder decoder = CharsetConstants.UTF_8.newDecoder();
            // REPORT makes invalid UTF-8 throw CharacterCodingException, an IOException, instead
            // of silently becoming replacement characters.
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            CharBuffer decoded = decoder.decode(ByteBuffer.wrap(bytes));
            String text = decoded.toString();
            text.getClass();
            return text;
        } finally {
            // The raw bytes are zeroed whether decoding succeeds or fails.
            Arrays.fill(bytes, 0, length, (byte) 0);
        }
    }

    /**
     * Mirrors decode. More than maxEntries records or a repeated name fails. maxSize bounds the
     * total output, and each field write is checked against it.
     */
    public static final byte[] encode(List list, int maxEntries, int maxSize) {
        try {
            if (list.size() <= maxEntries) {
                java.util.ArrayList namesList = new java.util.ArrayList(CollectionUtil.sizeOrDefault(list));
                for (Object element : list) {
                    StoredRecord storedRecord = (StoredRecord) element;

                    namesList.add(storedRecord.name);
                }

                // The set is smaller than the list exactly when two records share a name.
                if (ListUtil.toSet(namesList).size() == list.size()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream stream = new DataOutputStream(buffer);
                    stream.write(MAGIC);
                    stream.writeInt(list.size());
                    for (Object element : list) {
                        StoredRecord storedRecord2 = (StoredRecord) element;

                        String name = (String) storedRecord2.name;
                        String digest = (String) storedRecord2.title;
                        Map attributes = (Map) storedRecord2.fields;

                        writeString(buffer, maxSize, stream, name);
                        writeString(buffer, maxSize, stream, digest);
                        stream.writeInt(attributes.size());
                        // Writing keys in sorted order lets decode's strictly-ascending check pass
                        // on the round trip.
                        TreeMap sorted = new TreeMap((Map) attributes);
                        Iterator attributeIterator = sorted.entrySet().iterator();
                        while (attributeIterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) attributeIterator.next();

                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            writeString(buffer, maxSize, stream, key);
                            writeString(buffer, maxSize, stream, value);
                        }

                        byte[] record = storedRecord2.getPayload();
                        try {
                            writeBytes(buffer, maxSize, stream, record);
                        } finally {
                            Arrays.fill(record, 0, record.length, (byte) 0);
                        }
                    }

                    // The magic, the count and the attribute counts are written without
                    // writeBytes' check, so the finished size is checked again here.
                    if (buffer.size() <= maxSize) {
                        byte[] encoded = buffer.toByteArray();
                        encoded.getClass();
                        return encoded;
                    }

                    unnamed.ErrorReporter.fail("Failed requirement.");
                    return null;
                }
            }

            unnamed.ErrorReporter.fail("Failed requirement.");
            return null;
        } catch (IOException error) {
            throw sneakyThrow(error);
        }
    }

    public static final void writeString(ByteArrayOutputStream buffer, int maxBytes, DataOutputStream stream, String value) throws java.io.IOException {
        byte[] bytes = value.getBytes(CharsetConstants.UTF_8);
        bytes.getClass();
        try {
            writeBytes(buffer, maxBytes, stream, bytes);
        } finally {
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
    }

    public static final void writeBytes(ByteArrayOutputStream buffer, int maxBytes, DataOutputStream stream, byte[] value) throws java.io.IOException {
        // The sum is done in long so it cannot overflow int; 4 is the length prefix. Example: a
        // 10-byte value after 100 buffered bytes needs 114 <= maxBytes. On failure nothing is
        // written.
        if ((long) value.length + buffer.size() + 4 <= maxBytes) {
            stream.writeInt(value.length);
            stream.write(value);
        } else {
            unnamed.ErrorReporter.fail("Failed requirement.");
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
