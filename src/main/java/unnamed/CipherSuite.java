/*
 * Catalogue of sixteen fixed parameter sets, built once in the static initializer. There are four
 * (n, t) pairs, 4608/96, 6688/128, 6960/119 and 8192/128, each in four variants. For one pair, the
 * plain, FIRST, SECOND and BOTH variants differ only in the two boolean constructor flags: neither
 * set, the first set, the second set, or both set. The class defines no equals, so constants are
 * told apart by reference.
 */
package unnamed;

public final class CipherSuite implements ParameterSet2 {
    public static final CipherSuite PARAMS_4608_96;
    public static final CipherSuite PARAMS_4608_96_FIRST;
    public static final CipherSuite PARAMS_4608_96_SECOND;
    public static final CipherSuite PARAMS_4608_96_BOTH;
    public static final CipherSuite PARAMS_6688_128;
    public static final CipherSuite PARAMS_6688_128_FIRST;
    public static final CipherSuite PARAMS_6688_128_SECOND;
    public static final CipherSuite PARAMS_6688_128_BOTH;
    public static final CipherSuite PARAMS_6960_119;
    public static final CipherSuite PARAMS_6960_119_FIRST;
    public static final CipherSuite PARAMS_6960_119_SECOND;
    public static final CipherSuite PARAMS_6960_119_BOTH;
    public static final CipherSuite PARAMS_8192_128;
    public static final CipherSuite PARAMS_8192_128_FIRST;
    public static final CipherSuite PARAMS_8192_128_SECOND;
    public static final CipherSuite PARAMS_8192_128_BOTH;
    /**
     * n and t are public, so callers read the pair straight from a constant.
     */
    public final int n;
    public final int t;

    static {
        // Each terms array is shared by the four variants of its pair. The 6688 and 8192 pairs
        // hold identical values in separate arrays.
        int[] terms4608 = {10, 9, 6, 0};
        int[] terms6688 = {7, 2, 1, 0};
        int[] terms6960 = {8, 0};
        int[] terms8192 = {7, 2, 1, 0};
        PARAMS_4608_96 = new CipherSuite(4608, 96, terms4608, false, false);
        PARAMS_4608_96_FIRST = new CipherSuite(4608, 96, terms4608, true, false);
        PARAMS_4608_96_SECOND = new CipherSuite(4608, 96, terms4608, false, true);
        PARAMS_4608_96_BOTH = new CipherSuite(4608, 96, terms4608, true, true);
        PARAMS_6688_128 = new CipherSuite(6688, 128, terms6688, false, false);
        PARAMS_6688_128_FIRST = new CipherSuite(6688, 128, terms6688, true, false);
        PARAMS_6688_128_SECOND = new CipherSuite(6688, 128, terms6688, false, true);
        PARAMS_6688_128_BOTH = new CipherSuite(6688, 128, terms6688, true, true);
        PARAMS_6960_119 = new CipherSuite(6960, 119, terms6960, false, false);
        PARAMS_6960_119_FIRST = new CipherSuite(6960, 119, terms6960, true, false);
        PARAMS_6960_119_SECOND = new CipherSuite(6960, 119, terms6960, false, true);
        PARAMS_6960_119_BOTH = new CipherSuite(6960, 119, terms6960, true, true);
        PARAMS_8192_128 = new CipherSuite(8192, 128, terms8192, false, false);
        PARAMS_8192_128_FIRST = new CipherSuite(8192, 128, terms8192, true, false);
        PARAMS_8192_128_SECOND = new CipherSuite(8192, 128, terms8192, false, true);
        PARAMS_8192_128_BOTH = new CipherSuite(8192, 128, terms8192, true, true);
    }

    /**
     * The constructor is public, so instances beyond the sixteen constants can be created.
     */
    public CipherSuite(int n, int t, int[] terms, boolean firstFlag, boolean secondFlag) {
        this.n = n;
        this.t = t;
    }
}
