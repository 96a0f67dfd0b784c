package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Runs under the installation store's lock: reads this installation's identity record, or on
 * first use creates one from a fresh random salt, writes it durably and reads it back.
 */
public final class IdentityLoader implements Task {
    public final InstallationStore store;
    public final int kind;

    public IdentityLoader(InstallationStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        File file = store.identityFile();
        if (file.exists()) {
            return InstallationStore.parseRecord(InstallationStore.readRecord(file));
        }
        // A temporary file left by an interrupted first write is never trusted.
        File temp = store.tempFile();
        if (temp.exists() && !temp.delete()) {
            throw new ProofStateException(StoreErrorKind.IO_UNCERTAIN, "Cannot clear installation temporary file", null);
        }
        byte[] salt = new byte[32];
        byte[] record = null;
        try {
            // An all-zero salt is invalid, so draw again until some byte is set.
            do {
                store.random.nextBytes(salt);
            } while (isZero(salt));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(salt);
            // Layout: magic, version 1, salt, SHA-256 of the salt: 72 bytes.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(72);
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(InstallationStore.MAGIC);
            out.writeInt(1);
            out.write(salt);
            out.write(digest);
            out.flush();
            record = bytes.toByteArray();
            store.writeRecord(record);
            // parseRecord zeroes the record it is given.
            return InstallationStore.parseRecord(record);
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new ProofStateException(StoreErrorKind.IO_UNCERTAIN, "Cannot create installation identity", e);
        } finally {
            Arrays.fill(salt, (byte) 0);
            if (record != null) {
                Arrays.fill(record, (byte) 0);
            }
        }
    }

    private static boolean isZero(byte[] bytes) {
        int acc = 0;
        for (byte b : bytes) {
            acc |= b;
        }
        return acc == 0;
    }
}
