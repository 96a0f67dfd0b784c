/*
 * Keeps one installation record per namespace under the app's no-backup files directory and turns
 * it into an InstallationIdentity. A record is exactly 72 bytes: the four MAGIC bytes, a
 * big-endian version int of 1, a 32-byte salt and the SHA-256 of that salt. writeRecord commits a
 * record through a temporary file and a rename, with fsyncs and rereads; parseRecord validates a
 * record and derives both identifiers from its salt. withLock serializes work on one directory
 * within the process through a lock stripe chosen from the canonical path.
 */
package unnamed;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class InstallationStore {
    /** Held by callers that read the installation and the identity as one step. */
    public static final Object LOCK = new Object();
    public static final byte[] MAGIC = new byte[] { 'B', '1', 'I', 'D' };
    public static final byte[] DEVICE_ID_SALT = "org.lssp.exp6/b1/device-id/v1".getBytes(StandardCharsets.UTF_8);
    public static final RegexPattern NAMESPACE_PATTERN = new RegexPattern("[A-Za-z0-9._-]{1,40}");
    public final Context context;
    public final File directory;
    public final String namespace;
    public final SecureRandom random;

    public InstallationStore(Context context, String namespace) {
        try {
            SecureRandom random = new SecureRandom();
            this.namespace = namespace;
            this.random = random;
            this.context = context.getApplicationContext();
            File base = this.context.getNoBackupFilesDir();
            // The canonical form resolves ".", ".." and symbolic links, so the parent check below
            // compares real locations.
            this.directory = new File(base, "exp6-b1-installation-" + namespace).getCanonicalFile();
            // The pattern admits 1 to 40 letters, digits, dots, underscores or hyphens; a failed
            // check, like the parent check after it, is handed to ErrorReporter.report.
            if (!InstallationStore.NAMESPACE_PATTERN.matches(namespace))
                ErrorReporter.report("Invalid B1 installation namespace");
            if (!Objects2.equal(this.directory.getParentFile(), this.context.getNoBackupFilesDir().getCanonicalFile()))
                ErrorReporter.report("B1 installation store escaped noBackupFilesDir");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs an IdentityLoader for this store while holding the directory's stripe lock, and casts
     * what it returns.
     */
    public final InstallationIdentity loadIdentity() {
        return (InstallationIdentity) withLock(new IdentityLoader(this, 0));
    }

    /**
     * Calls block, wrapped in a MultiTask, while holding one stripe of LockStripes.lockStripes;
     * stores whose canonical directory paths are equal pick the same stripe, so their blocks never
     * overlap within the process. Different paths may land on one stripe and then wait for each
     * other.
     */
    public final Object withLock(Task block) {
        try {
            ReentrantLock[] reentrantLockArr = LockStripes.lockStripes;
            MultiTask wrapped = new MultiTask(this, block, 11);
            ReentrantLock[] stripes = LockStripes.lockStripes;
            String path = this.directory.getCanonicalPath();
            int hash = path.hashCode();
            // Folding the high 16 bits into the low ones lets them affect the mask below. Example
            // with 16 stripes: hash 0x12345678 becomes 0x1234444C, and & 15 selects stripe 12.
            hash ^= hash >>> 16;
            // With a power-of-two stripe count the mask keeps the index inside the array and can
            // reach every stripe.
            ReentrantLock reentrantLock = stripes[(stripes.length - 1) & hash];
            reentrantLock.lock();
            try {
                return wrapped.call();
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Validates a 72-byte record and derives the identity: the installation id is the hex form of
     * SHA-256(salt), which equals the stored digest, and the device id is SHA-256 over
     * DEVICE_ID_SALT, one zero byte and the salt, as unpadded base64url (43 characters for 32
     * bytes). The caller's array is zeroed on every exit, as are the arrays read into and the
     * digests computed. Every failure is INVALID_RECORD.
     */
    public static InstallationIdentity parseRecord(byte[] encoded) {
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(encoded))) {
            byte[] current = new byte[4];
            input.readFully(current);
            if (!Arrays.equals(current, MAGIC) || input.readInt() != 1)
                throw new ProofStateException(StoreErrorKind.INVALID_RECORD, "Installation record header mismatch", null);
            byte[] salt = new byte[32];
            input.readFully(salt);
            byte[] expectedDigest = new byte[32];
            input.readFully(expectedDigest);
            try {
                byte[] calculated = MessageDigest.getInstance("SHA-256").digest(salt);
                try {
                    // Valid only without trailing bytes, with a non-zero random part and a matching digest.
                    if (input.read() == -1) {
                        // The loop only searches for the first non-zero salt byte; there the
                        // digest decides, and the break sends a mismatch to the throw below, as
                        // does an all-zero salt that runs off the end.
                        for (int i = 0; i < 32; i++) {
                            if (salt[i] != 0) {
                                if (MessageDigest.isEqual(expectedDigest, calculated)) {
                                    String instId = ByteArrays.encodeHex(calculated, new SwitchFunction(5));
                                    byte[] deviceId;
                                    MessageDigest deviceIdDigest = MessageDigest.getInstance("SHA-256");
                                    deviceIdDigest.update(DEVICE_ID_SALT);
                                    deviceIdDigest.update((byte) 0);
                                    deviceId = deviceIdDigest.digest(salt);
                                    try {
                                        String encodedId = Objects.requireNonNull(Base64.getUrlEncoder().withoutPadding()
                                                .encodeToString(deviceId));
                                        return new InstallationIdentity(instId, encodedId);
                                    } finally {
                                        Arrays.fill(deviceId, 0, deviceId.length, (byte) 0);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    throw new ProofStateException(StoreErrorKind.INVALID_RECORD, "Installation record is invalid", null);
                } finally {
                    Arrays.fill(calculated, 0, calculated.length, (byte) 0);
                }
            } finally {
                Arrays.fill(expectedDigest, 0, 32, (byte) 0);
                Arrays.fill(salt, 0, 32, (byte) 0);
                Arrays.fill(current, 0, 4, (byte) 0);
            }
        } catch (ProofStateException ex) {
            throw ex;
        } catch (Exception e) {
            throw new ProofStateException(StoreErrorKind.INVALID_RECORD, "Installation record is truncated", e);
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
    }

    /**
     * Commits a record in this order: write and force the temporary file, fsync the directory,
     * reread and compare, rename over installation.bin, fsync again so the rename reaches storage,
     * then reread the final file. Because readRecord accepts only 72-byte files, a record of any
     * other length fails at the first reread with INVALID_RECORD. Other failures, including
     * IOException and ErrnoException, become IO_UNCERTAIN, since the outcome on disk is then not
     * known.
     */
    public final void writeRecord(byte[] record) {
        try {
            try (RandomAccessFile file = new RandomAccessFile(this.tempFile(), "rw")) {
                // setLength cuts off any longer leftover temporary file, so stale trailing bytes
                // cannot survive into the record.
                file.setLength(record.length);
                ByteBuffer source = ByteBuffer.wrap(record);
                while (source.hasRemaining()) {
                    int written = file.getChannel().write(source);
                    // A channel write that makes no progress is treated as failure rather than
                    // retried forever.
                    if (written <= 0) throw new EOFException("Short installation write");
                }
                // force(true) writes both content and file metadata to storage before the rename
                // makes the file visible.
                file.getChannel().force(true);
            }
            fsyncDirectory(this.directory);
            byte[] reread = readRecord(this.tempFile());
            try {
                if (!MessageDigest.isEqual(record, reread))
                    throw new ProofStateException(StoreErrorKind.IO_UNCERTAIN, "Installation temporary reread mismatch", null);
            } finally {
                Arrays.fill(reread, 0, reread.length, (byte) 0);
            }
            // A rename within one directory replaces installation.bin in one step, so a reader
            // sees either the old file or the new one whole.
            Os.rename(this.tempFile().getAbsolutePath(), this.identityFile().getAbsolutePath());
            fsyncDirectory(this.directory);
            byte[] committed = readRecord(this.identityFile());
            try {
                if (!MessageDigest.isEqual(record, committed))
                    throw new ProofStateException(StoreErrorKind.IO_UNCERTAIN, "Installation final reread mismatch", null);
            } finally {
                Arrays.fill(committed, 0, committed.length, (byte) 0);
            }
        } catch (ProofStateException ex) {
            throw ex;
        } catch (Exception e) {
            throw new ProofStateException(StoreErrorKind.IO_UNCERTAIN, "Installation identity write is uncertain", e);
        }
    }

    /**
     * Accepts only a regular file of exactly 72 bytes; the size is checked again after reading, so
     * a file that shrank or grew in between is zeroed and reported as IO_UNCERTAIN. Example: a
     * file cut to 70 bytes after the first check yields a 70-byte array and a short-read failure.
     * Every exception leaves unwrapped through sneakyThrow.
     */
    public static byte[] readRecord(File file) {
        try {
            if (!file.isFile() || file.length() != 72L)
                throw new ProofStateException(StoreErrorKind.INVALID_RECORD, "Installation record size mismatch", null);
            byte[] result;
            try (FileInputStream stream = new FileInputStream(file)) {
                long length = file.length();
                if (length > Integer.MAX_VALUE) {
                    throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
                }
                int size = (int) length;
                result = new byte[size];
                int remaining = size;
                int offset = 0;
                while (remaining > 0) {
                    int read = stream.read(result, offset, remaining);
                    if (read < 0) {
                        break;
                    }
                    remaining -= read;
                    offset += read;
                }
                if (remaining > 0) {
                    result = Arrays.copyOf(result, offset);
                } else {
                    // The file may have grown since its length was taken; read the rest too.
                    int next = stream.read();
                    if (next != -1) {
                        ByteArrayOutputStream extra = new ByteArrayOutputStream(8193);
                        extra.write(next);
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = stream.read(buffer)) >= 0) {
                            extra.write(buffer, 0, count);
                        }
                        int total = extra.size() + size;
                        if (total < 0) {
                            throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                        }
                        byte[] tail = extra.toByteArray();
                        result = Arrays.copyOf(result, total);
                        System.arraycopy(tail, 0, result, size, tail.length);
                    }
                }
            }
            if (result.length != 72) {
                Arrays.fill(result, 0, result.length, (byte) 0);
                throw new ProofStateException(StoreErrorKind.IO_UNCERTAIN, "Installation record short read", null);
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens the directory read-only and fsyncs it so entry changes such as the rename reach
     * storage; the descriptor is closed even when fsync fails, and an ErrnoException leaves as an
     * IOException thrown unchecked.
     */
    public static void fsyncDirectory(File file) {
        try {
            FileDescriptor directory = Os.open(file.getAbsolutePath(), OsConstants.O_RDONLY, 0);
            try {
                Os.fsync(directory);
            } finally {
                Os.close(directory);
            }
        } catch (ErrnoException e) {
            throw sneakyThrow(new IOException("Directory fsync failed", e));
        }
    }

    public final File identityFile() {
        return new File(this.directory, "installation.bin");
    }

    public final File tempFile() {
        // Sits in the same directory as identityFile, so the rename in writeRecord never crosses
        // file systems.
        return new File(this.directory, "installation.tmp");
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
