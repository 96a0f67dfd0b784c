/*
 * Holds the stream dependency, weight and exclusive flag of a priority frame, with equality and
 * hashing that build on the base class's and a fluent setter for the stream reference.
 */
package unnamed;

public final class Http2PriorityFrame
extends Frame {
    public final boolean exclusive;
    public final int streamDependency;
    public final short weight;

    public Http2PriorityFrame(int streamDependency, short weight, boolean exclusive) {
        this.streamDependency = streamDependency;
        this.weight = weight;
        this.exclusive = exclusive;
    }

    @Override
    public final Frame2 setStream(StreamRef streamRef) {
        // Stores the reference in the inherited stream field and returns the same instance, so
        // calls can be chained.
        this.stream = streamRef;
        return this;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof Http2PriorityFrame) {
            Http2PriorityFrame http2PriorityFrame = (Http2PriorityFrame)object;
            // The base class's equality must also hold, so frames with equal priority fields but
            // different base state are unequal.
            if (super.equals(http2PriorityFrame) && this.streamDependency == http2PriorityFrame.streamDependency && this.weight == http2PriorityFrame.weight && this.exclusive == http2PriorityFrame.exclusive) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combination with the flag counted as 1 or 0, e.g. base hash
        // 0, dependency 3, weight 16, exclusive true gives ((0*31+3)*31+16)*31+1 = 3380.
        return ((super.hashCode() * 31 + this.streamDependency) * 31 + this.weight) * 31 + (this.exclusive ? 1 : 0);
    }

    @Override
    public final String name() {
        return "PRIORITY_FRAME";
    }

    @Override
    public final String toString() {
        return "DefaultHttp2PriorityFrame(stream=" + this.stream + ", streamDependency=" + this.streamDependency + ", weight=" + (int) this.weight + ", exclusive=" + this.exclusive + ')';
    }
}
