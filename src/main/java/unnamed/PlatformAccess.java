package unnamed;

/** Marker of the platform probes having run: its instance is made once the platform facts are known. */
public final class PlatformAccess {
    public final int javaVersion = ByteArrayConfig.javaVersion;
}
