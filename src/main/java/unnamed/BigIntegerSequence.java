/*
 * Turns nine BigInteger fields and an optional trailing item into a DER sequence, in field order
 * from first to ninth. Each integer is wrapped as an Asn1Ints element. The trailing item is added
 * last, only when it is set, so the sequence holds nine or ten members.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntegerSequence extends Asn1Encodable {
    public BigInteger first;
    public BigInteger second;
    public BigInteger third;
    public BigInteger fourth;
    public BigInteger fifth;
    public BigInteger sixth;
    public BigInteger seventh;
    public BigInteger eighth;
    public BigInteger ninth;
    public Asn1Item trailing;

    @Override
    public final Asn1Object b() {
        // A capacity of 10 covers the nine integers plus the optional trailing item.
        ObjectList elements = new ObjectList(10);
        elements.add(new Asn1Ints(this.first));
        elements.add(new Asn1Ints(this.second));
        elements.add(new Asn1Ints(this.third));
        elements.add(new Asn1Ints(this.fourth));
        elements.add(new Asn1Ints(this.fifth));
        elements.add(new Asn1Ints(this.sixth));
        elements.add(new Asn1Ints(this.seventh));
        elements.add(new Asn1Ints(this.eighth));
        elements.add(new Asn1Ints(this.ninth));
        Asn1Item trailing = this.trailing;
        if (trailing != null) {
            elements.add(trailing);
        }
        DerSequence sequence = new DerSequence(elements, 0);
        sequence.cachedLength = -1;
        return sequence;
    }
}
