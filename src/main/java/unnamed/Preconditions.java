/*
 * Validation and encoding helpers for bootstrap records. Text-keyed CBOR maps are checked against
 * fixed field sets and their fields are read with type checks. Canonical form is enforced by
 * decoding, re-encoding and comparing bytes. The map {domain, value} that buildMap builds and
 * encodeCbor encodes is the common input to computeDigest, sign and verify, so digests and Ed25519
 * signatures are bound to a domain string. Links have the form base + "#" + prefix + "." +
 * unpadded base64url payload, and checkLinkBase vets the base both when building and when parsing.
 * Most checks report failure through fail, which throws WrappedArgumentException; a second group
 * of thin delegates serves integer-keyed relay wire maps.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class Preconditions {
   /**
    * Exact key sets that toFieldMap requires of each record kind; a map with any key missing or
    * extra is rejected.
    */
   public static final Set IDENTITY_FIELDS = ByteArrays.toSet(new String[]{"version", "personId", "displayName", "signingPublicKey", "encryptionPublicKey"});
   public static final Set OFFER_FIELDS = ByteArrays.toSet(new String[]{"version", "protocol", "type", "offerId", "inviter", "inviterIdentityDigest", "inviterDeviceId", "issuedAt", "expiresAt", "signature"});
   public static final Set REQUEST_FIELDS = ByteArrays.toSet(new String[]{"version", "protocol", "type", "requestId", "offerId", "offerDigest", "inviterPersonId", "inviterIdentityDigest", "inviterDeviceId", "requester", "requesterIdentityDigest", "requesterDeviceId", "nonce", "issuedAt", "expiresAt", "signature"});
   public static final Set ENVELOPE_FIELDS = ByteArrays.toSet(new String[]{"version", "protocol", "profile", "mode", "type", "offerId", "offerDigest", "enc", "ciphertext"});

   /**
    * Hashes the encoding of the two-entry map {"domain": domain, "value": value}, capped at 2560
    * bytes, so one value under two domains yields two different digests. The encoded bytes are
    * zeroed once hashed, even when sha256Hex throws.
    */
   public static final HexDigest computeDigest(String domain, CborMap value) {
      ValuePair[] pairs = new ValuePair[2];
      StringValue2 domainValue = new StringValue2(domain);
      pairs[0] = new ValuePair("domain", domainValue);
      pairs[1] = new ValuePair("value", value);
      byte[] encoded = encodeCbor(buildMap(pairs), 2560);
      try {
         return sha256Hex(encoded);
      } finally {
         Arrays.fill(encoded, 0, encoded.length, (byte)0);
      }
   }

   /**
    * Checks that now, issuedAt and expiresAt are safe integers and that the lifetime is valid. It
    * then lets issuedAt run at most 120000 ahead of now and requires now to be before expiresAt.
    * With now 1000: issuedAt 121000 passes, 121001 fails, and expiresAt 1000 fails because expiry
    * is exclusive.
    */
   public static final void checkNotExpired(long issuedAt, long expiresAt, long now, String label) {
      checkSafeInteger(now, "clock");
      checkLifetime(issuedAt, expiresAt, label);
      if (issuedAt > 120000L + now || expiresAt <= now) {
         fail(VerificationError2.EXPIRED, "Expired or invalid bootstrap " + label, (Exception)null);
         // fail always throws, so this and the other throw null statements that follow a fail call
         // never run.
         throw null;
      }
   }

   /**
    * Formats the 32-byte SHA-256 digest through SwitchFunction(7) and accepts the result only as
    * exactly 64 lowercase hex characters, the form HexDigest holds.
    */
   public static final HexDigest sha256Hex(byte[] data) {
      String hex = ByteArrays.joinToString(HashUtil.digest2("SHA-256", data), new SwitchFunction(7));
      if (!HashUtil.matchesRegex("[0-9a-f]{64}", hex)) {
         RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", (Exception)null);
         throw null;
      } else {
         return new HexDigest(hex);
      }
   }

   /**
    * Copies the map's text keys and values into a LinkedHashMap in encoded order, then requires
    * its key set to equal allowedFields exactly. A repeated key keeps its last value and counts
    * once in that comparison. Input that is not a map fails as INVALID_SCHEMA.
    */
   public static final LinkedHashMap toFieldMap(CborValue value, Set allowedFields, String label) {
      CborMap map = value instanceof CborMap ? (CborMap)value : null;
      if (map == null) {
         fail(VerificationError2.INVALID_SCHEMA, label + " must be a map", (Exception)null);
         throw null;
      } else {
         Iterable entries = map.entries;
         int capacity = Capacity.mapCapacity(CollectionUtil.collectionSize(entries));
         LinkedHashMap fields = new LinkedHashMap(capacity < 16 ? 16 : capacity);

         for (CborMapEntry entry : (Iterable<CborMapEntry>)entries) {
            fields.put(entry.key.value, entry.value);
         }

         // Set equality compares members only, so the order of fields in the encoding does not
         // matter here.
         if (!Objects2.areEqual(fields.keySet(), allowedFields)) {
            fail(VerificationError2.UNKNOWN_FIELD, label + " has missing or unknown fields", (Exception)null);
            throw null;
         } else {
            return fields;
         }
      }
   }

   /**
    * Reads a required integer field; a missing field fails in getField, and a non-integer value
    * fails as INVALID_SCHEMA.
    */
   public static final long getLongField(String name, LinkedHashMap fields) {
      CborValue value = getField(name, fields);
      CborInteger integer = value instanceof CborInteger ? (CborInteger)value : null;
      if (integer == null) {
         fail(VerificationError2.INVALID_SCHEMA, name + " must be an integer", (Exception)null);
         throw null;
      } else {
         return integer.value;
      }
   }

   /**
    * Accepts only a text value holding a non-null string; every other case falls through to the
    * single INVALID_SCHEMA failure below.
    */
   public static final String getTextField(String name, LinkedHashMap fields) {
      CborValue value = getField(name, fields);
      StringValue2 text = value instanceof StringValue2 ? (StringValue2)value : null;
      if (text != null) {
         String result = text.value;
         if (result != null) {
            return result;
         }
      }

      fail(VerificationError2.INVALID_SCHEMA, name + " must be text", (Exception)null);
      throw null;
   }

   /**
    * Returns bytes.getBytes() for a byte-string field; any other type fails as INVALID_SCHEMA.
    */
   public static final byte[] getBytesField(String name, LinkedHashMap fields) {
      CborValue value = getField(name, fields);
      CborByteString bytes = value instanceof CborByteString ? (CborByteString)value : null;
      if (bytes == null) {
         fail(VerificationError2.INVALID_SCHEMA, name + " must be bytes", (Exception)null);
         throw null;
      } else {
         return bytes.getBytes();
      }
   }

   /**
    * A missing name and a name mapped to null both fail as a missing field; each typed getter
    * above goes through here first.
    */
   public static final CborValue getField(String name, LinkedHashMap fields) {
      CborValue value = (CborValue)fields.get(name);
      if (value == null) {
         fail(VerificationError2.INVALID_SCHEMA, "Missing bootstrap field " + name, (Exception)null);
         throw null;
      } else {
         return value;
      }
   }

   /**
    * Uses the URL-safe alphabet with '-' and '_' and no '=' padding, which is the only form
    * decodeBase64UrlChecked accepts back.
    */
   public static final String encodeBase64Url(byte[] data) {
      String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(data);
      return encoded;
   }

   /**
    * Decodes unpadded base64url and accepts the result only if it has expectedLength bytes (any
    * length when null) and re-encodes to exactly text. Example: "AB" decodes to the single byte 0,
    * whose encoding is "AA", so its nonzero unused bits make it fail. A one-character remainder
    * such as "A" is rejected by the decoder itself, and that exception is wrapped.
    */
   public static final byte[] decodeBase64UrlChecked(String text, Integer expectedLength, String label) {
      VerificationError2 error = VerificationError2.INVALID_VALUE;
      // The regex excludes '=', '+' and '/', and an empty string fails before any decoding.
      if (text.length() == 0 || !HashUtil.matchesRegex("[A-Za-z0-9_-]+", text)) {
         fail(error, "Invalid bootstrap " + label + " encoding", (Exception)null);
         throw null;
      }

      byte[] decoded;
      try {
         decoded = Base64.getUrlDecoder().decode(text);
      } catch (IllegalArgumentException e) {
         throw new WrappedArgumentException("Invalid bootstrap " + label + " encoding", e);
      }

      // Only the canonical unpadded encoding of the expected size is accepted.
      if (expectedLength == null || decoded.length == expectedLength.intValue()) {
         if (encodeBase64Url(decoded).equals(text)) {
            return decoded;
         }
      }

      // Rejected bytes are zeroed before failing, so no caller ever holds them.
      Arrays.fill(decoded, 0, decoded.length, (byte)0);
      fail(error, "Invalid bootstrap " + label + " length", (Exception)null);
      throw null;
   }

   /**
    * Input must be exactly 2048 bytes whose first 4 bytes are a big-endian length from 1 to 2044,
    * the header writeLength produces; the returned copy is the length bytes after that header.
    * Example: header 00 00 01 2C gives 300 and returns bytes 4 through 303, while 2044 ends
    * exactly at byte 2047.
    */
   public static final byte[] unpadPlaintext(byte[] padded) {
      if (padded.length != 2048) {
         fail(VerificationError2.INVALID_PLAINTEXT, "Invalid bootstrap plaintext size", (Exception)null);
         throw null;
      } else {
         // Masking with 255 keeps each signed byte non-negative before shifting; a first byte
         // above 0x7F makes length negative, which the range check then rejects.
         int length = (padded[0] & 255) << 24 | (padded[1] & 255) << 16 | (padded[2] & 255) << 8 | padded[3] & 255;
         if (1 > length || length >= 2045) {
            fail(VerificationError2.INVALID_PLAINTEXT, "Invalid bootstrap plaintext length", (Exception)null);
            throw null;
         } else {
            return ByteArrays.copyOfRange(padded, 4, length + 4);
         }
      }
   }

   /**
    * Accepts link only if it is at most 4096 characters, begins with base#prefix., and parses as
    * an https URI with the same raw authority and path as base. It must also have no query or user
    * info and already be in its ASCII form. The text after the prefix must then decode as
    * canonical base64url to between 1 and maxLength bytes.
    */
   public static final byte[] decodeLinkPayload(String prefix, String link, String base, int maxLength, String label) {
      checkLinkBase(base);
      VerificationError2 error = VerificationError2.INVALID_LINK;
      if (link.length() == 0 || link.length() > 4096) {
         fail(error, "Invalid bootstrap " + label + " link", (Exception)null);
         throw null;
      }

      // This literal prefix check runs before URI parsing, so the fragment must start with exactly
      // prefix followed by a dot.
      String linkPrefix = base + "#" + prefix + ".";
      if (!link.startsWith(linkPrefix)) {
         fail(error, "Invalid bootstrap " + label + " link", (Exception)null);
         throw null;
      }

      URI uri;
      try {
         uri = new URI(link);
      } catch (Exception e) {
         throw new WrappedArgumentException("Invalid bootstrap " + label + " link", e);
      }

      URI baseUri;
      try {
         // base has already parsed in checkLinkBase, so this parse succeeds; sneakyThrow would
         // pass the checked exception on unchanged.
         baseUri = new URI(base);
      } catch (URISyntaxException e) {
         throw sneakyThrow(e);
      }

      // Comparing toASCIIString with link rejects any link holding characters that would need
      // percent-encoding, since the ASCII form would then differ.
      if (!Objects2.areEqual(uri.getScheme(), "https") || !Objects2.areEqual(uri.getRawAuthority(), baseUri.getRawAuthority()) || !Objects2.areEqual(uri.getRawPath(), baseUri.getRawPath()) || uri.getRawQuery() != null || uri.getUserInfo() != null || !Objects2.areEqual(uri.toASCIIString(), link)) {
         fail(error, "Invalid bootstrap " + label + " link", (Exception)null);
         throw null;
      }

      // The payload length is bounded below by maxLength rather than fixed here, hence the null
      // expected length.
      byte[] payload = decodeBase64UrlChecked(link.substring(linkPrefix.length()), (Integer)null, label + " link payload");
      if (payload.length == 0 || payload.length > maxLength) {
         Arrays.fill(payload, 0, payload.length, (byte)0);
         fail(error, "Invalid bootstrap " + label + " link payload", (Exception)null);
         throw null;
      }

      return payload;
   }

   /**
    * Encodes with the shared CborOptions. A WrappedArgumentException passes through as is, and any
    * other failure, such as output over maxLength, becomes "Bootstrap CBOR exceeds profile".
    */
   public static final byte[] encodeCbor(CborValue value, int maxLength) {
      try {
         // CborOptions takes maxLength as its third argument, so encodings above maxLength fail.
         return CborCodec.encodeCbor(value, new CborOptions(12, 256, maxLength));
      } catch (WrappedArgumentException e) {
         throw e;
      } catch (Exception e) {
         throw new WrappedArgumentException("Bootstrap CBOR exceeds profile", e);
      }
   }

   /**
    * Accepts 1 to maxLength bytes, decodes them under the same options encodeCbor uses, and
    * requires re-encoding to reproduce them exactly. Any other byte form the decoder accepts for
    * the same value fails as NON_CANONICAL.
    */
   public static final CborValue decodeCanonicalCbor(int maxLength, String label, byte[] data) {
      if (data.length == 0 || data.length > maxLength) {
         fail(VerificationError2.SIZE_LIMIT, "Invalid " + label + " byte length", (Exception)null);
         throw null;
      }

      CborValue value;
      try {
         value = TableProtocol.decodeCborLimited(data, new CborOptions(12, 256, maxLength));
      } catch (Exception e) {
         throw new WrappedArgumentException("Invalid deterministic " + label + " CBOR", e);
      }

      // Re-encoding must reproduce the input byte for byte.
      byte[] reencoded = encodeCbor(value, maxLength);
      try {
         if (!Arrays.equals(reencoded, data)) {
            fail(VerificationError2.NON_CANONICAL, "Non-canonical " + label, (Exception)null);
            throw null;
         }
      } finally {
         // The re-encoded copy is zeroed on both the passing and the failing path.
         Arrays.fill(reencoded, 0, reencoded.length, (byte)0);
      }

      return value;
   }

   /**
    * Builds the link decodeLinkPayload parses: base, '#', prefix, '.', then the unpadded base64url
    * payload. The result may not exceed 4096 characters, the decoder's cap. With a 40-character
    * base and a 1-character prefix, 4053 characters remain, so at most 3039 payload bytes (4052
    * characters) fit.
    */
   public static final String buildLink(String prefix, String base, byte[] payload) {
      checkLinkBase(base);
      String encoded = encodeBase64Url(payload);
      String link = (new StringBuilder(base)).append("#").append(prefix).append(".").append(encoded).toString();
      if (link.length() > 4096) {
         fail(VerificationError2.SIZE_LIMIT, "Bootstrap link exceeds profile limit", (Exception)null);
         throw null;
      } else {
         return link;
      }
   }

   /**
    * Builds a text-keyed CBOR map in argument order; pair.first must be a String and pair.second a
    * CborValue, or the casts throw.
    */
   public static final CborMap buildMap(ValuePair... pairs) {
      ArrayList entries = new ArrayList(pairs.length);

      for (ValuePair pair : pairs) {
         String key = (String)pair.first;
         CborValue value = (CborValue)pair.second;
         entries.add(new CborMapEntry(new StringValue2(key), value));
      }

      return new CborMap(entries);
   }

   /**
    * Allows 0 to 2^53−1 (9007199254740991), the largest integer a double holds exactly; negative
    * values fail too.
    */
   public static final void checkSafeInteger(long value, String label) {
      if (value < 0L || value > 9007199254740991L) {
         fail(VerificationError2.INVALID_VALUE, "Invalid bootstrap " + label, (Exception)null);
         throw null;
      }
   }

   /**
    * Requires issuedAt < expiresAt and a span of at most 3600000. Example: 0 to 3600000 passes, 0
    * to 3600001 fails, and equal times fail.
    */
   public static final void checkLifetime(long issuedAt, long expiresAt, String label) {
      checkSafeInteger(issuedAt, label + " issuedAt");
      checkSafeInteger(expiresAt, label + " expiresAt");
      if (issuedAt >= expiresAt || expiresAt - issuedAt > 3600000L) {
         fail(VerificationError2.INVALID_VALUE, "Invalid bootstrap " + label + " lifetime", (Exception)null);
         throw null;
      }
   }

   /**
    * Requires 8 to 128 characters from the base64url alphabet; checkLongId below differs only in
    * its minimum of 16.
    */
   public static final void checkShortId(String id, String label) {
      int length = id.length();
      if (8 > length || length >= 129 || !HashUtil.matchesRegex("[A-Za-z0-9_-]+", id)) {
         fail(VerificationError2.INVALID_VALUE, "Invalid bootstrap " + label, (Exception)null);
         throw null;
      }
   }

   public static final void checkLongId(String id, String label) {
      int length = id.length();
      if (16 > length || length >= 129 || !HashUtil.matchesRegex("[A-Za-z0-9_-]+", id)) {
         fail(VerificationError2.INVALID_VALUE, "Invalid bootstrap " + label, (Exception)null);
         throw null;
      }
   }

   /**
    * Accepts at most 512 characters with no '?' or '#', parsing as an https URI with a host, no
    * user info, a path other than empty or '/', and an ASCII form equal to the input. buildLink
    * and decodeLinkPayload both call it, so every link hangs off such a base.
    */
   public static final void checkLinkBase(String base) {
      VerificationError2 error = VerificationError2.INVALID_LINK;
      if (base.length() == 0 || base.length() > 512 || StringUtils.contains(base, '?') || StringUtils.contains(base, '#')) {
         fail(error, "Invalid bootstrap link base", (Exception)null);
         throw null;
      }

      URI uri;
      try {
         uri = new URI(base);
      } catch (Exception e) {
         throw new WrappedArgumentException("Invalid bootstrap link base", e);
      }

      if (Objects2.areEqual(uri.getScheme(), "https") && uri.getHost() != null && uri.getUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null) {
         String rawPath = uri.getRawPath();
         if (rawPath != null && rawPath.length() != 0 && !Objects2.areEqual(uri.getRawPath(), "/") && Objects2.areEqual(uri.toASCIIString(), base)) {
            return;
         }
      }

      fail(error, "Invalid bootstrap link base", (Exception)null);
      throw null;
   }

   /**
    * Requires version 0 and exact protocol and type text; a missing or mistyped field fails
    * earlier, in the getters, with their own messages.
    */
   public static final void checkVersionProtocol(LinkedHashMap fields, String protocol, String type, String label) {
      if (getLongField("version", fields) != 0L || !getTextField("protocol", fields).equals(protocol) || !getTextField("type", fields).equals(type)) {
         fail(VerificationError2.INVALID_VALUE, "Bootstrap " + label + " version/protocol mismatch", (Exception)null);
         throw null;
      }
   }

   /**
    * Writes length into buffer[0..3] big-endian, the header unpadPlaintext reads back; 300 becomes
    * 00 00 01 2C. Lengths outside 1 to 2044 fail, matching what fits after the header in a
    * 2048-byte block; buffer must hold at least 4 bytes.
    */
   public static final void writeLength(int length, byte[] buffer) {
      if (length <= 0 || length > 2044) {
         fail(VerificationError2.INVALID_PLAINTEXT, "Invalid bootstrap request length", (Exception)null);
         throw null;
      }

      buffer[0] = (byte)(length >>> 24);
      buffer[1] = (byte)(length >>> 16);
      buffer[2] = (byte)(length >>> 8);
      buffer[3] = (byte)length;
   }

   /**
    * Produces the same {domain, value} encoding that computeDigest hashes; sign and verify zero
    * the returned array after use.
    */
   public static final byte[] signingBytes(String domain, CborMap value) {
      ValuePair[] pairs = new ValuePair[2];
      StringValue2 domainValue = new StringValue2(domain);
      pairs[0] = new ValuePair("domain", domainValue);
      pairs[1] = new ValuePair("value", value);
      return encodeCbor(buildMap(pairs), 2560);
   }

   /**
    * Ed25519-signs the signing bytes with the key bytes read from offset 0 and returns the
    * signature. The message is zeroed even when the key is null and the IllegalStateException is
    * thrown.
    */
   public static final byte[] sign(String domain, CborMap value, SeedHolder privateKey) throws IOException {
      byte[] message = signingBytes(domain, value);

      try {
         if (privateKey == null) {
            throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
         }

         org.bouncycastle.crypto.signers.Ed25519Signer signer = new org.bouncycastle.crypto.signers.Ed25519Signer();
         signer.init(true, new org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters(privateKey.keyBytes, 0));
         signer.update(message, 0, message.length);
         return signer.generateSignature();
      } finally {
         Arrays.fill(message, 0, message.length, (byte)0);
      }
   }

   /**
    * Returns false for a signature not of 64 bytes, without encoding anything. Otherwise it
    * verifies over signingBytes using a copy of the signature and zeroes both arrays afterwards.
    * Exceptions, including the IllegalStateException for a null key, are rethrown unchanged by
    * sneakyThrow rather than turned into false.
    */
   public static final boolean verify(String domain, CborMap value, ImmutableBytes signature, Ed25519PublicKey publicKey) {
      try {
         if (signature.bytes.length != 64) {
            return false;
         }

         byte[] message = signingBytes(domain, value);
         byte[] signatureBytes = signature.getBytes();

         try {
            if (publicKey == null) {
               throw new IllegalStateException("Ed25519Signer not initialised for verification");
            }

            org.bouncycastle.crypto.signers.Ed25519Signer verifier = new org.bouncycastle.crypto.signers.Ed25519Signer();
            verifier.init(false, new org.bouncycastle.crypto.params.Ed25519PublicKeyParameters(publicKey.publicBytes, 0));
            verifier.update(message, 0, message.length);
            return verifier.verifySignature(signatureBytes);
         } finally {
            Arrays.fill(message, 0, message.length, (byte)0);
            Arrays.fill(signatureBytes, 0, signatureBytes.length, (byte)0);
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Always throws WrappedArgumentException carrying message and cause; callers end each failing
    * branch with throw null after it.
    */
   public static final void fail(VerificationError2 error, String message, Exception cause) {
      throw new WrappedArgumentException(message, cause);
   }

   /**
    * Kotlin's require: a false value fails with IllegalArgumentException.
    */
   public static final void require(boolean value) {
      ListFactory.require(value);
   }

   /**
    * Same as require(boolean); checkArgument below is another alias.
    */
   public static final void check(boolean value) {
      ListFactory.require(value);
   }

   public static final void checkArgument(boolean value) {
      ListFactory.require(value);
   }

   /**
    * A false value fails with the exception of the error's domain.
    */
   public static final void require(boolean value, Enum error) {
      ListFactory.require(value, error);
   }

   /**
    * Alias of require(boolean, Enum), as is ensure below.
    */
   public static final void check(boolean value, Enum error) {
      ListFactory.require(value, error);
   }

   public static final void ensure(boolean value, Enum error) {
      ListFactory.require(value, error);
   }

   /**
    * A false value is a format error of the relay wire.
    */
   public static final void checkFormat(boolean value) {
      ListFactory.require(value, ErrorKind2.FORMAT);
   }

   /**
    * Alias of checkFormat.
    */
   public static final void ensureFormat(boolean value) {
      ListFactory.require(value, ErrorKind2.FORMAT);
   }

   /**
    * Rethrows any Throwable, checked ones included, without declaring it. The RuntimeException
    * return type lets callers write throw sneakyThrow(e) so the branch ends in a throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // ---- integer-keyed CBOR maps of the relay wire ----------------------------------------------

   /** The decode bounds of relay wire records and credentials. */
   public static final CborLimits LIMITS = new CborLimits(18432, 8, 1024, 32, 256);
   /**
    * This field and DEFAULT_LIMITS are aliases of LIMITS, the same instance.
    */
   public static final CborLimits limits = LIMITS;
   public static final CborLimits DEFAULT_LIMITS = LIMITS;

   // The field sets of the bootstrap records under the names their readers use.
   public static final Set offerFields = OFFER_FIELDS;
   public static final Set requestFields = REQUEST_FIELDS;
   public static final Set payloadFields = ENVELOPE_FIELDS;

   /** The entries of an integer-keyed map whose keys all lie in range. */
   public static final LinkedHashMap keyedMap(CborValue value, Object range) {
      return CborSupport.asIntKeyMap(value, range);
   }

   /**
    * Same as keyedMap; readMap and asKeyedMap below are further aliases.
    */
   public static final LinkedHashMap decodeMap(CborValue value, Object range) {
      return CborSupport.asIntKeyMap(value, range);
   }

   public static final LinkedHashMap readMap(CborValue value, Object range) {
      return CborSupport.asIntKeyMap(value, range);
   }

   public static final LinkedHashMap asKeyedMap(CborValue value, Object range) {
      return CborSupport.asIntKeyMap(value, range);
   }

   /** keyedMap under the name the meeting screen reads a published invitation record by. */
   public static final LinkedHashMap decodeChunks(CborValue value, Object range) {
      return keyedMap(value, range);
   }

   /** A copy of the byte string under key, its length within range. */
   public static final byte[] bytesAt(Map fields, int key, Object range) {
      // The clone gives the caller its own array, so zeroing or changing it leaves the array
      // bytesIn returned untouched.
      return CborFields.bytesIn(fields, key, range).clone();
   }

   /**
    * getBytes, requireBytes, toBytes and checkBytes are aliases of bytesAt.
    */
   public static final byte[] getBytes(Map fields, int key, Object range) {
      return bytesAt(fields, key, range);
   }

   /** bytesAt under the name the meeting screen reads a published invitation's sealed field by. */
   public static final byte[] encodeChunks(Map fields, int key, Object range) {
      return bytesAt(fields, key, range);
   }

   public static final byte[] requireBytes(Map fields, int key, Object range) {
      return bytesAt(fields, key, range);
   }

   public static final byte[] toBytes(Map fields, int key, Object range) {
      return bytesAt(fields, key, range);
   }

   public static final byte[] checkBytes(Map fields, int key, Object range) {
      return bytesAt(fields, key, range);
   }

   /**
    * Reads text under an integer key through CborSupport.getText; getString, getText and
    * requireText are aliases.
    */
   public static final String textAt(Map fields, int key) {
      return CborSupport.getText(fields, key);
   }

   public static final String getString(Map fields, int key) {
      return textAt(fields, key);
   }

   public static final String getText(Map fields, int key) {
      return textAt(fields, key);
   }

   public static final String requireText(Map fields, int key) {
      return textAt(fields, key);
   }

   /** An integer-keyed map of (key, value) pairs, in the given order. */
   public static final LongKeyMap toMap(ValuePair... pairs) {
      // Key order follows the pairs. Each pair.first must be a Number, whose long value becomes
      // the CborKey, or the cast throws.
      LinkedHashMap entries = new LinkedHashMap();
      for (ValuePair pair : pairs) {
         entries.put(new CborKey(((Number) pair.first).longValue()), pair.second);
      }
      return new LongKeyMap(entries);
   }

   /** Same as toMap: the pairs as an integer-keyed map, in order. */
   public static final LongKeyMap toOrderedMap(ValuePair... pairs) {
      return toMap(pairs);
   }

   /**
    * mapOf and pairsOf are further aliases of toMap.
    */
   public static final LongKeyMap mapOf(ValuePair... pairs) {
      return toMap(pairs);
   }

   public static final LongKeyMap pairsOf(ValuePair... pairs) {
      return toMap(pairs);
   }
}
