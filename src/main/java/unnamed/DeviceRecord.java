package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A device of a contact or route: the two handles it is reached by, the hash of its stable id and
 * its signing public key. signingKeyDigest is the SHA-256 of that key as lowercase hex.
 */
public final class DeviceRecord {
    public final String primaryHandle;
    public final String secondaryHandle;
    public final HexDigest stableIdHash;
    public final byte[] signingKey;

    public DeviceRecord(String primaryHandle, String secondaryHandle, HexDigest stableIdHash, byte[] signingKey) {
        this.primaryHandle = primaryHandle;
        this.secondaryHandle = secondaryHandle;
        this.stableIdHash = stableIdHash;
        this.signingKey = Arrays.copyOf(signingKey, signingKey.length);
    }

    public final HexDigest signingKeyDigest() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(this.signingKey);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return new HexDigest(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "DeviceRecord(REDACTED)";
    }
}
