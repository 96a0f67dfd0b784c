package unnamed;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * The relays screen's step after a relay's setup was read from its QR or file (mode 3, the only
 * one its caller builds): under the account's authority it plans the owner import of that setup
 * into the account's relay trust store, for the preview that the user then saves.
 */
public final class PlanStep implements Action2 {
    public final DraraNexRelaysActivity activity;
    public final RelayOwnerSetup setup;
    public final int mode;

    public PlanStep(DraraNexRelaysActivity activity, RelayOwnerSetup setup, int mode) {
        this.activity = activity;
        this.setup = setup;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        DraraNexApplication app = activity.getAppInstance();
        try {
            return app.submitTask(new SwitchTask2(app, new LookupRequest(value, this, 4), 12)).get();
        } catch (ExecutionException failure) {
            throw ThrowHelpers.rethrow(failure.getCause());
        } catch (InterruptedException interrupted) {
            throw ThrowHelpers.rethrow(interrupted);
        }
    }

    /** The owner import of the setup: the relay must be owned by this account. */
    public final RelayServiceSetupPlan plan(Challenge2 challenge, TrustStore store) {
        AccountRecord2 configuration = setup.configuration;
        RelayOwnerBinding owner = setup.relayKey;
        if (!owner.ownerId.equals(challenge.detail) || !owner.relayId.equals(configuration.relayId)) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }
        // The single stored entry of this relay, or null when there is none or more than one.
        AccountEntry current = null;
        boolean found = false;
        for (Iterator iterator = store.listEntries().iterator(); iterator.hasNext(); ) {
            AccountEntry entry = (AccountEntry) iterator.next();
            if (entry.record.id.equals(configuration.id)) {
                current = found ? null : entry;
                found = true;
            }
        }
        if (current == null) {
            SessionHelper.checkCapacity(store.listEntries());
        }
        ChangeKind change = current == null ? ChangeKind.ADD
                : current.record.digest.equals(configuration.digest) && current.ownerBinding != null
                        && current.ownerBinding.fingerprint.equals(owner.fingerprint) && !current.removed
                        ? ChangeKind.UNCHANGED : ChangeKind.UPDATE;
        // A relay added by its owner is enabled; one updated keeps whether it was.
        return new RelayServiceSetupPlan(change, configuration, current, current == null || current.enabled, ProfileAction.OWNER_IMPORT, store.getSnapshot(),
                owner, null, null, null);
    }
}
