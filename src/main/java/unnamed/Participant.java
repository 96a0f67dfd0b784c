package unnamed;

/** One of the people at the live table, as the "put on the table" chooser offers them. */
public class Participant {
    public final String id;
    public final String displayName;
    public final boolean isSelf;
    public final boolean isPresent;
    /** Where a thing put on the table for this participant goes: to the person, or (no id) to everyone. */
    public final TavoloObjectAudience destination;

    public Participant(String id, String displayName, boolean isSelf, boolean isPresent) {
        this.id = id;
        this.displayName = displayName;
        this.isSelf = isSelf;
        this.isPresent = isPresent;
        this.destination = new TavoloObjectAudience(id == null ? null : "person", id);
    }
}
