package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * A queued pair command of one session's offer window: mode 0 sends PREPARED for a window queued
 * as PREPARED_QUEUED, mode 1 sends RESERVE for one queued as RESERVE_QUEUED. The request answers
 * the session's pair event on its notify client; once the relay completes it, a window still in
 * the queued state moves on to the matching sent state.
 */
public final class PairTask implements Task {
    public final PairCoordinator coordinator;
    public final StreamState state;
    public final int mode;

    public PairTask(PairCoordinator coordinator, StreamState state, int mode) {
        this.coordinator = coordinator;
        this.state = state;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        StreamState state = this.state;
        RelayNotifyClient client = state.connection.client;
        ReservationStatus status = this.mode == 0 ? ReservationStatus.PREPARED : ReservationStatus.RESERVE;
        CompletableFuture future = client.submitRequest(null, null, new CallbackDispatcher(client, state.clock, status, 13));
        return future.thenApply(new TaggedFunction(new TaggedCallback(this, null, 0L, 13), 0));
    }

    /** Once the request went out: the offer window, still queued for it, is marked sent. */
    public final Object markSent(Object value) {
        TransferState queued = this.mode == 0 ? TransferState.PREPARED_QUEUED : TransferState.RESERVE_QUEUED;
        TransferState sent = this.mode == 0 ? TransferState.PREPARED_SENT : TransferState.RESERVE_SENT;
        OfferLease window = this.state.window;
        if (window != null) {
            synchronized (window) {
                // A window closed or moved on meanwhile keeps its state.
                if (window.state == queued) {
                    window.state = sent;
                }
            }
        }
        return value;
    }
}
