/*
 * Static helpers for the recovery kit format: strict CBOR decoding, padlock key derivation, a
 * relay-root capsule, and signatures. Every decode re-encodes and compares bytes, then checks
 * exact key sets, so only canonical maps with the expected keys get through. Failures are passed
 * to FailureHelpers.e as INVALID_KIT or INVALID_PHRASE. A 64-byte phrase gives an X25519 padlock
 * key pair through HKDF. sealCapsule checks a root private key against its public root and
 * HPKE-seals it to a padlock public key, with capsuleAad binding profile, service, root and enc.
 * parseCapsule checks those same fields when reading a capsule back. sign, verify and
 * signatureContext handle the kit's Ed25519 signatures.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RecoveryKit {
    /**
     * The SHA-256 digest of a fixed label, used as the HKDF salt for the padlock seed.
     */
    public static final byte[] PADLOCK_SALT;
    /**
     * The HKDF info bytes for the padlock seed.
     */
    public static final byte[] PADLOCK_INFO;
    /**
     * The kit and body limits are built from identical arguments.
     */
    public static final CborOptions KIT_LIMITS;
    public static final CborOptions BODY_LIMITS;
    /**
     * These are exact key sets: fieldBytes rejects a map with any key missing or any extra key.
     */
    public static final Set KIT_FIELDS;
    public static final Set HEADER_FIELDS;
    public static final Set BODY_FIELDS;
    /**
     * Much tighter limits for the small capsule map. parseCapsule also rejects any capsule longer
     * than maxBytes before decoding it.
     */
    public static final CborOptions CAPSULE_LIMITS;
    public static final Set CAPSULE_FIELDS;

    static {
        // Any failure while building these constants is rethrown unchecked, so class
        // initialization fails.
        try {
            Charset charset = KotlinCharsets.b;
            byte[] label = "DRARANEX-KIT-PADLOCK-v1".getBytes(charset);
            label.getClass();
            byte[] salt = MessageDigest.getInstance("SHA-256").digest(label);
            salt.getClass();
            PADLOCK_SALT = salt;
            byte[] info = "kit-padlock-ikm".getBytes(charset);
            info.getClass();
            PADLOCK_INFO = info;
            KIT_LIMITS = new CborOptions(4, 32, 4194304);
            BODY_LIMITS = new CborOptions(4, 32, 4194304);
            KIT_FIELDS = ArrayOps.n1(new String[]{"header", "ciphertext"});
            HEADER_FIELDS = ArrayOps.n1(new String[]{"magic", "version", "enc"});
            BODY_FIELDS = ArrayOps.n1(new String[]{"profile", "savedAt", "body", "writeGrants", "tables", "closeKeys", "signer",
                    "signature"});
            CAPSULE_LIMITS = new CborOptions(3, 16, 512);
            CAPSULE_FIELDS = ArrayOps.n1(new String[]{"profile", "service", "root", "enc", "ciphertext"});
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the bytes stored under key. A missing key, or a value that is not a byte string, is
     * handed to FailureHelpers.e with INVALID_KIT.
     */
    public static byte[] byteField(String key, LinkedHashMap fields) {
        Object value = fields.get(key);
        CborByteString bytes;
        if (value instanceof CborByteString) {
            bytes = (CborByteString) value;
        } else {
            bytes = null;
        }
        if (bytes != null) {
            return bytes.getBytes();
        }
        FailureHelpers.e(ProtocolErrorCode.INVALID_KIT);
        return null;
    }

    // Decodes a CBOR map and accepts it only if re-encoding yields the same bytes.
    public static CborMap decodeVerified(byte[] bytes, CborOptions limits) {
        CborMap map;
        try {
            // A decoder exception and a top-level value that is not a map both end in INVALID_KIT
            // below, rather than propagating.
            CborValue decoded = TableProtocol.decodeCborLimited(bytes, limits);
            if (decoded instanceof CborMap) {
                map = (CborMap) decoded;
            } else {
                map = null;
            }
        } catch (Exception e) {
            map = null;
        }
        ProtocolErrorCode code = ProtocolErrorCode.INVALID_KIT;
        if (map != null) {
            byte[] encoded = TableProtocol.encodeCbor(map, limits);
            try {
                // A mismatch means the input was not byte-for-byte the form encodeCbor produces.
                // Other encodings of the same map are therefore rejected. isEqual compares in
                // constant time.
                if (!MessageDigest.isEqual(encoded, bytes)) {
                    throw new AccountOperationException(code);
                }
            } finally {
                // The re-encoded copy is zeroed whether or not the comparison throws.
                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            }
            return map;
        }
        FailureHelpers.e(code);
        return null;
    }

    // Converts a CBOR map to a key map, rejecting duplicate keys and, when given, any other key set.
    public static LinkedHashMap fieldBytes(CborValue value, Set fields) {
        CborMap map;
        if (value instanceof CborMap) {
            map = (CborMap) value;
        } else {
            map = null;
        }
        ProtocolErrorCode code = ProtocolErrorCode.INVALID_KIT;
        if (map != null) {
            List entries = map.entries;
            // This only sizes the map, with at least 16 initial buckets.
            int capacity = MapCapacity.U0(CollectionSizing.x1(entries));
            int initialCapacity = capacity < 16 ? 16 : capacity;
            LinkedHashMap result = new LinkedHashMap<>(initialCapacity);
            for (CborMapEntry entry : (List<CborMapEntry>) entries) {
                // A repeated key overwrites the earlier one, which the size check below then
                // catches. For example, entries a, b, a give a map of size 2 against 3 entries,
                // and the map is rejected.
                result.put(entry.key.value, entry.value);
            }
            // A null fields skips the key-set check, which is how sealCapsule calls it. Otherwise
            // the key set is compared with fields as a whole, so a subset or a superset fails.
            if (result.size() == entries.size() && (fields == null || KotlinIntrinsics.k(result.keySet(), fields))) {
                return result;
            }
            FailureHelpers.e(code);
            return null;
        }
        FailureHelpers.e(code);
        return null;
    }

    /**
     * True only if the outer map is canonical with exactly header and ciphertext, and the header
     * has exactly magic, version and enc with magic equal to "DRARANEX-RECOVERY-KIT". Any
     * exception gives false instead of propagating.
     */
    public static boolean isRecoveryKit(byte[] bytes) {
        try {
            // The outer kit must hold exactly header and ciphertext, and the header value must
            // itself be a map with exactly its three keys. Only magic is inspected; version, enc
            // and the ciphertext are never read.
            Object magic = fieldBytes((CborValue) MapExtensions.W0(fieldBytes(decodeVerified(bytes, KIT_LIMITS), KIT_FIELDS), "header"),
                    HEADER_FIELDS).get("magic");
            StringValue2 magicText;
            if (magic instanceof StringValue2) {
                magicText = (StringValue2) magic;
            } else {
                magicText = null;
            }
            // A magic that is not a text string becomes null and so never matches.
            return KotlinIntrinsics.k(magicText != null ? magicText.value : null, "DRARANEX-RECOVERY-KIT");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a map with text keys in argument order, and that order fixes the encoded bytes. Each
     * pair's S must be a String and its T a CborValue, or the casts throw.
     */
    public static CborMap cborMap(PairFields... pairs) {
        ArrayList list = new ArrayList<>(pairs.length);
        for (PairFields pair : pairs) {
            list.add(new CborMapEntry(new StringValue2((String) pair.S), (CborValue) pair.T));
        }
        return new CborMap(list);
    }

    // Expands the 64-byte phrase with HKDF into a 32-byte seed and derives the padlock key pair from it.
    public static VariantPair derivePadlockKeyPair(byte[] phrase) {
        int length = phrase.length;
        byte[] noSalt = null;
        // Any other phrase length goes straight to INVALID_PHRASE, with nothing derived.
        if (length == 64) {
            // The seed exists only inside the try block. The finally block zeroes it whether
            // derivation succeeds or throws.
            byte[] seed = new byte[32];
            try {
                Hkdf hkdf = new Hkdf(new Sha256());
                byte[] salt = PADLOCK_SALT;
                byte[] info = PADLOCK_INFO;
                byte[] inputKey = KotlinIntrinsics.y(phrase);
                byte[] saltCopy = salt != null && salt.length != 0 ? KotlinIntrinsics.y(salt) : noSalt;
                byte[] infoCopy = info == null ? new byte[0] : KotlinIntrinsics.y(info);
                byte[] pseudoRandomKey;
                ((DigestHmac) hkdf.e).b(new KeySlice(pseudoRandomKey = hkdf.c(KotlinIntrinsics.y(saltCopy), KotlinIntrinsics.y(inputKey)), 0,
                        pseudoRandomKey.length));
                hkdf.c = KotlinIntrinsics.y(infoCopy);
                hkdf.b = 0;
                hkdf.d = new byte[hkdf.a];
                hkdf.d(32, seed);
                new PadlockKdfAlgorithm((short) 1);
                X25519KeyPairDeriver keyDerivation = new X25519KeyPairDeriver();
                keyDerivation.c = new PadlockKdfAlgorithm((short) 1);
                keyDerivation.b = new PadlockKdfParameter(14, false);
                keyDerivation.e = 32;
                keyDerivation.d = 32;
                keyDerivation.f = 32;
                RandomHolder randomHolder = new RandomHolder();
                keyDerivation.a = randomHolder;
                SecureRandom random = CryptoServicesRegistrar.b();
                randomHolder.S = random == null ? CryptoServicesRegistrar.b() : random;
                ((CryptoServiceConstraints) CryptoServicesRegistrar.c.get()).getClass();
                // HKDF makes the seed a fixed function of the phrase and the two constants, so a
                // given phrase always leads to the same seed.
                return keyDerivation.b(seed);
            } finally {
                Arrays.fill(seed, 0, 32, (byte) 0);
            }
        }
        FailureHelpers.e(ProtocolErrorCode.INVALID_PHRASE);
        return null;
    }

    /**
     * Only the public half of the pair leaves this method. A phrase that is not 64 bytes fails
     * inside derivePadlockKeyPair.
     */
    public static byte[] padlockPublicKey(byte[] phrase) {
        AsymmetricKey key = (AsymmetricKey) derivePadlockKeyPair(phrase).T;
        key.getClass();
        byte[] encoded = KotlinIntrinsics.y(((X25519PublicKey) key).T);
        encoded.getClass();
        return encoded;
    }

    /** The kit's padlock public key for a 64-byte recovery key, as padlockPublicKey derives it. */
    public static byte[] derivePublicKey(byte[] phrase) {
        return padlockPublicKey(phrase);
    }

    // Returns the capsule's (enc, ciphertext) after checking its profile, service and root.
    public static PairFields parseCapsule(String kitId, byte[] capsule, byte[] root) {
        // The kit id and root are checked before the capsule is decoded, so a bad id or root fails
        // first.
        checkKitId(kitId, root);
        CborOptions limits = CAPSULE_LIMITS;
        int maxBytes = limits.maxBytes;
        int length = capsule.length;
        ProtocolErrorCode code = ProtocolErrorCode.INVALID_KIT;
        // Empty input, or input longer than CAPSULE_LIMITS.maxBytes, is rejected without any
        // decoding.
        if (1 <= length && length <= maxBytes) {
            LinkedHashMap fields = fieldBytes(decodeVerified(capsule, limits), CAPSULE_FIELDS);
            Object profile = fields.get("profile");
            StringValue2 profileText;
            if (profile instanceof StringValue2) {
                profileText = (StringValue2) profile;
            } else {
                profileText = null;
            }
            // service must equal the 32 bytes decoded from kitId, and root must equal the caller's
            // root. Both comparisons run in constant time.
            if (KotlinIntrinsics.k(profileText != null ? profileText.value : null, "DRARANEX-RELAY-ROOT-CAPSULE/1")
                    && MessageDigest.isEqual(byteField("service", fields), hexToBytes(kitId))
                    && MessageDigest.isEqual(byteField("root", fields), root)) {
                byte[] enc = byteField("enc", fields);
                // Lengths are fixed at a 32-byte enc and a 48-byte ciphertext. Any other length is
                // INVALID_KIT.
                if (enc.length == 32) {
                    byte[] ciphertext = byteField("ciphertext", fields);
                    if (ciphertext.length == 48) {
                        return new PairFields(enc, ciphertext);
                    }
                    FailureHelpers.e(code);
                    return null;
                }
                FailureHelpers.e(code);
                return null;
            }
            FailureHelpers.e(code);
            return null;
        }
        FailureHelpers.e(code);
        return null;
    }

    /**
     * This field order becomes the order in the sealed capsule, because sealCapsule copies these
     * entries and then appends ciphertext as the fifth key.
     */
    public static CborMap capsuleAad(String kitId, byte[] root, byte[] enc) {
        PairFields[] pairs = new PairFields[4];
        StringValue2 profile = new StringValue2("DRARANEX-RELAY-ROOT-CAPSULE/1");
        pairs[0] = new PairFields("profile", profile);
        CborByteString service = new CborByteString(hexToBytes(kitId));
        pairs[1] = new PairFields("service", service);
        CborByteString rootValue = new CborByteString(root);
        pairs[2] = new PairFields("root", rootValue);
        CborByteString encValue = new CborByteString(enc);
        pairs[3] = new PairFields("enc", encValue);
        return cborMap(pairs);
    }

    /**
     * Reads exactly the first 64 characters as 32 hex pairs. For example, "0aff…" gives 10, then
     * (byte) 255, which is -1. A shorter string throws from substring, and a non-hex pair throws
     * from parseInt.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[32];
        for (int i = 0; i < 32; i++) {
            int start = i * 2;
            String pair = hex.substring(start, start + 2);
            SmallHelpers.m(16);
            bytes[i] = (byte) Integer.parseInt(pair, 16);
        }
        return bytes;
    }

    public static void checkKitId(String kitId, byte[] root) {
        // The kit id must be 64 lowercase hex characters, and root must be 32 bytes and pass
        // BinaryReader.isValidKey.
        if (HashUtil.matches("[0-9a-f]{64}", kitId) && root.length == 32 && BinaryReader.isValidKey(root)) {
            return;
        }
        FailureHelpers.e(ProtocolErrorCode.INVALID_KIT);
    }

    // Checks that rootPrivateKey belongs to root, then seals it to padlockKey with the capsule fields as associated data.
    public static byte[] sealCapsule(String kitId, byte[] padlockKey, byte[] root, byte[] rootPrivateKey) {
        padlockKey.getClass();
        checkKitId(kitId, root);
        if (padlockKey.length == 32) {
            BigInteger curveConstant = Curve25519Checks.a;
            if (Curve25519Checks.h(padlockKey) && rootPrivateKey.length == 32) {
                // A working copy of the private key, zeroed in finally whether sealing succeeds or
                // fails.
                byte[] secret = Arrays.copyOf(rootPrivateKey, rootPrivateKey.length);
                try {
                    byte[] scalar = new byte[32];
                    System.arraycopy(secret, 0, scalar, 0, 32);
                    Limbs point;
                    synchronized (scalar) {
                        // Recomputes the public root from the private scalar. If it differs from
                        // root, the two keys don't belong together and nothing is sealed.
                        point = BinaryReader.derive(scalar);
                    }
                    byte[] derivedRoot = new byte[32];
                    BinaryReader.encode(point, derivedRoot);
                    if (!MessageDigest.isEqual(derivedRoot, root)) {
                        ProtocolErrorCode code = ProtocolErrorCode.INVALID_KIT;
                        throw new AccountOperationException(code);
                    }
                    HpkeSuite sealer = new HpkeSuite();
                    X25519PublicKey recipient = new X25519PublicKey(padlockKey, 0);
                    // The HPKE info string. Opening the capsule requires the same bytes.
                    byte[] info = "DraraNex/relay-principal-root/1/hpke".getBytes(KotlinCharsets.b);
                    info.getClass();
                    HpkeSenderContext context = sealer.d(recipient, info);
                    byte[] enc = KotlinIntrinsics.y(context.g);
                    enc.getClass();
                    // enc goes into the associated data, so the ciphertext is tied to this
                    // encapsulation as well as to kitId and root.
                    CborMap aad = capsuleAad(kitId, root, enc);
                    // The associated data is the canonical encoding of the four fields, and the
                    // private key copy is the plaintext.
                    byte[] ciphertext = context.n(TableProtocol.encodeCbor(aad, CAPSULE_LIMITS), secret);
                    // The associated-data map is turned back into pairs, with a null key set so no
                    // check applies, and ciphertext is appended last, giving exactly the capsule's
                    // five keys.
                    LinkedHashMap fields = fieldBytes(aad, null);
                    ArrayList pairs = new ArrayList<>(fields.size());
                    for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        pairs.add(new PairFields(key, value));
                    }
                    CborByteString ciphertextValue = new CborByteString(ciphertext);
                    PairFields[] allPairs = (PairFields[]) CollectionExtensions.U1(pairs, new PairFields("ciphertext", ciphertextValue)).toArray(new PairFields[0]);
                    // The capsule is encoded under CAPSULE_LIMITS, the same limits parseCapsule
                    // decodes with.
                    return TableProtocol.encodeCbor(cborMap(Arrays.copyOf(allPairs, allPairs.length)), CAPSULE_LIMITS);
                } finally {
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                }
            }
        }
        FailureHelpers.e(ProtocolErrorCode.INVALID_KIT);
        return null;
    }

    public static byte[] sign(IdentityKeyPair keys, byte[] message) {
        try {
            // The raw secret key bytes are zeroed in the inner finally once signing ends, whether
            // or not it succeeded.
            byte[] privateKey = keys.secretKey.bytes();
            try {
                Ed25519MessageSigner signer = new Ed25519MessageSigner(4);
                AsymmetricKey key = HeapByteArrays.y(privateKey);
                key.getClass();
                Ed25519PrivateKey signingKey = (Ed25519PrivateKey) key;
                if ((Object) signingKey instanceof CryptoPurpose) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                CryptoServicesRegistrar.a();
                signer.reset();
                signer.write(message, 0, message.length);
                if (signingKey == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                }
                return signer.y(signingKey);
            } finally {
                Arrays.fill(privateKey, 0, privateKey.length, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * savedAt is written in decimal. For example, 1700 gives
     * "DraraNex/recovery-kit/1700/signature", so each savedAt yields a different context.
     */
    public static byte[] signatureContext(long savedAt) {
        byte[] bytes = ("DraraNex/recovery-kit/" + savedAt + "/signature").getBytes(KotlinCharsets.b);
        bytes.getClass();
        return ArrayOps.k1(bytes, new byte[]{0});
    }

    /**
     * Returns true only for a 64-byte signature that checks out under the certificate's public
     * key. A wrong length, a key that is not an Ed25519 verifying key, or any exception gives
     * false.
     */
    public static boolean verify(RecoveryDeviceEpochCertificate certificate, byte[] message, byte[] signature) {
        signature.getClass();
        try {
            if (signature.length == 64) {
                Ed25519MessageSigner verifier = new Ed25519MessageSigner(4);
                AsymmetricKey key = DerKeyDecoder.b(certificate.publicKey.bytes());
                key.getClass();
                Ed25519VerifyingKey verificationKey = (Ed25519VerifyingKey) key;
                if ((Object) verificationKey instanceof CryptoPurpose) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                CryptoServicesRegistrar.a();
                verifier.reset();
                verifier.write(message, 0, message.length);
                if (verificationKey == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for verification");
                }
                if (verifier.d0(verificationKey, signature)) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Same unchecked rethrow as in the rest of this code: the Throwable escapes unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
