package unnamed;

/** String helpers of the table pumps. */
public final class StringUtil1 {
    private StringUtil1() {
    }

    /** The key of a store within a table: the two names joined with ':'. */
    public static String joinKey(String storeName, String tableName) {
        return storeName + ":" + tableName;
    }
}
