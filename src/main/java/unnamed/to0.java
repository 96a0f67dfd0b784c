package unnamed;

/**
 * HPKE receiver context; b opens.
 */
public final class to0 {
    public final b b;

    public to0(b aead) {
        this.b = aead;
    }
}
