package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;

public abstract class RecoveryReturnCodec {

    public static final SecureRandom random = new SecureRandom();
    public static final byte[] originLabel;
    public static final byte[] capsuleLabel;

    static {
        originLabel = CborCodec.toBytes("INPERSON-RECOVERY-RETURN-ORIGIN-v1\u0000");
        capsuleLabel = CborCodec.toBytes("INPERSON-RECOVERY-RETURN-CAPSULE-HPKE-v1\u0000");
    }

    public static RecoveryContext buildReturnContext(RecoveryWriteGrantEntry entry, RecoveryDeviceEpochCertificate recoveryDeviceEpochCertificate, byte[] bArr, RecoveryRouteGrant recoveryRouteGrant) {
        RecoveryRouteContext context = entry.context;
        RecoveryAccountDescriptor writerIdentity;
        RecoveryAccountDescriptor ownerIdentity;
        RecoveryDeviceEpochCertificate ownerCertificate;
        return new RecoveryContext(writerIdentity = context.writerIdentity, ownerIdentity = context.ownerIdentity, recoveryDeviceEpochCertificate, ownerCertificate = context.ownerCertificate,
                new RecoveryControlBinding(writerIdentity.keyOne.getBytes(), ownerIdentity.keyOne.getBytes(), recoveryDeviceEpochCertificate.identity, ownerCertificate.identity, recoveryDeviceEpochCertificate.getDigest(), ownerCertificate.getDigest(), context.relationId.getBytes(), ((ImmutableBytes) entry.basis().peer.stateK).getBytes(), bArr, recoveryRouteGrant.computeDigest()));
    }

    public static RecoveryRouteContext buildRecoveryState(RecoveryWriteGrantEntry entry, RecoveryDeviceEpochCertificate writerCertificate, byte[] requestId) {
        RecoveryRouteContext context = entry.context;
        RecoveryAccountDescriptor writerIdentity = context.writerIdentity;
        RecoveryAccountDescriptor ownerIdentity = context.ownerIdentity;
        RecoveryDeviceEpochCertificate ownerCertificate = context.ownerCertificate;
        byte[] bytes = context.relationId.getBytes();
        byte[] computeDigest = entry.basis().computeDigest();
        byte[] originDigest = CborCodec.digestOf(ByteArrays.concat(ByteArrays.concat(originLabel, computeDigest), requestId));
        return new RecoveryRouteContext(writerIdentity, ownerIdentity, writerCertificate, ownerCertificate, bytes, originDigest);
    }

    public static RecoveryDeviceEpochCertificate parseCertificate(RecoveryWriteGrantEntry entry, byte[] value) {
        CborOptions limits = IdentityRecoveryCodec.descriptorLimits;
        RecoveryRouteContext context = entry.context;
        RecoveryDeviceEpochCertificate deviceEpochCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(value, context.writerIdentity);
        if (deviceEpochCertificate.version > context.writerCertificate.version) {
            return deviceEpochCertificate;
        }
        ErrorReporter.report(RejectReason.BINDING);
        return null;
    }

    public static void verifyBinding(RecoveryWriteGrantEntry prior, RecoveryRouteGrant grant) {
        RecoveryStore2 priorPeer = prior.basis().peer;
        byte[] priorStateKey = ((ImmutableBytes) priorPeer.stateK).getBytes();
        RecoveryStore2 grantPeer = grant.peer;
        // The new grant must differ from the prior one in both its state key and its counter source
        boolean reused = true;
        if (!Arrays.equals(priorStateKey, ((ImmutableBytes) grantPeer.stateK).getBytes()) && !Arrays.equals(((ImmutableBytes) priorPeer.counterSource).getBytes(), ((ImmutableBytes) grantPeer.counterSource).getBytes())) {
            reused = false;
        }
        if (reused) {
            ErrorReporter.report(RejectReason.BINDING);
        }
    }

