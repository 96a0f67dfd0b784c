package unnamed;

/**
 * HPKE receiver context; b opens.
 */
public final class HpkeReceiverContext {
    public final b b;

    public HpkeReceiverContext(b aead) {
        this.b = aead;
    }
}
