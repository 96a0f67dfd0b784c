package unnamed;

/**
 * Updates recovery state document receipt
 */
public final class RecoveryStateUpdater {
    public final SwitchingTask transport;
    public final Task stateSupplier;

    //State value holder
    public volatile RecoveryDocumentReceipt state;

    public RecoveryStateUpdater(RecoveryDocumentReceipt state, SwitchingTask transport) {
        super();
        this.stateSupplier = new MonotonicClock2(22);
        this.transport = transport;
        this.state = state;
    }


    /**
     * Applies a write only when it equals the current proof. Any other write raises
     * RECOVERY_DOCUMENT_STALE.
     */
    public final void applyUpdate(RecoveryDocumentWrite write) {
        if (Objects2.areEqual(this.state.proof, write)) {
            RecoveryDocumentReceipt current = this.state;

            boolean completed;
            // Once complete, the receipt stays complete. Otherwise it completes only when the
            // sender's document location matches the write token's; a missing sender compares as
            // null.
            if (!state.complete) {
                ReceiptHeader sender = state.sender;
                if (!Objects2.areEqual(sender != null ? sender.location : null, write.writeToken.location)) {
                    completed = false;
                    RecoveryDocumentReceipt updated = RecoveryDocumentReceipt.copyWith(current, completed, null, 11);
                    // The transport runs before the state is replaced. If it throws, the previous
                    // receipt stays current.
                    this.transport.invoke(updated);
                    this.state = updated;
                    return;
                }
            }
            completed = true;
            RecoveryDocumentReceipt updated = RecoveryDocumentReceipt.copyWith(current, completed, null, 11);
            this.transport.invoke(updated);
            this.state = updated;
            return;
        }

        ThrowHelpers.throwIllegalState("RECOVERY_DOCUMENT_STALE");
    }


}
