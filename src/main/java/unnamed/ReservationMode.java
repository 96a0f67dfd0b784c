package unnamed;

/**
 * How a reservation is held. COORDINATED entries start RESERVED and wait for the coordinator;
 * DIRECT ones start OPENING at once.
 */
public enum ReservationMode {
    COORDINATED,
    DIRECT
}
