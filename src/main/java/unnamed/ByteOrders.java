package unnamed;

import java.nio.ByteOrder;

/** The platform's native byte order. */
public final class ByteOrders {
    public static final ByteOrderInfo nativeOrder = new ByteOrderInfo(ByteOrder.nativeOrder());

    private ByteOrders() {
    }
}
