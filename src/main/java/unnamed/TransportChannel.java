package unnamed;

import java.io.Closeable;
import java.util.List;

/**
 * Implementations are Closeable; writeFrames may throw HeaderException.
 */
public interface TransportChannel extends Closeable {

    FrameWriter getSessionInfo();

    void setSessionInfo(FrameWriter sessionInfo);

    NodeStore getRemoteSettings();

    LocalSettings getLocalSettings();

    void writeFrames(ProtocolFrame frames, AbstractByteBuf byteBuf, List args) throws HeaderException;

    void setHandler(ChannelCallbacks handler);
}
