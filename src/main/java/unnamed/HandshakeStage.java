/*
 * Names the handshake stages in order, from REQUESTED through FINISHED.
 */
package unnamed;

public enum HandshakeStage {
    REQUESTED,
    INITIALIZER_STARTED,
    CHANNEL_OPEN,
    CHALLENGE_RECEIVED,
    POW_FINISHED,
    INGRESS_GRANTED,
    HOP_ACK,
    INNER_TLS_READY,
    FINISHED
}
