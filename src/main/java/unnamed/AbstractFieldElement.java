package unnamed;

/**
 * Naive implementations of trace and half-trace for field elements.
 */
public abstract class AbstractFieldElement extends FieldElement {
    /**
     * In characteristic 2, subtraction is addition.
     *
     * @param b element to subtract
     * @return result of {@code add(b)}
     */
    @Override
    public FieldElement subtract(FieldElement b) {
        return add(b);
    }

    /**
     * Half-trace for odd field extension degree.
     *
     * @return half-trace
     */
    public FieldElement halfTrace() {
        int m = getFieldSize();

        // Half-trace is computed only for odd m; even m falls through to the exception below.
        if ((m & 1) != 0) {
            FieldElement ht = this;
            // For odd m, count = (m + 1) / 2 terms are summed. For example, m = 5 gives count 3.
            int count = (m + 1) >>> 1;

            // Square-and-add chain over the bits of count, most significant first. k holds the
            // prefix of count read so far, and a 1 bit folds in one more term of this.
            int i = FieldElement.bitLength(count) - 1;
            int k = 1;
            while (i > 0) {
                ht = ht.squarePow(k << 1).add(ht);
                --i;
                k = count >>> i;

                if ((k & 1) != 0) {
                    ht = ht.squarePow(2).add(this);
                }
            }

            return ht;
        }

        ThrowHelpers.throwIllegalState("Half-trace only defined for odd m");
        return null;
    }

    /** Whether trace() has a shortcut for this field; the naive chain otherwise. */
    public boolean hasFastTrace() {
        return false;
    }

    public boolean isBinaryField() {
        return this instanceof BinaryFieldElement;
    }

    /**
     * Field trace.
     *
     * @return trace
     */
    public int trace() {
        int m = getFieldSize();
        FieldElement trace = this;

        // Same chain as in halfTrace, run over the bits of m itself.
        int i = FieldElement.bitLength(m) - 1;
        int k = 1;
        while (i > 0) {
            trace = trace.squarePow(k).add(trace);
            --i;
            k = m >>> i;

            if ((k & 1) != 0) {
                trace = trace.square().add(this);
            }
        }

        // Only 0 or 1 is accepted as a result; anything else is reported as an internal error.
        if (trace.isZero()) {
            return 0;
        } else if (trace.isOne()) {
            return 1;
        } else {
            ThrowHelpers.throwIllegalState("Internal error in trace calculation");
            return 0;
        }
    }
}
