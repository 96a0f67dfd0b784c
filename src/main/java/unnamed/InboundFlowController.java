package unnamed;

/**
 * The inbound flow controller of one connection's decoder: it belongs to the connection's local
 * endpoint and gives the peer its window back through frameWriter (WINDOW_UPDATE frames).
 */
public final class InboundFlowController extends FlowController {
    public final NodeStore connection;
    public OutboundFrameWriter frameWriter;

    public InboundFlowController(NodeStore connection) {
        super(0L, "inbound");
        this.connection = connection;
    }
}
