/*
 * Four handshake steps, declared in order from L3 to L5.
 */
package unnamed;

public enum HandshakeStep {
    L3_FRIEND_ACCEPT,
    L4_RELATION_ACK,
    L4B_FRIEND_ACCEPT_RECEIPT,
    L5_RELATION_ACK_TERMINAL_RECEIPT,

}
