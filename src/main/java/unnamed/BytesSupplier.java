/*
 * A zero-argument function object: each call to a() reads the plaintext array held by its
 * CompositeHead at that moment and turns it into a result through SmallHelpers.q.
 */
package unnamed;

public final class BytesSupplier implements KotlinFunction0 {
    public final int variant;
    /**
     * The head reference is kept, not its plaintext, so a later change to head.plaintext is seen
     * by the next call to a().
     */
    public final CompositeHead head;

    public BytesSupplier(CompositeHead head, int variant) {
        this.variant = variant;
        this.head = head;
    }

    /**
     * Returns null when head has no plaintext, otherwise SmallHelpers.q of it. Every variant value takes
     * the same path.
     */
    @Override
    public final Object a() {
        int variant = this.variant;
        // This is the null result returned when the head has no plaintext.
        PortCompositeKey none = null;
        CompositeHead head = this.head;
        switch (variant) {
            case 0:
                {
                    byte[] plaintext = head.plaintext;
                    return plaintext != null ? SmallHelpers.q(plaintext) : none;
                }
            default:
                {
                    byte[] plaintext = head.plaintext;
                    return plaintext != null ? SmallHelpers.q(plaintext) : none;
                }
        }
    }
}
