/*
 * Static helpers for a relation protocol whose messages are CBOR maps. They wrap 32-byte keys in
 * fixed DER headers, encode maps deterministically (optionally inside a domain wrapper), hash maps
 * to digests, and sign and verify with Ed25519. They also check incoming data: exact key sets,
 * version 0 with the expected protocol string, bounded base64url tokens, canonical base64url and
 * CBOR, and lifetimes. Each check that fails calls fail, which throws IdentityException, so a
 * caller gets back either a checked value or an exception.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RelationProtocol {
  /**
   * Returns a 44-byte key: the 12-byte header below followed by the 32 key bytes. If the prefix is
   * outside 0..255 or the key has any other length, the method reports the problem and returns
   * null instead of throwing.
   */
  public static final byte[] derivePrefixedKey(int prefix, byte[] key) {
    byte[] lowBytes;
    if (prefix < 0 || prefix >= 256) {
      ErrorReporter.report("Failed requirement.");
      return null;
    }
    if (key.length != 32) {
      ErrorReporter.report("Failed requirement.");
      return null;
    }
    // The DER header of a SubjectPublicKeyInfo whose algorithm OID is 1.3.101.prefix (RFC 8410).
    lowBytes = new byte[] {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, (byte) prefix, 0x03, 0x21, 0x00};
    return ByteArrays.plus(lowBytes, key);
  }

  /**
   * Runs the same checks as derivePrefixedKey but uses a 16-byte header, giving 48 bytes.
   */
  public static final byte[] derivePrefixedKeyAlt(int prefix, byte[] key) {
    byte[] lowBytes;
    if (prefix < 0 || prefix >= 256) {
      ErrorReporter.report("Failed requirement.");
      return null;
    }
    if (key.length != 32) {
      ErrorReporter.report("Failed requirement.");
      return null;
    }

    // The DER header of a PKCS#8 private key whose algorithm OID is 1.3.101.prefix (RFC 8410).
    lowBytes = new byte[] {0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, (byte) prefix, 0x04, 0x22, 0x04, 0x20};
    return ByteArrays.plus(lowBytes, key);
  }

  /**
   * Encodes a map of domain then value, so the same value under two different domains encodes to
   * different bytes.
   */
  public static final byte[] encodeDomainSeparated(String domain, CborMap value) {
    ValuePair[] pairs = new ValuePair[2];
    StringValue2 domainText = new StringValue2(domain);
    pairs[0] = new ValuePair("domain", domainText);
    pairs[1] = new ValuePair("value", value);
    CborMap wrapper = fromPairs(pairs);
    return TableProtocol.encodeCbor(wrapper, CborOptions.DEFAULT);
  }

  /** Deterministic CBOR of the map under the default limits. */
  public static final byte[] encodeCanonical(CborMap value) {
    return TableProtocol.encodeCbor(value, CborOptions.DEFAULT);
  }

  /**
   * Always throws. The throw null lines after calls to it exist only to satisfy the compiler's
   * flow analysis.
   */
  public static final void fail(VerificationError error, String message, Exception cause) {
    throw new IdentityException(message, cause);
  }

  /** Decoded Ed25519 SPKI keys, keyed by their DER bytes (bounded by the callers to 256). */
  public static final ConcurrentHashMap ed25519KeyCache;
  /** Decoded X25519 SPKI keys, keyed by their DER bytes (bounded by the callers to 256). */
  public static final ConcurrentHashMap x25519KeyCache;
  /** The identity key types, read by the key pair only to load this class. */
  public static final Set registeredKeyTypes;
  /**
   * These field-name sets are built in the static block, in the form that asFieldMap and
   * asVersionedMap take as allowed keys.
   */
  public static final Set eventFields;
  public static final Set identityFields;
  public static final Set packetFields;
  public static final Set receiptFields;

  /**
   * Builds a map with the new entry placed after the existing ones. An earlier entry with the same
   * key is not removed.
   */
  public static final CborMap withField(CborMap map, String key, StringValue2 value) {
    // map + (key to value)
    return new CborMap(ListUtil.plus(
        map.entries,
        new CborMapEntry(new StringValue2(key), value)
    ));
  }

  public static final String asText(CborValue value, String fieldName) {
    StringValue2 sv = (value instanceof StringValue2) ? (StringValue2) value : null;
    if (sv == null || sv.value == null) {
      fail(VerificationError.INVALID_SCHEMA, fieldName + " must be text", null);
      throw null; // unreachable
    }
    return sv.value;
  }

  /**
   * Uses the URL-safe alphabet with no padding; for example, 32 bytes become 43 characters.
   */
  public static final String toBase64Url(byte[] bytes) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  /**
   * Keeps the order of the pairs. Each first must be a String and each second a CborValue, or the
   * casts throw ClassCastException.
   */
  public static final CborMap fromPairs(ValuePair ...pairs) {
    ArrayList entries = new ArrayList<>(pairs.length);
    for (ValuePair p : pairs) {
      String key = (String) p.first;
      CborValue value = (CborValue) p.second;
      entries.add(new CborMapEntry(new StringValue2(key), value));
    }
    return new CborMap(entries);
  }

  public static final CborMap mapOf(ValuePair ...pairs) {
    return fromPairs(pairs);
  }

  /**
   * Rejects a token that isBoundedToken refuses; the message names the field.
   */
  public static final void requireBoundedToken(String value, String name) {
    if (!isBoundedToken(value)) {
      fail(VerificationError.INVALID_VALUE, "Invalid " + name, null);
    }
  }

  /**
   * A device id: 8 to 128 characters of the base64url alphabet.
   */
  public static final void requireDeviceToken(String value, String name) {
    // The regex must match the whole string, so a single character outside A-Z, a-z, 0-9, '_' and
    // '-' fails it.
    int length = value.length();
    if (length < 8 || length > 128 || !value.matches("[A-Za-z0-9_-]+")) {
      fail(VerificationError.INVALID_VALUE, "Invalid " + name, null);
    }
  }

  /**
   * Allowed lifetimes run from 1,000 to 30,000 inclusive. Example: base 1,700,000 with lifetime
   * 5,000 returns 1,705,000.
   */
  public static final long addLifetime(long base, long lifetime) {
    // Require: base >= 0 && lifetime >= 1_000L && lifetime < 30_001L
    if (base < 0L ||
        1_000L > lifetime ||
        lifetime >= 30_001L) {
      fail(VerificationError.INVALID_VALUE, "Invalid relation attempt lifetime", null);
    }
    // Require: base <= 9_007_199_254_740_991L - lifetime
    if (base > 9_007_199_254_740_991L - lifetime) {
      fail(VerificationError.INVALID_VALUE, "Invalid relation attempt lifetime", null);
    }
    return base + lifetime;
  }

  /**
   * Turns a CBOR map into a name-to-value LinkedHashMap in entry order. The key set must equal
   * allowedKeys exactly, so a missing key and an extra key both fail.
   */
  public static final LinkedHashMap asFieldMap(CborValue value, Set allowedKeys, String name) {
    CborMap m = (value instanceof CborMap) ? (CborMap) value : null;
    if (m == null) {
      fail(VerificationError.INVALID_SCHEMA, name + " must be a map", null);
    }
    Iterable entries = m.entries;

    // Sized from the entry count, with a floor of 16.
    int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(entries));
    if (capacity < 16) {
      capacity = 16;
    }
    LinkedHashMap map = new LinkedHashMap(capacity);
    for (Object o : entries) {
      CborMapEntry entry = (CborMapEntry) o;
      // A repeated key keeps its last value and appears once in the key set, so it passes the
      // check below.
      String keyStr = entry.key.value;
      CborValue val = (CborValue) entry.value;
      map.put(keyStr, val);
    }
    if (!Objects2.areEqual(map.keySet(), allowedKeys)) {
      fail(VerificationError.UNKNOWN_FIELD, name + " has missing or unknown fields", null);
    }
    return map;
  }

  /**
   * asFieldMap runs first, so a wrong key set fails before version and protocol are read. After
   * that, version must be exactly 0 and protocol must equal expectedProtocol.
   */
  public static final LinkedHashMap asVersionedMap(CborValue value, Set allowedFields, String name, String expectedProtocol) {
    LinkedHashMap fields = asFieldMap(value, allowedFields, name);

    // Compare version and protocol
    boolean versionOk = getInteger("version", fields) == 0;

    if (!versionOk || !asText(getField("protocol", fields), "protocol").equals(expectedProtocol)) {
      fail(VerificationError.INVALID_VALUE, name + " version/protocol mismatch", null);
    }
    return fields;
  }

  /**
   * Accepts only the exact unpadded base64url text of an encodedSize-byte value. Example: for 32
   * bytes the text must be 43 characters. A final character with its unused low bits set cannot
   * re-encode to the same text, so it is rejected whether or not the decoder accepts it.
   */
  public static final byte[] decodeCanonical(int encodedSize, String text, String name) {
    // The character check runs before decoding, so padding and the '+' and '/' of the standard
    // alphabet fail as INVALID_VALUE.
    boolean ok = HashUtil.matches("[A-Za-z0-9_-]*", text);
    if (!ok) {
      fail(VerificationError.INVALID_VALUE, name + "", null);
    }

    byte[] decoded;
    try {
      decoded = Base64.getUrlDecoder().decode(text);
    } catch (IllegalArgumentException cause) {
      throw new IdentityException(name + "", cause);
    }
    boolean canonicalLength = decoded.length == encodedSize;
    boolean canonicalValue = toBase64Url(decoded).equals(text);
    if (!canonicalLength || !canonicalValue) {
      // The decoded bytes are wiped before fail throws, so this method leaves no copy of a
      // rejected value.
      Arrays.fill(decoded, (byte) 0);
      fail(VerificationError.INVALID_VALUE, name + " has wrong canonical length", null);
    }
    return decoded;
  }

  /**
   * Accepts input only when decoding it under the default limits and re-encoding reproduces it
   * byte for byte, so any encoding the encoder would not itself produce is refused. A decode error
   * of any kind becomes an IdentityException.
   */
  public static final CborValue parseDeterministic(String name, byte[] input) {
    CborValue decoded;
    CborOptions limits;
    try {
      limits = CborOptions.DEFAULT;

      decoded = TableProtocol.decodeCborLimited(input, limits);
    } catch (Exception cause) {
      throw new IdentityException(name + " is not deterministic CBOR", cause);
    }
    byte[] reencoded = TableProtocol.encodeCbor(decoded, limits);
    try {
      if (!Arrays.equals(reencoded, input)) {
        fail(VerificationError.NON_CANONICAL, name + " changed on canonical re-encode", null);
      }
    } finally {
      // Runs whether or not the comparison fails, and wipes the re-encoded copy.
      Arrays.fill(reencoded, (byte) 0);
    }

    return decoded;
  }

  public static final long getInteger(String name, LinkedHashMap types) {
    CborValue value = getField(name, types);

    CborInteger integerValue = (value instanceof CborInteger) ? (CborInteger) value : null;
    if (integerValue == null) {
      fail(VerificationError.INVALID_SCHEMA, name + " must be an integer", null);
      throw null; // unreachable
    }

    return integerValue.value;
  }

  /**
   * Returns true only for 16 to 128 base64url characters: lengths 15 and 129 fail, while 16 and
   * 128 pass.
   */
  public static final boolean isBoundedToken(String base64UrlText) {
    int length = base64UrlText.length();
    if (16 <= length) {
      boolean isShort = length < 129;
      if (isShort && HashUtil.matches("[A-Za-z0-9_-]*", base64UrlText))
        return true;
      return false;
    }
    return false;
  }

  /**
   * Values are placed by position, not by parameter name: relationId fills eventId, eventId fills
   * relationId, creatorHexDigest fills transcriptDigest, creatorDeviceId fills controlRef,
   * accountSystemId fills validUntil, relationPersonId fills payloadDigest, relationPersonDigest
   * fills eventDigest and relationDeviceId fills result. The map holds 19 of the 21 receiptFields
   * names; receiptId and signature are not among them.
   */
  public static final CborMap buildReceipt(EventType eventType, String relationId, HexDigest eventId, HexDigest creatorHexDigest, String creatorDeviceId, long createdAt, long accountSystemId, HexDigest relationPersonId, HexDigest relationPersonDigest, ReceiptResult relationDeviceId, boolean terminal, HexDigest creatorPersonIdStr, HexDigest creatorIdentityDigestStr, String creatorDeviceIdStr, HexDigest relationPersonIdStr, HexDigest relationIdentityDigestStr, String relationDeviceIdStr) {
    ValuePair entries[] = new ValuePair[19];

    entries[0]  = new ValuePair("version", new CborInteger(0L));
    entries[1]  = new ValuePair("protocol", new StringValue2("LSSP/0-EXP6-RELATION-RECEIPT"));
    entries[2]  = new ValuePair("eventType", new StringValue2(eventType.label));
    entries[3]  = new ValuePair("eventId", new StringValue2(relationId));
    entries[4]  = new ValuePair("relationId", new StringValue2(eventId.value));

    // [5] transcriptDigest
    entries[5]  = new ValuePair("transcriptDigest", new StringValue2(creatorHexDigest.value));
    // [6] controlRef
    entries[6]  = new ValuePair("controlRef", new StringValue2(creatorDeviceId));
    // [7] createdAt
    entries[7]  = new ValuePair("createdAt", new CborInteger(createdAt));
    // [8] validUntil
    entries[8]  = new ValuePair("validUntil", new CborInteger(accountSystemId));
    // [9] payloadDigest
    entries[9]  = new ValuePair("payloadDigest", new StringValue2(relationPersonId.value));
    // [10]eventDigest
    entries[10] = new ValuePair("eventDigest", new StringValue2(relationPersonDigest.value));
    // [11]result
    entries[11] = new ValuePair("result", new StringValue2(relationDeviceId.label));
    // [12]terminal
    entries[12] = new ValuePair("terminal", new CborBoolean(terminal));
    // [13]senderPersonId
    entries[13] = new ValuePair("senderPersonId", new StringValue2(creatorPersonIdStr.value));

    // [14]senderIdentityDigest
    entries[14] = new ValuePair("senderIdentityDigest", new StringValue2(creatorIdentityDigestStr.value));

    // [15]senderDeviceId
    entries[15] = new ValuePair("senderDeviceId", new StringValue2(creatorDeviceIdStr));

    // [16]recipientPersonId
    entries[16] = new ValuePair("recipientPersonId", new StringValue2(relationPersonIdStr.value));

    // [17]recipientIdentityDigest
    entries[17] = new ValuePair("recipientIdentityDigest", new StringValue2(relationIdentityDigestStr.value));

    // [18]recipientDeviceId
    entries[18] = new ValuePair("recipientDeviceId", new StringValue2(relationDeviceIdStr));
    return fromPairs(entries);
  }

  /**
   * Hashes the deterministic CBOR of the map, then renders the 32 bytes as text through
   * ByteArrays.joinToString.
   */
  public static final HexDigest toDigest(CborMap map) {
    byte[] hash = sha256Of(map);
    if (hash.length != 32) {
      fail(VerificationError.INVALID_DIGEST, "Expected a 32-byte digest", null);
      throw null; // unreachable
    }
    String hexDigest = ByteArrays.joinToString(hash, new UiActionFunction(11));
    return new HexDigest(hexDigest);
  }

  /**
   * The encoded form is wiped after hashing. Any Throwable, checked or not, is rethrown unchanged
   * through rethrow.
   */
  public static final byte[] sha256Of(CborMap map) {
    try {
      byte[] encoded = TableProtocol.encodeCbor(map, CborOptions.DEFAULT);
      try {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(encoded);
        return digest;
      } finally {
        Arrays.fill(encoded, (byte) 0);
      }
    } catch (Throwable tmp) {
      throw rethrow(tmp);
    }
  }

  /**
   * An absent key and a key mapped to null both fail as a missing field.
   */
  public static final CborValue getField(String name, LinkedHashMap types) {
    CborValue value = (CborValue) types.get(name); // Map.get returns null if absent
    if (value == null) {
      fail(VerificationError.INVALID_SCHEMA, "Missing field " + name, null);
      throw null; // unreachable
    }
    return value;
  }

  /**
   * The caller's message array is zeroed in the finally block, even on failure, so a caller that
   * still needs the bytes must pass a copy. A null key is detected only after the message has been
   * written, and it raises IllegalStateException.
   */
  public static final byte[] signEd25519(SeedHolder signingKey, byte[] message) {
    try {
      try {
        final int algorithm = 4;
        SizedOutputBuffer signer = new SizedOutputBuffer(algorithm);
        if ((Object) signingKey instanceof KeyUsage2) { throw new IllegalArgumentException("params should not be CryptoServicePurpose"); }
        Providers.ensureReady();
        signer.reset();
        signer.write(message, 0, message.length);

        if (signingKey == null) { throw new IllegalStateException("Ed25519Signer not initialised for signature generation."); }
        byte[] signature = signer.computeMac(signingKey);
        return signature;
      } finally {
        Arrays.fill(message, (byte)0);
      }
    } catch (Throwable tmp) {
      throw rethrow(tmp);
    }
  }

  /**
   * Wipes the message as signEd25519 does, along with the array returned by signature.getBytes().
   * The result is the verifier's verdict, and errors are rethrown unchanged.
   */
  public static final boolean verifyEd25519(PublicKeyParams key, byte[] message, ImmutableBytes signature) {
    try {
      byte[] signatureBytes = signature.getBytes();
      try {
        final int algorithm = 4;
        SizedOutputBuffer verifier = new SizedOutputBuffer(algorithm);
        if ((Object) key instanceof KeyUsage2) { throw new IllegalArgumentException("params should not be CryptoServicePurpose"); }
        Providers.ensureReady();
        verifier.reset();
        verifier.write(message, 0, message.length);

        if (key == null) { throw new IllegalStateException("Ed25519Signer not initialised for verification"); }
        boolean valid = verifier.verifyTag(key, signatureBytes);
        return valid;
      } finally {
        Arrays.fill(message, (byte) 0);
        Arrays.fill(signatureBytes, (byte) 0);
      }
    } catch (Throwable tmp) {
      throw rethrow(tmp);
    }
  }

  /**
   * The unchecked cast to T lets a checked exception propagate without being declared. The
   * RuntimeException return type only lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable tmp) throws T {
    throw (T) tmp;
  }

  static {
    // identityFields holds 4 names, eventFields 17, receiptFields 21 and packetFields 8.
    // registeredKeyTypes is the same Set object as identityFields, not a copy.
    identityFields = ByteArrays.toSet(new String[] {"version", "personId", "signingPublicKey", "encryptionPublicKey"});
    eventFields = ByteArrays.toSet(new String[] {
        "version", "protocol", "eventType", "eventId", "relationId",
        "transcriptDigest", "senderPersonId", "senderIdentityDigest",
        "senderDeviceId", "recipientPersonId", "recipientIdentityDigest",
        "recipientDeviceId", "payload", "payloadDigest", "createdAt",
        "validUntil", "signature"});

    receiptFields = ByteArrays.toSet(new String[] {
        "version", "protocol", "eventType", "eventId", "relationId",
        "transcriptDigest", "controlRef", "createdAt", "validUntil",
        "payloadDigest", "eventDigest", "result", "terminal",
        "senderPersonId", "senderIdentityDigest", "senderDeviceId",
        "recipientPersonId", "recipientIdentityDigest", "recipientDeviceId",
        "receiptId", "signature"});

    packetFields = ByteArrays.toSet(new String[] {
        "version", "protocol", "packetType", "body",
        "bodyDigest", "attemptId", "issuedAt", "expiresAt"});
    ed25519KeyCache = new ConcurrentHashMap<>();
    x25519KeyCache = new ConcurrentHashMap<>();
    registeredKeyTypes = identityFields;
  }
}
