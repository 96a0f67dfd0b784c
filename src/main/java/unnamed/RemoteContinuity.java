/*
 * Pairs a session with its token as an immutable value. Both parts must be non-null, and equality
 * and hashing use both.
 */
package unnamed;

import java.util.Objects;

/**
 * A session reference paired with its token.
 */
public final class RemoteContinuity {
    public final String session;

    public final String token;

    public RemoteContinuity(String session, String token) {
        super();
        this.session = Objects.requireNonNull(session);
        this.token = Objects.requireNonNull(token);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RemoteContinuity)) return false;
        RemoteContinuity that = (RemoteContinuity) other;
        if (!Objects2.areEqual(this.session, that.session)) return false;
        if (!Objects2.areEqual(this.token, that.token)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The constructor rejects null for both fields, so hashCode can call hashCode on them
        // directly.
        int result = session.hashCode();
        result = 31 * result + token.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RemoteContinuity(session=" + session + ", token=" + token + ")";
    }
}
