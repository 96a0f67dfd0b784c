package unnamed;

import java.util.Arrays;
import java.util.Objects;

import org.draranex.app.DraraNexApplication;

/**
 * A lambda over two captured values, picked by mode:
 * 11 matches a parsed return proposal against the received bytes and the write grant,
 * 12 runs a preview task on the account worker (the vault it gets is already open),
 * 19 drops a closed session's connection from its channel manager,
 * 22 reads the selected object's bytes from the private vault on the media worker.
 */
public final class PairAction implements Transform, Task {
    public final Object first;
    public final Object second;
    public final int mode;

    public PairAction(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final Object transform(Object value) {
        switch (mode) {
            case 11: {
                byte[] bytes = (byte[]) first;
                RecoveryWriteGrantEntry grant = (RecoveryWriteGrantEntry) second;
                RecoveryReturnProposal proposal = (RecoveryReturnProposal) value;
                return Arrays.equals(proposal.payload, bytes) && Objects.equals(proposal.grant, grant);
            }
            case 12:
                return ((Task) second).invoke();
            default:
                return invoke();
        }
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 19: {
                ChannelManager manager = (ChannelManager) first;
                ChannelConnection connection = (ChannelConnection) second;
                manager.pendingConnections.remove(connection);
                return Unit.INSTANCE;
            }
            case 22: {
                // The sheet must still be open; the bytes come from the app's private vault.
                Session3 sheet = (Session3) first;
                ImageSource2 selection = (ImageSource2) second;
                PrivateVault vault = ((DraraNexApplication) sheet.activity.getApplication()).lockHandle;
                if (vault == null || sheet.isClosed()) {
                    throw new IllegalStateException("Check failed.");
                }
                return vault.readObjectBytes(selection);
            }
            case 12:
                return ((Task) second).invoke();
            default:
                throw new IllegalArgumentException("mode " + mode);
        }
    }
}
