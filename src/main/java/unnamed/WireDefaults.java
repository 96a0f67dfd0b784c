package unnamed;

/** CBOR limits of the relay membership wire, as RelayWire applies them. */
public final class WireDefaults {
    public static final CborLimits DEFAULT_PARAMS = RelayWire.DEFAULT_PARAMS;

    private WireDefaults() {
    }
}
