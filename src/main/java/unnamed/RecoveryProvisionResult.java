/*
 * Base for provision results whose final toString prints the same fixed redacted text for every
 * subclass.
 */
package unnamed;

public abstract class RecoveryProvisionResult {
    @Override
    public final String toString() {
        return "RecoveryProvisionResult(redacted)";
    }
}
