/*
 * Builds and checks signed CBOR control messages between two recovery contexts, including a
 * challenge-response exchange over an HPKE-sealed nonce. createChallenge draws a challenge id and
 * a 32-byte nonce, seals the nonce to the current certificate's encryption key, signs a
 * POP_CHALLENGE and returns a ticket; authenticate opens that challenge with the holder's X25519
 * key and signs a POP_RESPONSE echoing the challenge id, a challenge digest and the nonce.
 * buildSignedMessage signs with Ed25519 and passes its own output through parseResponse, so
 * outgoing and incoming messages meet the same checks. Unexpected exceptions are mapped to
 * RecoveryControlException with INVALID_SCHEMA.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class ProofProtocol {
    /**
     * Shared source for challenge ids and nonces in createChallenge.
     */
    public static final SecureRandom random = new SecureRandom();

    /**
     * recoveryContext parses the challenge and its current certificate's identity must equal the
     * key pair's, else KEY_MISMATCH; recoveryContext2 signs the response. challenge.body must hold
     * the challenge's encoded bytes.
     */
    public static PopResponse authenticate(PopChallengeFrame challenge, RecoveryContext recoveryContext, RecoveryContext recoveryContext2, IdentityKeyPair identityKeyPair) {
        CapsuleError failure = CapsuleError.AUTHENTICATION_FAILED;
        IdentityRecord identity = identityKeyPair.identity;
        try {
            RecoverySchema.checkBinding(recoveryContext, recoveryContext2);
            RecoverySchema.require(identity.equals(((RecoveryDeviceEpochCertificate) recoveryContext.current).content.identity), CapsuleError.KEY_MISMATCH);
            // The challenge is reparsed from its bytes, so decryption inputs come only from a
            // frame that passes every parseResponse check, signature included; a body of another
            // message type fails the cast and ends as INVALID_SCHEMA.
            PopChallengeFrame frame = (PopChallengeFrame) parseResponse((byte[]) challenge.body, recoveryContext);
            ImmutableBytes challengeId = frame.challenge;
            byte[] enc = frame.nonce.bytes();
            byte[] ciphertext = frame.payload.bytes();
            byte[] info = RecoverySchema.popHpkeInfo;
            // The AAD comes from the same encoder createChallenge used, so a ciphertext opened
            // under a different binding or challenge id fails.
            byte[] aad = encodeChallengeBinding(frame.keyParams, challengeId.bytes());
            CertificateBase recipient = new CertificateBase(identity.encryptionPublicKey, identityKeyPair.x25519PrivateKey, 2);
            byte[] nonce;
            try {
                nonce = new HpkeFactory().setupReceiver(enc, recipient, info).context.open(ciphertext.length, false, aad, ciphertext);
            } catch (Exception e) {
                // Any failure to open is reported as AUTHENTICATION_FAILED, without the underlying
                // cause.
                throw new RecoveryControlException(failure);
            }
            try {
                // Only a 32-byte nonce, the size createChallenge seals, is accepted.
                RecoverySchema.require(nonce.length == 32, failure);
                ByteSource type = ByteSource.POP_RESPONSE;
                PairFields[] pairs = new PairFields[3];
                pairs[0] = new PairFields("challengeId", new CborByteString(challengeId.bytes()));
                // The digest covers controlDigestTag joined with the challenge frame's raw body,
                // tying the response to those exact bytes.
                pairs[1] = new PairFields("challengeDigest", new CborByteString(Digests.digest(ArrayOps.k1(RecoverySchema.controlDigestTag, (byte[]) frame.body))));
                pairs[2] = new PairFields("nonce", new CborByteString(nonce));
                return (PopResponse) buildSignedMessage(type, recoveryContext2, ListExtensions.r1(pairs), identityKeyPair);
            } finally {
                // The decrypted nonce is wiped once the response is built
                Arrays.fill(nonce, 0, nonce.length, (byte) 0);
            }
        } catch (RecoveryControlException e) {
            throw e;
        } catch (Exception e) {
            // Anything not already a RecoveryControlException, such as a ClassCastException from
            // the casts above, becomes INVALID_SCHEMA.
            throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
        }
    }

    /**
     * Encodes the HPKE additional data: the POP_CHALLENGE schema entries with the binding record
     * and the challenge id. Sealing and opening must build identical bytes, so the field names and
     * entries here must stay the same for both.
     */
    public static byte[] encodeChallengeBinding(RecoveryControlBinding recoveryControlBinding, byte[] bArr) {
        List entries = RecoverySchema.schemaEntries("POP_CHALLENGE");
        PairFields[] pairs = new PairFields[2];
        CborValue bindingValue = recoveryControlBinding.toEncodedRecord();
        pairs[0] = new PairFields("binding", bindingValue);
        pairs[1] = new PairFields("challengeId", new CborByteString(bArr));
        return RecoverySchema.encodeCbor(RecoverySchema.toCbor(CollectionExtensions.T1(entries, ListExtensions.r1(pairs))));
    }

    /**
     * Decodes and validates one control message against recoveryContext and returns a typed frame.
     * Checks run in order: size, canonical encoding, profile, a unique type name, the exact key
     * set, then, except for revocation notices, binding equality, the 64-byte signature and
     * per-type fields.
     */
    public static KeyHolder parseResponse(byte[] bytes, RecoveryContext recoveryContext) {
        CapsuleError invalid = CapsuleError.INVALID_SCHEMA;
        RecoveryDeviceEpochCertificate primary = (RecoveryDeviceEpochCertificate) recoveryContext.current;
        RecoveryAccountDescriptor trustRoot = (RecoveryAccountDescriptor) recoveryContext.secondary;
        try {
            int length = bytes.length;
            // Accepts 1 to 3584 bytes; an empty array or one of 3585 bytes fails before decoding.
            RecoverySchema.requireSchema(1 <= length && length < 3585);
            // Later steps and the returned frame use this copy, so changes the caller makes to its
            // array afterwards do not reach them.
            byte[] copy = Arrays.copyOf(bytes, bytes.length);
            CborOptions options = RecoverySchema.canonicalOptions;
            // Decoding then re-encoding with the same options must give the input back byte for
            // byte.
            CborItem item = Cbor.decode(copy, options);
            // Only canonical encodings are accepted
            RecoverySchema.require(Arrays.equals(Cbor.encode(item, options), copy), CapsuleError.NON_CANONICAL);
            LinkedHashMap map = RecoverySchema.toMap(item);
            RecoverySchema.checkProfile(map);
            EnumEntriesIterator types = new EnumEntriesIterator(0, ByteSource.ENTRIES);
            boolean typeFound = false;
            Object typeMatch = null;
            // Each ByteSource name is compared with the type text; no match leaves typeMatch null,
            // rejected below as INVALID_SCHEMA.
            while (types.hasNext()) {
                Object candidate = types.next();
                if (!KotlinIntrinsics.k(((ByteSource) candidate).name(), RecoverySchema.textField("type", map))) {
                    continue;
                }
                if (typeFound) {
                    // More than one match counts as no match
                    typeMatch = null;
                    break;
                }
                typeFound = true;
                typeMatch = candidate;
            }
            ByteSource type = (ByteSource) typeMatch;
            if (type == null) {
                throw new RecoveryControlException(invalid);
            }
            Set keys;
            // Both switches branch on the enum ordinal, so reordering ByteSource constants remaps
            // the expected keys and the returned frames; each case's keys are the fields its
            // branch below reads.
            switch (type.ordinal()) {
                case 0:
                    keys = SingletonSets.O("certificate");
                    break;
                case 1:
                    keys = ArrayOps.n1(new String[]{"binding", "signature"});
                    break;
                case 2:
                    keys = ArrayOps.n1(new String[]{"binding", "proofCertificate", "signature"});
                    break;
                case 3:
                    keys = ArrayOps.n1(new String[]{"binding", "requestDigest", "certificateDigest", "stage", "signature"});
                    break;
                case 4:
                    keys = ArrayOps.n1(new String[]{"binding", "challengeId", "enc", "ciphertext", "signature"});
                    break;
                case 5:
                    keys = ArrayOps.n1(new String[]{"binding", "challengeId", "challengeDigest", "nonce", "signature"});
                    break;
                default:
                    throw new NoBranchMatchedException(0);
            }
            // The map's keys must equal the set built from schemaKeys and this type's keys, so one
            // missing or extra key fails.
            RecoverySchema.requireSchema(KotlinIntrinsics.k(map.keySet(), SetExtensions.b0(RecoverySchema.schemaKeys, keys)));
            if (type == ByteSource.REVOCATION_NOTICE) {
                // Revocation notices are reparsed by parseRevocationNotice from the copy and
                // return before revalidate, the binding check and the signature check.
                return parseRevocationNotice(copy, trustRoot);
            }
            recoveryContext.revalidate();
            RecoveryControlBinding binding = RecoverySchema.parseRequest((CborItem) MapExtensions.W0(map, "binding"));
            ImmutableBytes bindingId = binding.requestId;
            RecoveryControlBinding expected = (RecoveryControlBinding) recoveryContext.primary;
            CborValue encoded = binding.toEncodedRecord();
            CborOptions plainOptions = CborOptions.DEFAULT;
            // Bindings are compared by their DEFAULT-option CBOR encodings, so any field
            // difference gives CONTEXT_MISMATCH.
            boolean equals = Arrays.equals(Cbor.encode(encoded, plainOptions), Cbor.encode(expected.toEncodedRecord(), plainOptions));
            CapsuleError mismatch = CapsuleError.CONTEXT_MISMATCH;
            RecoverySchema.require(equals, mismatch);
            byte[] signature = RecoverySchema.fixedBytes(map, "signature", 64);
            // The signer follows the rule buildSignedMessage uses: the current certificate for
            // allowedTypes, otherwise the cache certificate.
            RecoveryDeviceEpochCertificate signer = RecoverySchema.allowedTypes.contains(type) ? primary : (RecoveryDeviceEpochCertificate) recoveryContext.cache;
            BigInteger parameter = SignatureVerifier.PARAMETER;
            // Verification runs over signControl of the map after Z0 with the signature key,
            // mirroring buildSignedMessage, which signs the fields before the signature is added.
            RecoverySchema.require(SignatureVerifier.verify(ArrayOps.b1(signer.content.identity.signingKey.encoded(), 12, 44), RecoverySchema.signControl(type, MapExtensions.Z0(map, "signature")), signature), CapsuleError.SIGNATURE_INVALID);
            switch (type.ordinal()) {
                case 0:
                    // An ordinal-0 message reaching this point is rejected as INVALID_SCHEMA.
                    throw new RecoveryControlException(invalid);
                case 1:
                    return new KeyMaterialRequest(ByteSource.RECOVERY_PROPOSAL, binding, signature, copy);
                case 2: {
                    CborOptions validatorOptions = IdentityRecoveryCodec.descriptorLimits;
                    // The certificate must be 1 to 2048 bytes and parse against trustRoot; its
                    // result is not kept, only a failure stops the frame.
                    IdentityRecoveryCodec.parseDeviceEpochCertificate(RecoverySchema.bytesField(map, "proofCertificate", new AllowedRange(1, 2048, 1)), trustRoot);
                    return new GenericFrame(ByteSource.VERSION_PROOF, binding, signature, copy);
                }
                case 3: {
                    byte[] certificateDigest = RecoverySchema.fixedBytes(map, "certificateDigest", 32);
                    // certificateDigest must equal the current certificate's digest, else
                    // CONTEXT_MISMATCH.
                    RecoverySchema.require(Arrays.equals(certificateDigest, primary.getDigest()), mismatch);
                    EnumEntriesIterator stages = new EnumEntriesIterator(0, RecoveryStage.ENTRIES);
                    boolean stageFound = false;
                    Object stageMatch = null;
                    // The stage text must name exactly one RecoveryStage, by the same unique-match
                    // rule as the type.
                    while (stages.hasNext()) {
                        Object candidate = stages.next();
                        if (!KotlinIntrinsics.k(((RecoveryStage) candidate).name(), RecoverySchema.textField("stage", map))) {
                            continue;
                        }
                        if (stageFound) {
                            stageMatch = null;
                            break;
                        }
                        stageFound = true;
                        stageMatch = candidate;
                    }
                    if ((RecoveryStage) stageMatch == null) {
                        throw new RecoveryControlException(invalid);
                    }
                    byte[] requestDigest = RecoverySchema.fixedBytes(map, "requestDigest", 32);
                    GenericFrame receipt = new GenericFrame(ByteSource.RECOVERY_RECEIPT, binding, signature, copy);
                    Arrays.copyOf(requestDigest, requestDigest.length);
                    Arrays.copyOf(certificateDigest, certificateDigest.length);
                    return receipt;
                }
                case 4: {
                    byte[] challengeId = RecoverySchema.fixedBytes(map, "challengeId", 16);
                    // createChallenge never draws a challenge id equal to the binding's request
                    // id, and this check rejects one that is.
                    RecoverySchema.requireSchema(!Arrays.equals(challengeId, bindingId.bytes()));
                    byte[] enc = RecoverySchema.fixedBytes(map, "enc", 32);
                    // enc and ciphertext have fixed sizes of 32 and 48 bytes; any other length
                    // fails.
                    byte[] ciphertext = RecoverySchema.fixedBytes(map, "ciphertext", 48);
                    return new PopChallengeFrame(binding, challengeId, enc, ciphertext, signature, copy);
                }
                case 5: {
                    byte[] challengeId = RecoverySchema.fixedBytes(map, "challengeId", 16);
                    // Same challenge id rule as for POP_CHALLENGE.
                    RecoverySchema.requireSchema(!Arrays.equals(challengeId, bindingId.bytes()));
                    byte[] challengeDigest = RecoverySchema.fixedBytes(map, "challengeDigest", 32);
                    byte[] nonce = RecoverySchema.fixedBytes(map, "nonce", 32);
                    return new PopResponse(binding, challengeId, challengeDigest, nonce, signature, copy);
                }
                default:
                    throw new NoBranchMatchedException(0);
            }
        } catch (RecoveryControlException e) {
            throw e;
        } catch (Exception e) {
            Object ref = RecoverySchema.schemaKeys;
            throw new RecoveryControlException(invalid);
        }
    }

    /**
     * Validates a revocation notice alone: it repeats the size and canonical checks, requires type
     * REVOCATION_NOTICE with exactly the schema keys plus certificate, and checks the certificate
     * against trustRoot. No binding or signature check applies.
     */
    public static RevocationNotice parseRevocationNotice(byte[] bytes, RecoveryAccountDescriptor trustRoot) {
        try {
            int length = bytes.length;
            RecoverySchema.requireSchema(1 <= length && length < 3585);
            byte[] copy = Arrays.copyOf(bytes, bytes.length);
            CborOptions options = RecoverySchema.canonicalOptions;
            CborItem item = Cbor.decode(copy, options);
            RecoverySchema.require(Arrays.equals(Cbor.encode(item, options), copy), CapsuleError.NON_CANONICAL);
            LinkedHashMap map = RecoverySchema.toMap(item);
            RecoverySchema.checkProfile(map);
            RecoverySchema.requireSchema(RecoverySchema.textField("type", map).equals("REVOCATION_NOTICE") && KotlinIntrinsics.k(map.keySet(), SetExtensions.c0(RecoverySchema.schemaKeys, "certificate")));
            CborOptions validatorOptions = IdentityRecoveryCodec.descriptorLimits;
            IdentityRecoveryCodec.parseDeviceEpochCertificate(RecoverySchema.bytesField(map, "certificate", new AllowedRange(1, 2048, 1)), trustRoot);
            return new RevocationNotice(ByteSource.REVOCATION_NOTICE, copy);
        } catch (RecoveryControlException e) {
            throw e;
        } catch (Exception e) {
            Object ref = RecoverySchema.schemaKeys;
            throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
        }
    }

    /**
     * Starts a challenge for recoveryContext's binding; the key pair must match the cache
     * certificate, and clock is read before and after sealing and signing.
     */
    public static RecoveryTicket createChallenge(RecoveryContext recoveryContext, RecoveryContext recoveryContext2, IdentityKeyPair identityKeyPair, KotlinFunction0 clock) {
        RecoveryControlBinding binding = (RecoveryControlBinding) recoveryContext.primary;
        try {
            RecoverySchema.checkBinding(recoveryContext, recoveryContext2);
            RecoveryDeviceEpochCertificate secondary = (RecoveryDeviceEpochCertificate) recoveryContext.cache;
            RecoverySchema.require(identityKeyPair.identity.equals(secondary.content.identity), CapsuleError.KEY_MISMATCH);
            long startedAt = ((Number) clock.a()).longValue();
            // startedAt must lie from 0 up to 9007199254620992 exclusive, so startedAt plus the
            // 120000 window stays below 9007199254740992.
            RecoverySchema.requireSchema(0L <= startedAt && startedAt < 9007199254620992L);
            byte[] challengeId = new byte[16];
            // The challenge id must differ from the binding's own id
            do {
                // parseResponse rejects a challenge id equal to the request id, so redrawing here
                // keeps the signed challenge from failing its own reparse.
                random.nextBytes(challengeId);
            } while (Arrays.equals(challengeId, binding.requestId.bytes()));
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            try {
                byte[] aad = encodeChallengeBinding(binding, challengeId);
                // The nonce is sealed to the current certificate's encryption key with the AAD
                // from encodeChallengeBinding; the sender's encapsulated key is sent as enc.
                HpkeSender sender = new HpkeFactory().setupSender(((RecoveryDeviceEpochCertificate) recoveryContext.current).content.identity.encryptionPublicKey, RecoverySchema.popHpkeInfo);
                byte[] ciphertext = sender.seal(aad, nonce);
                ByteSource type = ByteSource.POP_CHALLENGE;
                PairFields idPair = new PairFields("challengeId", new CborByteString(challengeId));
                PairFields encPair = new PairFields("enc", new CborByteString(Objects.requireNonNull(KotlinIntrinsics.y(sender.encapsulatedKey))));
                // Signed under recoveryContext, then reparsed; the cast needs the result to be a
                // PopChallengeFrame.
                PopChallengeFrame frame = (PopChallengeFrame) buildSignedMessage(type, recoveryContext, ListExtensions.r1(new PairFields[]{idPair, encPair, new PairFields("ciphertext", new CborByteString(ciphertext))}), identityKeyPair);
                long now = ((Number) clock.a()).longValue();
                RecoverySchema.require(now >= startedAt, CapsuleError.CLOCK_REVERSED);
                // The whole step must finish within 120000 clock units without the clock going
                // back: with startedAt 1000, now 121000 gives EXPIRED, 120999 passes and 999 gives
                // CLOCK_REVERSED.
                RecoverySchema.require(now < 120000L + startedAt, CapsuleError.EXPIRED);
                return new RecoveryTicket(frame, recoveryContext2, nonce, clock, startedAt, now);
            } finally {
                Arrays.fill(nonce, 0, 32, (byte) 0);
            }
        } catch (RecoveryControlException e) {
            throw e;
        } catch (Exception e) {
            throw new RecoveryControlException(CapsuleError.INVALID_SCHEMA);
        }
    }

    /**
     * Assembles the schema entries, the context's binding and the given pairs, signs their
     * signControl bytes with the key pair's Ed25519 key, adds the signature, encodes the map and
     * returns it as parsed by parseResponse. The key pair's identity must equal that of the
     * certificate chosen through allowedTypes, current or cache, else KEY_MISMATCH.
     */
    public static KeyHolder buildSignedMessage(ByteSource byteSource, RecoveryContext recoveryContext, List list, IdentityKeyPair identityKeyPair) {
        RecoveryDeviceEpochCertificate popAttempt;
        recoveryContext.revalidate();
        if (RecoverySchema.allowedTypes.contains(byteSource)) {
            popAttempt = (RecoveryDeviceEpochCertificate) recoveryContext.current;
        } else {
            popAttempt = (RecoveryDeviceEpochCertificate) recoveryContext.cache;
        }
        RecoverySchema.require(identityKeyPair.identity.equals(popAttempt.content.identity), CapsuleError.KEY_MISMATCH);
        List entries = RecoverySchema.schemaEntries(byteSource.name());
        CborValue bindingValue = ((RecoveryControlBinding) recoveryContext.primary).toEncodedRecord();
        Map fields = MapExtensions.g1(CollectionExtensions.T1(CollectionExtensions.U1(entries, new PairFields("binding", bindingValue)), list));
        byte[] bytes = RecoverySchema.signControl(byteSource, fields);
        Ed25519MessageSigner buffer = new Ed25519MessageSigner(4);
        Ed25519PrivateKey privateKey = new Ed25519PrivateKey(identityKeyPair.ed25519PrivateKey.key, 0);
        if ((Object) privateKey instanceof CryptoPurpose) {
            ErrorReporter.fail("params should not be CryptoServicePurpose");
            return null;
        }
        CryptoServicesRegistrar.a();
        buffer.reset();
        buffer.write(bytes, 0, bytes.length);
        if (privateKey != null) {
            byte[] signature = buffer.y(privateKey);
            CborByteString value = new CborByteString(signature);
            if (fields.isEmpty()) {
                fields = Collections.singletonMap("signature", value);
            } else {
                LinkedHashMap linkedHashMap2 = new LinkedHashMap(fields);
                linkedHashMap2.put("signature", value);
                fields = linkedHashMap2;
            }
            // Reparsing returns a typed frame and throws if the freshly signed message fails any
            // check parseResponse applies.
            return parseResponse(RecoverySchema.encodeCbor(RecoverySchema.toCbor(MapExtensions.f1(fields))), recoveryContext);
        }
        ThrowHelpers.throwIllegalState("Ed25519Signer not initialised for signature generation.");
        return null;
    }
}
