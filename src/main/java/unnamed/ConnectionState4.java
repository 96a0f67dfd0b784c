/*
 * Seven connection states, declared in order from OPENING to CLOSED.
 */
package unnamed;

public enum ConnectionState4 {

    OPENING,

    OPEN,

    PREPARING_WAIT,

    WAITING,

    PAIRING,

    READY,

    CLOSED    
}
