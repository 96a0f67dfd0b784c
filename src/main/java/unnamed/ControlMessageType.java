/*
 * Control message kinds, each bound to a fixed integer code from 1 to 4.
 */
package unnamed;

public enum ControlMessageType {
    HELLO(1), QUIET(2), QUIET_ACK(3), QUIET_CANCEL(4);

    public final int code;

    ControlMessageType(int code) {
        this.code = code;
    }
}
