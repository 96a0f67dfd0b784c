package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The name a message to a recovery route is kept under (the "out-" and "sent-" markers): the
 * SHA-256, in hex, of the service key id, the route (relay id, instance id, locator) and the
 * message, each length-prefixed.
 */
public final class MessageKeys {
    private MessageKeys() {
    }

    public static String derive(String serviceKeyId, RecoveryStore2 destination, byte[] message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            update(digest, serviceKeyId.getBytes(StandardCharsets.UTF_8));
            update(digest, ((String) destination.backing).getBytes(StandardCharsets.UTF_8));
            update(digest, ((ImmutableBytes) destination.stateV).toByteArray());
            update(digest, ((ImmutableBytes) destination.stateK).toByteArray());
            update(digest, message);
            return BinaryReader.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void update(MessageDigest digest, byte[] part) {
        digest.update(ByteBuffer.allocate(4).putInt(part.length).array());
        digest.update(part);
    }
}
