package unnamed;

/**
 * DER SEQUENCE. Built from a list (variant 0 or 1), from elements, or empty.
 */
public final class DerSequence extends Asn1Sequence {
    /** The cached length of the DER contents; -1 until computed (callers reset it to -1). */
    public int cachedLength = -1;

    /** An empty sequence (the variant is the caller's). */
    public DerSequence(int variant) {
        super();
    }

    /** A sequence of the list's elements, of the given elements, or of one element. */
    public DerSequence(Object source, int variant) {
        super(elementsOf(source));
    }

    public DerSequence(Asn1Item first, Asn1Item second) {
        super(new Asn1Item[]{first, second});
    }

    private static Asn1Item[] elementsOf(Object source) {
        if (source instanceof ObjectList) {
            return ((ObjectList) source).toArray();
        }
        if (source instanceof Asn1Item[]) {
            return (Asn1Item[]) source;
        }
        if (source instanceof Asn1Item) {
            return new Asn1Item[]{(Asn1Item) source};
        }
        throw new IllegalArgumentException("cannot build a sequence from " + source.getClass().getName());
    }
}
