package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.functions.Function1;

/**
 * Field access on decoded text-keyed CBOR maps (closed key sets, typed required fields, enum
 * names) and the small encoding helpers that go with it.
 */
public final class CborFields {
    private CborFields() {
    }

    /**
     * A stored record decoded within its limits (CborCodec.decode), under the name the meeting
     * screen opens a published invitation record by.
     */
    public static CborItem decrypt(byte[] record, CborLimits limits) {
        return CborCodec.decode(record, limits);
    }

    public static LinkedHashMap<String, CborValue> requireMap(Object value, Set keys, String what) {
        LinkedHashMap<String, CborValue> map = textMap(value);
        if (map == null) {
            throw new IllegalArgumentException("Invalid " + what + ": not a map");
        }
        if (!map.keySet().equals(keys)) {
            throw new IllegalArgumentException("Invalid " + what + ": unexpected fields " + map.keySet());
        }
        return map;
    }

    /** The entries of a text-keyed CBOR map, in order, or null when value is no such map. */
    static LinkedHashMap<String, CborValue> textMap(Object value) {
        Collection<?> entries;
        if (value instanceof CborMap) {
            entries = ((CborMap) value).entries;
        } else if (value instanceof CborMapHolder) {
            entries = ((CborMapHolder) value).entries.entrySet();
        } else if (value instanceof Map) {
            entries = ((Map<?, ?>) value).entrySet();
        } else {
            return null;
        }
        LinkedHashMap<String, CborValue> map = new LinkedHashMap<>();
        for (Object entry : entries) {
            Object key;
            Object item;
            if (entry instanceof CborMapEntry) {
                key = ((CborMapEntry) entry).key;
                item = ((CborMapEntry) entry).value;
            } else if (entry instanceof CborEntry) {
                key = ((CborEntry) entry).key;
                item = ((CborEntry) entry).value;
            } else if (entry instanceof ValuePair) {
                key = ((ValuePair) entry).first;
                item = ((ValuePair) entry).second;
            } else if (entry instanceof Map.Entry) {
                key = ((Map.Entry<?, ?>) entry).getKey();
                item = ((Map.Entry<?, ?>) entry).getValue();
            } else {
                return null;
            }
            String name = textOf(key);
            if (name == null || !(item instanceof CborValue) || map.put(name, (CborValue) item) != null) {
                return null;
            }
        }
        return map;
    }

    /** The text of a CBOR text item (or a String), else null. */
    static String textOf(Object value) {
        if (value instanceof CborText) {
            return ((CborText) value).value;
        }
        if (value instanceof StringValue2) {
            return ((StringValue2) value).value;
        }
        return value instanceof String ? (String) value : null;
    }

    public static CborValue requireValue(String key, Map map) {
        Object value = map.get(key);
        if (!(value instanceof CborValue)) {
            throw new IllegalArgumentException("Missing field " + key);
        }
        return (CborValue) value;
    }

    public static String requireString(String key, Map map) {
        String text = textOf(map.get(key));
        if (text == null) {
            throw new IllegalArgumentException("Field " + key + " is not text");
        }
        return text;
    }

    public static long requireLong(String key, Map map) {
        Object value = map.get(key);
        if (value instanceof CborInteger) {
            return ((CborInteger) value).value;
        }
        if (value instanceof CborUnsigned && ((CborUnsigned) value).value >= 0) {
            return ((CborUnsigned) value).value;
        }
        throw new IllegalArgumentException("Field " + key + " is not an integer");
    }

    public static List<CborValue> requireList(String key, Map map) {
        Object value = map.get(key);
        if (value instanceof CborArray) {
            return ((CborArray) value).items;
        }
        throw new IllegalArgumentException("Field " + key + " is not an array");
    }

