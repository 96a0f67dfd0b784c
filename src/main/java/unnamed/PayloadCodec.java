/*
 * Encodes and decodes the CBOR sections of an account record (table lists, relay entries, write
 * grants, hex string pairs and a state map) and derives the record's hex SHA-256 digest. Each byte
 * decoder follows the same path. It decodes under limits through TableProtocol.decodeCborLimited
 * and demands the expected top-level type. It then re-encodes with the same options and compares
 * the result byte for byte with the input, so only the form encodeCbor itself writes is accepted.
 * Last, it checks every item's keys, types, lengths and patterns, raising STORAGE on any mismatch.
 * Encoders check their input (INVALID_INPUT or CAPACITY), sort entries where their decoder demands
 * order, and encode under the same limits as the matching decoder; every member is static and no
 * mutable state is kept.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstract and made only of static members, so it is used through its static methods and never
 * instantiated.
 */
public abstract class PayloadCodec {
    /**
     * Limits for whole-map reads: decodeMap(byte[]) and replaceField both decode and re-encode
     * under these.
     */
    public static final CborOptions tableLimits = new CborOptions(16, 250000, 524288);
    /**
     * Used only by encodeBody to encode the map whose SHA-256 becomes the record digest; changing
     * it can change every digest.
     */
    public static final CborOptions relayLimits = new CborOptions(4, 48, 880000);
    /**
     * Shared by decodeGrants and encodeGrants, so grants encoded here re-encode identically when
     * read back.
     */
    public static final CborOptions grantLimits = new CborOptions(5, 2048, 820000);
    /**
     * Not used directly in this class; it is reached through DEFAULT_CONFIG and DEFAULT_OPTIONS.
     */
    public static final CborOptions shortLimits = new CborOptions(4, 40, 4194304);
    /** The limits of a local account record: a short map of up to 4 MiB. */
    public static final CborOptions DEFAULT_CONFIG = shortLimits;
    /**
     * One shared, mutable array that EMPTY_ENCODING also points to; compared by content with
     * Arrays.equals in decryptEntries and encodeBody, so callers must not write into it.
     */
    public static final byte[] emptyMarker = {Byte.MIN_VALUE};
    /** The encoding of an empty list, also read as EMPTY_ENCODING. */
    public static final byte[] EMPTY_ENCODING = emptyMarker;
    /**
     * Used by the relay, string-pair and table codecs on both the decode and encode side, so what
     * encodeRelays, encodeStringMap and encodeTables write passes their decoders' canonical
     * re-encode check.
     */
    public static final CborOptions defaultLimits = new CborOptions(4, 1024, 65536);
    /**
     * The eight keys every table map must carry; decodeTables also accepts this set plus "relay",
     * plus "memberConsentGenerations", or plus both, and nothing else.
     */
    public static final Set<String> tableKeys = ByteArrays.setOf(new String[]{"tableId", "revision", "digest", "name", "admin", "members", "aliases", "seenDay"});
    /**
     * Checked against each decoded tableId; the pattern allows only lowercase hex digits in
     * 8-4-4-4-12 groups.
     */
    public static final RegexMatcher uuidPattern = new RegexMatcher("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    /**
     * Applied to member ids, relay peers, string-pair entries and hex relay strings; 64 hex digits
     * is the text form of a 32-byte value.
     */
    public static final RegexMatcher hexPattern = new RegexMatcher("[0-9a-f]{64}");
    /**
     * The exact key set of one relay map; a missing or extra key makes decodeRelays raise STORAGE.
     */
    public static final Set<String> relayKeys = ByteArrays.setOf(new String[]{"relayId", "instanceId", "locator", "admin", "peer"});
    /**
     * Limits for the state map checked by validateState.
     */
    public static final CborOptions stateLimits = new CborOptions(4, 32, 4608);
    // Other readers name the table limits and the record's default limits so.
    public static final CborOptions TABLE_LIMITS = tableLimits;
    public static final CborOptions DEFAULT_OPTIONS = DEFAULT_CONFIG;

    /**
     * Returns the CborArray's own item list, not a copy, so changes to it reach the decoded value;
     * a missing key or a value of another type raises STORAGE.
     */
    public static final List<CborValue> getList(Map<String, ? extends CborValue> map, String key) {
        CborValue value = map.get(key);
        CborArray listValue = value instanceof CborArray ? (CborArray) value : null;
        if (listValue != null) {
            return listValue.items;
        }
        Errors.throwCause(ProtocolErrorCode.STORAGE);
        return null;
    }

    /**
     * Canonical map under tableLimits, then turned into an insertion-ordered map by toLinkedMap,
     * which refuses repeated keys.
     */
    public static final LinkedHashMap<String, CborValue> decodeMap(byte[] encoded) {
        return toLinkedMap(decodeVerified(encoded, tableLimits));
    }

    /** Decodes bytes as one CBOR item under the given limits. */
    public static final CborValue decode(byte[] encoded, CborOptions options) {
        // Unlike decodeVerified, this makes no type check and no canonical re-encode comparison;
        // callers must check the result themselves.
        return TableProtocol.decodeCborLimited(encoded, options);
    }

    /** The fields of a decoded map; anything but a map raises STORAGE. */
    public static final LinkedHashMap<String, CborValue> decodeMap(CborValue value) {
        // No canonical check is possible here because the value is already decoded; only the type
        // and duplicate keys (through toLinkedMap) are checked.
        if (!(value instanceof CborMap)) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        return toLinkedMap((CborMap) value);
    }

    /** The bytes of a list item that must be a byte string. */
    public static final byte[] toBytes(Asn1Item item) {
        // The cast throws ClassCastException if the item is not a CborValue at all; a CborValue
        // that is not a byte string raises STORAGE in bytesOf.
        return bytesOf((CborValue) item);
    }

    /**
     * The close keys a kit carries under its epoch key. A route kit, the only kit form read here,
     * carries none (the empty list marker); any other content is refused as STORAGE.
     */
    public static final ArrayList<AccountInboxCloseKey> decryptEntries(byte[] sealed, byte[] key) {
        // Compared by content, so any array holding just the marker byte matches, not only the
        // shared constant.
        if (!Arrays.equals(sealed, emptyMarker)) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        // A new list on each call, so a caller may add to it without touching shared state.
        return new ArrayList<>();
    }

    /** A kit's write grants, encoded as the record keeps them. */
    public static final byte[] encodeRecords(List grants) {
        // The raw List reaches encodeGrants unchanged; a non-grant element fails with
        // ClassCastException when that loop reaches it, and more than 256 elements raise CAPACITY.
        return encodeGrants(grants);
    }

    /** The tables of an encoded table list, each with the relay it names (null for none). */
    public static final ArrayList<LinkEntry> parseLinks(byte[] encoded, Set<String> members, String owner) {
        // Every check of decodeTables applies, including the owner and member-set checks, and the
        // links keep the encoded table order.
        ArrayList<LinkEntry> links = new ArrayList<>();
        for (AccountTableEntry table : decodeTables(encoded, members, owner)) {
            links.add(new LinkEntry(table.tableId, table.relay));
        }
        return links;
    }

    /**
     * The only accepted form is CborByteString; any other CborValue raises STORAGE.
     */
    public static final byte[] bytesOf(CborValue cborValue) {
        CborByteString bytesValue = cborValue instanceof CborByteString ? (CborByteString) cborValue : null;
        if (bytesValue != null) {
            return bytesValue.bytes();
        }
        Errors.throwCause(ProtocolErrorCode.STORAGE);
        return null;
    }

    /**
     * A missing key and a present but non-byte value both end in STORAGE, the first here and the
     * second in bytesOf.
     */
    public static final byte[] bytesField(Map<String, ? extends CborValue> map, String key) {
        CborValue cborValue = map.get(key);
        if (cborValue != null) {
            return bytesOf(cborValue);
        }
        Errors.throwCause(ProtocolErrorCode.STORAGE);
        return null;
    }

    /**
     * Accepts a non-blank string of at most 80 code points and 320 UTF-8 bytes with nothing
     * TextChecks.containsDisallowed flags; for example "Team A" is 6 code points and 6 bytes and
     * passes. It raises INVALID_INPUT, not STORAGE, because it checks caller input rather than
     * stored bytes.
     */
    public static final void checkString(String str) {
        if (!StringUtils.isBlank(str) && str.codePointCount(0, str.length()) <= 80) {
            byte[] bytes = str.getBytes(TextCharsets.UTF_8);
            if (bytes.length <= 320 && !TextChecks.containsDisallowed(str)) {
                return;
            }
        }
        Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
    }

    /**
     * Reads up to 32 relay maps; set holds the relay ids allowed, and an entry naming any other
     * relay id raises STORAGE.
     */
    public static final ArrayList<AccountInboxCloseKey> decodeRelays(byte[] encoded, LinkedHashSet<String> set) {
        CborOptions cborOptions = defaultLimits;
        CborArray listValue;
        try {
            // Any exception from the decoder is caught and turned into STORAGE below, so malformed
            // bytes report the same code as a failed check.
            CborValue decoded = TableProtocol.decodeCborLimited(encoded, cborOptions);
            listValue = decoded instanceof CborArray ? (CborArray) decoded : null;
        } catch (Exception unused) {
            listValue = null;
        }
        // The list is re-encoded with the same options and compared to the input with
        // MessageDigest.isEqual; bytes in any other form than encodeCbor's own are refused, as is
        // a list of 33 or more entries.
        if (listValue == null || listValue.items.size() > 32 || !MessageDigest.isEqual(encoded, TableProtocol.encodeCbor(listValue, cborOptions))) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        List items = listValue.items;
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(items));
        for (CborValue cborValue : (List<CborValue>) items) {
            // Every item must be a map; a text or byte item in the list raises STORAGE.
            CborMap cborMap = cborValue instanceof CborMap ? (CborMap) cborValue : null;
            if (cborMap == null) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            // toLinkedMap refuses repeated keys before the key-set comparison, so a map naming
            // "peer" twice fails even if its distinct keys equal relayKeys.
            LinkedHashMap<String, CborValue> linkedMap = toLinkedMap(cborMap);
            if (!Checks.areEqual(linkedMap.keySet(), relayKeys)) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            String relayId;
            String peer;
            // The field reads run left to right inside the constructor call, and each raises
            // STORAGE on a wrong type before any length check below runs.
            AccountInboxCloseKey accountInboxCloseKey = new AccountInboxCloseKey(relayId = getString(linkedMap, "relayId"), bytesField(linkedMap, "instanceId"), bytesField(linkedMap, "locator"), bytesField(linkedMap, "admin"), peer = getString(linkedMap, "peer"));
            // The relay id must be allowed, instanceId exactly 16 bytes, locator and admin exactly
            // 32 bytes each, and peer 64 hex digits.
            if (!set.contains(relayId) || accountInboxCloseKey.instanceId.length != 16 || accountInboxCloseKey.locator.length != 32 || accountInboxCloseKey.admin.length != 32 || !hexPattern.matches(peer)) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            arrayList.add(accountInboxCloseKey);
        }
        // Entries are compared by uniqueKey(); two entries with equal keys make the set smaller
        // than the list and raise STORAGE.
        ArrayList arrayList2 = new ArrayList<>(CollectionUtil.sizeOrDefault(arrayList));
        for (Object relay : arrayList) {
            arrayList2.add(((AccountInboxCloseKey) relay).uniqueKey());
        }
        if (Lists.toSet(arrayList2).size() != arrayList.size()) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        return arrayList;
    }

