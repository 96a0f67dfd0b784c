/*
 * Builds and checks circle-removal frames. createRemoval signs a TABLE_REMOVE field map with a
 * CerchiaLedger, then wraps the sender's CBOR descriptor/certificate bundle and the encoded signed
 * envelope in a tagged three-item CBOR array. decodeRemoval undoes each layer and accepts a frame
 * only if each layer re-encodes to the exact bytes received and every size, pattern and field
 * check passes. Because of this, the encoder and decoder must keep identical field names, bounds
 * and PARAMS. isTagged gives a prefix test against DOMAIN_KEY without decoding.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Codifica e verifica dei messaggi {@code TABLE_REMOVE} di rimozione da una cerchia.
 */
public abstract class TableRemovalCodec {

    /**
     * These limits are passed to every encodeCbor and decodeCborLimited call here; decodeRemoval's
     * own 8192-byte ceiling uses the same figure as the third argument.
     */
    public static final CborOptions PARAMS = new CborOptions(2, 8, 8192);

    /** Prefisso CBOR (array di tre elementi, testo del tag) con cui inizia ogni frame di rimozione. */
    public static final byte[] DOMAIN_KEY = ByteArrays.concat(


            new byte[]{-125, 120, 24}

            ,
            "DRARANEX-TABLE-REMOVAL/1".getBytes(TextCharsets.ENCODING)
    );

    /**
     * Produces the outer array of tag, secret and bundleHash; createRemoval passes the encoded
     * bundle as secret and the encoded signed envelope as bundleHash.
     */
    public static byte[] encodePayload(

            byte[] secret,
            byte[] bundleHash) {
        return TableProtocol.encodeCbor(

                new CborArray(ListUtil.listOf(new CborValue[]{(CborValue) new CborText("DRARANEX-TABLE-REMOVAL/1"), (CborValue) new CborByteString(secret), (CborValue) new CborByteString(bundleHash)})),
                PARAMS
        );
    }

    /**
     * Produces a two-key map of the serialized descriptor and certificate. decodeRemoval rebuilds
     * an Entry and requires this output to equal the received bytes, so these key names and
     * serializers fix the wire format.
     */
    public static byte[] encodeBundle(

            Entry entry) {
        return TableProtocol.encodeCbor(

                new CborMap(ListUtil.listOf(new CborMapEntry[]{new CborMapEntry(new CborText("descriptor"), new CborByteString(IdentityRecoveryCodec.serializeAccountDescriptor(entry.descriptor))), new CborMapEntry(new CborText("certificate"), new CborByteString(IdentityRecoveryCodec.serializeDeviceEpochCertificate(entry.certificate)))})),
                PARAMS
        );
    }

    /**
     * Every value is a string and removal is roster plus one: roster 3 gives roster "3" and
     * removal "4". decodeRemoval compares a verified map with this one for exact equality, so an
     * extra or differing key is rejected.
     */
    public static Map buildRemovalFields(

            long roster,
            String circle,
            String proposal,
            String sender,
            String recipient) {
        return MapUtil.mapOf(
                new ValuePair[]{new ValuePair("kind", "TABLE_REMOVE"), new ValuePair("sender", sender), new ValuePair("recipient", recipient), new ValuePair("circle", circle), new ValuePair("roster", String.valueOf(roster)), new ValuePair("proposal", proposal), new ValuePair("removal", String.valueOf(roster + 1L))});
    }

