package unnamed;

/** The Java version, and whether Unsafe is usable. */
public final class PlatformInfo {
    public static final int javaVersion = ByteArrayConfig.javaVersion;

    private PlatformInfo() {
    }

    public static boolean hasUnsafe() {
        return ByteArrayConstants.hasUnsafe();
    }
}
