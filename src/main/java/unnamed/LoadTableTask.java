package unnamed;

import java.util.Arrays;

/**
 * Mode 0 (tavolo screen): loads the table the user opened, unless a later tap has already moved
 * the controller's revision on. Mode 1 (relay membership): reads the relay's answer to an invite
 * into the bootstrap grant, which must name the invite that was asked for.
 */
public final class LoadTableTask implements Task {
    public final int mode;
    public final Object source;
    public final Object key;
    public final long value;
    public final long time;

    public LoadTableTask(TableController controller, long revision, String tableId, long requestedAt) {
        this.mode = 0;
        this.source = controller;
        this.key = tableId;
        this.value = revision;
        this.time = requestedAt;
    }

    public LoadTableTask(byte[] payload, byte[] inviteId, long inviteeAccountId, long now, int mode) {
        this.mode = mode;
        this.source = payload;
        this.key = inviteId;
        this.value = inviteeAccountId;
        this.time = now;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0: {
                TableController controller = (TableController) this.source;
                if (controller.revision.get() == this.value) {
                    controller.refresh();
                }
                return Unit.INSTANCE;
            }
            default: {
                RelayBootstrapGrant grant = (RelayBootstrapGrant) new DeferredTask2(this.source, this.time, 2).invoke();
                if (grant == null || !Arrays.equals((byte[]) grant.owner, (byte[]) this.key)) {
                    throw new RelayServiceException(ErrorKind2.TRUST);
                }
                return grant;
            }
        }
    }
}
