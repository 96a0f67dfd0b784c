/*
 * Encrypts and decrypts recovery backup files. A file is a CBOR envelope holding a header map
 * (magic, version, 32-byte salt, 12-byte nonce) and an AES-GCM ciphertext of a CBOR body.
 * createBackup encodes the caller's body, validates it with parseBackupBody, derives a key from
 * the recovery bundle's secretB plus the salt and the "backup-file-v1" label, and encrypts with
 * the encoded header as associated data. restoreBackup reverses those steps and authenticates
 * before it parses the body. Both entry points work on copies of the caller's secrets, wipe every
 * intermediate buffer in finally blocks, close the derived SecretBundle2, and turn crypto and
 * codec failures into RecoveryBackupException codes.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class RecoveryBackup {
    /**
     * Allowed key sets handed to ListFactory.checkKeys for the outer envelope, the backup header,
     * the decrypted body, each contact entry and each route entry.
     */
    public static final Set<String> envelopeKeys;
    public static final Set<String> backupHeaderKeys;
    public static final Set<String> bodyKeys;
    public static final Set<String> routeBodyKeys;
    public static final Set<String> routeKeys;
    /**
     * Built from a pattern that allows 8 to 64 characters drawn from letters, digits, '_' and '-'.
     * It is applied both to the caller's allowed route ids and to every relayId inside a backup.
     */
    public static final RefOrRegex idPattern;

    static {
        envelopeKeys = ByteArrays.setOf("header", "ciphertext");
        backupHeaderKeys = ByteArrays.setOf("magic", "version", "salt", "nonce");

        bodyKeys = ByteArrays.setOf("profile", "version", "type", "savedAt", "descriptor", "maxEpoch", "currentCertificate", "preparedCertificates", "revokedIdentityDigests", "contacts");

        routeBodyKeys = ByteArrays.setOf("descriptor", "maxEpoch", "knownCertificates", "blocked", "consent", "relationIds", "revokedIdentityDigests", "routes");
        routeKeys = ByteArrays.setOf("relayId", "writeLocator", "writeCapability", "readLocator", "readCapability", "adminCapability");
        idPattern = new RefOrRegex("[A-Za-z0-9_-]{8,64}");
    }

    /** Copies the allowed relay ids and checks their count and format. */
    public static Set checkIdentifiers(LinkedHashSet allowedRouteIds) {
        Set ids = ListUtil.copySet(allowedRouteIds);
        int n = ids.size();
        // More than 256 allowed ids is rejected with LIMIT_EXCEEDED before any format check runs.
        ListFactory.require(n <= 256, ErrorCode11.LIMIT_EXCEEDED);
        boolean allMatch = true;
        // The scan stops at the first id that fails idPattern, and the single ensure below then
        // rejects the whole set.
        for (Object obj : ids) {
            if (!idPattern.b((CharSequence) obj)) {
                allMatch = false;
                break;
            }
        }
        ListFactory.ensure(allMatch);
        return ids;
    }

    /** Decrypts and validates a backup file; all intermediate buffers are wiped afterwards. */
    public static RecoveryBackup2 restoreBackup(byte[] encryptedBackup, byte[] secret64, LinkedHashSet allowedRouteIds) {
        try {
            // The recovery secret must be exactly 64 bytes. The file must be 1 to 4194304 bytes,
            // so the upper bound 4194305 is exclusive.
            ListFactory.ensure(secret64.length == 64);
            int size = encryptedBackup.length;
            ListFactory.require(1 <= size && size < 4194305, ErrorCode11.LIMIT_EXCEEDED);
            Set checkIdentifiers = checkIdentifiers(allowedRouteIds);
            // Working copies let the finally block wipe the secret and the file bytes without
            // touching the caller's arrays.
            byte[] copy = Arrays.copyOf(secret64, secret64.length);
            byte[] backupCopy = Arrays.copyOf(encryptedBackup, encryptedBackup.length);
            CborMap envelope = null;
            byte[] backupSalt = null;
            byte[] nonce = null;
            byte[] ciphertext = null;
            byte[] headerEncoded = null;
            byte[] encryptionKey = null;
            byte[] plaintext = null;
            CborMap body = null;
            try {
                // Envelope, header and fields are decoded with outerOptions, the same options
                // createBackup uses to encode them.
                envelope = ListFactory.parseCbor(backupCopy, ListFactory.outerOptions);
                LinkedHashMap checkKeys = ListFactory.checkKeys(envelope, envelopeKeys);
                Object headerValue = MapExtensions.W0(checkKeys, "header");
                CborMap cborMap = headerValue instanceof CborMap ? (CborMap) headerValue : null;
                if (cborMap == null) {
                    ListFactory.fail();
                    throw null;
                }
                LinkedHashMap checkKeys2 = ListFactory.checkKeys(cborMap, backupHeaderKeys);
                // Only the exact magic string with version 1 is accepted; anything else fails
                // before any key is derived.
                ListFactory.ensure(ListFactory.getString("magic", checkKeys2).equals("INPERSON-RECOVERY-BACKUP")
                        && ListFactory.getLong("version", checkKeys2) == 1L);
                backupSalt = ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys2, "salt"), 32, 32);
                nonce = ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys2, "nonce"), 12, 12);
                // The ciphertext must be at least 16 bytes, because an AES-GCM output always
                // carries a 16-byte tag even for an empty plaintext.
                ciphertext = ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys, "ciphertext"), 16, 4194304);
                // The associated data is re-encoded from the parsed header map rather than sliced
                // from the file. It therefore matches only when outerOptions reproduce the bytes
                // that createBackup authenticated.
                headerEncoded = TableProtocol.encodeCbor(cborMap, ListFactory.outerOptions);
                SecretBundle2 secretBundle = RecoveryKeys.deriveRecoveryKeys(copy);
                RecoveryBackup2 restoredBackup;
                Throwable failure = null;
                try {
                    byte[] secretB;
                    // The closed check and the copy of secretB happen under the bundle's lock, so
                    // a concurrent close cannot slip between them. The local copy can then be
                    // wiped as soon as the key is derived.
                    synchronized (secretBundle) {
                        byte[] stored = secretBundle.secretB;
                        if (secretBundle.closed) {
                            throw new RecoveryCryptoException(ErrorKind.CLOSED);
                        }
                        secretB = Arrays.copyOf(stored, stored.length);
                    }
                    try {
                        encryptionKey = Curve25519Utils.deriveKey(secretB, backupSalt, CborCodec.labelBytes("backup-file-v1"));
                    } finally {
                        Arrays.fill(secretB, 0, secretB.length, (byte) 0);
                    }
                    // A tampered header, salt or nonce, or a wrong secret, fails here, before any
                    // body field is read. A RecoveryCryptoException with AUTHENTICATION_FAILED
                    // becomes ErrorCode11.AUTHENTICATION_FAILED; any other reason becomes
                    // INVALID_SCHEMA.
                    plaintext = Curve25519Utils.aesGcmDecrypt(encryptionKey, nonce, headerEncoded, ciphertext);
                    // The body is parsed with innerOptions and then validated against the keys
                    // derived from this same secret. A body that decrypts correctly but describes
                    // another account still fails, with SEED_MISMATCH.
                    body = ListFactory.parseCbor(plaintext, ListFactory.innerOptions);
                    parseBackupBody(body, secretBundle, checkIdentifiers);
                    restoredBackup = new RecoveryBackup2(plaintext);
                } catch (Throwable th) {
                    failure = th;
                    throw th;
                } finally {
                    // Runs on success and on failure alike. The pending failure is passed along so
                    // the bundle is closed without losing the original exception.
                    ObjectsHelper.closeFinally(secretBundle, failure);
                }
                return restoredBackup;
            } finally {
                Arrays.fill(copy, 0, copy.length, (byte) 0);
                Arrays.fill(backupCopy, 0, backupCopy.length, (byte) 0);
                if (plaintext != null) {
                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                }
                if (ciphertext != null) {
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                }
                if (encryptionKey != null) {
                    Arrays.fill(encryptionKey, 0, encryptionKey.length, (byte) 0);
                }
                if (headerEncoded != null) {
                    Arrays.fill(headerEncoded, 0, headerEncoded.length, (byte) 0);
                }
                if (backupSalt != null) {
                    Arrays.fill(backupSalt, 0, backupSalt.length, (byte) 0);
                }
                if (nonce != null) {
                    Arrays.fill(nonce, 0, nonce.length, (byte) 0);
                }
                // CBOR maps may hold byte strings taken from the secret data, so they are cleared
                // as well as the raw arrays. A null map means parsing never got that far.
                ListFactory.clearMap(body);
                ListFactory.clearMap(envelope);
            }
        } catch (RecoveryBackupException e) {
            // Errors already carrying a backup code pass through unchanged, so the broader
            // handlers below do not remap them.
            throw e;
        } catch (RecoveryCryptoException e) {
            // Only an authentication failure keeps its own code, which covers a wrong secret or
            // tampered bytes. Every other crypto reason, including CLOSED, is reported as
            // INVALID_SCHEMA.
            ErrorCode11 errorCode = e.reason == ErrorKind.AUTHENTICATION_FAILED ? ErrorCode11.AUTHENTICATION_FAILED : ErrorCode11.INVALID_SCHEMA;
            throw new RecoveryBackupException(errorCode);
        } catch (CodecException e) {
            // A codec size-limit violation keeps LIMIT_EXCEEDED; any other decoding problem
            // becomes INVALID_SCHEMA.
            ErrorCode11 errorCode = e.reason == CborError.LIMIT_EXCEEDED ? ErrorCode11.LIMIT_EXCEEDED : ErrorCode11.INVALID_SCHEMA;
            throw new RecoveryBackupException(errorCode);
        } catch (IllegalArgumentException e) {
            ListFactory.fail();
            throw null;
        }
    }

    /** Validates the body against the recovery keys and encrypts it into a backup file. */
    public static byte[] createBackup(CborMap plaintextBody, byte[] secret64, byte[] secretD, LinkedHashSet allowedRouteIds) {
        try {
            // secret64 must be 64 bytes and secretD 32 bytes; secretD is later compared with the
            // descriptor digest.
            ListFactory.ensure(secret64.length == 64 && secretD.length == 32);
            Set checkIdentifiers = checkIdentifiers(allowedRouteIds);
            byte[] copy = Arrays.copyOf(secret64, secret64.length);
            byte[] copy2 = Arrays.copyOf(secretD, secretD.length);
            byte[] backupSalt = new byte[32];
            byte[] nonce = new byte[12];
            CborMap envelope = null;
            CborMap header = null;
            byte[] headerEncoded = null;
            byte[] plaintext = null;
            CborMap body = null;
            byte[] ciphertext = null;
            byte[] encryptionKey = null;
            try {
                // The caller's map is encoded and then parsed back, so validation runs on exactly
                // the bytes that get encrypted. restoreBackup will also decode those same bytes
                // with innerOptions.
                plaintext = TableProtocol.encodeCbor(plaintextBody, ListFactory.innerOptions);
                body = ListFactory.parseCbor(plaintext, ListFactory.innerOptions);
                SecretBundle2 secretBundle = RecoveryKeys.deriveRecoveryKeys(copy);
                byte[] envelopeBytes;
                Throwable failure = null;
                try {
                    // parseBackupBody validates the whole body and returns the account descriptor.
                    // The descriptor's digest must equal secretD, checked with
                    // MessageDigest.isEqual, or the call fails with PIN_MISMATCH before any random
                    // bytes or key material are produced.
                    ListFactory.require(MessageDigest.isEqual(copy2, parseBackupBody(body, secretBundle, checkIdentifiers).digest()), ErrorCode11.PIN_MISMATCH);
                    // Each backup gets a fresh random salt and nonce, so two backups of the same
                    // body under the same secret use different keys and nonces.
                    SecureRandom secureRandom = new SecureRandom();
                    secureRandom.nextBytes(backupSalt);
                    secureRandom.nextBytes(nonce);
                    // The header is built in the field order magic, version, salt, nonce. Its
                    // encoding becomes the AES-GCM associated data, which binds the salt and nonce
                    // to the ciphertext.
                    header = ListFactory.mapOf(new CborField("magic", new CborString("INPERSON-RECOVERY-BACKUP")), new CborField("version", new CborInteger(1L)), new CborField("salt", new CborByteString(backupSalt)), new CborField("nonce", new CborByteString(nonce)));
                    headerEncoded = TableProtocol.encodeCbor(header, ListFactory.outerOptions);
                    byte[] secretB;
                    synchronized (secretBundle) {
                        byte[] stored = secretBundle.secretB;
                        if (secretBundle.closed) {
                            throw new RecoveryCryptoException(ErrorKind.CLOSED);
                        }
                        secretB = Arrays.copyOf(stored, stored.length);
                    }
                    try {
                        encryptionKey = Curve25519Utils.deriveKey(secretB, backupSalt, CborCodec.labelBytes("backup-file-v1"));
                    } finally {
                        Arrays.fill(secretB, 0, secretB.length, (byte) 0);
                    }
                    ciphertext = Curve25519Utils.aesGcmEncrypt(encryptionKey, nonce, headerEncoded, plaintext);
                    envelope = ListFactory.mapOf(new CborField("header", header), new CborField("ciphertext", new CborByteString(ciphertext)));
                    // The envelope embeds the same header map object whose encoding was
                    // authenticated, so restoreBackup can re-encode it and obtain matching
                    // associated data.
                    envelopeBytes = TableProtocol.encodeCbor(envelope, ListFactory.outerOptions);
                } catch (Throwable th) {
                    failure = th;
                    throw th;
                } finally {
                    ObjectsHelper.closeFinally(secretBundle, failure);
                }
                return envelopeBytes;
            } finally {
                Arrays.fill(copy, 0, copy.length, (byte) 0);
                Arrays.fill(copy2, 0, copy2.length, (byte) 0);
                // Salt and nonce are always allocated at 32 and 12 bytes, so fixed bounds cover
                // them whether or not they were filled.
                Arrays.fill(backupSalt, 0, 32, (byte) 0);
                Arrays.fill(nonce, 0, 12, (byte) 0);
                if (encryptionKey != null) {
                    Arrays.fill(encryptionKey, 0, encryptionKey.length, (byte) 0);
                }
                if (plaintext != null) {
                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                }
                if (ciphertext != null) {
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                }
                if (headerEncoded != null) {
                    Arrays.fill(headerEncoded, 0, headerEncoded.length, (byte) 0);
                }
                ListFactory.clearMap(body);
                ListFactory.clearMap(envelope);
                ListFactory.clearMap(header);
            }
        } catch (RecoveryBackupException e) {
            throw e;
        } catch (RecoveryCryptoException e) {
            ErrorCode11 errorCode = e.reason == ErrorKind.AUTHENTICATION_FAILED ? ErrorCode11.AUTHENTICATION_FAILED : ErrorCode11.INVALID_SCHEMA;
            throw new RecoveryBackupException(errorCode);
        } catch (CodecException e) {
            ErrorCode11 errorCode = e.reason == CborError.LIMIT_EXCEEDED ? ErrorCode11.LIMIT_EXCEEDED : ErrorCode11.INVALID_SCHEMA;
            throw new RecoveryBackupException(errorCode);
        } catch (IllegalArgumentException e) {
            ListFactory.fail();
            throw null;
        }
    }

    /**
     * Validates a decrypted backup body against the recovery secrets and returns the owner's
     * account descriptor. It checks the profile, version and type; the timestamp range; that
     * keyTwo and keyThree match the bundle's secretD and exportKey; the current and prepared
     * certificates and maxEpoch; and every contact with its certificates and routes. Any breach
     * fails through ListFactory with the matching error code.
     */
    public static RecoveryAccountDescriptor parseBackupBody(CborMap body, SecretBundle2 secrets, Set allowedRouteIds) {
        int cap1 = Capacity.capacityFor(1);
        LinkedHashMap checkKeys = ListFactory.checkKeys(body, bodyKeys);
        boolean z3;
        if (ListFactory.getString("profile", checkKeys).equals("INPERSON-IDENTITY-RECOVERY/1")) {
            long version = ListFactory.getLong("version", checkKeys);
            // The profile string must match, the version must be 1 or 2, and the type must be
            // RECOVERY_BACKUP_BODY.
            z3 = 1L <= version && version < 3L && ListFactory.getString("type", checkKeys).equals("RECOVERY_BACKUP_BODY");
        } else {
            z3 = false;
        }
        ListFactory.ensure(z3);
        long savedAt = ListFactory.getLong("savedAt", checkKeys);
        // savedAt must lie in [0, 2^53), the range of integers a double can hold exactly.
        ListFactory.ensure(0L <= savedAt && savedAt < 9007199254740992L);
        // At most 8 prepared certificates and 256 contacts are allowed. Revoked digests are also
        // capped at 256 and must be unique 32-byte values.
        List array = ListFactory.getArray(checkKeys, "preparedCertificates", 0, 8);
        List array2 = ListFactory.getArray(checkKeys, "contacts", 0, 256);
        checkNoDuplicates(ListFactory.getArray(checkKeys, "revokedIdentityDigests", 0, 256));
        RecoveryAccountDescriptor parseAccountDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys, "descriptor"), 1, 512));
        byte[] keyTwoBytes = parseAccountDescriptor.keyTwo.toBytes();
        byte[] secretDCopy;
        synchronized (secrets) {
            byte[] stored = secrets.secretD;
            if (secrets.closed) {
                throw new RecoveryCryptoException(ErrorKind.CLOSED);
            }
            secretDCopy = Arrays.copyOf(stored, stored.length);
        }
        boolean z;
        // keyThree is compared only when keyTwo matches. Both comparisons use
        // MessageDigest.isEqual, and a mismatch on either fails with SEED_MISMATCH.
        if (MessageDigest.isEqual(keyTwoBytes, secretDCopy)) {
            byte[] keyThreeBytes = parseAccountDescriptor.keyThree.toBytes();
            byte[] exportKeyCopy;
            synchronized (secrets) {
                byte[] stored = secrets.exportKey;
                if (secrets.closed) {
                    throw new RecoveryCryptoException(ErrorKind.CLOSED);
                }
                exportKeyCopy = Arrays.copyOf(stored, stored.length);
            }
            z = MessageDigest.isEqual(keyThreeBytes, exportKeyCopy);
        } else {
            z = false;
        }
        ListFactory.require(z, ErrorCode11.SEED_MISMATCH);
        // Certificates are parsed against the owner's descriptor and may be at most 2048 bytes
        // each.
        RecoveryDeviceEpochCertificate parseDeviceEpochCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys, "currentCertificate"), 1, 2048), parseAccountDescriptor);
        long version = parseDeviceEpochCertificate.version;
        HashSet hashSet = new HashSet<>(cap1);
        // Java byte arrays compare by identity, so each digest is converted to a key before it
        // goes into the set. The current certificate's digest seeds the set, so a prepared copy of
        // it counts as a duplicate.
        hashSet.add(ByteArrays.toKey(parseDeviceEpochCertificate.getDigest(), new MultiFunction(7)));
        // j tracks the highest epoch seen. For example, current version 3 with prepared versions 4
        // and 6 gives j = 6, and maxEpoch must then be 6. With no prepared certificates, maxEpoch
        // must equal 3.
        long j = version;
        for (CborValue certificate : (Iterable<CborValue>) array) {
            RecoveryDeviceEpochCertificate parseDeviceEpochCertificate2 = IdentityRecoveryCodec.parseDeviceEpochCertificate(ListFactory.getBytes(certificate, 1, 2048), parseAccountDescriptor);
            long version2 = parseDeviceEpochCertificate2.version;
            // prepared certificates must be newer than the current one
            ListFactory.require(version2 > version, ErrorCode11.EPOCH_MISMATCH);
            ListFactory.require(hashSet.add(ByteArrays.toKey(parseDeviceEpochCertificate2.getDigest(), new MultiFunction(7))), ErrorCode11.DUPLICATE);
            j = Math.max(j, version2);
        }
        long maxEpoch = ListFactory.getLong("maxEpoch", checkKeys);
        // maxEpoch must fit in an unsigned 32-bit range, [0, 2^32), before it is compared with j.
        boolean z8 = 0L <= maxEpoch && maxEpoch < 4294967296L;
        ErrorCode11 errorCode = ErrorCode11.EPOCH_MISMATCH;
        ListFactory.require(z8, errorCode);
        ListFactory.require(maxEpoch == j, errorCode);
        HashSet hashSet3 = new HashSet<>(cap1);
        // The owner's keyOne seeds the contact set, so a contact carrying the owner's own keyOne
        // fails with DUPLICATE, just like two contacts sharing a keyOne.
        hashSet3.add(ByteArrays.toKey(parseAccountDescriptor.keyOne.toBytes(), new MultiFunction(7)));
        for (CborValue contact : (Iterable<CborValue>) array2) {
            // Each contact must be a CBOR map; any other value type is rejected.
            CborMap contactMap = contact instanceof CborMap ? (CborMap) contact : null;
            if (contactMap == null) {
                ListFactory.fail();
                throw null;
            }
            Iterable entries = contactMap.entries;
            int capacity = Capacity.capacityFor(IterableSizes.sizeOf(entries));
            if (capacity < 16) {
                capacity = 16;
            }
            // Contact keys are copied by hand instead of through checkKeys. This lets a contact
            // carry either only routeBodyKeys or routeBodyKeys plus the ConsentMetadata keys.
            LinkedHashMap checkKeys2 = new LinkedHashMap<>(capacity);
            for (CborEntry entry : (Iterable<CborEntry>) entries) {
                checkKeys2.put(entry.key.value, entry.value);
            }
            ListFactory.ensure(CollectionUtil.isSubset(checkKeys2.keySet(), routeBodyKeys) || CollectionUtil.isSubset(checkKeys2.keySet(), SetOps.union(routeBodyKeys, ConsentMetadata.consentKeys)));
            ListFactory.ensure(ConsentMetadata.isConsentValid(checkKeys2));
            // A contact needs 1 to 32 known certificates, at most one route and at most 32
            // relation ids.
            List array4 = ListFactory.getArray(checkKeys2, "knownCertificates", 1, 32);
            List array5 = ListFactory.getArray(checkKeys2, "routes", 0, 1);
            checkNoDuplicates(ListFactory.getArray(checkKeys2, "relationIds", 0, 32));
            checkNoDuplicates(ListFactory.getArray(checkKeys2, "revokedIdentityDigests", 0, 256));
            ListFactory.ensure(MapExtensions.W0(checkKeys2, "blocked") instanceof CborBoolean);
            // consent must be exactly "NONE" or "PREVIOUSLY_ACCEPTED".
            boolean contains = ByteArrays.setOf("NONE", "PREVIOUSLY_ACCEPTED").contains(ListFactory.getString("consent", checkKeys2));
            ListFactory.ensure(contains);
            RecoveryAccountDescriptor parseAccountDescriptor2 = IdentityRecoveryCodec.parseAccountDescriptor(ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys2, "descriptor"), 1, 512));
            // The contact's descriptor is parsed, and its keyOne must be new across the owner and
            // all earlier contacts.
            ListFactory.require(hashSet3.add(ByteArrays.toKey(parseAccountDescriptor2.keyOne.toBytes(), new MultiFunction(7))), ErrorCode11.DUPLICATE);
            HashSet hashSet4 = new HashSet<>();
            // The start value of -1 is always replaced, because at least one known certificate is
            // required. For example, versions 2 and 5 leave 5, which the contact's maxEpoch must
            // equal.
            long maxCertificate3 = -1L;
            for (CborValue knownCertificate : (Iterable<CborValue>) array4) {
                RecoveryDeviceEpochCertificate parseDeviceEpochCertificate3 = IdentityRecoveryCodec.parseDeviceEpochCertificate(ListFactory.getBytes(knownCertificate, 1, 2048), parseAccountDescriptor2);
                // Duplicate detection covers only this contact's own certificates; a fresh set is
                // created for each contact.
                ListFactory.require(hashSet4.add(ByteArrays.toKey(parseDeviceEpochCertificate3.getDigest(), new MultiFunction(7))), ErrorCode11.DUPLICATE);
                maxCertificate3 = Math.max(maxCertificate3, parseDeviceEpochCertificate3.version);
            }
            long contactMaxEpoch = ListFactory.getLong("maxEpoch", checkKeys2);
            boolean z9 = 0L <= contactMaxEpoch && contactMaxEpoch < 4294967296L;
            ErrorCode11 errorCode2 = ErrorCode11.EPOCH_MISMATCH;
            ListFactory.require(z9, errorCode2);
            ListFactory.require(contactMaxEpoch == maxCertificate3, errorCode2);
            for (CborValue route : (Iterable<CborValue>) array5) {
                LinkedHashMap checkKeys3 = ListFactory.checkKeys(route, routeKeys);
                String string = ListFactory.getString("relayId", checkKeys3);
                ListFactory.ensure(idPattern.b(string));
                // The relay id must pass the format check and also be in the caller's allowed set,
                // otherwise the call fails with ROUTE_NOT_ALLOWED.
                ListFactory.require(allowedRouteIds.contains(string), ErrorCode11.ROUTE_NOT_ALLOWED);
                byte[] bytes = ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys3, "writeLocator"), 32, 32);
                byte[] bytes2 = ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys3, "readLocator"), 32, 32);
                try {
                    // The write and read locators are 32 bytes each and must differ. Both are
                    // wiped even when the check fails.
                    ListFactory.ensure(!MessageDigest.isEqual(bytes, bytes2));
                } finally {
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                    Arrays.fill(bytes2, 0, bytes2.length, (byte) 0);
                }
                // capabilities are only checked for size, then wiped
                Iterator it5 = ListUtils.listOf(new String[]{"writeCapability", "readCapability", "adminCapability"}).iterator();
                while (it5.hasNext()) {
                    byte[] bytes3 = ListFactory.getBytes((CborValue) MapExtensions.W0(checkKeys3, (String) it5.next()), 32, 32);
                    Arrays.fill(bytes3, 0, bytes3.length, (byte) 0);
                }
            }
        }
        return parseAccountDescriptor;
    }

    /**
     * Each entry must be a 32-byte byte string and no value may appear twice; a repeat fails with
     * DUPLICATE. An empty list passes.
     */
    public static void checkNoDuplicates(List digests) {
        HashSet hashSet = new HashSet<>();
        Iterator it = digests.iterator();
        while (it.hasNext()) {
            byte[] bytes = ListFactory.getBytes((CborValue) it.next(), 32, 32);
            ListFactory.require(hashSet.add(ByteArrays.toKey(bytes, new MultiFunction(7))), ErrorCode11.DUPLICATE);
        }
    }
}
