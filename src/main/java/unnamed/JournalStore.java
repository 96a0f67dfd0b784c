/*
 * Keeps a crash-safe journal of fixed-size frames (identity, two slots, a marker and an optional
 * recovery lock) in one directory directly under the app's no-backup directory, with an HMAC key
 * held in the Android keystore. read loads every frame through readFrame and passes them, with
 * whether the key alias exists, to classify, which decides the journal state. bootstrap generates
 * the key and the first frames when that state is an uninitialized Empty. Writes go through
 * withLock, writeFrame and fsyncDirectory; readHistorical reads under a shared lock, and
 * cleanupSession removes the directory once its condition allows.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Android file/Keystore adapter for a fixed journal directory under noBackupFilesDir.
 *
 * <p>Every mutation holds an exclusive lock on the writer.lock entry. FileChannel.force(true) plus
 * a directory fsync form the durable-write barrier.
 */
public final class JournalStore {

    /**
     * Admits 1 to 80 letters, digits, dots, underscores and hyphens. Names such as "." or ".."
     * pass here and are then rejected by the constructor's canonical parent check.
     */
    public static final RegexPattern NAME_PATTERN = new RegexPattern("[A-Za-z0-9._-]{1,80}");
    /**
     * journalPath is the child of noBackupFilesDir as named, and journalRoot is its canonical
     * form; the constructor requires the two to match.
     */
    public final File journalPath;
    public final File journalRoot;
    /**
     * Holds the keystore alias in primary and is handed to every FrameCodec call.
     */
    public final RecoveryContext aliasHolder;
    // Callers also read the alias holder as context.
    public final RecoveryContext context;
    /**
     * Private copy of the 32-byte, non-zero digest; classify compares it with the payload of the
     * identity frame.
     */
    public final byte[] identityDigest;
    public final SecureRandom random = new SecureRandom();

    public JournalStore(Context root, String hmacAlias, String journalName, byte[] identityDigest) throws IOException {
        this.journalPath = new File(root.getNoBackupFilesDir().getCanonicalFile(), journalName);
        this.journalRoot = this.journalPath.getCanonicalFile();
        this.aliasHolder = this.context = new RecoveryContext(hmacAlias);
        // The digest is copied before it is validated, so the checks and all later uses see the
        // same bytes whatever the caller does with its array.
        this.identityDigest = Arrays.copyOf(identityDigest, identityDigest.length);
        if (!NAME_PATTERN.matches2(journalName)) {
            // ErrorReporter.fail always throws
            ErrorReporter.fail("Invalid C0 journal directory name");
            throw null;
        }
        if (this.identityDigest.length != 32) {
            ErrorReporter.fail("Identity binding digest must be 32 bytes");
            throw null;
        }
        // Scans to the first non-zero byte. Reaching the end means all 32 bytes are zero, and the
        // digest is refused.
        byte[] nonZeroProbe = this.identityDigest; int nonZeroIndex = 0; while (nonZeroIndex < nonZeroProbe.length && nonZeroProbe[nonZeroIndex] == 0) { nonZeroIndex++; } if (nonZeroIndex == nonZeroProbe.length) { ErrorReporter.fail("Identity binding digest must be non-zero"); throw null; }
        File canonicalRoot = root.getNoBackupFilesDir().getCanonicalFile();
        // Comparing with the canonical no-backup directory rejects a name that resolves to or
        // above that directory, such as "." or "..", and a link whose target lies elsewhere.
        if (!Objects2.equal(this.journalRoot.getParentFile(), canonicalRoot)) {
            ErrorReporter.fail("C0 storage must be a direct child of noBackupFilesDir");
            throw null;
        }
        // Canonical and absolute paths differ when the entry is a symbolic link. A link to a
        // sibling directory passes the parent check but fails here.
        if (!Objects2.equal(this.journalRoot, this.journalPath.getAbsoluteFile())) {
            ErrorReporter.fail("C0 storage must not redirect to another namespace");
            throw null;
        }
    }

/**
 * An IOException while loading frames becomes an EXPLICIT_IO_UNCERTAIN failed outcome, and a
 * RuntimeException from the keystore becomes INTEGRITY_PROVIDER_FAILURE. Otherwise classify
 * decides the state from the frames and from whether the alias exists.
 */
public JournalState read() throws IOException, GeneralSecurityException {
    RecoveryContext recoveryContext = this.aliasHolder;
    JournalState outcome;
    JournalSnapshot snapshot;
    try {
snapshot = this.loadSnapshot();
    } catch (IOException e) {
        outcome = new FailedReadOutcome(
                RecoveryErrorCode2.EXPLICIT_IO_UNCERTAIN,
                "ARTIFACT_READ_FAILED");

        return (JournalState) outcome;
    }
    try {

        boolean hasAlias;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded, here with no parameters, before containsAlias can be
            // asked.
            ks.load(null);
            hasAlias = ks.containsAlias((String) recoveryContext.primary);
        } catch (RuntimeException e) {
            outcome = new FailedReadOutcome(
                    RecoveryErrorCode2.INTEGRITY_PROVIDER_FAILURE,
                    "KEYSTORE_READ_FAILED");

            return outcome;
        }

        outcome = classify(
                hasAlias,
                snapshot,
                recoveryContext,
                identityDigest);
    } finally {
        // Runs on every path once loading has succeeded, including the keystore failure return, so
        // the snapshot is destroyed whether classify runs or not.
        Objects2.destroy(snapshot);
    }

