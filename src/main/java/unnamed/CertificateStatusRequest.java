/*
 * Reads a certificate status request from a handshake stream and holds its status type together
 * with the decoded response. parse first requires a non-empty write cipher of type 0, then reads a
 * one-byte type. Type 1 decodes one envelope; type 2 decodes a length-prefixed list of them, and
 * each type needs a minimum epoch index. parseCertificate turns each DER blob into a
 * StatusEnvelope. The constructor rejects any pairing of type and response that isValidResponse
 * refuses, so every built instance holds a matching pair.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CertificateStatusRequest {

    public final short statusType;

    /**
     * Holds a single StatusEnvelope when statusType is 1. When it is 2, it holds a non-empty
     * Vector whose elements are each a StatusEnvelope or null.
     */
    public final Object response;

    public CertificateStatusRequest(short statusType, Object response) {
        if (!isValidResponse(statusType, response)) {
            ErrorReporter.fail("'response' is not an instance of the correct type");
            // This is reached only if fail returns; throwing null raises a NullPointerException,
            // so construction never completes with a mismatched pair.
            throw null;
        }
        this.statusType = statusType;
        this.response = response;
    }

    public static final CertificateStatusRequest parse(HandshakeContext context, ByteArrayInputStream byteArrayInputStream) throws IOException {
        ConnectionParameters connectionParameters = context.getParameters();
        Event destination = connectionParameters.writeCipher;
        // Code 80 covers a missing cipher, an empty one, or one whose type is not 0. The entries
        // count read next caps the length of a type-2 list.
        if (destination == null || destination.isEmpty() || destination.type != 0) {
            throw new CodedException2((short) 80, null, null);
        }
        // Bounds the number of elements in a type-2 list. For example, with 3 entries a fourth
        // element raises code 47.
        int maxEntries = destination.entries.length;
        int epochIndex = connectionParameters.epochIndex;
        short statusType = ByteUtils.readUint8(byteArrayInputStream);
        Object status;
        if (statusType == 1) {
            // Type 1 needs epochIndex of at least 1 and type 2 at least 2. A lower index, or any
            // other type, is a code 50 error.
            if (epochIndex < 1) {
                throw new CodedException2((short) 50, null, null);
            }
            status = parseCertificate(ByteUtils.readOpaque(byteArrayInputStream));
        } else {
            if (statusType != 2) {
                throw new CodedException2((short) 50, null, null);
            }
            if (epochIndex < 2) {
                throw new CodedException2((short) 50, null, null);
            }
            byte[] listBytes = ByteUtils.readOpaque(byteArrayInputStream);
            ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(listBytes);
            Vector vector = new Vector();
            // The outer opaque field is read into its own stream, so the loop stops exactly at the
            // end of the list; each element then carries its own length prefix.
            while (byteArrayInputStream2.available() > 0) {
                if (vector.size() >= maxEntries) {
                    throw new CodedException2((short) 47, null, null);
                }
                int length = ByteUtils.readLength(byteArrayInputStream2);
                // A zero length marks an absent entry and is stored as null, which isValidResponse
                // allows.
                vector.addElement(length < 1 ? null : parseCertificate(ByteUtils.readFully(length, byteArrayInputStream2)));
            }
            vector.trimToSize();
            // An empty list leaves the vector empty, which the constructor then rejects because
            // type 2 needs at least one element.
            status = vector;
        }
        return new CertificateStatusRequest(statusType, status);
    }

    /**
     * Element 0 of the DER sequence becomes the header: a StateWrapper is used as is, while an
     * Asn1Enumerated, given directly or as raw bytes, is wrapped. The built envelope and the input
     * bytes then go to requireCanonicalEncoding before the envelope is returned.
     */
    public static final StatusEnvelope parseCertificate(byte[] encoded) throws IOException {
        Asn1Sequence sequence = Asn1Sequence.getInstance(ByteUtils.readAsn1Object(encoded));
        StatusEnvelope statusEnvelope = new StatusEnvelope();
        Object first = sequence.getObjectAt(0);
        EnvelopeTrailer envelopeTrailer = null;
        StateWrapper header;
        if (first instanceof StateWrapper) {
            header = (StateWrapper) first;
        } else if (first != null) {
            Asn1Enumerated value;
            if (first instanceof Asn1Enumerated) {
                value = (Asn1Enumerated) first;
            } else {
                // Anything other than a wrapper, an enumerated value or raw bytes is reported
                // through fail and yields null.
                if (!(first instanceof byte[])) {
                    ErrorReporter.fail("illegal object in getInstance: ".concat(first.getClass().getName()));
                    return null;
                }
                // Raw bytes are parsed as an ASN.1 object. A parse failure, or a result that is
                // not enumerated, is rethrown as IllegalArgumentException.
                try {
                    Class<Asn1Enumerated> expectedType = Asn1Enumerated.class;
                    Asn1Object parsed = Asn1Object.fromBytes((byte[]) first);
                    if (!expectedType.isInstance(parsed)) {
                        throw new IllegalArgumentException("unexpected object: ".concat(FieldElement.describe(parsed)));
                    }
                    value = (Asn1Enumerated) parsed;
                } catch (Exception e) {
                    throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
                }
            }
            header = new StateWrapper();
            header.state = value;
        } else {
            header = null;
        }
        statusEnvelope.header = header;
        // A trailer is read only when the sequence has exactly two elements. With one element the
        // trailer field is never assigned.
        if (sequence.size() == 2) {
            Asn1TaggedObject taggedObject = (Asn1TaggedObject) sequence.getObjectAt(1);
            Asn1Sequence taggedSequence = (Asn1Sequence) Asn1Sequence.taggedDecoder.decode(taggedObject, true);
            // When the explicit-tag decoder yields null, the trailer is recorded as null rather
            // than treated as an error.
            if (taggedSequence != null) {
                Asn1Sequence trailerSequence = Asn1Sequence.getInstance(taggedSequence);
                envelopeTrailer = new EnvelopeTrailer();
                // The trailer needs at least an OID and a parameters element. A shorter sequence
                // is reported and null is returned.
                if (trailerSequence.size() < 2) {
                    ThrowHelpers.throwIllegalArgumentIndexed(trailerSequence.size(), "Bad sequence size: ");
                    return null;
                }
                envelopeTrailer.oid = (ObjectIdentifier) trailerSequence.getObjectAt(0);
                envelopeTrailer.parameters = (Asn1Values) trailerSequence.getObjectAt(1);
            }
            statusEnvelope.trailer = envelopeTrailer;
        }
        ByteUtils.requireCanonicalEncoding(statusEnvelope, encoded);
        return statusEnvelope;
    }

    /**
     * Type 1 accepts only a StatusEnvelope. Type 2 needs a Vector of at least one element, each
     * null or a StatusEnvelope. Any other type is reported through fail and gives false.
     */
    public static final boolean isValidResponse(short statusType, Object response) {
        if (statusType != 1) {
            if (statusType != 2) {
                ErrorReporter.fail("'statusType' is an unsupported CertificateStatusType");
                return false;
            }
            if (!(response instanceof Vector)) {
                return false;
            }
            Vector vector = (Vector) response;
            int size = vector.size();
            if (size < 1) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                Object element = vector.elementAt(i);
                if (element != null && !(element instanceof StatusEnvelope)) {
                    return false;
                }
            }
            return true;
        }
        return response instanceof StatusEnvelope;
    }
}
