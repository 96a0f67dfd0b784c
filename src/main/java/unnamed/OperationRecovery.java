package unnamed;

import java.util.Arrays;

/**
 * Recovery of an earlier relay operation for a membership request. The manifest entry that names
 * the operation to recover is the request digest itself, which identifies the earlier operation
 * to the relay.
 */
public final class OperationRecovery {
    public static final OperationRecovery INSTANCE = new OperationRecovery();

    private OperationRecovery() {
    }

    /** The manifest entry recovering the operation with this request digest. */
    public final byte[] recoverExistingOperation(byte[] requestDigest) {
        return Arrays.copyOf(requestDigest, requestDigest.length);
    }
}
