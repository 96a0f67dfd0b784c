package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Follows the default network for the scheduler. Each registration has its own generation (also
 * its id); the scheduler ignores events from a watcher whose generation is no longer current.
 * Events are handled on the scheduler's executor.
 */
public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final DelayedTaskScheduler scheduler;
    public final long generation;
    public final long id;

    public NetworkWatcher(DelayedTaskScheduler scheduler, long generation) {
        this.scheduler = scheduler;
        this.generation = generation;
        this.id = generation;
    }

    @Override
    public void onAvailable(Network network) {
        scheduler.execute(new NetworkChangeTask(scheduler, this, network, 0));
    }

    @Override
    public void onLost(Network network) {
        scheduler.execute(new NetworkChangeTask(scheduler, this, network, 1));
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        scheduler.execute(new MultiOperationTask(4, scheduler, this, network, !blocked));
    }
}
