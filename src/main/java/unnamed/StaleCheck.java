package unnamed;

import java.util.Objects;

/**
 * Runs once a table offer's job has ended: an offer the job did not settle is reported as not
 * made, as is one whose controller moved to another generation or clock origin meanwhile (the
 * result takes only the first outcome, so a settled offer stays as it was). Mode 8 is the only
 * form.
 */
public final class StaleCheck implements Supplier {
    public final TableController controller;
    public final long generation;
    public final Long origin;
    public final OfferResultCallback result;
    public final int mode;

    public StaleCheck(TableController controller, long generation, Long origin, OfferResultCallback result, int mode) {
        this.controller = controller;
        this.generation = generation;
        this.origin = origin;
        this.result = result;
        this.mode = mode;
    }

    /** Whether the controller is still at the generation and clock origin the offer was made at. */
    public final boolean isCurrent() {
        return controller.generation.get() == generation && Objects.equals(controller.clockOrigin.value(), origin);
    }

    @Override
    public final Object invoke() {
        result.invoke(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