    return outcome;
}

    /**
     * Identity, marker and recovery-lock frames are 512 bytes, and each slot frame is 1048576. A
     * missing file becomes null, which classify counts as an absent artifact.
     */
    public final JournalSnapshot loadSnapshot() throws IOException {
        return new JournalSnapshot(
                readFrame(artifactFile("identity.bin"), 512),
                readFrame(slotFile(0), 1048576),
                readFrame(slotFile(1), 1048576),
                readFrame(artifactFile("marker.bin"), 512),
                readFrame(artifactFile("recovery-lock.bin"), 512));
    }

    /**
     * Returns null for an absent file, an empty array for a non-file entry, and otherwise the
     * frame bytes; a longer file yields one byte more than expected so callers can reject it.
     */
    public static byte[] readFrame(File frameFile, int expectedLength) throws IOException {
        if (!frameFile.exists()) return null;
        if (!frameFile.isFile()) return new byte[0];
        try (RandomAccessFile frameReader = new RandomAccessFile(frameFile, "r")) {
            // Exact size: the whole array is filled, looping because a channel read may return
            // fewer bytes; -1 means the file shrank underneath.
            if (frameReader.length() == (long) expectedLength) {
                byte[] frameBytes = new byte[expectedLength];
                FileChannel frameChannel = frameReader.getChannel();
                ByteBuffer frameCursor = ByteBuffer.wrap(frameBytes, 0, expectedLength);
                while (frameCursor.hasRemaining()) {
                    if (frameChannel.read(frameCursor) < 0) {
                        throw new EOFException("Short physical frame read");
                    }
                }

                return frameBytes;
            }
            // Wrong size: a shorter file gives an array of exactly its length, fully read. A
            // longer one gives expectedLength + 1 bytes, with only the first expectedLength read
            // and the last left zero. With expectedLength 512, a 300-byte file yields 300 bytes
            // and a 600-byte file yields 513.
            int firstReadLength = expectedLength;
            {
                long fileLength = frameReader.length();
                long firstByteIndex = fileLength;
                if (firstByteIndex < 0L) firstByteIndex = 0L;
                firstReadLength = (int) Math.min(firstByteIndex, (long) expectedLength);
            }
            int returnedLength = frameReader.length() > (long) expectedLength ? expectedLength + 1 : firstReadLength;
            byte[] bytes = new byte[returnedLength];
            if (firstReadLength > 0) {
                FileChannel channel = frameReader.getChannel();
                ByteBuffer target = ByteBuffer.wrap(bytes, 0, firstReadLength);
                while (target.hasRemaining()) {
                    int read = channel.read(target);
                    if (read < 0) throw new EOFException("Short physical frame read");
                }
            }
            return bytes;
        }
    }

    /**
     * Returns the read result unchanged unless it is an uninitialized Empty. Otherwise it creates
     * the key if needed, writes the four initial frames and rereads, returning only an initialized
     * Empty that has a head.
     */
    public final JournalState bootstrap() throws IOException, GeneralSecurityException {
        RecoveryContext context = aliasHolder;
        String keyAlias = (String) context.primary;
        JournalState classified = read();
        if (!(classified instanceof Empty)
                || ((Empty) classified).initialized) {
            return classified;
        }

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // read found no alias, but the key is looked up again so that a secret key already present
        // under the alias is kept instead of replaced.
        Key existingKey = keyStore.getKey(keyAlias, null);
        SecretKey existingSecretKey =
                existingKey instanceof SecretKey ? (SecretKey) existingKey : null;
        if (existingSecretKey == null) {
            // New key: a 256-bit HMAC-SHA256 key inside the Android keystore, usable to sign and
            // verify with no user authentication.
            KeyGenerator generator = KeyGenerator.getInstance(
                    "HmacSHA256", "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setKeySize(256)
                    .setUserAuthenticationRequired(false)
                    .build());
            generator.generateKey();
        }

        // The context id is redrawn until at least one of its 32 bytes is non-zero, so an all-zero
        // draw is never used.
        byte[] contextId = new byte[32];
        while (true) {
            random.nextBytes(contextId);

            boolean hasNonZero = false;
            for (byte currentByte : contextId) {
                if (currentByte != 0) {
                    hasNonZero = true;
                    break;
                }
            }

            if (hasNonZero) {
                break;
            }
        }

        byte[] identityContext = ListFactory.copy(contextId);
        byte[] digest = this.identityDigest;
        // Repeats the constructor's length and non-zero rules right before the digest goes into
        // the identity frame.
        if (digest.length != 32 || ListFactory.isAllZero(digest)) {
            BackupChecks.fail(FrameError.INVALID_DIGEST, "Digest must be a valid 32-byte value");
            throw null;
        }
        byte[] identityStateDigest = Arrays.copyOf(digest, digest.length);
        byte[] identityFrame;
        // The identity frame is built from the context id and the digest. Both copies are zeroed
        // in finally whether building succeeds or not.
        try {
            identityFrame = FrameCodec.buildFrame(
                    FrameKind.IDENTITY,
                    512,
                    0L,
                    0,
                    0,
                    identityContext,
                    identityStateDigest,
                    context);
        } finally {
            Arrays.fill(identityContext, (byte) 0);
            Arrays.fill(identityStateDigest, (byte) 0);
        }

        byte[] activeFrame = FrameCodec.encodeSlot(
                new SlotFrame(
                        0L,
                        0,
                        SlotState4.EMPTY,
                        contextId,
                        new byte[0]),
                context);
        byte[] backupFrame = FrameCodec.encodeSlot(
                new SlotFrame(
                        0L,
                        1,
                        SlotState4.EMPTY,
                        contextId,
                        new byte[0]),
                context);
        // The marker is derived from the encoded active frame; classify later checks that frame's
        // whole-frame digest against the marker.
        byte[] markerFrame = FrameCodec.slotToMarker(activeFrame, context);
        try {
            // The marker goes last, after both slots it is derived from, so an interrupted
            // bootstrap never leaves a marker without its slots. The frames are written under the
            // writer lock, which also creates the journal directory and writer.lock.
            Object lockedOutcome = withLock(true, new DispatchTask4(this,
                    new byte[][]{identityFrame, activeFrame, backupFrame, markerFrame}, null, 11));
            // An IOException may come back as the locked task's result. Rethrowing it here lets
            // the catch below report it as BOOTSTRAP_IO_UNCERTAIN.
            if (lockedOutcome instanceof IOException) {
                throw (IOException) lockedOutcome;
            }
        } catch (IOException e) {
            throw new StateViolationException(
                    "BOOTSTRAP_IO_UNCERTAIN",
                    "Bootstrap did not complete durably",
                    e,
                    8);
        } finally {
            // Runs whether the write succeeded or not, zeroing the context id and handing each
            // frame to zeroize on every exit.
            Arrays.fill(contextId, (byte) 0);
            ListFactory.zeroize(identityFrame);
            ListFactory.zeroize(activeFrame);
            ListFactory.zeroize(backupFrame);
            ListFactory.zeroize(markerFrame);
        }

        // The reread must now see the key and all four frames. Anything other than an initialized
        // Empty with a head is wiped and reported as BOOTSTRAP_REREAD_FAILED.
        classified = read();
        if (classified instanceof Empty) {
            Empty empty = (Empty) classified;
            if (empty.initialized
                    && empty.head != null) {
                return classified;
            }
        }

        Objects2.wipe(classified);
        throw new StateViolationException(
                "BOOTSTRAP_REREAD_FAILED",
                "Bootstrap frames failed closed on reread",
                null,
                24);
    }

    /**
     * Runs the action while holding the exclusive writer lock. Without createIfAbsent the journal
     * directory and its writer.lock must already exist.
     */
    public final Object withLock(boolean createIfAbsent, Task action) {
        if (!createIfAbsent) {
            if (!journalRoot.isDirectory() || !artifactFile("writer.lock").isFile()) {
                throw new StateViolationException(
                        "HISTORICAL_STORAGE_INCOMPLETE",
                        "Existing writer storage is absent",
                        null,
                        28);
            }
        }

        // Whether the directory existed decides below whether its creation must be made durable. A
        // failed mkdirs is tolerated when the directory exists anyway, for example because another
        // creator made it meanwhile.
        boolean rootExistedBeforeLock = journalRoot.exists();
        if (!rootExistedBeforeLock && !journalRoot.mkdirs() && !journalRoot.isDirectory()) {
            throw new StateViolationException(
                    "STORAGE_ROOT_UNAVAILABLE",
                    "Cannot create C0 no-backup root",
                    null,
                    28);
        }
        if (!journalRoot.isDirectory()) {
            throw new StateViolationException(
                    "STORAGE_ROOT_INVALID",
                    "C0 no-backup root is not a directory",
                    null,
                    28);
        }
        // A newly created journal directory is durable only once its parent is fsynced. A failure
        // here is reported like a lock failure, as WRITER_LOCK_IO.
        if (!rootExistedBeforeLock) {
            File dataRoot = journalRoot.getParentFile();
            if (dataRoot == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            try {
                fsyncDirectory(dataRoot);
            } catch (IOException e) {
                throw new StateViolationException(
                        "WRITER_LOCK_IO",
                        "Cannot acquire the physical writer lock",
                        e,
                        8);
            }
        }
        File lockFile = artifactFile("writer.lock");
        boolean lockFileExistedBeforeLock = lockFile.exists();
        boolean initializedLockFile = !lockFileExistedBeforeLock;
        // Opening in rw mode creates writer.lock when it is absent. A new lock file is forced and
        // the journal directory fsynced so that its entry survives a crash.
        try (RandomAccessFile lockFileAccess = new RandomAccessFile(lockFile, "rw")) {
            if (initializedLockFile) {
                lockFileAccess.getChannel().force(true);
                fsyncDirectory(journalRoot);
            }

            FileLock lock;
            try {
                // tryLock does not wait. null means another process holds the lock, and
                // OverlappingFileLockException means this JVM already holds a lock on the file;
                // both are reported as WRITER_BUSY.
                lock = lockFileAccess.getChannel().tryLock();
                if (lock == null) {
                    throw new StateViolationException(
                            "WRITER_BUSY",
                            "Another physical writer owns C0",
                            null,
                            28);
                }
            } catch (OverlappingFileLockException e) {
                throw new StateViolationException(
                        "WRITER_BUSY",
                        "Another local writer owns C0",
                        e,
                        12);
            }

            // The lock is released when the action returns or throws, before the lock file is
            // closed.
            try (FileLock ignoredLock = lock) {
                return action.execute();
            }
        } catch (StateViolationException e) {
            throw e;
        } catch (IOException e) {
            throw new StateViolationException(
                    "WRITER_LOCK_IO",
                    "Cannot acquire the physical writer lock",
                    e,
                    8);
        }
    }

    /**
     * Resolves the name canonically and requires the result to sit directly in journalRoot. A name
     * like "../x", or an entry that links elsewhere, raises ARTIFACT_PATH_ESCAPE, and a resolution
     * IOException becomes ARTIFACT_PATH_IO.
     */
    public final File artifactFile(String artifactName) {
        try {
            File resolvedArtifactFile = new File(journalRoot, artifactName).getCanonicalFile();
            if (!Objects2.equal(
                    resolvedArtifactFile.getParentFile(),
                    journalRoot)) {
                throw new StateViolationException(
                        "ARTIFACT_PATH_ESCAPE",
                        "C0 artifact escaped the fixed no-backup root",
                        null,
                        24);
            }
            return resolvedArtifactFile;
        } catch (IOException e) {
            throw new StateViolationException(
                    "ARTIFACT_PATH_IO",
                    "Cannot resolve the C0 artifact path",
                    e,
                    8);
        }
    }

    public final void writeFrame(File targetFile, byte[] frameBytes) throws IOException {
        File parentDirectory = targetFile.getParentFile();
        if (!Objects2.equal(parentDirectory, this.journalRoot)) {
            ErrorReporter.fail("Journal file escaped the fixed root");
            return;
        }
        boolean preexisting = targetFile.exists();
        try (RandomAccessFile output = new RandomAccessFile(targetFile, "rw")) {
            // Setting the length first drops any tail left by a longer previous frame, so the file
            // ends up exactly frameBytes.length long.
            output.setLength(frameBytes.length);
            FileChannel channel = output.getChannel();
            channel.position(0L);
            ByteBuffer buffer = ByteBuffer.wrap(frameBytes);
            while (buffer.hasRemaining()) {
                // A write of zero bytes counts as a short write rather than being retried.
                if (channel.write(buffer) <= 0) {
                    throw new EOFException("Short physical frame write");
                }
            }
            // force(true) flushes the content and also metadata such as the new length.
            channel.force(true);
        }
        // A new file's directory entry is durable only after the directory itself is fsynced; an
        // overwritten file needs no entry change.
        if (!preexisting) {
            fsyncDirectory(parentDirectory);
        }
    }

    /** Fsyncs a directory so that creation and removal of its entries become durable. */
    public static void fsyncDirectory(File directory) throws IOException {
        FileDescriptor fileDescriptor;
        try {
            // Opening read-only is enough to fsync a directory descriptor. errno failures are
            // rethrown as IOException naming the path.
            fileDescriptor = Os.open(
                    directory.getAbsolutePath(), OsConstants.O_RDONLY, 0);
        } catch (ErrnoException e) {
            throw new IOException(
                    "Cannot open directory for fsync: " + directory.getAbsolutePath(),
                    e);
        }

        try {
            Os.fsync(fileDescriptor);
        } catch (ErrnoException e) {
            throw new IOException(
                    "Cannot fsync directory: " + directory.getAbsolutePath(),
                    e);
        } finally {
            try {
                Os.close(fileDescriptor);
            } catch (ErrnoException suppressed) {
                // Close failures are ignored; only the fsync result counts.
            }
        }
    }

    /**
     * Checks that the state read back after publishing has the expected generation, slot, ACTIVE
     * state and exactly the expected bytes. On any mismatch the state is wiped before
     * POST_PUBLISH_MISMATCH is thrown.
     */
    public static void verifyPublishedHead(
            ActiveState publishedState,
            long expectedGeneration,
            int expectedSlot,
            byte[] expectedStateBytes) {
        if (publishedState.head.generation != expectedGeneration
                || publishedState.head.activeSlot != expectedSlot
                || publishedState.head.state != SlotState4.ACTIVE
                || !MessageDigest.isEqual(
                publishedState.stateBytes,
                expectedStateBytes)) {
            Objects2.wipe(publishedState);
            throw new StateViolationException(
                    "POST_PUBLISH_MISMATCH",
                    "Recovered head differs from the forced candidate",
                    null,
                    24);
        }
    }

    /**
     * Slot 0 maps to slot-a.bin and every other value to slot-b.bin, so 1 and 7 both name slot-b.
     */
    public final File slotFile(int slot) {
        String str = slot == 0 ? "slot-a.bin" : "slot-b.bin";
        return this.artifactFile(str);
    }

    /**
     * Parses a frame reread after a slot write and requires its generation, role, ACTIVE state,
     * context id and payload to match the candidate. The parsed context id and payload are zeroed
     * whether or not they match.
     */
    public final void verifySlotReread(
            byte[] rereadFrame,
            long expectedGeneration,
            int expectedSlot,
            PublishedHead expectedHead,
            byte[] activeStateData) {
        SlotFrame parsedSlot = FrameCodec.parseSlot(rereadFrame, this.aliasHolder);
        byte[] parsedState = parsedSlot.payload;
        byte[] parsedContextId = parsedSlot.contextId;
        try {
            if (parsedSlot.generation != expectedGeneration ||
                    parsedSlot.role != expectedSlot ||
                    parsedSlot.state != SlotState4.ACTIVE ||
                    !MessageDigest.isEqual(parsedContextId, expectedHead.contextId) ||
                    !MessageDigest.isEqual(parsedState, activeStateData)) {
                throw new StateViolationException(
                        "SLOT_REREAD_MISMATCH",
                        "Forced slot did not reread as the exact candidate",
                        null,
                        24);
            }
        } finally {
            Arrays.fill(parsedContextId, (byte) 0);
            Arrays.fill(parsedState, (byte) 0);
        }
    }

    /**
     * Fails unless journalPath still canonicalizes to journalRoot and the root is a directory.
     * Every entry must also be an allowed name and a regular file, not a link, meaning its
     * canonical path equals its absolute path. An empty directory passes.
     */
    public static final void checkJournalArtifacts(JournalStore store, Set allowed) throws IOException {
        if (!Objects2.equal(store.journalPath.getCanonicalFile(), store.journalRoot)) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        if (!store.journalRoot.isDirectory()) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        File[] listFiles = store.journalRoot.listFiles();
        if (listFiles == null) {
            ThrowHelpers.throwIllegalState("Required value was null.");
            return;
        }
        File[] artifacts = listFiles;
        for (File artifact : artifacts) {
            if (!(allowed.contains(artifact.getName()) && artifact.isFile() && Objects2.equal(artifact.getCanonicalFile(), artifact.getAbsoluteFile()))) {
                ThrowHelpers.throwIllegalState("Unexpected artifact in session journal");
                return;
            }
        }
    }

    /**
     * Removes the whole journal directory. The condition and the artifact set are each checked
     * both before and after the locked step, so a change of authority or a foreign entry stops
     * cleanup before writer.lock and the directory are deleted.
     */
    public final void cleanupSession(Condition condition) throws IOException {
        if (!((Boolean) condition.evaluate())) {
            ThrowHelpers.throwIllegalState("Session cleanup is not authorized");
            return;
        }
        // Both the absolute and the canonical form of journalPath must still equal journalRoot, so
        // a directory replaced by a link since construction is not followed.
        if (!Objects2.equal(this.journalPath.getAbsoluteFile(), this.journalRoot) || !Objects2.equal(this.journalPath.getCanonicalFile(), this.journalRoot)) {
            ThrowHelpers.throwIllegalState("Session cleanup root must not be redirected");
            return;
        }
        File root = this.journalRoot;
        // An absent journal needs nothing removed once the checks above have passed.
        if (!root.exists()) {
            return;
        }
        // The only artifacts a session journal may contain.
        Set allowed = ByteArrays.setOf(new String[]{
                "identity.bin",
                "slot-a.bin",
                "slot-b.bin",
                "marker.bin",
                "recovery-lock.bin",
                "writer.lock"});
        checkJournalArtifacts(this, allowed);
        // Runs the condition-guarded step under the exclusive writer lock, failing with
        // WRITER_BUSY if another writer holds it. Passing true lets a journal without writer.lock
        // get one for the step.
        this.withLock(true, new DispatchTask4(condition, allowed, this, 10));
        if (!((Boolean) condition.evaluate())) {
            ThrowHelpers.throwIllegalState("Session cleanup authority changed");
            return;
        }
        checkJournalArtifacts(this, allowed);
        // After the locked step the only entry allowed to remain is writer.lock; any other entry
        // fails the check.
        File[] listFiles = root.listFiles();
        if (listFiles == null) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        File[] entries = listFiles;
        for (File entry : entries) {
            if (!Objects2.equal(entry.getName(), "writer.lock")) {
                ThrowHelpers.throwIllegalState("Check failed.");
                return;
            }
        }
        // writer.lock is deleted only after withLock has released the lock on it, and the
        // now-empty directory goes next.
        if (this.artifactFile("writer.lock").exists() && !this.artifactFile("writer.lock").delete()) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        if (!root.delete()) {
            ThrowHelpers.throwIllegalState("Cannot remove empty session journal directory");
            return;
        }
        File parent = root.getParentFile();
        if (parent == null) {
            ThrowHelpers.throwIllegalState("Required value was null.");
            return;
        }
        // Fsyncing the parent makes the removal of the directory durable.
        fsyncDirectory(parent);
    }

    /**
     * Reads an existing journal while holding a shared lock on writer.lock, so the read cannot
     * overlap a writer's exclusive lock. An absent journal is read directly.
     */
    public final JournalState readHistorical() throws IOException, GeneralSecurityException {
        if (!this.journalRoot.exists()) {
            return this.read();
        }
        // An existing directory without writer.lock is refused as incomplete rather than read
        // without a lock.
        if (!this.journalRoot.isDirectory() || !this.artifactFile("writer.lock").isFile()) {
            throw new StateViolationException("HISTORICAL_STORAGE_INCOMPLETE", "Existing journal has no writer lock", null, 28);
        }
        RandomAccessFile access;
        try {
            access = new RandomAccessFile(this.artifactFile("writer.lock"), "r");
        } catch (IOException storageCause) {
            throw new StateViolationException("HISTORICAL_READ_FAILED", "Cannot inspect historical journal", storageCause, 12);
        }
        try (access) {
            FileLock lock;
            try {
                // A shared lock over the whole file is allowed on this read-only channel. Both a
                // null result and an overlap with any lock this JVM already holds on the file are
                // reported as WRITER_BUSY.
                lock = access.getChannel().tryLock(0L, Long.MAX_VALUE, true);
                if (lock == null) {
                    throw new StateViolationException("WRITER_BUSY", "A writer owns the historical journal", null, 28);
                }
            } catch (OverlappingFileLockException lockCause) {
                throw new StateViolationException("WRITER_BUSY", "A writer owns the historical journal", lockCause, 12);
            }
            try (FileLock transientLock = lock) {
                return this.read();
            }
        } catch (IOException storageCause2) {
            throw new StateViolationException("HISTORICAL_READ_FAILED", "Cannot inspect historical journal", storageCause2, 12);
        }
    }

    public final ActiveState writeActive(PublishedHead head, byte[] stateBytes, boolean historicalJournalRequired) {
        // State must be 1 to 1048416 bytes, which is 160 bytes below the 1048576-byte slot frame
        // size that loadSnapshot reads.
        if (stateBytes.length == 0) {
            ErrorReporter.fail("ACTIVE state bytes must not be empty");
            return null;
        }
        if (stateBytes.length > 1048416) {
            ErrorReporter.fail("ACTIVE state exceeds the fixed C0 slot");
            return null;
        }
        // The task receives a private copy, which finally zeroes once the locked write returns or
        // throws.
        byte[] payload = Arrays.copyOf(stateBytes, stateBytes.length);
        try {
            // When an existing journal is required, createIfAbsent is false and withLock refuses
            // storage that lacks the directory or writer.lock. Otherwise missing storage is
            // created.
            return (ActiveState) this.withLock(
                    !historicalJournalRequired, new MultiOperationTask(historicalJournalRequired, this, head, payload, 1));
        } finally {
            Arrays.fill(payload, 0, payload.length, (byte) 0);
        }
    }

    public final Object withWriterLock(boolean createIfAbsent, Task action) {
        return withLock(createIfAbsent, action);
    }

    public final ActiveState writeActiveHead(PublishedHead head, byte[] stateBytes, boolean historicalJournalRequired) {
        return writeActive(head, stateBytes, historicalJournalRequired);
    }

    /** Reads the journal as it stands; a keystore failure is a storage failure. */
    public final JournalState recover() {
        try {
            return read();
        } catch (IOException | GeneralSecurityException e) {
            throw new StateViolationException("HISTORICAL_READ_FAILED", "Cannot read the journal", e, 12);
        }
    }

    /** Like recover, but an uninitialized journal is bootstrapped first. */
    public final JournalState recoverLenient() {
        // IOException and GeneralSecurityException from bootstrap, including failures during key
        // generation, become HISTORICAL_READ_FAILED.
        try {
            return bootstrap();
        } catch (IOException | GeneralSecurityException e) {
            throw new StateViolationException("HISTORICAL_READ_FAILED", "Cannot read the journal", e, 12);
        }
    }

    public final File file(String artifactName) {
        return artifactFile(artifactName);
    }

    public final void writeSynced(File targetFile, byte[] frameBytes) throws IOException {
        writeFrame(targetFile, frameBytes);
    }

    public static byte[] readBounded(File frameFile, int expectedLength) throws IOException {
        return readFrame(frameFile, expectedLength);
    }

    public final void verifySlot(byte[] rereadFrame, long expectedGeneration, int expectedSlot, PublishedHead expectedHead, byte[] activeStateData) {
        verifySlotReread(rereadFrame, expectedGeneration, expectedSlot, expectedHead, activeStateData);
    }

    public static void checkRecovered(ActiveState publishedState, long expectedGeneration, int expectedSlot, byte[] expectedStateBytes) {
        verifyPublishedHead(publishedState, expectedGeneration, expectedSlot, expectedStateBytes);
    }

    /**
     * Classifies the frames read from disk. No key and no frames is a journal never bootstrapped;
     * a key without frames, frames without a key, or only some of the four frames is inconsistent.
     * A valid recovery lock locks the journal with its recorded reason. Otherwise the identity
     * must bind this journal's digest, the marker must publish exactly the slot it names (its
     * generation, role, state, context and whole-frame digest), and that slot gives the head: an
     * initialized Empty while it is EMPTY, the active state once ACTIVE.
     */
    public static JournalState classify(boolean hasKey, JournalSnapshot snapshot, RecoveryContext context, byte[] identityDigest) {
        byte[][] frames = {snapshot.identity, snapshot.slot0, snapshot.slot1, snapshot.marker};
        // Only the four required frames are counted; the optional recovery lock feeds only
        // anyArtifact. A non-file entry was read as an empty array, so it counts as present here.
        int present = 0;
        for (byte[] frame : frames) {
            if (frame != null) {
                present++;
            }
        }
        boolean anyArtifact = present > 0 || snapshot.recoveryLock != null;
        // Without a key, an empty disk is a fresh, uninitialized Empty, and any artifact on disk
        // gives KEY_MISSING.
        if (!hasKey) {
            return anyArtifact ? new FailedReadOutcome(RecoveryErrorCode2.MAC_KEY_MISSING_WITH_ARTIFACTS, "KEY_MISSING")
                    : new Empty(false, null);
        }
        if (!anyArtifact) {
            return new FailedReadOutcome(RecoveryErrorCode2.MAC_KEY_PRESENT_WITHOUT_ARTIFACTS, "ARTIFACTS_MISSING");
        }
        // With the key present, having only marker.bin and recovery-lock.bin on disk gives present
        // 1, so the set is inconsistent.
        if (present != frames.length) {
            return new FailedReadOutcome(RecoveryErrorCode2.ARTIFACT_SET_INCONSISTENT, "ARTIFACT_SET_INCONSISTENT");
        }
        // A parseable recovery lock takes precedence: its recorded reason is returned without
        // parsing the identity, marker or slots.
        if (snapshot.recoveryLock != null) {
            RecoveryLockRecord lock;
            try {
                lock = FrameCodec.parseRecoveryLock(snapshot.recoveryLock, context);
            } catch (RuntimeException e) {
                return new FailedReadOutcome(RecoveryErrorCode2.RECOVERY_LOCK_FRAME_INVALID, "RECOVERY_LOCK_FRAME_INVALID");
            }
            return new FailedReadOutcome(lock.reason, "RECOVERY_LOCKED");
        }
        DecodedFrame identity;
        try {
            identity = FrameCodec.parseFrame(snapshot.identity, FrameKind.IDENTITY, 512, context);
        } catch (RuntimeException e) {
            return new FailedReadOutcome(RecoveryErrorCode2.IDENTITY_FRAME_INVALID, "IDENTITY_FRAME_INVALID");
        }
        try {
            if (!MessageDigest.isEqual(identity.payload, identityDigest)) {
                return new FailedReadOutcome(RecoveryErrorCode2.IDENTITY_BINDING_MISMATCH, "IDENTITY_BINDING_MISMATCH");
            }
        } finally {
            // The identity payload is wiped whether or not it matched.
            identity.wipeSecrets();
        }
        MarkerRecord marker;
        try {
            marker = FrameCodec.parseMarker(snapshot.marker, context);
        } catch (RuntimeException e) {
            return new FailedReadOutcome(RecoveryErrorCode2.MARKER_FRAME_INVALID, "MARKER_FRAME_INVALID");
        }
        SlotFrame[] slots = new SlotFrame[2];
        for (int slot = 0; slot < 2; slot++) {
            try {
                // If a slot fails to parse, the payloads of slots already parsed are zeroed before
                // the failure names the bad slot.
                slots[slot] = FrameCodec.parseSlot(slot == 0 ? snapshot.slot0 : snapshot.slot1, context);
            } catch (RuntimeException e) {
                for (SlotFrame parsed : slots) {
                    if (parsed != null) {
                        Arrays.fill(parsed.payload, (byte) 0);
                    }
                }
                return new FailedReadOutcome(slot == 0 ? RecoveryErrorCode2.SLOT_A_FRAME_INVALID : RecoveryErrorCode2.SLOT_B_FRAME_INVALID,
                        slot == 0 ? "SLOT_A_FRAME_INVALID" : "SLOT_B_FRAME_INVALID");
            }
        }
        // A role other than 0 or 1 leaves published null and ends in PUBLISHED_HEAD_MISMATCH;
        // short-circuit evaluation skips the digest in that case.
        int role = marker.role;
        SlotFrame published = role == 0 || role == 1 ? slots[role] : null;
        byte[] encodedSlot = role == 0 ? snapshot.slot0 : snapshot.slot1;
        SlotFrame other = published == slots[0] ? slots[1] : slots[0];
        // For a valid role this is the unpublished slot. Its payload is never returned, so it is
        // zeroed now.
        Arrays.fill(other.payload, (byte) 0);
        // The marker must match the published slot field by field and carry the digest of the
        // whole encoded slot frame. A slot rewritten after the marker therefore mismatches even
        // when its fields are equal.
        if (published == null || published.generation != marker.generation || published.role != role || published.state != marker.state
                || !MessageDigest.isEqual(published.contextId, marker.contextId)
                || !MessageDigest.isEqual(BackupChecks.computeDigest(encodedSlot.length, encodedSlot), marker.digest)) {
            if (published != null) {
                Arrays.fill(published.payload, (byte) 0);
            }
            return new FailedReadOutcome(RecoveryErrorCode2.PUBLISHED_HEAD_MISMATCH, "PUBLISHED_HEAD_MISMATCH");
        }
        // The head takes its fields from the marker, which were just shown equal to the slot's.
        // Only an ACTIVE head passes the slot payload to the caller.
        PublishedHead head = new PublishedHead(marker.generation, role, marker.state, marker.contextId, marker.digest);
        if (marker.state == SlotState4.ACTIVE) {
            return new ActiveState(head, published.payload);
        }
        return new Empty(true, head);
    }
}
