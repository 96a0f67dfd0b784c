package unnamed;

/**
 * How an error signal's run slot starts a run: the run is queued through the signal's executor
 * (its buffer field in that role). A refusal propagates, so the slot clears itself and the
 * caller drops the run.
 */
public final class ErrorSignalDispatch implements BinaryOperation {
    public final SlhDsaSigner signal;

    public ErrorSignalDispatch(SlhDsaSigner signal) {
        this.signal = signal;
    }

    @Override
    public final Object runBoth(Object clear, Object run) {
        return ((TaskMapper) this.signal.buffer).apply(run);
    }
}
