package unnamed;

/** Reads an int setting from the system properties. */
public final class gu1 {
    private gu1() {
    }

    public static int c(int def, String key) {
        return SystemProperties.getInt(def, key);
    }
}
