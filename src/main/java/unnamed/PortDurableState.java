package unnamed;

import java.util.Arrays;

/**
 * The bytes a bootstrap port keeps across restarts: its encoded bootstrap record and, once a
 * relation exists, its encoded reliability control state. Equal by content.
 */
public final class PortDurableState {
    public final byte[] bootstrapState;
    public final byte[] controlState;

    public PortDurableState(byte[] bootstrapState, byte[] controlState) {
        bootstrapState.getClass();
        this.bootstrapState = bootstrapState;
        this.controlState = controlState;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PortDurableState)) {
            return false;
        }
        PortDurableState o = (PortDurableState) other;
        return Arrays.equals(bootstrapState, o.bootstrapState) && Arrays.equals(controlState, o.controlState);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bootstrapState) * 31 + Arrays.hashCode(controlState);
    }

    /** Shows sizes only. */
    @Override
    public final String toString() {
        return "PortDurableState(bootstrapState=" + bootstrapState.length + " bytes, controlState="
                + (controlState == null ? "null" : controlState.length + " bytes") + ")";
    }
}
