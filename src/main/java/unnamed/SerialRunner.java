package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs tasks one at a time, in the order they were handed in, on a backing executor. */
public final class SerialRunner implements TaskRunner {
    public final Executor backing;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public boolean running;

    public SerialRunner(Executor backing) {
        this.backing = backing;
    }

    @Override
    public final void execute(Runnable task) {
        synchronized (this) {
            this.queue.addLast(task);
            if (this.running) {
                return;
            }
            this.running = true;
        }
        this.backing.execute(new ActionRunnable(14, this));
    }

    final void drain() {
        while (true) {
            Runnable next;
            synchronized (this) {
                next = this.queue.pollFirst();
                if (next == null) {
                    this.running = false;
                    return;
                }
            }
            try {
                next.run();
            } catch (RuntimeException ignored) {
                // One failing task does not stop the ones queued after it.
            }
        }
    }
}
