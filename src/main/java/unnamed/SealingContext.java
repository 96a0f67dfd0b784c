package unnamed;

/** What Sealing's key schedule gives: the AEAD context that seals or opens the messages. */
public final class SealingContext {
    public final HpkeContext aead;

    public SealingContext(HpkeContext aead) {
        this.aead = aead;
    }
}
