package unnamed;

/**
 * Adds no state of its own to RecoveryProvisionResult.
 */
public final class PlaceholderSubclass extends RecoveryProvisionResult {
    public PlaceholderSubclass(ProofFailure outcome) {
        super();
    }
}
