package unnamed;

public final class HeaderedRequest extends w {
    public StateWrapper header;
    public TrailerElement trailer;

    /**
     * The header always comes first; the trailer is wrapped and appended only when it is set.
     */
    @Override
    public final d0 b() {
        ObjectList v = new ObjectList(2);
        v.add(header);
        TrailerElement trailer = this.trailer;
        if (trailer != null) {
            v.add(new TaggedElement(true, 0, trailer, 1));
        }

        wq result = new wq(v, 0);
        result.V = -1;
        return result;
    }
}
