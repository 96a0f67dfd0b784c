/*
 * A task bound to one of two argument pairs, where kind records which constructor ran and invoke
 * dispatches on it. Kind 0 returns the result of ShareSession.testGuarded on the stored session
 * and guard. Kind 1 calls ListFactory.checkNotCompleted on the stored activity and coordinator and
 * returns Unit.INSTANCE. Each constructor passes arity 0, an owner class and a name and signature
 * to CallableReference.
 */
package unnamed;

import android.app.Activity;

public final class BoundCallable extends CallableReference implements Task {
    public final int kind;
    public final Object params;
    public final Object argument;

    public BoundCallable(Activity activity, RecoveryCoordinator coordinator) {
        super(0, BinaryReader.class, "notCompleted", "confirmPhoneChange$notCompleted(Landroid/app/Activity;Lorg/draranex/app/DraraNexRecoveryOwner;)V");
        kind = 1;
        params = activity;
        argument = coordinator;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ShareSession.testGuarded((ShareSession) this.params, (Condition) this.argument);
            // Any kind other than 0 is handled as the activity and coordinator case.
            default:
                ListFactory.checkNotCompleted((Activity) this.params, (RecoveryCoordinator) this.argument);
                return Unit.INSTANCE;
        }
    }

    public BoundCallable(ShareSession session, Condition guard) {
        super(0, BinaryReader.class, "allowed", "forgetCopy$allowed(Lorg/lssp/cerchia/core/CerchiaNode;Lkotlin/jvm/functions/Function0;)Z");
        kind = 0;
        params = session;
        argument = guard;
    }
}
