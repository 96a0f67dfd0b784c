/*
 * Performs one transfer step for a session: from either a known target event or a receipt parsed
 * from payload it builds a relation attempt with a random id and a lifetime, chains it with a
 * payload callback, and runs the chain on the session executor under the configured response
 * timeout. Any byte array the chain left in the shared slot is zeroed if the run throws.
 */
package unnamed;

import java.util.Arrays;
import java.util.Base64;

public final class SessionTransferOperation implements BinaryOperation
{
    public final int flags;
    public final Route timer;
    public final RelationEvent target;
    public final byte[] payload;
    public final SyncSession2 session;
    
    public SessionTransferOperation(final SyncSession2 session, final RelationEvent target, final byte[] payload, final Route timer, final int flags) {
        this.session = session;
        this.target = target;
        this.payload = payload;
        this.timer = timer;
        this.flags = flags;
    }
    
    @Override
    public final Object apply(final Object o, final Object o2) {
        final byte[] array = (byte[])o;
        final int intValue = (Integer)o2;
        // A null array fails here with NullPointerException before any work, as a null o2 already
        // does in the Integer unboxing above.
        array.getClass();
        final SyncSession2 session = this.session;
        final SecureSession3 tracker = session.tracker;
        final long currentTime2 = tracker.currentTime();
        // 18 random bytes encode to exactly 24 URL-safe Base64 characters, so dropping padding
        // loses nothing.
        final String encoding = Base64.getUrlEncoder().withoutPadding().encodeToString(ProtocolCodecs.randomBytes(18));
        final RelationEvent target = this.target;
        RelationAttempt relationAttempt;
        if (target != null) {
            // Lifetime is capped at 30000 ms and shortened to the target's remaining validity:
            // validUntil 12000 ms after now gives 12000.
            final long min = Math.min(30000L, target.validUntil - currentTime2);
            final HexDigest digest = target.getSettings();
            final long addLifetime = RelationProtocol.addLifetime(currentTime2, min);
            final AttemptKind event_ATTEMPT = AttemptKind.EVENT_ATTEMPT;
            relationAttempt = new RelationAttempt(event_ATTEMPT, target, digest, encoding, currentTime2, addLifetime);
        }
        else {
            final RelationReceipt semanticReceipt = ProtocolUtil.parseSemanticReceipt(this.payload);
            final HexDigest settings = semanticReceipt.getSettings();
            final long addLifetime2 = RelationProtocol.addLifetime(currentTime2, 30000L);
            final AttemptKind receipt_ATTEMPT = AttemptKind.RECEIPT_ATTEMPT;
            relationAttempt = new RelationAttempt(receipt_ATTEMPT, semanticReceipt, settings, encoding, currentTime2, addLifetime2);
        }
        final AttemptCallback attemptCallback = new AttemptCallback(session, relationAttempt, this.timer, currentTime2, 0);
        final PayloadCallback payloadCallback = new PayloadCallback(session, this.flags, array, intValue, this.timer);
        final Slot slot = new Slot();
        try {
            final CallbackChain chain = new CallbackChain(attemptCallback, payloadCallback, slot, 3);
            final byte[] result = (byte[])session.executor.execute(tracker.config.credentials.responseTimeoutMs, chain);
            // On success the slot only drops its reference without wiping, because the same bytes
            // are returned to the caller.
            slot.value = null;
            return result;
        }
        catch (final Throwable throwable) {
            final byte[] slot2 = (byte[])slot.value;
            if (slot2 != null) {
                Arrays.fill(slot2, 0, slot2.length, (byte)0);
            }
            throw throwable;
        }
    }
}
