package unnamed;

/**
 * Stand-in for the holder of the native proof-of-work library, which this build does not ship:
 * the search runs in Java (PowHasher). Touching token keeps the original initialisation order.
 */
public final class NativePowLibrary {
    public static final byte[] token = new byte[0];

    private NativePowLibrary() {
    }
}
