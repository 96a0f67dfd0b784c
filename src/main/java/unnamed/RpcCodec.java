/*
 * Converts between protocol objects and CBOR maps: signed envelopes, table card arrays, live RPC
 * requests, and payload envelopes that wrap an authorization envelope. Each map decoder first
 * passes its input through toFieldMap, which demands exactly the expected key set, then reads
 * fields with typed getters such as getText and getInteger that reject a missing or wrongly typed
 * value. Encoders build maps with buildMap in a fixed key order that matches what the paired
 * decoder expects. Byte arrays taken from or put into byte-string values are zero-filled in
 * finally blocks once the result is built, also when building fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RpcCodec {
    /**
     * Options handed both to the CBOR decode in decodeRequest and to the encode in encodeRequest,
     * so both directions apply the same settings.
     */
    public static final CborOptions LIMITS = new CborOptions(7, 4096, 307120);
    /**
     * The seven keys every request map must have; decodeRequest adds sequence for the sequenced
     * form, making eight.
     */
    public static final Set REQUEST_KEYS = ByteArrays.setOf("domain", "call", "operation", "from", "to", "epoch", "body");
    /**
     * The same seven key names that encodeTableCards writes into each object map.
     */
    public static final Set OBJECT_KEYS = ByteArrays.setOf("id", "owner", "revision", "title", "mime", "size", "digest");

    /**
     * Each field becomes a text key with a text value, in the envelope map's iteration order; the
     * outer map has exactly the fields and signature keys that decodeEnvelope expects when
     * withFill is false.
     */
    public static final CborMap encodeEnvelope(Envelope envelope) {
        Map map = envelope.fields;
        List entries = new ArrayList(map.size());
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            entries.add(new CborMapEntry(new StringValue((String) entry.getKey()), new StringValue((String) entry.getValue())));
        }
        return buildMap(new ValuePair("fields", new CborMap(entries)), new ValuePair("signature", new CborByteString(envelope.signature())));
    }

    /**
     * Builds one map per card holding object and show, then optional keys chosen by profile:
     * commentCount only for PRODUCT_TEXT_PHOTO_PDF_V1. Example: a restricted card under that
     * profile with withReserved true gives object, show, commentCount and reserved=true, while the
     * same card under any other profile fails the requirement.
     */
    public static final CborArray encodeTableCards(ArrayList cards, ContentProfile productType, boolean withReserved) {
        ArrayList result = new ArrayList(CollectionUtil.sizeOrDefault(cards));
        int size = cards.size();
        int i = 0;
        while (i < size) {
            TableCard card = (TableCard) cards.get(i);
            i++;
            ObjectDescription description = card.objectDescription;
            CborMap objectMap = buildMap(new ValuePair("id", new StringValue(description.id)), new ValuePair("owner", new StringValue(description.owner)), new ValuePair("revision", new CborInteger(description.revision)), new ValuePair("title", new StringValue(description.title)), new ValuePair("mime", new StringValue(description.media.mime)), new ValuePair("size", new CborInteger(description.size)), new ValuePair("digest", new StringValue(description.digest)));
            ArrayList pairs = Lists.arrayListOf(new ValuePair("object", objectMap), new ValuePair("show", new CborBoolean(card.inShow)));
            if (productType == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
                pairs.add(new ValuePair("commentCount", new CborInteger(card.commentCount)));
            }
            if (withReserved) {
                boolean restricted = card.restricted;
                // reserved is written when the card is restricted or has a reservedFor value, but
                // its value is the restricted flag alone, so a card with only reservedFor set gets
                // reserved=false.
                if (restricted || card.reservedFor != null) {
                    if (productType != ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
                        Requirements.fail("Failed requirement.");
                        return null;
                    }
                    pairs.add(new ValuePair("reserved", new CborBoolean(restricted)));
                }
            }
            result.add(buildMap((ValuePair[]) pairs.toArray(new ValuePair[0])));
        }
        return new CborArray(result);
    }

    /**
     * Accepts only the exact key set: the seven request keys, plus sequence exactly when sequenced
     * is true.
     */
    public static final LivePacket decodeRequest(boolean sequenced, byte[] data) {
        CborValue value = TableProtocol.decodeCborLimited(data, LIMITS);
        Set set = sequenced ? ProtocolUtil.singletonSet("sequence") : EmptySet.INSTANCE;
        LinkedHashMap fields = toFieldMap(value, SeSetOps.union(REQUEST_KEYS, set));
        // The domain string fixes the version: the /2 value is required when sequenced and the /1
        // value otherwise, so a domain that disagrees with the flag fails here.
        if (!getText("domain", fields).equals(sequenced ? "CERCHIA-LIVE-RPC/2" : "CERCHIA-LIVE-RPC/1")) {
            Requirements.fail("Failed requirement.");
            return null;
        }
        String str = getText("from", fields);
        String str2 = getText("to", fields);
        String str3 = getText("epoch", fields);
        String str4 = getText("call", fields);
        String str5 = getText("operation", fields);
        // from, to and epoch must match 64 lowercase hex characters and from must differ from to;
        // call must match 36 characters of lowercase hex or hyphens, and operation 1 to 32
        // uppercase letters or underscores.
        if (!HashUtil.matchesRegex("[0-9a-f]{64}", str) || !HashUtil.matchesRegex("[0-9a-f]{64}", str2) || str.equals(str2) || !HashUtil.matchesRegex("[0-9a-f]{64}", str3) || !HashUtil.matchesRegex("[0-9a-f-]{36}", str4) || !HashUtil.matchesRegex("[A-Z_]{1,32}", str5)) {
            Requirements.fail("Failed requirement.");
            return null;
        }
        Long longValue;
        if (sequenced) {
            // The sequence must be positive, so zero or a negative value is rejected; unsequenced
            // requests carry null instead.
            long sequence = getInteger("sequence", fields);
            longValue = sequence;
            if (sequence <= 0L) {
                Requirements.fail("Failed requirement.");
                return null;
            }
        } else {
            longValue = null;
        }
        // body is passed on as it stands; its content is not checked here.
        return new LivePacket(str4, str5, str, str2, str3, (CborValue) MapsKt.getValueOrThrow(fields, "body"), longValue);
    }

    /**
     * A null sequence selects the /1 domain and leaves out the sequence key; a non-null sequence
     * must be positive and selects /2 with a sequence key, which is exactly what decodeRequest
     * demands for the matching sequenced flag.
     */
    public static final byte[] encodeRequest(LivePacket request) {
        Long l = (Long) request.sequence;
        if (l != null && l <= 0L) {
            Requirements.fail("Failed requirement.");
            return null;
        }
        String str = l == null ? "CERCHIA-LIVE-RPC/1" : "CERCHIA-LIVE-RPC/2";
        List arrayList = Lists.arrayListOf(new ValuePair("domain", new StringValue(str)), new ValuePair("call", new StringValue((String) request.callId)), new ValuePair("operation", new StringValue((String) request.kind)), new ValuePair("from", new StringValue((String) request.sender)), new ValuePair("to", new StringValue((String) request.recipient)), new ValuePair("epoch", new StringValue((String) request.keyId)), new ValuePair("body", (CborValue) request.payload));
        if (l != null) {
            long sequence = l.longValue();
            arrayList.add(new ValuePair("sequence", new CborInteger(sequence)));
        }
        return TableProtocol.encodeCbor(buildMap((ValuePair[]) arrayList.toArray(new ValuePair[0])), LIMITS);
    }

    /**
     * Returns the map's entries keyed by their text keys, in encoded order, but only when those
     * keys equal the expected set.
     */
    public static final LinkedHashMap toFieldMap(CborValue value, Set set) {
        CborMap cborMap = value instanceof CborMap ? (CborMap) value : null;
        if (cborMap == null) {
            DecodeErrors.fail("Invalid map");
            return null;
        }
        List list = cborMap.entries;
        // Counting entries before building the map catches repeated keys: for expected {a, b} and
        // entries a, a, the count 2 passes, but the map keeps only a, so the set comparison below
        // fails.
        if (list.size() != set.size()) {
            Requirements.fail("Failed requirement.");
            return null;
        }
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(list));
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (CborMapEntry entry : (List<CborMapEntry>) list) {
            linkedHashMap.put(entry.key.value, entry.value);
        }
        if (Objects2.equalSets(linkedHashMap.keySet(), set)) {
            return linkedHashMap;
        }
        Requirements.fail("Failed requirement.");
        return null;
    }

    /**
     * A missing key and a value that is not a CBOR integer are both rejected, since each leaves
     * cborInteger null.
     */
    public static final long getInteger(String str, LinkedHashMap map) {
        Object cborValue = map.get(str);
        CborInteger cborInteger = cborValue instanceof CborInteger ? (CborInteger) cborValue : null;
        if (cborInteger != null) {
            return cborInteger.value;
        }
        DecodeErrors.fail("Invalid integer");
        return 0L;
    }

    /**
     * Keeps the argument order and does not check for repeated keys.
     */
    public static final CborMap buildMap(ValuePair... valuePairArr) {
        List arrayList = new ArrayList(valuePairArr.length);
        for (ValuePair valuePair : valuePairArr) {
            arrayList.add(new CborMapEntry(new StringValue((String) valuePair.first), (CborValue) valuePair.second));
        }
        return new CborMap(arrayList);
    }

    /**
     * With withFill true the map must also carry a fill key whose bytes are all zero, checked
     * before any field is read.
     */
    public static final Envelope decodeEnvelope(CborValue value, boolean withFill) {
        Set set = withFill ? ProtocolUtil.singletonSet("fill") : EmptySet.INSTANCE;
        LinkedHashMap fields = toFieldMap(value, SeSetOps.union(ByteArrays.setOf("fields", "signature"), set));
        if (withFill) {
            verifyFill(fields);
        }
        Object fieldsValue = fields.get("fields");
        CborMap cborMap = fieldsValue instanceof CborMap ? (CborMap) fieldsValue : null;
        if (cborMap == null) {
            DecodeErrors.fail("Invalid action");
            return null;
        }
        List entries = cborMap.entries;
        int size = entries.size();
        // The inner fields map must hold 5 to 32 entries; 4 or 33 entries fail the requirement
        // below.
        if (5 <= size && size < 33) {
            int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(entries));
            Map linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            for (CborMapEntry entry : (List<CborMapEntry>) entries) {
                String str = entry.key.value;
                CborValue value2 = entry.value;
                // Every field value must be text; any other CBOR type rejects the whole envelope.
                StringValue2 text = value2 instanceof StringValue2 ? (StringValue2) value2 : null;
                String str2 = text == null ? null : text.value;
                if (str2 == null) {
                    DecodeErrors.fail("Invalid action");
                    return null;
                }
                linkedHashMap.put(str, str2);
            }
            Object signatureValue = fields.get("signature");
            CborByteString dataValue = signatureValue instanceof CborByteString ? (CborByteString) signatureValue : null;
            if (dataValue == null) {
                DecodeErrors.fail("Invalid signature");
                return null;
            }
            byte[] bArr = dataValue.getBytes();
            try {
                return new Envelope(linkedHashMap, bArr);
            } finally {
                // The signature bytes are wiped once the Envelope is built, so the Envelope must
                // not depend on this array afterwards.
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
            }
        }
        Requirements.fail("Failed requirement.");
        return null;
    }

    /**
     * An empty fill passes because the loop runs zero times; any nonzero byte throws
     * IllegalArgumentException, and the bytes are wiped either way.
     */
    public static final void verifyFill(LinkedHashMap map) {
        Object cborValue = map.get("fill");
        CborByteString cborByteString = cborValue instanceof CborByteString ? (CborByteString) cborValue : null;
        if (cborByteString == null) {
            DecodeErrors.fail("Invalid DATA fill");
            return;
        }
        byte[] bArr = cborByteString.getBytes();
        try {
            int i = bArr.length;
            int i2 = 0;
            while (i2 < i) {
                byte b = bArr[i2];
                i2++;
                if (b != (byte) 0) {
                    throw new IllegalArgumentException("Invalid DATA fill".toString());
                }
            }
        } finally {
            Arrays.fill(bArr, 0, bArr.length, (byte) 0);
        }
    }

    /**
     * Expects exactly authorization and payload; the authorization value is decoded as an envelope
     * without fill.
     */
    public static final DualHolder decodePayloadEnvelope(CborValue value) {
        LinkedHashMap linkedHashMap = toFieldMap(value, ByteArrays.setOf("authorization", "payload"));
        Object payloadValue = linkedHashMap.get("payload");
        CborByteString dataValue = payloadValue instanceof CborByteString ? (CborByteString) payloadValue : null;
        if (dataValue == null) {
            DecodeErrors.fail("Invalid payload");
            return null;
        }
        byte[] bArr = dataValue.getBytes();
        try {
            int length = bArr.length;
            // The payload may be at most 16384 bytes: 16384 passes, 16385 throws.
            if (length < 0 || length >= 16385) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return new DualHolder(decodeEnvelope((CborValue) MapsKt.getValueOrThrow(linkedHashMap, "authorization"), false), bArr);
        } finally {
            Arrays.fill(bArr, 0, bArr.length, (byte) 0);
        }
    }

    /**
     * Mirrors decodePayloadEnvelope with authorization first, then the payload bytes, which are
     * wiped after the map is built.
     */
    public static final CborMap encodePayloadEnvelope(DualHolder holder) {
        byte[] bArr = ((ImmutableBytes) holder.second).getBytes();
        try {
            CborMap authorization = encodeEnvelope((Envelope) holder.first);
            ValuePair authorizationPair = new ValuePair("authorization", authorization);
            ValuePair[] pairs = (ValuePair[]) Lists.arrayListOf(authorizationPair, new ValuePair("payload", new CborByteString(bArr))).toArray(new ValuePair[0]);
            return buildMap(pairs);
        } finally {
            Arrays.fill(bArr, 0, bArr.length, (byte) 0);
        }
    }

    /**
     * Rejects a missing key, a value that is not text, or a text value holding null.
     */
    public static final String getText(String str, LinkedHashMap map) {
        Object cborValue = map.get(str);
        StringValue2 text = cborValue instanceof StringValue2 ? (StringValue2) cborValue : null;
        if (text != null) {
            String value = text.value;
            if (value != null) {
                return value;
            }
        }
        DecodeErrors.fail("Invalid text");
        return null;
    }
}
