package unnamed;

/** The result of registering, writing to or closing a channel. */
public interface ChannelResult extends CompletionCheck {
}
