/*
 * The int mask overrides the arguments: bit 2 nulls the deadline window, and bit 4 turns off shed,
 * which is otherwise true.
 */
package unnamed;

public final class RequestPolicy {
    public final LocalDeadlineWindow payload;
    public final boolean shed;
    public final ChannelKind type;

    public RequestPolicy(ChannelKind channelKind, LocalDeadlineWindow localDeadlineWindow, int i) {
        boolean z = true;
        localDeadlineWindow = (i & 2) != 0 ? null : localDeadlineWindow;
        z = (i & 4) != 0 ? false : z;
        this.type = channelKind;
        this.payload = localDeadlineWindow;
        this.shed = z;
        // So any caller with a non-CONTROL kind must pass bit 4.
        if (z && channelKind != ChannelKind.CONTROL) {
            ErrorReporter.throwInvalid("Only a CONTROL request is shed");
            throw null;
        }
    }
}
