/*
 * Runs one of several controller actions, chosen by the kind fixed when the task is built. Kinds 0
 * and 4 and above return Unit. Kinds 1 and 2 return a Boolean. Kind 3 returns the second part of a
 * pair built for the controller's app.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RelayStateTask implements Task {
    public final int kind;
    public final TableController owner;

    public RelayStateTask(TableController tableController, int kind) {
        this.kind = kind;
        this.owner = tableController;
    }

    @Override // unnamed.Task
    public final Object run() {
        Object companion = Unit.INSTANCE;
        int kind = this.kind;
        boolean ready = false;
        TableController controller = this.owner;
        // Kinds 0 to 3 have their own cases, and every other kind takes the default branch.
        switch (kind) {
            case 0:
                // Kind 0 sends RelayAction(4) to the dispatcher only when the controller has
                // started and has a channel.
                if (controller.started && controller.channel != null) {
                    controller.dispatcher.dispatch(new RelayAction(4));
                }
                return companion;
            case 1:
                // Kind 1 returns true only when every check passes: the controller has started, a
                // session id is set, the channel is open and the session is ready.
                if (controller.started && controller.sessionIdHolder.get() != null) {
                    RelayChannel channel = controller.channel;
                    if (channel != null && channel.isOpen()) {
                        AppSession session = controller.session;
                        if (session != null && session.isReady()) {
                            ready = true;
                        }
                    }
                }
                return ready;
            case 2:
                // Kind 2 depends only on whether a session id is set. ready is still false at this
                // point.
                if (controller.sessionIdHolder.get() != null) {
                    companion = Boolean.TRUE;
                } else {
                    companion = ready;
                }
                return companion;
            case 3:
                return ChannelRegistry.buildPair(controller.app, true).second;
            default:
                Swarm swarm = controller.roster;
                AtomicBoolean spare = (AtomicBoolean) swarm.spare;
                // The compareAndSet lets only one caller submit the shutdown task. If the executor
                // rejects it, the flag goes back to false so a later run can try again.
                if (spare.compareAndSet(false, true)) {
                    try {
                        ((ScheduledExecutorService) swarm.keepAlive).execute(new ShutdownTask2(1, swarm));
                    }
                    catch (RejectedExecutionException unused) {
                        spare.set(false);
                    }
                }
                // Invite sync is scheduled whether or not the task was submitted.
                controller.scheduleInviteSync();
                return companion;
        }
    }
}
