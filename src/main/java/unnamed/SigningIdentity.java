package unnamed;

/** The identity a signing key stands for, named by its verifying key. */
public final class SigningIdentity {
    public final VerifyingKey key;

    public SigningIdentity(VerifyingKey key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof SigningIdentity && key.equals(((SigningIdentity) other).key);
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
