package unnamed;

/** Sizes used when a file is read into memory. */
public final class FileLimits {
    /** The read buffer size: 8 KiB. */
    public static final int DEFAULT = 8192;
}
