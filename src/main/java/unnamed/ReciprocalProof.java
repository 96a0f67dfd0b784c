package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ReciprocalProof {
    public static final byte[] RESPONSE_SIGN_DOMAIN = CborCodec.toBytes("INPERSON-RECOVERY-RECIPROCAL-PROOF-RESPONSE-SIGN-v1\u0000");
    public static final byte[] TRANSCRIPT_DOMAIN = CborCodec.toBytes("INPERSON-RECOVERY-RECIPROCAL-PROOF-TRANSCRIPT-v1\u0000");
    public static final byte[] RELATION_DOMAIN = CborCodec.toBytes("INPERSON-RECOVERY-RELATION-v1\u0000");

    public static void verifyBinding(ProofBasis binding, SessionKeyHolder input, byte[] originDigest) {
        byte[] bytes = binding.primary.getBytes();
        Objects2.checkRequest(input, bytes);
        boolean equals = Arrays.equals(bytes, originDigest);
        RejectReason code = RejectReason.BINDING;
        if (!equals) {
            LinkedHashMap map = ListFactory.asMap(((RecoveryControlBinding) ((RecoveryReturnProposal) input.target).tertiary.primary).toEncodedRecord(), null);
            Map linkedHashMap = new LinkedHashMap<>(map);
            linkedHashMap.remove("locator");
            linkedHashMap.put("requestId", new CborByteString(bytes));
            linkedHashMap.put("transcriptHash", new CborByteString(binding.tertiary.getBytes()));
            byte[] relationId = CborCodec.hash(ArrayOps.k1(RELATION_DOMAIN, Objects2.encodeCanonical(linkedHashMap)));
            if (Arrays.equals(binding.secondary.getBytes(), relationId)) {
                return;
            }
            ErrorReporter.fail(code);
            return;
        }
        // A request id equal to the origin digest is rejected.
        ErrorReporter.fail(code);
    }

    public static DualHolder buildProofChallenge(SessionKeyHolder context, byte[] locator) {
        RecoveryReturnProposal recoveryReturnProposal = (RecoveryReturnProposal) context.target;
        RecoveryContext secondary = recoveryReturnProposal.secondary;
        RecoveryControlBinding recoveryControlBinding = (RecoveryControlBinding) secondary.primary;
        PairFields[] pairs = new PairFields[3];
        pairs[0] = new PairFields("originDigest", new CborByteString(context.getEncodedKey()));
        pairs[1] = new PairFields("proposalDigest", new CborByteString(context.getSignature()));
        pairs[2] = new PairFields("role", new StringValue2("ALICE_VERIFIES_BOB"));
        byte[] transcript = Objects2.encodeCanonical(MapExtensions.Y0(pairs));
        byte[] transcriptHash = CborCodec.hash(ArrayOps.k1(TRANSCRIPT_DOMAIN, transcript));
        // The new context takes both sides with their roles exchanged.
        RecoveryControlBinding swapped = new RecoveryControlBinding(recoveryControlBinding.accountId.copyBytes(),
                recoveryControlBinding.peerAccountId.copyBytes(), recoveryControlBinding.deviceId,
                recoveryControlBinding.peerDeviceId, recoveryControlBinding.certificateDigest.copyBytes(),
                recoveryControlBinding.peerCertificateDigest.copyBytes(), recoveryControlBinding.priorRelationId.copyBytes(),
                recoveryControlBinding.locator.copyBytes(), locator, transcriptHash);
        RecoveryContext recoveryContextWithParams = new RecoveryContext((RecoveryAccountDescriptor) secondary.tertiary,
                (RecoveryAccountDescriptor) secondary.secondary, (RecoveryDeviceEpochCertificate) secondary.current,
                (RecoveryDeviceEpochCertificate) secondary.cache, swapped);
        RecoveryContext recoveryContextCreate = recoveryContextWithParams.withParams(
                swapped.withLocator(((RecoveryControlBinding) recoveryReturnProposal.tertiary.primary).locator.copyBytes()));
        return new DualHolder(recoveryContextWithParams, recoveryContextCreate, 10);
    }

    public static ProofBasis createRelation(CerchiaLedger input, SessionKeyHolder optional, byte[] expectedRequestId) {
        RecoveryDeviceEpochCertificate r = (RecoveryDeviceEpochCertificate) ((RecoveryReturnProposal) optional.target).secondary.cache;
        ArrayList pair = StringExtensions.e0(2, r.deviceName);
        ArrayList collectionArrayList = new ArrayList<>(CollectionSizing.x1(pair));
        int size = pair.size();
        for (int i = 0; i < size; i++) {
            String hex = (String) pair.get(i);
            BinaryReader.checkRadix(16);
            collectionArrayList.add(Byte.valueOf((byte) Integer.parseInt(hex, 16)));
        }
        byte[] bytes = CollectionExtensions.e2(collectionArrayList);
        if (((String) input.state).equals(r.identity) && Arrays.equals(((ImmutableBytes) input.store).getBytes(), r.getDigest()) && Arrays.equals(((ImmutableBytes) input.peers).getBytes(), bytes)) {
            ProofBasis binding = new ProofBasis(((ImmutableBytes) input.monitor).getBytes(), ((ImmutableBytes) input.registry).getBytes(), ((ImmutableBytes) input.pending).getBytes());
            verifyBinding(binding, optional, expectedRequestId);
            return binding;
        }
        ErrorReporter.fail(RejectReason.BINDING);
        return null;
    }

    public static RecoveryChallenge parseChallenge(SessionKeyHolder input, byte[] wire) {
        try {
            int length = wire.length;
            if (!(1 <= length && length < 3585)) {
                throw new RecoveryWireException(RejectReason.LIMIT);
            }
            SessionKeyHolder sessionKeyHolderCopy = input.copy();
            byte[] bArrCopyOf = Arrays.copyOf(wire, wire.length);
            LinkedHashMap map = ListFactory.asMap(ListFactory.decode(bArrCopyOf, Objects2.wireLimits), null);
            ListFactory.require(ListFactory.text(map, "type").equals("POP_CHALLENGE"));
            byte[] byteString = ListFactory.byteString(ListFactory.asMap((CborValue) MapExtensions.W0(map, "binding"), null), "requestId", new IntInterval(16, 16, 1));
            Objects2.checkRequest(sessionKeyHolderCopy, byteString);
            DualHolder contexts = buildProofChallenge(sessionKeyHolderCopy, byteString);
            KeyHolder proofCard = ProofProtocol.parseResponse(bArrCopyOf, (RecoveryContext) contexts.first);
            PopChallengeFrame challenge;
            if (proofCard instanceof PopChallengeFrame) {
                challenge = (PopChallengeFrame) proofCard;
            } else {
                challenge = null;
            }
            if (challenge == null) {
                throw new RecoveryWireException(RejectReason.BINDING);
            }
            return new RecoveryChallenge(challenge, contexts);
        } catch (RecoveryWireException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.fail(RejectReason.SCHEMA);
            return null;
        }
    }

    public static RecoveryReciprocalResponse parseResponse(SessionKeyHolder input, byte[] originDigest, byte[] wire) {
        try {
            int length = wire.length;
            if (!(1 <= length && length < 3585)) {
                throw new RecoveryWireException(RejectReason.LIMIT);
            }
            SessionKeyHolder sessionKeyHolderCopy = input.copy();
            byte[] bArrCopyOf = Arrays.copyOf(originDigest, originDigest.length);
            Objects2.checkRequest(sessionKeyHolderCopy, bArrCopyOf);
            byte[] bArrCopyOf2 = Arrays.copyOf(wire, wire.length);
            LinkedHashMap mapN0 = ListFactory.asMap(ListFactory.decode(bArrCopyOf2, Objects2.wireLimits),
                    ArrayOps.n1(new String[]{"profile", "version", "type", "originDigest", "proposalDigest", "control",
                    "basis", "signature"}));
            ListFactory.require(ListFactory.text(mapN0, "profile").equals("INPERSON-RECOVERY-RECIPROCAL-PROOF/1")
                    && ListFactory.integer("version", mapN0) == 1L
                    && ListFactory.text(mapN0, "type").equals("RECIPROCAL_POP_RESPONSE"));
            Objects2.checkDigests(mapN0, sessionKeyHolderCopy);
            byte[] signed = ArrayOps.k1(RESPONSE_SIGN_DOMAIN, Objects2.encodeCanonical(MapExtensions.Z0(mapN0, "signature")));
            byte[] signature = ListFactory.byteString(mapN0, "signature", new IntInterval(64, 64, 1));
            Objects2.verifySignature((RecoveryDeviceEpochCertificate) ((RecoveryReturnProposal) sessionKeyHolderCopy.target).secondary.current, signed, signature);
            LinkedHashMap mapN02 = ListFactory.asMap((CborValue) MapExtensions.W0(mapN0, "basis"),
                    ArrayOps.n1(new String[]{"requestIdBob", "relationId", "transcriptHash"}));
            ProofBasis binding = new ProofBasis(ListFactory.byteString(mapN02, "requestIdBob", new IntInterval(16, 16, 1)),
                    ListFactory.byteString(mapN02, "relationId", new IntInterval(32, 32, 1)),
                    ListFactory.byteString(mapN02, "transcriptHash", new IntInterval(32, 32, 1)));
            verifyBinding(binding, sessionKeyHolderCopy, bArrCopyOf);
            RecoveryContext context = (RecoveryContext) buildProofChallenge(sessionKeyHolderCopy, bArrCopyOf).second;
            KeyHolder proofCard = ProofProtocol.parseResponse(ListFactory.byteString(mapN0, "control", new IntInterval(1, 3584, 1)), context);
            PopResponse response;
            if (proofCard instanceof PopResponse) {
                response = (PopResponse) proofCard;
            } else {
                response = null;
            }
            if (response == null) {
                throw new RecoveryWireException(RejectReason.BINDING);
            }
            return new RecoveryReciprocalResponse(response, context, binding, bArrCopyOf2);
        } catch (RecoveryWireException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.fail(RejectReason.SCHEMA);
            return null;
        }
    }
}
