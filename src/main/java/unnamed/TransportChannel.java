/*
 * Closeable channel that gives access to session info, remote settings and flow control.
 * decodeFrame reads a byte buffer with a handler context and a list, and may throw
 * HeaderException.
 */
package unnamed;

import java.io.Closeable;
import java.util.List;

public interface TransportChannel extends Closeable {

    FrameWriter getSessionInfo();

    void setStreamListener(FrameWriter sessionInfo);

    NodeStore getRemoteSettings();

    InboundFlowController getFlowController();

    void decodeFrame(HandlerContext frames, AbstractByteBuf byteBuf, List args) throws HeaderException;

    void setHandler(FrameHandler handler);
}
