package unnamed;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.security.AccessController;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * The event loop the group (SelectorLoopGroup) makes for each child: its thread comes from the group's executor
 * when that makes threads (ThreadPerTaskExecutor), else it is a daemon thread of its own. v0 is the policy a loop
 * falls back on when none is given. Its socket channels register with its selector; once the
 * first one has, each turn of the loop (run) selects, handles the ready keys and queues the next
 * turn behind the tasks waiting.
 */
public final class SelectorEventLoop extends SingleThreadEventLoop {
    public static final RejectedExecutionPolicy v0 = new RejectedExecutionPolicy();
    /** The longest a select waits, so that scheduled tasks run on time. */
    private static final long SELECT_MILLIS = 10L;
    public final SelectorProvider provider;
    public final RejectedExecutionPolicy policy;
    public final AbstractSelector unwrappedSelector;
    public final Selector selector;
    /** The set the selector puts the selected keys in, or null where it keeps its own. */
    public final SelectionKeySet selectedKeys;
    private boolean turning;

    public SelectorEventLoop(Executor executor, SelectorProvider provider, RejectedExecutionPolicy policy) {
        super(threadsOf(executor));
        this.provider = provider;
        this.policy = policy != null ? policy : v0;
        try {
            this.unwrappedSelector = provider.openSelector();
        } catch (IOException e) {
            throw new ProtocolException2(e);
        }
        SelectionKeySet keySet = new SelectionKeySet();
        Object failure;
        try {
            Class selectorClass = Class.forName("sun.nio.ch.SelectorImpl", false, ClassLoader.getSystemClassLoader());
            failure = selectorClass.isAssignableFrom(unwrappedSelector.getClass())
                    ? AccessController.doPrivileged(new SelectorFieldPatcher(selectorClass, unwrappedSelector, keySet))
                    : selectorClass;
        } catch (Throwable t) {
            failure = t;
        }
        this.selectedKeys = failure == null ? keySet : null;
        this.selector = failure == null ? new GuardedSelector(unwrappedSelector, keySet) : unwrappedSelector;
    }

    private static ThreadFactory threadsOf(Executor executor) {
        if (executor instanceof ThreadPerTaskExecutor) {
            return ((ThreadPerTaskExecutor) executor).factory;
        }
        return new NamedThreadFactory3(32);
    }

    /** Registers channel with no interest yet, attached to owner; the loop starts turning on the first. */
    public SelectionKey register(SelectableChannel channel, Object owner) throws IOException {
        SelectionKey key = channel.register(unwrappedSelector, 0, owner);
        if (!turning) {
            turning = true;
            super.execute(this);
        }
        return key;
    }

    /** A task from another turn wakes a select that is waiting. */
    @Override
    public void execute(Runnable command) {
        super.execute(command);
        selector.wakeup();
    }

    /** One turn: select, handle the ready keys, queue the next turn; a shut loop closes its selector. */
    @Override
    public void run() {
        if (isShutdown()) {
            closeSelector();
            return;
        }
        try {
            selector.select(SELECT_MILLIS);
            if (selectedKeys != null) {
                for (int i = 0; i < selectedKeys.size; i++) {
                    SelectionKey key = selectedKeys.keys[i];
                    selectedKeys.keys[i] = null;
                    processSelectedKey(key);
                }
                selectedKeys.clearFrom(0);
            } else {
                Iterator keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = (SelectionKey) keys.next();
                    keys.remove();
                    processSelectedKey(key);
                }
            }
        } catch (Throwable t) {
            ChannelHandle.logger.warn("Unexpected exception in the selector loop.", t);
        }
        try {
            super.execute(this);
        } catch (RejectedExecutionException e) {
            closeSelector();
        }
    }

    /** Connect, then write, then read, as the key is ready for them; an invalid key closes its channel. */
    private static void processSelectedKey(SelectionKey key) {
        Callback5 channel = (Callback5) key.attachment();
        SocketChannelUnsafe unsafe = channel.unsafe;
        if (!key.isValid()) {
            unsafe.close();
            return;
        }
        try {
            int readyOps = key.readyOps();
            if ((readyOps & SelectionKey.OP_CONNECT) != 0) {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
                unsafe.finishConnect2();
            }
            if ((readyOps & SelectionKey.OP_WRITE) != 0) {
                unsafe.flushAll();
            }
            if ((readyOps & (SelectionKey.OP_READ | SelectionKey.OP_ACCEPT)) != 0 || readyOps == 0) {
                unsafe.flushLoop();
            }
        } catch (CancelledKeyException e) {
            unsafe.close();
        }
    }

    private void closeSelector() {
        try {
            selector.close();
        } catch (IOException e) {
            ChannelHandle.logger.warn("Failed to close a selector.", e);
        }
    }
}
