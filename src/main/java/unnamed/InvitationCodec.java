/*
 * Builds, signs, serializes and checks relay guest invitations, which are canonical CBOR maps with
 * integer keys 0 to 6 plus key 7 holding an Ed25519 signature over the rest. createInvitation
 * signs the map with the inviter's private key and then feeds the encoded bytes to fromBytes, so a
 * created invitation goes through the same checks as a received one. parseUrl strips and
 * base64url-decodes a link, hands the bytes to fromBytes and requires the link to be exactly what
 * toUrl rebuilds. fromBytes and parseUrl rethrow InvitationException and report other exceptions
 * as a FORMAT error.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class InvitationCodec {
    /**
     * Shared by encoding and decoding so both sides produce and expect the same canonical bytes;
     * fromBytes separately caps input at 28672 bytes.
     */
    public static final CborLimits DEFAULT_PARAMS = new CborLimits(28672, 2, 20, 8, 0);

    public static final RelayGuestInvitation createInvitation(AccountRecord2 record, RelayOwnerBinding ownerBinding, MeetingInvitation2 meetingInvitation, MeetingIntroduction introduction, byte[] contextId, long expiresAt, IdentityKeyPair identityKeyPair) {
        try {
            // The signer must be the inviter named in the meeting invitation; otherwise a TRUST
            // error is reported and no invitation is built.
            if (!identityKeyPair.identity.personId.equals(meetingInvitation.header.room.inviter.keys.personId)) {
                ErrorReporter.report(ErrorKind2.TRUST);
                return null;
            }
            // contextId must be exactly 32 bytes, the same length fromBytes requires when it reads
            // key 5.
            Preconditions.check(contextId.length == 32);
            // Keys 0 to 6 carry the format tag, the roster record, a copy of the owner key, the
            // link, the introduction binding, the context id and the expiry; key 7 is added only
            // after signing.
            LongKeyMap v = Preconditions.mapOf(new ValuePair[] {new ValuePair(0, new StringValue("DRARANEX-RELAY-GUEST-INVITATION/1")), new ValuePair(1, new CborByteString(record.getEncoded())), new ValuePair(2, new CborByteString(Arrays.copyOf(ownerBinding.ownerKey, ownerBinding.ownerKey.length))), new ValuePair(3, new StringValue(meetingInvitation.link)), new ValuePair(4, new CborByteString(introduction.getBinding())), new ValuePair(5, new CborByteString(contextId)), new ValuePair(6, new CborUnsigned(expiresAt))});
            Preconditions.check(expiresAt > 0);
            byte[] rawPrivateKeyBytes = identityKeyPair.privateKey.getEncoded();
            // The signed message is this domain tag, ending in a NUL byte, followed by the
            // canonical CBOR of the unsigned map; fromBytes rebuilds the same bytes from keys 0 to
            // 6 to verify.
            byte[] bytes2 = "DRARANEX-RELAY-GUEST-INVITATION-SIGNATURE/1\0".getBytes(TextCharsets.UTF_8);
            byte[] signatureData = ByteArrays.concat(bytes2, CborCodec.encode(v, DEFAULT_PARAMS));
            byte[] signature;
            try {
                SignerBuffer signer = new SignerBuffer(4);
                // The cast assumes the decoded key is Ed25519; any other key type raises
                // ClassCastException, which the outer catch passes up unchanged.
                Ed25519PrivateParams signingKey = (Ed25519PrivateParams) PrivateKeys.decode(rawPrivateKeyBytes);
                if ((Object) signingKey instanceof PurposeMarker) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                ServiceConstraints.check();
                // Data is written only after reset, and signing requires a non-null key.
                signer.reset();
                signer.write(signatureData, 0, signatureData.length);
                if (signingKey == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                }
                signature = signer.sign(signingKey);
            } finally {
                // Runs whether or not signing succeeds, zeroing the encoded private key and the
                // signed message.
                Arrays.fill(rawPrivateKeyBytes, 0, rawPrivateKeyBytes.length, (byte) 0);
                Arrays.fill(signatureData, 0, signatureData.length, (byte) 0);
            }
            try {
                Map entries = v.entries;
                CborKey signatureKey = new CborKey(7L);
                CborByteString signatureValue = new CborByteString(signature);
                Map signedEntries;
                // Adds the signature under key 7 while LinkedHashMap keeps keys 0 to 6 in their
                // insertion order.
                if (entries.isEmpty()) {
                    signedEntries = Collections.singletonMap(signatureKey, signatureValue);
                } else {
                    LinkedHashMap withSignature = new LinkedHashMap<>(entries);
                    withSignature.put(signatureKey, signatureValue);
                    signedEntries = withSignature;
                }
                // Round-trips through fromBytes so the returned invitation is the one a recipient
                // would decode, with owner, expiry and signature checks applied.
                return fromBytes(CborCodec.encode(new LongKeyMap(signedEntries), DEFAULT_PARAMS));
            } finally {
                // Zeroes the signature after it has been encoded; 64 is the length fromBytes
                // enforces for key 7.
                Arrays.fill(signature, 0, 64, (byte) 0);
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves this method unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public static final String toUrl(RelayGuestInvitation invitation) {
        return "https://" + invitation.source.roster.circle + "/i#dpr1." + Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(invitation.proofBytes, invitation.proofBytes.length));
    }

    /**
     * Turns a roster record into the endpoint settings used to parse the invitation link,
     * requiring exactly one MEETING and exactly one LIVE endpoint.
     */
    public static final MeetingService toEndpointConfig(AccountRecord2 record) {
        Iterable endpoints = record.endpoints;
        RelayServiceEndpoint meetingEndpoint = null;
        boolean meetingFound = false;
        // A second matching endpoint reports an error and returns null; no match at all goes to
        // throwNoSuchElement.
        for (Object element : endpoints) {
            if (((RelayServiceEndpoint) element).role == EventKind.MEETING) {
                if (meetingFound) {
                    ErrorReporter.reportMessage("Collection contains more than one matching element.");
                    return null;
                }
                meetingEndpoint = (RelayServiceEndpoint) element;
                meetingFound = true;
            }
        }
        if (!meetingFound) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            return null;
        }
        RelayServiceEndpoint liveEndpoint = null;
        boolean liveFound = false;
        for (Object element : endpoints) {
            if (((RelayServiceEndpoint) element).role == EventKind.LIVE) {
                if (liveFound) {
                    ErrorReporter.reportMessage("Collection contains more than one matching element.");
                    return null;
                }
                liveEndpoint = (RelayServiceEndpoint) element;
                liveFound = true;
            }
        }
        if (!liveFound) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            return null;
        }
        RosterMessage roster = record.roster;
        // The owner is stored as a hex string: two characters per byte.
        ArrayList hexPairs = StringUtils.chunked(2, (String) roster.memberIds);
        // For memberIds "0aff" the pairs "0a" and "ff" become bytes 10 and -1, because the cast to
        // byte wraps 255 to -1; a non-hex pair makes parseInt throw NumberFormatException.
        ArrayList ownerByteList = new ArrayList<>(CollectionUtil.sizeOrDefault(hexPairs));
        int size = hexPairs.size();
        for (int index = 0; index < size; index++) {
            String hexPair = (String) hexPairs.get(index);
            RadixUtil.checkRadix(16);
            ownerByteList.add(Byte.valueOf((byte) Integer.parseInt(hexPair, 16)));
        }
        byte[] ownerBytes = ListUtil.toByteArray(ownerByteList);
        // The MEETING endpoint supplies the connection handle, while the LIVE endpoint contributes
        // only its version.
        return new MeetingService((String) roster.circle, (String) roster.peer, (String) roster.entries, (int) roster.rosterId, ownerBytes, Handle.connect(meetingEndpoint.host, meetingEndpoint.port, meetingEndpoint.name, meetingEndpoint.keyIds), liveEndpoint.version, record.sealingKey, new NoopSupplier(28), 7680);
    }

    /**
     * Opens an invitation sealed under the journal's secret, as the relay hands it back: checks the
     * sealed layout, decrypts it, decodes the invitation and checks it is valid at now.
     */
    public static final RelayGuestInvitation openSealed(InvitationJournal journal, byte[] sealed, long now) {
        return (RelayGuestInvitation) new ControlAuth(journal, now, sealed, 9).invoke();
    }

    /**
     * Decodes and fully validates an invitation from its CBOR bytes; failures surface as
     * InvitationException with a kind, or as a FORMAT report and null for any other exception.
     */
    public static final RelayGuestInvitation fromBytes(byte[] bytes) {
        byte[] signatureBytes;
        try {
            // Accepts 1 to 28672 bytes; any other length falls through to the CAPACITY error at
            // the bottom.
            if (1 <= bytes.length && bytes.length < 28673) {
                // Works on a private copy, so the bytes kept in the result do not change if the
                // caller later alters its array.
                byte[] copy = Arrays.copyOf(bytes, bytes.length);
                CborLimits cborLimits = DEFAULT_PARAMS;
                CborValue decoded = CborCodec.decode(copy, cborLimits);
                byte[] reencoded = CborCodec.encode(decoded, cborLimits);
                // Re-encoding must reproduce the input exactly, so any non-canonical encoding of
                // the same map is rejected.
                boolean canonical = Arrays.equals(reencoded, copy);
                Preconditions.check(canonical);
                LinkedHashMap values = Preconditions.decodeMap(decoded, new IntInterval(0, 7, 1));
                boolean z = Preconditions.getString(values, 0).equals("DRARANEX-RELAY-GUEST-INVITATION/1");
                Preconditions.check(z);
                AccountRecord2 record = ProtocolException4.parseRoster(Preconditions.getBytes(values, 1, new IntInterval(1, 16384, 1)));
                // The owner binding is parsed against the record just decoded, so key 1 has to be
                // read first.
                RelayOwnerBinding ownerBinding = ServiceDescriptorParser.parseDescriptor(Preconditions.getBytes(values, 2, new IntInterval(1, 1024, 1)), record);
                String link = Preconditions.getString(values, 3);
                boolean z2 = 1 <= link.length() && link.length() < 4097;
                Preconditions.check(z2);
                // The link is parsed with endpoint settings taken from that same record.
                MeetingInvitation2 meetingInvitation = ListFactory.parseInvitation(link, toEndpointConfig(record), 0L, false);
                MeetingInvitation header = meetingInvitation.header;
                BootstrapOffer room = header.room;
                IdentityRecord personId = room.inviter.keys;
                // The inviter route uses a 32-byte key derived from the meeting header key.
                Route inviter = new Route(personId, room.inviterDeviceId, ProtocolCodecs.deriveKey(header.key, 15, new IntInterval(32, 32, 1)));
                MeetingIntroduction introduction = ProtocolCodecs.parseIntroduction(Preconditions.getBytes(values, 4, new IntInterval(1, 3072, 1)), header, 0, inviter, room.inviter);
                RecoveryAccountDescriptor descriptor = introduction.descriptor;
                // The introduction must verify against the meeting invitation before its
                // descriptor is relied on below.
                meetingInvitation.verify(introduction);
                boolean z3 = false;
                // The owner binding must match the introduction's descriptor twice: ownerId equals
                // the truncated digest of keyOne, and contextId equals the serialized descriptor;
                // either mismatch is a TRUST error.
                if (ByteArrays.truncate(descriptor.keyOne.digest(), new MultiFunction(24)).equals(ownerBinding.ownerId)) {
                    byte[] descriptorBytes = IdentityRecoveryCodec.serializeAccountDescriptor(descriptor);
                    byte[] ownerBindingBytes = ownerBinding.contextId;
                    if (Arrays.equals(descriptorBytes, Arrays.copyOf(ownerBindingBytes, ownerBindingBytes.length))) {
                        z3 = true;
                    }
                }
                if (!z3) {
                    throw new InvitationException(ErrorKind2.TRUST);
                }
                byte[] extraBytes = introduction.extra;
                // A missing extra field is a TRUST error; otherwise it is parsed as a credential
                // under the record's sealing key.
                if (extraBytes != null) {
                    signatureBytes = Arrays.copyOf(extraBytes, extraBytes.length);
                } else {
                    signatureBytes = null;
                }
                if (signatureBytes == null) {
                    throw new InvitationException(ErrorKind2.TRUST);
                }
                RelayCredentials.parseCredential(record.sealingKey, signatureBytes);
                // Last element of the progression 1..2^53-1 with step 1.
                long maxExpiry = 9007199254740991L;
                if (1L < 9007199254740991L) {
                    long endMod = 9007199254740991L % 1L;
                    long endRemainder = endMod < 0L ? endMod + 1L : endMod;
                    long startMod = 1L % 1L;
                    // With step 1 every remainder is 0, so maxExpiry stays 9007199254740991.
                    long differenceMod = (endRemainder - (startMod < 0L ? startMod + 1L : startMod)) % 1L;
                    maxExpiry = 9007199254740991L - (differenceMod < 0L ? differenceMod + 1L : differenceMod);
                }
                Object obj = values.get(new CborKey(6));
                // Key 6 must be an unsigned CBOR integer; absence or any other type is a FORMAT
                // error.
                CborUnsigned cborUnsigned = obj instanceof CborUnsigned ? (CborUnsigned) obj : null;
                if (cborUnsigned == null) {
                    throw new InvitationException(ErrorKind2.FORMAT);
                }
                long expiresAt = cborUnsigned.value;
                // The expiry must lie in 1 to 9007199254740991, so values such as 0 or
                // 9007199254740992 are rejected.
                Preconditions.check(Long.compareUnsigned(expiresAt, Long.MAX_VALUE) <= 0 && 1L <= expiresAt && expiresAt <= maxExpiry);
                // The invitation may not outlive its meeting invitation: an expiry later than the
                // header's is a VALIDITY error, while an equal one passes.
                boolean z6 = expiresAt <= header.getExpiry();
                if (!z6) {
                    throw new InvitationException(ErrorKind2.VALIDITY);
                }
                byte[] bytes2 = "DRARANEX-RELAY-GUEST-INVITATION-SIGNATURE/1\0".getBytes(TextCharsets.UTF_8);
                // Rebuilds the signed message from every key except 7, which matches what
                // createInvitation signed.
                byte[] reencodedUnsigned = CborCodec.encode(new LongKeyMap(MapUtils.minus(values, new CborKey(7L))), cborLimits);
                byte[] signatureData = ByteArrays.concat(bytes2, reencodedUnsigned);
                try {
                    SignerBuffer verifier = new SignerBuffer(4);
                    // The signature is checked against the signing key of the inviter named in the
                    // meeting invitation.
                    Ed25519PublicParams verificationKey = (Ed25519PublicParams) PublicKeys.decode(personId.signingKey.getEncoded());
                    if ((Object) verificationKey instanceof PurposeMarker) {
                        throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                    }
                    ServiceConstraints.check();
                    verifier.reset();
                    verifier.write(signatureData, 0, signatureData.length);
                    // The signature under key 7 must be exactly 64 bytes.
                    byte[] signature = Preconditions.getBytes(values, 7, new IntInterval(64, 64, 1));
                    if (verificationKey == null) {
                        throw new IllegalStateException("Ed25519Signer not initialised for verification");
                    }
                    boolean z7 = verifier.verify(verificationKey, signature);
                    if (!z7) {
                        throw new InvitationException(ErrorKind2.SIGNATURE);
                    }
                } finally {
                    Arrays.fill(signatureData, 0, signatureData.length, (byte) 0);
                }
                // Keeps the validated copy of the input alongside the parsed parts; key 5 must be
                // exactly 32 bytes.
                return new RelayGuestInvitation(record, ownerBinding, meetingInvitation, introduction, expiresAt, Preconditions.getBytes(values, 5, new IntInterval(32, 32, 1)), copy);
            }
            throw new InvitationException(ErrorKind2.CAPACITY);
        } catch (InvitationException e) {
            // InvitationException passes through with its kind; every other exception becomes a
            // FORMAT report and a null result.
            throw e;
        } catch (Exception e) {
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
    }

    public static final RelayGuestInvitation parseUrl(String url) {
        try {
            boolean z = false;
            // The link must be 1 to 38528 characters, each from '!' to '~', so spaces, control
            // characters and non-ASCII characters are rejected.
            if (1 <= url.length() && url.length() < 38529) {
                boolean allPrintable = true;
                int index = 0;
                while (true) {
                    if (index >= url.length()) {
                        break;
                    }
                    char ch = url.charAt(index);
                    if ('!' <= ch && ch < 127) {
                        index++;
                    } else {
                        allPrintable = false;
                        break;
                    }
                }
                if (allPrintable) {
                    z = true;
                }
            }
            Preconditions.check(z);
            int marker = StringUtils.indexOf(url, "/i#dpr1.", 0, 6);
            boolean z2 = marker > 8 && marker == url.lastIndexOf("/i#dpr1.", url.length() - 1);
            Preconditions.check(z2);
            String encoded = url.substring(marker + 8);
            // Only the unpadded base64url alphabet is allowed, so '=' padding and '+' or '/' are
            // refused.
            Pattern compile = Pattern.compile("[A-Za-z0-9_-]+");
            Preconditions.check(compile.matcher(encoded).matches());
            byte[] decoded = Base64.getUrlDecoder().decode(encoded);
            // Re-encoding must give back the same text, so each decoded byte string is accepted
            // under exactly one encoding.
            boolean encodedOnce = Objects2.equal(Base64.getUrlEncoder().withoutPadding().encodeToString(decoded), encoded);
            Preconditions.check(encodedOnce);
            RelayGuestInvitation invitation = fromBytes(decoded);
            // The link must equal what toUrl rebuilds from the decoded invitation, which ties the
            // host to the roster's circle; a mismatch is a TRUST error.
            boolean canonical = toUrl(invitation).equals(url);
            if (!canonical) {
                throw new InvitationException(ErrorKind2.TRUST);
            }
            return invitation;
        } catch (InvitationException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
