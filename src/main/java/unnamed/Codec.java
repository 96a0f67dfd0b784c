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
     * per kem key; or the group-list form TableProtocol.encodeTableProposal(groups, 4) writes, where
     * a relay's group carries its key as ExpiringKey.bytes() wrote it.
     */
    public static NotificationReceiveProfile parseProfile(byte[] bytes) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(bytes);
        if (bytes.length >= 2 && bytes[0] == 4) {
            return parseGroups(buffer);
        }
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

    /** Reads the group-list form: version 4, the group count, then each group as it was written. */
    private static NotificationReceiveProfile parseGroups(java.nio.ByteBuffer buffer) {
        buffer.get();
        int count = buffer.get() & 0xFF;
        java.util.ArrayList groups = new java.util.ArrayList(count);
        for (int g = 0; g < count; g++) {
            int keyLength = buffer.getShort() & 0xFFFF;
            ExpiringKey header = null;
            if (keyLength > 0) {
                java.nio.ByteBuffer key = buffer.slice();
                key.limit(keyLength);
                header = ExpiringKey.parse(key);
                buffer.position(buffer.position() + keyLength);
            }
            int groupId = buffer.getShort() & 0xFFFF;
            boolean requireKeys = buffer.get() != 0;
            byte[] secret = new byte[buffer.getShort() & 0xFFFF];
            buffer.get(secret);
            int keyCount = buffer.get() & 0xFF;
            int signatureCount = buffer.get() & 0xFF;
            java.util.ArrayList keys = new java.util.ArrayList(keyCount);
            for (int i = 0; i < keyCount; i++) {
                // Byte 0 of a box key is always 1 and is not written.
                byte[] key = new byte[97];
                key[0] = 1;
                buffer.get(key, 1, 96);
                keys.add(key);
            }
            java.util.ArrayList signatures = new java.util.ArrayList(signatureCount);
            for (int i = 0; i < signatureCount; i++) {
                // Each ciphertext starts with the id of its box key, written as the key's index.
                byte[] signature = new byte[128];
                System.arraycopy(CborCodec.keyId((byte[]) keys.get(buffer.get() & 0xFF)), 0, signature, 0, 32);
                buffer.get(signature, 32, 96);
                signatures.add(signature);
            }
            groups.add(new NotificationReceiveGroup(header, groupId, requireKeys, keys, signatures, secret.length > 0 ? secret : null));
        }
        if (buffer.hasRemaining()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        try {
            return new NotificationReceiveProfile(1, false, DefaultServerNames.INSTANCE, DefaultServerNames.INSTANCE, groups);
        } finally {
            // The profile holds its own copies.
            for (Object group : groups) {
                ((NotificationReceiveGroup) group).close();
            }
        }
    }
}
