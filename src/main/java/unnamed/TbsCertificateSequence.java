/*
 * Holds an ASN.1 structure made of three required integers, an optional integer and an optional
 * two-element sequence of a KeyUsage and an integer. The constructor reads these by position from
 * a sequence of 3 to 5 elements. toPrimitive writes them back in the same order as a DER sequence
 * and leaves out any optional part that is absent, so a parsed value re-encodes with the same
 * elements.
 */
package unnamed;

import java.util.Enumeration;

public final class TbsCertificateSequence extends Asn1Encodable
{
    public final Asn1Ints majorVersion;
    public final Asn1Ints minorVersion;
    public final Asn1Ints sequenceNumber;
    public final Asn1Ints optionalInteger; // optional
    public final RequestProvider extensionInfo;  // optional


    @Override
    public final Asn1Object toPrimitive() {
        // Capacity 5 covers the three required integers plus both optional parts. Absent optional
        // parts are skipped, not encoded as placeholders.
        ObjectList objectList = new ObjectList(5);
        objectList.add(this.majorVersion);
        objectList.add(this.minorVersion);
        objectList.add(this.sequenceNumber);
        Asn1Ints asn1Ints1 = this.optionalInteger;  // optional

        if (asn1Ints1 != null) {
            objectList.add(asn1Ints1);
        }

        RequestProvider requestProvider1 = this.extensionInfo;  // optional

        if (requestProvider1 != null) {
            objectList.add(requestProvider1);
        }

        DerSequence object = new DerSequence(objectList, 0);
        object.cachedLength = -1;
        return object;
    }

    public TbsCertificateSequence(final Asn1Sequence asn1Sequence1) {
        RequestProvider requestProvider2 = null;

        // Accepts 3 to 5 elements, and the first three are always read as integers in order.
        if (asn1Sequence1.size() < 3 || asn1Sequence1.size() > 5) {
            Checks.fail("Bad sequence size: " + asn1Sequence1.size());
            throw null;
        }
        Enumeration enumeration = asn1Sequence1.getObjects();
        this.majorVersion = Asn1Ints.getInstance(enumeration.nextElement());
        this.minorVersion = Asn1Ints.getInstance(enumeration.nextElement());
        this.sequenceNumber = Asn1Ints.getInstance(enumeration.nextElement());
        // The fourth element counts as the optional integer only when it is an Asn1Ints; in that
        // case the next element, if any, becomes the candidate for extensionInfo. Example: with
        // four elements and a non-integer fourth, optionalInteger is null and extensionInfo is
        // built from that fourth element.
        Asn1Item asn1Item2 = (enumeration.hasMoreElements() ? ((Asn1Item) enumeration.nextElement()) : null);
        if (asn1Item2 != null && asn1Item2 instanceof Asn1Ints) {
            this.optionalInteger = Asn1Ints.getInstance(asn1Item2);
            asn1Item2 = (enumeration.hasMoreElements() ? ((Asn1Item) enumeration.nextElement()) : null);
        } else {
            this.optionalInteger = null;
        }
        if (asn1Item2 != null) {
            final Asn1Object primitive = asn1Item2.toPrimitive();
            // When the element has no primitive form, requestProvider2 stays null, and so does
            // extensionInfo.
            if (primitive != null) {
                Asn1Sequence asn1Sequence2 = Asn1Sequence.getInstance(primitive);
                requestProvider2 = new RequestProvider();
                // The nested sequence must hold exactly two elements: a KeyUsage followed by an
                // integer.
                if (asn1Sequence2.size() != 2) {
                    Checks.fail("Bad sequence size: " + asn1Sequence2.size());
                    throw null;
                }
                requestProvider2.requestSource = KeyUsage.getInstance(asn1Sequence2.getObjectAt(0));
                requestProvider2.requestTarget = Asn1Ints.getInstance(asn1Sequence2.getObjectAt(1));
            }
            this.extensionInfo = requestProvider2;
        } else {
            this.extensionInfo = null;
        }
    }

}
