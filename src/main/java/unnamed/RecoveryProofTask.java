/*
 * Runs one step of a reciprocal recovery proof: it checks the contact and expiry, builds a proof
 * relation from the active contact recovery, checks the signer's response, then signs a CBOR map
 * describing the response and parses it back into a RecoveryReciprocalResponse stored in pattern.
 * The BooleanHolder flags come from outside and are set here: localKey marks the step as started,
 * completedFlag marks success, and fallbackKey marks that the store was invalidated.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RecoveryProofTask implements Task {
    public final SessionKeyHolder profile;
    public final BooleanHolder fallbackKey;
    public final RecoverySupervisor store;
    public final BooleanHolder completedFlag;
    public final Slot pattern;
    public final BooleanHolder localKey;
    public final PopResponse signer;
    public final RecoveryChallenge session;
    public final String namespace;
    public final long counter;
    public final BooleanHolder remoteKey;
    public final IdentityKeyPair encoder;
    public final long timestamp;

    public RecoveryProofTask(BooleanHolder remoteKey, BooleanHolder localKey, BooleanHolder fallbackKey,
                             RecoverySupervisor store, SessionKeyHolder profile, String namespace, long epoch, Slot pattern,
                             RecoveryChallenge session, PopResponse signer, IdentityKeyPair encoder, BooleanHolder completedFlag, long timestamp) {
        this.remoteKey = remoteKey;
        this.localKey = localKey;
        this.fallbackKey = fallbackKey;
        this.store = store;
        this.profile = profile;
        this.namespace = namespace;
        this.counter = epoch;
        this.pattern = pattern;
        this.session = session;
        this.signer = signer;
        this.encoder = encoder;
        this.completedFlag = completedFlag;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call() {
        PopResponse signerKey = this.signer;
        RecoverySupervisor p = this.store;
        // Only the first call after remoteKey is set does the work; localKey is set first, so any
        // later call, like a call made before remoteKey is set, takes the else branch, invalidates
        // the store and throws STORE_FAILED.
        if (this.remoteKey.flag && !this.localKey.flag) {
            this.localKey.flag = true;
            SessionKeyHolder keyHolder = this.profile;
            String ns = this.namespace;
            long counter = this.counter;
            SupervisorContact contact = p.checkContact(keyHolder, ns, false, counter, true);
            long ts = this.timestamp;
            // Expiry is checked against the timestamp given at construction, here and again after
            // the response is built.
            RecoverySupervisor.requireNotExpired(p, ts);
            byte[] signDomain = ReciprocalProof.RESPONSE_SIGN_DOMAIN;
            byte[] datagram = session.proof.keyParams.requestId.bytes();
            ContactRecovery recovery;
            // The ledger below is built from the active recovery's fields, so without one the call
            // ends with NOT_ALLOWED.
            if ((recovery = contact.active) == null) {
                throw new RecoverySupervisorException(PairingError.NOT_ALLOWED);
            }
            ContactRecovery recovery3;
            recovery3 = recovery;
            CerchiaLedger ledger = new CerchiaLedger(recovery3.certificateDigest, recovery3.deviceId, recovery3.identityDigest,
                    recovery3.relationId, recovery3.requestId, recovery3.transcriptHash);
            IdentityKeyPair identity = this.encoder;
            SessionKeyHolder copy;
            byte[] seedCopy;
            ProofBasis basis;
            PopResponse control;
            try {
                // Later steps use the holder returned by copy() and seedCopy, an Arrays.copyOf
                // copy of the request id bytes, rather than the originals.
                copy = keyHolder.copy();
                seedCopy = Arrays.copyOf(datagram, datagram.length);
                Objects2.checkSeed(copy, seedCopy);
                basis = ReciprocalProof.createRelation(ledger, copy, seedCopy);
                RecoveryContext basis2 = (RecoveryContext)
                        ReciprocalProof.buildProofChallenge(copy, seedCopy).second;
                SecureRandom secureRandom = ProofProtocol.random;
                KeyHolder holder = ProofProtocol.parseResponse(signerKey.toBytes(), basis2);
                // The signer's bytes must parse against the challenge context as a PopResponse;
                // any other holder type is a BINDING rejection.
                control = holder instanceof PopResponse ? (PopResponse) holder : null;
                if (control == null) {
                    RecoveryWireException wire = new RecoveryWireException(RejectReason.BINDING);
                    throw wire;
                }
            } catch (RecoveryWireException ex) {
                throw ex;
            } catch (Exception e) {
                ErrorReporter.reject(RejectReason.SCHEMA);
                return null;
            }
            RecoveryReciprocalResponse response;
            try {
                byte[] digest = copy.getEncodedKey();
                byte[] digest2 = copy.getSignature();
                byte[] digest3 = control.toBytes();
                // These seven fields, encoded and prefixed with RESPONSE_SIGN_DOMAIN, are the
                // bytes that get signed; the signature field itself is added only afterwards.
                Map signedFields = MapUtils.mapOf(new ValuePair[] {
                        new ValuePair("profile", new StringValue2("INPERSON-RECOVERY-RECIPROCAL-PROOF/1")),
                        new ValuePair("version", new CborInteger(1L)),
                        new ValuePair("type", new StringValue2("RECIPROCAL_POP_RESPONSE")),
                        new ValuePair("originDigest", new CborByteString(digest)),
                        new ValuePair("proposalDigest", new CborByteString(digest2)),
                        new ValuePair("control", new CborByteString(digest3)),
                        new ValuePair("basis", basis.toPayloadMap())
                });
                byte[] payloadWithDomain =
                        ByteArrays.concat(ReciprocalProof.RESPONSE_SIGN_DOMAIN,
                                Objects2.encodeMap(signedFields));
                // Signs with the identity key pair and the current device epoch certificate from
                // the proposal's secondary slot; if target or current has another type the cast
                // throws ClassCastException, which ends as a SCHEMA rejection.
                byte[] hmac = Objects2.signPayload(payloadWithDomain, identity,
                        ((RecoveryDeviceEpochCertificate) ((RecoveryReturnProposal)
                                copy.target).secondary.current));
                CborByteString signature = new CborByteString(hmac);
                Map fullPayload;
                if (signedFields.isEmpty()) {
                    fullPayload = Collections.singletonMap("signature", signature);
                } else {
                    // Copying into a LinkedHashMap keeps the signed fields' iteration order and
                    // appends signature after them.
                    fullPayload = new LinkedHashMap(signedFields);
                    fullPayload.put("signature", signature);
                }
                byte[] payloadBytes = Objects2.encodeMap(fullPayload);
                // Parsing the encoded map back with the same copy and seed yields the response
                // object; if parsing throws, the failure is reported as SCHEMA.
                response = ReciprocalProof.parseResponse(copy, seedCopy, payloadBytes);
            } catch (RecoveryWireException ex) {
                throw ex;
            } catch (Exception e) {
                ErrorReporter.reject(RejectReason.SCHEMA);
                return null;
            }
            this.pattern.value = response;
            // The checks are repeated after pattern already holds the response; if they throw,
            // completedFlag stays false.
            p.checkContact(keyHolder, ns, false, counter, true);
            RecoverySupervisor.requireNotExpired(p, ts);
            this.completedFlag.flag = true;
            return Unit.INSTANCE;
        } else {
            this.fallbackKey.flag = true;
            this.store.invalidate();
            CborOptions limits = RecoveryCodec.limits;
            throw new RecoverySupervisorException(PairingError.STORE_FAILED);
        }
    }
}
