package unnamed;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;

/**
 * Checks and digests shared by the local stores: the journal's fixed frames (roles, context ids,
 * payload digests and the Keystore-held frame MAC), SHA-256 names, and whether an encrypted store
 * exists on disk.
 */
public final class BackupChecks {
    private BackupChecks() {
    }

    public static void fail(FrameError code, String message) {
        throw new IllegalArgumentException(code.name() + ": " + message);
    }

    /** The journal has two slots, 0 and 1. */
    public static void checkRole(int role) {
        if (role != 0 && role != 1) {
            fail(FrameError.INVALID_ROLE, "Role must be 0 or 1");
        }
    }

    public static boolean isZero(byte[] bytes) {
        int acc = 0;
        for (byte b : bytes) {
            acc |= b;
        }
        return acc == 0;
    }

    /** A copy of a 32-byte, non-zero context id. */
    public static byte[] copyBytes(byte[] contextId) {
        if (contextId.length != 32 || isZero(contextId)) {
            fail(FrameError.INVALID_CONTEXT_ID, "Context identifier must be 32 non-zero bytes");
        }
        return contextId.clone();
    }

    /** SHA-256 of the first length bytes of bytes. */
    public static byte[] computeDigest(int length, byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes, 0, length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] digest(byte[] bytes) {
        return computeDigest(bytes.length, bytes);
    }

    /**
     * HMAC-SHA256 under the journal's AndroidKeyStore key (alias context.primary) over the frame
     * kind's schema, a zero byte, and frame[0, macStart).
     */
    public static byte[] computeFrameMac(RecoveryContext context, String schema, byte[] frame, int macStart) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey((String) context.primary, null);
            if (key == null) {
                fail(FrameError.INTEGRITY_PROVIDER_FAILURE, "Journal MAC key is missing");
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            mac.update(schema.getBytes(StandardCharsets.UTF_8));
            mac.update((byte) 0);
            mac.update(frame, 0, macStart);
            byte[] result = mac.doFinal();
            if (result.length != 32) {
                fail(FrameError.INVALID_PROVIDER_OUTPUT, "Journal MAC has the wrong length");
            }
            return result;
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException(FrameError.INTEGRITY_PROVIDER_FAILURE.name(), e);
        }
    }

    public static List singleton(Object item) {
        return Collections.singletonList(item);
    }

    /** Whether the encrypted store with this id has a directory under noBackupFilesDir. */
    public static boolean archiveExists(Context context, String storeId) {
        return new File(context.getNoBackupFilesDir(), "cerchia-m2-store-".concat(storeId)).isDirectory();
    }
}
