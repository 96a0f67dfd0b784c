package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class ProvisionCodec {

    public static byte[] sealRelayMessage(RecoveryProvisionRequest provision, RecoveryProvisionChallenge ticket, long counter) {
        boolean inRange = 0 <= counter && counter < 8000000L;
        try {
            require(inRange);
            byte[] keyBytes = provision.getKeyBytes();
            try {
                List entries = ((CborMap) decodeEnvelope(keyBytes)).entries;
                byte[] nonce = ticket.nonce;
                byte[] nonceCopy = Arrays.copyOf(nonce, nonce.length);
                byte[] secret = ticket.secret;
                return TableProtocol.encodeCbor(new CborMap(Lists.concat(entries, ListUtils.listOf(new CborEntry[]{new CborEntry(new CborText("ticket"), new CborByteString(nonceCopy)), new CborEntry(new CborText("sessionId"), new CborByteString(Arrays.copyOf(secret, secret.length))), new CborEntry(new CborText("counter"), new CborInteger(counter))}))), codecParams);
            } finally {
                // wipe the decoded key material
                Arrays.fill(keyBytes, (byte) 0);
            }
        } catch (Exception e) {
            fail();
            throw null;
        }
    }

    public static final CborOptions codecParams = new CborOptions(4, 40, 1024);
    public static final List digestFieldNames = ListUtils.listOf(new String[]{"locatorDigest", "writeDigest", "readDigest", "adminDigest"});
    public static final LinkedHashSet allowedFieldNames = SetOps.union(ByteArrays.setOf(new String[]{"profile", "version", "op", "instanceId", "requestId"}), digestFieldNames);

    public static final byte[] relayDomainTag;

    public static final byte[] requestDomainTag;

    public static RecoveryProvisionRequest createProvision(byte[] instanceId, byte[] rootKey, byte[] writeKey, byte[] readKey, byte[] adminKey) {
        rootKey.getClass();
        writeKey.getClass();
        readKey.getClass();
        adminKey.getClass();
        requireLength(16, instanceId);
        Iterator it = ListUtils.listOf(new byte[][]{rootKey, writeKey, readKey, adminKey}).iterator();
        while (it.hasNext()) {
            requireLength(32, (byte[]) it.next());
        }
        byte[] requestId = new byte[16];
        new SecureRandom().nextBytes(requestId);
        CborText profile = new CborText("DiPersonaRecoveryProvision/2");
        CborText op = new CborText("CREATE");
        byte[] locatorDigest = computeDigest("LOCATOR", rootKey, null);
        byte[] writeDigest = computeDigest("WRITE", rootKey, writeKey);
        byte[] readDigest = computeDigest("READ", rootKey, readKey);
        return parseProvision(TableProtocol.encodeCbor(toMessage(new PairFields("profile", profile), new PairFields("version", new CborInteger(2L)), new PairFields("op", op), new PairFields("instanceId", new CborByteString(instanceId)), new PairFields("requestId", new CborByteString(requestId)), new PairFields("locatorDigest", new CborByteString(locatorDigest)), new PairFields("writeDigest", new CborByteString(writeDigest)), new PairFields("readDigest", new CborByteString(readDigest)), new PairFields("adminDigest", new CborByteString(computeDigest("ADMIN", rootKey, adminKey)))), codecParams));
    }

    public static CborValue decodeEnvelope(byte[] bytes) {
        require(1 <= bytes.length && bytes.length < 1025);
        CborValue decoded = TableProtocol.decodeCborLimited(bytes, codecParams);
        // only canonical encodings are accepted
        require(Arrays.equals(TableProtocol.encodeCbor(decoded, codecParams), bytes));
        return decoded;
    }

    public static RecoveryProvisionRequest parseProvision(byte[] encoded) {
        encoded.getClass();
        try {
            LinkedHashMap fields = toFieldMap(decodeEnvelope(encoded));
            require(Objects2.equal(fields.keySet(), allowedFieldNames));
            checkProfileVersion(fields);
            require(requireText("op", fields).equals("CREATE"));
            requireBytes(fields, "instanceId", 16);
            requireBytes(fields, "requestId", 16);
            Iterable iterable = digestFieldNames;
            List list = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                list.add(ByteArrays.wrap(requireBytes(fields, (String) it.next(), 32)));
            }
            // the four digests must all differ
            require(Lists.toSet(list).size() == 4);
            byte[] instanceId = requireBytes(fields, "instanceId", 16);
            byte[] requestId = requireBytes(fields, "requestId", 16);
            byte[] hashInput = ByteArrays.concat(requestDomainTag, encoded);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] requestDigest = messageDigest.digest(hashInput);
            requestDigest.getClass();
            return new RecoveryProvisionRequest(encoded, instanceId, requestId, requestDigest);
        } catch (Exception e) {
            fail();
            throw null;
        }
    }

    public static LinkedHashMap toFieldMap(CborValue value) {
        CborMap cborMap;
        if (value instanceof CborMap) {
            cborMap = (CborMap) value;
        } else {
            cborMap = null;
        }
        if (cborMap == null) {
            fail();
            throw null;
        }
        List entries = cborMap.entries;
        int capacity = Capacities.capacityFor(CollectionUtil.sizeOrDefault(entries));
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object obj : entries) {
            CborEntry entry = (CborEntry) obj;
            linkedHashMap.put(entry.key.text, entry.value);
        }
        // duplicate keys are rejected
        require(linkedHashMap.size() == entries.size());
        return linkedHashMap;
    }

    public static byte[] requireBytes(LinkedHashMap fields, String key, int length) {
        Object obj = fields.get(key);
        CborByteString bytesValue = null;
        if (obj instanceof CborByteString) {
            bytesValue = (CborByteString) obj;
        }
        if (bytesValue != null) {
            byte[] bytes = bytesValue.getBytes();
            requireLength(length, bytes);
            return bytes;
        }
        fail();
        throw null;
    }

    public static String requireText(String key, LinkedHashMap fields) {
        Object obj = fields.get(key);
        CborText cborText = null;
        if (obj instanceof CborText) {
            cborText = (CborText) obj;
        }
        String text = null;
        if (cborText != null) {
            text = cborText.text;
        }
        if (text != null) {
            return text;
        }
        fail();
        throw null;
    }

    public static void checkProfileVersion(LinkedHashMap fields) {
        CborInteger cborInteger;
        boolean valid = false;
        if (requireText("profile", fields).equals("DiPersonaRecoveryProvision/2")) {
            Object obj = fields.get("version");
            CborInteger matchingVersion = null;
            if (obj instanceof CborInteger) {
                cborInteger = (CborInteger) obj;
            } else {
                cborInteger = null;
            }
            if (cborInteger != null) {
                if (cborInteger.value == 2) {
                    matchingVersion = cborInteger;
                }
            }
            if (matchingVersion != null) {
                valid = true;
            }
        }
        require(valid);
    }

    public static byte[] computeDigest(String label, byte[] rootKey, byte[] roleKey) {
        rootKey.getClass();
        requireLength(32, rootKey);
        // only the locator digest is computed without a role key
        require(ByteArrays.setOf(new String[]{"LOCATOR", "WRITE", "READ", "ADMIN"}).contains(label) && label.equals("LOCATOR") == (roleKey == null));
        if (roleKey != null) {
            requireLength(32, roleKey);
        }
        byte[] prefix = ByteArrays.concat(ByteArrays.concat(relayDomainTag, label.getBytes(KotlinCharsets.b)), new byte[]{0});
        if (roleKey == null) {
            roleKey = new byte[0];
        }
        return HashUtil.digest2("SHA-256", ByteArrays.concat(ByteArrays.concat(prefix, rootKey), roleKey));
    }

    /** The same message from key-value pairs given as ValuePairs. */
    public static CborMap toMessage(ValuePair... pairs) {
        PairFields[] converted = new PairFields[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new PairFields(pairs[i].first, pairs[i].second);
        }
        return toMessage(converted);
    }

    public static CborMap toMessage(PairFields... pairs) {
        ArrayList arrayList = new ArrayList(pairs.length);
        for (PairFields pair : pairs) {
            arrayList.add(new CborEntry(new CborText((String) pair.S), (CborValue) pair.T));
        }
        return new CborMap(arrayList);
    }

    public static void require(boolean bl) {
        if (bl) {
            return;
        }
        fail();
        throw null;
    }

    public static void requireLength(int length, byte[] bytes) {
        require(bytes.length == length);
    }

    public static void fail() {
        throw new ProvisionException(ErrorCode.SCHEMA);
    }

    static {
        Charset charset = KotlinCharsets.b;
        byte[] bytes = "INPERSON-RECOVERY-RELAY-DIGEST-v1\u0000".getBytes(charset);
        bytes.getClass();
        relayDomainTag = bytes;
        byte[] bytes2 = "DraraNexRecoveryProvision/request/2\u0000".getBytes(charset);
        bytes2.getClass();
        requestDomainTag = bytes2;
    }
}
