/*
 * Builds a parsed ASN.1-style object from a stream of elements, with kind choosing the result
 * type. Kind 0 gives a sequence encoder, 1 an object set, 2 a DER stream parser, 3 a frame from
 * the frame factory, and any other kind an element set. parseStrict does the building and lets
 * IOException escape. parse builds the same objects but turns failures into unchecked exceptions.
 */
package unnamed;

import java.io.IOException;

public final class StreamObjectParser
implements Asn1Item,
ParsedObjectProvider {
    public final int kind;
    /**
     * Not final. The int constructor leaves it null, and every branch of parse and parseStrict
     * reads it, so it must be assigned first.
     */
    public DataSource stream;

    /**
     * Building from a stream always selects kind 2, DER parsing.
     */
    public StreamObjectParser(DataSource source) {
        this.kind = 2;
        this.stream = source;
    }

    public StreamObjectParser(int n) {
        this.kind = n;
    }

    /**
     * Reads all remaining elements into a DER sequence and wraps it in a parser. An
     * IllegalArgumentException from the wrapping becomes a ParseFailure reporting a corrupted
     * stream.
     */
    public static DerStreamParser parseDer(DataSource source) throws IOException {
        DerSequence derSequence = new DerSequence(source.readElements(), 1);
        derSequence.cachedLength = -1;
        try {
            return new DerStreamParser(derSequence);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw new ParseFailure(illegalArgumentException, "corrupted stream detected");
        }
    }

    @Override
    public final Asn1Object parse() {
        switch (this.kind) {
            case 3: {
                try {
                    Asn1Object asn1Object = this.parseStrict();
                    return asn1Object;
                }
                catch (IOException iOException) {
                    throw Utils.illegalState(iOException.getMessage(), iOException);
                }
            }
            case 2: {
                try {
                    // Kind 2 also catches IllegalArgumentException, so a failure in reading or in
                    // DER wrapping surfaces as the same "unable to get DER object" error.
                    DerStreamParser derStreamParser = StreamObjectParser.parseDer(this.stream);
                    return derStreamParser;
                }
                catch (IOException iOException) {
                    throw new TypedIllegalStateException(0, iOException, "unable to get DER object");
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    throw new TypedIllegalStateException(0, illegalArgumentException, "unable to get DER object");
                }
            }
            case 1: {
                try {
                    ObjectSet objectSet = new ObjectSet(this.stream.readElements());
                    return objectSet;
                }
                catch (IOException iOException) {
                    throw new TypedIllegalStateException(0, iOException, iOException.getMessage());
                }
            }
            case 0: {
                try {
                    SequenceEncoder2 sequenceEncoder2 = new SequenceEncoder2(this.stream.readElements());
                    return sequenceEncoder2;
                }
                catch (IOException iOException) {
                    throw Utils.illegalState(iOException.getMessage(), iOException);
                }
            }
            default: 
        }
        // Kinds outside 0 to 3 reach this tail and reuse parseStrict's default branch.
        try {
            Asn1Object asn1Object = this.parseStrict();
            return asn1Object;
        }
        catch (IOException iOException) {
            throw new TypedIllegalStateException(0, iOException, iOException.getMessage());
        }
    }

    @Override
    public final Asn1Object parseStrict() throws IOException {
        switch (this.kind) {
            case 3: {
                Asn1Object asn1Object = FrameFactory.frameFor(this.stream.readElements());
                return asn1Object;
            }
            case 2: {
                DerStreamParser derStreamParser = StreamObjectParser.parseDer(this.stream);
                return derStreamParser;
            }
            case 1: {
                ObjectSet objectSet = new ObjectSet(this.stream.readElements());
                return objectSet;
            }
            case 0: {
                SequenceEncoder2 sequenceEncoder2 = new SequenceEncoder2(this.stream.readElements());
                return sequenceEncoder2;
            }
            default: 
        }
        // A list with no elements (size below 1) maps to the shared FrameFactory.emptyStream
        // instead of a new set. Any other list is wrapped in a new element set.
        ObjectList objectList = this.stream.readElements();
        DerSequence emptyFrame = FrameFactory.emptyFrame;
        ConcreteElementSet frameStream;
        if (objectList.size < 1) {
            frameStream = FrameFactory.emptyStream;
        } else {
            frameStream = new ConcreteElementSet(objectList);
            frameStream.cachedLength = -1;
        }
        return frameStream;
    }
}
