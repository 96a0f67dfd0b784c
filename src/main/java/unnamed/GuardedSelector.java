/*
 * Selector that forwards every operation to a wrapped AbstractSelector and adds one step: before
 * each of the three select variants it calls clearFrom(0) on the SelectionKeySet guard. Keys,
 * selected keys, wakeup, close and provider come straight from the delegate, so callers see its
 * results unchanged.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Set;

public final class GuardedSelector extends Selector {
    public final AbstractSelector delegate;
    public final SelectionKeySet guard;

    public GuardedSelector(AbstractSelector abstractSelector, SelectionKeySet keySet) {
        this.delegate = abstractSelector;
        this.guard = keySet;
    }

    @Override
    public final void close() throws IOException {
        delegate.close();
    }

    @Override
    public final boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public final Set keys() {
        return delegate.keys();
    }

    @Override
    public final SelectorProvider provider() {
        return delegate.provider();
    }

    @Override
    public final int select(long timeout) throws IOException {
        // The guard is reset before the delegate call, not after it, and the returned count is the
        // delegate's own.
        guard.clearFrom(0);
        return delegate.select(timeout);
    }

    @Override
    public final int selectNow() throws IOException {
        guard.clearFrom(0);
        return delegate.selectNow();
    }

    @Override
    public final Set selectedKeys() {
        return delegate.selectedKeys();
    }

    @Override
    public final Selector wakeup() {
        return delegate.wakeup();
    }

    @Override // java.nio.channels.Selector
    public final int select() throws IOException {
        guard.clearFrom(0);
        return delegate.select();
    }
}
