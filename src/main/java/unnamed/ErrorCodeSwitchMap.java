package unnamed;

/**
 * Ordinal-to-case tables for switches over the share protocol's ErrorCode3 when a preview fails:
 * 1 STALE, 2 LIMIT, 3..6 the failures that are not the request's fault (STORAGE, CLOSED,
 * UNCERTAIN, INTERNAL_ERROR). Every other code holds 0, which matches no case.
 */
public final class ErrorCodeSwitchMap {
    public static final int[] $SwitchMap$unnamed$ErrorCode3;

    static {
        int[] table = new int[ErrorCode3.values().length];
        table[ErrorCode3.STALE.ordinal()] = 1;
        table[ErrorCode3.LIMIT.ordinal()] = 2;
        table[ErrorCode3.STORAGE.ordinal()] = 3;
        table[ErrorCode3.CLOSED.ordinal()] = 4;
        table[ErrorCode3.UNCERTAIN.ordinal()] = 5;
        table[ErrorCode3.INTERNAL_ERROR.ordinal()] = 6;
        $SwitchMap$unnamed$ErrorCode3 = table;
    }

    private ErrorCodeSwitchMap() {
    }
}
