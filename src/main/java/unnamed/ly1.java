package unnamed;

/** Shared constants; ly1.m, the default clock, comes with its own part. */
public class ly1 {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final Clock m = new Clock();
}
