/*
 * Hands an owner token to at most one consumer and runs the releaser at most once, whether the
 * token is delivered, refused or closed. Both methods are synchronized, so the token checks and
 * the released flag stay consistent.
 */
package unnamed;

public final class RelayOwnerHandoff implements AutoCloseable {
    public String ownerToken;
    public final ActionTask gate;
    public final ResourceCallTask releaser;
    public boolean released;

    public RelayOwnerHandoff(String ownerToken, ActionTask gate, ResourceCallTask releaser) {
        this.ownerToken = ownerToken;
        this.gate = gate;
        this.releaser = releaser;
    }

    @Override
    public synchronized void close() {
        ownerToken = null;
        if (!released) {
            released = true;
            releaser.call();
        }
    }

    public synchronized void deliverToken(Action2 body) {
        String token = ownerToken;
        if (token == null) throw new RelaySetupChangedException();
        // The token is cleared before the gate check, so a second call, or one after close, throws
        // even if this one fails.
        ownerToken = null;
        try {
            if (!((Boolean) gate.run()).booleanValue()) {
                throw new RelaySetupChangedException();
            }
            body.accept(token);
        } finally {
            if (!released) {
                released = true;
                releaser.call();
            }
        }
    }

    @Override
    public String toString() {
        return "RelayOwnerHandoff(public-configuration)";
    }
}
