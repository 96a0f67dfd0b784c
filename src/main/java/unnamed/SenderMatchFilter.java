/*
 * Predicate matching an event against a sender name and a list of ids held in the RecoveryState
 * payload: kind 0 handles ConnectionState values, any other kind ChatEvent values. It returns true
 * only when both the sender and the id match.
 */
package unnamed;

import java.util.ArrayList;

public final class SenderMatchFilter implements Transform {
    public final int kind;
    public final String senderName;
    public final RecoveryState context;

    public SenderMatchFilter(String senderName, RecoveryState context, int kind) {
        this.kind = kind;
        this.senderName = senderName;
        this.context = context;
    }

    @Override
    public Object apply(Object state) {
        switch (this.kind) {
            case 0:
                ConnectionState eventState = (ConnectionState) state;
                // A null state throws NullPointerException here.
                eventState.getClass();
                return Objects2.equal(eventState.envelope.headers.get("sender"), this.senderName)
                    && ((ArrayList) this.context.payload).contains(eventState.recipient);
            default:
                ChatEvent event = (ChatEvent) state;
                event.getClass();
                return Objects2.equal(event.envelope.sender, this.senderName)
                    && ((ArrayList) this.context.payload).contains(event.messageId);
        }
    }
}
