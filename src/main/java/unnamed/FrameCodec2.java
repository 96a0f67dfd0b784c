/*
 * Abstract base for frames that carry a kind flag, a code and an optional payload, plus helpers
 * that join a tag and numbers into dash-separated strings. Subclasses supply writing, result
 * creation, verification, dispatch and closing. The default predicates and guards here depend only
 * on whether the instance is also a FatalAlertHandler or a TerminalFrame.
 */
package unnamed;

import java.io.IOException;

/**
 * Base for coded frames; {@code kind} is 1 when the frame was built from a text payload.
 */
public abstract class FrameCodec2 {
    public final int kind;
    public final int code;
    public Object payload;

    /**
     * Joins the tag, major and minor with a fixed 16 in between: formatTag(3, 5, "x") gives
     * "x-3-16-5".
     */
    public static String formatTag(int major, int minor, String tag) {
        return tag + "-" + major + "-16-" + minor;
    }

    public static String formatTagExtended(String prefix, int major, int minor, int value) {
        return formatTag(major, minor, prefix) + "-" + value;
    }

    /**
     * Appends value and then special to the shorter form, so ("x", 3, 5, 7, 9) gives
     * "x-3-16-5-7-9".
     */
    public static String formatTagFull(String prefix, int major, int minor, int value, int special) {
        return formatTagExtended(prefix, major, minor, value) + "-" + special;
    }

    public FrameCodec2(int code, String payload) {
        kind = 1;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Text frames return their payload string, and kind 0 frames fall back to the Object
        // representation.
        switch (kind) {
            case 1:
                return (String) payload;
            default:
                return super.toString();
        }
    }

    public byte[] getBytes() throws IOException {
        // Terminal frames refuse with code 80, and every other frame returns null.
        if (isTerminal())
            throw new CodedException2((short) 80, null, null);
        return null;
    }

    public short[] getShorts() {
        return null;
    }

    public boolean isNonFatal() {
        return !(this instanceof FatalAlertHandler);
    }

    /** Whether the client proves its key with a certificate verify; the static key exchanges do not. */
    public boolean isNotLx() {
        return isNonFatal();
    }

    /** Whether the server sends a key exchange message of its own. */
    public boolean isKx() {
        return isTerminal();
    }

    public boolean isTerminal() {
        return this instanceof TerminalFrame;
    }

    public void reset() throws CodedException2 {
        // No-op; override if necessary.
    }

    /**
     * The kind 0 constructor leaves payload null.
     */
    public FrameCodec2(int code) {
        kind = 0;
        this.code = code;
    }

    public abstract void writeTo(SizedOutputBuffer out) throws IOException;

    public abstract Result3 createResult() throws CodedException2;

    public abstract void apply(HandshakeResult transport) throws CodedException2;

    public abstract void verify(AccessContext signer) throws CodedException2;

    public abstract void dispatch(Event dispatcher) throws CodedException2;

    public abstract void process(HandshakeResult peer) throws CodedException2;

    public abstract void close() throws CodedException2;

    public void checkAccess(AccessContext signer) throws IOException {
        // Only terminal frames pass; any other frame throws code 10, the opposite of the getBytes
        // guard.
        if (!isTerminal())
            throw new CodedException2((short) 10, null, null);
    }

    public void onEvent(Event dispatcher) throws CodedException2 {
        // Intentionally empty.
    }
}
