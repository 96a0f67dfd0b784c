package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Kinds of control-table frames. The wire carries the one-byte code.
 */
public enum ControlKind {
    HELLO(1),
    REQUEST(2),
    RESPONSE(3),
    DATA_REQUEST(4),
    DATA_ACCEPT(5),
    DATA_CANCEL(6),
    END(7);

    public static final List all = Collections.unmodifiableList(Arrays.asList(values()));

    public final int code;

    ControlKind(int code) {
        this.code = code;
    }
}
