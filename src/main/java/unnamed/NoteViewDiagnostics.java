/*
 * Immutable record of attempted and confirmed counts, the last failure text, an end state and a
 * close-origin list. copy builds a variant of an existing record. equals, hashCode and toString
 * cover all five fields.
 */
package unnamed;

import java.util.List;

// Plain data holder for note view diagnostics.
public final class NoteViewDiagnostics {
    public final int attempted;
    public final int confirmed;
    public final String lastFailure;
    public final SessionState3 end;
    public final List closeOrigin;

    public NoteViewDiagnostics(
        int attempted,
        int confirmed,
        String lastFailure,
        SessionState3 end,
        List closeOrigin
    ) {
        // closeOrigin is the only argument that is checked, and a null value fails here with a
        // NullPointerException that names it.
        if (closeOrigin == null) throw new NullPointerException("closeOrigin");
        this.attempted = attempted;
        this.confirmed = confirmed;
        this.lastFailure = lastFailure;
        this.end = end;
        this.closeOrigin = closeOrigin;
    }

    /** Copies {@code source}; a set bit in {@code mask} keeps the source's value for that field. */
    public static NoteViewDiagnostics copy(
        NoteViewDiagnostics source,
        int attempted,
        int confirmed,
        String lastFailure,
        int mask
    ) {
        // For example, mask 5 (bits 1 and 4) keeps source.attempted and source.lastFailure and
        // takes the new confirmed. end and closeOrigin always come from source.
        return new NoteViewDiagnostics(
            (mask & 1) != 0 ? source.attempted : attempted,
            (mask & 2) != 0 ? source.confirmed : confirmed,
            (mask & 4) != 0 ? source.lastFailure : lastFailure,
            source.end,
            source.closeOrigin
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NoteViewDiagnostics)) return false;
        NoteViewDiagnostics other = (NoteViewDiagnostics) obj;
        if (attempted != other.attempted) return false;
        if (confirmed != other.confirmed) return false;
        if (!Objects2.equal(lastFailure, other.lastFailure)) return false;
        // end is compared by reference. The other fields are compared by value, through
        // Objects2.equal or ==.
        if (end != other.end) return false;
        return Objects2.equal(closeOrigin, other.closeOrigin);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(attempted);
        result = 31 * result + Integer.hashCode(confirmed);
        // A null lastFailure adds 0 to the hash.
        result = 31 * result + (lastFailure != null ? lastFailure.hashCode() : 0);
        result = 31 * result + end.hashCode();
        result = 31 * result + closeOrigin.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SocialNoteViewDiagnostics(attempted=" + attempted
                + ", confirmed=" + confirmed
                + ", lastFailure=" + lastFailure
                + ", end=" + end
                + ", closeOrigin=" + closeOrigin
                + ")";
    }
}
