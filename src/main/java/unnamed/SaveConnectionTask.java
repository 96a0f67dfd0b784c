/*
 * Checks a connection handshake and stores its result as one CBOR record under "connection-<id>".
 * call() checks authority, requires active credentials and matches the digest's key against the
 * local key material. It then optionally checks the verifier against the local proof, and requires
 * the peer's account record to be unblocked and to list the credential's public key. Only then
 * does it encode the fields and write them, removing any start and credential entries when the
 * record is new. Copies of the proof, the verifier and the encoded bytes are zeroed after use, on
 * both success and failure paths.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class SaveConnectionTask implements Task {

    public final IndexHost store;
    public final String connectionId;
    public final CommittedEvidence credentials;
    public final byte[] digest;
    public final MeetingIntroduction keyMaterial;
    public final byte[] verifier;
    public final MeetingIntroduction peerKeyMaterial;
    public final int protocolVersion;
    public final MeetingInvitation2 clientInfo;
    public final byte[] nonceA;
    public final byte[] nonceB;

    public SaveConnectionTask(IndexHost store, String connectionId, CommittedEvidence credentials, 
                              byte[] digest, MeetingIntroduction keyMaterial, byte[] verifier, 
                              MeetingIntroduction peerKeyMaterial, int protocolVersion, 
                              MeetingInvitation2 clientInfo, byte[] nonceA, byte[] nonceB) {
        this.store = store;
        this.connectionId = connectionId;
        this.credentials = credentials;
        this.digest = digest;
        this.keyMaterial = keyMaterial;
        this.verifier = verifier;
        this.peerKeyMaterial = peerKeyMaterial;
        this.protocolVersion = protocolVersion;
        this.clientInfo = clientInfo;
        this.nonceA = nonceA;
        this.nonceB = nonceB;
    }

    @Override
    public final Object call() {
        try {
            store.checkAuthority(connectionId);
            Store db = store.db;

            // Fails unless the credentials are active and carry an evidence source, which is later
            // encoded into field 6.
            ProtocolCodecs.require(credentials.coreActive && credentials.evidenceSource != null);

            // The parsed payload's params must encode to exactly the bytes of the local key,
            // compared with MessageDigest.isEqual. The payload is closed on both the failing and
            // the passing path.
            SealedPayload digestObj = FieldElement.openPayload(digest);
            try {
                ProtocolCodecs.require(MessageDigest.isEqual(digestObj.params.getEncoded(), keyMaterial.key.getEncoded()));
            } catch (Throwable th) {
                Objects2.closeFinally(digestObj, th);
                throw th;
            }
            Objects2.closeFinally(digestObj, null);

            // The proof is copied, so wiping the copy later leaves keyMaterial's own array
            // untouched.
            byte[] verifierHash = null;
            if (keyMaterial.proof != null) {
                verifierHash = Arrays.copyOf(keyMaterial.proof, keyMaterial.proof.length);
            }

            byte[] validatedVerifier = null;
            // The verifier is checked only when both a verifier and a proof exist. Otherwise
            // validatedVerifier stays null.
            if (verifier != null && verifierHash != null) {
                // The copied proof is wiped on every failure path as well
                try {
                    boolean cryptKeysMatch;
                    SecretKeyPair secretKeyPair = ProtocolCodecs.parseSecretKeyPair(verifier);
                    try {
                        // The pair's second half is copied and compared with the proof, and the
                        // copy is wiped in finally whether or not the comparison throws.
                        byte[] secondArray = secretKeyPair.second;
                        byte[] secondCopy = Arrays.copyOf(secondArray, secondArray.length);
                        try {
                            cryptKeysMatch = MessageDigest.isEqual(secondCopy, verifierHash);
                        } finally {
                            Arrays.fill(secondCopy, 0, secondCopy.length, (byte) 0);
                        }
                        ProtocolCodecs.require(cryptKeysMatch);
                        // Only a verifier that matched the proof is copied out for storage. That
                        // copy is wiped in the finally block after the write.
                        validatedVerifier = Arrays.copyOf(verifier, verifier.length);
                    } catch (Throwable th) {
                        Objects2.closeFinally(secretKeyPair, th);
                        throw th;
                    }
                    Objects2.closeFinally(secretKeyPair, null);
                } catch (Throwable th) {
                    Arrays.fill(verifierHash, 0, verifierHash.length, (byte) 0);
                    throw th;
                }
            }

            // On the success path the proof copy is wiped here; the catch above wipes it when
            // verifier checking fails.
            if (verifierHash != null) {
                Arrays.fill(verifierHash, 0, verifierHash.length, (byte) 0);
            }

            // Looks up the peer's account record by its encoded public key. A missing record is
            // treated as a hard failure.
            AccountContactPin accountRecord = store.store.openStream(Utils.encodeBytes(peerKeyMaterial.descriptor.publicKey.toBytes()), null);

            if (accountRecord == null) {
                ProtocolCodecs.throwNullPointer();
                throw null;
            }

            // The peer passes only if its record is not blocked and one of its public keys equals
            // the credential's public key byte for byte. A blocked record or an empty key list
            // leaves allowedKey false, so require fails.
            boolean allowedKey = false;
            if (!accountRecord.blocked) {
                ArrayList pubKeys = accountRecord.getPublicKeys();
                Iterator<byte[]> iterator = pubKeys.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    byte[] kbytes = iterator.next();
                    Transcript payload = credentials.evidenceKind;
                    if (ProtocolCodecs.contentEquals(kbytes, payload.publicKey.toBytes())) {
                        allowedKey = true;
                        break;
                    }
                }
            }

            ProtocolCodecs.require(allowedKey);

            // Keys 0 to 8 hold the version, the link, both bindings, both nonces, the encoded
            // evidence source, the store's binding and the raw digest. The result of extraEntries,
            // called with the record timestamp, 9 and the validated verifier, is appended after
            // them.
            ValuePair[] savePairs = new ValuePair[]{
                    new ValuePair(0, ProtocolCodecs.intValue(protocolVersion)),
                    new ValuePair(1, ProtocolCodecs.linkValue(clientInfo.link)),
                    new ValuePair(2, new CborByteString(keyMaterial.getBinding())),
                    new ValuePair(3, new CborByteString(peerKeyMaterial.getBinding())),
                    new ValuePair(4, new CborByteString(nonceA)),
                    new ValuePair(5, new CborByteString(nonceB)),
                    new ValuePair(6, new CborByteString(BootstrapCodec.encodeRequest(credentials.evidenceSource))),
                    new ValuePair(7, new CborByteString(store.getBinding())),
                    new ValuePair(8, new CborByteString(digest))
            };

            ValuePair[] pairArray = (ValuePair[]) ListUtil.plus(Lists.asList(savePairs),
                    FieldElement.extraEntries(accountRecord.timestamp, 9, validatedVerifier)).toArray(new ValuePair[0]);

            byte[] encodedBytes = CborCodec.encode(ProtocolCodecs.mapOf(Arrays.copyOf(pairArray, pairArray.length)));

            try {
                String key = "connection-" + connectionId;
                // An existing record is overwritten in place. A new record is written in one
                // update call that also removes whichever of start-<id> and credential-<id> are
                // present.
                if (db.contains(key)) {
                    db.put(key, encodedBytes);
                } else {
                    Iterable deleteKeys = ByteArrays.listOf(new String[]{"start-" + connectionId, "credential-" + connectionId});
                    ArrayList<String> deleteList = new ArrayList<>();
                    for (Object obj : deleteKeys) {
                        if (db.contains((String) obj)) {
                            deleteList.add((String) obj);
                        }
                    }
                    Set<String> removeSet = ListUtil.toSet(deleteList);
                    String connKey = "connection-" + connectionId;

                    db.update(removeSet, ListFactory.of(new ValuePair(connKey, encodedBytes)), new MonotonicClock2(8));
                }
            } finally {
                // The encoded record is wiped after the write attempt, even if the write throws.
                Arrays.fill(encodedBytes, 0, encodedBytes.length, (byte) 0);
                if (validatedVerifier != null) {
                    Arrays.fill(validatedVerifier, 0, validatedVerifier.length, (byte) 0);
                }
            }

            return Unit.INSTANCE;
        } catch (Throwable e) {
            // Any throwable, checked or not, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
