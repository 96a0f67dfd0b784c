package unnamed;

/**
 * Maps a ControlType to its code; use the shared INSTANCE.
 */
public final class FieldExtractor extends ValueAdapter {
    public static final FieldExtractor INSTANCE = new FieldExtractor(ControlType.class);

    @Override
    public final Object extract(Object p1) {
        return ((ControlType) p1).code;
    }

    public FieldExtractor(Class type) {
        super(type);
    }
}
