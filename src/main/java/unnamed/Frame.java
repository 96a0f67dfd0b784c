package unnamed;

/**
 * Base of the HTTP/2 stream frames: the stream a frame belongs to is set after it is built, and two
 * frames are equal only when they belong to the same stream.
 */
public abstract class Frame implements StreamFrame {
    public Object stream;

    public Frame2 setStream(StreamRef stream) {
        this.stream = stream;
        return this;
    }

    public Frame2 withStream(StreamHandle3 stream) {
        this.stream = stream;
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Frame)) {
            return false;
        }
        Object mine = this.stream;
        Object theirs = ((Frame) other).stream;
        return mine == theirs || (mine != null && mine.equals(theirs));
    }

    @Override
    public int hashCode() {
        Object s = this.stream;
        return s == null ? 61432814 : s.hashCode();
    }
}
