/*
 * Turns channel shutdown and channel errors into failures of a shared connection future, so
 * anything waiting on it sees the close. When the channel goes inactive, it fails the future with
 * a closed error. It then has the dispatcher run a close task along with a slot-removal task, and
 * passes the event on. When an exception is caught, it fails the future with the mapped protocol
 * error and closes the channel.
 */
package unnamed;

import java.util.List;

public final class ConnectionCloseHandler extends ChannelInboundAdapter {

    public final FutureSlot connectionState;
    public final RelayClient sessionDispatcher;

    public ConnectionCloseHandler(FutureSlot connectionState, RelayClient sessionDispatcher) {
        this.connectionState = connectionState;
        this.sessionDispatcher = sessionDispatcher;
    }

    @Override
    public final void channelInactive(Channel4 ctx) {
        FutureSlot connectionState = this.connectionState;
        connectionState.future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
        DispatchTask6 closeTask = new DispatchTask6(26, connectionState);
        SlotRemovalTask removalTask = new SlotRemovalTask(connectionState, sessionDispatcher);
        List entries = RelayClient.SLOT_INDEXES;
        sessionDispatcher.runWithCleanup(closeTask, removalTask);
        ((Connection3) ctx).fireChannelInactive();
    }

    @Override
    public final void exceptionCaught(Channel4 ctx, Throwable cause) {
        connectionState.future.completeExceptionally(ErrorMapper.toProtocolError(cause));
        ((Connection3) ctx).close();
    }
}
