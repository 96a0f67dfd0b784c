package unnamed;

/**
 * The sealed friend request a requester returns for one bootstrap offer: the offer's id and
 * digest it answers, the HPKE encapsulated key and the ciphertext. The byte fields are copied.
 */
public final class BootstrapCapsule {
    public final String offerId;
    public final HexDigest offerDigest;
    public final ImmutableBytes enc;
    public final ImmutableBytes ciphertext;

    public BootstrapCapsule(String offerId, HexDigest offerDigest, byte[] enc, byte[] ciphertext) {
        offerId.getClass();
        offerDigest.getClass();
        this.offerId = offerId;
        this.offerDigest = offerDigest;
        this.enc = new ImmutableBytes(enc);
        this.ciphertext = new ImmutableBytes(ciphertext);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BootstrapCapsule)) {
            return false;
        }
        BootstrapCapsule o = (BootstrapCapsule) other;
        return offerId.equals(o.offerId) && offerDigest.equals(o.offerDigest) && enc.equals(o.enc) && ciphertext.equals(o.ciphertext);
    }

    @Override
    public final int hashCode() {
        return ((offerId.hashCode() * 31 + offerDigest.hashCode()) * 31 + enc.hashCode()) * 31 + ciphertext.hashCode();
    }

    @Override
    public final String toString() {
        return "BootstrapCapsule(offerId=" + offerId + ", offerDigest=" + offerDigest + ", enc=" + enc + ", ciphertext=" + ciphertext + ")";
    }
}
