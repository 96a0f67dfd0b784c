package unnamed;

import java.util.Arrays;

/**
 * A peer's binding as the live transport authenticated it: the peer's public key and the check
 * that the binding is still live.
 */
public final class Address {
    public final byte[] publicKey;
    public final Task check;

    public Address(byte[] publicKey, Task check) {
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
        this.check = check;
    }

    /** A copy of the peer's public key. */
    public byte[] key() {
        return Arrays.copyOf(this.publicKey, this.publicKey.length);
    }

    @Override
    public String toString() {
        return "Address(REDACTED)";
    }
}
