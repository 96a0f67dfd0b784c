package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** A service that opens gates, with the count of its gates still open. */
public final class GateService {
    public final AtomicInteger openCount = new AtomicInteger();
}
