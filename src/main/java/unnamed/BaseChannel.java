package unnamed;

/**
 * A handler context as the HTTP/2 flow controller reads it: connection is the pipeline of the
 * context's channel, whose transport tells whether the channel takes writes and how many bytes it
 * takes before it turns unwritable.
 */
public abstract class BaseChannel implements Channel4 {
    public final ChannelPipeline connection;

    protected BaseChannel(ChannelPipeline pipeline) {
        this.connection = pipeline;
    }
}
