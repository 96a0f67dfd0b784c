/*
 * Holds a value with an origin key, a tag and a sequence number, compared by all three fields.
 */
package unnamed;

public final class ControlDemand {

    public final Key5 origin;

    public final String tag;
    public final long sequence;

    public ControlDemand(Key5 origin, String tag, long sequence) {
        this.origin = origin;
        this.tag = tag;
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the origin, tag and sequence never appear in logs.
        return "ControlDemandQuiet(REDACTED)";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ControlDemand)) {
            return false;
        }
        ControlDemand that = (ControlDemand)other;
        // Calls origin.equals directly, so a null origin fails here and in hashCode.
        return origin.equals(that.origin) && Objects2.equal(tag, that.tag) && sequence == that.sequence;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(sequence) + HashUtil.hashString(origin.hashCode() * 31, 31, tag);
    }
}
