/*
 * Runs a zero-argument action on the receiver held by ReflectiveCall, chosen by kind. Status
 * queries return their value, while actions such as close or a cancellation check return Unit. The
 * arity, owner, name and signature are only passed to the superclass; run() dispatches on kind and
 * the receiver's cast type alone.
 */
package unnamed;

public final class ReflectiveAction extends ReflectiveCall implements Task {
    public final int kind;

    public ReflectiveAction(int arity, Object receiver, Class owner, String name, String signature, int kind) {
        super(arity, receiver, owner, name, signature);
        this.kind = kind;
    }

    @Override // unnamed.Task
    public final Object run() {
        int variant = this.kind;
        Object obj = this.receiver;
        // Several kinds make the same call; for example, 0, 2 and 3 all call isUsable. They differ
        // only in the kind value given at construction.
        switch (variant) {
            case 0:
                return ((SecureSession2) obj).isUsable();
            case 1:
                ((SecureSession2) obj).close();
                return Unit.INSTANCE;
            case 2:
                return ((SecureSession2) obj).isUsable();
            case 3:
                return ((SecureSession2) obj).isUsable();
            case 4:
                ((MediaCancelGuard) obj).checkNotCancelled();
                return Unit.INSTANCE;
            case 5:
                ((MediaCancelGuard) obj).checkNotCancelled();
                return Unit.INSTANCE;
            case 6:
                return ((ServiceSession) obj).currentState();
            case 7:
                ((RefreshScheduler) obj).requestRefresh();
                return Unit.INSTANCE;
            case 8:
                return ((RecoverySupervisor) obj).readClock();
            case 9:
                return ((RecoverySupervisor) obj).readClock();
            case 10:
                ((TimedFuture) obj).checkCancelled();
                return Unit.INSTANCE;
            case 11:
                return ((RelayAccountRuntimeLease) obj).isActive();
            case 12:
                return ((RelaySession) obj).isReady();
            case 13:
                return ((RelaySession) obj).isReady();
            case 14:
                ((Invitation) obj).checkDeadline();
                return Unit.INSTANCE;
            case 15:
                return ((RelayAccountRuntimeLease) obj).isActive();
            case 16:
                return ((TunnelSession) obj).isCurrent();
            case 17:
                ((RelayLeaseScope) obj).close();
                return Unit.INSTANCE;
            // Any kind not listed here, including negative values, treats the receiver as a
            // PreviewLoop.
            default:
                return ((PreviewLoop) obj).isStopped();
        }
    }
}
