package unnamed;

import java.security.SecureRandom;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Small functions handed to the byte-array and scheduling helpers, chosen by mode. Mode 10 draws
 * that many secure random bytes (an Integer length). Mode 12 draws a
 * random phase in [0, bound) for a Long bound; every other mode formats one byte as two
 * lowercase hex digits, so joining a digest with it gives its hex form.
 */
public final class ByteEncoder implements Action2 {
    public final int mode;

    public ByteEncoder(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        if (mode == 10) {
            byte[] bytes = new byte[((Number) value).intValue()];
            new SecureRandom().nextBytes(bytes);
            return bytes;
        }
        if (mode == 12) {
            long bound = ((Number) value).longValue();
            return bound <= 0L ? 0L : ThreadLocalRandom.current().nextLong(bound);
        }
        int b = ((Number) value).intValue() & 0xff;
        return new String(new char[]{Character.forDigit(b >>> 4, 16), Character.forDigit(b & 0xf, 16)});
    }
}
