/*
 * Immutable packet holding a byte payload with an expiry time, an id and a label. The constructor
 * also copies these into mirror fields under other names, so both sets always match. withData
 * builds a copy that differs only in payload. equals and hashCode use the four primary fields, and
 * toString hides every value.
 */
package unnamed;

import java.util.Arrays;

public final class ControlPacket {
    public final byte[] data;
    public final long expiresAt;
    public final String id;
    public final String label;
    // The same values under the names the control session reads: the packet's time, its category
    // (ACK, PING, ...) and its body; kind is the category again.
    public final long timestamp;
    public final String category;
    public final String kind;
    public final byte[] body;

    public ControlPacket(long expiresAt, String id, String label, byte[] data) {
        this.id = id;
        this.label = label;
        this.expiresAt = expiresAt;
        this.data = data;
        this.timestamp = expiresAt;
        this.category = id;
        this.kind = id;
        this.body = data;
    }

    /**
     * Keeps id, label and expiry and swaps in the new payload; the constructor refills the mirror
     * fields from these.
     */
    public static ControlPacket withData(ControlPacket controlPacket, byte[] data) {
        String id = controlPacket.id;
        String label = controlPacket.label;
        long expiresAt = controlPacket.expiresAt;
        return new ControlPacket(expiresAt, id, label, data);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControlPacket)) {
            return false;
        }
        ControlPacket other = (ControlPacket) obj;
        // A difference in id, label, expiry or payload makes packets unequal; the mirror fields
        // are not compared since they always repeat these.
        if (!Objects2.equal(this.id, other.id) || !Objects2.equal(this.label, other.label) || this.expiresAt != other.expiresAt || !Objects2.equal(this.data, other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds id, label and expiry with multiplier 31 through HashUtil, then adds the content
        // hash of the payload array.
        int hashLong = HashUtil.hashLong(HashUtil.hashString(this.id.hashCode() * 31, 31, this.label), 31, this.expiresAt);
        return Arrays.hashCode(this.data) + hashLong;
    }

    @Override
    public final String toString() {
        // Returns a fixed string, so no field value appears in logs or debug output.
        return "SocialControlPacket(REDACTED)";
    }
}
