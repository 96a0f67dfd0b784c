/*
 * Six status constants plus a shared ChannelRegistry built with argument 12.
 */
package unnamed;

public enum ReplyStatus {
    OK,
    LIMIT,
    STALE,
    REFUSED,
    INVALID,
    FAILED;
    
    public static final ChannelRegistry FACTORY = new ChannelRegistry(12);

    ReplyStatus() {
    }

}
