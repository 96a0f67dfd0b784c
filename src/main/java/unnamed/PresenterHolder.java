/*
 * A RecoveryProvisionChallengeResult variant carrying a ProofFailure, which must be non-null at
 * construction.
 */
package unnamed;

public final class PresenterHolder extends RecoveryProvisionChallengeResult {
    public final ProofFailure presenter;

    public PresenterHolder(ProofFailure presenter) {
        presenter.getClass();
        this.presenter = presenter;
    }
}
