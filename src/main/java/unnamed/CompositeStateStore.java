/*
 * Stores one encrypted composite snapshot per namespace and device ID in a JournalStore journal,
 * encrypted with an AES-GCM key held in AndroidKeyStore and bound to a 32-byte identity digest.
 * publishSnapshot checks the caller's expected head against the current journal head and encrypts
 * the snapshot for the next generation. The associated data comes from buildPublicationContext.
 * The frame is written through the journal, then decrypted again and compared byte for byte with
 * the input. readState and inspectState turn the journal state into a head plus plaintext through
 * resolveState, and fail on locked, keyless or orphaned states. The public entry points
 * inspectState, readState, publishSnapshot and cleanupSession hold one fair ReentrantLock, and
 * most temporary byte arrays are overwritten with zeros after use.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Instances are built per namespace and device ID, and each instance owns its journal, its key
 * alias and a private copy of the identity digest.
 */
public final class CompositeStateStore {
    /**
     * Four-byte marker that starts each frame written by encryptSnapshot; decryptCiphertext
     * compares it before reading anything else.
     */
    public static final byte[] magic = new byte[]{66, 49, 65, 69};
    /**
     * Fixed label written at the front of every publication context, so a GCM tag computed here
     * only verifies with associated data that begins with this exact label.
     */
    public static final byte[] contextLabel = ResourceUtils.getBytesNonNull(StandardCharsets.UTF_8, "example.vendor.exp6/b1/composite-aead/v1", StandardCharsets.UTF_8);
    /**
     * Allows 1 to 40 letters, digits, dots, underscores or hyphens; the namespace is also embedded
     * in both keystore aliases and the journal name.
     */
    public static final RegexPattern namespacePattern = new RegexPattern("[A-Za-z0-9._-]{1,40}");
    /**
     * Allows 8 to 128 letters, digits, underscores or hyphens; no dots.
     */
    public static final RegexPattern deviceIdPattern = new RegexPattern("[A-Za-z0-9_-]{8,128}");
    public final String namespace;
    public final String deviceId;
    public final Context appContext;
    /**
     * Must be exactly 32 bytes and not all zeros; it is written into every publication context, so
     * ciphertext only decrypts for the same digest.
     */
    public final byte[] identityDigest;
    /**
     * Fair lock, so waiting threads acquire it in arrival order; it is reentrant, which lets
     * publishSnapshot call inspectState while holding it.
     */
    public final ReentrantLock lock;
    /**
     * AndroidKeyStore alias of this namespace's AES key; cleanupSession rebuilds the same string
     * when it deletes the key.
     */
    public final String keyAlias;
    /**
     * Holds the published heads and frames; this class only reaches its state through
     * readHistorical, withWriterLock, writeActiveHead and cleanupSession.
     */
    public final JournalStore journal;

