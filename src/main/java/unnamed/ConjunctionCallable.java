/*
 * Task that returns TRUE only when both the owner's lockCheck and a second task return true.
 */
package unnamed;

public final class ConjunctionCallable implements Task {
    public final Task other;
    public final RecoveryStore owner;
    public final int kind;

    public ConjunctionCallable(RecoveryStore recoverystore, Task callable, int i) {
        kind = i;
        owner = recoverystore;
        other = callable;
    }

    /**
     * In every kind, other is not called when lockCheck returns false, because && short-circuits.
     * A non-Boolean result would fail the cast.
     */
    @Override
    public final Object call() {
        int i = kind;
        RecoveryStore recoverystore = owner;
        Task callable = other;
        switch (i) {
            case 0:
                return ((Boolean) recoverystore.lockCheck.call()).booleanValue() && ((Boolean) callable.call()).booleanValue() ?
                        Boolean.TRUE : Boolean.FALSE;
            case 1:
                return ((Boolean) recoverystore.lockCheck.call()).booleanValue() && ((Boolean) callable.call()).booleanValue() ?
                        Boolean.TRUE : Boolean.FALSE;
            default:
                return ((Boolean) recoverystore.lockCheck.call()).booleanValue() && ((Boolean) callable.call()).booleanValue() ?
                        Boolean.TRUE : Boolean.FALSE;
        }
    }
}
