package unnamed;

public final class PresenterHolder extends RecoveryProvisionChallengeResult {
    public final Presenter presenter;

    /**
     * A null presenter throws here.
     */
    public PresenterHolder(Presenter presenter) {
        presenter.getClass();
        this.presenter = presenter;
    }
}
