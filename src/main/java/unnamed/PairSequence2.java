/*
 * Wraps a two-element ASN.1 sequence as two SequenceElement values, rejecting any other size
 * through ErrorReporter.fail, and writes them back in the same order as a DER sequence.
 */
package unnamed;

public final class PairSequence2 extends Asn1Encodable {
    public final SequenceElement first;
    public final SequenceElement second;

    public PairSequence2(Asn1Sequence sequence) {
        int size = sequence.size();
        if (size != 2) {
            ErrorReporter.fail(ResourceUtils.concatWithInt(size, "Bad sequence size: "));
            throw null;
        }
        this.first = SequenceElement.getInstance(sequence.elementAt(0));
        this.second = SequenceElement.getInstance(sequence.elementAt(1));
    }

    @Override
    public final Asn1Object toAsn1Object() {
        return new DerSequence(this.first, this.second);
    }
}
