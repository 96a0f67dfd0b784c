package unnamed;

public final class SequenceObject extends EncodableObject {
    public Asn1Value version;
    public Encodable payload;

    /**
     * An existing SequenceObject is returned as is. Otherwise element 0 becomes version and
     * element 1 becomes payload, and null is an illegal argument.
     */
    public static SequenceObject fromObject(Encodable obj) {
        if (obj instanceof SequenceObject) {
            return (SequenceObject) obj;
        }
        if (obj != null) {
            SequenceValue seq = SequenceValue.from(obj);
            SequenceObject result = new SequenceObject();
            result.version = (Asn1Value) seq.get(0);
            result.payload = seq.get(1);
            return result;
        }
        ErrorReporter.illegalArgument("null value in getInstance()");
        return null;
    }

    @Override
    public final PrimitiveValue toPrimitive() {
        return new EncodedSequence(this.version, this.payload);
    }
}
