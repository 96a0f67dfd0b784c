/*
 * Immutable span that ties a lane to two long bounds and an event. start() returns epoch and end()
 * returns listener, so these fields fill the Span start and end roles under other names. Equality,
 * hashing and toString use all four fields.
 */
package unnamed;

public final class EpochEventPair implements Span {
    @Override
    public final long start() {
        return epoch;
    }

    @Override
    public final long end() {
        return listener;
    }

    @Override
    public final Lane getRange() {
        return lane;
    }

    public final Lane lane;
    public final long epoch;
    public final long listener;
    public final RelayNotifyPairEvent event;

    public EpochEventPair(Lane client, long start, long end, RelayNotifyPairEvent pairevent) {
        this.lane = client;
        this.epoch = start;
        this.listener = end;
        this.event = pairevent;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EpochEventPair)) {
            return false;
        } else {
            // Lane and event are compared by reference, not with equals, so two pairs holding
            // distinct but equal lane objects are unequal.
            return lane == ((EpochEventPair)other).lane
                && epoch == ((EpochEventPair)other).epoch
                && listener == ((EpochEventPair)other).listener
                && event == ((EpochEventPair)other).event;
        }
    }

    @Override
    public final int hashCode() {
        // Lane's hash times 31 is folded with epoch and then listener through HashUtil.hashLong,
        // and the event's hash is added last. A null lane or event throws NullPointerException
        // here, because the constructor accepts nulls.
        int result = HashUtil.hashLong(
            HashUtil.hashLong(lane.hashCode() * 31, 31, epoch),
            31,
            listener
        );
        return event.hashCode() + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Pair(lane=");
        builder.append(lane);
        builder.append(", epoch=");
        builder.append(epoch);
        HashUtil.appendLongPart(builder, ", listener=", listener, ", event=");
        return builder.append(event).append(")").toString();
    }
}
