/*
 * Calls expireStale on each client in ExecutorRegistry.activeTasks in turn; each element must be a
 * DraraNexRelayClient, because the cast sits outside the try.
 */
package unnamed;

import java.util.Iterator;

public final class CloseRegisteredTask implements Runnable {
    @Override
    public final void run() {
        Iterator it = ExecutorRegistry.activeTasks.iterator();
        while (it.hasNext()) {
            DraraNexRelayClient client = (DraraNexRelayClient) it.next();
            try {
                client.expireStale();
            } catch (Throwable ignored) {
                // a failing client must not stop the others
            }
        }
    }
}
