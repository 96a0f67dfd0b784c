/*
 * Parses a provisioning server's byte reply into a typed result, tied to one request object. Kind
 * 0 reads the reply to a challenge request, and any other kind reads the reply to a create
 * request. Both decode the envelope into a field map and check profile and version. They then
 * branch on "op": an ERROR reply must carry exactly four keys and maps its code to a ProofFailure,
 * while a success reply must carry an exact key set whose echoed ids and digests match the
 * request's own bytes. Any exception while parsing ends in ProvisionCodec.fail().
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;

public final class ResponseParser implements Transform {
    public final int kind;
    public final RecoveryProvisionRequest session;

    public ResponseParser(RecoveryProvisionRequest recoveryProvisionRequest, int i) {
        this.kind = i;
        this.session = recoveryProvisionRequest;
    }

    @Override // unnamed.Transform
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                RecoveryProvisionRequest recoveryProvisionRequest = this.session;
                byte[] bArr = (byte[]) obj;
                // A null reply throws NullPointerException here, before the try block, so it does
                // not go through fail().
                bArr.getClass();
                try {
                    LinkedHashMap fieldMap = ProvisionCodec.toFieldMap(ProvisionCodec.decodeEnvelope(bArr));
                    ProvisionCodec.checkProfileVersion(fieldMap);
                    RecoveryProvisionChallengeResult response;
                    if (ProvisionCodec.requireText("op", fieldMap).equals("ERROR")) {
                        Set of2 = ByteArrays.setOf(new String[]{"profile", "version", "op", "code"});
                        // The key set must match exactly, so a reply with a missing or extra field
                        // is rejected.
                        ProvisionCodec.require(Objects2.areEqual(fieldMap.keySet(), of2));
                        // valueOf throws for an unknown code, and the catch below turns that into
                        // fail().
                        ProofFailure failure = ProofFailure.valueOf(ProvisionCodec.requireText("code", fieldMap));
                        response = new PresenterHolder(failure);
                    } else {
                        Set of = ByteArrays.setOf(new String[]{"profile", "version", "op", "instanceId", "requestDigest",
                                "ticket", "sessionId", "difficulty", "ttlMs"});
                        ProvisionCodec.require(Objects2.areEqual(fieldMap.keySet(), of));
                        // The reply must echo this request's nonce as instanceId and its seed as
                        // requestDigest, with 16 and 32 passed as their expected sizes;
                        // MessageDigest.isEqual returns false when lengths differ.
                        ProvisionCodec.require(ProvisionCodec.requireText("op", fieldMap).equals("CHALLENGE")
                                && MessageDigest.isEqual(ProvisionCodec.requireBytes(fieldMap, "instanceId", 16), recoveryProvisionRequest.getNonceBytes())
                                && MessageDigest.isEqual(ProvisionCodec.requireBytes(fieldMap, "requestDigest", 32), recoveryProvisionRequest.getSeedBytes()));
                        Object difficultyValue = fieldMap.get("difficulty");
                        CborInteger difficultyInteger;
                        if (difficultyValue instanceof CborInteger) {
                            difficultyInteger = (CborInteger) difficultyValue;
                        } else {
                            difficultyInteger = null;
                        }
                        // A missing or non-integer difficulty fails; the throw after fail() means
                        // this path never returns normally.
                        if (difficultyInteger == null) {
                            ProvisionCodec.fail();
                            throw null;
                        }
                        long difficulty = difficultyInteger.value;
                        Object ttlValue = fieldMap.get("ttlMs");
                        CborInteger ttlInteger;
                        if (ttlValue instanceof CborInteger) {
                            ttlInteger = (CborInteger) ttlValue;
                        } else {
                            ttlInteger = null;
                        }
                        if (ttlInteger == null) {
                            ProvisionCodec.fail();
                            throw null;
                        }
                        long ttlMs = ttlInteger.value;
                        // Difficulty must lie in 1..18 and ttlMs in 1..30000, so 18 and 30000 pass
                        // while 19 or 30001 fail; this range also makes the int cast below
                        // lossless.
                        ProvisionCodec.require(1L <= difficulty && difficulty < 19L && 1L <= ttlMs && ttlMs < 30001L);
                        byte[] ticket = ProvisionCodec.requireBytes(fieldMap, "ticket", 96);
                        byte[] sessionId = ProvisionCodec.requireBytes(fieldMap, "sessionId", 16);
                        RecoveryProvisionChallenge challenge = new RecoveryProvisionChallenge((int) difficulty, ttlMs, ticket, sessionId);
                        response = new ProvisionPendingResult(challenge);
                    }
                    return response;
                } catch (Exception unused) {
                    ProvisionCodec.fail();
                    throw null;
                }
            }
            default: {
                RecoveryProvisionRequest recoveryProvisionRequest2 = this.session;
                byte[] bArr2 = (byte[]) obj;
                bArr2.getClass();
                try {
                    LinkedHashMap fieldMap2 = ProvisionCodec.toFieldMap(ProvisionCodec.decodeEnvelope(bArr2));
                    ProvisionCodec.checkProfileVersion(fieldMap2);
                    RecoveryProvisionResult response;
                    if (ProvisionCodec.requireText("op", fieldMap2).equals("ERROR")) {
                        Set of4 = ByteArrays.setOf(new String[]{"profile", "version", "op", "code"});
                        ProvisionCodec.require(Objects2.areEqual(fieldMap2.keySet(), of4));
                        ProofFailure failure = ProofFailure.valueOf(ProvisionCodec.requireText("code", fieldMap2));
                        response = new PlaceholderSubclass(failure);
                    } else {
                        // A create reply must carry exactly these seven keys.
                        Set of3 = ByteArrays.setOf(new String[]{"profile", "version", "op", "instanceId", "requestId",
                                "requestDigest", "duplicate"});
                        ProvisionCodec.require(Objects2.areEqual(fieldMap2.keySet(), of3));
                        boolean matches = false;
                        // Each check must pass for matches to become true: op is CREATED,
                        // instanceId echoes the nonce, requestId equals the request's salt and
                        // requestDigest equals its seed.
                        if (ProvisionCodec.requireText("op", fieldMap2).equals("CREATED")
                                && MessageDigest.isEqual(ProvisionCodec.requireBytes(fieldMap2, "instanceId", 16), recoveryProvisionRequest2.getNonceBytes())) {
                            byte[] requireBytes3 = ProvisionCodec.requireBytes(fieldMap2, "requestId", 16);
                            byte[] copyOf;
                            // The salt is read under the request's lock after ensureOpen, and a
                            // copy is compared rather than the live array.
                            synchronized (recoveryProvisionRequest2) {
                                recoveryProvisionRequest2.ensureOpen();
                                byte[] bArr3 = recoveryProvisionRequest2.saltBytes;
                                copyOf = Arrays.copyOf(bArr3, bArr3.length);
                            }
                            if (MessageDigest.isEqual(requireBytes3, copyOf)
                                    && MessageDigest.isEqual(ProvisionCodec.requireBytes(fieldMap2, "requestDigest", 32), recoveryProvisionRequest2.getSeedBytes())) {
                                matches = true;
                            }
                        }
                        ProvisionCodec.require(matches);
                        Object duplicateValue = fieldMap2.get("duplicate");
                        // "duplicate" must be a CBOR boolean; the same DuplicateProvisionResult is
                        // returned for either value.
                        if ((duplicateValue instanceof CborBoolean ? (CborBoolean) duplicateValue : null) == null) {
                            ProvisionCodec.fail();
                            throw null;
                        }
                        response = new DuplicateProvisionResult();
                    }
                    return response;
                } catch (Exception unused2) {
                    ProvisionCodec.fail();
                    throw null;
                }
            }
        }
    }
}
