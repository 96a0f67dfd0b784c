package unnamed;

import java.security.SecureRandom;

/** Derives a session's 32-byte wrap key from its secret, bound to a mode byte and two digests. */
public final class WrapKeyDeriver {
    public static final SecureRandom random = new SecureRandom();

    /** HKDF-SHA256 of secret with salt as salt, over info = mode byte followed by context. */
    public static byte[] derive(int mode, byte[] salt, byte[] secret, byte[] context) {
        return ProtocolCodec.hmacDerive(secret, salt, ByteArrays.concatBytes(new byte[]{(byte) mode}, context));
    }
}
