package unnamed;

/**
 * A background step chosen by mode. Mode 8 keeps a peer session alive or closes it once dead.
 * Mode 18 cleans up after a cancelled media read: it cancels the read's signal and closes the
 * streams it still holds.
 */
public final class Runnable2 implements Runnable {
    public final int mode;
    public final Object target;

    public Runnable2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.mode == 8) {
            // Keep-alive check of a session opened with start data: a session that died is closed.
            PeerSession session = (PeerSession) this.target;
            if (!session.isAlive()) {
                session.close();
            }
            return;
        }
        if (this.mode == 18) {
            MediaCancelGuard guard = (MediaCancelGuard) this.target;
            guard.signal.cancel();
            guard.closeStreams();
            return;
        }
        throw new UnsupportedOperationException("Runnable2 mode " + this.mode);
    }
}
