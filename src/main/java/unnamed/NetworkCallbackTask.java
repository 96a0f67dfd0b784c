/*
 * Starts or stops watching the device's default network for a scheduler, chosen by kind. Stopping
 * cancels the pending timer, resets the shared network session and unregisters the watcher.
 * Starting resets the session under its lock with a new generation number, then registers a
 * watcher carrying that generation. The scheduler's timerListener holds the registered watcher,
 * which is how start avoids registering twice.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.Future;

public final class NetworkCallbackTask implements Task {
    public final int kind;
    public final DelayedTaskScheduler owner;

    public NetworkCallbackTask(DelayedTaskScheduler rg, int i) {
        this.kind = i;
        this.owner = rg;
    }

    @Override
    public final Object invoke() {
        NetworkWatcher networkWatcher;
        switch (this.kind) {
            // Stop path.
            case 0:
                DelayedTaskScheduler rg = this.owner;
                Unit unit = Unit.INSTANCE;
                Future scheduled = rg.pendingTimer;
                if (scheduled != null) {
                    // The timer is cancelled without interrupting a run already in progress.
                    scheduled.cancel(false);
                }
                rg.pendingTimer = null;
                rg.taskQueue.reset();
                networkWatcher = rg.timerListener;
                if (networkWatcher != null) {
                    // The listener field is cleared before unregistering, so a later start can
                    // register again even if unregistering fails.
                    rg.timerListener = null;
                    ConnectivityManager connectivityManager = rg.context.getSystemService(ConnectivityManager.class);
                    if (connectivityManager != null) {
                        try {
                            connectivityManager.unregisterNetworkCallback(networkWatcher);
                        } catch (Throwable unused) {
                            // failures to unregister are ignored
                        }
                    }
                    AppSession.networkState = null;
                }
                return unit;
            default:
                Unit unit2 = Unit.INSTANCE;
                DelayedTaskScheduler rg2 = this.owner;
                // Already watching, so starting again does nothing.
                if (rg2.timerListener != null) {
                    return unit2;
                }
                ConnectivityManager connectivityManager2 = rg2.context.getSystemService(ConnectivityManager.class);
                if (connectivityManager2 == null) {
                    return unit2;
                }
                Network activeNetwork = null;
                // If the active network cannot be read, the session starts with no network.
                try {
                    Network network = connectivityManager2.getActiveNetwork();
                    if (network != null) {
                        activeNetwork = network;
                    }
                } catch (Throwable th) {
                    // no active network is known
                }
                NetworkSession session = rg2.taskQueue;
                long incrementGeneration;
                synchronized (session) {
                    // addExact throws rather than letting the generation wrap around; every status
                    // flag is reset in the same locked block, so readers never see a new
                    // generation with old state.
                    incrementGeneration = session.generation = Math.addExact(session.generation, 1L);
                    session.started = true;
                    session.network = activeNetwork;
                    session.capabilities = null;
                    session.available = false;
                    session.validated = false;
                    session.blocked = false;
                    session.linkProperties = null;
                    session.lost = false;
                    session.unavailable = false;
                }
                // The watcher is given the generation it belongs to.
                NetworkWatcher networkWatcher2 = new NetworkWatcher(rg2, incrementGeneration);
                boolean registered;
                try {
                    connectivityManager2.registerDefaultNetworkCallback(networkWatcher2);
                    registered = true;
                } catch (Throwable th) {
                    registered = false;
                }
                if (registered) {
                    rg2.timerListener = networkWatcher2;
                } else {
                    // If registration fails, the session is reset and no listener is stored, so a
                    // later start can try again.
                    session.reset();
                }
                return unit2;
        }
    }
}
