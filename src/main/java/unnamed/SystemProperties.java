package unnamed;

/** Reads tuning settings from system properties, falling back to the given default when unset or malformed. */
public final class SystemProperties {
    private SystemProperties() {
    }

    private static String get(String key) {
        try {
            String value = System.getProperty(key);
            return value == null ? null : value.trim();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = get(key);
        if (value == null) {
            return def;
        }
        value = value.toLowerCase();
        if (value.isEmpty() || value.equals("true") || value.equals("yes") || value.equals("1")) {
            return true;
        }
        if (value.equals("false") || value.equals("no") || value.equals("0")) {
            return false;
        }
        return def;
    }

    public static int getInt(int def, String key) {
        String value = get(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(long def, String key) {
        String value = get(key);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