    /**
     * The digest is copied first, then the alias and journal are built, and only after that are
     * namespace, device ID and digest validated; each failed check goes through
     * ErrorReporter.fail.
     */
    public CompositeStateStore(Context context, String namespace, String deviceId, byte[] identityDigest) {
        context.getClass();
        identityDigest.getClass();

        this.namespace = namespace;
        this.deviceId = deviceId;
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        this.appContext = applicationContext;
        // Defensive copy, so later changes to the caller's array cannot change the bound identity.
        this.identityDigest = Arrays.copyOf(identityDigest, identityDigest.length);
        this.lock = new ReentrantLock(true);
        this.keyAlias = ResourceUtils.concat3("example.vendor.exp6.b1.", namespace, ".composite-aes.v1");
        try {
            this.journal = new JournalStore(this.appContext, ResourceUtils.concat3("example.vendor.exp6.b1.", namespace, ".journal-hmac.v1"), "exp6-b1-composite-".concat(namespace), this.identityDigest);
        } catch (IOException thrown) {
            // IOException from the journal constructor leaves this constructor unchecked through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }

        if (!namespacePattern.matches(namespace)) {
            ErrorReporter.fail("Invalid B1 repository namespace");
            throw null;
        }

        if (!deviceIdPattern.matches(deviceId)) {
            ErrorReporter.fail("Invalid B1 deviceId");
            throw null;
        }

        if (this.identityDigest.length != 32) {
            ErrorReporter.fail("Invalid B1 identity binding digest");
            throw null;
        }

        // The loop returns at the first nonzero byte, so falling out of it means every byte was
        // zero, and such a digest is refused.
        int length = this.identityDigest.length;
        for (int index = 0; index < length; index++) {
            if (this.identityDigest[index] != 0) {
                return;
            }
        }

        ErrorReporter.fail("Invalid B1 identity binding digest");
        throw null;
    }

    /**
     * Compares generation, active slot, state, context ID and slot frame digest, the last two with
     * MessageDigest.isEqual, and throws STALE_HEAD on any difference. A publish therefore fails if
     * the journal moved on after the caller read its head.
     */
    public static void requireSameHead(PublishedHead first, PublishedHead second) {
        if (first.generation != second.generation
                || first.activeSlot != second.activeSlot
                || first.state != second.state
                || !MessageDigest.isEqual(first.contextId, second.contextId)
                || !MessageDigest.isEqual(first.publishedSlotFrameDigest, second.publishedSlotFrameDigest)) {
            throw new MediaStateException(RecoveryErrorCode.STALE_HEAD, "Stale B1 composite head", null, 12);
        }
    }

    /**
     * Always publishes with allowInitialPublish false, so the current head comes from loadHead.
     * Example: a mask of 5 gives 5 & 4 = 4 and uses DefaultServerNames.INSTANCE; a mask of 3 gives
     * 0 and uses privateMaterial.
     */
    public static CompositeHead publishSnapshotWithDefaults(
            CompositeStateStore store,
            PublishedHead expectedHead,
            byte[] compositeSnapshot,
            List privateMaterial,
            int defaultMask
    ) {
        // Bit 4 of the mask selects the default material list.
        boolean mayUseDefaultMaterial = (defaultMask & 4) != 0;
        return store.publishSnapshot(expectedHead, compositeSnapshot,
                mayUseDefaultMaterial ? DefaultServerNames.INSTANCE : privateMaterial, false);
    }

    /**
     * Brute-force substring search: each byte-array entry in materials is slid over every start
     * offset of compositeState, and an exact match anywhere throws PRIVATE_MATERIAL_REJECTED.
     * Entries that are empty or longer than the state are skipped, and an empty list returns at
     * once.
     */
    public static void rejectPrivateMaterial(byte[] compositeState, List materials) {
        Iterator materialIterator = materials.iterator();

        nextMaterial:
        while (true) {
            if (!materialIterator.hasNext()) {
                return;
            }

            Object materialObject = materialIterator.next();
            byte[] material = (byte[]) materialObject;
            if (material.length == 0 || material.length > compositeState.length) {
                continue;
            }

            // Last offset where the material still fits. Example: a 4-byte state and a 2-byte
            // material give lastStart 2, so offsets 0, 1 and 2 are tried.
            int lastStart = compositeState.length - material.length;
            if (lastStart < 0) {
                continue;
            }

            int offset = 0;
            nextOffset:
            while (true) {
                int length = material.length;
                for (int index = 0; index < length; index++) {
                    // On a mismatch the scan moves one offset right, unless it is already at
                    // lastStart, in which case this material cannot occur and the next one is
                    // checked. Example: state {1,2,3,4} and material {4,5} fail at offsets 0, 1
                    // and 2, so the material passes.
                    if (compositeState[offset + index] != material[index]) {
                        if (offset != lastStart) {
                            offset++;
                            continue nextOffset;
                        }

                        continue nextMaterial;
                    }
                }

                // Reached only when every byte of the material matched at the current offset; for
                // state {1,2,3,4} and material {3,4} that happens at offset 2.
                throw new MediaStateException(RecoveryErrorCode.PRIVATE_MATERIAL_REJECTED,
                        "Private identity material was rejected from the B1 composite", null, 12);
            }
        }
    }

    /**
     * Builds the GCM associated data: label, version 1, then length-prefixed package name,
     * namespace and device ID, followed by the 32-byte digest, the 8-byte generation and the
     * 32-byte context ID. With L label bytes and name lengths p, n and d, the result is L + 4 + 4
     * + p + 4 + n + 4 + d + 32 + 8 + 32 bytes. The 4-byte big-endian length prefixes stop two
     * fields from running into each other.
     */
    public final byte[] buildPublicationContext(long generation, byte[] contextId) {
        try {
            // A generation of 0 or less, or a context ID that is not 32 bytes, is refused before
            // any bytes are written.
            if (generation <= 0L || contextId.length != 32) {
                throw new MediaStateException(RecoveryErrorCode.CONTEXT_MISMATCH, "Invalid B1 publication context", null, 12);
            }

            String packageName = this.appContext.getPackageName();
            packageName.getClass();
            Charset charset = StandardCharsets.UTF_8;
            byte[] packageNameBytes = ResourceUtils.getBytesNonNull(charset, packageName, charset);
            byte[] namespaceBytes = this.namespace.getBytes(charset);
            namespaceBytes.getClass();
            byte[] deviceIdBytes = this.deviceId.getBytes(charset);
            deviceIdBytes.getClass();

            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] context;
                try {
                    DataOutputStream output = new DataOutputStream(buffer);
                    try {
                        output.write(contextLabel);
                        output.writeInt(1);
                        output.writeInt(packageNameBytes.length);
                        output.write(packageNameBytes);
                        output.writeInt(namespaceBytes.length);
                        output.write(namespaceBytes);
                        output.writeInt(deviceIdBytes.length);
                        output.write(deviceIdBytes);
                        output.write(this.identityDigest);
                        output.writeLong(generation);
                        output.write(contextId);
                    } catch (Throwable failure) {
                        Objects2.closeFinally(output, failure);
                        throw failure;
                    }

                    // The streams are closed only on the success path; on failure
                    // Objects2.closeFinally closes them while keeping the original exception.
                    output.close();
                    context = buffer.toByteArray();
                } catch (Throwable failure) {
                    Objects2.closeFinally(buffer, failure);
                    throw failure;
                }

                buffer.close();
                context.getClass();
                return context;
            } finally {
                // Zeroes the encoded names on every path; the returned context belongs to the
                // caller, and both encryptSnapshot and decryptCiphertext zero it after use.
                Arrays.fill(packageNameBytes, 0, packageNameBytes.length, (byte) 0);
                Arrays.fill(namespaceBytes, 0, namespaceBytes.length, (byte) 0);
                Arrays.fill(deviceIdBytes, 0, deviceIdBytes.length, (byte) 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Maps the three journal state kinds to a result. An Empty state with a head gives that head
     * with null plaintext, meaning nothing is encrypted yet; an Empty state without a head and a
     * FailedReadOutcome both throw RECOVERY_LOCKED. An ActiveState needs the stored key and is
     * decrypted. Any other type goes to ThrowHelpers.unreachable.
     */
    public final CompositeHead resolveState(JournalState journalState) {
        if (journalState instanceof Empty) {
            PublishedHead head = ((Empty) journalState).head;
            if (head == null) {
                throw new MediaStateException(RecoveryErrorCode.RECOVERY_LOCKED, "Initialized B1 journal has no head", null, 12);
            }

            return new CompositeHead(head, null);
        }

        if (journalState instanceof FailedReadOutcome) {
            FailedReadOutcome failedState = (FailedReadOutcome) journalState;
            // Puts the journal's failure reason and detail into the message, so the locked state
            // can be told apart without more logging.
            String message = "B1 C0 recovery locked: " + failedState.reason + "/" + failedState.detail;
            throw new MediaStateException(RecoveryErrorCode.RECOVERY_LOCKED, message, null, 12);
        }

        if (journalState instanceof ActiveState) {
            SecretKey secretKey = this.loadEncryptionKey();
            // An ACTIVE journal with no key cannot be read; the key is never created here.
            if (secretKey == null) {
                throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_MISSING, "B1 encryption key is missing for ACTIVE state", null, 12);
            }

            try {
                byte[] plaintext = this.decryptCiphertext((ActiveState) journalState, secretKey);
                ActiveState activeState = (ActiveState) journalState;
                // The frame is zeroed on success and on failure, so the caller's ActiveState no
                // longer holds ciphertext after this call.
                Arrays.fill(activeState.frame, 0, activeState.frame.length, (byte) 0);
                return new CompositeHead(activeState.head, plaintext);
            } catch (Throwable failure) {
                Arrays.fill(((ActiveState) journalState).frame, 0, ((ActiveState) journalState).frame.length, (byte) 0);
                throw failure;
            }
        }

        ThrowHelpers.unreachable();
        return null;
    }

    /**
     * Parses the frame as magic, version int 1, generation long, IV length int, ciphertext length
     * int, IV and ciphertext. It then checks the generation against the head and decrypts with
     * AES-GCM, using the head's publication context as associated data. Example: a 100-byte
     * snapshot gives a 116-byte ciphertext and a 152-byte frame; after the 24-byte header, 128 =
     * 12 + 116 bytes must remain.
     */
    public final byte[] decryptCiphertext(ActiveState activeState, SecretKey secretKey) {
        byte[] frame = activeState.frame;
        long generation;
        int ivLength;
        int ciphertextLength;
        byte[] iv;
        byte[] ciphertext;
        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(frame));
            try {
                byte[] expectedMagic = magic;
                byte[] actualMagic = new byte[4];
                input.readFully(actualMagic);

                try {
                    if (!Arrays.equals(actualMagic, expectedMagic) || input.readInt() != 1) {
                        throw new MediaStateException(RecoveryErrorCode.CIPHERTEXT_INVALID, "B1 ciphertext header mismatch", null, 12);
                    }

                    generation = input.readLong();
                    ivLength = input.readInt();
                    ciphertextLength = input.readInt();
                    // The IV must be 12 bytes, and the ciphertext 17 to 900,000 bytes: a 16-byte
                    // tag plus at least one plaintext byte. For a ByteArrayInputStream,
                    // available() is the exact number of unread bytes, so this also catches short
                    // or overlong frames.
                    if (generation <= 0L || ivLength != 12 || 17 > ciphertextLength || ciphertextLength >= 900_001 || input.available() != ivLength + ciphertextLength) {
                        throw new MediaStateException(RecoveryErrorCode.CIPHERTEXT_INVALID, "B1 ciphertext lengths are invalid", null, 12);
                    }

                    iv = new byte[ivLength];
                    input.readFully(iv);
                    ciphertext = new byte[ciphertextLength];
                    input.readFully(ciphertext);
                    // Second guard after the length check: any byte beyond the declared ciphertext
                    // fails the frame.
                    if (input.read() != -1) {
                        Arrays.fill(iv, 0, ivLength, (byte) 0);
                        Arrays.fill(ciphertext, 0, ciphertextLength, (byte) 0);
                        throw new MediaStateException(RecoveryErrorCode.CIPHERTEXT_INVALID, "B1 ciphertext has trailing bytes", null, 12);
                    }
                } finally {
                    Arrays.fill(actualMagic, 0, 4, (byte) 0);
                }
            } catch (Throwable failure) {
                Objects2.closeFinally(input, failure);
                throw failure;
            }

            input.close();
        } catch (MediaStateException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new MediaStateException(RecoveryErrorCode.CIPHERTEXT_INVALID, "B1 ciphertext is truncated", failure, 4);
        }

        try {
            PublishedHead head = activeState.head;
            long headGeneration = head.generation;
            // The frame's own generation must equal the head's, and the associated data is built
            // from the head. A frame copied under another head or generation is therefore refused
            // or fails the tag check.
            if (generation != headGeneration) {
                throw new MediaStateException(RecoveryErrorCode.GENERATION_MISMATCH, "B1 ciphertext generation differs from the C0 head", null, 12);
            }

            byte[] context = this.buildPublicationContext(headGeneration, head.contextId);
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is Cipher.DECRYPT_MODE, with a 128-bit tag and the IV taken from the
                // frame.
                cipher.init(2, secretKey, new GCMParameterSpec(128, iv));
                cipher.updateAAD(context);
                byte[] plaintext = cipher.doFinal(ciphertext);
                plaintext.getClass();
                return plaintext;
            } finally {
                Arrays.fill(context, 0, context.length, (byte) 0);
            }
        } catch (MediaStateException failure) {
            throw failure;
        } catch (AEADBadTagException failure) {
            throw new MediaStateException(RecoveryErrorCode.DECRYPT_FAILED, "B1 ciphertext authentication failed", failure, 4);
        } catch (GeneralSecurityException failure) {
            throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "B1 decryption failed", failure, 4);
        } finally {
            // The parsed IV and ciphertext copies are zeroed whether decryption succeeds or fails.
            Arrays.fill(iv, 0, ivLength, (byte) 0);
            Arrays.fill(ciphertext, 0, ciphertextLength, (byte) 0);
        }
    }

    /**
     * Runs only for namespaces of the form dpb1_ followed by 32 lowercase hex digits. The intent
     * is checked before and after the journal cleanup, and both aliases are then deleted. The
     * intent's value must be Boolean true at both checks, so a change during the journal cleanup
     * stops the key deletion.
     */
    public final void cleanupSession(Condition durableIntent) {
        try {
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                Pattern pattern = Pattern.compile("dpb1_[0-9a-f]{32}");
                pattern.getClass();
                if (!pattern.matcher(this.namespace).matches()) {
                    throw new IllegalArgumentException("Not a product session namespace");
                }

                if (!((Boolean) durableIntent.get()).booleanValue()) {
                    throw new IllegalStateException("Missing durable cleanup intent");
                }

                this.journal.cleanupSession(durableIntent);
                if (!((Boolean) durableIntent.get()).booleanValue()) {
                    throw new IllegalStateException("Cleanup authority changed");
                }

                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                // These aliases are built the same way as the journal alias and keyAlias in the
                // constructor.
                for (String alias : (List<String>) ListUtils.listOf(new String[]{"example.vendor.exp6.b1." + this.namespace + ".journal-hmac.v1", "example.vendor.exp6.b1." + this.namespace + ".composite-aes.v1"})) {
                    if (keyStore.containsAlias(alias)) {
                        keyStore.deleteEntry(alias);
                    }

                    // Checking again after deletion turns a silent keystore failure into an
                    // exception.
                    if (keyStore.containsAlias(alias)) {
                        throw new IllegalStateException("Session key deletion failed");
                    }
                }
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Encrypts the snapshot under the publication context for the given generation and context ID,
     * then wraps it in the frame that decryptCiphertext parses. The returned frame is a new array,
     * so zeroing the working IV and ciphertext afterwards does not touch it.
     */
    public final byte[] encryptSnapshot(SecretKey secretKey, long generation, byte[] contextId, byte[] compositeState) {
        try {
            byte[] context = this.buildPublicationContext(generation, contextId);
            byte[] iv = null;
            byte[] ciphertext = null;
            try {
                byte[] result;
                try {
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 1 is Cipher.ENCRYPT_MODE; no IV is supplied, so the provider generates
                    // one, as a key with randomized encryption required demands.
                    cipher.init(1, secretKey);
                    iv = cipher.getIV();

                    if (iv.length != 12) {
                        throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "AndroidKeyStore returned an invalid B1 GCM IV", null, 12);
                    }

                    cipher.updateAAD(context);
                    ciphertext = cipher.doFinal(compositeState);
                    int ciphertextLength = ciphertext.length;
                    // Same bounds as decryptCiphertext, so an oversize snapshot fails before any
                    // write. Example: 899,984 plaintext bytes give exactly 900,000 and pass, while
                    // 899,985 bytes give 900,001 and fail.
                    if (17 > ciphertextLength || ciphertextLength >= 900_001) {
                        throw new MediaStateException(RecoveryErrorCode.CIPHERTEXT_INVALID, "B1 ciphertext exceeds its closed bound", null, 12);
                    }

                    // Frame: magic, version, generation, IV length, ciphertext length, IV, ciphertext.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try {
                        DataOutputStream output = new DataOutputStream(buffer);
                        try {
                            output.write(magic);
                            output.writeInt(1);
                            output.writeLong(generation);
                            output.writeInt(iv.length);
                            output.writeInt(ciphertext.length);
                            output.write(iv);
                            output.write(ciphertext);
                        } catch (Throwable failure) {
                            Objects2.closeFinally(output, failure);
                            throw failure;
                        }

                        output.close();
                        result = buffer.toByteArray();
                    } catch (Throwable failure) {
                        Objects2.closeFinally(buffer, failure);
                        throw failure;
                    }

                    buffer.close();
                    result.getClass();
                } catch (MediaStateException failure) {
                    throw failure;
                } catch (GeneralSecurityException failure) {
                    throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "B1 encryption failed", failure, 4);
                }

                return result;
            } finally {
                // Zeroes the context, IV and ciphertext on every path, including when encryption
                // failed after the IV was obtained.
                Arrays.fill(context, 0, context.length, (byte) 0);
                if (iv != null) {
                    Arrays.fill(iv, 0, iv.length, (byte) 0);
                }

                if (ciphertext != null) {
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null only when the alias is absent. An entry that is not a SecretKey, or a key whose
     * getEncoded returns bytes, throws ENCRYPTION_KEY_INVALID, because keystore-backed keys return
     * null from getEncoded.
     */
    public final SecretKey loadEncryptionKey() {
        try {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                if (!keyStore.containsAlias(this.keyAlias)) {
                    return null;
                }

                Key loadedKey = keyStore.getKey(this.keyAlias, null);
                SecretKey secretKey;
                if (loadedKey instanceof SecretKey) {
                    secretKey = (SecretKey) loadedKey;
                } else {
                    secretKey = null;
                }

                if (secretKey == null) {
                    throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_INVALID, "B1 encryption alias is not a secret key", null, 12);
                }

                if (secretKey.getEncoded() != null) {
                    throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_INVALID, "B1 encryption key is exportable", null, 12);
                }

                return secretKey;
            } catch (MediaStateException failure) {
                throw failure;
            } catch (GeneralSecurityException failure) {
                throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "Cannot inspect B1 encryption key", failure, 4);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the journal through readHistorical. An uninitialized Empty journal with no key means
     * nothing is stored and returns null. A key with no journal throws ENCRYPTION_KEY_ORPHAN.
     * Every other state goes through resolveState.
     */
    public final CompositeHead inspectState() {
        try {
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                JournalState journalState = this.journal.readHistorical();
                if (!(journalState instanceof Empty) || ((Empty) journalState).initialized) {
                    return this.resolveState(journalState);
                }

                boolean containsAlias;
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    containsAlias = keyStore.containsAlias(this.keyAlias);
                } catch (GeneralSecurityException failure) {
                    throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "Cannot inspect B1 encryption key presence", failure, 4);
                }

                if (containsAlias) {
                    throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_ORPHAN, "Encryption key exists without a journal", null, 12);
                }

                return null;
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Steps in order: check the arguments, scan for private material, read the current head,
     * compare it with expectedHead, and compute the next generation. Then obtain or create the
     * key, encrypt, write through the journal, decrypt what was written and compare it with the
     * input. Example: a current generation of 7 yields a frame for generation 8.
     */
    public final CompositeHead publishSnapshot(PublishedHead expectedHead, byte[] compositeSnapshot, List privateMaterial, boolean allowInitialPublish) {
        expectedHead.getClass();
        compositeSnapshot.getClass();
        privateMaterial.getClass();

        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            CompositeHead currentHead;
            // Empty snapshots are refused, which matches the 17-byte minimum ciphertext.
            if (compositeSnapshot.length == 0) {
                throw new IllegalArgumentException("B1 composite snapshot must not be empty");
            }

            rejectPrivateMaterial(compositeSnapshot, privateMaterial);
            // The initial-publish path reads with inspectState; there, a null head means the
            // journal it expected to extend is gone.
            if (allowInitialPublish) {
                currentHead = this.inspectState();
                if (currentHead == null) {
                    throw new MediaStateException(RecoveryErrorCode.STALE_HEAD, "Existing journal disappeared", null, 12);
                }
            } else {
                currentHead = this.loadHead();
            }

            byte[] currentPlaintext;
            CompositeHead publishedHead;
            try {
                currentPlaintext = currentHead.plaintext;
                PublishedHead journalHead = currentHead.journalHead;
                requireSameHead(expectedHead, journalHead);

                long nextGeneration;
                try {
                    // addExact throws at Long.MAX_VALUE, so the generation cannot wrap to a
                    // negative value that buildPublicationContext would refuse.
                    nextGeneration = Math.addExact(journalHead.generation, 1L);
                } catch (ArithmeticException failure) {
                    throw new MediaStateException(RecoveryErrorCode.GENERATION_MISMATCH, "B1 journal generation is exhausted", failure, 4);
                }

                // A new key may be created only when no ciphertext is published yet; if the
                // journal is ACTIVE, resolveState has already required an existing key.
                SecretKey secretKey = this.getOrCreateKey(currentPlaintext == null);
                byte[] ciphertext = this.encryptSnapshot(secretKey, nextGeneration, journalHead.contextId, compositeSnapshot);

                try {
                    // The journal receives the head that was just checked, so it can refuse the
                    // write if that head changed, and it returns the ActiveState as stored.
                    ActiveState activeState = this.journal.writeActiveHead(journalHead, ciphertext, allowInitialPublish);
                    byte[] decryptedState;
                    try {
                        decryptedState = this.decryptCiphertext(activeState, secretKey);
                    } catch (Throwable failure) {
                        Arrays.fill(activeState.frame, 0, activeState.frame.length, (byte) 0);
                        throw failure;
                    }

                    PublishedHead activeHead = activeState.head;
                    Arrays.fill(activeState.frame, 0, activeState.frame.length, (byte) 0);
                    // Decrypting the stored frame and comparing it with the input in constant time
                    // shows that the state can be read back. On a mismatch, the decrypted bytes
                    // and the head's context ID and frame digest are zeroed before the exception
                    // is thrown.
                    if (!MessageDigest.isEqual(compositeSnapshot, decryptedState)) {
                        Arrays.fill(decryptedState, 0, decryptedState.length, (byte) 0);
                        Arrays.fill(activeHead.contextId, 0, activeHead.contextId.length, (byte) 0);
                        Arrays.fill(activeHead.publishedSlotFrameDigest, 0, activeHead.publishedSlotFrameDigest.length, (byte) 0);
                        throw new MediaStateException(RecoveryErrorCode.PUBLISHED_STATE_MISMATCH, "Published B1 state differs after authenticated reread", null, 12);
                    }

                    publishedHead = new CompositeHead(activeHead, decryptedState);
                } finally {
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                }
            } catch (Throwable failure) {
                // On failure the previous plaintext is zeroed here; on success the same array is
                // zeroed below, through the local copy.
                if (currentHead.plaintext != null) {
                    Arrays.fill(currentHead.plaintext, 0, currentHead.plaintext.length, (byte) 0);
                }

                throw failure;
            }

            if (currentPlaintext != null) {
                Arrays.fill(currentPlaintext, 0, currentPlaintext.length, (byte) 0);
            }

            return publishedHead;
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Takes the store lock, then loads through loadHead.
     */
    public final CompositeHead readState() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return this.loadHead();
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Reads the journal state under the journal's writer lock. When that state is an uninitialized
     * Empty, it first makes sure no key exists under keyAlias, which would be an orphan. It then
     * reads again through the writer lock with the other supplier mode before the result goes
     * through resolveState.
     */
    public final CompositeHead loadHead() {
        try {
            JournalState journalState = (JournalState) this.journal.withWriterLock(true, new ValueSupplier(this.journal, 1));
            if (journalState instanceof Empty) {
                boolean initialized = ((Empty) journalState).initialized;
                if (!initialized) {
                    boolean containsAlias;
                    try {
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        containsAlias = keyStore.containsAlias(this.keyAlias);
                    } catch (GeneralSecurityException failure) {
                        throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "Cannot inspect B1 encryption key presence", failure, 4);
                    }

                    if (containsAlias) {
                        throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_ORPHAN, "B1 encryption key exists without a C0 journal", null, 12);
                    }
                }

                if (!initialized) {
                    journalState = (JournalState) this.journal.withWriterLock(true, new ValueSupplier(this.journal, 0));
                }
            }

            return this.resolveState(journalState);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the stored key if there is one; otherwise it throws unless creation is allowed. It
     * then generates a 256-bit AES key for GCM without padding, with purposes 3 (encrypt and
     * decrypt), randomized encryption required and no user authentication. As with a loaded key,
     * getEncoded must return null.
     */
    public final SecretKey getOrCreateKey(boolean createIfMissing) {
        SecretKey existingKey = this.loadEncryptionKey();
        if (existingKey != null) {
            return existingKey;
        }

        if (!createIfMissing) {
            throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_MISSING, "B1 encryption key is missing for ACTIVE state", null, 12);
        }

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(this.keyAlias, 3)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(true)
                    .setUserAuthenticationRequired(false)
                    .build();

            keyGenerator.init(keySpec);
            SecretKey generatedKey = keyGenerator.generateKey();
            if (generatedKey.getEncoded() != null) {
                throw new MediaStateException(RecoveryErrorCode.ENCRYPTION_KEY_INVALID, "B1 encryption key is exportable", null, 12);
            }

            return generatedKey;
        } catch (MediaStateException failure) {
            throw failure;
        } catch (GeneralSecurityException failure) {
            throw new MediaStateException(RecoveryErrorCode.KEYSTORE_FAILURE, "Cannot create B1 encryption key", failure, 4);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original checked exception is
        // thrown unchanged; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