    public static RecoveryReturnProposal openRecoveryReturn(RecoveryWriteGrantEntry issuedOffer, byte[] proposalPayload) {
        issuedOffer.getClass();
        try {
            RecoveryWriteGrantEntry offer2 = new RecoveryWriteGrantEntry(issuedOffer.context, issuedOffer.basis(), issuedOffer.consentGate, issuedOffer.consentGeneration);
            LinkedHashMap decodeEnvelope = ListFactory.checkKeys(ListFactory.decodeEnvelope(proposalPayload, ListFactory.proposalLimits),
                    ByteArrays.setOf(new String[]{"profile", "version", "type", "certificate", "requestId", "returnGrant",
                    "proposal"}));
            ListFactory.require(ListFactory.getText(decodeEnvelope, "profile").equals("INPERSON-RECOVERY-RETURN/1") && ListFactory.getInt("version", decodeEnvelope) == 1L
                    && ListFactory.getText(decodeEnvelope, "type").equals("RECOVERY_RETURN_PROPOSAL"));
            RecoveryDeviceEpochCertificate parseCertificate = parseCertificate(offer2, ListFactory.getBytes(decodeEnvelope, "certificate", new IntInterval(1, 2048, 1)));
            byte[] bytes = ListFactory.getBytes(decodeEnvelope, "requestId", new IntInterval(16, 16, 1));
            RecoveryRouteContext recoveryRouteContext = buildRecoveryState(offer2, parseCertificate, bytes);
            RecoveryRouteGrant verifyRouteGrant = Utils.verifyRouteGrant(ListFactory.getBytes(decodeEnvelope, "returnGrant", new IntInterval(1, 3584, 1)), recoveryRouteContext);
            verifyBinding(offer2, verifyRouteGrant);
            RecoveryContext buildReturnContext = buildReturnContext(offer2, parseCertificate, bytes, verifyRouteGrant);
            SecureRandom random = ProofProtocol.random;
            KeyHolder response = ProofProtocol.parseResponse(ListFactory.getBytes(decodeEnvelope, "proposal", new IntInterval(1, 3584, 1)), buildReturnContext);
            KeyMaterialRequest request;
            if (response instanceof KeyMaterialRequest) {
                request = (KeyMaterialRequest) response;
            } else {
                request = null;
            }
            if (request == null) {
                RejectReason reason = RejectReason.BINDING;
                throw new RecoveryWireException(reason);
            }
            RecoveryContext reboundContext = buildReturnContext.withParams(((RecoveryControlBinding) buildReturnContext.primary).withLocator(((ImmutableBytes) verifyRouteGrant.peer.stateK).getBytes()));
            return new RecoveryReturnProposal(offer2, parseCertificate, buildReturnContext, reboundContext, recoveryRouteContext, verifyRouteGrant, request, proposalPayload);
        } catch (RecoveryWireException failure) {
            throw failure;
        } catch (Exception failure2) {
            ErrorReporter.report(RejectReason.SCHEMA);
            return null;
        }
    }

    public static byte[] encodeReturnCapsule(RecoveryReturnProposal parsedRecord) {
        parsedRecord.getClass();
        try {
            RecoveryReturnProposal parsedRecord2 = openRecoveryReturn(parsedRecord.grantEntry, parsedRecord.getPayload());
            RecoveryWriteGrantEntry offer = parsedRecord2.grantEntry;
            RecoveryRouteContext context = offer.context;
            byte[] plain = parsedRecord2.getPayload();
            try {
                HpkeFactory hpkeFactory = new HpkeFactory();
                HpkeKey hpkeKey = new HpkeKey(context.ownerIdentity.keyThree.getBytes(), 0);
                byte[] bArr = capsuleLabel;
                HpkeSender keyedMessageSetupSender = hpkeFactory.setupSender(hpkeKey, bArr);
                byte[] bArrSeal = keyedMessageSetupSender.seal(ByteArrays.concat(ByteArrays.concat(bArr, context.ownerIdentity.digest()), offer.basis().computeDigest()), plain);
                try {
                    return TableProtocol.encodeCbor(ListFactory.mapOf(
                            new ValuePair("profile", new CborString("INPERSON-RECOVERY-RETURN/1")),
                            new ValuePair("version", new CborInteger(1L)),
                            new ValuePair("type", new CborString("RECOVERY_RETURN_CAPSULE")),
                            new ValuePair("enc", new CborBytes(Objects.requireNonNull(Objects2.copyBytes(keyedMessageSetupSender.encapsulatedKey)))),
                            new ValuePair("ciphertext", new CborBytes(bArrSeal))), ListFactory.encodeLimits);
                } finally {
                    Arrays.fill(bArrSeal, 0, bArrSeal.length, (byte) 0);
                }
            } finally {
                Arrays.fill(plain, 0, plain.length, (byte) 0);
            }
        } catch (RecoveryWireException failure) {
            throw failure;
        } catch (Exception failure2) {
            ErrorReporter.report(RejectReason.SCHEMA);
            return null;
        }
    }
}
