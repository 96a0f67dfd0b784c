/*
 * Typed access to named settings. Every getter goes through getSetting, and the boolean forms
 * compare the text letter by letter, ignoring case.
 */
package unnamed;

import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Map;

public abstract class SystemSettings {
    /**
     * A per-thread map from setting name to value. A thread that never sets one gets null and
     * skips the override step, and a non-String value fails at the cast.
     */
    public static final ThreadLocal overrides = new ThreadLocal();

    public static int getInt(int n, String string) {
        if ((string = SystemSettings.getSetting(string)) != null) {
            // A missing setting keeps the passed default. A present but non-numeric value throws
            // NumberFormatException instead of falling back: "12" gives 12, but "x" throws.
            n = Integer.parseInt(string);
        }
        return n;
    }

    // Looks the setting up first through reader 0, then in the thread-local overrides, then through reader 1.
    public static String getSetting(String string) {
        // doPrivileged runs the read with this class's permissions, even when the calling code
        // lacks them.
        String string2 = (String)AccessController.doPrivileged(new PropertyReader(0, string));
        if (string2 != null) {
            return string2;
        }
        Map map = (Map)overrides.get();
        // An override is consulted only when the first reader found nothing, so it can't hide a
        // value that reader returns.
        if (map != null && (string2 = (String)map.get(string)) != null) {
            return string2;
        }
        return (String)AccessController.doPrivileged(new PropertyReader(1, string));
    }

    public static boolean getBoolean(String string) {
        try {
            boolean bl = SystemSettings.isTrueString(SystemSettings.getSetting(string));
            return bl;
        }
        catch (AccessControlException accessControlException) {
            // A permission failure reads as false instead of propagating. getInt and getSetting
            // have no such catch.
            return false;
        }
    }

    /**
     * Tests whether the setting spells the literal of bl, ignoring case. With bl true, "TRUE"
     * gives true. With bl false, only "false" in any case gives true. A missing value gives false
     * either way.
     */
    public static boolean getBooleanOrDefault(String string, boolean bl) {
        try {
            String string2 = SystemSettings.getSetting(string);
            if (bl) {
                return SystemSettings.isTrueString(string2);
            }
            if (string2 != null && string2.length() == 5 && (string2.charAt(0) == 'f' || string2.charAt(0) == 'F') && (string2.charAt(1) == 'a' || string2.charAt(1) == 'A') && (string2.charAt(2) == 'l' || string2.charAt(2) == 'L') && (string2.charAt(3) == 's' || string2.charAt(3) == 'S')) {
                return string2.charAt(4) == 'e' || string2.charAt(4) == 'E';
            }
        }
        catch (AccessControlException accessControlException) {
        }
        return false;
    }

    public static boolean isTrueString(String string) {
        boolean bl;
        block12 : {
            block11 : {
                // Null or any length but four is false. For example, "TrUe" is true, while "true "
                // and "yes" are false.
                if (string == null) break block11;
                int n = string.length();
                if (n != 4) break block11;
                if ((string.charAt(0) == 't' || string.charAt(0) == 'T') && (string.charAt(1) == 'r' || string.charAt(1) == 'R') && (string.charAt(2) == 'u' || string.charAt(2) == 'U')) {
                    bl = string.charAt(3) == 'e' || string.charAt(3) == 'E';
                    break block12;
                }
            }
            bl = false;
        }
        return bl;
    }
}
