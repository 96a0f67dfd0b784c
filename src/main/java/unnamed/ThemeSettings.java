package unnamed;

/**
 * The appearance chosen in the app, stored by value under "theme" in draranex_appearance. The
 * order matters: ThemeHelper maps ordinals 0, 1, 2 to night modes auto, no and yes.
 */
public enum ThemeSettings {
    SYSTEM("system", "come il telefono"),
    LIGHT("light", "chiaro"),
    DARK("dark", "scuro");

    public static final ImmutableEnumList VALUES = new ImmutableEnumList(values());

    public final String value;
    /** The stored value again, under the name the dialog writes it by. */
    public final String themeName;
    public final String displayName;

    ThemeSettings(String value, String displayName) {
        this.value = value;
        this.themeName = value;
        this.displayName = displayName;
    }
}
