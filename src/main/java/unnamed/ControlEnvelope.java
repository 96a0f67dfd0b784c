package unnamed;

import java.util.Arrays;

/** One decoded recovery control: its type and the exact bytes it was decoded from. */
public final class ControlEnvelope {
    public final Object type;
    private final byte[] bytes;

    public ControlEnvelope(Object type, byte[] bytes) {
        this.type = type;
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    /** A copy of the encoded control. */
    public final byte[] encoded() {
        return Arrays.copyOf(bytes, bytes.length);
    }
}
