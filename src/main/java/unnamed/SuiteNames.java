package unnamed;

import java.util.Set;

/**
 * A TLS protocol version (major, minor), such as 3.3 for TLS 1.2 and 3.4 for TLS 1.3.
 */
public final class SuiteNames {
    /** Version codes with the TLS 1.3 message layouts. */
    public static final Set<Integer> TLS_13 = Set.of(0x0304);
    /** Version codes with the TLS 1.2 message layouts. */
    public static final Set<Integer> TLS_12 = Set.of(0x0303);

    /** The first version that no longer allows records protected by a MAC alone. */
    public static final SuiteNames UNSUPPORTED_FROM = new SuiteNames(3, 4);

    public final int major;
    public final int minor;

    private SuiteNames(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static SuiteNames of(int major, int minor) {
        if ((major & 0xff) != major || (minor & 0xff) != minor) {
            throw new IllegalArgumentException("invalid protocol version " + major + "." + minor);
        }
        return new SuiteNames(major, minor);
    }

    /** The 16-bit wire code. */
    public int code() {
        return major << 8 | minor;
    }

    /** The TLS version this one corresponds to; every version here is a TLS version already. */
    public SuiteNames equivalent() {
        return this;
    }

    /** Whether this version is the same as, or older than, the given one. */
    public boolean isNotAfter(SuiteNames other) {
        return code() <= other.code();
    }

    /** Whether this version predates TLS 1.1 (SSL 3.0 or TLS 1.0). */
    public boolean isLegacy() {
        return code() < 0x0302;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SuiteNames && code() == ((SuiteNames) other).code();
    }

    @Override
    public int hashCode() {
        return code();
    }

    @Override
    public String toString() {
        switch (code()) {
            case 0x0300: return "SSLv3";
            case 0x0301: return "TLSv1";
            case 0x0302: return "TLSv1.1";
            case 0x0303: return "TLSv1.2";
            case 0x0304: return "TLSv1.3";
            default: return "0x" + Integer.toHexString(code());
        }
    }
}
