package unnamed;

/** The id of a channel; ids are ordered, so channels can be too. */
public interface ChannelId extends Comparable {
}
