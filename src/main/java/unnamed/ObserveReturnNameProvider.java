package unnamed;

import java.util.Objects;

/** The command to observe the return of the offer or route with the given id. */
public final class ObserveReturnNameProvider implements Nameable {
    public static final OfferStage NAME = OfferStage.OBSERVE_RETURN;
    public final String label;

    public ObserveReturnNameProvider(String label) {
        // A null id throws NullPointerException here.
        label.getClass();
        this.label = label;
    }

    @Override // unnamed.Nameable
    public final OfferStage getName() {
        return NAME;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ObserveReturnNameProvider && Objects.equals(this.label, ((ObserveReturnNameProvider) obj).label);
    }

    @Override
    public final int hashCode() {
        return this.label.hashCode();
    }

    @Override
    public final String toString() {
        return "ObserveReturn(label=" + this.label + ")";
    }
}
