/*
 * An Action2 that ignores its input and returns source.execute(); all three branches are
 * identical, so kind does not change the result.
 */
package unnamed;

public final class TransformTask implements Action2 {
    public final int kind;
    public final RelayConnection source;

    public TransformTask(int kind, RelayConnection timeoutGuard) {
        this.kind = kind;
        this.source = timeoutGuard;
    }

    @Override // unnamed.Action2
    public final Object transform(Object t) {
        RelayConnection timeoutGuard = this.source;
        switch (this.kind) {
            case 0:
                return timeoutGuard.execute();
            case 1:
                return timeoutGuard.execute();
            default:
                return timeoutGuard.execute();
        }
    }
}
