/*
 * Runs one of several session checks, chosen by step, as a no-argument task. Steps 0, 3 and 5
 * return the store's current state, and steps 2 and 4 delegate to the session's
 * verifyAccountBinding. Step 1 and every other value reopen the session's account and compare it
 * with what the session recorded. A different installation identity or binding key raises
 * ACCOUNT_BINDING_MISMATCH; a match returns Unit.INSTANCE.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;

public final class AccountBindingTask implements Task {
    public final int step;
    public final SecureWireSession session;

    public AccountBindingTask(SecureWireSession session, int step) {
        this.step = step;
        this.session = session;
    }

    @Override
    public final Object get() {
        switch (step) {
            case 0:
                return this.session.store.readState();
            case 1: {
                ExistingAccount existingAccount = this.session.sessionAccount;
                // A session with no account yields null rather than Unit.INSTANCE, so callers must
                // handle both results.
                if (existingAccount == null) {
                    return null;
                }
                Context context = this.session.context;

                OpenedAccount pair = existingAccount.openAccount(context);
                byte[] secret = (byte[]) pair.tertiary;

                try {
                    // The identity test runs first and short-circuits; the key is compared with
                    // MessageDigest.isEqual.
                    if (!((InstallationIdentity) pair.primary).equals(this.session.installation) || !MessageDigest.isEqual(secret, this.session.bindingKey)) {
                        throw new ContextStateException("ACCOUNT_BINDING_MISMATCH", "Account changed while the session was open");
                    }
                } finally {
                    // The opened secret is zeroed in finally, so it is wiped whether the check
                    // passes or throws.
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                }
                return Unit.INSTANCE;
            }
            case 2:
                this.session.verifyAccountBinding();
                return Unit.INSTANCE;
            case 3:
                return this.session.store.readState();
            case 4:
                this.session.verifyAccountBinding();
                return Unit.INSTANCE;
            case 5:
                return this.session.store.readState();
            default: {
                // This is the same check as step 1; any step above 5, such as 6, lands here.
                ExistingAccount existingAccount = this.session.sessionAccount;
                if (existingAccount == null) {
                    return null;
                }
                Context context = this.session.context;

                OpenedAccount pair = existingAccount.openAccount(context);
                byte[] secret = (byte[]) pair.tertiary;

                try {
                    if (!((InstallationIdentity) pair.primary).equals(this.session.installation) || !MessageDigest.isEqual(secret, this.session.bindingKey)) {
                        throw new ContextStateException("ACCOUNT_BINDING_MISMATCH", "Account changed while the session was open");
                    }
                } finally {
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                }

                return Unit.INSTANCE;
            }
        }
    }
}
