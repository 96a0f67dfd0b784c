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
                // Pending data is flushed only while the session is open; a null session is
                // skipped.
                if (!owner.closed.get()) {
                    TunnelSession socialsession = owner.session;
                    if (socialsession != null) {
                        socialsession.flushPending();
                    }
                }
                return UnitValue.INSTANCE;
            case 0:
                // Kind 0 closes the connection without checking the closed flag.
                owner.connection.close();
                return UnitValue.INSTANCE;
        }
    }
}
