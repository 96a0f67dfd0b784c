/*
 * Fixed parameter sets, each pairing a size with a security level: 976 with level 3 and 1344 with
 * level 4. Each level comes in four variants of two boolean constructor flags.
 */
package unnamed;

public final class SizedParameters implements ParameterSet2 {

    public final int size;

    public final int securityLevel;

    public final boolean hybrid;

    public static final SizedParameters LEVEL3_ONE = new SizedParameters(976, 3, true, false);

    public static final SizedParameters LEVEL4_ONE = new SizedParameters(1344, 4, true, false);

    public static final SizedParameters LEVEL3_TWO = new SizedParameters(976, 3, false, false);

    public static final SizedParameters LEVEL4_TWO = new SizedParameters(1344, 4, false, false);

    public static final SizedParameters LEVEL3_THREE = new SizedParameters(976, 3, true, true);

    public static final SizedParameters LEVEL4_THREE = new SizedParameters(1344, 4, true, true);

    public static final SizedParameters LEVEL3_FOUR = new SizedParameters(976, 3, false, true);

    public static final SizedParameters LEVEL4_FOUR = new SizedParameters(1344, 4, false, true);

    /**
     * hybrid comes from the last argument, so LEVEL4_THREE and LEVEL4_FOUR are hybrid while
     * LEVEL4_ONE and LEVEL4_TWO are not.
     */
    public SizedParameters(int size, int securityLevel, boolean unusedFlag, boolean hybrid) {
        this.size = size;
        this.securityLevel = securityLevel;
        this.hybrid = hybrid;
    }
}
