package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The small lambdas ChainedTask builds beside its own cases, picked by mode:
 * 16 loads the items kept under a table name while the handle check still holds,
 * 22 tells whether a table switch may go ahead for an offered token,
 * 23 keeps a gift delivery's copy on its handle, while it may still be accepted there.
 */
public final class ChainedCheckTask implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public ChainedCheckTask(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 16: {
                Task stillCurrent = (Task) first;
                ConditionHost conditions = (ConditionHost) second;
                String name = (String) third;
                if (!(Boolean) stillCurrent.invoke()) {
                    throw new IllegalStateException("Check failed.");
                }
                Object stored = conditions.sessions.get(name);
                List items = new ArrayList<>();
                if (stored instanceof List) {
                    items.addAll((List) stored);
                } else if (stored != null) {
                    items.add(stored);
                }
                return items;
            }
            case 22: {
                TableController controller = (TableController) first;
                CancelToken token = (CancelToken) second;
                ClientContext context = (ClientContext) third;
                // The token must still be offered, and the controller must be ready and bound to
                // this same context.
                return token.isOffered() && controller.ready && context.isReady() && controller.boundContext == context;
            }
            case 23: {
                LiveTableHandle handle = (LiveTableHandle) first;
                String deliveryId = (String) second;
                LocalDeadlineWindow deadline = (LocalDeadlineWindow) third;
                // Accepting goes on only while the handle is open, the deadline has not passed and
                // the delivery is not known locally yet; then the offered copy is asked for and
                // kept (ContentTask kind 7, under a content window of its own).
                Dispatcher channel = handle.resources.getSource();
                if (handle.isOpen() && deadline.isOpen() && !channel.getKnownIds().contains(deliveryId)) {
                    channel.runExclusive(new ContentTask(channel, deliveryId, 7));
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("mode " + mode);
        }
    }
}
