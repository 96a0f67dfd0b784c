/*
 * Immutable description of an intent to open a control pairing: a session id, a nonce, an intent
 * version, a byte limit, and creation and expiry times in milliseconds. The constructor copies
 * three of these into alias fields and then validates the inputs. Equality and hashing use only
 * the six primary values, and the text form reveals none of them.
 */
package unnamed;

public final class ControlPairOpeningIntent {
    public final String sessionId;
    public final String nonce;
    public final long intentVersion;
    public final long maxBytes;
    public final long createdAtMs;
    public final long expiresAtMs;
    // The same values under the names the pairing routers read: the session id also identifies
    // the owner, the intent version is its generation and creation opens its window.
    public final String id;
    public final String ownerId;
    public final String identifier;
    public final long generation;
    public final long windowStart;

    public ControlPairOpeningIntent(String sessionId, String nonce, long intentVersion, long maxBytes, long createdAtMs, long expiresAtMs) {
        this.sessionId = sessionId;
        this.nonce = nonce;
        this.intentVersion = intentVersion;
        this.maxBytes = maxBytes;
        this.createdAtMs = createdAtMs;
        this.expiresAtMs = expiresAtMs;
        // The aliases are derived from the primary fields, so two intents equal by the six primary
        // values also agree on every alias.
        this.id = this.ownerId = this.identifier = sessionId;
        this.generation = intentVersion;
        this.windowStart = createdAtMs;
        Objects2.checkLength(256, sessionId);
        Objects2.checkLength(128, nonce);
        // All four numbers must be strictly positive, so zero is rejected. Only the sign of each
        // is checked, so an expiry before creation still passes.
        if (intentVersion <= 0 || maxBytes <= 0 || createdAtMs <= 0 || expiresAtMs <= 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ControlPairOpeningIntent)) {
            return false;
        }
        ControlPairOpeningIntent that = (ControlPairOpeningIntent) o;
        // Only the six primary fields are compared, because the aliases are copies of them.
        return this.sessionId.equals(that.sessionId) && this.nonce.equals(that.nonce) && this.intentVersion == that.intentVersion && this.maxBytes == that.maxBytes && this.createdAtMs == that.createdAtMs && this.expiresAtMs == that.expiresAtMs;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, keeping equal intents at equal hash
        // codes.
        int result = sessionId.hashCode();
        result = 31 * result + nonce.hashCode();
        result = 31 * result + Long.hashCode(this.intentVersion);
        result = 31 * result + Long.hashCode(this.maxBytes);
        result = 31 * result + Long.hashCode(this.createdAtMs);
        result = 31 * result + Long.hashCode(this.expiresAtMs);
        return result;
    }

    @Override
    public String toString() {
        // Fixed text, so logging an intent never exposes its session id or nonce.
        return "ControlPairOpeningIntent(REDACTED)";
    }
}
