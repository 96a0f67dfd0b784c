package unnamed;

/**
 * The check on peer names used as keys of the pairing fence table: not blank, at most 256
 * characters, and no control characters (below space, or DEL).
 */
public final class TransportErrorCode {
    private TransportErrorCode() {
    }

    public static boolean isValid(String name) {
        if (TextUtil.isBlank(name) || name.length() > 256) {
            return false;
        }
        for (int index = 0; index < name.length(); index++) {
            char c = name.charAt(index);
            if (c < ' ' || c == '\u007f') {
                return false;
            }
        }
        return true;
    }
}
