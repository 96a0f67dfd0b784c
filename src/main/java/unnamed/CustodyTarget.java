package unnamed;

/** One recipient of a shared note: the custody that holds its read grant and its note context. */
public final class CustodyTarget {
    public final NoteCustody custody;
    public final NoteContext context;

    public CustodyTarget(NoteCustody custody, NoteContext context) {
        this.custody = custody;
        this.context = context;
    }

    @Override
    public final String toString() {
        return "CustodyTarget(REDACTED)";
    }
}
