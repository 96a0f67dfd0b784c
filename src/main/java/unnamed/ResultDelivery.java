/*
 * Runnable that delivers a result to a BinaryOperation only if, at run time, its TableController
 * is still active and its generation counter still equals the value captured at construction, so
 * posts left over from an earlier generation are dropped.
 */
package unnamed;

public final class ResultDelivery implements Runnable {
    public final TableController controller;
    public final long generation;
    public final BinaryOperation operation;
    public final SocialNoteOutbox outbox;
    public final int code;

    public ResultDelivery(TableController tableController, long generation, BinaryOperation binaryOperation, SocialNoteOutbox requestState, int code) {
        this.controller = tableController;
        this.generation = generation;
        this.operation = binaryOperation;
        this.outbox = requestState;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TableController tableController = this.controller;
        long generation = this.generation;
        BinaryOperation binaryOperation = this.operation;
        SocialNoteOutbox requestState = this.outbox;
        int code = this.code;
        // Deliver only while the controller is active and no newer generation has started.
        if (tableController.active && generation == tableController.generation.get()) {
            // Example: captured generation 5 while the controller has moved to 6 skips this call.
            binaryOperation.apply(requestState, code);
        }
    }
}
