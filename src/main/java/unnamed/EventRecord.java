/*
 * Immutable record that pairs a ReliableEvent with its source, a direction flag and an optional
 * terminal receipt, and compares and hashes all four fields.
 */
package unnamed;

public final class EventRecord {
    public final ReliableEvent event;
    public final String source;
    public final boolean outbound;
    public final TerminalReceipt receipt;

    public EventRecord(ReliableEvent reliableEvent, String source, boolean outbound, TerminalReceipt deliveryReceipt) {
        // getClass() acts as a null check, so a null event throws here; hashCode calls
        // event.hashCode() without a guard and depends on this.
        reliableEvent.getClass();
        this.event = reliableEvent;
        this.source = source;
        this.outbound = outbound;
        this.receipt = deliveryReceipt;
    }

    public EventRecord(ReliableEvent reliableEvent, String source) {
        // The short form marks the record as outbound and leaves the receipt null.
        this(reliableEvent, source, true, null);
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance is equal at once; otherwise the other object must be an EventRecord
        // whose four fields all match.
        if (this != obj) {
            if (obj instanceof EventRecord) {
                EventRecord other = (EventRecord) obj;
                if (Objects2.areEqual(this.event, other.event) && Objects2.areEqual(this.source, other.source) && this.outbound == other.outbound && Objects2.areEqual(this.receipt, other.receipt)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashBoolean = HashUtil.hashBoolean(HashUtil.hashString(this.event.hashCode() * 31, 31, this.source), 31, this.outbound);
        TerminalReceipt deliveryReceipt = this.receipt;
        // A null receipt adds 0 instead of calling hashCode on it.
        return hashBoolean + (deliveryReceipt == null ? 0 : deliveryReceipt.hashCode());
    }

    @Override
    public final String toString() {
        return "EventRecord(event=" + this.event + ", source=" + this.source + ", outbound=" + this.outbound + ", receipt=" + this.receipt + ")";
    }
}
