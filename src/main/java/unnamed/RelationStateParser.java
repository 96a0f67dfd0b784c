package unnamed;

/** Gives a relation basis state's wire name, so states can be looked up by it. */
public final class RelationStateParser extends BaseCodec {
    public static final RelationStateParser INSTANCE = new RelationStateParser(BasisState.class);

    public RelationStateParser(Class cls) {
        super(cls);
    }

    @Override
    public final Object encodeValue(Object o) {
        return ((BasisState) o).wireName;
    }
}
