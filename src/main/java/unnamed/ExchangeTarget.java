package unnamed;

/** The party an exchange request names as its target, by its relay address. */
public final class ExchangeTarget {
    public final RelayAddress address;

    public ExchangeTarget(RelayAddress address) {
        this.address = address;
    }
}
