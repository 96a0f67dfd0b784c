package unnamed;

/**
 * A kept gift as stored for one table revision: the table id (circle, scope), the revision
 * (index), the entry name and the key of the card it holds.
 */
public final class RecoveryFileEntry {
    public final String circle;
    public final String scope;
    public final long revision;
    public final long index;
    public final String name;
    public final Object expectedKey;
    public final Object value;

    public RecoveryFileEntry(String circle, long revision, String name, Object expectedKey) {
        this.circle = circle;
        this.scope = circle;
        this.revision = revision;
        this.index = revision;
        this.name = name;
        this.expectedKey = expectedKey;
        this.value = expectedKey;
    }
}
