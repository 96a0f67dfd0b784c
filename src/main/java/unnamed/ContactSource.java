package unnamed;

/** Where a delivery's peer key comes from: the peer's public key. */
public final class ContactSource {
    public final SecretBytes key;

    public ContactSource(SecretBytes key) {
        this.key = key;
    }

    @Override
    public final String toString() {
        return "ContactSource(REDACTED)";
    }
}
