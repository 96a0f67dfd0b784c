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
}
