package unnamed;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * The work of the relays screen's "Salva la configurazione": given the account's Challenge2 it
 * applies the previewed setup plan to the relay trust store, at most once per plan (a second run
 * finds the plan no longer ready and fails as CLOSED). kind 4 is the save; it is the only form
 * its caller builds.
 */
public final class SaveCallback implements Action2 {
    public final RelayServiceSetupPlan plan;
    public final DraraNexRelaysActivity activity;
    public final int kind;

    public SaveCallback(RelayServiceSetupPlan plan, DraraNexRelaysActivity activity, int kind) {
        this.plan = plan;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        Challenge2 challenge = (Challenge2) value;
        final RelayServiceSetupPlan plan = this.plan;
        // The ready flag is checked and cleared under the plan's lock, so the plan runs once.
        synchronized (plan) {
            if (!plan.ready) {
                throw new RelayServiceException(ErrorKind2.CLOSED);
            }
            plan.ready = false;
        }
        // The plan is applied to the account's relay trust store, on the app's worker as every relay change is.
        DraraNexApplication app = activity.getApp();
        try {
            return app.submitTask(new SwitchTask2(app, new LookupRequest(challenge, plan, 5), 12)).get();
        } catch (java.util.concurrent.ExecutionException failure) {
            throw ThrowHelpers.rethrow(failure.getCause());
        } catch (InterruptedException interrupted) {
            throw ThrowHelpers.rethrow(interrupted);
        }
    }
}
