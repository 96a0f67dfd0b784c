package unnamed;

/** Why a relay service exchange or its stored counters failed. */
public enum ServiceError {
    SERVICE,
    STORAGE
}
