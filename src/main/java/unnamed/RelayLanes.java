package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The executors an in-person exchange runs its blocking work on: storage and network I/O, and crypto. */
public final class RelayLanes {
    public final Executor io;
    public final Executor cryptoLane;

    public RelayLanes(Executor io, Executor cryptoLane) {
        this.io = io;
        this.cryptoLane = cryptoLane;
    }

    public static RelayLanes create() {
        ExecutorService io = Executors.newCachedThreadPool();
        ExecutorService crypto = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
        return new RelayLanes(io, crypto);
    }
}
