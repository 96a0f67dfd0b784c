package unnamed;

/**
 * A person as a list row shows them: the name shown and the person's id.
 */
public final class PersonSummary {
    public final String name;
    public final String id;

    public PersonSummary(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public final String toString() {
        return "PersonSummary(id=" + id + ")";
    }
}
