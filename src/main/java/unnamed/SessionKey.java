package unnamed;

import java.util.Objects;

/**
 * Identifies one account state: its detail and its expiry epoch (either may be null). Two keys
 * are equal when both parts are, which tells a screen whether the state it shows is still current.
 */
public final class SessionKey {
    public final String detail;
    public final Long expiresAt;

    public SessionKey(String detail, Long expiresAt) {
        this.detail = detail;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionKey)) {
            return false;
        }
        SessionKey that = (SessionKey) other;
        return Objects.equals(detail, that.detail) && Objects.equals(expiresAt, that.expiresAt);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(detail, expiresAt);
    }

    @Override
    public final String toString() {
        return "SessionKey(REDACTED)";
    }
}
