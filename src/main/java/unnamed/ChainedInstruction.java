/*
 * Encodes ASN.1 values into this instance: every apply method calls toPrimitive() on its input and
 * then encode with this instance as the target and true as the flag. Any EncodingException becomes
 * an IOException through Utils.ioError, keeping the original message and cause. The array variants
 * go through the elements in index order, and a failure stops the loop, so the earlier elements
 * stay encoded.
 */
package unnamed;

import java.io.IOException;

public final class ChainedInstruction extends BaseInstruction {
    @Override
    public final ChainedInstruction self() {
        return this;
    }

    @Override
    public final void applyAllOps(Asn1Item[] selectors) throws IOException {
        int length = selectors.length;

        for (int index = 0; index < length; ++index) {
            Asn1Item element = selectors[index];
            try {
                // Each selector is first turned into an Asn1Object, then handled the same way as
                // in applyOp.
                element.toAsn1Object().toPrimitive().encode(this, true);
            } catch (EncodingException e) {
                throw Utils.ioError(e.getMessage(), e);
            }
        }
    }

    @Override
    public final void applyOp(Asn1Object obj) throws IOException {
        try {
            obj.toPrimitive().encode(this, true);
        } catch (EncodingException e) {
            throw Utils.ioError(e.getMessage(), e);
        }
    }

    @Override
    public final void applyAllDs(Asn1Object[] objects) throws IOException {
        int length = objects.length;

        for (int index = 0; index < length; ++index) {
            Asn1Object element = objects[index];
            try {
                element.toPrimitive().encode(this, true);
            } catch (EncodingException e) {
                throw Utils.ioError(e.getMessage(), e);
            }
        }
    }

    /**
     * Both arguments go unchanged to BaseInstruction.
     */
    public ChainedInstruction(int one, Object two) {
        super(one, two);
    }
}
