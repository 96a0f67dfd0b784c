package unnamed;

import java.util.Arrays;

/** The public key a remote call peer presented, with the id it is known by. */
public final class RemoteKey {
    public final String id;
    private final byte[] publicKey;

    public RemoteKey(String id, byte[] publicKey) {
        this.id = id;
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
    }

    public final byte[] bytes() {
        return Arrays.copyOf(publicKey, publicKey.length);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof RemoteKey && ((RemoteKey) other).id.equals(id)
                && Arrays.equals(((RemoteKey) other).publicKey, publicKey);
    }

    @Override
    public final int hashCode() {
        return id.hashCode() * 31 + Arrays.hashCode(publicKey);
    }
}
