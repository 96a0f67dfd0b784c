package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RecoverySchema {
    public static final RegexPattern idPattern = new RegexPattern("[A-Za-z0-9_-]{8,128}");
    public static final Set schemaKeys = ByteArrays.setOf(new String[]{"profile", "version", "type"});
    public static final Set requiredKeys = ByteArrays.setOf(new String[]{"accountId", "peerAccountId", "deviceId",
            "peerDeviceId", "certificateDigest", "peerCertificateDigest", "priorRelationId", "locator", "requestId",
            "transcriptHash"});
    public static final Set allowedTypes = ByteArrays.setOf(
            new ByteSource[]{ByteSource.RECOVERY_PROPOSAL, ByteSource.POP_RESPONSE});
    public static final CborOptions kdfParams = new CborOptions(12, 256, 3584);
    /** The same bounds as kdfParams, as the options the CBOR codec takes. */
    public static final CborOptions canonicalOptions = new CborOptions(12, 256, 3584);
    public static final byte[] controlDigestTag = CborCodec.toBytes("INPERSON-RECOVERY-CONTROL-DIGEST-v1\u0000");
    public static final byte[] popHpkeInfo = CborCodec.toBytes("INPERSON-RECOVERY-POP-HPKE-v1\u0000");

    static {
        CborCodec.toBytes("INPERSON-RECOVERY-CAPSULE-HPKE-v1\u0000");
    }

    public static final ImmutableBytes wrapFixed(int length, byte[] bytes) {
        requireSchema(bytes.length == length);
        return new ImmutableBytes(bytes);
    }

    public static final byte[] fixedBytes(LinkedHashMap map, String key, int length) {
        return bytesField(map, key, new IntInterval(length, length, 1));
    }

    public static final byte[] bytesField(LinkedHashMap map, String key, IntInterval range) {
        Object value = map.get(key);
        CborByteString byteString;
        if (value instanceof CborByteString) {
            byteString = (CborByteString) value;
        } else {
            byteString = null;
        }
        if (byteString == null) {
            throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
        }
        byte[] bytes = byteString.getBytes();
        int min = range.first;
        int max = range.last;
        int length = bytes.length;
        requireSchema(min <= length && length <= max);
        return bytes;
    }

    public static final RecoveryControlBinding parseRequest(CborValue value) {
        LinkedHashMap map = toMap(value);
        requireSchema(Objects2.sameElements(map.keySet(), requiredKeys));
        return new RecoveryControlBinding(fixedBytes(map, "accountId", 32), fixedBytes(map, "peerAccountId", 32),
                textField("deviceId", map), textField("peerDeviceId", map), fixedBytes(map, "certificateDigest", 32),
                fixedBytes(map, "peerCertificateDigest", 32), fixedBytes(map, "priorRelationId", 32),
                fixedBytes(map, "locator", 32), fixedBytes(map, "requestId", 16), fixedBytes(map, "transcriptHash", 32));
    }

    public static byte[] encodeCbor(CborMap root) {
        CborOptions limits = RecoverySchema.canonicalOptions;
        try {
            return TableProtocol.encodeCbor(root, limits);
        } catch (RecoveryControlException rethrow) {
            throw rethrow;
        } catch (Exception ignored) {
            throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
        }
    }

    public static final LinkedHashMap toMap(CborValue value) {
        CborMap cborMap;
        if (value instanceof CborMap) {
            cborMap = (CborMap) value;
        } else {
            cborMap = null;
        }
        if (cborMap == null) {
            throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
        }
        List entries = cborMap.entries;
        int capacity = Capacity.forSize(CollectionUtil.sizeOf(entries));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap map = new LinkedHashMap<>(initialCapacity);
        for (CborMapEntry entry : (List<CborMapEntry>) entries) {
            map.put(entry.key.value, entry.value);
        }
        // Duplicate keys are rejected.
        requireSchema(map.size() == entries.size());
        return map;
    }

    public static final List schemaEntries(String type) {
        ValuePair[] pairs = new ValuePair[3];
        StringValue2 profile = new StringValue2("INPERSON-IDENTITY-RECOVERY/1");
        pairs[0] = new ValuePair("profile", profile);
        CborInteger version = new CborInteger(1L);
        pairs[1] = new ValuePair("version", version);
        StringValue2 typeValue = new StringValue2(type);
        pairs[2] = new ValuePair("type", typeValue);
        return ListFactory.listOf(pairs);
    }

    public static final CborMap toCbor(List fields) {
        ArrayList cborMapEntries = new ArrayList<>(CollectionUtil.sizeOf(fields));
        for (ValuePair pair : (List<ValuePair>) fields) {
            cborMapEntries.add(new CborMapEntry(new StringValue2((String) pair.first), (CborValue) pair.second));
        }
        return new CborMap(cborMapEntries);
    }

    public static final void checkBinding(RecoveryContext first, RecoveryContext second) {
        first.revalidate();
        second.revalidate();
        RecoveryControlBinding binding = (RecoveryControlBinding) first.primary;
        ImmutableBytes locator = binding.locator;
        RecoveryControlBinding otherBinding = (RecoveryControlBinding) second.primary;
        ImmutableBytes otherLocator = otherBinding.locator;
        boolean matches;
        // The locators must differ while everything else encodes identically.
        if (!locator.equals(otherLocator)) {
            CborMap rebound = binding.withLocator(otherLocator.bytes()).toEncodedRecord();
            CborOptions limits = CborOptions.DEFAULT;
            if (Arrays.equals(TableProtocol.encodeCbor(rebound, limits),
                    TableProtocol.encodeCbor(otherBinding.toEncodedRecord(), limits))) {
                matches = true;
            } else {
                matches = false;
            }
        } else {
            matches = false;
        }
        require(matches, CapsuleError.CONTEXT_MISMATCH);
    }

    public static final void require(boolean flag, CapsuleError error) {
        if (!flag) {
            throw new RecoveryControlException(error);
        }
    }

    public static void requireSchema(boolean flag) {
        require(flag, CapsuleError.INVALID_SCHEMA);
    }

    public static final byte[] signControl(ByteSource kind, Map fields) {
        return ByteArrays.concat(CborCodec.toBytes("INPERSON-RECOVERY-CONTROL-" + kind.name() + "-SIGN-v1\u0000"),
                encodeCbor(toCbor(MapUtil.toList(fields))));
    }

    public static final String textField(String key, LinkedHashMap map) {
        Object value = map.get(key);
        StringValue2 text;
        if (value instanceof StringValue2) {
            text = (StringValue2) value;
        } else {
            text = null;
        }
        if (text != null) {
            String str = text.value;
            if (str != null) {
                return str;
            }
        }
        throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
    }

    public static final void checkProfile(LinkedHashMap map) {
        boolean flag;
        if (textField("profile", map).equals("INPERSON-IDENTITY-RECOVERY/1")) {
            Object value = map.get("version");
            CborInteger versionField;
            if (value instanceof CborInteger) {
                versionField = (CborInteger) value;
            } else {
                versionField = null;
            }
            if (versionField == null) {
                throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
            }
            if (versionField.value == 1L) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        requireSchema(flag);
    }
}