    public static int toIntField(long value, String name) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Field " + name + " does not fit an int");
        }
        return (int) value;
    }

    /**
     * The entry whose wire name is name. The wire name is parser(entry) where a parser is given,
     * else the constant's name.
     */
    public static Object parseEnum(String name, Iterable entries, Object parser, String what) {
        for (Object entry : entries) {
            Object wire = parser instanceof Function1 ? ((Function1) parser).invoke(entry) : ((Enum) entry).name();
            if (name.equals(wire)) {
                return entry;
            }
        }
        throw new IllegalArgumentException("Unknown " + what + ": " + name);
    }

    /** The entry stored under the integer key, which must be present. */
    public static Object getRequiredField(int key, Map map) {
        Object value = map.get(new CborKey(key));
        if (value == null) {
            value = map.get(key);
        }
        if (value == null) {
            throw new IllegalArgumentException("Missing field " + key);
        }
        return value;
    }

    public static void requireTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static byte[] utf8Bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] labelBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] copyOf(byte[] bytes) {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public static byte[] encode(Object value) {
        return CborCodec.encode(value);
    }

    public static byte[] encode(Object value, Object limits) {
        return CborCodec.encode(value, limits);
    }

    /**
     * The unsigned fields of a meeting commit, in the layout Utils.readMeetingCommit reads: 0 the
     * version 1, 1 the profile name, 2 the role, then the five 32-byte values (meeting identity,
     * own key, peer key, first side's key, second side's key). Key 8, the signature, is added by
     * the caller.
     */
    public static LongKeyMap commitFields(Identity identity, int role, byte[] ownKey, byte[] peerKey, MeetingKeys first, MeetingKeys second) {
        return ProtocolCodecs.encodeMap(
                new ValuePair(0, ProtocolCodecs.toIntValue(1L)),
                new ValuePair(1, new CborText("DiPersonaMeetingCommit/1")),
                new ValuePair(2, ProtocolCodecs.toIntValue(role)),
                new ValuePair(3, new CborByteString(identity.toBytes())),
                new ValuePair(4, new CborByteString(ownKey)),
                new ValuePair(5, new CborByteString(peerKey)),
                new ValuePair(6, new CborByteString(first.key.toBytes())),
                new ValuePair(7, new CborByteString(second.key.toBytes())));
    }

    public static byte[] encodeMap(Object map) {
        return CborCodec.encode(map);
    }

    public static byte[] readFully(InputStream input, boolean close) throws IOException {
        return CborCodec.readAll(input, close);
    }

    /**
     * The recovery request as one HTTP/1.1 POST to /recovery/v1, framed as the provisioning
     * client frames its own: the CBOR body after a head that ends with the route headers and
     * Connection: close. The caller wipes both the body and the result.
     */
    public static byte[] frameRequest(String host, int port, byte[] body, String routeHeaders) {
        String head = "POST /recovery/v1 HTTP/1.1\r\nHost: " + host + ":" + port
                + "\r\nContent-Type: application/cbor\r\nContent-Length: " + body.length + "\r\n"
                + routeHeaders + "Connection: close\r\n\r\n";
        return ByteArrays.concat(head.getBytes(StandardCharsets.UTF_8), body);
    }

    /** Copies the words into table at offset. */
    public static void copyWords(int offset, long[] words, long[] table) {
        System.arraycopy(words, 0, table, offset, words.length);
    }

    /** The boxed Java class of a class reference (int gives Integer). */
    public static Class javaObjectType(ClassReference reference) {
        return kotlin.jvm.JvmClassMappingKt.getJavaObjectType(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(reference.jClass));
    }

    // ---- shared lookups of the Cbor* helper classes -----------------------------------------

    /** The entry under key; an integer key is looked up as a {@link CborKey}. */
    static Object field(Map map, Object key) {
        if (key instanceof Integer || key instanceof Long) {
            Object value = map.get(new CborKey(((Number) key).longValue()));
            return value != null ? value : map.get(key);
        }
        return map.get(key);
    }

    /** The route context fields, in the order RecoveryRouteContext.buildDescriptorFields writes them. */
    static final String[] CONTEXT_FIELDS = {"ownerDescriptor", "writerDescriptor", "ownerCertificate",
            "writerCertificate", "relationId", "transcriptHash"};

    /**
     * The recovery route context encoded by RecoveryRouteContext.encodeDescriptors: both account
     * descriptors and device epoch certificates as nested CBOR, each certificate checked against
     * its own descriptor, and the 32-byte relation id and transcript hash. The encoding must be
     * exactly the canonical one the context re-encodes to.
     */
    public static RecoveryRouteContext parseContext(byte[] encoded) {
        CborValue root = ListFactory.decodeCbor(encoded, ListFactory.DEFAULT_LIMITS);
        LinkedHashMap<String, CborValue> fields = requireMap(root, ByteArrays.toSet(CONTEXT_FIELDS), "route context");
        RecoveryAccountDescriptor owner = IdentityRecoveryCodec.parseAccountDescriptor(
                CborCodec.encode(fields.get("ownerDescriptor"), ListFactory.DEFAULT_LIMITS));
        RecoveryAccountDescriptor writer = IdentityRecoveryCodec.parseAccountDescriptor(
                CborCodec.encode(fields.get("writerDescriptor"), ListFactory.DEFAULT_LIMITS));
        RecoveryDeviceEpochCertificate ownerCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(
                CborCodec.encode(fields.get("ownerCertificate"), ListFactory.DEFAULT_LIMITS), owner);
        RecoveryDeviceEpochCertificate writerCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(
                CborCodec.encode(fields.get("writerCertificate"), ListFactory.DEFAULT_LIMITS), writer);
        byte[] relationId = bytesOf(fields.get("relationId"));
        byte[] transcriptHash = bytesOf(fields.get("transcriptHash"));
        if (relationId == null || transcriptHash == null) {
            throw new IllegalArgumentException("Invalid route context: relationId and transcriptHash must be byte strings");
        }
        RecoveryRouteContext context = new RecoveryRouteContext(owner, writer, ownerCertificate, writerCertificate,
                relationId.clone(), transcriptHash.clone());
        if (!Arrays.equals(context.encodeDescriptors(), encoded)) {
            throw new IllegalArgumentException("Invalid route context: not canonical");
        }
        return context;
    }

    /**
     * A public key bundle in its 67-byte form: version byte 2, a 2-byte big-endian count, then
     * the two 32-byte public keys.
     */
    public static KeyBundle parseKeyBundle(byte[] encoded) {
        if (encoded.length != 67 || encoded[0] != 2) {
            throw new IllegalArgumentException("Invalid key bundle: expected 67 bytes of version 2");
        }
        return new KeyBundle(encoded, Arrays.copyOfRange(encoded, 3, 35), Arrays.copyOfRange(encoded, 35, 67));
    }

    /** The bytes of a CBOR byte string, else null. */
    static byte[] bytesOf(Object value) {
        if (value instanceof CborBytes) {
            return ((CborBytes) value).bytes;
        }
        if (value instanceof CborByteString) {
            return ((CborByteString) value).bytes;
        }
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /** {first, last} of an int range (its first/last fields or getters). */
    static int[] bounds(Object range) {
        if (range instanceof kotlin.ranges.IntProgression) {
            return new int[]{((kotlin.ranges.IntProgression) range).getFirst(), ((kotlin.ranges.IntProgression) range).getLast()};
        }
        int[] out = new int[2];
        String[] names = {"first", "last"};
        for (int i = 0; i < 2; i++) {
            try {
                out[i] = ((Number) range.getClass().getField(names[i]).get(range)).intValue();
            } catch (ReflectiveOperationException e) {
                try {
                    String getter = "get" + Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1);
                    out[i] = ((Number) range.getClass().getMethod(getter).invoke(range)).intValue();
                } catch (ReflectiveOperationException e2) {
                    throw new IllegalArgumentException("Not an int range: " + range);
                }
            }
        }
        return out;
    }

    /** The byte string under key, its length within range. */
    static byte[] bytesIn(Map map, Object key, Object range) {
        byte[] bytes = bytesOf(field(map, key));
        int[] b = bounds(range);
        if (bytes == null || bytes.length < b[0] || bytes.length > b[1]) {
            throw new IllegalArgumentException("Field " + key + " is not a byte string of " + b[0] + ".." + b[1] + " bytes");
        }
        return bytes;
    }

    /** A copy of the byte string under key, min to max bytes long. */
    public static byte[] decodeBlock(int min, int max, int step, Map map, int key) {
        return bytesIn(map, key, new IntInterval(min, max, step)).clone();
    }

    /** The items of a CBOR array, their count within range. */
    static List itemsIn(Object value, int min, int max) {
        List items = value instanceof CborArray ? ((CborArray) value).items : value instanceof List ? (List) value : null;
        if (items == null || items.size() < min || items.size() > max) {
            throw new IllegalArgumentException("Not an array of " + min + ".." + max + " items");
        }
        return items;
    }

    /** A map with integer keys as CborKey, in order, or null when value is none. */
    static LinkedHashMap intKeyMap(Object value) {
        Map entries;
        if (value instanceof LongKeyMap) {
            entries = ((LongKeyMap) value).entries;
        } else if (value instanceof CborLongKeyMap) {
            entries = ((CborLongKeyMap) value).entries;
        } else if (value instanceof CborMapHolder) {
            entries = ((CborMapHolder) value).entries;
        } else {
            return null;
        }
        LinkedHashMap out = new LinkedHashMap();
        for (Object o : entries.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object key = e.getKey();
            if (key instanceof Number) {
                key = new CborKey(((Number) key).longValue());
            } else if (key instanceof CborUnsigned) {
                key = new CborKey(((CborUnsigned) key).value);
            }
            if (!(key instanceof CborKey)) {
                return null;
            }
            out.put(key, e.getValue());
        }
        return out;
    }

    /** Overwrites every byte string inside the value with zeros. */
    static void wipe(Object value) {
        byte[] bytes = bytesOf(value);
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        } else if (value instanceof CborArray) {
            for (Object item : ((CborArray) value).items) {
                wipe(item);
            }
        } else if (value instanceof CborMap) {
            for (Object entry : ((CborMap) value).entries) {
                wipe(entry instanceof CborMapEntry ? ((CborMapEntry) entry).value
                        : entry instanceof CborEntry ? ((CborEntry) entry).value : null);
            }
        } else {
            Map map = intKeyMap(value);
            if (map != null) {
                for (Object item : map.values()) {
                    wipe(item);
                }
            }
        }
    }

    /** How many elements fall under each key (in first-seen key order). */
    public static LinkedHashMap groupBy(IterableMapper grouping) {
        return CborCodec.countGroups(grouping);
    }

    /**
     * One line on the recovery coverage rows: how many of the links have received the data for
     * recovery.
     */
    public static String summarize(List rows) {
        if (rows.isEmpty()) {
            return "Nessun collegamento ha ancora ricevuto i dati per il recupero.";
        }
        int received = 0;
        for (Object row : rows) {
            if (((RecoveryCoverageRow) row).received) {
                received++;
            }
        }
        return "Dati per il recupero ricevuti da " + received + " collegamenti su " + rows.size() + ".";
    }

    /**
     * Fades the dim behind a bottom sheet from one amount to another as the sheet slides in. The
     * running fade is kept in backdrop, so a newer one cancels it; it stops once the sheet is gone.
     */
    public static void fadeInBackdrop(RegexPattern backdrop, final ScrollableDialog dialog, android.widget.ScrollView sheet,
            final android.app.Activity activity, float from, float to, long duration) {
        final android.view.Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(from);
        Object previous = backdrop.pattern;
        if (previous instanceof android.animation.Animator) {
            ((android.animation.Animator) previous).cancel();
        }
        android.animation.ValueAnimator fade = android.animation.ValueAnimator.ofFloat(from, to);
        fade.setDuration(duration);
        fade.addUpdateListener(new DimUpdateListener(dialog, sheet, activity));
        backdrop.pattern = fade;
        fade.start();
    }
}
