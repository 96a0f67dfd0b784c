package unnamed;

/**
 * One entry of a list of kept things as a screen shows it: its id and the title it is listed
 * under.
 */
public final class EntryRef {
    public final String id;
    public final String title;

    public EntryRef(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public final String toString() {
        return "EntryRef(id=" + id + ")";
    }
}
