package unnamed;

/**
 * Marker created once by CompatBase on platforms below API 34, where the newer platform behaviour is
 * missing and the compat path must be used. installed tells later code that the shim is active.
 */
public final class CompatShim {
    public static volatile boolean installed;

    public CompatShim() {
        installed = true;
    }
}
