package unnamed;

/** A message that knows the size of its payload in bytes; a stream's queue counts it with its frame header. */
public class SizedMessage {
    public final long size;

    public SizedMessage(long size) {
        this.size = size;
    }
}
