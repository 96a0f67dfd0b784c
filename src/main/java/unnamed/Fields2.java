package unnamed;

/** Checks of HTTP/2 frame fields. */
public final class Fields2 {
    private Fields2() {
    }

    /** Padding is from 0 to 256 bytes, the pad-length byte included. */
    public static void checkPadding(int padding) {
        if (padding < 0 || padding > 256) {
            throw new IllegalArgumentException(String.format("Invalid padding '%d'. Padding must be between 0 and %d (inclusive).", padding, 256));
        }
    }
}
