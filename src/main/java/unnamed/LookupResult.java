package unnamed;

/** A contact looked up by name in the recovery kit store: the pinned contact, or null when none is. */
public final class LookupResult {
    public final String name;
    public final AccountContactPin contact;

    public LookupResult(String name, AccountContactPin contact) {
        this.name = name;
        this.contact = contact;
    }

    public final boolean found() {
        return contact != null;
    }
}
