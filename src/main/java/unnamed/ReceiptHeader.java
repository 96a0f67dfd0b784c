package unnamed;

/**
 * Where the recovery file of one account state was saved: the account's detail, the state's
 * epoch (null when it was not known) and the document URI, as a string.
 */
public final class ReceiptHeader {
    public final String account;
    public final Long epoch;
    public final String location;
    /** The account and the document URI under the names a write proof is read by. */
    public final String sender;
    public final String uri;

    public ReceiptHeader(String account, Long epoch, String location) {
        account.getClass();
        location.getClass();
        this.account = account;
        this.epoch = epoch;
        this.location = location;
        this.sender = account;
        this.uri = location;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReceiptHeader)) {
            return false;
        }
        ReceiptHeader that = (ReceiptHeader) other;
        return account.equals(that.account) && java.util.Objects.equals(epoch, that.epoch)
                && location.equals(that.location);
    }

    @Override
    public final int hashCode() {
        return (account.hashCode() * 31 + (epoch == null ? 0 : epoch.hashCode())) * 31 + location.hashCode();
    }

    @Override
    public final String toString() {
        return "ReceiptHeader(account=" + account + ", epoch=" + epoch + ", location=" + location + ")";
    }
}
