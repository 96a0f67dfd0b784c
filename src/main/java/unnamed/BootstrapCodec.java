/*
 * Encodes, decodes and checks the canonical CBOR messages of a contact bootstrap: an offer shared
 * as a link, a friend request sealed into an HPKE capsule, and the capsule itself, plus small
 * readers for a durable state byte format. Each parser decodes size-bounded CBOR, maps it to named
 * fields, checks version, protocol and type, then runs the matching validate method, which checks
 * ids, lifetimes, identity bindings and the encoding bound again. openCapsule ties these together:
 * it verifies the offer and that the caller owns it, decrypts the capsule with the inviter's
 * X25519 key, then parses and binds the request and builds the transcript and relation id.
 * Intermediate byte arrays are zeroed once used.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class BootstrapCodec {
    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Builds the capsule's wire map from fixed version 0, protocol, profile, mode BASE and type,
     * then offerId, the hex offer digest and the raw enc and ciphertext bytes. parseCapsule checks
     * these same constants, so changing one here makes every encoded capsule unreadable there.
     */
    public static CborMap capsuleToStruct(BootstrapCapsule capsule) {
        return ProtocolCodec.buildMap(new Pair("version", new CborInteger(0L)), new Pair("protocol", new CborText("LSSP/0-EXP6-BOOTSTRAP-CAPSULE")), new Pair("profile", new CborText("LSSP/0-HPKE-BASE-X25519-HKDFSHA256-AES128GCM-BOOTSTRAP")), new Pair("mode", new CborText("BASE")), new Pair("type", new CborText("FRIEND_REQUEST_CAPSULE")), new Pair("offerId", new CborText(capsule.offerId)), new Pair("offerDigest", new CborText(capsule.offerDigest.value)), new Pair("enc", new CborBytes(capsule.enc.getBytes())), new Pair("ciphertext", new CborBytes(capsule.ciphertext.getBytes())));
    }

    public static BootstrapCapsule parseCapsule(byte[] rawData) {
        // getClass forces a NullPointerException on null input before any decoding; the same idiom
        // guards arguments throughout this class.
        rawData.getClass();
        // Capsules are decoded with a 2560-byte bound, the same bound encodeCapsule and
        // validateCapsule pass to encodeCbor, and the fields are checked against payloadFields
        // before any value is read.
        LinkedHashMap fields = Preconditions.toFieldMap(Preconditions.decodeCanonicalCbor(2560, "bootstrap capsule", rawData), Preconditions.payloadFields, "bootstrap capsule");
        Preconditions.checkVersionProtocol(fields, "LSSP/0-EXP6-BOOTSTRAP-CAPSULE", "FRIEND_REQUEST_CAPSULE", "capsule");
        // Profile and mode must both equal the constants capsuleToStruct writes; any other pair
        // skips to the INVALID_VALUE failure at the end.
        if (Preconditions.getTextField("profile", fields).equals("LSSP/0-HPKE-BASE-X25519-HKDFSHA256-AES128GCM-BOOTSTRAP") && Preconditions.getTextField("mode", fields).equals("BASE")) {
            String offerId = Preconditions.getTextField("offerId", fields);
            String offerDigestHex = Preconditions.getTextField("offerDigest", fields);
            // 64 lowercase hex characters encode the 32-byte digest; uppercase hex or a
            // 63-character string fails with INVALID_DIGEST.
            if (!HashUtil.matchesRegex("[0-9a-f]{64}", offerDigestHex)) {
                RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", null);
                throw null;
            }
            BootstrapCapsule capsule = new BootstrapCapsule(offerId, new HexDigest(offerDigestHex), Preconditions.getBytesField("enc", fields), Preconditions.getBytesField("ciphertext", fields));
            // validateCapsule adds the size rules: enc must be 32 bytes and ciphertext 2064.
            validateCapsule(capsule);
            return capsule;
        }
        Preconditions.fail(VerificationError2.INVALID_VALUE, "Unsupported bootstrap HPKE profile", null);
        throw null;
    }

    public static BootstrapOffer parseOffer(byte[] rawData) {
        rawData.getClass();
        // Offers use a 1536-byte bound, the same bound encodeOffer and validateOffer pass to
        // encodeCbor.
        LinkedHashMap fields = Preconditions.toFieldMap(Preconditions.decodeCanonicalCbor(1536, "bootstrap offer", rawData), Preconditions.offerFields, "bootstrap offer");
        String offerId = Preconditions.getTextField("offerId", fields);
        BootstrapIdentity inviter = Curve25519Field.parseIdentity(Preconditions.getField("inviter", fields));
        String inviterDigestHex = Preconditions.getTextField("inviterIdentityDigest", fields);
        if (!HashUtil.matchesRegex("[0-9a-f]{64}", inviterDigestHex)) {
            RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", null);
            throw null;
        }
        // The signature text is base64url decoded and must yield exactly 64 bytes.
        BootstrapOffer offer = new BootstrapOffer(offerId, inviter, new HexDigest(inviterDigestHex), Preconditions.getTextField("inviterDeviceId", fields), Preconditions.getLongField("issuedAt", fields), Preconditions.getLongField("expiresAt", fields), new ImmutableBytes(Preconditions.decodeBase64UrlChecked(Preconditions.getTextField("signature", fields), 64, "signature")));
        // Version, protocol and type are checked only after every field has been read, so a
        // malformed field is reported before a protocol mismatch.
        Preconditions.checkVersionProtocol(fields, "LSSP/0-EXP6-BOOTSTRAP-OFFER", "CONTACT_OFFER", "offer");
        // validateOffer checks structure and identity binding only; the signature is verified
        // separately by verifyOfferSignature, as parseOfferUrl does after this returns.
        validateOffer(offer);
        return offer;
    }

    public static BootstrapRequest parseRequest(byte[] rawData) {
        rawData.getClass();
        // Requests use a 2044-byte bound, and each hex digest goes through Bytes2.parseDigest
        // instead of the inline regex used for offers and capsules.
        LinkedHashMap fields = Preconditions.toFieldMap(Preconditions.decodeCanonicalCbor(2044, "bootstrap request", rawData), Preconditions.requestFields, "bootstrap request");
        BootstrapRequest request = new BootstrapRequest(
                Preconditions.getTextField("requestId", fields),
                Preconditions.getTextField("offerId", fields),
                Bytes2.parseDigest(Preconditions.getTextField("offerDigest", fields)),
                Bytes2.parseDigest(Preconditions.getTextField("inviterPersonId", fields)),
                Bytes2.parseDigest(Preconditions.getTextField("inviterIdentityDigest", fields)),
                Preconditions.getTextField("inviterDeviceId", fields),
                Curve25519Field.parseIdentity(Preconditions.getField("requester", fields)),
                Bytes2.parseDigest(Preconditions.getTextField("requesterIdentityDigest", fields)),
                Preconditions.getTextField("requesterDeviceId", fields),
                Preconditions.getTextField("nonce", fields),
                Preconditions.getLongField("issuedAt", fields),
                Preconditions.getLongField("expiresAt", fields),
                new ImmutableBytes(Preconditions.decodeBase64UrlChecked(Preconditions.getTextField("signature", fields), 64, "signature"))
        );
        Preconditions.checkVersionProtocol(fields, "LSSP/0-EXP6-BOOTSTRAP-REQUEST", "FRIEND_REQUEST", "request");
        // validateRequest does not compare the request with any offer; that binding and the
        // signature check happen in verifyRequestBinding.
        validateRequest(request);
        return request;
    }

    /**
     * buildTranscript verifies and hashes the offer and request pair. The two endpoints are then
     * ordered, and a domain-tagged CBOR map of the transcript, offer and request digests and the
     * ordered participants is SHA-256 hashed to hex. The Transcript result carries that hash, the
     * encoded hash input and the transcript.
     */
    public static Transcript deriveRelation(long nowMillis, BootstrapOffer offer, BootstrapRequest request, boolean strict) {
        offer.getClass();
        request.getClass();
        BootstrapTranscript transcript = buildTranscript(nowMillis, offer, request, strict);
        // The participants array follows the KeyExtractor(4) order rather than the
        // inviter-then-requester order in which the endpoints are listed.
        Iterable participants = Lists.sortedWith(ListUtils.asList(transcript.inviterEndpoint, transcript.requesterEndpoint), new KeyExtractor(4));

        ArrayList participantRecords = new ArrayList(CollectionUtil.sizeOf(participants));
        Iterator iterator = participants.iterator();
        while (iterator.hasNext()) {
            BootstrapEndpoint endpoint = (BootstrapEndpoint) iterator.next();
            participantRecords.add(ProtocolCodec.buildMap(
                    new Pair("personId", new CborText(endpoint.personId.value)),
                    new Pair("identityDigest", new CborText(endpoint.identityDigest.value)),
                    new Pair("deviceId", new CborText(endpoint.deviceId)),
                    new Pair("identity", endpoint.identity.encode())
            ));
        }

        CborMap relationHashInput = ProtocolCodec.buildMap(
                new Pair("domain", new CborText("LSSP/0-EXP6-BOOTSTRAP-RELATION-ID")),
                new Pair("transcriptDigest", new CborText(transcript.transcriptDigest.value)),
                new Pair("offerDigest", new CborText(transcript.offerDigest.value)),
                new Pair("requestDigest", new CborText(transcript.requestDigest.value)),
                new Pair("participants", new CborArray(participantRecords))
        );

        // The hash input must encode within 2560 bytes; the local array is zeroed once the
        // Transcript has been built from it.
        byte[] encodedHashInput = Preconditions.encodeCbor(relationHashInput, 2560);
        HexDigest hash = Preconditions.sha256Hex(encodedHashInput);
        Transcript result = new Transcript(hash, new ImmutableBytes(encodedHashInput), transcript);
        Arrays.fill(encodedHashInput, (byte)0);
        return result;
    }

    /**
     * The request is verified against the offer first, so no transcript is built for an unbound or
     * badly signed pair. It then encodes a domain-tagged map of the signed offer and request and
     * records it with its SHA-256 hex digest, the offer and request encodings and digests, and one
     * endpoint per side.
     */
    public static BootstrapTranscript buildTranscript(long nowMillis, BootstrapOffer offer, BootstrapRequest request, boolean strict) {
        offer.getClass();
        request.getClass();
        verifyRequestBinding(nowMillis, offer, request, strict);

        CborMap transcriptStruct = ProtocolCodec.buildMap(
                new Pair("domain", new CborText("LSSP/0-EXP6-BOOTSTRAP-TRANSCRIPT")),
                new Pair("offer", offerStruct(offer, true)),
                new Pair("request", requestStruct(request, true))
        );

        // The transcript map holds both signed structs and is bounded at 4096 bytes.
        byte[] rawTranscript = Preconditions.encodeCbor(transcriptStruct, 4096);
        byte[] offerData = encodeOffer(offer);
        byte[] requestData = encodeRequest(request);

        ImmutableBytes transcriptBlock = new ImmutableBytes(rawTranscript);
        HexDigest transcriptDigest = Preconditions.sha256Hex(rawTranscript);
        ImmutableBytes offerBlock = new ImmutableBytes(offerData);
        // Both digests are domain-separated and taken over the structs with their signatures
        // included, so two copies of the same content with different signature bytes get different
        // digests.
        HexDigest offerDigestValue = offerDigest(offer);
        ImmutableBytes requestBlock = new ImmutableBytes(requestData);
        validateRequest(request);
        HexDigest requestDigestValue = Preconditions.computeDigest("LSSP/0-EXP6-BOOTSTRAP-REQUEST-DIGEST", requestStruct(request, true));

        // Each endpoint takes its person id and identity digest from the identity keys, not from
        // the digest fields of the messages, and its device id from the message.
        BootstrapEndpoint inviterEndpoint = new BootstrapEndpoint(offer.inviter.keys.personId, offer.inviter.keys.identityDigest(), offer.inviterDeviceId, offer.inviter);
        BootstrapEndpoint requesterEndpoint = new BootstrapEndpoint(request.requester.keys.personId, request.requester.keys.identityDigest(), request.requesterDeviceId, request.requester);

        BootstrapTranscript result = new BootstrapTranscript(
                transcriptBlock, transcriptDigest, offerBlock, offerDigestValue, requestBlock, requestDigestValue, inviterEndpoint, requesterEndpoint
        );

        // The local encodings are zeroed once the result has been assembled.
        Arrays.fill(rawTranscript, (byte)0);
        Arrays.fill(offerData, (byte)0);
        Arrays.fill(requestData, (byte)0);

        return result;
    }

    public static byte[] encodeCapsule(BootstrapCapsule capsule) {
        validateCapsule(capsule);
        return Preconditions.encodeCbor(capsuleToStruct(capsule), 2560);
    }

    public static byte[] encodeOffer(BootstrapOffer offer) {
        offer.getClass();
        validateOffer(offer);
        return Preconditions.encodeCbor(offerStruct(offer, true), 1536);
    }

    public static String offerUrl(BootstrapOffer offer) {
        offer.getClass();
        // With strict false and the offer's own issuedAt, only the signature is checked and expiry
        // is not, so a link can still be produced for an offer whose lifetime has passed. The
        // payload goes under link kind "o", the kind parseOfferUrl reads back.
        verifyOfferSignature(offer, offer.issuedAt, false);
        return Preconditions.buildLink("o", "https://bootstrap.app.example/i", encodeOffer(offer));
    }

    public static byte[] encodeRequest(BootstrapRequest request) {
        request.getClass();
        validateRequest(request);
        return Preconditions.encodeCbor(requestStruct(request, true), 2044);
    }

    public static String capsuleUrl(BootstrapCapsule capsule) {
        // Capsule links use kind "r" under the same base as offer links.
        return Preconditions.buildLink("r", "https://bootstrap.app.example/i", encodeCapsule(capsule));
    }

    /**
     * Hashes a domain-tagged map of the delivery context: capsule protocol and profile, purpose,
     * offer id and digest, and the inviter as recipient by person id, identity digest and device
     * id. openCapsule feeds these 32 bytes to HPKE, so a capsule sealed for any other offer or
     * recipient fails to decrypt.
     */
    public static byte[] offerDeliveryHash(BootstrapOffer offer) {
        offer.getClass();
        validateOffer(offer);
        CborMap deliveryContext = ProtocolCodec.buildMap(
                new Pair("domain", new CborText("LSSP/0-EXP6-BOOTSTRAP-HPKE-CONTEXT")),
                new Pair("context", ProtocolCodec.buildMap(
                        new Pair("version", new CborInteger(0L)),
                        new Pair("protocol", new CborText("LSSP/0-EXP6-BOOTSTRAP-CAPSULE")),
                        new Pair("profile", new CborText("LSSP/0-HPKE-BASE-X25519-HKDFSHA256-AES128GCM-BOOTSTRAP")),
                        new Pair("purpose", new CborText("BOOTSTRAP_FRIEND_REQUEST_DELIVERY")),
                        new Pair("offerId", new CborText(offer.offerId)),
                        new Pair("offerDigest", new CborText(offerDigest(offer).value)),
                        new Pair("recipientPersonId", new CborText(offer.inviter.keys.personId.value)),
                        new Pair("recipientIdentityDigest", new CborText(offer.inviterIdentityDigest.value)),
                        new Pair("recipientDeviceId", new CborText(offer.inviterDeviceId))
                ))
        );

        byte[] encoded = Preconditions.encodeCbor(deliveryContext, 1536);
        try {
            // SHA-256 must be present on every Java platform, so the catch only rethrows
            // unchecked; the finally zeroes the encoding on both paths.
            return MessageDigest.getInstance("SHA-256").digest(encoded);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        } finally {
            Arrays.fill(encoded, (byte)0);
        }
    }

    /**
     * Domain-separated digest over the signed offer map; requests and capsules must carry this
     * exact value to bind to the offer.
     */
    public static HexDigest offerDigest(BootstrapOffer offer) {
        offer.getClass();
        validateOffer(offer);
        return Preconditions.computeDigest("LSSP/0-EXP6-BOOTSTRAP-OFFER-DIGEST", offerStruct(offer, true));
    }

    /**
     * With includeSignature false this is the map the inviter signs and verifyOfferSignature
     * checks; with true it is the wire and digest form, with the signature added as base64url
     * text.
     */
    public static CborMap offerStruct(BootstrapOffer offer, boolean includeSignature) {
        ArrayList pairs = ListUtils.toMutableList(new Pair("version", new CborInteger(0L)), new Pair("protocol", new CborText("LSSP/0-EXP6-BOOTSTRAP-OFFER")), new Pair("type", new CborText("CONTACT_OFFER")), new Pair("offerId", new CborText(offer.offerId)), new Pair("inviter", offer.inviter.encode()), new Pair("inviterIdentityDigest", new CborText(offer.inviterIdentityDigest.value)), new Pair("inviterDeviceId", new CborText(offer.inviterDeviceId)), new Pair("issuedAt", new CborInteger(offer.issuedAt)), new Pair("expiresAt", new CborInteger(offer.expiresAt)));
        if (includeSignature) {
            pairs.add(new Pair("signature", new CborText(Preconditions.encodeBase64Url(offer.signature.getBytes()))));
        }
        return ProtocolCodec.buildMap((Pair[]) pairs.toArray(new Pair[0]));
    }

    /**
     * Acts as the offer's inviter. Before any decryption it checks the offer signature and expiry
     * at nowMillis, that the local identity and device own the offer, and that the capsule names
     * this offer. It then decrypts, unpads and parses the request, binds it to the offer and
     * returns it with its transcript and relation id.
     */
    public static OpenedBootstrapRequest openCapsule(BootstrapCapsule capsule, BootstrapOffer offer, IdentityKeyPair recipientIdentity, String recipientDeviceId, long nowMillis) {
        offer.getClass();
        recipientDeviceId.getClass();
        verifyOfferSignature(offer, nowMillis, true);
        IdentityRecord localIdentity = recipientIdentity.identity;
        // Both the full identity record and the device id must match the offer's inviter, so
        // another device of the same person is refused with RECIPIENT_MISMATCH.
        if (!localIdentity.equals(offer.inviter.keys) || !recipientDeviceId.equals(offer.inviterDeviceId)) {
            Preconditions.fail(VerificationError2.RECIPIENT_MISMATCH, "Local bootstrap endpoint does not own the offer", null);
            throw null;
        }
        // Comparing against the recomputed digest rejects a capsule that reuses the offer id for
        // different offer content.
        if (!capsule.offerId.equals(offer.offerId) || !capsule.offerDigest.equals(offerDigest(offer))) {
            Preconditions.fail(VerificationError2.OFFER_BINDING_MISMATCH, "Bootstrap capsule does not match the exact offer", null);
            throw null;
        }
        byte[] enc = capsule.enc.getBytes();
        byte[] ciphertextBytes = capsule.ciphertext.getBytes();
        byte[] aad = offerDeliveryHash(offer);
        byte[] rawRequest = null;
        try {
            // HPKE Base, DHKEM(X25519, HKDF-SHA256), HKDF-SHA256, AES-128-GCM (the capsule's
            // profile); the delivery hash is both the info and the associated data.
            org.bouncycastle.crypto.hpke.HPKE hpke = new org.bouncycastle.crypto.hpke.HPKE(
                    org.bouncycastle.crypto.hpke.HPKE.mode_base, org.bouncycastle.crypto.hpke.HPKE.kem_X25519_SHA256,
                    org.bouncycastle.crypto.hpke.HPKE.kdf_HKDF_SHA256, org.bouncycastle.crypto.hpke.HPKE.aead_AES_GCM128);
            FixedKey32 privateKey = recipientIdentity.x25519PrivateKey;
            // The private key bytes are passed with their derived public key, from which HPKE
            // builds the recipient key pair.
            org.bouncycastle.crypto.AsymmetricCipherKeyPair recipientKeys = hpke.deserializePrivateKey(privateKey.keyBytes, privateKey.publicKey().keyBytes);
            org.bouncycastle.crypto.hpke.HPKEContext context = hpke.setupBaseR(enc, recipientKeys, aad);
            try {
                rawRequest = context.open(aad, ciphertextBytes);
            } catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
                throw new WrappedArgumentException("Bootstrap HPKE Base authentication failed", e);
            }
            // The fixed 2064-byte ciphertext less the 16-byte GCM tag leaves 2048 plaintext bytes,
            // which unpadPlaintext reduces to the request encoding, itself bounded at 2044 bytes
            // by parseRequest.
            byte[] unpadded = Preconditions.unpadPlaintext(rawRequest);
            try {
                BootstrapRequest request = parseRequest(unpadded);
                // All three steps run with strict true, so offer and request expiry are both
                // checked at nowMillis; buildTranscript and deriveRelation also repeat the binding
                // check themselves.
                verifyRequestBinding(nowMillis, offer, request, true);
                BootstrapTranscript transcript = buildTranscript(nowMillis, offer, request, true);
                return new OpenedBootstrapRequest(offer, request, capsule, transcript, deriveRelation(nowMillis, offer, request, true));
            } finally {
                Arrays.fill(unpadded, (byte) 0);
            }
        } catch (WrappedArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new WrappedArgumentException("Bootstrap HPKE Base open failed", e);
        } finally {
            // Zeroing runs on success and on every failure path; rawRequest is still null when
            // open never returned.
            Arrays.fill(enc, (byte)0);
            Arrays.fill(ciphertextBytes, (byte)0);
            Arrays.fill(aad, (byte)0);
            if (rawRequest != null) {
                Arrays.fill(rawRequest, (byte) 0);
            }
        }
    }

    /**
     * Same contract as offerStruct: false gives the map the requester signs, true gives the wire
     * and digest form.
     */
    public static CborMap requestStruct(BootstrapRequest request, boolean includeSignature) {
        ArrayList pairs = ListUtils.toMutableList(new Pair("version", new CborInteger(0L)), new Pair("protocol", new CborText("LSSP/0-EXP6-BOOTSTRAP-REQUEST")), new Pair("type", new CborText("FRIEND_REQUEST")), new Pair("requestId", new CborText(request.requestId)), new Pair("offerId", new CborText(request.offerId)), new Pair("offerDigest", new CborText(request.offerDigest.value)), new Pair("inviterPersonId", new CborText(request.inviterPersonId.value)), new Pair("inviterIdentityDigest", new CborText(request.inviterIdentityDigest.value)), new Pair("inviterDeviceId", new CborText(request.inviterDeviceId)), new Pair("requester", request.requester.encode()), new Pair("requesterIdentityDigest", new CborText(request.requesterIdentityDigest.value)), new Pair("requesterDeviceId", new CborText(request.requesterDeviceId)), new Pair("nonce", new CborText(request.nonce)), new Pair("issuedAt", new CborInteger(request.issuedAt)), new Pair("expiresAt", new CborInteger(request.expiresAt)));
        if (includeSignature) {
            pairs.add(new Pair("signature", new CborText(Preconditions.encodeBase64Url(request.signature.getBytes()))));
        }
        return ProtocolCodec.buildMap((Pair[]) pairs.toArray(new Pair[0]));
    }

    public static void validateCapsule(BootstrapCapsule capsule) {
        Preconditions.checkLongId(capsule.offerId, "capsule offerId");
        // 32 bytes is the X25519 encapsulated key size and 2064 the fixed ciphertext length. The
        // encoding below is made only to pass it through encodeCbor with the 2560 bound, and is
        // then zeroed.
        if (capsule.enc.bytes.length != 32 || capsule.ciphertext.bytes.length != 2064) {
            Preconditions.fail(VerificationError2.INVALID_VALUE, "Invalid capsule size", null);
            throw null;
        }
        byte[] struct = Preconditions.encodeCbor(capsuleToStruct(capsule), 2560);
        Arrays.fill(struct, (byte)0);
    }

    public static void validateOffer(BootstrapOffer offer) {
        Preconditions.checkLongId(offer.offerId, "offerId");
        Preconditions.checkShortId(offer.inviterDeviceId, "inviterDeviceId");
        Preconditions.checkLifetime(offer.issuedAt, offer.expiresAt, "offer");
        // The declared inviter digest must equal the digest recomputed from the inviter keys, and
        // the signature must be 64 bytes; no signature is verified here.
        if (!Objects2.areEqual(offer.inviterIdentityDigest, offer.inviter.keys.identityDigest()) || offer.signature.bytes.length != 64) {
            Preconditions.fail(VerificationError2.IDENTITY_BINDING_MISMATCH, "Invalid offer identity binding", null);
            throw null;
        }
        byte[] struct = Preconditions.encodeCbor(offerStruct(offer, true), 1536);
        Arrays.fill(struct, (byte)0);
    }

    public static void validateRequest(BootstrapRequest request) {
        Preconditions.checkLongId(request.requestId, "requestId");
        Preconditions.checkLongId(request.offerId, "offerId");
        Preconditions.checkLongId(request.nonce, "nonce");
        Preconditions.checkShortId(request.inviterDeviceId, "inviterDeviceId");
        Preconditions.checkShortId(request.requesterDeviceId, "requesterDeviceId");
        Preconditions.checkLifetime(request.issuedAt, request.expiresAt, "request");
        
        // Besides the digest and 64-byte signature rules, the requester's person id must differ
        // from the inviter person id, so a person cannot send a request to itself.
        if (!Objects2.areEqual(request.requesterIdentityDigest, request.requester.keys.identityDigest()) || request.requester.keys.personId.equals(request.inviterPersonId) || request.signature.bytes.length != 64) {
            Preconditions.fail(VerificationError2.IDENTITY_BINDING_MISMATCH, "Invalid request identity binding", null);
            throw null;
        }
        byte[] struct = Preconditions.encodeCbor(requestStruct(request, true), 2044);
        Arrays.fill(struct, (byte)0);
    }

    /**
     * The signature covers the domain tag and the unsigned offer map and is checked against the
     * signing key carried in the offer itself. Expiry against nowMillis is checked only when
     * strict is true.
     */
    public static void verifyOfferSignature(BootstrapOffer offer, long nowMillis, boolean strict) {
        offer.getClass();
        validateOffer(offer);
        if (!Preconditions.verify("LSSP/0-EXP6-BOOTSTRAP-OFFER-SIGNATURE", offerStruct(offer, false), offer.signature, offer.inviter.keys.signingKey)) {
            Preconditions.fail(VerificationError2.INVALID_SIGNATURE, "Invalid bootstrap offer signature", null);
            throw null;
        }
        if (strict) {
            Preconditions.checkNotExpired(offer.issuedAt, offer.expiresAt, nowMillis, "offer");
        }
    }

    public static BootstrapOffer parseOfferUrl(long nowMillis, String link) {
        BootstrapOffer offer = parseOffer(Preconditions.decodeLinkPayload("o", link, "https://bootstrap.app.example/i", 1536, "offer"));
        // The first call checks the signature alone; the second repeats it with strict true to add
        // the expiry check at nowMillis.
        verifyOfferSignature(offer, offer.issuedAt, false);
        verifyOfferSignature(offer, nowMillis, true);
        return offer;
    }

    public static void verifyRequestBinding(long nowMillis, BootstrapOffer offer, BootstrapRequest request, boolean strict) {
        request.getClass();
        offer.getClass();
        verifyOfferSignature(offer, nowMillis, strict);
        validateRequest(request);
        // The request must repeat the offer's id, digest, inviter person, identity digest and
        // device. It may be issued at most 120000 ms (two minutes) before the offer and may not
        // expire after it. For an offer issued at 1000000, a request issued at 880000 passes and
        // one issued at 879999 fails.
        if (!request.offerId.equals(offer.offerId) || !request.offerDigest.equals(offerDigest(offer)) || !Objects2.areEqual(request.inviterPersonId, offer.inviter.keys.personId) || !Objects2.areEqual(request.inviterIdentityDigest, offer.inviterIdentityDigest) || !Objects2.areEqual(request.inviterDeviceId, offer.inviterDeviceId) || request.issuedAt < offer.issuedAt - 120000 || request.expiresAt > offer.expiresAt) {
            Preconditions.fail(VerificationError2.OFFER_BINDING_MISMATCH, "Bootstrap request does not match the exact offer", null);
            throw null;
        }
        // The request signature is checked only after the binding, with the requester's own key
        // over the unsigned request map.
        if (!Preconditions.verify("LSSP/0-EXP6-BOOTSTRAP-REQUEST-SIGNATURE", requestStruct(request, false), request.signature, request.requester.keys.signingKey)) {
            Preconditions.fail(VerificationError2.INVALID_SIGNATURE, "Invalid bootstrap request signature", null);
            throw null;
        }
        if (strict) {
            Preconditions.checkNotExpired(request.issuedAt, request.expiresAt, nowMillis, "request");
        }
    }

    /** Magic bytes at the start of an encoded durable bootstrap state. */
    public static final byte[] HEADER = {'B', '1', 'B', 'S'};

    /** The payload carried in the fragment of an invite link of the given kind and base. */
    public static byte[] parseLink(String kind, String link, String base, int maxBytes, String label) {
        return Preconditions.decodeLinkPayload(kind, link, base, maxBytes, label);
    }

    /** Unpadded base64url text, the form Preconditions.decodeBase64UrlChecked reads back. */
    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static void fail(VerificationError2 error, String message, Exception cause) {
        Preconditions.fail(error, message, cause);
    }

    /** A malformed durable bootstrap state. */
    public static void fail() {
        throw new IllegalArgumentException("Malformed bootstrap state");
    }

    /**
     * requireToken applies the long-id rule, while requireBoundedToken and requireDeviceId both
     * apply the short-id rule.
     */
    public static void requireToken(String token, String label) {
        Preconditions.checkLongId(token, label);
    }

    public static void requireBoundedToken(String token, String label) {
        Preconditions.checkShortId(token, label);
    }

    public static void requireDeviceId(String deviceId, String label) {
        Preconditions.checkShortId(deviceId, label);
    }

    public static void requireTimestamp(long value, String label) {
        Preconditions.checkSafeInteger(value, label);
    }

    public static void writeLengthPrefix(int length, byte[] buffer) {
        Preconditions.writeLength(length, buffer);
    }

    /**
     * A byte field of the durable state: an int length, -1 for absent, then that many bytes. A
     * length above max, or below -1, is malformed.
     */
    public static byte[] readBytesLimited(java.io.DataInputStream input, int max) throws java.io.IOException {
        int length = input.readInt();
        if (length == -1) {
            return null;
        }
        // Any other negative length, or one above max, throws through fail() before anything is
        // allocated, and readFully throws EOFException when fewer bytes remain.
        if (length < 0 || length > max) {
            fail();
        }
        byte[] bytes = new byte[length];
        input.readFully(bytes);
        return bytes;
    }

    /** An optional string field: absent, or UTF-8 that survives a strict decode. */
    public static String readOptionalString(java.io.DataInputStream input) throws java.io.IOException {
        // Strings are capped at 8192 encoded bytes.
        byte[] bytes = readBytesLimited(input, 8192);
        if (bytes == null) {
            return null;
        }
        try {
            // A fresh CharsetDecoder reports malformed input instead of replacing it, so invalid
            // UTF-8 is rejected rather than silently altered.
            return java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            fail();
            // fail() always throws, so this return only satisfies the compiler.
            return null;
        }
    }

    /** A string field that must be present. */
    public static String readString(java.io.DataInputStream input) throws java.io.IOException {
        String text = readOptionalString(input);
        // An absent field, stored as length -1, is malformed here.
        if (text == null) {
            fail();
        }
        return text;
    }

    /** The canonical encoding of a durable bootstrap record in the given layout version. */
    public static byte[] computeDigest(BootstrapRecord record, int version) {
        return BootstrapStateCodec.encode(record, version);
    }

    public static void validateBootstrap(BootstrapRecord record) {
        BootstrapStateCodec.validate(record);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
