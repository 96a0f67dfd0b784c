package unnamed;

/**
 * Adds no state of its own to ProvisionOutcome.
 */
public final class PlaceholderSubclass extends ProvisionOutcome {
    public PlaceholderSubclass(ProofFailure outcome) {
        super();
    }
}
