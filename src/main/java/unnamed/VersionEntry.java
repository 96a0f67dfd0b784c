package unnamed;

/** One stored version of a named live table: the table name and its version number. */
public final class VersionEntry {
    public final String name;
    public final long version;

    public VersionEntry(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public final String toString() {
        return "VersionEntry(" + name + ", " + version + ")";
    }
}
