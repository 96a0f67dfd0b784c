package unnamed;

import java.util.Arrays;

public final class AccountStored {
    public final long createdAt;
    public final byte[] payload;

    /**
     * Copies the payload, so later changes to the caller's array do not reach this object.
     */
    public AccountStored(long createdAt, byte[] payload) {
        payload.getClass();
        this.createdAt = createdAt;
        this.payload = Arrays.copyOf(payload, payload.length);
    }

    /**
     * Never prints the payload or timestamp.
     */
    public String toString() {
        return "AccountStored(REDACTED)";
    }
}
