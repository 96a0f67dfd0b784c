package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

/** Runs each task on a new thread from the given factory. */
public final class ThreadPerTaskExecutor implements Executor {
    public final ThreadFactory factory;

    public ThreadPerTaskExecutor(EventLoopThreadFactory threadFactory) {
        Checks2.checkNotNull(threadFactory, "threadFactory");
        this.factory = threadFactory;
    }

    @Override
    public void execute(Runnable command) {
        factory.newThread(command).start();
    }
}
