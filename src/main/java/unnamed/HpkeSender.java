package unnamed;

import org.bouncycastle.crypto.hpke.HPKEContextWithEncapsulation;

/**
 * The sender's HPKE context together with the encapsulated key that the recipient needs.
 */
public final class HpkeSender extends HpkeContext {
    public final byte[] encapsulatedKey;

    public HpkeSender(HPKEContextWithEncapsulation context) {
        super(context);
        this.encapsulatedKey = context.getEncapsulation();
        this.encapsulated = this.encapsulatedKey;
    }

    /**
     * An unset sender, used only as the starting point of setupBase, which returns the working
     * context.
     */
    public HpkeSender() {
        super(null);
        this.encapsulatedKey = null;
    }

    /** Base mode sender context sealing to recipientPublicKey (X25519) under info. */
    public HpkeSender setupBase(Object recipientPublicKey, byte[] info) {
        return new HpkeFactory().setupSender(recipientPublicKey, info);
    }
}
