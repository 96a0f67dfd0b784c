package unnamed;

import java.util.concurrent.atomic.LongAdder;

// Counter backed by a LongAdder.
public final class LongCounter extends LongAdder implements LongCounter2 {
    @Override
    public final long value() { return longValue(); }
}
