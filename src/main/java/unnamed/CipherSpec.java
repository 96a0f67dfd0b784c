/*
 * Defines sixteen fixed parameter sets and publishes them in the shared table SPECS, keyed by
 * their own code numbers 1 to 16. Each set holds a width, step, poly and shift value plus a
 * provider identifier. Codes 1 to 8 use the primary identifier from AlgorithmIds and codes 9 to 16
 * use the secondary one.
 */
package unnamed;

public final class CipherSpec {
    /**
     * Filled once by the static initializer, so it is complete before any code can read it.
     */
    public static final ParamTable SPECS;

    public final int width;
    public final int step;
    public final int poly;
    public final int shift;
    public final ObjectIdentifier provider;
    public final int code;

    public CipherSpec(int code, int width, int step, int poly, int shift, ObjectIdentifier provider) {
        this.code = code;
        this.width = width;
        this.step = step;
        this.poly = poly;
        this.shift = shift;
        this.provider = provider;
    }

    static {
        ObjectIdentifier primary = AlgorithmIds.primary;
        ObjectIdentifier secondary = AlgorithmIds.secondary;
        // Within each provider group, widths 32 and 24 each appear with steps 1, 2, 4 and 8, and
        // every step has its own poly and shift pair.
        CipherSpec s1 = new CipherSpec(1, 32, 1, 0x109, 7, primary);
        CipherSpec s2 = new CipherSpec(2, 32, 2, 0x85, 6, primary);
        CipherSpec s3 = new CipherSpec(3, 32, 4, 0x43, 4, primary);
        CipherSpec s4 = new CipherSpec(4, 32, 8, 0x22, 0, primary);
        CipherSpec s5 = new CipherSpec(5, 24, 1, 0xC8, 8, primary);
        CipherSpec s6 = new CipherSpec(6, 24, 2, 0x65, 6, primary);
        CipherSpec s7 = new CipherSpec(7, 24, 4, 0x33, 4, primary);
        CipherSpec s8 = new CipherSpec(8, 24, 8, 0x1A, 0, primary);
        // Codes 9 to 16 copy codes 1 to 8 field for field, for example 9 equals 1 and 16 equals 8,
        // and differ only in the provider.
        CipherSpec s9 = new CipherSpec(9, 32, 1, 0x109, 7, secondary);
        CipherSpec s10 = new CipherSpec(10, 32, 2, 0x85, 6, secondary);
        CipherSpec s11 = new CipherSpec(11, 32, 4, 0x43, 4, secondary);
        CipherSpec s12 = new CipherSpec(12, 32, 8, 0x22, 0, secondary);
        CipherSpec s13 = new CipherSpec(13, 24, 1, 0xC8, 8, secondary);
        CipherSpec s14 = new CipherSpec(14, 24, 2, 0x65, 6, secondary);
        CipherSpec s15 = new CipherSpec(15, 24, 4, 0x33, 4, secondary);
        CipherSpec s16 = new CipherSpec(16, 24, 8, 0x1A, 0, secondary);
        ParamTable table = new ParamTable();
        // Each key matches the code field of the object stored under it, so a lookup by code
        // returns the set carrying that code.
        table.put(1, s1);
        table.put(2, s2);
        table.put(3, s3);
        table.put(4, s4);
        table.put(5, s5);
        table.put(6, s6);
        table.put(7, s7);
        table.put(8, s8);
        table.put(9, s9);
        table.put(10, s10);
        table.put(11, s11);
        table.put(12, s12);
        table.put(13, s13);
        table.put(14, s14);
        table.put(15, s15);
        table.put(16, s16);
        SPECS = table;
    }
}
