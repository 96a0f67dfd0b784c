package unnamed;

/**
 * Capacity limits of a durable reliability state: how many relations, outbox events, inbound
 * receipts, completed and unconfirmed outbound events it may hold.
 */
public final class RelationLimits {
    public final int maxRelations;
    public final int maxOutbox;
    public final int maxInboundReceipts;
    public final int maxCompletedOutbound;
    public final int maxUnconfirmedOutbound;

    public RelationLimits(int maxRelations, int maxOutbox, int maxInboundReceipts, int maxCompletedOutbound, int maxUnconfirmedOutbound) {
        if (maxRelations < 1 || maxOutbox < 1 || maxInboundReceipts < 1 || maxCompletedOutbound < 1 || maxUnconfirmedOutbound < 1) {
            throw new IllegalArgumentException("Reliability limits must be positive");
        }
        this.maxRelations = maxRelations;
        this.maxOutbox = maxOutbox;
        this.maxInboundReceipts = maxInboundReceipts;
        this.maxCompletedOutbound = maxCompletedOutbound;
        this.maxUnconfirmedOutbound = maxUnconfirmedOutbound;
    }

    /** The "limits" map of the durable snapshot, with the keys ProtocolCodecs.parseLimits reads. */
    public final CborMap toFields() {
        return ProtocolCodec.buildMap(new Pair("maxRelations", new CborInteger(maxRelations)), new Pair("maxOutbox", new CborInteger(maxOutbox)),
                new Pair("maxInboundReceipts", new CborInteger(maxInboundReceipts)), new Pair("maxCompletedOutbound", new CborInteger(maxCompletedOutbound)),
                new Pair("maxUnconfirmedOutbound", new CborInteger(maxUnconfirmedOutbound)));
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof RelationLimits)) {
            return false;
        }
        RelationLimits o = (RelationLimits) other;
        return maxRelations == o.maxRelations && maxOutbox == o.maxOutbox && maxInboundReceipts == o.maxInboundReceipts
                && maxCompletedOutbound == o.maxCompletedOutbound && maxUnconfirmedOutbound == o.maxUnconfirmedOutbound;
    }

    @Override
    public final int hashCode() {
        return (((maxRelations * 31 + maxOutbox) * 31 + maxInboundReceipts) * 31 + maxCompletedOutbound) * 31 + maxUnconfirmedOutbound;
    }

    @Override
    public final String toString() {
        return "RelationLimits(maxRelations=" + maxRelations + ", maxOutbox=" + maxOutbox + ", maxInboundReceipts=" + maxInboundReceipts
                + ", maxCompletedOutbound=" + maxCompletedOutbound + ", maxUnconfirmedOutbound=" + maxUnconfirmedOutbound + ")";
    }
}
