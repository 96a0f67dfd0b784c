package unnamed;

/**
 * Maps a EventType to its code; use the shared INSTANCE.
 */
public final class FieldExtractor extends ValueAdapter {
    public static final FieldExtractor INSTANCE = new FieldExtractor(EventType.class);

    @Override
    public final Object extract(Object p1) {
        return ((EventType) p1).code;
    }

    public FieldExtractor(Class type) {
        super(type);
    }
}
