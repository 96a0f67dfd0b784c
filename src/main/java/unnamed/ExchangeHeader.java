package unnamed;

/** The header of an exchange request: the target it was sent for. */
public final class ExchangeHeader {
    public final ExchangeTarget target;

    public ExchangeHeader(ExchangeTarget target) {
        this.target = target;
    }
}
