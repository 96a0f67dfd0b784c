/*
 * Thread factory that names each thread from its kind and prefix and marks it daemon, so these
 * threads never keep the JVM alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public final String prefix;
    public final int kind;

    public DaemonThreadFactory(int kind, String prefix) {
        this.kind = kind;
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Kind 0 gets the social name prefix; any other kind, not only 1, falls through to the
        // legacy prefix.
        switch (this.kind) {
            case 0: {
                Thread t = new Thread(r, "Velmora-social-".concat(this.prefix));
                t.setDaemon(true);
                return t;
            }

            default: {
                Thread t = new Thread(r, "Velmora-legacy-".concat(this.prefix));
                t.setDaemon(true);
                return t;
            }
        }
    }
}
