package unnamed;

/**
 * The account has no usable authority (it needs its kit, or is neither READY nor DORMANT), so no
 * relay catalog or invitation can be read under it.
 */
public final class AuthorityUnavailableException extends IllegalStateException {
    public AuthorityUnavailableException() {
        super("Account authority unavailable");
    }
}
