/*
 * A base type whose final `toString` gives a fixed placeholder, so printing any subclass never
 * shows its contents.
 */
package unnamed;

public abstract class RecoveryProvisionChallengeResult {
    @Override
    public final String toString() {
        return "RecoveryProvisionChallengeResult(redacted)";
    }
}
