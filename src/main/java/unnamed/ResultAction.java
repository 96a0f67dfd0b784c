package unnamed;

/**
 * Releases a result that will not be shown: a real result goes to dispose, a failure is dropped.
 */
public final class ResultAction implements Task {
    public final Object result;
    public final Transform dispose;
    public final int kind;

    public ResultAction(Object result, Transform dispose, int kind) {
        this.result = result;
        this.dispose = dispose;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (result != null && Results.failureOf(result) == null) {
            dispose.invoke(result);
        }
        return Unit.INSTANCE;
    }
}
