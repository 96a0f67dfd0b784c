/*
 * Completion listener whose reaction depends on which constructor built it, recorded in kind,
 * while first and second hold the objects it acts on. Kind 0 removes an executor reference from
 * both of a registry's collections. Kind 1 turns a resolved address into a socket address on the
 * stored port and passes it, or the failure, to a renderer. Any other kind cancels a pending
 * request future, releases the owner's current item and dispatches it to the target's callback.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Future;

public final class ActionCallback implements CompletionListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionCallback(Registry registry, EventExecutorRef executor, Hook hook) {
        kind = 0;
        second = registry;
        first = executor;
    }

    public ActionCallback(Renderer renderer, InetSocketAddress inetSocketAddress) {
        kind = 1;
        first = renderer;
        second = inetSocketAddress;
    }

    public ActionCallback(Target2 target, Request3 request) {
        this.kind = 2;
        this.second = target;
        this.first = request;
    }

    @Override
    public final void onComplete(ResultFuture result) {
        int i = this.kind;
        Object receiver = this.first;
        switch (i) {
            case 0:
                // Both removals happen under the lock on entries, so code that also locks on
                // entries sees the executor leave both collections together.
                synchronized (((Registry) this.second).entries) {
                    ((Registry) this.second).entries.remove((EventExecutorRef) receiver);
                    ((Registry) this.second).executors.remove((EventExecutorRef) receiver);
                }
                return;
            case 1:
                boolean success = result.isSuccess();
                Renderer renderer = (Renderer) receiver;
                if (success) {
                    renderer.onResolved(new InetSocketAddress((InetAddress) result.getNow(), ((InetSocketAddress) this.second).getPort()));
                    return;
                }
                renderer.onFailure(result.cause());
                return;
            default:
                Target2 target = (Target2) this.second;
                Future future = (ResultFuture) receiver;
                if (future != null) {
                    // cancel(false) stops the future without interrupting work already running; a
                    // null future skips cancellation.
                    future.cancel(false);
                }
                ChannelOwner owner = (ChannelOwner) target.owner;
                Callback3 info = owner.current();
                owner.release(info);
                ResultSink callback = target.callback;
                Tag tag = Constants.DEFAULT_TAG;
                Notifier2.dispatch(false, info, callback);
                return;
        }
    }
}
