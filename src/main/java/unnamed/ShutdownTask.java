/*
 * Task with two shutdown steps chosen by kind, each returning Unit.INSTANCE. Any kind other than 0
 * flushes the owner's session only while closing is false and a session exists.
 */
package unnamed;

public final class ShutdownTask implements Task {
    public final RecoverySession owner;
    public final int kind;

    public ShutdownTask(RecoverySession recoverysession, int i) {
        kind = i;
        owner = recoverysession;
    }

    @Override
    public final Object call() {
        int i = kind;
        switch (i) {
            default:
                if (!owner.closing.get()) {
                    TunnelSession socialsession = owner.session;
                    if (socialsession != null) {
                        socialsession.flushPending();
                    }
                }
                return Unit.INSTANCE;
            case 0:
                // Kind 0 closes the managed session without checking the closing flag.
                owner.managed.close();
                return Unit.INSTANCE;
        }
    }
}
