package unnamed;

/** Where a QR scan of the import screen stands: waiting for the camera, reading frames, or over. */
public enum ScanState {
    STARTING,
    SCANNING,
    ENDED
}
