package unnamed;

/** The id of an HTTP/2 stream channel: its parent channel's id and the stream id. */
public final class Http2StreamChannelId implements ChannelId {
    public final ChannelId T;
    public final int S;

    public Http2StreamChannelId(ChannelId parentId, int id) {
        this.T = parentId;
        this.S = id;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Http2StreamChannelId) {
            Http2StreamChannelId other = (Http2StreamChannelId) o;
            int c = T == null || other.T == null ? 0 : T.compareTo(other.T);
            return c != 0 ? c : Integer.compare(S, other.S);
        }
        return toString().compareTo(String.valueOf(o));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Http2StreamChannelId)) {
            return false;
        }
        Http2StreamChannelId other = (Http2StreamChannelId) o;
        return S == other.S && java.util.Objects.equals(T, other.T);
    }

    @Override
    public int hashCode() {
        return (T == null ? 0 : T.hashCode()) * 31 + S;
    }

    @Override
    public String toString() {
        return T + "/" + S;
    }
}
