package unnamed;

/** An X.509 Time: the time value it was read as, kept and encoded as it is. */
public final class SequenceElement extends Asn1Encodable implements Asn1Choice {
    public final Asn1Object time;

    public SequenceElement(Asn1Object time) {
        this.time = time;
    }

    public static SequenceElement getInstance(Object obj) {
        if (obj == null || obj instanceof SequenceElement) {
            return (SequenceElement) obj;
        }
        if (obj instanceof ByteValue) {
            return new SequenceElement((ByteValue) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    @Override
    public Asn1Object toAsn1Object() {
        return this.time;
    }
}
