package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Seals the copy of a notify binding's secret that is handed to a peer: only a holder of the
 * 32-byte key named in hex can open it, and it is bound to the peer it was made for.
 */
public final class NotifyCopySealer {
    private static final byte[] LABEL = "DraraNex/notify-copy".getBytes(StandardCharsets.UTF_8);

    private NotifyCopySealer() {
    }

    // Version byte, 12-byte IV, then AES-GCM of the secret under a key derived from keyHex, with
    // version and peer id as AD.
    public static byte[] seal(int version, Peer target, String keyHex, byte[] secret) {
        byte[] key = RecoveryKit.hexToBytes(keyHex);
        byte[] derived = Curve25519Utils.deriveKey(key, LABEL, target.id.getBytes(StandardCharsets.UTF_8));
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] ad = ByteArrays.concat(new byte[]{(byte) version}, target.id.getBytes(StandardCharsets.UTF_8));
            byte[] sealed = Curve25519Utils.aesGcmEncrypt(derived, iv, ad, secret);
            return ByteArrays.concat(ByteArrays.concat(new byte[]{(byte) version}, iv), sealed);
        } finally {
            Arrays.fill(key, (byte) 0);
            Arrays.fill(derived, (byte) 0);
        }
    }
}
