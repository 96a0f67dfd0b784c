package unnamed;

/**
 * Hands a batch of decoded inputs to the screen on the main thread. The batch is delivered only
 * while the controller is still on the generation, request and session it was read under;
 * otherwise it is dropped. A batch with an error reports the failure instead of its values.
 */
public final class ResultsDelivery implements Runnable {
    public final TableController owner;
    public final long generation;
    public final long requestId;
    public final AppSession session;
    public final Transform onResult;
    public final InputReport report;
    public final Task onFailure;

    public ResultsDelivery(TableController owner, long generation, long requestId, AppSession session,
                           Transform onResult, InputReport report, Task onFailure) {
        this.owner = owner;
        this.generation = generation;
        this.requestId = requestId;
        this.session = session;
        this.onResult = onResult;
        this.report = report;
        this.onFailure = onFailure;
    }

    @Override
    public final void run() {
        TableController controller = this.owner;
        if (!controller.active || controller.generation.get() != generation
                || controller.requestCounter.get() != requestId || controller.session != session) {
            return;
        }
        if (report.error != null) {
            onFailure.invoke();
        } else {
            onResult.invoke(report.values());
        }
    }
}
