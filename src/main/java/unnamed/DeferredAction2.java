/*
 * Two-step task: index 0 locks the vault and passes it a second task built with index 1, which
 * commits the vault's store only while the request's active flag is set and otherwise raises STALE
 * through ThrowHelpers.
 */
package unnamed;

public final class DeferredAction2 implements Task {
    public final SecureVault action;
    public final int index;

    public final RecoveryGuard request;

    @Override
    public final Object compute() {
        switch (this.index) {
            case 0:
                synchronized (this.action) {
                    this.action.act(new DeferredAction2(this.request, this.action));
                }
                return Unit.INSTANCE;
            default:
                if (this.request.active.get()) {
                    this.action.store.commit();
                    return Unit.INSTANCE;
                }
                ThrowHelpers.throwCause(ProtocolErrorCode.STALE);
                return null;
        }
    }

    public DeferredAction2(SecureVault secureVault, RecoveryGuard request) {
        this.index = 0;
        this.action = secureVault;
        this.request = request;
    }

    /**
     * Same fields as the other constructor; only the reversed argument order selects index 1.
     */
    public DeferredAction2(RecoveryGuard request, SecureVault secureVault) {
        this.index = 1;
        this.request = request;
        this.action = secureVault;
    }
}
