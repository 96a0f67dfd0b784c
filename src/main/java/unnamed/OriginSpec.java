package unnamed;

/**
 * Where a NOTIFY origin is reached: its origin id, the relay name and port to dial, and the
 * predicate that says whether the lane may run now.
 */
public final class OriginSpec {
    public final String originId;
    public final String name;
    public final int port;
    public final Task predicate;

    public OriginSpec(String originId, String name, int port, Task predicate) {
        this.originId = originId;
        this.name = name;
        this.port = port;
        this.predicate = predicate;
    }

    @Override
    public String toString() {
        return "OriginSpec(port=" + this.port + ")";
    }
}
