/*
 * Builds and opens an encrypted route kit, a file that bundles a recovery backup with write grants
 * and is sealed under a key derived from a 64-byte recovery key. encryptRouteKit re-parses the
 * backup and runs the grants through filterWriteGrants. It then picks format version 1 or 2, wraps
 * the backup with RecoveryBackup.createBackup and AES-GCM encrypts a CBOR body, using the encoded
 * header as associated data. decryptRouteKit reverses these steps: it derives the same key through
 * deriveRouteKitKey, decrypts, restores the inner backup and re-runs the same grant filter against
 * it. Both wipe their intermediate buffers in finally or catch blocks, and turn unexpected
 * exceptions into a SCHEMA rejection while rethrowing RecoveryWireException unchanged.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RecoveryRouteKit {
    /**
     * Shared generator for the fresh salt and nonce drawn on each encryptRouteKit call.
     */
    public static final SecureRandom random = new SecureRandom();
    /**
     * Used as the CBOR limits for parsing the outer file and for encoding the header, in both
     * directions, so the header bytes fed to AES-GCM match on encrypt and decrypt.
     */
    public static final CborOptions kdfParams = new CborOptions(4, 32, 4194304);
    /**
     * Key set passed to Cbor.asMap when reading the backup body in filterWriteGrants.
     */
    public static final Set backupFieldNames = ByteArrays.toSet(new String[]{"profile", "version", "type", "savedAt", "descriptor", "maxEpoch",
            "currentCertificate", "preparedCertificates", "revokedIdentityDigests", "contacts"});
    /**
     * Key set for each contact entry; a contact may also use this set minus
     * ConsentMetadata.consentKeys.
     */
    public static final Set routeKitFieldNames = ByteArrays.toSet(new String[]{"descriptor", "maxEpoch", "knownCertificates", "blocked", "consent",
            "relationIds", "revokedIdentityDigests", "routes"});

    /**
     * Checks every grant against the backup's contacts and returns the accepted grants in input
     * order. A single failing grant makes the whole call go through Failures.fail and return null;
     * grants are not dropped one by one, so a non-null result holds every grant.
     */
    public static ArrayList filterWriteGrants(CborMap backup, ArrayList grants, LinkedHashSet allowlist) {
        // At most 256 grants and 256 allowlisted route ids are accepted.
        boolean withinLimits = grants.size() <= 256 && allowlist.size() <= 256;
        if (withinLimits) {
            for (Object entry : allowlist) {
                String routeId = (String) entry;
                // Route ids must be 8 to 64 characters from letters, digits, underscore and
                // hyphen; for example "route_01" passes and "abc" fails.
                if (!TextMatch.matches("[A-Za-z0-9_-]{8,64}", routeId, routeId)) {
                    withinLimits = false;
                    break;
                }
            }
        }
        Cbor.require(withinLimits);
        LinkedHashMap backupMap = Cbor.asMap(backup, backupFieldNames);
        boolean supported = false;
        // Only this profile with version 1 or 2 and type RECOVERY_BACKUP_BODY is supported;
        // version 3 is refused by the half-open range.
        if (Cbor.getString(backupMap, "profile").equals("INPERSON-IDENTITY-RECOVERY/1")) {
            long version = Cbor.getLong("version", backupMap);
            supported = 1L <= version && version < 3L && Cbor.getString(backupMap, "type").equals("RECOVERY_BACKUP_BODY");
        }
        Cbor.require(supported);
        RecoveryAccountDescriptor ownDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(Cbor.getBytes(backupMap, "descriptor", new IntInterval(1, 512, 1)));
        // The current certificate is parsed against the own descriptor, and its version later caps
        // each grant's writer certificate version.
        RecoveryDeviceEpochCertificate currentCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(
                Cbor.getBytes(backupMap, "currentCertificate", new IntInterval(1, 2048, 1)), ownDescriptor);

        // Index contacts by identity; the own identity, duplicates and legacy routes are rejected
        HashMap contactsByIdentity = new HashMap<>();
        // Up to 256 contacts are read.
        for (Object item : CborSupport.getList(backupMap, "contacts", 256)) {
            LinkedHashMap contact = Cbor.asMap((CborValue) item, null);
            Cbor.require(CollectionUtil.isSubset(contact.keySet(), routeKitFieldNames)
                    || CollectionUtil.isSubset(contact.keySet(), SetOps.minus(routeKitFieldNames, ConsentMetadata.consentKeys)));
            Cbor.require(ConsentMetadata.isConsentValid(contact));
            // The string form of the descriptor's keyOne bytes serves as the map key. The same
            // conversion is applied to the own descriptor and to grant owners, so all three must
            // stay in step.
            String identity = ByteArrays.joinToString(
                    IdentityRecoveryCodec.parseAccountDescriptor(Cbor.getBytes(contact, "descriptor", new IntInterval(1, 512, 1))).keyOne.getBytes(),
                    new MultiFunction(9));
            // Short-circuit order matters here: a contact matching the own identity is never
            // inserted, and a non-null previous value from put marks a duplicate identity.
            boolean isNewContact = !identity.equals(ByteArrays.joinToString(ownDescriptor.keyOne.getBytes(), new MultiFunction(9)))
                    && contactsByIdentity.put(identity, contact) == null;
            if (!isNewContact) {
                Failures.fail(RejectReason.CONTACT);
                return null;
            }
            // Routes are read with a cap of 1, and any non-empty list is rejected as a legacy
            // route.
            if (!CborSupport.getList(contact, "routes", 1).isEmpty()) {
                Failures.fail(RejectReason.LEGACY_ROUTE);
                return null;
            }
        }

        // Tracks grant keys so two grants with the same grantKey fail the call.
        HashSet seenGrantKeys = new HashSet<>();
        ArrayList accepted = new ArrayList<>(CollectionUtil.sizeOrDefault(grants));
        for (Object entry : grants) {
            // Each grant is re-encoded through buildGrantContext and parsed again, so the checks
            // run on the same form that the callers later encode into output.
            RecoveryWriteGrantEntry grant = ProtocolCodecs.parseWriteGrant(((RecoveryWriteGrantEntry) entry).buildGrantContext());
            RecoveryRouteContext context = grant.context;
            RecoveryRouteGrant basis = grant.basis();
            // The owner is looked up with the same identity string used when indexing contacts; an
            // owner without a contact entry is rejected.
            Map contact = (Map) contactsByIdentity.get(ByteArrays.joinToString(context.ownerIdentity.keyOne.getBytes(), new MultiFunction(9)));
            if (contact == null) {
                Failures.fail(RejectReason.CONTACT);
                return null;
            }
            // The grant's consent generation must equal the contact's current one.
            if (grant.consentGeneration != ConsentMetadata.getConsentGeneration(contact)) {
                Failures.fail(RejectReason.BINDING);
                return null;
            }
            if (!seenGrantKeys.add(grant.grantKey())) {
                Failures.fail(RejectReason.CONTACT);
                return null;
            }
            // A missing or non-boolean blocked value is treated like a blocked contact; only an
            // explicit false with consent PREVIOUSLY_ACCEPTED passes.
            Object blockedValue = contact.get("blocked");
            CborBoolean blocked = blockedValue instanceof CborBoolean ? (CborBoolean) blockedValue : null;
            if (blocked == null || blocked.value || !Cbor.getString(contact, "consent").equals("PREVIOUSLY_ACCEPTED")) {
                Failures.fail(RejectReason.CONTACT);
                return null;
            }
            RecoveryAccountDescriptor contactDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(Cbor.getBytes(contact, "descriptor", new IntInterval(1, 512, 1)));
            // The writer's keyTwo must match the own descriptor and the owner's keyTwo must match
            // the contact's descriptor.
            if (!Arrays.equals(context.writerIdentity.keyTwo.getBytes(), ownDescriptor.keyTwo.getBytes())
                    || !Arrays.equals(context.ownerIdentity.keyTwo.getBytes(), contactDescriptor.keyTwo.getBytes())) {
                Failures.fail(RejectReason.BINDING);
                return null;
            }
            boolean relationKnown = false;
            // The grant's relation id must appear among up to 32 stored relation ids; entries that
            // are not byte strings are skipped.
            for (Object relation : CborSupport.getList(contact, "relationIds", 32)) {
                if (relation instanceof CborByteString
                        && Arrays.equals(((CborByteString) relation).getBytes(), context.relationId.bytes())) {
                    relationKnown = true;
                    break;
                }
            }
            if (!relationKnown) {
                Failures.fail(RejectReason.BINDING);
                return null;
            }
            boolean certificateKnown = false;
            // The owner certificate is serialized and compared byte for byte with each of up to 32
            // known certificates.
            for (Object certificate : CborSupport.getList(contact, "knownCertificates", 32)) {
                if (certificate instanceof CborByteString
                        && Arrays.equals(((CborByteString) certificate).getBytes(), IdentityRecoveryCodec.serializeDeviceEpochCertificate(context.ownerCertificate))) {
                    certificateKnown = true;
                    break;
                }
            }
            if (!certificateKnown) {
                Failures.fail(RejectReason.BINDING);
                return null;
            }
            // A writer certificate newer than the current one is refused: with current version 3,
            // writer version 4 fails while 3 or 2 passes.
            if (context.writerCertificate.version > currentCertificate.version) {
                Failures.fail(RejectReason.BINDING);
                return null;
            }
            // The grant's peer route id must be allowlisted.
            if (!allowlist.contains((String) basis.peer.backing)) {
                Failures.fail(RejectReason.ALLOWLIST);
                return null;
            }
            accepted.add(grant);
        }
        return accepted;
    }

    /**
     * Derives the 32-byte-or-so file key by expanding the recovery key into a key bundle, copying
     * its secretB, and passing that with the salt and a version-tagged info string to
     * Curve25519Utils.deriveKey, so versions 1 and 2 give different keys from the same inputs.
     */
    public static byte[] deriveRouteKitKey(long version, byte[] recoveryKey, byte[] salt) {
        SecretBundle2 keys = RecoveryKeys.deriveRecoveryKeys(recoveryKey);
        Throwable failure = null;
        try {
            byte[] secret;
            // The closed check and the read of secretB happen under the bundle's lock so they see
            // one consistent state.
            synchronized (keys) {
                byte[] stored = keys.secretB;
                if (keys.closed) {
                    throw new RecoveryCryptoException(ErrorKind.CLOSED);
                }
                secret = Arrays.copyOf(stored, stored.length);
            }
            try {
                return Curve25519Utils.deriveKey(secret, salt, ("INPERSON-RECOVERY-ROUTE-KIT-FILE-v" + version).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } finally {
                // The secret copy is zeroed whether or not deriveKey throws.
                Arrays.fill(secret, 0, secret.length, (byte) 0);
            }
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            // Closes the bundle on every path, passing along the failure in flight, if any.
            CollectionUtil.closeFinally(keys, failure);
        }
    }

    /**
     * Opens a route kit and returns the restored backup bytes, the re-encoded accepted grants and
     * the inner backup file.
     */
    public static RestoredRouteKit decryptRouteKit(byte[] routeKit, byte[] recoveryKey, LinkedHashSet allowlist) {
        try {
            // The recovery key must be exactly 64 bytes.
            Cbor.require(recoveryKey.length == 64);
            CborOptions limits = kdfParams;
            CborValue outer = Cbor.parse(routeKit, limits);
            LinkedHashMap outerMap = Cbor.asMap(outer, ByteArrays.toSet(new String[]{"header", "ciphertext"}));
            CborValue header = (CborValue) MapUtil.getValue(outerMap, "header");
            LinkedHashMap headerMap = Cbor.asMap(header, ByteArrays.toSet(new String[]{"magic", "version", "salt", "nonce"}));
            long version = Cbor.getLong("version", headerMap);
            // The magic string must match and the header version must be 1 or 2.
            Cbor.require(Cbor.getString(headerMap, "magic").equals("INPERSON-RECOVERY-ROUTE-KIT") && 1L <= version && version < 3L);
            // Works on a copy so the final wipe never zeroes the caller's key.
            byte[] keyCopy = Arrays.copyOf(recoveryKey, recoveryKey.length);
            // Salt must be exactly 32 bytes and nonce exactly 12.
            byte[] salt = Cbor.getBytes(headerMap, "salt", new IntInterval(32, 32, 1));
            byte[] nonce = Cbor.getBytes(headerMap, "nonce", new IntInterval(12, 12, 1));
            byte[] fileKey = deriveRouteKitKey(version, keyCopy, salt);
            byte[] plaintext = null;
            CborValue body = null;
            try {
                try {
                    // The header is re-encoded with the same limits encryptRouteKit used and
                    // serves as associated data, so any change to the header makes decryption
                    // fail.
                    plaintext = Curve25519Utils.aesGcmDecrypt(fileKey, nonce, CborCodec.encode(header, limits),
                            Cbor.getBytes(outerMap, "ciphertext", new IntInterval(16, 4194304, 1)));
                } catch (Exception e) {
                    // Any failure while opening the ciphertext is reported as an authentication failure
                    throw new RecoveryWireException(RejectReason.AUTH);
                }
                body = Cbor.parse(plaintext, CborSupport.defaultLimits);
                LinkedHashMap bodyMap = Cbor.asMap(body,
                        ByteArrays.toSet(new String[]{"profile", "version", "type", "backupFile", "writeGrants"}));
                // The body's profile suffix and version must agree with the header version; for
                // example, a version 2 header with profile ending in "/1" fails.
                Cbor.require(Cbor.getString(bodyMap, "profile").equals("INPERSON-RECOVERY-ROUTE-KIT/" + version)
                        && Cbor.getLong("version", bodyMap) == version
                        && Cbor.getString(bodyMap, "type").equals("RECOVERY_ROUTE_KIT_BODY"));
                byte[] backupFile = Cbor.getBytes(bodyMap, "backupFile", new IntInterval(1, 4194304, 1));
                try {
                    // The inner backup is restored with the same key copy and allowlist.
                    RecoveryBackup2 restored = RecoveryBackup.restoreBackup(backupFile, keyCopy, allowlist);
                    Throwable failure = null;
                    try {
                        CborMap storedBackup;
                        synchronized (restored) {
                            if (restored.closed) {
                                throw new RecoveryCryptoException(ErrorKind.CLOSED);
                            }
                            // The closed flag is checked under the same lock before each read of
                            // restored.backupData. The second read at the copy below repeats the
                            // check.
                            storedBackup = (CborMap) CborCodec.decode(restored.backupData, Cbor.backupLimits);
                        }
                        // Up to 256 grants are read from the body.
                        List writeGrants = CborSupport.getList(bodyMap, "writeGrants", 256);
                        ArrayList grants = new ArrayList<>(CollectionUtil.sizeOrDefault(writeGrants));
                        for (Object item : writeGrants) {
                            grants.add(ProtocolCodecs.parseWriteGrant((CborValue) item));
                        }
                        try {
                            // Only version 2 kits may carry grants with an extension
                            boolean compatible = true;
                            // This mirrors encryptRouteKit, which writes version 1 only when no
                            // grant has a consentGate.
                            if (version != 2L) {
                                for (Object grant : grants) {
                                    if (((RecoveryWriteGrantEntry) grant).consentGate != null) {
                                        compatible = false;
                                        break;
                                    }
                                }
                            }
                            Cbor.require(compatible);
                            // Grants are filtered against the restored backup, not against
                            // anything in the kit body itself.
                            ArrayList accepted = filterWriteGrants(storedBackup, grants, allowlist);
                            byte[] backupBytes;
                            synchronized (restored) {
                                if (restored.closed) {
                                    throw new RecoveryCryptoException(ErrorKind.CLOSED);
                                }
                                byte[] stored = restored.backupData;
                                backupBytes = Arrays.copyOf(stored, stored.length);
                            }
                            ArrayList encodedGrants = new ArrayList<>(CollectionUtil.sizeOrDefault(accepted));
                            for (Object grant : accepted) {
                                encodedGrants.add(((RecoveryWriteGrantEntry) grant).buildGrantContext());
                            }
                            // Accepted grants are re-encoded as a single CBOR array.
                            byte[] grantBytes = CborCodec.encode(new CborArray(encodedGrants), CborSupport.defaultLimits);
                            try {
                                // The local backupBytes and grantBytes are zeroed once the
                                // constructor returns or throws.
                                return new RestoredRouteKit(backupBytes, grantBytes, backupFile);
                            } finally {
                                Arrays.fill(backupBytes, 0, backupBytes.length, (byte) 0);
                                Arrays.fill(grantBytes, 0, grantBytes.length, (byte) 0);
                            }
                        } finally {
                            // Wipes the decoded backup tree on every path.
                            CborSupport.wipe(storedBackup);
                        }
                    } catch (Throwable e) {
                        failure = e;
                        throw e;
                    } finally {
                        // Closes the restored backup on every path, passing along the failure in
                        // flight, if any.
                        CollectionUtil.closeFinally(restored, failure);
                    }
                } finally {
                    Arrays.fill(backupFile, 0, backupFile.length, (byte) 0);
                }
            } finally {
                // Runs on every path, including an AUTH failure, clearing the key copy, salt,
                // nonce, file key, plaintext and the parsed body and outer trees.
                Arrays.fill(keyCopy, 0, keyCopy.length, (byte) 0);
                Arrays.fill(salt, 0, salt.length, (byte) 0);
                Arrays.fill(nonce, 0, nonce.length, (byte) 0);
                Arrays.fill(fileKey, 0, 32, (byte) 0);
                if (plaintext != null) {
                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                }
                CborSupport.wipe(body);
                CborSupport.wipe(outer);
            }
        } catch (RecoveryWireException e) {
            throw e;
        } catch (Exception e) {
            Failures.fail(RejectReason.SCHEMA);
            return null;
        }
    }

    /**
     * Seals a backup and its accepted grants into a route kit file under a fresh salt and nonce.
     */
    public static byte[] encryptRouteKit(CborMap backup, ArrayList grants, byte[] recoveryKey, byte[] sas, LinkedHashSet allowlist) {
        CborLimits bodyLimits = CborSupport.defaultLimits;
        try {
            // The recovery key must be 64 bytes and the sas 32 bytes.
            Cbor.require(recoveryKey.length == 64 && sas.length == 32);
            byte[] backupBytes = CborCodec.encode(backup, bodyLimits);
            // Encoding and re-parsing yields a separate tree, so the later wipes act on this copy
            // instead of the caller's backup.
            CborMap backupCopy = (CborMap) Cbor.parse(backupBytes, bodyLimits);
            // Grants are filtered before anything is encrypted, so a bad grant stops the call
            // early.
            ArrayList accepted = filterWriteGrants(backupCopy, grants, allowlist);
            // Grants with an extension require format version 2
            long version = 1L;
            // One grant with a consentGate raises the whole file to version 2; with none, the file
            // stays at version 1.
            for (Object grant : accepted) {
                if (((RecoveryWriteGrantEntry) grant).consentGate != null) {
                    version = 2L;
                    break;
                }
            }
            byte[] keyCopy = Arrays.copyOf(recoveryKey, recoveryKey.length);
            byte[] backupFile = null;
            byte[] body = null;
            byte[] fileKey = null;
            byte[] result;
            try {
                // The inner backup file is created from the copy with the same key, sas and
                // allowlist.
                backupFile = RecoveryBackup.createBackup(backupCopy, keyCopy, sas, allowlist);
                ArrayList encodedGrants = new ArrayList<>(CollectionUtil.sizeOrDefault(accepted));
                for (Object grant : accepted) {
                    encodedGrants.add(((RecoveryWriteGrantEntry) grant).buildGrantContext());
                }
                // The field values here must match what decryptRouteKit checks: the profile suffix
                // and the version equal the header version.
                body = CborCodec.encode(Cbor.buildMap(
                        new CborPair("profile", new CborString("INPERSON-RECOVERY-ROUTE-KIT/" + version)),
                        new CborPair("version", new CborInteger(version)),
                        new CborPair("type", new CborString("RECOVERY_ROUTE_KIT_BODY")),
                        new CborPair("backupFile", new CborByteString(backupFile)),
                        new CborPair("writeGrants", new CborArray(encodedGrants))), bodyLimits);
                // A new salt and nonce for each call give every file its own key and nonce.
                byte[] salt = new byte[32];
                random.nextBytes(salt);
                byte[] nonce = new byte[12];
                random.nextBytes(nonce);
                CborMap header = Cbor.buildMap(
                        new CborPair("magic", new CborString("INPERSON-RECOVERY-ROUTE-KIT")),
                        new CborPair("version", new CborInteger(version)),
                        new CborPair("salt", new CborByteString(salt)),
                        new CborPair("nonce", new CborByteString(nonce)));
                fileKey = deriveRouteKitKey(version, keyCopy, salt);
                // The header encoded with kdfParams is bound as associated data, matching the
                // re-encoding in decryptRouteKit.
                byte[] ciphertext = Curve25519Utils.aesGcmEncrypt(fileKey, nonce, CborCodec.encode(header, kdfParams), body);
                try {
                    // The header goes in as a map rather than as bytes, so the decoder must
                    // re-encode it to the same bytes.
                    result = CborCodec.encode(Cbor.buildMap(new CborPair("header", header),
                            new CborPair("ciphertext", new CborByteString(ciphertext))), kdfParams);
                } finally {
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                    Arrays.fill(salt, 0, 32, (byte) 0);
                    Arrays.fill(nonce, 0, 12, (byte) 0);
                }
            } catch (Throwable e) {
                // On failure the buffers created so far are zeroed before rethrowing; the null
                // checks cover failures before each buffer exists.
                Arrays.fill(keyCopy, 0, keyCopy.length, (byte) 0);
                Arrays.fill(backupBytes, 0, backupBytes.length, (byte) 0);
                if (backupFile != null) {
                    Arrays.fill(backupFile, 0, backupFile.length, (byte) 0);
                }
                if (body != null) {
                    Arrays.fill(body, 0, body.length, (byte) 0);
                }
                if (fileKey != null) {
                    Arrays.fill(fileKey, 0, fileKey.length, (byte) 0);
                }
                CborSupport.wipe(backupCopy);
                throw e;
            }
            // The success path repeats the same wipes before returning the encoded file.
            Arrays.fill(keyCopy, 0, keyCopy.length, (byte) 0);
            Arrays.fill(backupBytes, 0, backupBytes.length, (byte) 0);
            Arrays.fill(backupFile, 0, backupFile.length, (byte) 0);
            Arrays.fill(body, 0, body.length, (byte) 0);
            Arrays.fill(fileKey, 0, 32, (byte) 0);
            CborSupport.wipe(backupCopy);
            return result;
        } catch (RecoveryWireException e) {
            throw e;
        } catch (Exception e) {
            Failures.fail(RejectReason.SCHEMA);
            return null;
        }
    }
}
