package unnamed;

/**
 * The kind of a document picked or shown on the Tavolo screen. The constants follow ObjectKind's
 * order and names, since callers convert between the two with valueOf(name()).
 */
public enum DocumentType {
    TEXT,
    PHOTO,
    PDF,
    PAGES;

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    /** Limits value to the range from min to max inclusive. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
