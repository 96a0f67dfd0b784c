/*
 * Holds a key envelope made of an id, a type, an optional salt and an optional 16-byte IV, and
 * checks in its constructor that salt and IV appear together.
 */
package unnamed;

import java.util.Arrays;

public final class KeyEnvelope {
    public final String id;
    public final MeetingService type;
    public final String salt;
    public final byte[] iv;

    public KeyEnvelope(String id, MeetingService type, String salt, byte[] iv) {
        this.id = id;
        this.type = type;
        this.salt = salt;
        // The IV is copied before the checks run, so later changes to the caller's array do not
        // reach this envelope.
        this.iv = iv != null ? Arrays.copyOf(iv, iv.length) : null;
        // salt и iv задаются только вместе; iv — ровно 16 байт.
        if ((salt == null) != (iv == null)) {
            ErrorReporter.report("Failed requirement.");
            // Throwing null here ends the constructor with a NullPointerException.
            throw null;
        } else if (iv != null && iv.length != 16) {
            ErrorReporter.report("Failed requirement.");
            throw null;
        }
    }
}
