package unnamed;

import java.util.Arrays;

/**
 * The middle step of a secure session's relay membership attestation: the relay's reply frame
 * (read after its length prefix) is checked against the membership context for the session's
 * direction, and the proof it yields is sent back length-prefixed. The context re-checks the
 * session's deadline once the proof is built.
 */
public final class AttestationStep implements Transform {
    public final RelayMembershipContext context;
    public final EventKind direction;
    public final SecureSession2 session;
    public final long deadlineNanos;
    public final int mode;

    public AttestationStep(RelayMembershipContext context, EventKind direction, SecureSession2 session,
                           long deadlineNanos, int mode) {
        this.context = context;
        this.direction = direction;
        this.session = session;
        this.deadlineNanos = deadlineNanos;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object input) {
        byte[] reply = (byte[]) input;
        try {
            byte[] proof = this.context.decryptWithKey(reply, this.direction, null,
                    new DeferredTask2(this.session, this.deadlineNanos, 1));
            try {
                // sendAll wipes the framed copy once it is written.
                return this.session.sendAll(RelayWire.prefixLength(proof));
            } finally {
                Arrays.fill(proof, 0, proof.length, (byte) 0);
            }
        } finally {
            // The relay's reply is wiped whatever the outcome.
            Arrays.fill(reply, 0, reply.length, (byte) 0);
        }
    }
}
