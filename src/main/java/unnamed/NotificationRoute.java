package unnamed;

import java.util.Arrays;

/**
 * The 32-byte route key a notification capability is filed under; equal keys name the same route.
 */
public final class NotificationRoute {
    private final byte[] key;

    public NotificationRoute(byte[] key) {
        key.getClass();
        this.key = Arrays.copyOf(key, key.length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NotificationRoute && Arrays.equals(this.key, ((NotificationRoute) other).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.key);
    }

    @Override
    public String toString() {
        return "NotificationRoute(REDACTED)";
    }
}
