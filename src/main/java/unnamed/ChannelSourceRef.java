package unnamed;

/**
 * A pipeline as the tracker of a channel's queued outbound bytes sees it: lookup gives the handle
 * that measures a message, applyWindow counts bytes queued and applyLimit bytes written.
 */
public interface ChannelSourceRef {
    IndexLookup lookup();

    void applyWindow(long size);

    void applyLimit(long size);
}
