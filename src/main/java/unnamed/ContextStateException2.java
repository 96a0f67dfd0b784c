/*
 * An IllegalStateException that also carries a required VaultErrorCode, rejecting null at
 * construction.
 */
package unnamed;

import java.util.Objects;

public final class ContextStateException2 extends IllegalStateException {
    public final VaultErrorCode context;

    public ContextStateException2(VaultErrorCode context, String message, Throwable cause) {
        super(message, cause);
        this.context = Objects.requireNonNull(context, "context");
    }
}
