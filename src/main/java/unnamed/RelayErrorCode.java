package unnamed;

/** Why a relay-held note key can no longer be used. */
public enum RelayErrorCode {
    REVOKED
}
