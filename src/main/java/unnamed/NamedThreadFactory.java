/*
 * Creates threads whose name is picked by the index fixed at construction. It passes the runnable,
 * the name and true to HashUtil.newDaemonThread. Indexes 0 to 6 each select a fixed name, and any
 * other index gets the last name.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int index;

    public NamedThreadFactory(int i) {
        this.index = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name;
        switch (index) {
            case 0: name = "draranex-relay-document-deadline"; break;
            case 1: name = "draranex-relay-document-close"; break;
            case 2: name = "DraraNex-relay-events"; break;
            case 3: name = "DraraNex-relay-crypto"; break;
            case 4: name = "DraraNex-notify-timers"; break;
            case 5: name = "draranex-invitation-deadline"; break;
            case 6: name = "draranex-table-radio"; break;
            default: name = "draranex-table-view-release"; break;
        }
        return HashUtil.newDaemonThread(runnable, name, true);
    }
}
