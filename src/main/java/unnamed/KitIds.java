package unnamed;

/** Checks on the id of a recovery kit: the account it belongs to, as 64 lowercase hex characters. */
public final class KitIds {
    private KitIds() {
    }

    /** Fails with INVALID_INPUT unless id is a well-formed kit id. */
    public static void validate(String id) {
        if (id == null || !RecoveryKitStore.hexDigestPattern.matches(id)) {
            Failures.raise(ProtocolErrorCode.INVALID_INPUT);
        }
    }
}
