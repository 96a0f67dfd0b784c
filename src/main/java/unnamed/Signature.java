package unnamed;

import java.util.Arrays;

/** A signature over an account binding, known by the fingerprint of the key that made it. */
public final class Signature {
    public final String fingerprint;
    public final byte[] bytes;

    public Signature(String fingerprint, byte[] bytes) {
        this.fingerprint = fingerprint;
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Signature && fingerprint.equals(((Signature) other).fingerprint)
                && Arrays.equals(bytes, ((Signature) other).bytes);
    }

    @Override
    public final int hashCode() {
        return fingerprint.hashCode() * 31 + Arrays.hashCode(bytes);
    }

    @Override
    public final String toString() {
        return "Signature(fingerprint=" + fingerprint + ")";
    }
}
