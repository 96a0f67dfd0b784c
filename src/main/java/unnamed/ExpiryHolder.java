package unnamed;

/** The expiry time kept for one pending key; callers only ever lower it. */
public final class ExpiryHolder {
    public long value;
}
