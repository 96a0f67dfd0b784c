package unnamed;

/**
 * How the app builds the string keys of its maps and pending sets from their parts.
 */
public final class KeyFormat {
    private KeyFormat() {
    }

    /** The key of an item and its subject, joined by ':'. */
    public static String join(String id, String subject) {
        return id + ":" + subject;
    }
}
