/*
 * Binds an endpoint to a node index so that perform() asks that endpoint to activate the stream at
 * that index.
 */
package unnamed;

public final class ActionBinding implements StreamEvent {
    public final NotificationReceiveEndpoint endpoint;
    public final NodeIndex index;

    public ActionBinding(NotificationReceiveEndpoint endpoint, NodeIndex index) {
        this.endpoint = endpoint;
        this.index = index;
    }

    @Override
    public final void perform() {
        endpoint.activateStream(index);
    }
}
