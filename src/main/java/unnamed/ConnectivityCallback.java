package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import org.draranex.app.DraraNexNotificationService;

/** Follows the default network for the notification service and hands each change to it. */
public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public final DraraNexNotificationService service;

    public ConnectivityCallback(DraraNexNotificationService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        service.relayEvent(service.connectionState.update(true));
    }

    @Override
    public void onLost(Network network) {
        service.relayEvent(service.connectionState.update(false));
    }
}
