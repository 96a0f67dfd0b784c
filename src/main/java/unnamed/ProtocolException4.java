package unnamed;

/** Reads the relay service record (with its roster) that an invitation carries. */
public final class ProtocolException4 {
    private ProtocolException4() {
    }

    public static AccountRecord2 parseRoster(byte[] record) {
        return RelayProtocol2.parseServiceRecord(record);
    }
}
