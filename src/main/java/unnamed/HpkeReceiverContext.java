package unnamed;

/**
 * HPKE receiver context; b opens.
 */
public final class HpkeReceiverContext {
    public final HpkeAead b;

    public HpkeReceiverContext(HpkeAead aead) {
        this.b = aead;
    }
}
