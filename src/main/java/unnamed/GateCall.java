package unnamed;

/** Work run inside a TransportGate; mode 5 admits a peer connection under its lease ticket. */
public final class GateCall implements Task {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public GateCall(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        if (this.mode == 5) {
            return ((TransportGate) this.second).admit((ConnectionRef) this.first, (Key5) this.third);
        }
        throw new IllegalStateException("GateCall mode " + this.mode);
    }
}
