package unnamed;

/* Maps ErrorCode5 ordinals to switch case labels. */
public abstract class EvidenceStatusSwitchMap {
    public static final int[] $SwitchMap$unnamed$ErrorCode5;

    static {
        // Indexed by SyncStatus ordinal. Ordinals 0, 6 and 2 map to labels 1, 2 and 3. Every other
        // ordinal stays 0, which means the default branch.
        int[] table = new int[SyncStatus.values().length];
        try {
            table[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[6] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$ErrorCode5 = table;
    }
}
