package unnamed;

import java.util.Arrays;

/**
 * The notification binding an account holds: the session key sealed to the receive group, which
 * only the group's secret opens. The sealed bytes are kept as a copy.
 */
public final class AccountBinding {
    public final byte[] sealedKey;

    public AccountBinding(byte[] sealedKey) {
        this.sealedKey = Arrays.copyOf(sealedKey, sealedKey.length);
    }

    @Override
    public final String toString() {
        return "AccountBinding(REDACTED)";
    }
}
