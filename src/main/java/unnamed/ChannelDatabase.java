package unnamed;

/** The local database of a relay channel; it holds the channel's content store. */
public final class ChannelDatabase {
    private final ContentStore contents = new ContentStore();

    public final ContentStore contents() {
        return contents;
    }
}
