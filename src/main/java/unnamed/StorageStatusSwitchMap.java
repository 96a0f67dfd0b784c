package unnamed;

/**
 * The switch table of the private-things error messages: for each StorageStatus ordinal, the
 * message case it picks (1 INVALID, 2 CAPACITY, 3 RETENTION_CAPACITY, 4 NOT_FOUND; 0 the default).
 */
public final class StorageStatusSwitchMap {
    public static final int[] $SwitchMap$unnamed$bc;

    static {
        int[] map = new int[StorageStatus.values().length];
        map[StorageStatus.INVALID.ordinal()] = 1;
        map[StorageStatus.CAPACITY.ordinal()] = 2;
        map[StorageStatus.RETENTION_CAPACITY.ordinal()] = 3;
        map[StorageStatus.NOT_FOUND.ordinal()] = 4;
        $SwitchMap$unnamed$bc = map;
    }

    private StorageStatusSwitchMap() {
    }
}
