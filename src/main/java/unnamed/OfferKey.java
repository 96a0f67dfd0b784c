package unnamed;

/** The 32-byte key of a meeting offer, shared through the invitation; bundles sealed for the offer open under it. */
public final class OfferKey {
    public final byte[] bytes;

    public OfferKey(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