    /**
     * Checks the frame in layers and fails at the first bad one, in this order: the outer array,
     * then the bundle map, then the signed envelope, whose sender must equal the account of the
     * bundle certificate's signer.
     */
    public static RemovalNotice decodeRemoval(

            IdentityKeyPair scope,


            byte[] bytes
    ) {
        int length = bytes.length;
        // Accepts 1 to 8192 bytes before any decoding.
        SocialValidation.requireValid(1 <= length && length < 8193);
        CborValue value = TableProtocol.decodeCborLimited(bytes, TableRemovalCodec.PARAMS);

        CborArray inner = value instanceof CborArray ? (CborArray) value : null;
        if (inner == null) {
            SocialValidation.fail();
            // If fail returns, throw null raises a NullPointerException, so no path continues past
            // a failed check; the same pattern recurs below.
            throw null;
        }
        List items = inner.items;
        boolean tagged;
        if (items.size() == 3) {
            Object first = items.get(0);

            CborText name = first instanceof CborText ? (CborText) first : null;
            // The frame is tagged only when the array has exactly three items and the first is the
            // protocol tag text.
            tagged = Objects2.areEqual(name != null ? name.text : null, "DRARANEX-TABLE-REMOVAL/1");
        } else {
            tagged = false;
        }
        SocialValidation.requireValid(tagged);
        Object second = items.get(1);

        CborByteString secret = second instanceof CborByteString ? (CborByteString) second : null;
        if (secret == null) {
            SocialValidation.fail();
            throw null;
        }
        byte[] secretBytes = secret.getBytes();
        Object third = items.get(2);

        CborByteString bundleHash = third instanceof CborByteString ? (CborByteString) third : null;
        if (bundleHash == null) {
            SocialValidation.fail();
            throw null;
        }
        byte[] bundle = bundleHash.getBytes();
        // Secret must be 1 to 3072 bytes and bundle 1 to 4096 bytes. Re-encoding both must also
        // reproduce the input exactly, so any frame whose bytes differ from this class's encoding
        // is refused even if it decodes.
        boolean wellFormed = 1 <= secretBytes.length && secretBytes.length < 3073
                && 1 <= bundle.length && bundle.length < 4097
                && Arrays.equals(encodePayload(secretBytes, bundle), bytes);
        SocialValidation.requireValid(wellFormed);
        CborValue value2 = TableProtocol.decodeCborLimited(secretBytes, TableRemovalCodec.PARAMS);

        CborMap catalog = value2 instanceof CborMap ? (CborMap) value2 : null;
        if (catalog == null) {
            SocialValidation.fail();
            throw null;
        }
        List entries = catalog.entries;
        int sizeHint = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(entries));
        // Sizes the name map from the entry count, but never below 16.
        int capacity = sizeHint < 16 ? 16 : sizeHint;
        LinkedHashMap fieldsByName = new LinkedHashMap<>(capacity);
        for (CborMapEntry element : (List<CborMapEntry>) entries) {
            // A repeated key overwrites the earlier value. The next check needs two entries and
            // exactly the keys descriptor and certificate, so a duplicate fails, because two
            // entries would leave only one key.
            fieldsByName.put(element.key.text, element.value);
        }
        SocialValidation.requireValid(entries.size() == 2 && Objects2.areEqual(fieldsByName.keySet(), ByteArrays.toSet(new String[]{"descriptor", "certificate"})));
        Object descriptorValue = fieldsByName.get("descriptor");

