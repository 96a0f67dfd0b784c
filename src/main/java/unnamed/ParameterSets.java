/*
 * Static table of twenty parameter sets keyed by type id 5 through 24, each giving a digest size,
 * a height and an algorithm identifier. Ids 5 to 14 use AlgorithmIds.primary and 15 to 24 use
 * secondary. Within each group the first five have digestSize 32 and the next five 24, and height
 * runs 5, 10, 15, 20, 25 in each block of five. Example: id 13 is the fourth 24-byte primary row,
 * so its height is 20.
 */
package unnamed;

public final class ParameterSets {
    public static final ParamTable BY_TYPE;
    public final int typeId;
    public final int digestSize;
    public final int height;
    public final ObjectIdentifier digest;

    static {
        ObjectIdentifier primary = AlgorithmIds.primary;
        ObjectIdentifier secondary = AlgorithmIds.secondary;
        ParamTable table = new ParamTable();
        table.put(5, new ParameterSets(5, 32, 5, primary));
        table.put(6, new ParameterSets(6, 32, 10, primary));
        table.put(7, new ParameterSets(7, 32, 15, primary));
        table.put(8, new ParameterSets(8, 32, 20, primary));
        table.put(9, new ParameterSets(9, 32, 25, primary));
        table.put(10, new ParameterSets(10, 24, 5, primary));
        table.put(11, new ParameterSets(11, 24, 10, primary));
        table.put(12, new ParameterSets(12, 24, 15, primary));
        table.put(13, new ParameterSets(13, 24, 20, primary));
        table.put(14, new ParameterSets(14, 24, 25, primary));
        table.put(15, new ParameterSets(15, 32, 5, secondary));
        table.put(16, new ParameterSets(16, 32, 10, secondary));
        table.put(17, new ParameterSets(17, 32, 15, secondary));
        table.put(18, new ParameterSets(18, 32, 20, secondary));
        table.put(19, new ParameterSets(19, 32, 25, secondary));
        table.put(20, new ParameterSets(20, 24, 5, secondary));
        table.put(21, new ParameterSets(21, 24, 10, secondary));
        table.put(22, new ParameterSets(22, 24, 15, secondary));
        table.put(23, new ParameterSets(23, 24, 20, secondary));
        table.put(24, new ParameterSets(24, 24, 25, secondary));
        // BY_TYPE is assigned only after all twenty rows are put, so any code reading it after
        // class initialization sees the complete table.
        BY_TYPE = table;
    }

    public ParameterSets(int typeId, int digestSize, int height, ObjectIdentifier digest) {
        this.typeId = typeId;
        this.digestSize = digestSize;
        this.height = height;
        this.digest = digest;
    }
}
