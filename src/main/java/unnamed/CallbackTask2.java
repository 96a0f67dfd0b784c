/*
 * Completion callback that reports how an asynchronous step ended to a NotifyRouter for one lane,
 * session id and sequence, in one of two modes picked by the constructor. Mode 0 carries text: it
 * enqueues a ForgetEvent with that text on success or a Failure2 on failure. Mode 1 carries a
 * TokenBucket and releases it whatever the outcome. Then it enqueues a Failure2 on failure or,
 * only while the router still sees this session as current, runs the router's drain trigger.
 */
package unnamed;

public final class CallbackTask2 implements BiFunction2 {
    public final int kind;
    public final NotifyRouter registry;
    public final long sessionId;
    public final long sequence;
    public final Object subject;
    public final Lane group;

    @Override
    public final Object apply(Object value, Object failure) {
        int i = this.kind;
        UnitType unit = UnitType.a;
        switch (i) {
            case 0: {
                UnitType result = (UnitType) value;
                Throwable error = (Throwable) failure;
                NotifyRouter registry3 = this.registry;
                String text = (String) this.subject;
                Lane group = this.group;
                long id = this.sessionId;
                long seq = this.sequence;
                // A null failure means the step succeeded.
                Span span = error == null ? new ForgetEvent(group, id, seq, text) : new Failure2(group, id, seq, false);
                registry3.enqueue(span);
                return unit;
            }
            default: {
                UnitType result = (UnitType) value;
                // The bucket is released before the outcome is examined, so a failed step frees
                // its token too.
                Throwable error = (Throwable) failure;
                ((TokenBucket) this.subject).release();
                NotifyRouter registry3 = this.registry;
                Lane group = this.group;
                long id = this.sessionId;
                long seq = this.sequence;
                if (error != null) {
                    registry3.enqueue(new Failure2(group, id, seq, false));
                } else if (registry3.isCurrentSession(group, id, seq)) {
                    // A session or sequence the router no longer treats as current skips the
                    // drain, so late callbacks from an older session do nothing.
                    registry3.drainTrigger.get();
                }
                return unit;
            }
        }
    }

    public CallbackTask2(TokenBucket completable, NotifyRouter registry3, Lane group, long sessionId, long sequence) {
        this.kind = 1;
        this.subject = completable;
        this.registry = registry3;
        this.group = group;
        this.sessionId = sessionId;
        this.sequence = sequence;
    }

    public CallbackTask2(NotifyRouter registry3, Lane group, long sessionId, long sequence, String text) {
        this.kind = 0;
        this.registry = registry3;
        this.group = group;
        this.sessionId = sessionId;
        this.sequence = sequence;
        this.subject = text;
    }
}
