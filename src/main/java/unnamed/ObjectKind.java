package unnamed;

/**
 * The kind of a thing put on a table, with the mime type it travels under. Order matters:
 * callers branch on the ordinal (0 text, 1 photo, 2 PDF, 3 rendered pages).
 */
public enum ObjectKind {
    TEXT("text/plain"),
    PHOTO("image/jpeg"),
    PDF("application/pdf"),
    PAGES("x-dp/pages");

    public static final ImmutableEnumList entries = new ImmutableEnumList(values());
    public static final ImmutableEnumList ENTRIES = entries;

    public final String mime;

    ObjectKind(String mime) {
        this.mime = mime;
    }
}
