package unnamed;

/** One person offered in the gift recipient chooser: the id to send to and the name shown. */
public final class PersonOption {
    public final String id;
    public final String name;

    public PersonOption(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
