package unnamed;

import java.util.Arrays;
import java.util.Map;

/**
 * A signed set of text fields: the fields as signed and the 64-byte Ed25519 signature over their
 * canonical encoding. The signature bytes are copied in and out, so a caller may wipe its own
 * array at once.
 */
public final class Envelope {
    public final Map fields;
    /** The same fields, under the name the receipt and session matchers use. */
    public final Map headers;
    private final byte[] signature;

    public Envelope(Map fields, byte[] signature) {
        this.fields = fields;
        this.headers = fields;
        this.signature = Arrays.copyOf(signature, signature.length);
    }

    public final byte[] signature() {
        return Arrays.copyOf(signature, signature.length);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Envelope)) {
            return false;
        }
        Envelope that = (Envelope) other;
        return fields.equals(that.fields) && Arrays.equals(signature, that.signature);
    }

    @Override
    public final int hashCode() {
        return fields.hashCode() * 31 + Arrays.hashCode(signature);
    }

    @Override
    public final String toString() {
        return "Envelope(fields=" + fields + ", signature=(REDACTED))";
    }
}
