package unnamed;

/**
 * A decompiled one-argument lambda with one captured value; kind picks the job.
 * 4: the admit body of a relay principal certificate (RelayMembership.admit).
 * 5: the stream sink of a notification session (RelaySession): stream frames are dropped.
 * 7: the failure handler of a tunnel session's send loop: the session fails at stage E2E_WRITE.
 * 10: matches the delayed entries (ObjectLongPair) of one bond, so BondRateLimiter can drop them.
 */
public final class ActionFunction implements Transform {
    public final int kind;
    public final Object captured;

    public ActionFunction(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 4:
                // The admit request body: membership operation 2 for the given id, carrying the
                // principal certificate (as DelayMarker's kind 4).
                return MembershipCodec.encodeMembership(2, (byte[]) value, ((RelayPrincipalCertificate) this.captured).getEncoded());
            case 5:
                // A notification session takes no stream frames: each one is closed and dropped,
                // like the non-notice frames of its session sink.
                ((RelayNotifyPairEvent) value).close();
                return Unit.INSTANCE;
            case 7:
                ((TunnelSession) this.captured).fail("E2E_WRITE", (Throwable) value);
                return Unit.INSTANCE;
            case 10:
                return Boolean.valueOf(((ObjectLongPair) value).value == this.captured);
            default:
                throw new IllegalStateException("ActionFunction kind " + this.kind + " has no step here");
        }
    }
}
