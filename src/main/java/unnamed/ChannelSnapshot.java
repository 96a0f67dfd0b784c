package unnamed;

import java.util.Set;

/**
 * A peer's latest withdrawal window as a share session publishes it for readers: the peer
 * session it belongs to and the withdrawal roots seen in it.
 */
public class ChannelSnapshot {
    public final String session;
    public final Set roots;

    public ChannelSnapshot(String session, Set roots) {
        this.session = session;
        this.roots = roots;
    }
}
