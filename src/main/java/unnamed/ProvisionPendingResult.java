package unnamed;

/**
 * The relay answered the provisioning request with a proof-of-work challenge; the client solves
 * it and sends the sealed follow-up.
 */
public final class ProvisionPendingResult extends RecoveryProvisionChallengeResult {
    public final RecoveryProvisionChallenge challenge;

    public ProvisionPendingResult(RecoveryProvisionChallenge challenge) {
        challenge.getClass();
        this.challenge = challenge;
    }
}
