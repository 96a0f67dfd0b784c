package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The flag byte of a notify pairing message: 0 for every message but CANCEL, which carries one of
 * the reasons 1 to 4.
 */
public enum NotifyPairFlag {
    NONE(0),
    DECLINED(1),
    EXPIRED(2),
    REPLACED(3),
    FAILED(4);

    public static final Map BY_CODE = new HashMap();

    static {
        for (NotifyPairFlag flag : values()) {
            BY_CODE.put(flag.code, flag);
        }
    }

    public final int code;

    NotifyPairFlag(int code) {
        this.code = code;
    }
}
