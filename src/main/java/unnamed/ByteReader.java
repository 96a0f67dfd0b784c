/*
 * Wraps a Signer in a WrappingOutputStream. loadBytes returns the signer's finish() output. If
 * finish throws InvalidPublicValue, the failure is reported with code 80 and the result is null.
 */
package unnamed;

public final class ByteReader {
    public final WrappingOutputStream reader;

    public ByteReader(Signer sink, int i) {
        switch (i) {
            case 1:
                reader = new WrappingOutputStream(sink);
                return;
            default:
                reader = new WrappingOutputStream(sink);
                return;
        }
    }

    public final byte[] loadBytes() {
        byte[] finish = null;
        try {
            // The cast expects the stream's target to still be the Signer given to the
            // constructor.
            finish = ((Signer) reader.target).finish();
        } catch (InvalidPublicValue e) {
            ErrorReporter.report(80, e, null);
        }
        return finish;
    }

}
