/*
 * Converts relay requests and responses to and from string-keyed CBOR maps. Every map carries an
 * envelope of profile, version, instanceId and op; requests also carry locator and capability, and
 * each op adds its own fields. Decoding checks the size, parses with limits and builds a map that
 * rejects duplicate keys. It then demands exactly the key set allowed for the op, reads typed
 * fields and builds the message. Finally it re-encodes the message and requires the result to
 * match the input byte for byte. Any exception inside the decoders or encoders ends in
 * ProtocolCodecs.fail().
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RelayCodec {
    /**
     * These are the keys that every request and every response carries; FIELD_KEYS adds locator
     * and capability, which only requests carry.
     */
    public static final Set<String> ENVELOPE_KEYS = ByteArrays.setOf(new String[]{"profile", "version", "instanceId", "op"});
    public static final LinkedHashSet FIELD_KEYS = SetOps.union(ENVELOPE_KEYS, ByteArrays.setOf(new String[]{"locator", "capability"}));

    /**
     * The map is insertion-ordered, and toMessage keeps that order, so the envelope keys come
     * first and callers append the op fields after them.
     */
    public static LinkedHashMap envelope(ImmutableBytes instanceId, String op) {

        // Builds the envelope fields shared by requests and responses.
        return MapsKt.linkedMapOf(new ValuePair[]{new ValuePair("profile", new StringValue2("INPERSON-RECOVERY-RELAY/1")), new ValuePair("version", new CborInteger(1L)), new ValuePair("instanceId", new CborByteString(instanceId.getBytes())), new ValuePair("op", new StringValue2(op))});
    }

    /**
     * A missing key and a value of another CBOR type both reach fail(); if fail() returned, throw
     * null would raise a NullPointerException instead.
     */
    public static byte[] bytesField(String key, LinkedHashMap map) {
        Object value = map.get(key);
        CborByteString actual = (value instanceof CborByteString) ? (CborByteString) value : null;
        if (actual == null) {
            ProtocolCodecs.fail();
            throw null;
        }
        return actual.getBytes();
    }

    public static LinkedHashMap decodeMap(int maxBytes, byte[] encoded) {
        // Empty input and input longer than maxBytes are refused before parsing, and the decoder
        // is given a copy of the bytes together with maxBytes as its last limit.
        ProtocolCodecs.require(encoded.length != 0 && encoded.length <= maxBytes);
        return toMap(TableProtocol.decodeCborLimited(Arrays.copyOf(encoded, encoded.length), new CborOptions(6, 128, maxBytes)));
    }

    public static RecoveryRelayRequest decodeRequest(byte[] encoded) {
        try {
            // 4352 is the request size limit, the same value that encodeRequest passes to the
            // encoder.
            LinkedHashMap map = decodeMap(4352, encoded);
            String op = stringField("op", map);
            Set opKeys;
            // This first switch only chooses the op-specific keys, so an unknown op fails here
            // before any field is read.
            switch (op) {
                case "STATUS":
                    opKeys = EmptySet.INSTANCE;
                    break;
                case "ACK":
                    opKeys = ByteArrays.setOf(new String[]{"sequence", "digest"});
                    break;
                case "PUT":
                    opKeys = ByteArrays.setOf(new String[]{"sequence", "capsule"});
                    break;
                case "READ":
                    opKeys = EmptySet.INSTANCE;
                    break;
                case "CLOSE":
                    opKeys = EmptySet.INSTANCE;
                    break;
                default:
                    ProtocolCodecs.fail();
                    throw null;
            }
            // Example: a PUT must carry exactly profile, version, instanceId, op, locator,
            // capability, sequence and capsule, and a missing or an extra key fails the check.
            Set allowed = SetOps.union(FIELD_KEYS, opKeys);
            // Rejects fields that do not belong to this operation.
            ProtocolCodecs.require(Objects2.sameElements(map.keySet(), allowed));
            // instanceId also verifies the profile string and the version before it returns the
            // identifier bytes.
            byte[] instanceId = instanceId(map);
            byte[] locator = bytesField("locator", map);
            byte[] capability = bytesField("capability", map);

            // The field checks above do not cover key order or integer encoding. The re-encode
            // comparison after this switch does, so any input that encodeRequest would not produce
            // byte for byte is rejected, even with the right keys.
            RecoveryRelayRequest result;
            // STATUS, READ and CLOSE all become ReadRequest, told apart only by the first
            // argument, so the round trip succeeds only if message.kind names the same op again.
            switch (op) {
                case "STATUS":
                    result = new ReadRequest(2, instanceId, locator, capability);
                    break;
                case "ACK":
                    result = new AckMessage(longField("sequence", map), instanceId, locator, capability, bytesField("digest", map));
                    break;
                case "PUT":
                    result = new OutboundMessage(longField("sequence", map), instanceId, locator, capability, bytesField("capsule", map));
                    break;
                case "READ":
                    result = new ReadRequest(1, instanceId, locator, capability);
                    break;
                case "CLOSE":
                    result = new ReadRequest(0, instanceId, locator, capability);
                    break;
                default:
                    ProtocolCodecs.fail();
                    throw null;
            }
            // The message must re-encode to exactly the received bytes.
            ProtocolCodecs.require(Arrays.equals(encodeRequest(result), encoded));
            return result;
        } catch (Exception e) {
            ProtocolCodecs.fail();
            throw null;
        }
    }

    public static RecoveryRelayResponse decodeResponse(byte[] encoded) {
        try {
            // 8704 is the response size limit, the same value that encodeResponse uses.
            LinkedHashMap map = decodeMap(8704, encoded);
            String op = stringField("op", map);
            Set opKeys;
            switch (op) {
                case "STATUS":
                    opKeys = ByteArrays.setOf("lastSequence");
                    break;
                case "ACK":
                    opKeys = ByteArrays.setOf(new String[]{"sequence", "removed"});
                    break;
                case "PUT":
                    opKeys = ByteArrays.setOf(new String[]{"sequence", "expiresAt", "duplicate"});
                    break;
                case "READ":
                    opKeys = ByteArrays.setOf("messages");
                    break;
                case "CLOSE":
                    opKeys = EmptySet.INSTANCE;
                    break;
                // ERROR is accepted only as a response op; decodeRequest has no case for it.
                case "ERROR":
                    opKeys = ByteArrays.setOf("code");
                    break;
                default:
                    ProtocolCodecs.fail();
                    throw null;
            }
            // Responses carry no locator or capability, so only the envelope keys form the base
            // set.
            Set allowed = SetOps.union(ENVELOPE_KEYS, opKeys);
            // Rejects fields that do not belong to this operation.
            ProtocolCodecs.require(Objects2.sameElements(map.keySet(), allowed));
            byte[] instanceId = instanceId(map);

            RecoveryRelayResponse result;
            switch (op) {
                case "STATUS":
                    result = new StatusMessage(longField("lastSequence", map), instanceId);
                    break;
                case "ACK": {
                    long sequence = longField("sequence", map);
                    Object removed = map.get("removed");
                    // The removed flag must be a CBOR boolean; an integer 0 or 1 fails.
                    CborBoolean removedFlag = (removed instanceof CborBoolean) ? (CborBoolean) removed : null;
                    if (removedFlag == null) {
                        ProtocolCodecs.fail();
                        throw null;
                    }
                    result = new AckMessage2(instanceId, sequence, removedFlag.value);
                    break;
                }
                case "PUT": {
                    long sequence = longField("sequence", map);
                    long expiresAt = longField("expiresAt", map);
                    Object duplicate = map.get("duplicate");
                    CborBoolean duplicateFlag = (duplicate instanceof CborBoolean) ? (CborBoolean) duplicate : null;
                    if (duplicateFlag == null) {
                        ProtocolCodecs.fail();
                        throw null;
                    }
                    result = new PutChunkRequest(instanceId, sequence, expiresAt, duplicateFlag.value);
                    break;
                }
                case "READ": {
                    Object messages = map.get("messages");
                    CborArray messagesArray = (messages instanceof CborArray) ? (CborArray) messages : null;
                    if (messagesArray == null) {
                        ProtocolCodecs.fail();
                        throw null;
                    }
                    List value = messagesArray.items;
                    // A READ response may list at most two messages, and each entry must be a map
                    // with exactly sequence, capsule and expiresAt.
                    ProtocolCodecs.require(value.size() <= 2);
                    ArrayList entries = new ArrayList(CollectionUtil.sizeOf(value));
                    Iterator iterator = value.iterator();
                    while (iterator.hasNext()) {
                        LinkedHashMap entryMap = toMap((CborValue) iterator.next());
                        ProtocolCodecs.require(Objects2.sameElements(entryMap.keySet(), ByteArrays.setOf(new String[]{"sequence", "capsule", "expiresAt"})));
                        entries.add(new RecoveryRelayMessage(longField("sequence", entryMap), bytesField("capsule", entryMap), longField("expiresAt", entryMap)));
                    }
                    result = new ReadBatch(instanceId, entries);
                    break;
                }
                case "CLOSE":
                    // A CLOSE response carries only the envelope, and its op name is stored as the
                    // fixed string CLOSE.
                    result = new NamedByteArray("CLOSE", instanceId);
                    break;
                case "ERROR":
                    // valueOf throws on a code name that the enum does not define, and the catch
                    // turns that into fail().
                    result = new DeniedResponse(instanceId, RemoteErrorCode.valueOf(stringField("code", map)));
                    break;
                default:
                    ProtocolCodecs.fail();
                    throw null;
            }
            // The message must re-encode to exactly the received bytes.
            ProtocolCodecs.require(Arrays.equals(encodeResponse(result), encoded));
            return result;
        } catch (Exception e) {
            ProtocolCodecs.fail();
            throw null;
        }
    }

    public static byte[] encodeRequest(RecoveryRelayRequest message) {
        try {
            // The op string is the name of message.kind and the instanceId comes from
            // message.nonce; locator and capability are written from the tokenHash and tag bytes.
            LinkedHashMap map = envelope(message.nonce, message.kind.name());
            map.put("locator", new CborByteString(message.tokenHash.getBytes()));
            map.put("capability", new CborByteString(message.tag.getBytes()));
            // Only OutboundMessage (PUT) and AckMessage (ACK) add fields; every other request is
            // written as the envelope plus locator and capability.
            if (message instanceof OutboundMessage) {
                map.put("sequence", new CborInteger(((OutboundMessage)message).sequence));
                map.put("capsule", new CborByteString(((OutboundMessage)message).capsule.getBytes()));
            } else if (message instanceof AckMessage) {
                map.put("sequence", new CborInteger(((AckMessage)message).sequenceNumber));
                map.put("digest", new CborByteString(((AckMessage)message).digest.getBytes()));
            }
            // Encodes the request map within the request size limit.
            return TableProtocol.encodeCbor(toMessage(map), new CborOptions(6, 128, 4352));
        } catch (Exception e) {
            ProtocolCodecs.fail();
            throw null;
        }
    }

    public static byte[] encodeResponse(RecoveryRelayResponse response) {
        try {
            // response.status supplies the op string, so the fields added below must match that
            // op, or decodeResponse will reject the bytes.
            LinkedHashMap map = envelope(response.body, response.status);
            if (response instanceof StatusMessage) {
                map.put("lastSequence", new CborInteger(((StatusMessage)response).statusCode));
            } else if (response instanceof PutChunkRequest) {
                map.put("sequence", new CborInteger(((PutChunkRequest)response).offset));
                map.put("expiresAt", new CborInteger(((PutChunkRequest)response).ciphertextLength));
                map.put("duplicate", new CborBoolean(((PutChunkRequest)response).finalChunk));
            } else if (response instanceof AckMessage2) {
                map.put("sequence", new CborInteger(((AckMessage2)response).timestamp));
                map.put("removed", new CborBoolean(((AckMessage2)response).ackRequired));
            } else if (response instanceof ReadBatch) {

                // Encodes each message as a map of sequence, capsule and expiresAt.
                List<RecoveryRelayMessage> msg = ((ReadBatch)response).entries;
                ArrayList collection = new ArrayList(CollectionUtil.sizeOf(msg));
                Iterator iterator5 = msg.iterator();
                while (iterator5.hasNext()) {
                    RecoveryRelayMessage message = (RecoveryRelayMessage)iterator5.next();
                    collection.add(toMessage(MapsKt.linkedMapOf(new ValuePair[]{new ValuePair("sequence", new CborInteger(message.sequence)), new ValuePair("capsule", new CborByteString(message.payload.getBytes())), new ValuePair("expiresAt", new CborInteger(message.index))})));
                }
                map.put("messages", new CborArray((List)collection));
            } else if (response instanceof DeniedResponse) {
                map.put("code", new StringValue2(((DeniedResponse)response).code.name()));
            } else if (!(response instanceof NamedByteArray)) {
                throw new PagesException(0);
            }
            // The same limits apply as in decodeResponse, with 8704 as the byte limit.
            return TableProtocol.encodeCbor(toMessage(map), new CborOptions(6, 128, 8704));
        } catch (Exception e) {
            ProtocolCodecs.fail();
            throw null;
        }
    }

    public static LinkedHashMap toMap(CborValue value) {
        // Only a CBOR map is accepted here; any other CBOR value fails.
        CborMap cborMap = (value instanceof CborMap) ? (CborMap) value : null;
        if (cborMap == null) {
            ProtocolCodecs.fail();
            throw null;
        }

        List items = cborMap.entries;
        int capacity = CollectorsKt.mapCapacity(CollectionUtil.sizeOf(items));
        // The map is sized from the entry count, but never below 16.
        LinkedHashMap keyed = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (CborMapEntry entry : (List<CborMapEntry>) items) {
            // Example: the entries a→1 and a→2 leave one key holding 2 against two items, so the
            // size check below fails.
            keyed.put(entry.key.value, entry.value);
        }
        // Duplicate keys collapse in the map, so the sizes must match.
        ProtocolCodecs.require(keyed.size() == items.size());

        return keyed;
    }

    // Checks the relay protocol identity and extracts the instance identifier.
    public static byte[] instanceId(LinkedHashMap value) {
        // Both the profile string and version 1 must match, so a version 2 message fails even when
        // every other field is valid.
        ProtocolCodecs.require(stringField("profile", value).equals("INPERSON-RECOVERY-RELAY/1") && longField("version", value) == 1L);
        return bytesField("instanceId", value);
    }

    public static CborMap toMessage(LinkedHashMap map) {
        // The map's iteration order becomes the order of the CBOR entries.
        ArrayList intermediate = new ArrayList(map.size());

        // Wraps each key as a string value paired with its stored value.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Every value must already be a CborValue; anything else makes the cast throw, and the
            // encoders' catch turns that into fail().
            intermediate.add(new CborMapEntry(new StringValue2((String)entry.getKey()), (CborValue)entry.getValue()));
        }
        return new CborMap((List)intermediate);
    }

    /**
     * A missing key and a non-integer value both reach fail().
     */
    public static long longField(String fieldName, LinkedHashMap values) {
        Object value = values.get(fieldName);
        CborInteger parsed = (value instanceof CborInteger) ? (CborInteger) value : null;
        if (parsed == null) {
            ProtocolCodecs.fail();
            throw null;
        }
        return parsed.value;
    }

    /**
     * A missing key, a non-string value and a null string all reach fail().
     */
    public static String stringField(String fieldName, LinkedHashMap values) {
        Object value = values.get(fieldName);
        StringValue2 parsed = (value instanceof StringValue2) ? (StringValue2) value : null;
        String decoded = (parsed != null) ? parsed.value : null;
        if (decoded != null) {
            return decoded;
        }
        ProtocolCodecs.fail();
        throw null;
    }
}
