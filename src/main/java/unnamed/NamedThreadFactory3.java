package unnamed;

import java.util.concurrent.ThreadFactory;

/** Thread factory of the schedulers: index names the thread after the work it runs; its threads are daemons. */
public final class NamedThreadFactory3 implements ThreadFactory {
    public final int index;

    public NamedThreadFactory3(int index) {
        this.index = index;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name;
        switch (this.index) {
            case 2: name = "draranex-recovery-document"; break;
            case 5: name = "draranex-persona-connect"; break;
            case 6: name = "draranex-persona-scheduler"; break;
            case 18: name = "draranex-ui-action"; break;
            case 24: name = "draranex-delayed-tasks"; break;
            case 27: name = "draranex-recovery-provision"; break;
            case 29: name = "draranex-executor-registry"; break;
            case 31: name = "meeting-session"; break;
            case 33: name = "draranex-global-event-executor"; break;
            case 32: name = "nioEventLoop"; break;
            default: name = "draranex-worker-" + this.index; break;
        }
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