        CborByteString descriptorField = descriptorValue instanceof CborByteString ? (CborByteString) descriptorValue : null;
        if (descriptorField != null) {
            byte[] descriptor = descriptorField.getBytes();
            // Descriptor must be 1 to 512 bytes; setting it to null sends an out-of-range value to
            // the shared failure at the end.
            if (1 > descriptor.length || descriptor.length >= 513) {
                descriptor = null;
            }
            if (descriptor != null) {
                Object certificateValue = fieldsByName.get("certificate");

                CborByteString certificateField = certificateValue instanceof CborByteString ? (CborByteString) certificateValue : null;
                if (certificateField != null) {
                    byte[] certificate = certificateField.getBytes();
                    // Certificate must be 1 to 2048 bytes and is handled the same way.
                    if (1 > certificate.length || certificate.length >= 2049) {
                        certificate = null;
                    }
                    if (certificate != null) {
                        Entry body = new Entry(descriptor, certificate);
                        // Re-encoding the rebuilt Entry must match secretBytes byte for byte, as
                        // the outer frame did.
                        SocialValidation.requireValid(Arrays.equals(TableRemovalCodec.encodeBundle(body), secretBytes));
                        // The envelope comes from the third array item through decodeCbor rather
                        // than the limited variant; that item was already bounded to 4096 bytes.
                        Envelope envelope = TableProtocol.parseFields(TableProtocol.decodeCbor(bundle));
                        IdentityRecord removedDevice = body.certificate.signerKey.keys;
                        String senderAccountId = removedDevice.personId.value;
                        // A sender that differs from the certificate signer's account is reported
                        // as UNAUTHORIZED instead of a validation failure; return null is reached
                        // only if raise returns.
                        if (Objects2.areEqual(envelope.fields.get("sender"), senderAccountId)) {
                            // Verification uses the caller's key pair, with the certificate signer
                            // as the only participant.
                            Map fields = new CerchiaLedger(scope, SingletonLists.of(removedDevice)).verifyInbound(envelope);
                            String roster = (String) fields.get("roster");
                            if (roster != null) {
                                Long parsedRoster = StringsBase.toLongOrNull(roster);
                                if (parsedRoster != null) {
                                    long rosterValue = parsedRoster;
                                    String circleId = (String) fields.get("circle");
                                    if (circleId == null) {
                                        SocialValidation.fail();
                                        throw null;
                                    }
                                    String proposalId = (String) fields.get("proposal");
                                    if (proposalId == null) {
                                        SocialValidation.fail();
                                        throw null;
                                    }
                                    String rosterHash = (String) fields.get("recipient");
                                    if (rosterHash == null) {
                                        SocialValidation.fail();
                                        throw null;
                                    }
                                    // Roster must be 1 to 15, circle must match the UUID pattern
                                    // and proposal the SHA-256 hex pattern, and recipient must
                                    // differ from sender.
                                    SocialValidation.requireValid(1L <= rosterValue && rosterValue < 16L
                                            && SocialValidation.uuidPattern.matches(circleId)
                                            && SocialValidation.sha256HexPattern.matches(proposalId)
                                            && !rosterHash.equals(senderAccountId));
                                    // Exact map equality also fixes kind to TABLE_REMOVE and
                                    // removal to roster plus one; the notice carries both numbers,
                                    // for example 5 and 6.
                                    SocialValidation.requireValid(fields.equals(buildRemovalFields(rosterValue, circleId, proposalId, senderAccountId, rosterHash)));
                                    return new RemovalNotice(circleId, rosterValue, rosterValue + 1L, proposalId, senderAccountId, rosterHash, body);
                                }
                            }
                            // Reached when roster is missing or does not parse as a long.
                            SocialValidation.fail();
                            throw null;
                        }
                        ErrorReporter.raise(ErrorReason.UNAUTHORIZED);
                        return null;
                    }
                }
                SocialValidation.fail();
                throw null;
            }
        }
        SocialValidation.fail();
        throw null;
    }

    /** Vero se {@code frame} e' piu' lungo di {@link #DOMAIN_KEY} e inizia con esso. */
    public static boolean isTagged(

            byte[] frame
    ) {
        if (frame.length > DOMAIN_KEY.length) {
            IndexRange range = ByteArrays.indices(DOMAIN_KEY);
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator iterator = range.iterator();

                int index;
                // Checks hasMore before each nextInt and returns true once every prefix index has
                // matched; the loop condition compares the byte just read, so the first mismatch
                // exits to return false.
                do {
                    IndexIterator indexIterator = (IndexIterator) iterator;
                    if (!indexIterator.hasMore) {
                        return true;
                    }

                    index = indexIterator.nextInt();
                } while (frame[index] == DOMAIN_KEY[index]);

                return false;
            }

            // An empty index range counts as a match.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raises UNAUTHORIZED unless four checks pass: the local secret's certificate was signed by
     * the local identity, the snapshot peer is the local account, rosterHash is a member, and
     * rosterHash is not the local account. The first and last checks mirror decodeRemoval's sender
     * and recipient rules.
     */
    public static byte[] createRemoval(
            IdentityKeyPair currentLocalDeviceKeyMaterial,
            Entry localSecret,
            Controller removedDeviceKeyMaterial,
            String rosterHash
    ) {
        RosterMessage snapshot = removedDeviceKeyMaterial.roster;
        IdentityRecord localIdentity = currentLocalDeviceKeyMaterial.identity;
        String localAccountId = localIdentity.personId.value;
        boolean authorized = localSecret.certificate.signerKey.keys.equals(localIdentity)
                && ((String) snapshot.peer).equals(localAccountId)
                && ((Set) snapshot.memberIds).contains(rosterHash)
                && !rosterHash.equals(localAccountId);
        Set idSet = SocialValidation.socialReasons;
        if (authorized) {
            long roster = snapshot.rosterId;
            // Uses the same 1 to 15 roster range that decodeRemoval enforces; outside it the call
            // raises CAPACITY.
            if (1L <= roster && roster < 16L) {
                Iterable devices = removedDeviceKeyMaterial.participants;
                ArrayList identities = new ArrayList<>(CollectionUtil.sizeOrDefault(devices));
                for (Object device : devices) {
                    identities.add(device);
                }

                CerchiaLedger ledger = new CerchiaLedger(currentLocalDeviceKeyMaterial, identities);
                String circle = (String) snapshot.circle;
                // The signed fields carry the snapshot roster and the local account as sender;
                // decodeRemoval adds one to roster for the removal number.
                Envelope env = ledger.signMessage(buildRemovalFields(snapshot.rosterId, circle, removedDeviceKeyMaterial.proposal, localAccountId, rosterHash));

                // The bundle goes in the second slot and the encoded envelope in the third, in the
                // order decodeRemoval reads them.
                return encodePayload(encodeBundle(localSecret), TableProtocol.encodeFields(env));
            }
            ErrorReporter.raise(ErrorReason.CAPACITY);
            return null;
        }
        ErrorReporter.raise(ErrorReason.UNAUTHORIZED);
        return null;
    }
}
