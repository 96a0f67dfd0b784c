package unnamed;

/**
 * The relay created the recovery inbox, or reports that this same request had already created it.
 */
public final class DuplicateProvisionResult extends RecoveryProvisionResult {
}
