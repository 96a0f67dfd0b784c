package unnamed;

import java.nio.channels.spi.SelectorProvider;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

/**
 * The event loop the group (tx0) makes for each child: its thread comes from the group's executor
 * when that makes threads (cx1), else it is a daemon thread of its own. v0 is the policy a loop
 * falls back on when none is given.
 */
public final class sx0 extends s1 {
    public static final wa1 v0 = new wa1();
    public final SelectorProvider provider;
    public final wa1 policy;

    public sx0(Executor executor, SelectorProvider provider, wa1 policy) {
        super(threadsOf(executor));
        this.provider = provider;
        this.policy = policy != null ? policy : v0;
    }

    private static ThreadFactory threadsOf(Executor executor) {
        if (executor instanceof cx1) {
            return ((cx1) executor).factory;
        }
        return runnable -> HashUtil.newDaemonThread(runnable, "nioEventLoop", true);
    }
}
