/*
 * Acts as a two-argument function and as a session factory over one ClientContext, with kind
 * choosing what apply does. Kinds 1 and 2 hand two thunks to a SerialExecutor on the context
 * executor; when the executor rejects it, they run the first argument inline and report
 * CONTROL_CAPACITY. Any other kind looks up an AccountTable entry by a long and a string.
 * createSession builds a ControlSocialLiveBackend from the context pool and other context state,
 * and needs that pool to be set.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public final class ControlCommandHandler implements SessionFactory, BiFunction2 {
    public final int kind;
    public final ClientContext context;

    public ControlCommandHandler(ClientContext clientContext, int i) {
        this.kind = i;
        this.context = clientContext;
    }

    @Override
    public Object apply(Object obj, Object obj2) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        ClientContext clientContext = this.context;
        switch (i) {
            case 1:
                try {
                    // The second argument goes before the first in the SerialExecutor; the
                    // trailing 1 here versus 0 in case 2 is the only difference between the two
                    // cases.
                    clientContext.executor.execute(new SerialExecutor(clientContext, (Thunk) obj2, (Thunk) obj, 1));
                } catch (RejectedExecutionException unused) {
                    ((Thunk) obj).invoke();
                    clientContext.reportError("CONTROL_CAPACITY");
                }
                return unit;
            case 2:
                try {
                    clientContext.executor.execute(new SerialExecutor(clientContext, (Thunk) obj2, (Thunk) obj, 0));
                } catch (RejectedExecutionException unused2) {
                    ((Thunk) obj).invoke();
                    clientContext.reportError("CONTROL_CAPACITY");
                }
                return unit;
            default:
                String str = (String) obj;
                long jLongValue = ((Long) obj2).longValue();
                AccountTable accountTable = clientContext.store;
                // hasEntry guards getEntry, so a missing key pair returns null.
                return accountTable.hasEntry(jLongValue, str) ? accountTable.getEntry(jLongValue, str) : null;
        }
    }

    @Override
    public ResourceSource createSession(IdentityKeyPair sessionIdentity, Controller controller, ThrowHelpers throwHelpers, EncryptedStore keyring, DispatchTask3 dispatchTask3) {
        ClientContext clientContext = this.context;
        ThreadPoolExecutor threadPoolExecutor = clientContext.pool;
        if (threadPoolExecutor != null) {
            RelayTask openDemandData = new RelayTask(2, clientContext, ClientContext.class, "openDemandData",
                    "openDemandData(Lorg/draranex/social/android/ControlSocialLiveBackend;Lorg/draranex/social/android/ControlTableDataRpcTransport$DataOpening;)Ljava/lang/AutoCloseable;",
                    10);
            ProviderFn providerFn = new ProviderFn(clientContext, 15);
            UnsavedWithdrawalCache unsavedWithdrawalCache = clientContext.withdrawals;
            PreviewLoop previewLoop = clientContext.previewLoop;
            return new ControlSocialLiveBackend(sessionIdentity, controller, throwHelpers, keyring, dispatchTask3,
                    threadPoolExecutor, openDemandData, providerFn, unsavedWithdrawalCache, previewLoop);
        }
        // Reached only when there is no pool; the null return follows only if this helper returns.
        ThrowHelpers.throwIllegalState("Required value was null.");
        return null;
    }
}
