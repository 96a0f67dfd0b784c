package unnamed;

import java.nio.ByteOrder;

/** A byte order, with whether it is big-endian. */
public final class ByteOrderInfo {
    public final ByteOrder order;
    public final boolean bigEndian;

    public ByteOrderInfo(ByteOrder order) {
        this.order = order;
        this.bigEndian = order == ByteOrder.BIG_ENDIAN;
    }
}
