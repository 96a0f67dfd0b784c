package unnamed;

/** A task for a stream channel's event loop; kind 0 fires a writability change through the pipeline. */
public final class WritabilityTask implements Runnable {
    public final StreamChannelPipeline pipeline;
    public final int kind;

    public WritabilityTask(StreamChannelPipeline pipeline, int kind) {
        this.pipeline = pipeline;
        this.kind = kind;
    }

    @Override
    public void run() {
        pipeline.K();
    }
}
