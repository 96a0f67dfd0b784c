package unnamed;

/**
 * A slot that steps of one task chain share: one step puts a value in (such as the pending
 * connection it made), a later one reads it. Writers and readers agree on a lock of their own.
 */
public final class IdentityKeyHolder {
    public Object value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
