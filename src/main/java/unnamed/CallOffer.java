package unnamed;

/** Who a call offer is from and to: the local and the remote member ids. */
public final class CallOffer {
    public final String localId;
    public final String remoteId;

    public CallOffer(String localId, String remoteId) {
        this.localId = localId;
        this.remoteId = remoteId;
    }
}
