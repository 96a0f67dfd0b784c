package unnamed;

import java.util.Arrays;

/** A route payload received from the peer, published to the exchange's route listeners. */
public final class RouteUpdate {
    public final byte[] route;

    public RouteUpdate(byte[] route) {
        this.route = Arrays.copyOf(route, route.length);
    }
}
