/*
 * Transform over a SecureVault that first binds the sink to the vault's state and then acts only
 * if the condition task returns true. Kind 0 opens a RecoveryGuard, reads raw bytes through the
 * vault and builds a relay owner link from them. Any other kind reads a
 * RelayOwnerInstallationRequest through the vault.
 */
package unnamed;

import java.util.Arrays;

import org.draranex.app.DraraNexRelaysActivity;

public final class RelayReadFunction implements Transform {

    public final int kind;

    public final Challenge2 sink;

    public final Task condition;

    public RelayReadFunction(Challenge2 sink, Task condition, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.condition = condition;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        Task task = this.condition;
        Challenge2 target = this.sink;
        Object result = null;
        SecureVault vault = (SecureVault) obj;
        switch (i) {
            case 0: {
                int flags = DraraNexRelaysActivity.defaultFlags;
                vault.getClass();
                // Binding happens before the condition is checked, so it takes place even when the
                // call then fails.
                target.bind(vault.stateFor(null));
                if (((Boolean) task.call()).booleanValue()) {
                    RecoveryGuard guard = vault.openGuard();
                    try {
                        byte[] bytes = (byte[]) vault.runWith(new ValueMapper(5));
                        try {
                            // The link gets two callbacks built around the condition and the
                            // guard, one of them naming RecoveryGuard.close.
                            result = ProtocolUtil.buildRelayOwnerLink(bytes, target, new ActionTask(task, guard, 23), new ResourceCallTask(0, guard, RecoveryGuard.class, "close", "close()V", 22));
                        } catch (Throwable e) {
                            // On failure the bytes are wiped before the rethrow; on success they
                            // are zeroed below once the link is built.
                            ByteArrays.wipe(bytes);
                            throw e;
                        }
                        Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                    } catch (Throwable e) {
                        // The guard stays open on success; it is only closed when reading fails
                        guard.close();
                        throw e;
                    }
                } else {
                    // With a false condition, result stays null and is returned if this call does
                    // not throw.
                    ErrorReporter.failUnexpected();
                }
                return result;
            }
            default: {
                int flags = DraraNexRelaysActivity.defaultFlags;
                vault.getClass();
                target.bind(vault.stateFor(null));
                if (((Boolean) task.call()).booleanValue()) {
                    result = (RelayOwnerInstallationRequest) vault.runWith(new ValueMapper(6));
                } else {
                    // Likewise, result stays null here if the helper returns.
                    ThrowHelpers.throwWithMessage("RELAY_UI_CHANGED");
                }
                return result;
            }
        }
    }
}
