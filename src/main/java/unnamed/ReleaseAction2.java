/*
 * Completion callback that closes the held RelayOpeningLease only when its second argument, a
 * Throwable, is non-null; on success nothing is closed.
 */
package unnamed;

public final class ReleaseAction2 implements BiFunction2 {
    public final int kind;
    public final RelayOpeningLease closeable;

    public ReleaseAction2(RelayOpeningLease closeable, int kind) {
        this.kind = kind;
        this.closeable = closeable;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Throwable error = (Throwable) p2;
        if (error != null) {
            this.closeable.close();
        }

        return Unit.INSTANCE;
    }
}
