package unnamed;

/** The status command: report the wire session's current state without running the protocol. */
public final class ObserveCommand implements Nameable {
    public static final ObserveCommand INSTANCE = new ObserveCommand();
    public static final OfferStage NAME = OfferStage.STATUS;

    @Override // unnamed.Nameable
    public final OfferStage getName() {
        return NAME;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ObserveCommand;
    }

    @Override
    public final int hashCode() {
        return NAME.hashCode();
    }

    @Override
    public final String toString() {
        return "Observe";
    }
}
