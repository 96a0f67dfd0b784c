package unnamed;

/**
 * The tabs of the bottom navigation bar. NavigationClickListener opens each tab by ordinal: 0 home,
 * 1 the private things, 2 the tables, 3 the people.
 */
public enum BarTab {
    INGRESSO("Ingresso", "nav_home"),
    COSE("Le tue cose", "nav_things"),
    TAVOLI("Tavoli", "nav_table"),
    PERSONE("Persone", "nav_people");

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    public final String label;
    public final String iconKey;

    BarTab(String label, String iconKey) {
        this.label = label;
        this.iconKey = iconKey;
    }
}
