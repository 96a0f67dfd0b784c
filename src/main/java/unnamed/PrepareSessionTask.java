/*
 * Starts the prepare step of a relay session and returns a CompletableFuture for its outcome.
 * Which constructor is called sets the mode. (request, session) gives mode 0, which derives a wrap
 * key from the request's two keys, installs a RatchetKeyIssuer as the paired session and sends its
 * material. (session, request) gives mode 1, which accepts only the "draranex-delivery/2" protocol
 * and sends the request's derived secret through two further session steps. In both modes the
 * generation is checked before the session moves from OPEN to PREPARING_WAIT, so a mismatch leaves
 * the state as it was.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public final class PrepareSessionTask implements Task {
    public final RelayCustody request;
    public final SecureSession2 session;
    public final int mode;

    public PrepareSessionTask(SecureSession2 session, RelayCustody request) {
        this.mode = 1;
        this.session = session;
        this.request = request;
    }

    @Override
    public Object execute() {
        switch (this.mode) {
            case 0 -> {
                RelayCustody request = this.request;
                SecureSession2 session = this.session;
                // A request from another generation fails with STATE before any state change or
                // key work happens.
                if (request.index != session.generation) {
                    RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                    throw null;
                }
                session.transitionState(ConnectionState4.OPEN, ConnectionState4.PREPARING_WAIT);
                SessionPolicy policy = SessionPolicy.STANDARD;
                int generation = request.index;
                byte[] wrapKey;
                // The closed check and the reads of keyOne and keyTwo happen under the request's
                // monitor, so the keys are hashed only while the request is still open.
                synchronized (request) {
                    if (request.closed) {
                        RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
                        throw null;
                    }
                    byte[] initData = RelayProtocol2.sha256(request.keyOne);
                    byte[] identityDigest = RelayProtocol2.sha256(request.keyTwo);
                    try {
                        SecureRandom random = WrapKeyDeriver.random;
                        // The derivation takes 1, the SHA-256 of keyOne, keyOne itself and the
                        // SHA-256 of keyTwo, in that order.
                        wrapKey = WrapKeyDeriver.derive(1, initData, request.keyOne, identityDigest);
                    } finally {
                        // Промежуточные дайджесты затираются.
                        Arrays.fill(initData, 0, initData.length, (byte) 0);
                        Arrays.fill(identityDigest, 0, identityDigest.length, (byte) 0);
                    }
                }
                RatchetKeyIssuer wrapSession = new RatchetKeyIssuer(generation, wrapKey, null, policy);
                // The new issuer is installed and ensureUsable is called before anything is sent.
                // deriveMaterial is called on that same issuer.
                session.setPairedSession(wrapSession);
                session.ensureUsable();
                CompletableFuture pending = session.sendAll(wrapSession.deriveMaterial());
                SessionStep step = new SessionStep(session, 4);
                // Step 4 is applied to the send result through a TaggedFunction with tag 14, and
                // the returned future completes with that value.
                CompletableFuture result = pending.thenApply(new TaggedFunction(step, 14));
                return result;
            }
            default -> {
                SecureSession2 session = this.session;
                RelayCustody request = this.request;
                // This branch accepts only the "draranex-delivery/2" protocol and a matching
                // generation.
                if (!session.protocolVersion.equals("draranex-delivery/2") || request.index != session.generation) {
                    RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                    throw null;
                }
                session.transitionState(ConnectionState4.OPEN, ConnectionState4.PREPARING_WAIT);
                // request.deriveSecret() is sent as it is. No wrap key is derived in this mode.
                CompletableFuture future = session.sendAll(request.deriveSecret());
                SessionStep step = new SessionStep(session, 6);
                // Step 6 is chained with thenCompose, so it returns a further future that must
                // finish before step 7 is applied to its result.
                CompletableFuture pending = future.thenCompose(new TaggedFunction(step, 16));
                SessionStep nextStep = new SessionStep(session, 7);
                CompletableFuture result = pending.thenApply(new TaggedFunction(nextStep, 17));
                return result;
            }
        }
    }

    public PrepareSessionTask(RelayCustody request, SecureSession2 session) {
        this.mode = 0;
        this.request = request;
        this.session = session;
    }
}
