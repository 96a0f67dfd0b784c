package unnamed;

/**
 * How a gift delivery came out once its copy was asked for: the copy the table keeps, or the
 * error that it keeps none.
 */
public final class GiftResolution {
    public final StoredRecord copy;
    public final Exception error;

    public GiftResolution(StoredRecord copy, Exception error) {
        this.copy = copy;
        this.error = error;
    }

    @Override
    public final String toString() {
        return "GiftResolution(kept=" + (copy != null) + ")";
    }
}
