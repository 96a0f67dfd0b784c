/*
 * Task tied to a SyncSession2 and a token, with opIndex picking the action. 0 reads the local
 * storage entry named "send-" + token + "-". Any other value stores the single byte 1 under
 * "done-" + token and returns Unit. For token abc, the names are send-abc- and done-abc.
 */
package unnamed;

public final class SendOrDoneTask implements Task {
    public final int opIndex;
    public final SyncSession2 owner;
    public final String token;

    @Override
    public final Object call() {
        switch (opIndex) {
            case 0: {
                return
                        owner.
                                localStorage.
                                readEntry("send-" + token + "-");
            }

            default: {
                owner.
                        localStorage.
                        storeBytes("done-" + token, new byte[]{
                        (byte)1});
                return Unit.INSTANCE;
            }
        }
    }

    public SendOrDoneTask(
            SyncSession2 owner,
            String token,
            int opIndex
    ) {
        this.opIndex = opIndex;
        this.owner = owner;
        this.token = token;
    }
}
