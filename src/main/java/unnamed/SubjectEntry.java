package unnamed;

/** A subject a person shares at the table, by its reference. */
public final class SubjectEntry {
    public final SubjectRef key;

    public SubjectEntry(SubjectRef key) {
        this.key = key;
    }
}
