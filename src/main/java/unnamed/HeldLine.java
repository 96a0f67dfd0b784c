/*
 * Value that pairs a TableLine with a non-null author session string. Equality requires both parts
 * to be equal, and the hash is 31 * line.hashCode() + authorSession.hashCode().
 */
package unnamed;

public final class HeldLine {
    public final String authorSession;
    public final TableLine line;

    public HeldLine(TableLine tableLine, String str) {
        // Rejects a null session at construction with a NullPointerException, because hashCode
        // calls authorSession.hashCode() without a null check.
        str.getClass();
        this.line = tableLine;
        this.authorSession = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HeldLine) {
                HeldLine heldLine = (HeldLine) obj;
                if (!this.line.equals(heldLine.line) || !Objects2.areEqual(this.authorSession, heldLine.authorSession)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.authorSession.hashCode() + (this.line.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "HeldLine(line=" + this.line + ", authorSession=" + this.authorSession + ")";
    }
}
