package unnamed;

/** Reads an int setting from the system properties. */
public final class IntSystemProperty {
    private IntSystemProperty() {
    }

    public static int c(int def, String key) {
        return SystemProperties.getInt(def, key);
    }
}
