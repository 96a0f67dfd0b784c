package unnamed;

/** A buffer of bytes to send, as its callers declare, hold and pass it on to a channel's write. */
public interface WireBuffer {
}
