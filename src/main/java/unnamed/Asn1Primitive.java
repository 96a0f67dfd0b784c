package unnamed;

/**
 * An ASN.1 primitive whose value equality is declared against other primitives of this kind.
 */
public abstract class Asn1Primitive extends Asn1Object {
    public boolean asn1Equals(Asn1Primitive other) {
        return equalsWith(other);
    }

    public boolean primitiveEquals(Asn1Primitive other) {
        return equalsWith(other);
    }

    public boolean sameAs(Asn1Primitive other) {
        return equalsWith(other);
    }

    /** Whether the other object is an equal ASN.1 value. */
    public boolean matches(Object other) {
        return equals(other);
    }

    @Override
    public Asn1Primitive toDlObject() {
        return this;
    }
}
