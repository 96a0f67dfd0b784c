package unnamed;

import android.content.Context;
import android.os.Process;
import android.security.keystore.KeyGenParameterSpec;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class EncryptedStore implements RequestOpener, AutoCloseable {
    // Store directories currently opened by any instance in this process.
    public static final HashSet openStorePaths = new HashSet();
    public static final byte[] aeadHeaderV2;
    public static final byte[] aeadHeaderV3;
    public static final byte[] referenceHeaderV3;
    public static final byte[] initializingMarker;
    public static final Set storeFileNames;
    public static final LinkedHashSet allowedEntryNames;

    public final Object lock = new Object();

    public final File noBackupDir;
    public final File storeDir;
    public final String keyAlias;
    /** The store's id, as its directory name carries it. */
    public final String id;
    public final boolean requireExisting;
    public final Supplier keyCheck;
    public final int maxEntries;
    public final int maxBytes;
    public final byte[] storeAadV3;
    public final byte[] storeAad;
    public final byte[] referenceAad;
    public boolean registered;
    public FileDescriptor lockDescriptor;
    public FileOutputStream lockStream;
    public FileLock fileLock;
    public List entries;
    public StoreReference currentRef;
    public boolean committing;
    public boolean failed;
    public boolean closed;

    static {
        Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        aeadHeaderV2 = "CCAESG02".getBytes(utf8);
        aeadHeaderV3 = "CCAESG03".getBytes(utf8);
        referenceHeaderV3 = "CCREFG03".getBytes(utf8);
        initializingMarker = "CERCHIA-INITIALIZING/3".getBytes(utf8);
        storeFileNames = ByteArrays.toSet(new String[]{"store.0.aead", "store.1.aead", "store.ref", "store.ref.stage", "store.v3.init"});
        allowedEntryNames = (LinkedHashSet) kotlin.collections.SetsKt.plus(storeFileNames, ByteArrays.toSet(new String[]{"store.lock", "store.aead", "store.pending", "store.stage"}));
    }

    public EncryptedStore(Context context, String storeId, String aad, Supplier keyCheck, int maxEntries, int maxBytes, boolean requireExisting, int mask) {
        try {
            // Bits of mask select the default for the corresponding argument.
            Supplier resolvedKeyCheck = (mask & 8) != 0 ? new Setter(8) : keyCheck;
            int resolvedMaxEntries = (mask & 0x10) != 0 ? 256 : maxEntries;
            int resolvedMaxBytes = (mask & 0x20) != 0 ? 4194304 : maxBytes;
            boolean resolvedRequireExisting = (mask & 0x80) != 0 ? false : requireExisting;
            this.keyCheck = resolvedKeyCheck;
            this.maxEntries = resolvedMaxEntries;
            this.maxBytes = resolvedMaxBytes;
            this.requireExisting = resolvedRequireExisting;
            this.id = storeId;
            this.noBackupDir = context.getApplicationContext().getNoBackupFilesDir().getCanonicalFile();
            this.storeDir = new File(this.noBackupDir, "cerchia-m2-store-".concat(storeId));
            this.keyAlias = context.getPackageName() + ".cerchia.m2.store." + storeId;
            this.entries = EmptyList.INSTANCE;
            if (!HashUtil.matchesRegex("[a-z0-9_-]{1,48}", storeId)) {
                Requirements.fail("Failed requirement.");
                throw null;
            }
            if (TextUtil.isEmpty(aad) || aad.length() > 256 || TextUtil.contains(aad, '\u0000')) {
                Requirements.fail("Failed requirement.");
                throw null;
            }
            if (1 > this.maxEntries || this.maxEntries >= 257 || 12 > this.maxBytes || this.maxBytes >= 12582913) {
                Requirements.fail("Failed requirement.");
                throw null;
            }
            String text = context.getPackageName() + "\u0000" + storeId + "\u0000" + aad;
            Charset ascii = java.nio.charset.StandardCharsets.US_ASCII;
            this.storeAad = ("CERCHIA-ANDROID-STORE/2\u0000" + text).getBytes(ascii);
            this.storeAadV3 = ("CERCHIA-ANDROID-STORE/3\u0000" + text).getBytes(ascii);
            this.referenceAad = ("CERCHIA-ANDROID-REFERENCE/3\u0000" + text).getBytes(ascii);

            try {
                try {
                    boolean created = this.prepareDirectory();
                    synchronized (openStorePaths) {
                        if (!openStorePaths.add(this.storeDir.getAbsolutePath())) {
                            throw new IllegalStateException("Check failed.");
                        }

                        this.registered = true;
                    }

                    FileDescriptor descriptor = Os.open(this.fileFor("store.lock").getAbsolutePath(), OsConstants.O_RDWR | OsConstants.O_CREAT | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 384);
                    this.lockDescriptor = descriptor;
                    StructStat lockStat = Os.fstat(descriptor);
                    checkPrivateFile(lockStat);
                    this.lockStream = new FileOutputStream(descriptor);
                    FileLock heldLock = this.lockStream.getChannel().tryLock();
                    if (heldLock == null) {
                        throw new StoreStateException();
                    }

                    this.fileLock = heldLock;
                    String[] names = this.storeDir.list();
                    boolean allAllowed = names != null;
                    if (names != null) {
                        for (String name : names) {
                            if (!allowedEntryNames.contains(name)) {
                                allAllowed = false;
                                break;
                            }
                        }
                    }

                    if (!allAllowed) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }

                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    if (lstatOrNull(this.fileFor("store.pending")) != null || lstatOrNull(this.fileFor("store.stage")) != null) {
                        this.fail();
                        throw null;
                    }

                    if (lstatOrNull(this.fileFor("store.ref")) != null) {
                        this.loadReference(this.loadKey(keyStore));
                        return;
                    }

                    // Without a reference, no current-format file may be left over.
                    for (Object name : storeFileNames) {
                        if (lstatOrNull(this.fileFor((String) name)) != null) {
                            this.fail();
                            throw null;
                        }
                    }

                    boolean hasLegacyStore = lstatOrNull(this.fileFor("store.aead")) != null;
                    List initialEntries;
                    if (hasLegacyStore) {
                        byte[] legacyPayload = this.readEncrypted("store.aead", this.maxBytes + 36, this.loadKey(keyStore), aeadHeaderV2, this.storeAad);
                        try {
                            initialEntries = CacheCodec.decode(legacyPayload, this.maxEntries, this.maxBytes);
                        } finally {
                            Arrays.fill(legacyPayload, 0, legacyPayload.length, (byte) 0);
                        }
                    } else {
                        if (this.requireExisting || !created || keyStore.containsAlias(this.keyAlias)) {
                            this.fail();
                            throw null;
                        }

                        initialEntries = EmptyList.INSTANCE;
                    }

                    Supplier check = this.keyCheck;
                    boolean allowed;
                    try {
                        allowed = !this.closed && !this.failed && (Boolean) check.get() && (Boolean) check.get();
                    } catch (Exception e) {
                        allowed = false;
                    }

                    if (!allowed) {
                        this.fail();
                        throw null;
                    }

                    writeNewFile(this.fileFor("store.v3.init"), initializingMarker);
                    this.fsyncStoreDir();
                    if (!hasLegacyStore) {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        KeyGenParameterSpec spec = (new KeyGenParameterSpec.Builder(this.keyAlias, 3)).setKeySize(256).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build();
                        keyGenerator.init(spec);
                        keyGenerator.generateKey();
                    }

                    if (this.commit(initialEntries, new Setter(8), true) != CommitOutcome.COMMITTED) {
                        this.fail();
                        throw null;
                    }
                    return;
                } catch (Exception e) {
                    throw new StoreStateException();
                }
            } catch (Throwable e) {
                this.closed = true;

                try {
                    this.releaseLock(true);
                } catch (Exception ignored) {
                } finally {
                    ByteArrays.wipe(this.storeAadV3);
                    ByteArrays.wipe(this.storeAad);
                    ByteArrays.wipe(this.referenceAad);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean canCommit(Supplier mutation) {
        Supplier keyCheck = this.keyCheck;

        try {
            if (this.closed || this.failed || !(Boolean) keyCheck.get() || !(Boolean) mutation.get() || !(Boolean) keyCheck.get()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /** Appends [entry], as appendEntry does. */
    public final CommitOutcome execute(StoredRecord entry, Supplier mutation) {
        return appendEntry(entry, mutation);
    }

    public final CommitOutcome appendEntry(StoredRecord entry, Supplier mutation) {
        synchronized (this.lock) {
            this.checkNotClosed();
            if (this.committing) {
                return CommitOutcome.REJECTED;
            } else {
                this.committing = true;

                CommitOutcome result;
                try {
                    if (this.canCommit(mutation)) {
                        StoredRecord existing = null;
                        for (Object candidate : this.entries) {
                            if (CommonOps.areEqual(((StoredRecord) candidate).name, entry.name)) {
                                existing = (StoredRecord) candidate;
                                break;
                            }
                        }

                        if (existing != null) {
                            result = existing.equals(entry) ? CommitOutcome.ALREADY_COMMITTED : CommitOutcome.REJECTED;
                        } else {
                            result = this.commit(ListUtil.plusElement(this.entries, entry), mutation, false);
                        }
                    } else {
                        result = CommitOutcome.REJECTED;
                    }
                } finally {
                    this.committing = false;
                }

                return result;
            }
        }
    }

    public final CommitOutcome removeEntries(Set names, Supplier mutation) {
        synchronized (this.lock) {
            this.checkNotClosed();
            if (this.committing) {
                return CommitOutcome.REJECTED;
            } else {
                this.committing = true;

                CommitOutcome result;
                try {
                    if (this.canCommit(mutation)) {
                        Set remove = ListUtil.toSet(names);
                        if (remove.isEmpty()) {
                            result = CommitOutcome.ALREADY_COMMITTED;
                        } else {
                            ArrayList currentNames = new ArrayList(CollectionUtil.sizeOrDefault(this.entries));
                            for (Object item : this.entries) {
                                currentNames.add(((StoredRecord) item).name);
                            }

                            if (!ListUtil.toSet(currentNames).containsAll(remove)) {
                                result = CommitOutcome.REJECTED;
                            } else {
                                ArrayList kept = new ArrayList();
                                for (Object item : this.entries) {
                                    if (!remove.contains(((StoredRecord) item).name)) {
                                        kept.add(item);
                                    }
                                }
                                result = this.commit(kept, mutation, false);
                            }
                        }
                    } else {
                        result = CommitOutcome.REJECTED;
                    }
                } finally {
                    this.committing = false;
                }

                return result;
            }
        }
    }

    @Override
    public final CommitOutcome open(Set expectedNames, List replacements, Task mutation) {
        synchronized (this.lock) {
            this.checkNotClosed();
            if (this.committing) {
                return CommitOutcome.REJECTED;
            } else {
                this.committing = true;

                CommitOutcome result;
                try {
                    if (this.canCommit(mutation)) {
                        ArrayList names = new ArrayList(CollectionUtil.sizeOrDefault(this.entries));
                        for (Object item : this.entries) {
                            names.add(((StoredRecord) item).name);
                        }

                        Set currentNames = ListUtil.toSet(names);
                        if (!currentNames.containsAll(expectedNames)) {
                            result = CommitOutcome.REJECTED;
                        } else {
                            ArrayList replacementNames = new ArrayList(CollectionUtil.sizeOrDefault(replacements));
                            for (Object item : replacements) {
                                replacementNames.add(((StoredRecord) item).name);
                            }

                            if (ListUtil.toSet(replacementNames).size() != replacements.size()) {
                                result = CommitOutcome.REJECTED;
                            } else {
                                // A replacement may only reuse a current name that is being removed.
                                boolean conflicting = false;
                                for (Object item : replacements) {
                                    StoredRecord replacement = (StoredRecord) item;
                                    if (currentNames.contains(replacement.name) && !expectedNames.contains(replacement.name)) {
                                        conflicting = true;
                                        break;
                                    }
                                }

                                if (conflicting) {
                                    result = CommitOutcome.REJECTED;
                                } else if (expectedNames.isEmpty() && replacements.isEmpty()) {
                                    result = CommitOutcome.ALREADY_COMMITTED;
                                } else {
                                    ArrayList next = new ArrayList();
                                    for (Object item : this.entries) {
                                        if (!expectedNames.contains(((StoredRecord) item).name)) {
                                            next.add(item);
                                        }
                                    }
                                    result = this.commit(ListUtil.plusAll(next, replacements), mutation, false);
                                }
                            }
                        }
                    } else {
                        result = CommitOutcome.REJECTED;
                    }
                } finally {
                    this.committing = false;
                }

                return result;
            }
        }
    }

    public final void unregisterPath() {
        if (this.registered) {
            this.registered = false;
            synchronized (openStorePaths) {
                openStorePaths.remove(this.storeDir.getAbsolutePath());
            }
        }
    }

    // Writes the entries into the other slot, then atomically replaces store.ref with a reference to it.
    public final CommitOutcome commit(List nextEntries, Supplier mutation, boolean allowAtomicNoReplaceCreate) {
        StoreReference expectedCurrent = this.currentRef;
        if (expectedCurrent != null && expectedCurrent.generation == Long.MAX_VALUE) {
            return CommitOutcome.REJECTED;
        }

        int nextSlot = expectedCurrent != null ? 1 - expectedCurrent.slot : 0;
        String nextStoreFileName = HashUtil.concatIntMiddle(nextSlot, "store.", ".aead");
        byte[] encoded = null;

        try {
            try {
                encoded = CacheCodec.encode(nextEntries, this.maxEntries, this.maxBytes);
            } catch (IllegalArgumentException e) {
                return CommitOutcome.REJECTED;
            } catch (Exception e) {
                this.failed = true;
                return CommitOutcome.UNCERTAIN;
            }

            // Set once the next store file may exist on disk.
            boolean storeWritten = false;
            // Set once the staged reference is about to replace store.ref.
            boolean refStaged = false;

            try {
                if (lstatOrNull(this.fileFor(nextStoreFileName)) != null || lstatOrNull(this.fileFor("store.ref.stage")) != null) {
                    this.fail();
                    throw null;
                }

                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                SecretKey key = this.loadKey(store);
                byte[] stored = encrypt(encoded, key, aeadHeaderV3, this.storeAadV3);

                StoreReference candidate;
                try {
                    long generation = (expectedCurrent != null ? expectedCurrent.generation : -1L) + 1L;
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(stored);
                    candidate = new StoreReference(generation, nextSlot, digest);
                    storeWritten = true;
                    writeNewFile(this.fileFor(nextStoreFileName), stored);
                    this.fsyncStoreDir();
                } finally {
                    Arrays.fill(stored, 0, stored.length, (byte) 0);
                }

                if (!this.canCommit(mutation)) {
                    cleanupAfterFailure(allowAtomicNoReplaceCreate, this, nextStoreFileName);
                    return CommitOutcome.REJECTED;
                }

                byte[] refBytes = candidate.toBytes();
                try {
                    byte[] staged = encrypt(refBytes, key, referenceHeaderV3, this.referenceAad);

                    try {
                        writeNewFile(this.fileFor("store.ref.stage"), staged);
                        this.fsyncStoreDir();
                    } finally {
                        Arrays.fill(staged, 0, staged.length, (byte) 0);
                    }
                } finally {
                    Arrays.fill(refBytes, 0, refBytes.length, (byte) 0);
                }

                if (!this.canCommit(mutation)) {
                    cleanupAfterFailure(allowAtomicNoReplaceCreate, this, nextStoreFileName);
                    return CommitOutcome.REJECTED;
                }

                refStaged = true;
                Os.rename(this.fileFor("store.ref.stage").getAbsolutePath(), this.fileFor("store.ref").getAbsolutePath());
                this.fsyncStoreDir();
                this.currentRef = candidate;
                this.entries = Collections.unmodifiableList(nextEntries);
                this.removeStaleFiles(candidate, new NoopSupplier(this, allowAtomicNoReplaceCreate));
                return CommitOutcome.COMMITTED;
            } catch (Exception e) {
                if (storeWritten && !refStaged && !allowAtomicNoReplaceCreate) {
                    try {
                        cleanupAfterFailure(allowAtomicNoReplaceCreate, this, nextStoreFileName);
                    } catch (Exception cleanupError) {
                        this.failed = true;
                    }
                } else {
                    this.failed = true;
                }

                return CommitOutcome.UNCERTAIN;
            }
        } finally {
            if (encoded != null) {
                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            }
        }
    }

    public final SecretKey loadKey(KeyStore store) {
        try {
            Key storedKey = store.getKey(this.keyAlias, null);
            SecretKey key;
            if (storedKey instanceof SecretKey) {
                key = (SecretKey) storedKey;
            } else {
                key = null;
            }

            if (key != null && CommonOps.areEqual(key.getAlgorithm(), "AES") && key.getEncoded() == null) {
                return key;
            } else {
                this.fail();
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void fail() {
        this.failed = true;
        throw new StoreStateException();
    }

    public final void loadReference(SecretKey key) {
        try {
            byte[] referenceBytes = this.readEncrypted("store.ref", 1024, key, referenceHeaderV3, this.referenceAad);

            StoreReference reference;
            try {
                reference = Parser.parseReference(referenceBytes);
            } finally {
                Arrays.fill(referenceBytes, 0, referenceBytes.length, (byte) 0);
            }

            File storeFile = this.fileFor("store." + reference.slot + ".aead");
            int limit = this.maxBytes;
            byte[] sealedRecord = readBoundedFile(storeFile, limit + 36);
            List decoded;

            try {
                if (!MessageDigest.isEqual(reference.digest, MessageDigest.getInstance("SHA-256").digest(sealedRecord))) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                byte[] payload = decrypt(sealedRecord, key, aeadHeaderV3, this.storeAadV3);
                try {
                    decoded = CacheCodec.decode(payload, this.maxEntries, limit);
                } finally {
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                }
            } finally {
                Arrays.fill(sealedRecord, 0, sealedRecord.length, (byte) 0);
            }

            this.fsyncStoreDir();
            this.removeStaleFiles(reference, new NoopSupplier(3));
            this.currentRef = reference;
            this.entries = Collections.unmodifiableList(decoded);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] readEncrypted(String fileName, int maxRecordBytes, SecretKey key, byte[] header, byte[] aad) {
        byte[] record = readBoundedFile(this.fileFor(fileName), maxRecordBytes);

        try {
            return decrypt(record, key, header, aad);
        } finally {
            Arrays.fill(record, 0, record.length, (byte) 0);
        }
    }

    /** destroy, for callers that declare no checked exceptions. */
    public final void destroyStore() {
        try {
            destroy();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Deletes all store files, the key and the store directory, and closes the store.
    public final void destroy() throws ErrnoException, IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        synchronized (this.lock) {
            this.checkNotClosed();
            this.closed = true;
            this.entries = EmptyList.INSTANCE;

            try {
                try {
                    try {
                        for (String name : (LinkedHashSet<String>) kotlin.collections.SetsKt.minus(allowedEntryNames, "store.lock")) {
                            if (lstatOrNull(this.fileFor(name)) != null) {
                                deleteFile(this.fileFor(name));
                            }
                        }

                        this.fsyncStoreDir();
                        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                        store.load(null);
                        if (store.containsAlias(this.keyAlias)) {
                            store.deleteEntry(this.keyAlias);
                        }
                    } finally {
                        this.releaseLock(false);
                    }
                } finally {
                    ByteArrays.wipe(this.storeAadV3);
                    ByteArrays.wipe(this.storeAad);
                    ByteArrays.wipe(this.referenceAad);
                }

                if (lstatOrNull(this.fileFor("store.lock")) != null) {
                    deleteFile(this.fileFor("store.lock"));
                }

                Os.remove(this.storeDir.getAbsolutePath());
                fsyncDir(this.noBackupDir);
            } finally {
                this.unregisterPath();
            }
        }
    }

    public final File fileFor(String name) {
        return new File(this.storeDir, name);
    }

    public final void removeStaleFiles(StoreReference currentReference, Supplier mutation) {
        List<String> staleFileNames = (List<String>) ListFactory.listOf(new String[]{HashUtil.concatIntMiddle(1 - currentReference.slot, "store.", ".aead"), "store.ref.stage", "store.aead", "store.v3.init"});

        for (String element : staleFileNames) {
            if (lstatOrNull(this.fileFor(element)) != null) {
                deleteFile(this.fileFor(element));
            }
        }

        mutation.get();
        this.fsyncStoreDir();
    }

    public final void fsyncStoreDir() {
        fsyncDir(this.storeDir);
    }

    public final void checkNotClosed() {
        if (this.closed || this.failed) {
            throw new StoreStateException();
        }
    }

    public final boolean prepareDirectory() {
        try {
            File directory = this.storeDir;
            boolean created;
            if (lstatOrNull(directory) == null) {
                created = true;
            } else {
                created = false;
            }

            if (created) {
                if (this.requireExisting) {
                    this.fail();
                    throw null;
                }

                Os.mkdir(directory.getAbsolutePath(), 448);
                fsyncDir(this.noBackupDir);
            }

            StructStat stat = Os.lstat(directory.getAbsolutePath());
            if (OsConstants.S_ISDIR(stat.st_mode) && stat.st_uid == Process.myUid() && (stat.st_mode & 511) == 448) {
                return created;
            }

            Requirements.fail("Failed requirement.");
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The stored records, as a ledger reads its rows. */
    public final List rows() {
        return records();
    }

    /** The stored records, as getEntries gives them. */
    public final List records() {
        return getEntries();
    }

    public final List getEntries() {
        synchronized (this.lock) {
            this.checkNotClosed();
            return this.entries;
        }
    }

    public final void releaseLock(boolean complete) {
        try {
            FileLock heldLock = this.fileLock;
            this.fileLock = null;
            FileOutputStream lockStream = this.lockStream;
            this.lockStream = null;
            FileDescriptor lockDescriptor = this.lockDescriptor;
            this.lockDescriptor = null;

            try {
                if (heldLock != null) {
                    heldLock.release();
                }
            } finally {
                try {
                    if (lockStream != null) {
                        lockStream.close();
                    }
                } finally {
                    try {
                        if (lockDescriptor != null) {
                            Os.close(lockDescriptor);
                        }
                    } finally {
                        if (complete) {
                            this.unregisterPath();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }

            this.closed = true;
            this.entries = EmptyList.INSTANCE;

            try {
                this.releaseLock(true);
            } finally {
                ByteArrays.wipe(this.storeAadV3);
                ByteArrays.wipe(this.storeAad);
                ByteArrays.wipe(this.referenceAad);
            }
        }
    }

    public static final void cleanupAfterFailure(boolean allowAtomicNoReplaceCreate, EncryptedStore store, String nextStoreFileName) {
        if (!allowAtomicNoReplaceCreate) {
            if (lstatOrNull(store.fileFor("store.ref.stage")) != null) {
                deleteFile(store.fileFor("store.ref.stage"));
            }

            if (lstatOrNull(store.fileFor(nextStoreFileName)) != null) {
                deleteFile(store.fileFor(nextStoreFileName));
            }

            store.fsyncStoreDir();
        }
    }

    public static void deleteFile(File file) {
        try {
            StructStat stat = Os.lstat(file.getAbsolutePath());
            checkPrivateFile(stat);
            Os.remove(file.getAbsolutePath());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Record layout: 8-byte header, 12-byte IV, ciphertext with tag.
    public static byte[] encrypt(byte[] plain, SecretKey key, byte[] header, byte[] aad) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(1, key);
            cipher.updateAAD(aad);
            byte[] ciphertext = cipher.doFinal(plain);
            byte[] iv = cipher.getIV();
            if (iv.length == 12) {
                byte[] record;
                try {
                    byte[] prefix = ByteArrays.concat(header, iv);
                    record = ByteArrays.concat(prefix, ciphertext);
                } finally {
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                }

                return record;
            }

            Requirements.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] decrypt(byte[] record, SecretKey key, byte[] header, byte[] aad) {
        try {
            if (record.length >= 48 && Arrays.equals(ByteArrays.copyRange(record, 0, 8), header)) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(2, key, new GCMParameterSpec(128, ByteArrays.copyRange(record, 8, 20)));
                cipher.updateAAD(aad);
                return cipher.doFinal(record, 20, record.length - 20);
            }

            Requirements.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Reads a private regular file whole, failing if it is replaced or changes size while being read.
    public static byte[] readBoundedFile(File file, int maxBytes) {
        try {
            StructStat expected = Os.lstat(file.getAbsolutePath());
            checkPrivateFile(expected);
            long expectedSize = expected.st_size;
            if (1L <= expectedSize && expectedSize <= maxBytes) {
                FileDescriptor descriptor = Os.open(file.getAbsolutePath(), OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 0);

                try {
                    FileInputStream stream = new FileInputStream(descriptor);
                    byte[] output;

                    try {
                        StructStat opened = Os.fstat(descriptor);
                        checkPrivateFile(opened);
                        if (opened.st_dev != expected.st_dev || opened.st_ino != expected.st_ino || opened.st_size != expected.st_size) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }

                        int size = (int) expected.st_size;
                        output = new byte[size];
                        int offset = 0;

                        try {
                            int read;
                            for (; offset < size; offset += read) {
                                read = stream.read(output, offset, size - offset);
                                if (read <= 0) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            }

                            if (stream.read() != -1) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            StructStat current = Os.lstat(file.getAbsolutePath());
                            checkPrivateFile(current);
                            if (current.st_dev != expected.st_dev || current.st_ino != expected.st_ino || current.st_size != expected.st_size) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            Os.fsync(descriptor);
                        } catch (Exception e) {
                            Arrays.fill(output, 0, size, (byte) 0);
                            throw e;
                        }
                    } catch (Throwable e) {
                        CommonOps.closeFinally(stream, e);
                        throw e;
                    }

                    stream.close();
                    return output;
                } finally {
                    Os.close(descriptor);
                }
            }

            Requirements.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void writeNewFile(File file, byte[] content) {
        try {
            FileDescriptor descriptor = Os.open(file.getAbsolutePath(), OsConstants.O_WRONLY | OsConstants.O_CREAT | OsConstants.O_EXCL | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 384);

            try {
                FileOutputStream stream = new FileOutputStream(descriptor);

                try {
                    StructStat opened = Os.fstat(descriptor);
                    checkPrivateFile(opened);
                    stream.write(content);
                    stream.getFD().sync();
                } catch (Throwable e) {
                    CommonOps.closeFinally(stream, e);
                    throw e;
                }

                stream.close();
            } finally {
                Os.close(descriptor);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void fsyncDir(File directory) {
        try {
            FileDescriptor descriptor = Os.open(directory.getAbsolutePath(), OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | OsConstants.O_CLOEXEC, 0);

            try {
                if (!OsConstants.S_ISDIR(Os.fstat(descriptor).st_mode)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                Os.fsync(descriptor);
            } finally {
                Os.close(descriptor);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static StructStat lstatOrNull(File file) {
        try {
            try {
                return Os.lstat(file.getAbsolutePath());
            } catch (ErrnoException error) {
                if (error.errno != OsConstants.ENOENT) {
                    throw error;
                }

                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Requires a regular file with a single link, owned by this app and with mode 0600.
    public static void checkPrivateFile(StructStat stat) {
        if (OsConstants.S_ISREG(stat.st_mode) && stat.st_uid == Process.myUid() && stat.st_nlink == 1L && (stat.st_mode & 511) == 384) {
            return;
        }

        Requirements.fail("Failed requirement.");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
