package unnamed;

import android.content.Context;
import android.os.UserManager;
import android.security.keystore.KeyGenParameterSpec;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-256-GCM under an Android keystore key named by alias, with fixed associated data. A sealed
 * value is the 12-byte IV followed by the ciphertext and its 16-byte tag. The key store is only
 * used while the user is unlocked.
 */
public final class KeystoreCipher {
    public final Context context;
    public final Object primary;
    public final byte[] aad;

    public KeystoreCipher(Context context, String alias, byte[] aad) {
        this.context = context;
        this.primary = alias;
        this.aad = Arrays.copyOf(aad, aad.length);
    }

    public final void requireUserUnlocked() {
        UserManager users = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
        if (users != null && !users.isUserUnlocked()) {
            throw new IllegalStateException("USER_LOCKED");
        }
    }

    public final void generateKeystoreKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder((String) this.primary, 3).setKeySize(256)
                    .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
            generator.generateKey();
        } catch (Exception e) {
            throw new IllegalStateException("KEYSTORE_UNAVAILABLE", e);
        }
    }

    public final byte[] encryptWithAad(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, loadKey());
            cipher.updateAAD(this.aad);
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("KEYSTORE_UNAVAILABLE", e);
        }
    }

    public final byte[] decryptWithAad(byte[] sealed) {
        if (sealed.length < 28) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, loadKey(), new GCMParameterSpec(128, sealed, 0, 12));
            cipher.updateAAD(this.aad);
            return cipher.doFinal(sealed, 12, sealed.length - 12);
        } catch (Exception e) {
            throw new IllegalStateException("KEYSTORE_UNAVAILABLE", e);
        }
    }

    private SecretKey loadKey() throws Exception {
        requireUserUnlocked();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        SecretKey key = (SecretKey) store.getKey((String) this.primary, null);
        if (key == null) {
            throw new IllegalStateException("KEY_MISSING");
        }
        return key;
    }
}
