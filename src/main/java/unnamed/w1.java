package unnamed;

/** A task for a stream channel's event loop; kind 0 fires a writability change through the pipeline. */
public final class w1 implements Runnable {
    public final xs pipeline;
    public final int kind;

    public w1(xs pipeline, int kind) {
        this.pipeline = pipeline;
        this.kind = kind;
    }

    @Override
    public void run() {
        pipeline.K();
    }
}
