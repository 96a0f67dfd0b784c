/*
 * Five wire opcodes; declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum ProtocolOpcode {
    STATUS,
    PUT,
    READ,
    ACK,
    CLOSE
}
