package unnamed;

/**
 * Where a table lives: its name (the table id) and the domain it is reached through (the relay
 * owner of its revision).
 */
public final class Address {
    public final Object name;
    public final String domain;

    public Address(Object name, String domain) {
        this.name = name;
        this.domain = domain;
    }
}
