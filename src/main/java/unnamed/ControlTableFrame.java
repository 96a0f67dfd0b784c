/*
 * Holds a record made of an owner kind, four strings, a timestamp and a byte payload, each also
 * exposed under a second field name. Closing it passes the payload to ByteArrays.clear. toString
 * shows only the owner, so the strings and bytes never appear in its text. Because data and result
 * are the same array, a clear through close is seen under both names.
 */
package unnamed;

import java.util.Arrays;

public final class ControlTableFrame implements AutoCloseable {
    public final ControlKind owner;
    public final String name;
    public final String kind;
    public final String label;
    public final String tag;
    public final long timestamp;
    public final byte[] data;
    // The table checks read the same values as object_, control, actor, route, sequence and result.
    public final String object_;
    public final String control;
    public final String actor;
    public final String route;
    public final long sequence;
    public final byte[] result;

    public ControlTableFrame(ControlKind owner, String id, String prevHash, String payloadHash, String signature, long timestamp, byte[] data) {
        // The getClass calls reject a null id, payloadHash, signature or data with
        // NullPointerException before any field is set; owner and prevHash are not checked.
        id.getClass();
        payloadHash.getClass();
        signature.getClass();
        data.getClass();
        this.owner = owner;
        // Each chained assignment gives one value its two names, so the alias fields hold the same
        // references as the primary ones, the data array included.
        this.name = this.object_ = id;
        this.kind = this.control = prevHash;
        this.label = this.actor = payloadHash;
        this.tag = this.route = signature;
        this.timestamp = this.sequence = timestamp;
        this.data = this.result = data;
    }

    @Override
    public final void close() {
        // data and result share one array, and it is the array passed to the constructor, so any
        // change ByteArrays.clear makes is seen through both fields and by whoever still holds
        // that array.
        ByteArrays.clear(this.data);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ControlTableFrame)) {
                return false;
            }
            ControlTableFrame controlTableFrame = (ControlTableFrame) obj;
            // owner is compared by reference, kind with String.equals, and the other strings and
            // the payload with Objects2.equal.
            if (this.owner != controlTableFrame.owner || !Objects2.equal(this.name, controlTableFrame.name) || !this.kind.equals(controlTableFrame.kind) || !Objects2.equal(this.label, controlTableFrame.label) || !Objects2.equal(this.tag, controlTableFrame.tag) || this.timestamp != controlTableFrame.timestamp || !Objects2.equal(this.data, controlTableFrame.data)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.owner.hashCode() * 31;
        int hashString = HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(hashCode, 31, this.name), 31, this.kind), 31, this.label), 31, this.tag);
        long j = this.timestamp;
        // Arrays.hashCode depends on the payload's contents, not its identity; that value is added
        // to the combined hash of owner, the four strings and the timestamp.
        return Arrays.hashCode(this.data) + HashUtil.hashLong(hashString, 31, j);
    }

    @Override
    public final String toString() {
        return "ControlTableFrame(" + this.owner + ", REDACTED)";
    }
}