    public static final ArrayList<RecoveryWriteGrantEntry> decodeGrants(byte[] encoded) {
        CborOptions cborOptions = grantLimits;
        // Unlike decodeRelays, decoder exceptions are not caught here and reach the caller as
        // thrown.
        CborValue decoded = TableProtocol.decodeCborLimited(encoded, cborOptions);
        CborArray listValue = decoded instanceof CborArray ? (CborArray) decoded : null;
        // At most 256 grants, in canonical form; the canonical check uses grantLimits, as
        // encodeGrants does.
        if (listValue == null || listValue.items.size() > 256 || !MessageDigest.isEqual(encoded, TableProtocol.encodeCbor(listValue, cborOptions))) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        List items = listValue.items;
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(items));
        for (CborValue cborValue : (List<CborValue>) items) {
            // Each grant is validated by ProtocolCodecs.parseWriteGrant. No duplicate check is made
            // across grants.
            arrayList.add(ProtocolCodecs.parseWriteGrant(cborValue));
        }
        return arrayList;
    }

    /**
     * Canonical read of a top-level map: a non-map or any input whose bytes differ from
     * encodeCbor's output for the decoded value raises STORAGE; repeated keys are not checked here
     * but by toLinkedMap.
     */
    public static final CborMap decodeVerified(byte[] encoded, CborOptions cborOptions) {
        CborValue decoded = TableProtocol.decodeCborLimited(encoded, cborOptions);
        CborMap cborMap = decoded instanceof CborMap ? (CborMap) decoded : null;
        if (cborMap == null || !MessageDigest.isEqual(encoded, TableProtocol.encodeCbor(cborMap, cborOptions))) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        return cborMap;
    }

    /**
     * Reads a list of up to 64 two-element text arrays into a map from each first element to its
     * second; both must be distinct 64-digit hex strings and the first elements must be strictly
     * ascending.
     */
    public static final Map decodeStringMap(byte[] encoded) {
        CborOptions cborOptions = defaultLimits;
        CborArray listValue;
        try {
            CborValue decoded = TableProtocol.decodeCborLimited(encoded, cborOptions);
            listValue = decoded instanceof CborArray ? (CborArray) decoded : null;
        } catch (Exception unused) {
            listValue = null;
        }
        if (listValue == null || listValue.items.size() > 64 || !MessageDigest.isEqual(encoded, TableProtocol.encodeCbor(listValue, cborOptions))) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        List items = listValue.items;
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(items));
        for (CborValue cborValue : (List<CborValue>) items) {
            // Each pair must itself be an array; a map or text item here raises STORAGE.
            CborArray pairValue = cborValue instanceof CborArray ? (CborArray) cborValue : null;
            if (pairValue == null) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            List pairItems = pairValue.items;
            ArrayList<String> arrayList2 = new ArrayList<>(CollectionUtil.sizeOrDefault(pairItems));
            // Every element must be text; a non-text element raises STORAGE before the length
            // check, so [text, 5] fails here rather than on size.
            for (CborValue item : (List<CborValue>) pairItems) {
                CborText text = item instanceof CborText ? (CborText) item : null;
                String value = text != null ? text.value : null;
                if (value == null) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
                arrayList2.add(value);
            }
            // Exactly two strings: a one- or three-element array raises STORAGE.
            if (arrayList2.size() != 2) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            if (!arrayList2.isEmpty()) {
                for (String value : arrayList2) {
                    if (!hexPattern.matches(value)) {
                        Errors.throwCause(ProtocolErrorCode.STORAGE);
                        return null;
                    }
                }
            }
            // A pair whose two strings are equal is refused, matching the key-not-equal-value rule
            // in encodeStringMap.
            if (Checks.areEqual(arrayList2.get(0), arrayList2.get(1))) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            // The pair is only collected here; order and duplicate keys are checked after the loop
            // over all pairs.
            arrayList.add(new ValuePair(arrayList2.get(0), arrayList2.get(1)));
        }
        ArrayList<String> arrayList3 = new ArrayList<>(CollectionUtil.sizeOrDefault(arrayList));
        for (Object pair : arrayList) {
            arrayList3.add((String) ((ValuePair) pair).first);
        }
        // keys must be stored in sorted order and without duplicates
        if (!arrayList3.equals(Lists.sorted(arrayList3)) || Lists.toSet(arrayList3).size() != arrayList3.size()) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        // By this point the keys are sorted and distinct, so no pair is lost when they are put
        // into one map.
        return MapUtils.toMap(arrayList);
    }

    /**
     * Reads up to 16 table maps. If owner str is non-null it must be a member of each table, and
     * every other member must be in set. If owner is null, set is never consulted.
     */
    public static final ArrayList<AccountTableEntry> decodeTables(byte[] encoded, Set<String> set, String str) {
        CborOptions cborOptions = defaultLimits;
        CborArray listValue;
        try {
            CborValue decoded = TableProtocol.decodeCborLimited(encoded, cborOptions);
            listValue = decoded instanceof CborArray ? (CborArray) decoded : null;
        } catch (Exception unused) {
            listValue = null;
        }
        // More than 16 tables, a non-list or a non-canonical encoding all raise STORAGE.
        if (listValue == null || listValue.items.size() > 16 || !MessageDigest.isEqual(encoded, TableProtocol.encodeCbor(listValue, cborOptions))) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        List items = listValue.items;
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(items));
        for (CborValue cborValue : (List<CborValue>) items) {
            CborMap cborMap = cborValue instanceof CborMap ? (CborMap) cborValue : null;
            if (cborMap == null) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            LinkedHashMap<String, CborValue> linkedMap = toLinkedMap(cborMap);
            // The four nested comparisons accept exactly four key sets: the base eight, base plus
            // relay, base plus memberConsentGenerations, or base plus both; anything else raises
            // STORAGE.
            if (!Checks.areEqual(linkedMap.keySet(), tableKeys)) {
                if (!Checks.areEqual(linkedMap.keySet(), SetOps.plus(tableKeys, "relay"))) {
                    if (!Checks.areEqual(linkedMap.keySet(), SetOps.plus(tableKeys, "memberConsentGenerations"))) {
                        if (!Checks.areEqual(linkedMap.keySet(), SetOps.plusAll(tableKeys, ByteArrays.setOf(new String[]{"relay", "memberConsentGenerations"})))) {
                            Errors.throwCause(ProtocolErrorCode.STORAGE);
                            return null;
                        }
                    }
                }
            }
            // Members must be an array of text; any other element type raises STORAGE.
            CborValue cborValue2 = linkedMap.get("members");
            CborArray membersValue = cborValue2 instanceof CborArray ? (CborArray) cborValue2 : null;
            if (membersValue == null) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            List items2 = membersValue.items;
            ArrayList<String> arrayList2 = new ArrayList<>(CollectionUtil.sizeOrDefault(items2));
            for (CborValue cborValue3 : (List<CborValue>) items2) {
                CborText cborText = cborValue3 instanceof CborText ? (CborText) cborValue3 : null;
                String member = cborText != null ? cborText.value : null;
                if (member == null) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
                arrayList2.add(member);
            }
            // Aliases must be a map whose values are all text; each key is already text by the
            // CborEntry type.
            CborValue cborValue4 = linkedMap.get("aliases");
            CborMap aliasesMap = cborValue4 instanceof CborMap ? (CborMap) cborValue4 : null;
            if (aliasesMap == null) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            List aliasEntries = aliasesMap.entries;
            // The capacity is raised to at least 16 before the map is built.
            int capacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(aliasEntries));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>(capacity);
            for (CborEntry cborEntry : (List<CborEntry>) aliasEntries) {
                String member = cborEntry.key.value;
                CborValue second = cborEntry.value;
                CborText cborText2 = second instanceof CborText ? (CborText) second : null;
                String alias = cborText2 != null ? cborText2.value : null;
                if (alias == null) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
                linkedHashMap.put(member, alias);
            }
            String relay;
            // The optional relay is stored as 32 raw bytes and held as hex text; any other length
            // raises STORAGE.
            if (linkedMap.containsKey("relay")) {
                byte[] relayBytes = bytesField(linkedMap, "relay");
                if (relayBytes.length != 32) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
                relay = ByteArrays.joinToString(relayBytes, new ByteFormatter(1));
            } else {
                relay = null;
            }
            // A present memberConsentGenerations that is not a map is caught on the else branch;
            // an absent one becomes the shared empty map Empty2.INSTANCE.
            CborValue cborValue5 = linkedMap.get("memberConsentGenerations");
            CborMap generationsMap = cborValue5 instanceof CborMap ? (CborMap) cborValue5 : null;
            Map consentGenerations;
            if (generationsMap != null) {
                // toLinkedMap refuses a member named twice in the generations map.
                LinkedHashMap<String, CborValue> linkedMap2 = toLinkedMap(generationsMap);
                consentGenerations = new LinkedHashMap<>(Capacities.mapCapacity(linkedMap2.size()));
                for (Map.Entry<String, CborValue> entry : linkedMap2.entrySet()) {
                    String member = entry.getKey();
                    CborValue value = entry.getValue();
                    // Each generation must be a CBOR integer; a text or byte value raises STORAGE.
                    CborInteger cborInteger = value instanceof CborInteger ? (CborInteger) value : null;
                    if (cborInteger == null) {
                        Errors.throwCause(ProtocolErrorCode.STORAGE);
                        return null;
                    }
                    consentGenerations.put(member, cborInteger.value);
                }
            } else {
                if (linkedMap.containsKey("memberConsentGenerations")) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
                consentGenerations = Empty2.INSTANCE;
            }
            // Every member with a generation must appear in the members list; a generation for an
            // outsider raises STORAGE.
            Set generationMembers = consentGenerations.keySet();
            if (!generationMembers.isEmpty()) {
                for (String member : (Set<String>) generationMembers) {
                    if (!arrayList2.contains(member)) {
                        Errors.throwCause(ProtocolErrorCode.STORAGE);
                        return null;
                    }
                }
            }
            Collection generations = consentGenerations.values();
            if (!generations.isEmpty()) {
                // Each generation must lie in [0, 2^53): for example 9007199254740991 passes,
                // while 9007199254740992 or -1 raises STORAGE.
                for (Number generation : (Collection<Number>) generations) {
                    long longValue = generation.longValue();
                    // must stay within 2^53
                    if (0L > longValue || longValue >= 9007199254740992L) {
                        Errors.throwCause(ProtocolErrorCode.STORAGE);
                        return null;
                    }
                }
            }
            String tableId;
            long revision;
            String digest;
            String name;
            Set<String> members;
            // Each getString and getLong raises STORAGE on a missing or wrongly typed field before
            // any value check. Members become a set here, so the duplicate check further down
            // compares this set's size with the list.
            AccountTableEntry accountTableEntry = new AccountTableEntry(tableId = getString(linkedMap, "tableId"), revision = getLong(linkedMap, "revision"), digest = getString(linkedMap, "digest"), name = getString(linkedMap, "name"), getString(linkedMap, "admin"), members = Lists.toSet(arrayList2), linkedHashMap, getLong(linkedMap, "seenDay"), relay, consentGenerations);
            // tableId must match the UUID pattern, revision must lie in 1 to 16, digest must be 64
            // hex digits, and name must be non-blank with at most 80 code points.
            if (!uuidPattern.matches(tableId) || revision < 1L || revision >= 17L || !HashUtil.matchesRegex("[0-9a-f]{64}", digest) || StringUtils.isBlank(name) || name.codePointCount(0, name.length()) > 80) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            // The name is scanned one UTF-16 unit at a time; any ISO control character, such as a
            // tab or newline, raises STORAGE.
            for (int index = 0; index < name.length(); index++) {
                if (Character.isISOControl(name.charAt(index))) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
            }
            int memberCount = arrayList2.size();
            // A table must have 2 to 12 distinct members: 13 members, or a list naming one member
            // twice, raises STORAGE.
            if (memberCount < 2 || memberCount >= 13 || Lists.toSet(arrayList2).size() != arrayList2.size()) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            if (!arrayList2.isEmpty()) {
                for (String member : arrayList2) {
                    if (!hexPattern.matches(member)) {
                        Errors.throwCause(ProtocolErrorCode.STORAGE);
                        return null;
                    }
                }
            }
            // The admin must be one of the members, and every alias key must name a member.
            if (!members.contains(accountTableEntry.admin) || !arrayList2.containsAll(linkedHashMap.keySet())) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            Collection<String> aliases = linkedHashMap.values();
            if (!aliases.isEmpty()) {
                for (String alias : aliases) {
                    // An alias must be non-blank, equal to its own trimmed form and at most 40
                    // code points: " Bob" and "Bob " are refused, "Bob" passes.
                    if (StringUtils.isBlank(alias) || !alias.equals(StringUtils.trim(alias).toString()) || alias.codePointCount(0, alias.length()) > 40) {
                        Errors.throwCause(ProtocolErrorCode.STORAGE);
                        return null;
                    }
                    for (int index = 0; index < alias.length(); index++) {
                        char c = alias.charAt(index);
                        // control characters and bidirectional embedding/isolate marks
                        if (Character.isISOControl(c) || '\u202a' <= c && c < '\u202f' || '\u2066' <= c && c < '\u206a') {
                            Errors.throwCause(ProtocolErrorCode.STORAGE);
                            return null;
                        }
                    }
                }
            }
            // seenDay follows the same [0, 2^53) range as consent generations.
            long seenDay = accountTableEntry.seenDay;
            if (0L > seenDay || seenDay >= 9007199254740992L) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return null;
            }
            // A table always has at least two members here, so whenever owner str is given there
            // is at least one other member, and a null set then always reaches throwMessage.
            if (str != null) {
                if (!members.contains(str)) {
                    Errors.throwCause(ProtocolErrorCode.STORAGE);
                    return null;
                }
                LinkedHashSet others = SetOps.minus(members, str);
                if (!others.isEmpty()) {
                    for (String other : (LinkedHashSet<String>) others) {
                        if (set == null) {
                            Errors.throwMessage("Required value was null.");
                            return null;
                        }
                        if (!set.contains(other)) {
                            Errors.throwCause(ProtocolErrorCode.STORAGE);
                            return null;
                        }
                    }
                }
            }
            arrayList.add(accountTableEntry);
        }
        // Table ids must be distinct across the whole list; two entries with the same id raise
        // STORAGE even if both pass every per-table check.
        ArrayList arrayList3 = new ArrayList<>(CollectionUtil.sizeOrDefault(arrayList));
        for (Object entry : arrayList) {
            arrayList3.add(((AccountTableEntry) entry).tableId);
        }
        if (Lists.toSet(arrayList3).size() != arrayList.size()) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        return arrayList;
    }

    /**
     * More than 32 entries or two entries with equal uniqueKey() raise INVALID_INPUT. Field
     * lengths, the peer pattern and the relay-id set are checked by decodeRelays when the bytes
     * are read back, not here.
     */
    public static final byte[] encodeRelays(List<AccountInboxCloseKey> list) {
        if (list.size() > 32) {
            Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
            return null;
        }
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(list));
        for (AccountInboxCloseKey accountInboxCloseKey : list) {
            arrayList.add(accountInboxCloseKey.uniqueKey());
        }
        if (Lists.toSet(arrayList).size() != list.size()) {
            Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
            return null;
        }
        // Entries are written in EntryComparator(2) order, not in the caller's order.
        Iterable sorted = Lists.sortedWith(list, new EntryComparator(2));
        ArrayList arrayList2 = new ArrayList<>(CollectionUtil.sizeOrDefault(sorted));
        for (AccountInboxCloseKey accountInboxCloseKey2 : (Iterable<AccountInboxCloseKey>) sorted) {
            // Byte fields are cloned into the CBOR value, so later changes to an entry's arrays do
            // not alter the built value; keys appear in relayKeys order.
            arrayList2.add(buildMap(new ValuePair("relayId", new CborText(accountInboxCloseKey2.relayId)), new ValuePair("instanceId", new CborByteString(accountInboxCloseKey2.instanceId.clone())), new ValuePair("locator", new CborByteString(accountInboxCloseKey2.locator.clone())), new ValuePair("admin", new CborByteString(accountInboxCloseKey2.admin.clone())), new ValuePair("peer", new CborText(accountInboxCloseKey2.peer))));
        }
        return TableProtocol.encodeCbor(new CborArray(arrayList2), defaultLimits);
    }

    /**
     * The limit of 256 matches decodeGrants, but here an excess raises CAPACITY rather than
     * INVALID_INPUT; grants are written in the given order without sorting.
     */
    public static final byte[] encodeGrants(List<RecoveryWriteGrantEntry> list) {
        if (list.size() <= 256) {
            ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(list));
            for (RecoveryWriteGrantEntry recoveryWriteGrantEntry : list) {
                arrayList.add(recoveryWriteGrantEntry.buildGrantContext());
            }
            return TableProtocol.encodeCbor(new CborArray(arrayList), grantLimits);
        }
        Errors.throwCause(ProtocolErrorCode.CAPACITY);
        return null;
    }

    public static final byte[] encodeStringMap(Map<String, String> map) {
        // More than 64 entries raise CAPACITY; a bad key or value raises INVALID_INPUT below.
        if (map.size() <= 64) {
            if (!map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    RegexMatcher pattern = hexPattern;
                    // Key and value must both be 64 hex digits and must differ, the same rules
                    // decodeStringMap applies.
                    if (pattern.matches(key) && pattern.matches(value) && !key.equals(value)) {
                        continue;
                    }
                    Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
                    return null;
                }
            }
            // The TreeMap puts keys in ascending order, which is the order decodeStringMap
            // requires of stored first elements.
            TreeMap<String, String> treeMap = new TreeMap<>(map);
            ArrayList arrayList = new ArrayList<>(treeMap.size());
            for (Map.Entry<String, String> entry2 : treeMap.entrySet()) {
                String key = entry2.getKey();
                String value = entry2.getValue();
                // Each entry is written as a two-element text array [key, value], the pair shape
                // decodeStringMap reads.
                arrayList.add(new CborArray(ListUtils.listOf(new CborText[]{new CborText(key), new CborText(value)})));
            }
            return TableProtocol.encodeCbor(new CborArray(arrayList), defaultLimits);
        }
        Errors.throwCause(ProtocolErrorCode.CAPACITY);
        return null;
    }

    /**
     * Writes up to 16 tables with distinct ids, sorted by EntryComparator(3); too many tables or a
     * repeated id falls through to INVALID_INPUT at the end.
     */
    public static final byte[] encodeTables(List<AccountTableEntry> list) {
        if (list.size() <= 16) {
            ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(list));
            for (AccountTableEntry accountTableEntry : list) {
                arrayList.add(accountTableEntry.tableId);
            }
            if (Lists.toSet(arrayList).size() == list.size()) {
                if (!list.isEmpty()) {
                    for (AccountTableEntry accountTableEntry2 : list) {
                        String relay = accountTableEntry2.relay;
                        // The relay must be 64 hex digits before it is parsed, which guarantees
                        // the 32 two-character substrings and parseInt calls below succeed.
                        if (relay != null && !hexPattern.matches(relay)) {
                            Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
                            return null;
                        }
                    }
                }
                Iterable sorted = Lists.sortedWith(list, new EntryComparator(3));
                ArrayList arrayList2 = new ArrayList<>(CollectionUtil.sizeOrDefault(sorted));
                for (AccountTableEntry entry : (Iterable<AccountTableEntry>) sorted) {
                    Set members = entry.members;
                    Map consentGenerations = entry.memberConsentGenerations;
                    ValuePair pair = new ValuePair("tableId", new CborText(entry.tableId));
                    ValuePair pair2 = new ValuePair("revision", new CborInteger(entry.revision));
                    ValuePair pair3 = new ValuePair("digest", new CborText(entry.digest));
                    ValuePair pair4 = new ValuePair("name", new CborText(entry.name));
                    ValuePair pair5 = new ValuePair("admin", new CborText(entry.admin));
                    // Members and aliases are written in sorted order, so the same table always
                    // encodes to the same bytes.
                    Iterable sortedMembers = Lists.sorted(members);
                    ArrayList memberValues = new ArrayList<>(CollectionUtil.sizeOrDefault(sortedMembers));
                    for (String member : (Iterable<String>) sortedMembers) {
                        memberValues.add(new CborText(member));
                    }
                    ValuePair pair6 = new ValuePair("members", new CborArray(memberValues));
                    TreeMap aliasMap = new TreeMap<>(entry.aliases);
                    ArrayList aliasEntries = new ArrayList<>(aliasMap.size());
                    for (Map.Entry aliasEntry : (Set<Map.Entry>) aliasMap.entrySet()) {
                        aliasEntries.add(new CborEntry(new CborText((String) aliasEntry.getKey()), new CborText((String) aliasEntry.getValue())));
                    }
                    ValuePair pair7 = new ValuePair("aliases", new CborMap(aliasEntries));
                    ValuePair pair8 = new ValuePair("seenDay", new CborInteger(entry.seenDay));
                    // The eight base keys come first; relay and then memberConsentGenerations are
                    // appended only when present.
                    ArrayList pairs = ListUtils.arrayListOf(new ValuePair[]{pair, pair2, pair3, pair4, pair5, pair6, pair7, pair8});
                    String relay = entry.relay;
                    if (relay != null) {
                        byte[] relayBytes = new byte[32];
                        for (int i = 0; i < 32; i++) {
                            // Each pair of hex digits becomes one byte: "0a" gives 10 and "ff"
                            // gives 255, stored as (byte) -1.
                            int i2 = i * 2;
                            String substring = relay.substring(i2, i2 + 2);
                            Checks.checkRadix(16);
                            relayBytes[i] = (byte) Integer.parseInt(substring, 16);
                        }
                        pairs.add(new ValuePair("relay", new CborByteString(relayBytes)));
                    }
                    // An empty generations map writes no key at all, which decodeTables reads back
                    // as the empty map.
                    if (!consentGenerations.isEmpty()) {
                        Set keySet = consentGenerations.keySet();
                        if (!keySet.isEmpty()) {
                            // The same member and [0, 2^53) range rules as decodeTables, raised
                            // here as INVALID_INPUT.
                            for (String member : (Set<String>) keySet) {
                                if (!members.contains(member)) {
                                    Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
                                    return null;
                                }
                            }
                        }
                        Collection values = consentGenerations.values();
                        if (!values.isEmpty()) {
                            for (Number generation : (Collection<Number>) values) {
                                long longValue = generation.longValue();
                                // must stay within 2^53
                                if (0L > longValue || longValue >= 9007199254740992L) {
                                    Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
                                    return null;
                                }
                            }
                        }
                        // Generations are written sorted by member id through the TreeMap.
                        TreeMap treeMap2 = new TreeMap<>(consentGenerations);
                        ArrayList generationEntries = new ArrayList<>(treeMap2.size());
                        for (Map.Entry entry3 : (Set<Map.Entry>) treeMap2.entrySet()) {
                            String member = (String) entry3.getKey();
                            long generation = ((Number) entry3.getValue()).longValue();
                            generationEntries.add(new CborEntry(new CborText(member), new CborInteger(generation)));
                        }
                        pairs.add(new ValuePair("memberConsentGenerations", new CborMap(generationEntries)));
                    }
                    ValuePair[] pairArr = (ValuePair[]) pairs.toArray(new ValuePair[0]);
                    arrayList2.add(buildMap(Arrays.copyOf(pairArr, pairArr.length)));
                }
                return TableProtocol.encodeCbor(new CborArray(arrayList2), defaultLimits);
            }
        }
        Errors.throwCause(ProtocolErrorCode.INVALID_INPUT);
        return null;
    }

    /**
     * Keys keep their encoded order; a repeated key overwrites the earlier entry, so the map ends
     * smaller than the entry list and STORAGE is raised. For example, entries a, b, a give a map
     * of 2 against 3 entries.
     */
    public static final LinkedHashMap<String, CborValue> toLinkedMap(CborMap cborMap) {
        List entries = cborMap.entries;
        int capacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(entries));
        // The capacity is raised to at least 16 before the map is built.
        LinkedHashMap<String, CborValue> linkedHashMap = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (CborEntry cborEntry : (List<CborEntry>) entries) {
            linkedHashMap.put(cborEntry.key.value, cborEntry.value);
        }
        // duplicate keys are rejected
        if (linkedHashMap.size() != entries.size()) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return null;
        }
        return linkedHashMap;
    }

    /**
     * Same as bytesField: a missing key or non-byte value raises STORAGE.
     */
    public static final byte[] getBytes(Map<String, ? extends CborValue> map, String key) {
        return bytesField(map, key);
    }

    /**
     * Same as checkString, raising INVALID_INPUT for a bad name.
     */
    public static final void validateName(String name) {
        checkString(name);
    }

    public static final String hex(byte[] bytes) {
        return encodeToString(bytes);
    }

    // The root in 32-byte pieces, each in lowercase hex, in order.
    public static final ArrayList<String> splitEntries(byte[] root) {
        // A 70-byte root gives pieces of 32, 32 and 6 bytes, that is 64, 64 and 12 hex digits; an
        // empty root gives an empty list.
        ArrayList<String> entries = new ArrayList<>();
        for (int start = 0; start < root.length; start += 32) {
            entries.add(hex(Arrays.copyOfRange(root, start, Math.min(root.length, start + 32))));
        }
        return entries;
    }

    public static final String encodeToString(byte[] bytes) {
        return ByteArrays.joinToString(bytes, new ByteFormatter(1));
    }

    // Hashes only the sections up to the last one that differs from the empty marker;
    // a body without grants is hashed directly.
    public static final String encodeBody(AccountRecord accountRecord) {
        // Reads the five byte sections of the record; all are hashed as byte strings under
        // relayLimits.
        byte[] asvData = accountRecord.asvData;
        byte[] closeKeys = accountRecord.closeKeys;
        byte[] tables = accountRecord.tables;
        byte[] body = accountRecord.body;
        byte[] writeGrants = accountRecord.writeGrants;
        CborOptions cborOptions = relayLimits;
        // A non-empty relay configuration hashes all five sections; emptiness here is a zero
        // length, not the empty marker.
        if (asvData.length == 0) {
            // With no relay configuration, close keys other than the marker hash four sections:
            // body, writeGrants, tables and closeKeys.
            if (!Arrays.equals(closeKeys, emptyMarker)) {
                CborByteString bytesValue = new CborByteString(body);
                CborByteString bytesValue2 = new CborByteString(writeGrants);
                CborByteString bytesValue3 = new CborByteString(tables);
                CborByteString bytesValue4 = new CborByteString(closeKeys);
                // The key names are part of the hashed bytes, so renaming any of them changes
                // every digest computed here.
                return ByteArrays.joinToString(sha256(TableProtocol.encodeCbor(buildMap(new ValuePair("body", bytesValue), new ValuePair("writeGrants", bytesValue2), new ValuePair("tables", bytesValue3), new ValuePair("closeKeys", bytesValue4)), cborOptions)), new ByteFormatter(1));
            }
            // Close keys are the marker here, so tables other than the marker hash three sections.
            if (!Arrays.equals(tables, emptyMarker)) {
                CborByteString bytesValue = new CborByteString(body);
                CborByteString bytesValue2 = new CborByteString(writeGrants);
                CborByteString bytesValue3 = new CborByteString(tables);
                return ByteArrays.joinToString(sha256(TableProtocol.encodeCbor(buildMap(new ValuePair("body", bytesValue), new ValuePair("writeGrants", bytesValue2), new ValuePair("tables", bytesValue3)), cborOptions)), new ByteFormatter(1));
            }
            // The literal -128 is the same single byte as emptyMarker; when grants, tables and
            // close keys are all the marker, the digest is SHA-256 of the body bytes alone.
            if (Arrays.equals(writeGrants, new byte[]{-128})) {
                return ByteArrays.joinToString(sha256(body), new ByteFormatter(1));
            }
            // Only the write grants differ from the marker, so body and writeGrants are hashed
            // together.
            CborByteString bytesValue = new CborByteString(body);
            CborByteString bytesValue2 = new CborByteString(writeGrants);
            return ByteArrays.joinToString(sha256(TableProtocol.encodeCbor(buildMap(new ValuePair("body", bytesValue), new ValuePair("writeGrants", bytesValue2)), cborOptions)), new ByteFormatter(1));
        }
        CborByteString bytesValue = new CborByteString(body);
        CborByteString bytesValue2 = new CborByteString(writeGrants);
        CborByteString bytesValue3 = new CborByteString(tables);
        CborByteString bytesValue4 = new CborByteString(closeKeys);
        CborByteString bytesValue5 = new CborByteString(asvData);
        return ByteArrays.joinToString(sha256(TableProtocol.encodeCbor(buildMap(new ValuePair("body", bytesValue), new ValuePair("writeGrants", bytesValue2), new ValuePair("tables", bytesValue3), new ValuePair("closeKeys", bytesValue4), new ValuePair("relayConfiguration", bytesValue5)), cborOptions)), new ByteFormatter(1));
    }

    /** The same map buildMap gives; the account record encoder uses this name. */
    public static final CborMap mapOf(ValuePair... pairArr) {
        return buildMap(pairArr);
    }

    /**
     * Builds entries in the given order without checking for repeated keys; each pair's first must
     * be a String and its second a CborValue, or the casts throw ClassCastException.
     */
    public static final CborMap buildMap(ValuePair... pairArr) {
        ArrayList arrayList = new ArrayList<>(pairArr.length);
        for (ValuePair pair : pairArr) {
            arrayList.add(new CborEntry(new CborText((String) pair.first), (CborValue) pair.second));
        }
        return new CborMap(arrayList);
    }

    /**
     * A missing key or a non-integer value raises STORAGE.
     */
    public static final long getLong(Map<String, ? extends CborValue> map, String key) {
        CborValue cborValue = map.get(key);
        CborInteger cborInteger = cborValue instanceof CborInteger ? (CborInteger) cborValue : null;
        if (cborInteger != null) {
            return cborInteger.value;
        }
        Errors.throwCause(ProtocolErrorCode.STORAGE);
        return 0L;
    }

    /**
     * Decodes a canonical map under tableLimits and swaps the value of every entry keyed str. When
     * str is "contacts", any "version" entry is also set to 2. If no key equals str, nothing is
     * added and the map is re-encoded with the same entries.
     */
    public static final byte[] replaceField(byte[] encoded, String str, CborValue cborValue) {
        CborOptions cborOptions = tableLimits;
        List entries = decodeVerified(encoded, cborOptions).entries;
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(entries));
        for (CborEntry cborEntry : (List<CborEntry>) entries) {
            CborText key = cborEntry.key;
            // The key test runs first, so with str "version" the given value wins over the forced
            // 2.
            arrayList.add(Checks.areEqual(key.value, str) ? new CborEntry(key, cborValue) : (str.equals("contacts") && Checks.areEqual(key.value, "version")) ? new CborEntry(key, new CborInteger(2L)) : cborEntry);
        }
        return TableProtocol.encodeCbor(new CborMap(arrayList), cborOptions);
    }

    /** The digest a prepared continuation names a certificate by. */
    public static byte[] digest(RecoveryDeviceEpochCertificate certificate) {
        // Delegates to the certificate, which computes the digest itself.
        return certificate.certificateDigest();
    }

    public static final byte[] sha256(byte[] bytes) {
        // Returns the 32-byte SHA-256 digest of the given bytes.
        return HashUtil.digest("SHA-256", bytes);
    }

    /**
     * A missing key or a non-text value raises STORAGE.
     */
    public static final String getString(Map<String, ? extends CborValue> map, String key) {
        CborValue cborValue = map.get(key);
        CborText cborText = cborValue instanceof CborText ? (CborText) cborValue : null;
        String value = cborText != null ? cborText.value : null;
        if (value != null) {
            return value;
        }
        Errors.throwCause(ProtocolErrorCode.STORAGE);
        return null;
    }

    /**
     * Up to maxSize items are allowed. Each must be a 32-byte CborByteString, and no two may have
     * equal contents.
     */
    public static final void checkListSize(List<? extends CborValue> list, int maxSize) {
        // The size limit is checked before any item is read, so an overlong list raises STORAGE
        // even if its items are valid.
        if (list.size() > maxSize) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
            return;
        }
        ArrayList<byte[]> arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(list));
        for (CborValue cborValue : list) {
            byte[] bytes = bytesOf(cborValue);
            if (bytes.length != 32) {
                Errors.throwCause(ProtocolErrorCode.STORAGE);
                return;
            }
            arrayList.add(bytes);
        }
        // Byte arrays use identity for equality and hashing, so duplicates are found by comparing
        // their hex text instead.
        ArrayList<String> arrayList2 = new ArrayList<>(CollectionUtil.sizeOrDefault(arrayList));
        for (byte[] bytes : arrayList) {
            arrayList2.add(encodeToString(bytes));
        }
        if (Lists.toSet(arrayList2).size() != arrayList.size()) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
        }
    }

    /**
     * An empty array means there is no state and is accepted at once; otherwise the map must
     * decode canonically under stateLimits.
     */
    public static final void validateState(byte[] encoded) {
        if (encoded.length == 0) {
            return;
        }
        LinkedHashMap<String, CborValue> linkedMap = toLinkedMap(decodeVerified(encoded, stateLimits));
        // The key set is compared first, so the field reads that follow never meet a missing key;
        // own and pin must be 32 bytes and state one of PREPARED, STAGED or COMMITTED.
        if (Checks.areEqual(linkedMap.keySet(), ByteArrays.setOf(new String[]{"binding", "own", "pin", "state"})) && bytesField(linkedMap, "own").length == 32
                && bytesField(linkedMap, "pin").length == 32
                && ByteArrays.setOf(new String[]{"PREPARED", "STAGED", "COMMITTED"}).contains(getString(linkedMap, "state"))) {
            // The binding bytes are checked last, by Checks.checkBinding.
            Checks.checkBinding(bytesField(linkedMap, "binding"));
            return;
        }
        Errors.throwCause(ProtocolErrorCode.STORAGE);
    }

    /**
     * Copies the map's entries into a new map and sets consentGeneration and blockReason; the
     * given CborMap is not changed, and repeated keys in it raise STORAGE through toLinkedMap.
     */
    public static final CborMap withConsentGeneration(CborMap cborMap, long generation, String reason) {
        LinkedHashMap<String, CborValue> linkedMap = toLinkedMap(cborMap);
        LinkedHashMap<String, CborValue> linkedHashMap = new LinkedHashMap<>(linkedMap);
        // put on a key that already exists keeps that key's position in a LinkedHashMap, so an
        // existing consentGeneration is updated where it stands, while a missing one is added at
        // the end.
        linkedHashMap.put("consentGeneration", new CborInteger(generation));
        linkedHashMap.put("blockReason", new CborText(reason));
        ArrayList<ValuePair> arrayList = new ArrayList<>(linkedHashMap.size());
        for (Map.Entry<String, CborValue> entry : linkedHashMap.entrySet()) {
            arrayList.add(new ValuePair(entry.getKey(), entry.getValue()));
        }
        ValuePair[] pairArr = arrayList.toArray(new ValuePair[0]);
        return buildMap(Arrays.copyOf(pairArr, pairArr.length));
    }
}
