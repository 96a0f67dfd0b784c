package unnamed;

import java.util.Arrays;

/**
 * A persona's data in its encoded form. toBytes hands out a copy, so a caller that wipes it leaves
 * the held bytes intact.
 */
public final class PersonaData {
    private final byte[] bytes;

    public PersonaData(byte[] bytes) {
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public final byte[] toBytes() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    @Override
    public final String toString() {
        return "PersonaData(REDACTED)";
    }
}
