package unnamed;

import java.util.concurrent.Callable;

import org.draranex.app.DraraNexApplication;

/**
 * The local proof step of a relay owner claim, run on a screen's background executor: under the
 * account authority it checks the account and the lease and signs the relay's owner challenge
 * (TaskDispatchCallback kind 2), answering the proof bytes.
 */
public final class OwnerProofCall implements Callable {
    public final DraraNexApplication app;
    public final Challenge2 account;
    public final Task load;
    public final RelayAccountRuntimeLease lease;
    public final Task check;
    public final RelayOwnerInstallationRequest installation;
    public final byte[] challenge;

    public OwnerProofCall(DraraNexApplication app, Challenge2 account, Task load, RelayAccountRuntimeLease lease,
            Task check, RelayOwnerInstallationRequest installation, byte[] challenge) {
        this.app = app;
        this.account = account;
        this.load = load;
        this.lease = lease;
        this.check = check;
        this.installation = installation;
        this.challenge = challenge;
    }

    @Override
    public Object call() {
        return this.app.withAccountAuthority(new TaskDispatchCallback(this.account, this.load, this.lease, this.check,
                this.installation, this.challenge, 2));
    }
}
