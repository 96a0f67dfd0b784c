package unnamed;

/** Where one cached file of a table lane stands: wanted, being fetched, on disk, or failed. */
public enum LaneState {
    WANTED,
    FETCHING,
    READY,
    FAILED
}
