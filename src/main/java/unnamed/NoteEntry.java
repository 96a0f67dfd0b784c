package unnamed;

/**
 * One slot of a note table: its identity marker, compared by reference, and how many holders use
 * it now.
 */
public final class NoteEntry {
    public Object marker;
    public int refCount;
}
