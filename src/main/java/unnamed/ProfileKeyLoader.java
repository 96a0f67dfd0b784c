package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Date;

/**
 * Finds the keystore key of a profile's encrypted store. Its keyId is the SHA-256 of the key's
 * alias and creation time, so a key deleted and made again has another id. A profile without a
 * key fails with PIN_MISMATCH.
 */
public final class ProfileKeyLoader {
    public final Context context;
    public final String alias;

    public ProfileKeyLoader(Context context, String alias) {
        this.context = context;
        this.alias = alias;
    }

    public ProfileKey load() {
        String keyAlias = this.context.getPackageName() + ".cerchia.m2.store." + StoreNames.derive(this.alias);
        Date created;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            created = keyStore.containsAlias(keyAlias) ? keyStore.getCreationDate(keyAlias) : null;
        } catch (Exception e) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
        if (created == null) {
            throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
        }
        byte[] identity = (keyAlias + "\u0000" + created.getTime()).getBytes(StandardCharsets.UTF_8);
        return new ProfileKey(PayloadCodec.encodeToString(PayloadCodec.sha256(identity)), keyAlias);
    }
}
