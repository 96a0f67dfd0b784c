package unnamed;

import java.security.MessageDigest;

/**
 * A timed check or write of a wire session command, picked by mode. Mode 7 checks that the port
 * left the session it was given unchanged (its encoding still equals the input bytes); mode 8
 * validates the port's result; mode 9 publishes the candidate bytes over the recovered head.
 */
public final class PortCheckTask implements Task {
    public final SecureWireSession wire;
    public final Object subject;
    public final Object data;
    public final int mode;

    public PortCheckTask(int mode, SecureWireSession wire, Object subject, byte[] data, boolean unused) {
        this.mode = mode;
        this.wire = wire;
        this.subject = subject;
        this.data = data;
    }

    public PortCheckTask(SecureWireSession wire, Nameable command, PortTransition invocation, int mode) {
        this.mode = mode;
        this.wire = wire;
        this.subject = invocation;
        this.data = command;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 7: {
                byte[] now = PortStepTask.encode(this.wire, (BootstrapReducer) this.subject);
                try {
                    if (!MessageDigest.isEqual(now, (byte[]) this.data)) {
                        throw new ContextStateException("PORT_MUTATED_INPUT", "Wire port changed the session it was given");
                    }
                } finally {
                    ByteArrays.wipe(now);
                }
                return Unit.INSTANCE;
            }
            case 8:
                SecureWireSession.validateResult(((PortTransition) this.subject).result);
                return Unit.INSTANCE;
            case 9: {
                java.util.List<byte[]> keys = this.wire.buildRootKeys();
                try {
                    return CompositeStateStore.publishSnapshotWithDefaults(this.wire.store, ((CompositeHead) this.subject).journalHead, (byte[]) this.data, keys, 8);
                } finally {
                    for (byte[] key : keys) {
                        ByteArrays.wipe(key);
                    }
                }
            }
            default:
                throw new IllegalStateException("No port check for mode " + this.mode);
        }
    }
}
