/*
 * Models an ASN.1 structure made of a version followed by two octet strings. The constructor reads
 * positions 0 to 2 of a sequence and rejects an unexpected version. toPrimitive writes the
 * structure back as a DER sequence of the fixed version and both byte fields.
 */
package unnamed;

public final class VersionedOctetPair
    extends Asn1Object
{
    public final byte[] firstOctets;
    public final byte[] secondOctets;

    public VersionedOctetPair(Asn1Sequence sequence)
    {
        // Any version that fails the check is reported as an unknown version, and construction
        // does not complete.
        if (!Asn1Ints.getInstance(sequence.getObjectAt(0)).getValue(0))
        {
            ErrorReporter.report("unknown version of sequence");
            throw null;
        }

        this.firstOctets = Objects2.copyOf(Asn1OctetString.getInstance(sequence.getObjectAt(1)).octets);
        this.secondOctets = Objects2.copyOf(Asn1OctetString.getInstance(sequence.getObjectAt(2)).octets);
    }

    @Override
    public final Asn1Object toPrimitive()
    {
        ObjectList v = new ObjectList(3);

        v.add(Asn1Ints.VERSION);
        v.add(new FixedBytes(this.firstOctets));
        v.add(new FixedBytes(this.secondOctets));

        DerSequence result = new DerSequence(v, 0);
        result.cachedLength = -1;
        return result;
    }
}
