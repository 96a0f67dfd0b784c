package unnamed;

/** The context of a handler added to a pipeline; the head and the tail are contexts with no handler. */
public class PipelineContext extends Connection3 {
    public final Object handler;

    public PipelineContext(ChannelPipeline pipeline, EventExecutorRef executor, String name, Object handler) {
        super(pipeline, executor, name);
        this.handler = handler;
    }

    @Override
    public final Object handler() {
        return handler;
    }
}
