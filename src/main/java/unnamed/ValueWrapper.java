/*
 * Wraps an InnerPrimitive as a non-constructed ASN.1 primitive. Encoding writes tag 7 and then the
 * inner value under tag 25 without its tag. Length and equality delegate to the inner object, and
 * both conversions return this same instance.
 */
package unnamed;

import java.io.IOException;

public final class ValueWrapper extends Asn1Primitive {
    public final InnerPrimitive inner;

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeTag( 7, withTag);
        out.writeEncoded( 25, false, this.inner.value);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return this.inner.encodedLength(withTag);
    }

    @Override
    public final Asn1Primitive toAsn1Object() {
        return this;
    }

    @Override
    public final Asn1Primitive toDlObject() {
        return this;
    }

    @Override
    public final int hashCode() {
        // Takes the bitwise complement of the value's hash; e.g. a hash of 5 gives -6.
        return ~Objects2.hashOf(this.inner.value);
    }


    @Override
    public final boolean asn1Equals( Asn1Primitive asn1Object) {
        if(!(asn1Object instanceof ValueWrapper)) {
            return false;
        }else {
            return this.inner.asn1Equals(((ValueWrapper) asn1Object).inner);
        }
    }

    public ValueWrapper(InnerPrimitive inner) {
        this.inner = inner;
    }
}
