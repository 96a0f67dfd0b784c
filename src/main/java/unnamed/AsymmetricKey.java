package unnamed;

/**
 * Asymmetric key (parameter) base type: a public or a private key.
 */
public abstract class AsymmetricKey {
    public final boolean isPrivate;

    protected AsymmetricKey(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /** The library key this one stands for. */
    public abstract org.bouncycastle.crypto.params.AsymmetricKeyParameter key();
}
