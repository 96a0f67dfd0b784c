package unnamed;

import java.util.LinkedHashMap;

/**
 * The codec a channel is copied with (Channel.copyWith), as a channel context holds it. The
 * channels here make no copies, so an instance carries no behaviour of its own. The relay message
 * decoder also reads the install-owner body through it, which RelayInstallCodec decodes.
 */
public class Codec {
    public static final CborLimits cipherParams = RelayInstallCodec.cipherParams;

    /** Decodes an install-owner body whose integer keys lie in the given range. */
    public static LinkedHashMap parseInstallOwner(byte[] body, String form, KdfParams keys) {
        return RelayInstallCodec.parseInstallOwner(body, form, new IntInterval(keys.min, keys.max, keys.step));
    }

    /**
     * Reads a stored notification receive profile in the flat form NotificationReceiveProfile.toBytes
     * writes: tag 2, the identifier, the pq flag, both counts, then 97 bytes per signed key and 128
     * per kem key. The group-list form drops bytes it cannot be rebuilt from, so it is not read.
     */
    public static NotificationReceiveProfile parseProfile(byte[] bytes) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(bytes);
        if (bytes.length < 8 || buffer.get() != 2) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int identifier = buffer.getShort() & 0xFFFF;
        byte pq = buffer.get();
        if (pq != 0 && pq != 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int signedCount = buffer.getShort() & 0xFFFF;
        int kemCount = buffer.getShort() & 0xFFFF;
        if (buffer.remaining() != signedCount * 97 + kemCount * 128) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        java.util.ArrayList signedKeys = new java.util.ArrayList(signedCount);
        for (int i = 0; i < signedCount; i++) {
            byte[] key = new byte[97];
            buffer.get(key);
            signedKeys.add(key);
        }
        java.util.ArrayList kemKeys = new java.util.ArrayList(kemCount);
        for (int i = 0; i < kemCount; i++) {
            byte[] key = new byte[128];
            buffer.get(key);
            kemKeys.add(key);
        }
        return new NotificationReceiveProfile(identifier, pq == 1, signedKeys, kemKeys, null);
    }
}
