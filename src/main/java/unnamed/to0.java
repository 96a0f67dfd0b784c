package unnamed;

/**
 * HPKE receiver context; b opens.
 */
public final class to0 {
    public final HpkeAead b;

    public to0(HpkeAead aead) {
        this.b = aead;
    }
}
