package unnamed;

/**
 * The worker side of a table offer: while the offer check holds and the controller is still at
 * the offer's generation and clock origin, the offer moves from OFFERED to RUNNING and then DONE,
 * and is reported as made; otherwise it is reported as not made.
 */
public final class OfferJob implements Supplier {
    public final TableController controller;
    public final ChainedTask check;
    public final CancelToken offer;
    public final AppSession session;
    public final long generation;
    public final Long origin;
    public final OfferResultCallback result;

    public OfferJob(TableController controller, ChainedTask check, CancelToken offer, AppSession session, long generation, Long origin, OfferResultCallback result) {
        this.controller = controller;
        this.check = check;
        this.offer = offer;
        this.session = session;
        this.generation = generation;
        this.origin = origin;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        boolean current = new StaleCheck(controller, generation, origin, result, 8).isCurrent();
        boolean made = current && controller.isActive(session) && Boolean.TRUE.equals(check.invoke())
                && offer.status.transition(JobState.OFFERED, JobState.RUNNING);
        if (made) {
            offer.status.transition(JobState.RUNNING, JobState.DONE);
        }
        result.invoke(made);
        return Unit.INSTANCE;
    }
}
