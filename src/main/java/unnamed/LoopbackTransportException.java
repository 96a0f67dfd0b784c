/*
 * Checked exception whose message ends with the name of its close reason.
 */
package unnamed;

public final class LoopbackTransportException extends Exception {
    public final CloseReason endpoint;

    public LoopbackTransportException(CloseReason endpoint) {
        super(ResourceUtils.concat("Cerchia loopback transport: ", endpoint.name()));
        this.endpoint = endpoint;
    }
}
