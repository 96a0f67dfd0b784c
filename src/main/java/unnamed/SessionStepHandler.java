/*
 * Step function in a session pairing chain, chosen by kind. Kinds 0 and 2 pair the session with
 * the issuer, kind 1 reacts to the peer's action, and the remaining kind expects the final
 * completion. Later steps are chained with thenCompose, each wrapping a new handler of the next
 * kind.
 */
package unnamed;

public final class SessionStepHandler implements Transform {
    public final int kind;
    public final SecureSession2 session;
    public final RatchetKeyIssuer issuer;

    public SessionStepHandler(RatchetKeyIssuer issuer, SecureSession2 session) {
        this.kind = 1;
        this.issuer = issuer;
        this.session = session;
    }

    public SessionStepHandler(SecureSession2 session, RatchetKeyIssuer issuer, int i) {
        this.kind = i;
        this.session = session;
        this.issuer = issuer;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return this.session.pairWith(this.issuer);
            case 1:
                RatchetKeyIssuer keyIssuer = this.issuer;
                SecureSession2 secureSession = this.session;
                Action2 action = (Action2) obj;
                if (Objects2.areEqual(action, DeriveAction.INSTANCE)) {
                    synchronized (keyIssuer) {
                        // Deriving needs an issuer that is open, armed and not spent. Disarming it
                        // under the issuer's lock means a second derive before re-arming fails
                        // with STATE.
                        if (!(keyIssuer.closed || !keyIssuer.armed || keyIssuer.spent)) {
                            keyIssuer.armed = false;
                        } else {
                            Errors.failWith(ConnectionErrorCode.STATE);
                            throw null;
                        }
                    }
                    // The derived material is sent, then the chain continues with a kind-2 handler
                    // that pairs the session.
                    return secureSession.sendAll(keyIssuer.deriveMaterial()).thenCompose(new TaggedFunction(new SessionStepHandler(secureSession, keyIssuer, 2), 25));
                } else if (Objects2.areEqual(action, CompleteAction.INSTANCE)) {
                    return secureSession.unpair(keyIssuer);
                } else {
                    if (action instanceof WatchChallenge) {
                        AutoCloseable challenge = (WatchChallenge) action;
                        byte[] response;
                        // The challenge is closed on both paths: with the thrown error attached on
                        // failure, plainly on success.
                        try {
                            response = keyIssuer.respond((WatchChallenge) challenge);
                        } catch (Throwable th) {
                            Objects2.closeFinally(challenge, th);
                            throw th;
                        }
                        Objects2.closeFinally(challenge, null);
                        // The response goes out, then a session step runs, then a kind-3 handler
                        // checks for completion.
                        return secureSession.sendAll(response).thenCompose(new TaggedFunction(new SessionStep(secureSession, 12), 26)).thenCompose(new TaggedFunction(new SessionStepHandler(secureSession, keyIssuer, 3), 27));
                    } else {
                        // Any other action type is logged and yields null.
                        Log.unexpectedBranch();
                        return null;
                    }
                }
            case 2:
                return this.session.pairWith(this.issuer);
            default:
                RatchetKeyIssuer finalIssuer = this.issuer;
                SecureSession2 finalSession = this.session;
                Action2 reply = (Action2) obj;
                // Only CompleteAction is accepted; a stray challenge is closed before failing with
                // PROTOCOL.
                if (reply != CompleteAction.INSTANCE) {
                    WatchChallenge pending = reply instanceof WatchChallenge ? (WatchChallenge) reply : null;
                    if (pending != null) {
                        pending.close();
                    }
                    Errors.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }
                return finalSession.unpair(finalIssuer);
        }
    }
}
